/*
 * Lays out children as a RelativeLayout, but draws them clipped to a rounded rectangle inset
 * horizontally by style.sidePadding, then strokes that outline with strokePaint. The mode chosen
 * at construction decides whether the rectangle follows the canvas or the view size. The caller
 * supplies the Path, which draw rebuilds on each call instead of allocating.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.RelativeLayout;

public final class ClippedRoundLayout extends RelativeLayout {
    public final Path clipPath;
    public final FormLayout style;
    public final float cornerRadius;
    public final Paint strokePaint;
    /**
     * 0 takes width and height from the canvas; any other value takes them from the view.
     */
    public final int mode;

    public ClippedRoundLayout(FormLayout formLayout, Context context, Path path, float cornerRadius, Paint paint, int mode) {
        super(context);
        this.mode = mode;
        this.clipPath = path;
        this.cornerRadius = cornerRadius;
        this.strokePaint = paint;
        this.style = formLayout;
    }

    @Override
    public final void draw(Canvas canvas) {
        switch (this.mode) {
            case 0:
                // Sized by the canvas
                Path path = this.clipPath;
                // The shared path must be reset, or each frame would add another rectangle to it.
                path.reset();
                // For a width of 400 and sidePadding 16, the rectangle runs from x 16 to x 384
                // over the full height.
                path.addRoundRect((float) this.style.sidePadding, 0.0f, (float) (canvas.getWidth() - this.style.sidePadding), (float) canvas.getHeight(), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
                path.close();
                // Saving and restoring confines the clip to the children, so the outline drawn
                // after the restore is not clipped and its outer half stays visible.
                canvas.save();
                canvas.clipPath(path);
                super.draw(canvas);
                canvas.restore();
                canvas.drawRoundRect((float) this.style.sidePadding, 0.0f, (float) (canvas.getWidth() - this.style.sidePadding), (float) canvas.getHeight(), this.cornerRadius, this.cornerRadius, this.strokePaint);
                return;
            default:
                // Sized by the view
                Path roundPath = this.clipPath;
                roundPath.reset();
                roundPath.addRoundRect((float) this.style.sidePadding, 0.0f, (float) (getWidth() - this.style.sidePadding), (float) getHeight(), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
                roundPath.close();
                canvas.save();
                canvas.clipPath(roundPath);
                super.draw(canvas);
                canvas.restore();
                canvas.drawRoundRect((float) this.style.sidePadding, 0.0f, (float) (getWidth() - this.style.sidePadding), (float) getHeight(), this.cornerRadius, this.cornerRadius, this.strokePaint);
                return;
        }
    }
}
