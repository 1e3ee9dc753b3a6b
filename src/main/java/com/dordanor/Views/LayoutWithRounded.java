/*
 * A LinearLayout that paints its own background: a rounded rectangle inside its padding and, if
 * requested, a downward triangle centred below it. The background is drawn before the children, so
 * they appear on top.
 */
package com.dordanor.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.LinearLayout;

public class LayoutWithRounded extends LinearLayout {
    Paint mPaint;
    boolean mDrawArrow;

    /**
     * Package-private; the arrow choice is fixed at construction.
     */
    LayoutWithRounded(Context context, boolean drawArrow) {
        super(context);
        mDrawArrow = drawArrow;
        mPaint = new Paint();
        mPaint.setColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        float scale =this.getContext().getResources().getDisplayMetrics().density;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        // For example, density 2 gives a 20 px corner radius.
        int radius = (int)(10 * scale);
        canvas.drawRoundRect(left, top, right, bottom, radius, radius, mPaint);

        if (mDrawArrow) {
            Path path = new Path();
            float arrowSize = 20 * scale;
            float cx = getWidth() / 2;
            // The arrow's base lies on the rectangle's bottom edge and its tip reaches 0.66 of
            // arrowSize into the bottom padding. At density 2 it is 40 px wide and about 26 px
            // deep, so it needs that much bottom padding to stay within the view.
            float cy = getHeight() - getPaddingBottom();
            path.moveTo(cx - arrowSize / 2, cy);
            path.lineTo(cx + arrowSize / 2, cy);
            path.lineTo(cx, cy + arrowSize * 0.66f);
            path.close();
            canvas.drawPath(path, mPaint);
        }
        // Called after the shapes so the children draw over the background.
        super.dispatchDraw(canvas);
    }
}
