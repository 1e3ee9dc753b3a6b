/*
 * Shows a stack of bitmaps where each new one is revealed over the previous by a growing circle,
 * and older layers are then removed. Each bitmap gets its own RevealImageView child, sized to fill
 * the container. The animated path removes hidden layers when the reveal ends, and the instant
 * path removes them right away. When no child remains, the container paints its empty color as the
 * background.
 */
package com.dordanor.Camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;

import com.dordanor.UIUtils;

public class SavedPictureView extends ViewGroup {

    /**
     * Stays 0, which is transparent, until setEmptyColor is called.
     */
    private int mEmptyColor;

    public SavedPictureView(Context context) {
        this(context, null);
    }

    public SavedPictureView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public SavedPictureView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public SavedPictureView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);

        // No children exist yet, so this only applies the initial empty background.
        collectUnusedImageViews();
    }

    // Removes fully revealed images hidden beneath the topmost one
    private void collectUnusedImageViews() {
        // The bound excludes the last child, so the topmost image is kept even while it is still
        // partly revealed.
        for (int i = 0; i < getChildCount() - 1; ++i) {
            View child = getChildAt(i);
            if (child instanceof RevealImageView && ((RevealImageView)child).getRadius() >= 1.0f) {
                removeViewAt(i);
                // Steps back so the child that shifted into index i is checked too.
                --i;
            }
        }
        // Children cover the whole area, so the background is cleared while any remain.
        if (getChildCount() > 0) {
            setBackground(null);
        } else {
            setBackgroundColor(mEmptyColor);
        }
    }

    public int getEmptyColor() {
        return mEmptyColor;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            UIUtils.layoutCenterInParent(child);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Every child is forced to exactly the container's measured size.
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; ++i) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, childHeightSpec);
        }
    }

    public void setBitmap(Bitmap bitmap) {
        RevealImageView imageView = new RevealImageView(getContext());
        imageView.setBitmap(bitmap);

        addView(imageView);

        float[] values = new float[] { 0, 1 };
        // Drives RevealImageView.setRadius from 0 to 1, growing the window from the center to the
        // full diagonal over 350 ms, slowly at first.
        ObjectAnimator animator = ObjectAnimator.ofFloat(imageView, "radius", values);
        animator.setDuration(350);
        animator.setInterpolator(new AccelerateInterpolator());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // By now the new layer has radius 1, so any layer beneath it that has also
                // finished gets removed.
                collectUnusedImageViews();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public void setBitmapWithoutAnimation(Bitmap bitmap) {
        RevealImageView imageView = new RevealImageView(getContext());
        imageView.setBitmap(bitmap);
        // Starts fully revealed, so the layers beneath can be dropped immediately.
        imageView.setRadius(1.0f);

        addView(imageView);

        collectUnusedImageViews();
    }

    public void setEmptyColor(int color) {
        if (mEmptyColor != color) {
            mEmptyColor = color;
            // Repaints only when empty; otherwise the new color is applied by the next cleanup
            // that leaves no children.
            if (getChildCount() == 0) {
                setBackgroundColor(mEmptyColor);
            }
        }
    }
}
