/*
 * A view group that places each child at an explicit frame rect stored in its ChildInfo. Frames
 * change through applyFrame, either directly or through setFrame. animateFrame animates them with
 * an ObjectAnimator whose adapter calls applyFrame with the interpolated edges. onMeasure sizes
 * each child exactly to its frame and onLayout puts it there. Subclasses place children by
 * overriding recalculateFrames, which runs on every size change.
 */
package com.dordanor.Views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import java.util.HashMap;

import unnamed.AnimationTarget;
import unnamed.BaseImageView;
import unnamed.ChildInfo;
import unnamed.FrameAnimatorListener;
import unnamed.ThrowHelpers;
import unnamed.TextInputLogger;
import unnamed.TouchIndicatorViewGroup;
import unnamed.UiUtils;

public class AbsoluteLayout extends TouchIndicatorViewGroup {
    /**
     * -1 means no fixed size. Any value of zero or more replaces the incoming spec with an EXACTLY
     * spec of that size.
     */
    public int fixedHeight = -1;
    public int fixedWidth = -1;

    public static final class AnimationAdapter<T extends TouchIndicatorViewGroup> extends AnimationTarget {
        @Keep
        public void setFrame(int[] frameRect) {
            // A null array, or one that is not exactly four long, is logged and ignored, so the
            // frame stays as it was.
            if (frameRect == null || frameRect.length != 4) {
                TextInputLogger.log("Invalid frame provided");
                return;
            }

            setFrame(frameRect[0], frameRect[1], frameRect[2], frameRect[3]);
        }

        @Keep
        public void setFrame(int left, int top, int right, int bottom) {
            ((AbsoluteLayout) this.layout).applyFrame((BaseImageView) this.view, left, top, right, bottom);
        }
    }

    public AbsoluteLayout (Context context) {
        super(context);
    }

    /**
     * Returns null when the target already equals the stored frame or the child has no ChildInfo.
     * Otherwise it cancels the child's running frame animator and builds a new one from the
     * current edges to the target. The new animator is stored under "frame" and returned without
     * being started.
     */
    public final ObjectAnimator animateFrame(BaseImageView child, Rect frame) {
        ChildInfo childInfo = getChildInfo(child);
        if (childInfo != null && frame.equals(childInfo.frame)) {
            return null;
        }

        int left = frame.left;
        int top = frame.top;
        int right = frame.right;
        int bottom = frame.bottom;

        ChildInfo childInfo2 = getChildInfo(child);
        if (childInfo2 != null) {

            HashMap<String, Animator> animators = childInfo2.animators;
            Animator animator = animators.get("frame");
            if (animator != null) {
                animator.cancel();
            }

            // Row 0 holds the child's current laid-out edges and row 1 the target. For example,
            // going from (0,0,100,100) to (50,0,150,100), each of the four ints is interpolated
            // separately.
            int[][] array = new int[2][4];
            array[0][0] = child.getLeft();
            array[0][1] = child.getTop();
            array[0][2] = child.getRight();
            array[0][3] = child.getBottom();
            array[1][0] = left;
            array[1][1] = top;
            array[1][2] = right;
            array[1][3] = bottom;

            AnimationAdapter<AbsoluteLayout> adapter = new AnimationAdapter<>();
            adapter.layout = this;
            adapter.view = child;
            ObjectAnimator frameAnimator = ObjectAnimator.ofMultiInt(adapter, "frame", new int[][]{array[0], array[1]});
            UiUtils.attachTargetListener(frameAnimator);
            frameAnimator.addListener(new FrameAnimatorListener(0, childInfo2));
            animators.put("frame", frameAnimator);
            return frameAnimator;
        }
        return null;
    }

    /**
     * Writes the edges into the stored frame. The child is re-measured with EXACTLY specs only
     * when its measured size differs from the frame size. It is laid out again when it was
     * re-measured or its left or top moved. For example, moving a 100x100 frame from (0,0) to
     * (20,0) skips measure and only calls layout.
     */
    public final void applyFrame(View child, int left, int top, int right, int bottom) {
        Rect frame = getChildInfo(child).frame;
        if (frame != null) {
            int originalLeft = frame.left;
            int originalTop = frame.top;

            frame.set(left, top, right, bottom);

            int width = frame.width();
            int height = frame.height();
            boolean invalidated = !(child.getMeasuredWidth() == width && child.getMeasuredHeight() == height);

            if (invalidated) {
                int widthSpec = MeasureSpec.makeMeasureSpec(frame.width(),MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
            }

            if (invalidated || (left != originalLeft || top != originalTop)) {
                child.layout(frame.left, frame.top, frame.right, frame.bottom);
            }
        }
    }

    public final ObjectAnimator getFrameAnimator(BaseImageView child) {
        ChildInfo childInfo = getChildInfo(child);
        if (childInfo != null) {
            return (ObjectAnimator) childInfo.animators.get("frame");
        }
        return null;
    }

    public int getFixedHeight() {
        return this.fixedHeight;
    }

    public int getFixedWidth() {
        return this.fixedWidth;
    }

    /**
     * Puts every child at its stored frame, whatever the group's own bounds are; no children means
     * no work.
     */
    public final void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int index = 0; ; index++) {
                View child = getChildAt(index);
                Rect frame = getChildInfo(child).frame;
                child.layout(frame.left, frame.top, frame.right, frame.bottom);
                if (index == childCount - 1) {
                    return;
                }
            }
        }
    }

    /**
     * The fixed sizes replace the specs before super.onMeasure. Each child is then measured
     * exactly at its frame's width and height, so its own size requests have no effect.
     */
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (fixedWidth >= 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY);
        }
        if (fixedHeight >= 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        if (childCount > 0) {

            for (int index = 0; ; index++) {
                View child = getChildAt(index);
                Rect frame = getChildInfo(child).frame;
                int widthSpec = MeasureSpec.makeMeasureSpec(frame.width(),MeasureSpec.EXACTLY);
                int heightSpec = MeasureSpec.makeMeasureSpec(frame.height(), MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
                if (index == childCount - 1) {
                    break;
                }
            }
        }
    }

    @Keep
    public void setFrame(View child, Rect frame) {
        applyFrame(child, frame.left, frame.top, frame.right, frame.bottom);
    }

    // Members the other versions' code (the OLD com.dordanor files) uses.

    public AbsoluteLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The attrs and style arguments are ignored, so XML attributes do not reach this view.
        this(context);
    }

    /** Places the children for this size (subclasses do it with setFrame); run on each size change. */
    protected void recalculateFrames(int width, int height) {
    }

    public final void recalculateFrames() {
        recalculateFrames(getWidth(), getHeight());
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        recalculateFrames(width, height);
    }

    public final void setFrame(View child, int left, int top, int right, int bottom) {
        applyFrame(child, left, top, right, bottom);
    }
}
