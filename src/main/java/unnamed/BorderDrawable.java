package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled rectangle with a 1 dp border on some of its sides: bit 1 left, 2 top, 4 right,
 * 8 bottom (15 all four).
 */
public final class BorderDrawable extends Drawable {
    public final Paint fillPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final int sides;
    public final float borderWidth;

    public BorderDrawable(int fillColor, int borderColor, int sides, float borderWidth) {
        fillPaint.setColor(fillColor);
        borderPaint.setColor(borderColor);
        this.sides = sides;
        this.borderWidth = borderWidth;
    }

    public static BorderDrawable create(Context context, int fillColor, int borderColor, int sides) {
        return new BorderDrawable(fillColor, borderColor, sides, context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        canvas.drawRect(b, fillPaint);
        if ((sides & 1) != 0) {
            canvas.drawRect(b.left, b.top, b.left + borderWidth, b.bottom, borderPaint);
        }
        if ((sides & 2) != 0) {
            canvas.drawRect(b.left, b.top, b.right, b.top + borderWidth, borderPaint);
        }
        if ((sides & 4) != 0) {
            canvas.drawRect(b.right - borderWidth, b.top, b.right, b.bottom, borderPaint);
        }
        if ((sides & 8) != 0) {
            canvas.drawRect(b.left, b.bottom - borderWidth, b.right, b.bottom, borderPaint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        borderPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        borderPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
