package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A filled rectangle with a border (1 dp unless paint's stroke width is changed) on some of its
 * sides: bit 1 left, 2 top, 4 right, 8 bottom (15 or 32: all four). Fill and border may be inset
 * from the bounds, and a badge drawable sits at the top-right corner.
 */
public final class BorderDrawable extends Drawable {
    public final Paint fillPaint = new Paint();
    // The border's paint; its stroke width is the border width.
    public final Paint paint = new Paint();
    public final int sides;
    public int insetLeft;
    public int insetTop;
    public int insetRight;
    public int insetBottom;
    public Drawable badge;

    public BorderDrawable(int fillColor, int borderColor, int sides, float borderWidth) {
        fillPaint.setColor(fillColor);
        paint.setColor(borderColor);
        paint.setStrokeWidth(borderWidth);
        this.sides = sides;
    }

    public static BorderDrawable create(Context context, int fillColor, int borderColor, int sides) {
        return new BorderDrawable(fillColor, borderColor, sides, context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Rect b = new Rect(bounds.left + insetLeft, bounds.top + insetTop, bounds.right - insetRight, bounds.bottom - insetBottom);
        int sides = (this.sides & 32) != 0 ? 15 : this.sides;
        float borderWidth = paint.getStrokeWidth();
        canvas.drawRect(b, fillPaint);
        if ((sides & 1) != 0) {
            canvas.drawRect(b.left, b.top, b.left + borderWidth, b.bottom, paint);
        }
        if ((sides & 2) != 0) {
            canvas.drawRect(b.left, b.top, b.right, b.top + borderWidth, paint);
        }
        if ((sides & 4) != 0) {
            canvas.drawRect(b.right - borderWidth, b.top, b.right, b.bottom, paint);
        }
        if ((sides & 8) != 0) {
            canvas.drawRect(b.left, b.bottom - borderWidth, b.right, b.bottom, paint);
        }
        if (badge != null) {
            badge.setBounds(bounds.right - badge.getIntrinsicWidth(), bounds.top, bounds.right, bounds.top + badge.getIntrinsicHeight());
            badge.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /** Shrinks the fill and border by these insets (the other versions' name). */
    public void inset(int left, int top, int right, int bottom) {
        insetLeft = left;
        insetTop = top;
        insetRight = right;
        insetBottom = bottom;
        invalidateSelf();
    }

    /** Shows the badge at the top right (the other versions' name). */
    public void addBadge(Drawable badge) {
        this.badge = badge;
        invalidateSelf();
    }
}
