/*
 * Lays out children as a LinearLayout but draws them clipped to a rounded rectangle that spans the
 * canvas height and is inset on both sides by the host's sidePadding. It then strokes the same
 * rounded rectangle over them with strokePaint. The clip path is rebuilt on every draw from the
 * current canvas size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.LinearLayout;

public final class RoundedClipLayout extends LinearLayout {
    public final Path clipPath;
    public final float cornerRadius;
    public final Paint strokePaint;
    public final FormLayout host;

    public RoundedClipLayout(FormLayout host, Context context, Path clipPath, float cornerRadius, Paint strokePaint) {
        super(context);
        this.host = host;
        this.clipPath = clipPath;
        this.cornerRadius = cornerRadius;
        this.strokePaint = strokePaint;
    }

    @Override
    public final void draw(Canvas canvas) {
        // The reused path is reset so that shapes from earlier draws do not accumulate.
        this.clipPath.reset();
        this.clipPath.addRoundRect((float) this.host.sidePadding,
                0.0f,
                (float) (canvas.getWidth() - this.host.sidePadding),
                (float) canvas.getHeight(),
                this.cornerRadius,
                this.cornerRadius,
                Path.Direction.CW);
        this.clipPath.close();
        // Saving and restoring confines the clip to the children, so the outline drawn afterwards
        // is not clipped.
        canvas.save();
        canvas.clipPath(this.clipPath);
        super.draw(canvas);
        canvas.restore();
        canvas.drawRoundRect((float) this.host.sidePadding,
                0.0f,
                (float) (canvas.getWidth() - this.host.sidePadding),
                (float) canvas.getHeight(),
                this.cornerRadius,
                this.cornerRadius,
                strokePaint);
    }
}
