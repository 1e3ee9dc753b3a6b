package com.dordanor.Views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.transition.ChangeBounds;
import android.transition.Fade;
import android.transition.TransitionSet;

import androidx.core.view.GestureDetectorCompat;

import com.dordanor.Album.AlbumView;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.AbstractImageView;
import unnamed.BaseApplication;
import unnamed.BaseImageView;
import unnamed.BorderDrawable;
import unnamed.ItemAdapter;
import unnamed.PagingPosition;
import unnamed.TaskRunner2;
import unnamed.UiUtils;
import unnamed.ViewAnimationListener;

/**
 * A scroll view that displays items in a grid.
 */
public class GridView extends ScrollView {

    /**
     * Indicates a distance that an item should be scrolled into view from one of the edges of a
     * GridView when it is scrolled into view.
     */
    public static enum ScrollAlignment {
        Top,      // Minimum distance from the top edge.
        Bottom,   // Minimum distance from the bottom edge.
        Center    // Align to center of view.
    }

    /**
     * Scale for items while a selection is active, and for the dragged stack.
     */
    private static final float SELECTED_ITEM_SIZE = 0.9f;
    /**
     * Fraction of an item size used as the edge zone for drag scrolling.
     */
    private static final double FLING_DRAG_FRACTION = 0.4;

    // Request params
    public int selectionSize;
    public int itemCount = 0;
    public int columnCount = 3;
    public int itemPadding = 0;

    // Ranges
    public final PagingPosition visibleRange;
    public final PagingPosition preloadRange;

    // Scratch rects
    public final Rect itemRect;
    public final Rect scratchRect;

    // Layout views and params
    public final AbsoluteLayout contentLayout;
    public View headerView;
    public int headerHeight;
    public int headerOffset;
    public View footerView;
    public int footerHeight;
    public int extraPadding;
    /**
     * Delta consumed without scrolling this view during the current touch, added back on the next
     * call.
     */
    public int overscrollRemainder;

    // State
    public boolean touching;
    public boolean flinging;
    public boolean autoScrolling;
    public boolean dragging;
    public boolean scalingOnSelection;
    public boolean animateNextLayout;
    public long animationDuration;

    // Data
    public ItemAdapter adapter;
    public final HashSet<Integer> selectedIndexes =
            new HashSet<>();
    public final HashMap<Integer, List<BaseImageView>> recycledViews =
            new HashMap<>();
    public final HashMap<Integer, BaseImageView> visibleItemViews =
            new HashMap<>();
    /**
     * Keyed by data index. These items leave the grid flow and follow the drag.
     */
    public final HashMap<Integer, AbstractImageView> selectedItems = new HashMap<>();

    // Listeners
    public GestureDetectorCompat gestureDetector;

    // Selection rect and touch point, used for drag and drop
    public View selectionView = null;
    /**
     * x runs 0..columnCount, where columnCount means after the row's last item.
     */
    public Point selectionCell = null;
    public Point touchPoint = null;

    // Nested views
    public final ArrayList<AlbumView> albumViews;

    static {
        Fade options = new Fade(Fade.IN);
        TransitionSet transition = new TransitionSet();
        transition.setOrdering(TransitionSet.ORDERING_TOGETHER);
        transition.addTransition(options);
        transition.addTransition(new ChangeBounds());
        transition.setDuration(100L);
    }

    public GridView(Context context, AttributeSet attrs) {
        super(context, attrs, 0, 0);

        visibleRange = new PagingPosition();
        preloadRange = new PagingPosition();

        itemRect = new Rect();
        scratchRect = new Rect();

        albumViews = new ArrayList<>();
        headerOffset = 0;
        autoScrolling = false;
        dragging = false;
        scalingOnSelection = false;
        animateNextLayout = false;
        animationDuration = 0;

        // Scaled, ghosted and dragged items may draw past the padding and their own bounds.
        setClipToPadding(false);
        setClipChildren(false);
        setWillNotDraw(true);

        contentLayout = new AbsoluteLayout(context);
        contentLayout.fixedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLayout.fixedHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        contentLayout.setWillNotDraw(true);
        addView(contentLayout);

        setItemPadding(UiUtils.dipToPxRounded(3.0F, context));

        int padding = BaseApplication.getDimensionPixels(R.dimen.gridview_padding);
        setPadding(padding, padding, padding, padding);

        selectionSize = (int) UiUtils.dipToPx(12.0F, context);

        // placeholderStyle is static, so this stroke width applies to every view that uses it.
        BorderDrawable placeholderStyle = AbstractImageView.placeholderStyle;
        int strokeWidth = (int) UiUtils.dipToPx(2.0F, context);
        placeholderStyle.paint.setStrokeWidth(strokeWidth);
        placeholderStyle.invalidateSelf();

        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    /**
     * Reports vertical scrollability even when content is shorter than the view.
     */
    @Override
    public final boolean canScrollVertically(int direction) {
        return true;
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Item size depends on the measured width, so a size change relays items.
        layoutItems(false);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        layoutItems(false);
    }

    @Override
    public final void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // visibleRange is overwritten here with the range for the old offset and preloadRange with
        // the new one. Items are relaid only when the two differ.
        PagingPosition oldRange = visibleRange;
        computePreloadRange(oldt, oldRange);

        PagingPosition newRange = preloadRange;
        computePreloadRange(t, newRange);

        if (oldRange.position != newRange.position ||
            oldRange.length != newRange.length) {
            layoutItems(false);
        }

        // Notify nested views of layout.
        for (AlbumView view : albumViews) {
            view.requestLayout();
            view.setScrollIdle(false);
        }

        // Still scrolling quickly, away from the top and bottom of the content.
        if (Math.abs(t - oldt) >= 2 &&
                getBottom() + t - getTop() < getContentHeight() &&
                t != 0) {
            // Moving 2 px or more per callback, with the bottom edge (view height plus t) still
            // short of the content height and t not 0, counts as ongoing scrolling. Albums stay
            // non-idle and flinging stays set.
            return;
        }

        // If not currently touched, notify nested views of scroll end
        if (!touching) {
            for (AlbumView view : albumViews) {
                view.setScrollIdle(true);
            }
        }

        // Cleared only once scrolling slows or reaches an edge, which lets the up handler in
        // handleTouch tell a fling apart from a plain release.
        flinging = false;
    }

