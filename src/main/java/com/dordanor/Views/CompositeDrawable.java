package com.dordanor.Views;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A composite drawable that draws multiple drawables on top of the other.
 * Each item has an individual {@link Margins} definition that offsets the edges of the
 * drawable's {@link #setBounds(Rect) bounds}.
 */
public class CompositeDrawable extends Drawable {

    /**
     * A definition for drawable padding.
     */
    public class Margins {
        private int mLeft;
        private int mTop;
        private int mRight;
        private int mBottom;

        public Margins() {
            this(0, 0, 0, 0);
        }
        public Margins(int left, int top, int right, int bottom) {
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
        }

        /**
         * Returns the bottom inset.
         */
        public int getBottom() {
            return mBottom;
        }

        /**
         * Returns the left inset.
         */
        public int getLeft() {
            return mLeft;
        }

        /**
         * Returns the right inset.
         */
        public int getRight() {
            return mRight;
        }

        /**
         * Returns the top inset.
         */
        public int getTop() {
            return mTop;
        }

        /**
         * Sets all insets.
         */
        public void set(int all) {
            set(all, all, all, all);
        }

        /**
         * Sets the left and right insets to the first value, and the top and bottom insets to the second.
         */
        public void set(int left, int top) {
            set(left, top, left, top);
        }

        /**
         * Sets the left, top, right and bottom insets.
         */
        public void set(int left, int top, int right, int bottom) {
            mLeft = left;
            mTop = top;
            mRight = right;
            mBottom = bottom;
            invalidateSelf();
        }

        /**
         * Sets the bottom inset.
         */
        public void setBottom(int bottom) {
            set(mLeft, mTop, mRight, bottom);
        }

        /**
         * Sets the left inset.
         */
        public void setLeft(int left) {
            set(left, mTop, mRight, mBottom);
        }

        /**
         * Sets the right inset.
         */
        public void setRight(int right) {
            set(mLeft, mTop, right, mBottom);
        }

        /**
         * Sets the top inset.
         */
        public void setTop(int top) {
            set(mLeft, top, mRight, mBottom);
        }
    }

    /* Can be used as an allocation.
     * CompositeDrawable is not thread safe, so it's safe to treat this as a temporal object.
     */
    private Rect mAllPurposeRect = new Rect();

    /**
     * Keyed by the drawable object. An entry can exist for a drawable that is not in the list.
     */
    private final HashMap<Drawable, Margins> mMargins = new HashMap<Drawable, Margins>();

    private List<Drawable> mDrawableList;

    /**
     * Constructs a new uninitialized composite drawable.
     * Use the {@link #setDrawables} to add drawables.
     */
    public CompositeDrawable() {
        // The cast picks the List constructor. A bare null would be ambiguous with the varargs
        // one.
        this((List<Drawable>) null);
    }

    /**
     * Constructs a composite drawable with the specified drawable items.
     */
    public CompositeDrawable(List<Drawable> drawables) {
        mDrawableList = drawables;
    }

    /**
     * Constructs a composite drawable with the specified drawable items.
     */
    public CompositeDrawable(Drawable... drawables) {
        // The list is fixed-size and backed by the given array.
        this(drawables == null ? null : Arrays.asList(drawables));
    }

    @Override
    public void draw(final Canvas canvas) {
        if (mDrawableList == null) {
            return;
        }
        Margins margins;
        final Rect bounds = getBounds();
        for (Drawable drawable : mDrawableList) {
            // One shared Rect is reused for every item. Each drawable's bounds are set from it
            // before the next iteration overwrites it.
            Rect drawableRect = mAllPurposeRect;
            // Icon drawables keep their intrinsic proportions, scaled into the bounds by their own
            // scale type. Any other drawable fills the bounds.
            if (drawable instanceof IconFactory.IconDrawable) {
                drawableRect.set(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                UIUtils.scaleInRect(bounds.left, bounds.top, bounds.right, bounds.bottom, drawableRect, ((IconFactory.IconDrawable) drawable).getScaleType());
            } else {
                drawableRect.set(bounds);
            }
            // Apply margins if specified by caller.
            if ((margins = mMargins.get(drawable)) != null) {
                // Margins are added to each edge, not inset. With bounds (0,0,100,100), margins
                // (10,10,-10,-10) give (10,10,90,90), while (10,10,10,10) shift the rect to
                // (10,10,110,110).
                drawableRect.left += margins.getLeft();
                drawableRect.top += margins.getTop();
                drawableRect.right += margins.getRight();
                drawableRect.bottom += margins.getBottom();
            }
            drawable.setBounds(drawableRect);
            drawable.draw(canvas);
        }
    }

    /**
     * Returns the drawable list.
     */
    public List<Drawable> getDrawableList() {
        // The live list. Changes to it show on the next draw.
        return mDrawableList;
    }

    /**
     * Returns the drawables in an immutable list.
     */
    public List<Drawable> getDrawables() {
        return mDrawableList == null ? null : Collections.unmodifiableList(mDrawableList);
    }

    @Override
    public int getIntrinsicHeight() {
        // Each size is the largest among the children, and 0 when there is no list.
        if (mDrawableList == null) return 0;

        int height = 0;
        for(Drawable drawable : mDrawableList) {
            height = Math.max(drawable.getIntrinsicHeight(), height);
        }
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        if (mDrawableList == null) return 0;

        int width = 0;
        for(Drawable drawable : mDrawableList) {
            width = Math.max(drawable.getIntrinsicWidth(), width);
        }
        return width;
    }

    @Override
    public int getMinimumHeight() {
        if (mDrawableList == null) return 0;

        int height = 0;
        for(Drawable drawable : mDrawableList) {
            height = Math.max(drawable.getMinimumHeight(), height);
        }
        return height;
    }

    @Override
    public int getMinimumWidth() {
        if (mDrawableList == null) return 0;

        int width = 0;
        for(Drawable drawable : mDrawableList) {
            width = Math.max(drawable.getMinimumWidth(), width);
        }
        return width;
    }

    @Override
    public int getOpacity() {
        // Always reported as translucent, whatever the children are.
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the {@link Margins} for the specified drawable.
     * If this drawable does not belong to this drawable list, this method will still work.
     * Always modify returned margins instead of cloning.
     */
    public Margins marginsForDrawable(Drawable drawable) {
        Margins margins = mMargins.get(drawable);
        if (margins == null) {
            margins = new Margins();
            mMargins.put(drawable, margins);
        }
        return margins;
    }

    @Override
    public void setAlpha(final int alpha) {
        // Alpha and colour filter are passed to the current children only and not stored. A list
        // set later does not receive them.
        if (mDrawableList == null) {
            return;
        }
        for (Drawable drawable : mDrawableList) {
            drawable.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(final ColorFilter colorFilter) {
        if (mDrawableList == null) {
            return;
        }
        for (Drawable drawable : mDrawableList) {
            drawable.setColorFilter(colorFilter);
        }
    }

    /**
     * Sets the drawable list.
     */
    public void setDrawableList(List<Drawable> list) {
        mDrawableList = list;
        // Margins for the previous drawables are dropped along with the old list.
        mMargins.clear();
        invalidateSelf();
    }

    /**
     * Sets the drawable list.
     */
    public void setDrawables(Drawable... drawables) {
        setDrawableList(Arrays.asList(drawables));
    }
}
