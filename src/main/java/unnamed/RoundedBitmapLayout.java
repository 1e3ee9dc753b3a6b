/*
 * Layout that paints a frame around its children. It fills the canvas with the background paint,
 * then draws one rounded rectangle, inset left and right by insetLeft, at the top by insetTop and
 * at the bottom by insetBottom, with the border paint and then the inner paint. It clips to that
 * same shape to draw the children and a square bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.widget.LinearLayout;

public final class RoundedBitmapLayout extends LinearLayout {

    public final Paint backgroundPaint;
    /**
     * Used as the inset on both the left and the right edges.
     */
    public final int insetLeft;
    public final int insetTop;
    public final int insetBottom;
    public final float cornerRadius;
    public final Paint borderPaint;
    public final Paint innerPaint;
    public final Path clipPath;
    public final Bitmap bitmap;

    public RoundedBitmapLayout(Context context, Paint backgroundPaint, int margin, int borderWidthOffset, int selectionBorderWidth, float cornerRadius, Paint borderPaint, Paint innerPaint, Path clipPath, Bitmap bitmap) {
        super(context);
        this.backgroundPaint = backgroundPaint;
        this.insetLeft = margin;
        this.insetTop = borderWidthOffset;
        this.insetBottom = selectionBorderWidth;
        this.cornerRadius = cornerRadius;
        this.borderPaint = borderPaint;
        this.innerPaint = innerPaint;
        this.clipPath = clipPath;
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas render) {
        render.drawRect(0.0f, 0.0f, render.getWidth(), render.getHeight(), backgroundPaint);
        float left = this.insetLeft;
        float top = this.insetTop;
        render.drawRoundRect(left, top, render.getWidth() - this.insetLeft, render.getHeight() - this.insetBottom, this.cornerRadius, this.cornerRadius, this.borderPaint);
        render.drawRoundRect(left, top, render.getWidth() - this.insetLeft, render.getHeight() - this.insetBottom, this.cornerRadius, this.cornerRadius, this.innerPaint);
        Path path = this.clipPath;
        // The shared path is reset on each draw so shapes from earlier frames do not pile up.
        path.reset();
        path.addRoundRect(left, top, render.getWidth() - this.insetLeft, render.getHeight() - this.insetBottom, this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        path.close();
        // Saving before the clip and restoring at the end keeps the clip to the children and the
        // bitmap.
        render.save();
        render.clipPath(path);
        super.draw(render);
        // Square bitmap at the top-left of the inset area, as tall as the inset area.
        int size = (render.getHeight() - this.insetBottom) - this.insetTop;
        Bitmap softwareBitmap = this.bitmap;
        // Example: a 200-pixel-tall canvas with insetTop 10 and insetBottom 20 gives size 170, so
        // the whole bitmap is scaled into the 170 by 170 square starting at (insetLeft, 10).
        render.drawBitmap(softwareBitmap, new Rect(0, 0, softwareBitmap.getWidth(), softwareBitmap.getHeight()), new Rect(this.insetLeft, this.insetTop, this.insetLeft + size, this.insetTop + size), null);
        render.restore();
    }
}