    /**
     * Splits a vertical delta three ways: scroll this view back toward the top, then grow or
     * shrink each visible album's overscrollOffset, then hand what is left to the normal scroll.
     * For example, with scrollY 30 and deltaY -50, the view scrolls -30 to the top and the
     * remaining -20 goes to the albums.
     */
    @Override
    public final boolean overScrollBy(int deltaX,
                                      int deltaY,
                                      int scrollX,
                                      int scrollY,
                                      int scrollRangeX,
                                      int scrollRangeY,
                                      int maxOverScrollX,
                                      int maxOverScrollY,
                                      boolean isTouchEvent) {
        // If this is a touch event, pad with what we've drained from other views
        if (touching) {
            // Only while a finger is down is the amount carried over from the previous call added
            // back in. It is cleared on every call so a stale amount never outlives the touch.
            deltaY += overscrollRemainder;
        }
        overscrollRemainder = 0;
        int totalDeltaY = deltaY;

        // Scroll the view up to where it's scrolled
        if (deltaY < 0 && getScrollY() > 0) {
            // The whole upward delta fits inside the current scroll offset, so no album needs to
            // take any of it.
            if (deltaY + getScrollY() > 0) {
                return super.overScrollBy(deltaX,
                                          deltaY,
                                          scrollX,
                                          scrollY,
                                          scrollRangeX,
                                          scrollRangeY,
                                          maxOverScrollX,
                                          maxOverScrollY,
                                          isTouchEvent);
            }

            // Otherwise, remove amount we scrolled from overscroll so albums can spend it
            deltaY += getScrollY();
            // Scroll exactly to the top, so the albums below only ever see the part of the delta
            // past scrollY 0.
            super.overScrollBy(deltaX,
                               -getScrollY(),
                               scrollX,
                               scrollY,
                               scrollRangeX,
                               scrollRangeY,
                               maxOverScrollX,
                               maxOverScrollY,
                               isTouchEvent);
        }

        // Otherwise, try to spend on albums before scrolling
        for (AlbumView view : albumViews) {
            if (deltaY == 0) {
                break;
            }

            // Skip gone views
            if (view.collapsibleView.getVisibility() == View.GONE) {
                continue;
            }

            view.setScrollIdle(false);
            // Each album's overscrollOffset is kept within 0 to (measured height minus min height)
            // of its collapsible view. For example, offset 5, delta +20 and limit 15 give offset
            // 15 and a leftover delta of 10 for the next album.
            int overscroll = view.collapsibleView.getMeasuredHeight() -
                             view.collapsibleView.getMinimumHeight();
            int newOverscroll = view.overscrollOffset + deltaY;

            // A negative result means this album collapsed fully, and the overshoot keeps going to
            // the next album.
            if (newOverscroll < 0) {
                deltaY = newOverscroll;
                view.overscrollOffset = 0;
            } else {
                deltaY = 0;
                view.overscrollOffset = newOverscroll;
            }
            if (view.overscrollOffset > overscroll) {
                deltaY = view.overscrollOffset - overscroll;
                view.overscrollOffset = overscroll;
            }
            view.requestLayout();
        }
        if (touching) {
            // While touching, record how much of this call's delta was consumed before the final
            // scroll, so the next call can add it back.
            overscrollRemainder = totalDeltaY - deltaY;
        }

        // Scroll the rest of the way
        return deltaY == 0 || super.overScrollBy(deltaX,
                                                 deltaY,
                                                 scrollX,
                                                 scrollY,
                                                 scrollRangeX,
                                                 scrollRangeY,
                                                 maxOverScrollX,
                                                 maxOverScrollY,
                                                 isTouchEvent);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent event) {

        // Multi-touch is passed straight through, without gesture detection or touch-state
        // updates.
        if (event.getPointerCount() > 1) {
            return super.onInterceptTouchEvent(event);
        }

        // During auto-scroll every event is intercepted, so children receive none.
        if (autoScrolling) {
            return true;
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        handleTouch(event);

        return super.onInterceptTouchEvent(event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {

        if (event.getPointerCount() > 1) {
            return super.onTouchEvent(event);
        }

        if (gestureDetector != null) {
            gestureDetector.onTouchEvent(event);
        }
        handleTouch(event);

        return super.onTouchEvent(event);
    }

    /**
     * Set after super so onScrollChanged callbacks from the fling keep it set until the scroll
     * slows.
     */
    @Override
    public final void fling(int velocity) {
        super.fling(velocity);
        flinging = true;
    }

    /**
     * Sets the grid's adapter to provide and recycle grid provider.
     */
    public void setAdapter(ItemAdapter adapter) {
        if (this.adapter != adapter) {
            this.adapter = adapter;
            reloadData();
        }
    }

    /**
     * Gets the grid's adapter.
     */
    public ItemAdapter getAdapter() {
        return adapter;
    }

    /**
     * Sets the number of columns in the grid.
     * @param columnCount the number of columns in the grid.
     */
    public final void setColumnCount(int columnCount) {
        // Values below 1 are raised to 1.
        columnCount = Math.max(columnCount, 1);

        if (this.columnCount != columnCount) {
            this.columnCount = columnCount;
            requestLayout();
        }
    }

    /**
     * Gets the number of columns in the grid.
     */
    public final int getColumnCount() {
        return columnCount;
    }

    /**
     * Sets the amount of extra padding to add to the end of the list.
     */
    public void setExtraPadding(int value) {
        // Relays immediately, because content height includes this value.
        extraPadding = value;
        layoutItems(false);
    }

    /**
     * Gets the amount of extra padding added to the end of the list.
     */
    public int getExtraPadding() {
        return extraPadding;
    }

    /**
     * Sets the padding around and between items in the grid.
     * @param padding the padding value in pixels.
     */
    public final void setItemPadding(int padding) {
        // Relayout comes through onMeasure after the layout request.
        if (this.itemPadding != padding) {
            this.itemPadding = padding;
            requestLayout();
        }
    }

    /**
     * Gets the padding around and between items in the grid.
     */
    @Deprecated
    public final int getPadding() {
        return itemPadding;
    }

    /**
     * Gets the padding around and between items in the grid.
     * @return the padding in pixels.
     */
    public final int getItemPadding() {
        return itemPadding;
    }

    /**
     * Gets the size of a single item in the grid.
     * This assumes that all items are square.
     */
    public int getItemSize() {
        // Square items fill the width inside the view padding. For example, 360 px across 3
        // columns with padding 3 gives (360-6)/3 = 118, and any remainder is dropped.
        int nPadding = Math.max(columnCount - 1, 0);
        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        // columnCount is kept at least 1 by setColumnCount, so this division and others by
        // columnCount are safe from zero.
        return (width - nPadding * itemPadding) / columnCount;
    }

    /**
     * Reloads all data in the grid, recycling the current item views.
     */
    public final void reloadData() {
        PagingPosition valuePos = visibleRange;
        valuePos.position = 0;
        // A zero-length range recycles every non-selected view before the count changes.
        valuePos.length = Math.max(0, 0);
        recycleInvisibleItems(valuePos);

        // Recompute item count and header height
        if (adapter != null) {
            itemCount = adapter.getCount(this);

            headerHeight = 0;
            if (headerView != null) {
                // Only a header without a fixed height gets headerOffset added twice to its
                // height.
                boolean hasExactHeight = headerView.getLayoutParams().height >= 0;
                int heightSpec = hasExactHeight
                                 ? MeasureSpec.makeMeasureSpec(headerView.getLayoutParams().height,
                                                               MeasureSpec.EXACTLY)
                                 : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

                headerView.measure(MeasureSpec.makeMeasureSpec(contentLayout.getWidth(),
                                                               MeasureSpec.AT_MOST),
                                   heightSpec);
                headerHeight = headerView.getMeasuredHeight();

                // Only do slide padding if we don't have a height
                headerHeight += hasExactHeight
                                ? 0
                                : headerOffset * 2;
            }
        } else {
            itemCount = 0;

            // Remove the header and footer views.
            setHeaderView(null);
            headerHeight = 0;
            setFooterView(null);
            footerHeight = 0;
        }

        layoutItems(false);
    }

    /**
     * Sets the object that handles touch events.
     */
    public void setGestureDetector(GestureDetectorCompat gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Gets the content view contained by the grid.
     */
    public View getContentView() {
        return contentLayout;
    }

    /**
     * Gets the force-visible header view.
     */
    public View getHeaderView() {
        return headerView;
    }

    /**
     * Enables aligning and fading the grid view to match the header.
     */
    public void setHeaderView(View headerView) {
        if (headerView == this.headerView) {
            return;
        }

        ViewGroup contentLayout = this.contentLayout;
        View currentHeaderView = this.headerView;

        if (currentHeaderView != null) {
            if (headerView == null) {
                // Animate the current header away
                ValueAnimator anim = ValueAnimator.ofInt(headerHeight, 1);
                anim.addUpdateListener(new ViewAnimationListener(0, this, currentHeaderView));
                anim.start();
                return;
            }

            contentLayout.removeView(currentHeaderView);
        }

        this.headerView = headerView;

        if (headerView != null) {
            contentLayout.addView(headerView,
                                  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                             ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Gets the force-visible footer view.
     */
    public View getFooterView() {
        return footerView;
    }

    /**
     * Enables aligning the grid view to match a footer.
     */
    public void setFooterView(View footerView) {
        if (footerView == this.footerView) {
            return;
        }

        ViewGroup contentLayout = this.contentLayout;
        View currentFooterView = this.footerView;

        if (currentFooterView != null) {
            contentLayout.removeView(currentFooterView);
        }

        this.footerView = footerView;

        if (footerView != null) {
            contentLayout.addView(footerView);
        }
    }

    /**
     * Sets the height of the footer view in the list.
     * This API doesn't add animation to the change.
     */
    public void setFooterHeight(int footerHeight) {
        // Does not relay, so the change shows on the next layout.
        this.footerHeight = footerHeight;
    }

    /**
     * Sets whether items are scaled down while a selection is active.
     */
    public void setScalingOnSelection(boolean scalingOnSelection) {
        this.scalingOnSelection = scalingOnSelection;
    }

    /**
     * Gets the set of all currently selected indexes.
     */
    public Set<Integer> getSelectedIndexes() {
        // The live set, not a copy.
        return selectedIndexes;
    }

    /**
     * Gets all of the item views currently displayed in the gridview.
     */
    public Collection<BaseImageView> getVisibleItemViews() {
        // A read-only live view: it changes as items are recycled.
        return Collections.unmodifiableCollection(visibleItemViews.values());
    }

    /**
     * Scrolls to make the item at the given position visible.
     */
    public final void scrollToItem(int position, ScrollAlignment alignment) {
        Rect rect = itemRect;
        getItemBounds(position, rect);

        int top = rect.top;
        int newScrollY = top + contentLayout.getTop();

        switch (alignment) {
            case Top:
                // getPadding() returns the item padding, not the view's.
                newScrollY -= getPadding();
                break;

            case Center:
                newScrollY -= (getHeight() - rect.height()) / 2;
                break;

            case Bottom:
                newScrollY -= getHeight() - (rect.height() + getPadding()) - getPaddingBottom();
                break;
        }

        scrollTo(getScrollX(), newScrollY);
    }

    /**
     * Gets a cached item view by index.
     */
    public final BaseImageView obtainItemView(int index) {
        // Try to pull a view from the visible list
        HashMap<Integer, BaseImageView> visibleViews = visibleItemViews;
        BaseImageView convertView = visibleViews.get(index);

        if (convertView != null) {
            BaseImageView.setIndex(convertView, index);
            return convertView;
        }

        // If we don't have a view, find one in the recycling pool
        int viewType = adapter.getItemViewType(index);
        List<BaseImageView> cellPool = recycledViews.get(viewType);

        if (cellPool != null) {
            // The last pooled view is taken, so removal from the list is cheap.
            int poolIndex = cellPool.size();
            if (poolIndex > 0) {
                convertView = cellPool.get(poolIndex - 1);
                cellPool.remove(poolIndex - 1);
            }
        }

        // Get actual view
        convertView = adapter.getView(this, index, convertView, this);
        BaseImageView.setIndex(convertView, index);
        BaseImageView.setViewType(convertView, adapter.getItemViewType(index));

        // Reused views are already children, and only new ones are added.
        if (convertView.getParent() !=
            contentLayout) {
            contentLayout.addView(convertView);
        }

        visibleViews.put(index, convertView);

        convertView.setVisibility(View.VISIBLE);
        return convertView;
    }

    /**
     * Gets the screen rectangle that describes where the item at the given index belongs in the grid.
     */
    public final void getItemBounds(int index, Rect out) {
        int itemSize = getItemSize();
        int itemPadding = getPadding();
        int columnCount = this.columnCount;

        int offsetY = 0;

        // Compute height offset
        if (headerView != null && headerHeight > 0) {
            // Bounds are in content-layout coordinates. A measured header pushes every row down by
            // its height plus one padding.
            offsetY += headerHeight + itemPadding;
        }

        // Position fields
        out.top = offsetY + (index / columnCount) * (itemSize + itemPadding);
        // Index 4 in 3 columns with size 118 and padding 3 lands at row 1, column 1, so top and
        // left are 121 plus the header offset.
        out.left = (index % columnCount) * (itemSize + itemPadding);
        out.bottom = out.top + itemSize;
        out.right = out.left + itemSize;
    }

    /**
     * Computes the minimum range of elements to display based on last scroll position.
     */
    public final void computeVisibleRange(int scrollPositionY, PagingPosition out) {
        // Fields
        int columns = columnCount;
        int itemSize = getItemSize();

        // Compute visible row range
        int offsetY = scrollPositionY - getPaddingTop() - headerHeight;

        // One row of margin above the first visible row. The end row is the number of rows that
        // fit the view's height, not a row index, and it becomes the range length. With 3 columns,
        // item size 100, padding 3, offsetY 500 and height 800: startRow floor(500/103)-1 = 3, so
        // position 9, and length ceil(800/103)*3 = 24.
        int startRow = (int) Math.floor(Math.max(offsetY, 0) /
                                        (float) (itemSize + itemPadding)) - 1;
        int endRow = (int) Math.ceil(getHeight() /
                                     (float) (itemSize + itemPadding)) +
                     (autoScrolling
                      ? 1
                      : 0);

        int startIndex = startRow * columns;
        int endIndex = endRow * columns;

        // Selected items are pulled out of the grid's flow. Each one before the start shifts the
        // first remaining index up by one, so data indexes still line up with grid slots.
        for (Integer selectedIndex : selectedItems.keySet()) {
            if (selectedIndex < startIndex) {
                startIndex++;
            }
        }

        out.position = Math.max(startIndex, 0);
        out.length = Math.max(endIndex, 0);
    }

    /**
     * Computes the range of elements to preload, as compared to the visible range.
     */
    public final void computePreloadRange(int position, PagingPosition out) {
        // Left-pad range by cell available length
        computeVisibleRange(position, out);

        // The range is shifted by the adapter's preload count, by five rows' worth of items, and
        // by the number of selected items.
        if (adapter != null) {
            out.shift(adapter.getPreloadCount());
        }
        out.shift(5 * columnCount);
        out.shift(selectedItems.size());

        int nTotalLength = itemCount;

        int anchor = out.position;
        int length = out.length;

        int end = anchor + length;

        // Clip the range so it never runs past itemCount. For example, itemCount 40, position 30
        // and length 24 end at 54, so length becomes 10. A position past the end gives length 0.
        if (end > nTotalLength) {
            out.length = Math.max(length - (end - nTotalLength), 0);
        }
    }

    /**
     * Recycles all of the item views outside of the given range.
     */
    public final void recycleInvisibleItems(PagingPosition validRange) {
        // Walk through visible cells
        Iterator<Map.Entry<Integer, BaseImageView>> itor = visibleItemViews.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<Integer, BaseImageView> pair = itor.next();
            Integer key = pair.getKey();

            // Ignore cells that fall within the valid range, as well as selected cells
            if (key >= validRange.position && key < validRange.position + validRange.length ||
                selectedItems.containsKey(key)) {
                // Selected views are never recycled, even outside the range.
                continue;
            }

            // Recycled visible value
            BaseImageView value = pair.getValue();
            value.setVisibility(View.GONE);
            // The index is reset to -1 so the pooled view matches no data index.
            BaseImageView.setIndex(value, -1);
            value.reset();

            // Find recycling pool for this view
            Integer nViewType = BaseImageView.getViewType(value);
            HashMap<Integer, List<BaseImageView>> hmRecycledViews = recycledViews;

            List<BaseImageView> cellPool = hmRecycledViews.get(nViewType);
            if (cellPool == null) {
                cellPool = new ArrayList<>();
                hmRecycledViews.put(BaseImageView.getViewType(value), cellPool);
            }

            // Add recycled view to cell pool
            cellPool.add(value);
            // Removal goes through the iterator because the map is changed while it is being
            // walked.
            itor.remove();
        }
    }

    /**
     * Lays out items in the visible frame.
     */
    public final void layoutItems(boolean animated) {
        // Fields
        int _targetHeight = Math.max(getContentHeight(), getHeight());
        // Lays out the preloaded range. Selected items are skipped, and every later item moves
        // back by the number of selected items before it, closing the gaps. Views outside the
        // range are recycled afterwards, and the header and footer frames are applied last.
        AbsoluteLayout container = contentLayout;
        if (_targetHeight < 0) {
            _targetHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        if (container.fixedWidth != ViewGroup.LayoutParams.MATCH_PARENT ||
            container.fixedHeight != _targetHeight) {
            container.fixedWidth = ViewGroup.LayoutParams.MATCH_PARENT;
            container.fixedHeight = _targetHeight;

            container.requestLayout();
        }

        PagingPosition range = visibleRange;

        // Compute item range
        computePreloadRange(getScrollY(), range);

        // Determine item scaling
        boolean shouldScaleItems = scalingOnSelection &&
                                   (autoScrolling || getSelectedIndexes().size() > 0);
        float itemScaling = shouldScaleItems
                            ? SELECTED_ITEM_SIZE
                            : 1.0f;

        // Count selected items that lie before the range
        HashMap<Integer, AbstractImageView> selectedItems = this.selectedItems;
        HashSet<Integer> setIndexes = new HashSet<>(selectedItems.keySet());

        // nCleared counts the selected indexes below the current one. With {2} selected, index 3
        // is placed at slot 2, index 4 at slot 3, and so on.
        int nCleared = 0;
        for (Integer index : selectedItems.keySet()) {
            if (index < range.position) {
                nCleared++;
                setIndexes.remove(index);
            }
        }

        // Reposition all items that will remain
        for (int index = range.position; index < range.position + range.length; index++) {
            if (setIndexes.contains(index)) {
                nCleared++;
                setIndexes.remove(index);
                continue;
            }

            int _index = index - nCleared;
            Rect rect = itemRect;
            getItemBounds(_index, rect);

            // Get existing view, or create one
            BaseImageView view = obtainItemView(index);

            // First, "ghost" this view
            scaleRect(rect, itemScaling);

            // If we're currently dragging and this is the same row, move it "out of the way"
            if (autoScrolling && !dragging &&
                selectionCell != null &&
                selectionCell.y == _index / getColumnCount()) {
                int horizontalOffset = getPadding();
                // During auto-scroll, items in the selection cell's row are pushed by 3 item
                // paddings: left if they come before the insertion point, right otherwise. The
                // push doubles at either end of the row, where x is 0 or columnCount.
                int ghostSide = horizontalOffset * (_index < selectionCell.y * columnCount +
                                                             selectionCell.x
                                                    ? -3
                                                    : 3);
                if (selectionCell.x == 0 || selectionCell.x == columnCount) {
                    ghostSide *= 2;
                }

                rect.left += ghostSide;
                rect.right += ghostSide;

                // A running frame animation is left alone unless animateNextLayout asks to restart
                // it toward the new target.
                if (container.getFrameAnimator(view) != null && !animateNextLayout) {
                    continue;
                }
                ObjectAnimator anim = container.animateFrame(view, rect);
                if (anim != null) {
                    anim.setDuration(100);
                    anim.start();
                }

                continue;
            }

            // Determine if an animation needs to take place
            boolean isOffscreen = view.getLeft() +
                                  view.getRight() == 0;
            // Left and right summing to zero is taken as a view that has not been placed yet. It
            // is framed directly and faded in instead of sliding from the origin.
            if (!animated || isOffscreen) {
                Animator frameAnim = container.getFrameAnimator(view);
                // animateNextLayout cancels an in-flight frame animation so the new frame wins.
                // Otherwise a running animation is allowed to finish.
                if (animateNextLayout && frameAnim != null) {
                    frameAnim.cancel();
                    frameAnim = null;
                }
                if (frameAnim != null) {
                    continue;
                }

                container.setFrame(view, rect);

                if (isOffscreen) {
                    // Fade in
                    view.setAlpha(0);
                    ObjectAnimator albumViewFadeOut = ObjectAnimator.ofFloat(view,
                                                                             "alpha",
                                                                             1.0f);
                    UiUtils.attachTargetListener(albumViewFadeOut);
                    // The fade waits one default animation duration before it starts.
                    albumViewFadeOut.setStartDelay(albumViewFadeOut.getDuration());
                    albumViewFadeOut.start();
                }
            } else {
                Animator frameAnim = container.getFrameAnimator(view);
                ObjectAnimator anim;
                // Animated path: it also clears any rotation, inner drawable padding and alpha
                // left over from the selection stack.
                if (frameAnim == null || animateNextLayout) {
                    anim = container.animateFrame(view, rect);
                    if (anim != null) {
                        long duration = animationDuration;
                        if (duration > 0) {
                            anim.setDuration(duration);
                        }
                        UiUtils.attachTargetListener(anim);
                        anim.start();
                    }
                }

                if (view.getRotation() != 0.0f) {
                    anim = ObjectAnimator.ofFloat(view, "rotation", 0.0f);
                    UiUtils.attachTargetListener(anim);
                    anim.start();
                }

                if (view instanceof AbstractImageView) {
                    View drawableView = ((AbstractImageView) view).getDrawableView();
                    if (drawableView.getPaddingLeft() != 0) {
                        anim = ObjectAnimator.ofMultiInt(drawableView,
                                                         "padding",
                                                         new int[][]{
                                                                 {
                                                                     view.getPaddingLeft(),
                                                                     view.getPaddingTop(),
                                                                     view.getPaddingRight(),
                                                                     view.getPaddingBottom()
                                                                 },
                                                                 {
                                                                     0,
                                                                     0,
                                                                     0,
                                                                     0
                                                                 }
                                                         });
                        UiUtils.attachTargetListener(anim);
                        anim.start();
                    }
                }

                if (view.getAlpha() != 1.0f) {
                    anim = ObjectAnimator.ofFloat(view, "alpha", 1.0f);
                    UiUtils.attachTargetListener(anim);
                    anim.start();
                }
            }
        }

        // Views outside this range, other than selected ones, are recycled next.
        computePreloadRange(getScrollY(), range);

        recycleInvisibleItems(range);

        if (headerView != null) {
            // Give header view the remainder of its height if it's bigger than header offset
            int headerHeight = this.headerHeight;
            int headerOffset = this.headerOffset;
            // The header sits headerOffset down, but never more than its own height.
            int offset = Math.min(headerOffset, headerHeight);

            container.applyFrame(headerView,
                                 0,
                                 offset,
                                 container.getWidth(),
                                 Math.max(offset, headerHeight - headerOffset));
        }
        int contentHeight = getBaseContentHeight();
        // The footer ends at the base content height, so extraPadding stays below it.
        if (footerView != null) {
            AbsoluteLayout container1 = container;
            container1.applyFrame(footerView,
                                  0,
                                  contentHeight - footerHeight,
                                  container1.getWidth(),
                                  contentHeight);
        }

        // Applies only to the layout right after setDragMovement sets it.
        animateNextLayout = false;
    }

    public final void scaleRect(Rect rect, float itemScaling) {
        if (itemScaling == 1.0f) {
            return;
        }

        // Insets each side by half the shrink. With item size 118 and scale 0.9 the inset is 5.9,
        // and the int += float truncates, so a 0..118 edge becomes 5..112.
        float fScale = (1 - itemScaling) *
                       getItemSize() /
                       2.0f;
        rect.top += fScale;
        rect.bottom -= fScale;
        rect.left += fScale;
        rect.right -= fScale;
    }

    /**
     * Gets the total height of the content.
     */
    public int getContentHeight() {
        return getBaseContentHeight() + extraPadding;
    }

    /**
     * Gets the height of the content, before adding any extra padding.
     */
    public int getBaseContentHeight() {
        int itemSize = getItemSize();
        // Selected items take no grid cell, so they are left out of the row count. For example, 7
        // items with 1 selected in 3 columns give 2 rows, and with size 118 and padding 3 that is
        // 239 px.
        int itemCount = this.itemCount - selectedItems.size();

        int rowCount = itemCount / columnCount +
                       (itemCount % columnCount != 0
                        ? 1
                        : 0);

        // With no rows the height is 0, even if a header or footer is set.
        if (rowCount == 0) {
            return 0;
        }

        int itemPadding = this.itemPadding;

        // Compute height
        int contentHeight = (itemSize * rowCount) +
                            (itemPadding * Math.max(rowCount - 1, 0));
        if (headerHeight > 0) {
            contentHeight += headerHeight +
                             itemPadding;
        }

        // Add footer padding
        if (this.footerHeight > 0) {
            // A non-zero footer also reserves one large spacing dimension above it.
            contentHeight += getResources().getDimensionPixelSize(R.dimen.space_large) +
                             this.footerHeight;
        }

        return contentHeight;
    }

    /**
     * Animates the selection view to its current position in dragging mode.
     */
    public final boolean animateSelectionView() {
        // Compute old and new indexes
        Point oldCell = selectionCell;
        // oldCell is read before findIndexAt, which may replace or clear selectionCell. The
        // comparison below relies on that order. touchPoint must be set.
        Point touchPoint = this.touchPoint;
        int newIndex = findIndexAt(touchPoint.x, touchPoint.y);

        int newCellX = selectionCell == null
                       ? -1
                       : selectionCell.x;

        // Animate to new frame, if we have a new selection cell
        if (selectionCell == null && oldCell != null) {
            // Returns true when the insertion cell was cleared or moved, so the caller relays
            // items.
            return true;
        } else if (selectionCell != null && !selectionCell.equals(oldCell)) {
            // If we're at the end of a row, then we need to find the center of the rect of the item before us
            if (newCellX == columnCount) {
                // columnCount as x means after the last column. The marker is then drawn at the
                // right edge of the preceding item.
                getItemBounds(newIndex - 1, itemRect);
            } else {
                getItemBounds(newIndex, itemRect);
                // Builds a selectionSize-wide bar over the gap left of the item. With
                // selectionSize 12 and padding 3 it spans from 8 px before the item to 4 px into
                // it. In column 0 it moves right by another (12+3)/2 = 7.
                itemRect.right = itemRect.left +
                                 (selectionSize - getPadding()) / 2;
                if (newCellX == 0) {
                    itemRect.right += (selectionSize + getPadding()) / 2;
                }
            }

            // Height of selection view matches that of padded item view
            itemRect.left = itemRect.right -
                            selectionSize;
            View frameView = selectionView;
            // Inset top and bottom by the same margin the 0.9 scaling gives items, so the bar
            // matches their height.
            int heightOffset = (int) (getItemSize() * (1.0f -
                                                      SELECTED_ITEM_SIZE) / 2.0f);
            itemRect.top += heightOffset;
            itemRect.bottom -= heightOffset;

            AbsoluteLayout container = contentLayout;

            // Apply and animate frame
            container.setFrame(frameView, itemRect);
            // The bar grows horizontally from zero width over 100 ms.
            frameView.setScaleX(0.0f);
            ObjectAnimator anim = ObjectAnimator.ofFloat(frameView, "scaleX", 1.0f);
            UiUtils.attachTargetListener(anim);
            anim.setDuration(100);
            anim.start();

            return true;
        }

        return false;
    }

    /**
     * Layout (and scales) the selected items in the current frame.
     */
    public final void layoutSelectedItems(boolean animated) {
        // Compute distance from closest edge (as half size)
        int distanceFromEdge = getItemSize() / 2;

        Rect rect = itemRect;

        HashMap<Integer, AbstractImageView> selectedItems = this.selectedItems;
        ArrayList<Integer> selectedIndexes = new ArrayList<>(selectedItems.keySet());
        // The highest index is handled first. It gets no rotation, and each next item is turned 15
        // degrees more. From the fourth item on, items fade out instead.
        Collections.sort(selectedIndexes, Collections.reverseOrder());

        // Converts the touch point into content coordinates, centred on one scaled item.
        int selectionTop = getScrollY() - getPaddingTop();
        int selectionLeft = getPaddingStart();

        // Center the frame on the touch point
        rect.top = selectionTop + touchPoint.y - distanceFromEdge;
        rect.left = touchPoint.x -
                    selectionLeft -
                    distanceFromEdge;
        rect.bottom = selectionTop + touchPoint.y + distanceFromEdge;
        rect.right = touchPoint.x -
                     selectionLeft +
                     distanceFromEdge;
        int rotation = 0;
        int selectedIndex = 0;

        scaleRect(rect, SELECTED_ITEM_SIZE);
        int padding = (int) UiUtils.dipToPx(2.0F, getContext());

        // Lay out selected items
        for (Integer index : selectedIndexes) {
            AbstractImageView view = selectedItems.get(index);

            view.setSelected(false);
            DrawableView contentView = view.getDrawableView();
            contentView.setClipToPadding(true);
            contentView.setBackground(AbstractImageView.placeholderStyle);

            AbsoluteLayout container = contentLayout;
            // Without animation, a view still in a frame animation keeps it, and only idle views
            // snap to the touch rect.
            if (!animated) {
                Animator frameAnim = container.getFrameAnimator(view);
                if (frameAnim == null) {
                    container.setFrame(view, rect);
                    contentView.setPadding(padding, padding, padding, padding);
                }
                continue;
            }
            if (selectedIndex > 2) {
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "alpha", view.getAlpha(), 0.0f);
                UiUtils.attachTargetListener(anim);
                anim.start();
            } else if (rotation == 0) {
                view.setPosition(selectedIndexes.size());
            } else {
                ObjectAnimator anim = ObjectAnimator.ofFloat(view, "rotation", 0.0f, rotation);
                UiUtils.attachTargetListener(anim);
                anim.start();
            }

            ObjectAnimator animator = container.animateFrame(view, rect);
            if (animator != null) {
                animator.start();
            }
            animator = ObjectAnimator.ofMultiInt(contentView,
                                                 "padding",
                                                 new int[][]{
                                                         {
                                                             contentView.getPaddingLeft(),
                                                             contentView.getPaddingTop(),
                                                             contentView.getPaddingRight(),
                                                             contentView.getPaddingBottom()
                                                         },
                                                         {
                                                             padding,
                                                             padding,
                                                             padding,
                                                             padding
                                                         }
                                                 });
            UiUtils.attachTargetListener(animator);
            animator.start();

            rotation += 15;
            selectedIndex++;
        }

        // Correct z-order
        Collections.sort(selectedIndexes);
        // Raising items in ascending order leaves the highest index, the unrotated one, on top.
        for (Integer index : selectedIndexes) {
            AbstractImageView view = selectedItems.get(index);
            view.bringToFront();
        }
    }

    /**
     * Gets the insertion index at the given x- and y-position (where (0, 0) is the top left-hand corner of the scrollable view.
     * Returns -1 when the position is near the center of an existing item.
     */
    public final int findIndexAt(int x, int y) {
        // Adjust x and y to content coordinates
        int itemSize = getItemSize();
        // Content coordinates, with y clamped at 0. getPadding() here returns the item padding.
        y = Math.max(getScrollY() + y - getPaddingTop(), 0);
        x -= getPaddingStart();

        // Compute row and column indexes
        int rowIndex = y /
                       (itemSize + getPadding());
        int columnIndex = x /
                          (itemSize + getPadding());
        int index = rowIndex * columnCount + columnIndex;

        // A touch in the space right of the last column still maps to that row's last item.
        if (columnIndex == columnCount) {
            // Set end-rect index to last index
            index--;
        }

        // Update item rect
        Rect rect = new Rect();
        getItemBounds(index, rect);

        int rectCenterX = (rect.left +
                           rect.right) / 2;
        int dataCount = adapter.getCount(this) -
                        selectedItems.size();

        // Ignore positions near the center of an existing item
        if (index < dataCount && Math.abs(rectCenterX - x) < itemSize / 4) {
            View oldSelectionView = selectionView;
            if (oldSelectionView != null) {
                // Animate scaling to null
                oldSelectionView.animate()
                                .scaleX(0)
                                .withEndAction(new TaskRunner2(11,
                                                               this,
                                                               oldSelectionView,
                                                               false))
                                .setDuration(100)
                                .start();
            }
            selectionView = null;
            selectionCell = null;
            return -1;
        }

        // If we're past the center of the rect, get the next index
        if (x > rectCenterX) {
            index++;
        }

        // Never beyond one past the last unselected item.
        index = Math.min(index, dataCount);

        // Compute column and row based on index
        int columnCount = this.columnCount;
        rowIndex = index / columnCount;
        columnIndex = index -
                      rowIndex *
                      columnCount;

        // Past the centre of a row's last item, the cell stays at the end of that row rather than
        // the start of the next. With 3 columns, index 3 becomes row 0, column 3.
        if (columnIndex == 0 && x > rectCenterX) {
            // Stay at the end of the previous row
            rowIndex--;
            columnIndex = columnCount;
        }

        // Short-circuit selection view if we haven't changed the selection cell
        if (selectionCell != null && selectionCell.equals(columnIndex, rowIndex)) {
            // Same cell as before, so the existing marker is kept.
            return index;
        }

        // Find view associated with cell
        View oldSelectionView = selectionView;
        selectionView = new View(getContext());
        selectionView.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
        // Inserted at child index 0 so it draws beneath the items.
        contentLayout.addView(selectionView, 0);

        if (oldSelectionView != null) {
            // Animate scaling to null
            oldSelectionView.animate()
                            .scaleX(0)
                            .withEndAction(new TaskRunner2(11, this, oldSelectionView, false))
                            .setDuration(100)
                            .start();
        }

        selectionCell = new Point(columnIndex, rowIndex);
        return index;
    }

    /**
     * Handles the touch event. Updates the touch state accordingly.
     */
    public final void handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                touching = true;
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                // After a release, albums are told scrolling is idle unless a fling is still
                // running. onScrollChanged handles that case once it settles.
                touching = false;

                // Notify nested views of scroll end
                if (!flinging) {
                    for (AlbumView view : albumViews) {
                        view.setScrollIdle(true);
                    }
                }
                break;
            }
        }
    }

    /**
     * Updates the drag position, scrolling when the drag is near the top or bottom edge.
     */
    public void setDragMovement(MotionEvent event) {
        // Compute edge distance and scroll step
        int itemSize = getItemSize();
        // Within 0.4 of an item size of the top or bottom padding edge, the view steps by an
        // eighth of an item. For item size 118, that is 14 px steps inside a 47 px zone.
        int velocity = itemSize / 8;
        int edgeDistance = (int) (itemSize * FLING_DRAG_FRACTION);

        dragging = true;
        if (event.getY() < getPaddingTop() + edgeDistance) {
            smoothScrollBy(0, -velocity);
        } else if (event.getY() > getHeight() - getPaddingBottom() - edgeDistance) {
            smoothScrollBy(0, velocity);
        } else {
            dragging = false;
        }

        // Check if we meaningfully moved
        if (!dragging &&
            event.getX() == touchPoint.x &&
            event.getY() == touchPoint.y) {
            // With no edge scrolling and an unchanged point, nothing is relaid. touchPoint must be
            // set before the first call.
            return;
        }

        touchPoint = new Point((int) event.getX(), (int) event.getY());
        layoutSelectedItems(false);

        // Compute visible range
        PagingPosition visibleRange = this.visibleRange;
        computeVisibleRange(getScrollY(), visibleRange);
        // Edge scrolling stops once the visible range holds index 0 or the last unselected index.
        boolean containsZero = visibleRange.position <= 0 &&
                               visibleRange.position + visibleRange.length > 0;

        int nIndexMax = itemCount -
                        selectedItems.size() -
                        1;
        computeVisibleRange(getScrollY(), visibleRange);
        boolean containsLast = nIndexMax >= visibleRange.position &&
                               nIndexMax < visibleRange.position + visibleRange.length;

        // Check if the intended target index is outside of the visible range
        dragging = dragging && !containsZero && !containsLast;

        // While edge scrolling, the insertion marker is hidden and items keep their places.
        if (dragging) {
            View currentSelectionView = selectionView;

            if (currentSelectionView != null) {
                currentSelectionView.setVisibility(View.GONE);
            }

            return;
        }

        // Update selection view
        if (animateSelectionView()) {
            // Makes the animated layout restart frame animations toward the new gap.
            animateNextLayout = true;
            layoutItems(true);
        }
    }
}
