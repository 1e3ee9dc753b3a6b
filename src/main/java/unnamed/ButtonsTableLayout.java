package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.LinearLayout;

/**
 * The row (or column) of a FormLayout "ButtonsTable": its cells are drawn clipped to a rounded
 * rectangle inside the side margins, and the border is stroked on top.
 */
public final class ButtonsTableLayout extends LinearLayout {
    public final Path clipPath;
    public final int margins;
    public final float cornerRadius;
    public final Paint borderPaint;

    public ButtonsTableLayout(Context context, Path clipPath, int margins, float cornerRadius, Paint borderPaint) {
        super(context);
        this.clipPath = clipPath;
        this.margins = margins;
        this.cornerRadius = cornerRadius;
        this.borderPaint = borderPaint;
    }

    @Override
    public final void draw(Canvas canvas) {
        Path path = this.clipPath;
        path.reset();
        path.addRoundRect(this.margins, 0, getWidth() - this.margins, getHeight(), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        path.close();
        canvas.save();
        canvas.clipPath(path);
        super.draw(canvas);
        canvas.restore();
        canvas.drawRoundRect(this.margins, 0, getWidth() - this.margins, getHeight(), this.cornerRadius, this.cornerRadius, this.borderPaint);
    }
}
