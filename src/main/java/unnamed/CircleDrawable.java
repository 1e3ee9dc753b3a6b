package unnamed;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled circle as large as fits the bounds, centred: the "CircleColor" background of a
 * FormLayout icon.
 */
public final class CircleDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /** Space kept between the bounds and the circle, in pixels. */
    public int padding;

    public CircleDrawable(int color) {
        this.paint.setColor(color);
    }

    @Override
    public final void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawCircle(b.exactCenterX(), b.exactCenterY(), Math.min(b.width(), b.height()) / 2.0f - this.padding, this.paint);
    }

    public final void setPadding(int padding) {
        this.padding = padding;
        invalidateSelf();
    }

    @Override
    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
