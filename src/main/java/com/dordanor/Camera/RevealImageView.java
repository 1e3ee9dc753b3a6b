/*
 * Draws a bitmap, centered at its natural size, through a circular window that grows from the
 * view's center. An optional ring is drawn just outside the window's edge. The window size is the
 * radius property, a fraction of half the view's diagonal, so a value of 1 uncovers the whole
 * view. Setters repaint only when a value actually changes.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import unnamed.UiUtils;

public class RevealImageView extends View {
    private Bitmap mBitmap;
    /**
     * At 0 nothing is shown; ObjectAnimator can animate it through getRadius and setRadius by the
     * property name "radius".
     */
    private float mRadius = 0.0f;

    private Paint mPaint;
    private Path mPath;

    public RevealImageView(Context context) {
        this(context, null);
    }

    public RevealImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RevealImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public RevealImageView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPath = new Path();

        // Defaults to a 1 dp opaque white ring.
        mPaint.setStrokeWidth(UiUtils.dipToPx(1.0f, context));
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    public float getRadius() {
        return mRadius;
    }

    public int getStrokeColor() {
        return mPaint.getColor();
    }

    public float getStrokeWidth() {
        return mPaint.getStrokeWidth();
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();

        float width = getWidth();
        float height = getHeight();
        float strokeWidth = mPaint.getStrokeWidth();

        float centerX = width / 2.0f;
        // Example: a 300x400 view has a diagonal of 500, so mRadius 0.5 gives a circle of radius
        // 125 around (150, 200).
        float centerY = height / 2.0f;
        // mRadius is a fraction of half the view's diagonal
        float radius = (float)Math.sqrt(width * width + height * height) / 2.0f * mRadius;

        canvas.clipRect(0, 0, width, height);

        mPath.reset();
        mPath.addCircle(centerX, centerY, radius, Path.Direction.CW);

        canvas.clipPath(mPath, Region.Op.INTERSECT);

        if (mBitmap != null) {
            // The offsets go negative when the bitmap is larger than the view, which crops it
            // evenly on both sides.
            float dx = (width - mBitmap.getWidth()) / 2.0f;
            float dy = (height - mBitmap.getHeight()) / 2.0f;
            canvas.drawBitmap(mBitmap, dx, dy, null);
        }

        // The ring is skipped when it has no width or its color's alpha byte is zero.
        if (strokeWidth > 0.0f && (getStrokeColor() & 0xFF000000) != 0) {
            // Restoring drops the inner-circle clip used for the bitmap, so the ring can be drawn
            // outside that circle.
            canvas.restore();
            canvas.save();
            mPath.reset();
            mPath.addCircle(centerX, centerY, radius + strokeWidth, Path.Direction.CW);

            canvas.clipPath(mPath, Region.Op.INTERSECT);
            canvas.clipRect(0, 0, width, height);
            // Centering the stroke at radius + width/2 puts its inner edge on the window's edge
            // and its outer edge on the clip circle at radius + width.
            canvas.drawCircle(centerX, centerY, radius + strokeWidth / 2.0f, mPaint);
        }

        canvas.restore();
    }

    public void setBitmap(Bitmap bitmap) {
        if (mBitmap != bitmap) {
            mBitmap = bitmap;
            invalidate();
        }
    }

    public void setRadius(float radius) {
        if (mRadius != radius) {
            mRadius = radius;
            invalidate();
        }
    }

    public void setStrokeColor(int color) {
        if (mPaint.getColor() != color) {
            mPaint.setColor(color);
            invalidate();
        }
    }

    public void setStrokeWidth(float width) {
        if (mPaint.getStrokeWidth() != width) {
            mPaint.setStrokeWidth(width);
            invalidate();
        }
    }
}
