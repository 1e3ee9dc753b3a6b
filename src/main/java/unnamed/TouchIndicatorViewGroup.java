/*
 * Base view group that draws an optional touch indicator drawable behind or above its children and
 * keeps it in step with the view's hotspot, drawable state, bounds and size. An optional
 * foreground view is raised to the front after every addView, so later children never cover it.
 * Each child gets a ChildInfo record, keyed by its identity hash code, which is created in
 * onViewAdded and dropped in onViewRemoved. setTouchIndicator turns a bit value into a ripple
 * drawable and the draw order, and setTouchIndicatorDrawable attaches any drawable with this
 * group's callback and current size.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A ViewGroup base class that supports touch indication (like View)
 * and an optional foreground view.
 */
public abstract class TouchIndicatorViewGroup extends ViewGroup
{
    public Drawable touchIndicatorDrawable;

    /*
     * If foreground view is set, it will always be on top of the children.
     */
    public View foregroundView;

    /*
     * Per-child info, keyed by the child's identity hash code.
     */
    public final HashMap childInfoMap = new HashMap();
    /**
     * Must be empty whenever the size changes; onSizeChanged throws if it holds any element.
     */
    public final ArrayList pendingViews = new ArrayList();

    public boolean indicatorOnTop = false;

    /**
     * Set as the callback of every drawable installed through setTouchIndicatorDrawable.
     */
    public final DrawableCallback drawableCallback = new DrawableCallback(this);

    public TouchIndicatorViewGroup(Context context)
    {
        super(context, null, 0, 0);

        addOnLayoutChangeListener(new LayoutChangeListener(0, this));
    }

    public final ChildInfo getChildInfo(View child)
    {
        // Returns null for a view that was never added or has already been removed, because map
        // entries exist only between onViewAdded and onViewRemoved.
        final Integer key = Integer.valueOf(System.identityHashCode(child));
        return (ChildInfo) childInfoMap.get(key);
    }

    @Override
    public final void addView(View child, int index, ViewGroup.LayoutParams params)
    {
        super.addView(child, index, params);

        if (null != foregroundView)
        {
            // Runs after every add, so a child added after the foreground view is still drawn
            // beneath it.
            bringChildToFront(foregroundView);
        }
    }

    @Override
    public final void dispatchDraw(Canvas canvas) {
        // Exactly one of the two draws runs: before the children when indicatorOnTop is false,
        // after them when it is true.
        if ((touchIndicatorDrawable != null) && (!indicatorOnTop)) {
            touchIndicatorDrawable.draw(canvas);
        }
        super.dispatchDraw(canvas);
        if ((touchIndicatorDrawable != null) && (indicatorOnTop)) {
            touchIndicatorDrawable.draw(canvas);
        }
    }

    @Override
    public final void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (touchIndicatorDrawable != null) {
            touchIndicatorDrawable.setHotspot(x, y);
        }
    }

    @Override
    public final void drawableStateChanged() {
        super.drawableStateChanged();
        // Only stateful drawables receive state updates, so a stateless indicator keeps its look
        // when pressed.
        if ((touchIndicatorDrawable != null) && (touchIndicatorDrawable.isStateful())) {
            touchIndicatorDrawable.setState(getDrawableState());
        }
    }

    public View getForegroundView()
    {
        return foregroundView;
    }

    public Drawable getTouchIndicatorDrawable() {
        return touchIndicatorDrawable;
    }

    @Override
    public final void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (touchIndicatorDrawable != null) {
            touchIndicatorDrawable.jumpToCurrentState();
        }
    }

    @Override
    public void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (touchIndicatorDrawable != null) {
            // The indicator always spans the whole view, from 0,0 to the new width and height.
            touchIndicatorDrawable.setBounds(0, 0, width, height);
        }
        // No pending views are expected here
        Iterator iterator = pendingViews.iterator();
        if (iterator.hasNext()) {
            throw ErrorHelper.unexpectedItem(iterator);
        }
    }

    @Override
    public void onViewAdded(View child)
    {
        super.onViewAdded(child);

        // The identity hash code makes lookups match this exact instance rather than any view that
        // compares equal.
        final Integer key = Integer.valueOf(System.identityHashCode(child));

        ChildInfo childInfo = new ChildInfo();
        childInfo.animators = new HashMap();
        childInfo.frame = new Rect();

        childInfoMap.put(key, childInfo);
    }

    @Override
    public final void onViewRemoved(View child)
    {
        super.onViewRemoved(child);

        final Integer key = Integer.valueOf(System.identityHashCode(child));
        childInfoMap.remove(key);
    }

    public void setForegroundView(View foregroundView)
    {
        if (this.foregroundView != foregroundView)
        {
            if (null != this.foregroundView)
            {
                // Goes through super so the old foreground view is removed as a normal child; the
                // field is updated only after the add, once both views are handled.
                super.removeView(this.foregroundView);
            }

            if (null != foregroundView)
            {
                super.addView(foregroundView);
            }

            this.foregroundView = foregroundView;
            requestLayout();
        }
    }

    public void setTouchIndicator(int value) {
        // Zero removes the indicator and leaves indicatorOnTop unchanged. For example, 6 draws a
        // flagged ripple above the children, while 2 draws an unflagged ripple above them.
        if (value == 0) {
            setTouchIndicatorDrawable(null);
            return;
        }
        // Bit 0x2 draws the indicator above the children, bit 0x4 is passed on to the ripple
        indicatorOnTop = (value & 0x2) != 0;
        boolean rippleFlag = (value & 0x4) != 0;
        setTouchIndicatorDrawable(UiUtils.createRippleDrawable(null, null, rippleFlag));
    }

    public void setTouchIndicatorDrawable(Drawable drawable) {
        touchIndicatorDrawable = drawable;
        if (touchIndicatorDrawable != null) {
            touchIndicatorDrawable.setCallback(drawableCallback);
            // Sized from the current width and height, which are 0 before the first layout;
            // onSizeChanged resizes it afterwards.
            touchIndicatorDrawable.setBounds(0, 0, getWidth(), getHeight());
            if (touchIndicatorDrawable.isStateful()) {
                touchIndicatorDrawable.setState(getDrawableState());
            }
        }
        requestLayout();
        invalidate();
    }
}
