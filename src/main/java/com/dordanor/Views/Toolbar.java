/*
 * View group that arranges children in three slots. Left views stack from the left padding edge
 * and right views from the right one. Center views sit side by side in the space between, centered
 * where they fit. Slot contents change only through replaceChildren, which removes old children,
 * adds new ones and wraps non-ripple backgrounds in a ripple. onMeasure sizes the bar from the
 * default height, then measures the left and right slots before the center slot, so center views
 * get the leftover width; layoutChildren places children from those measured sizes. contentPadding
 * is the gap between neighbouring children, and each padding change requests a new layout.
 */
package com.dordanor.Views;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import threading.Threads;
import utils.ViewUtils;

public class Toolbar extends ViewGroup {
    /**
     * Gap in pixels after each visible child in a slot; setDefaultPadding resets it to 10 dp and
     * setExtraContentPadding changes it.
     */
    private int contentPadding;
    /**
     * When set, the default height and the top of the layout band both grow by the status bar
     * height.
     */
    private boolean includeStatusBar;
    /**
     * The slot lists mirror the children added through replaceChildren; measuring and layout walk
     * these lists, not getChildAt.
     */
    private List<View> rightViews = new LinkedList();
    private List<View> leftViews = new LinkedList();
    private List<View> centerViews = new LinkedList();
    private int edgeSpacing = ViewUtils.dpToPx(5.0f, getContext());
    /**
     * Scratch rectangle reused for each center view in layoutChildren, so no new Rect is made per
     * view.
     */
    private Rect layoutRect = new Rect();
    /**
     * When true, onMeasure adds getElevation() to the measured height.
     */
    private boolean displayElevationShadow = false;

    /**
     * Marker checked in measureChild: wrap-content children that carry it get bounded specs
     * instead of UNSPECIFIED.
     */
    public interface WrapContentAware {
    }

    /**
     * Pixel offsets that layoutChild adds to all four edges, shifting the child without resizing
     * it.
     */
    public static class OffsetLayoutParams extends LayoutParams {
        public int horizontalOffset;
        public int verticalOffset;

        public OffsetLayoutParams(int w, int h, int hOffset, int vOffset) {
            super(w, h);
            this.horizontalOffset = hOffset;
            this.verticalOffset = vOffset;
        }
    }

    public Toolbar(Context context) {
        this(context, null);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setLeftViews(List<View> leftViews) {
        replaceChildren(this.leftViews, leftViews);
    }

    public void setRightViews(List<View> rightViews) {
        replaceChildren(this.rightViews, rightViews);
    }

    public void setCenterViews(List<View> centerViews) {
        replaceChildren(this.centerViews, centerViews);
    }

    public void setCenterViews(View... centerViews) {
        setCenterViews(Arrays.asList(centerViews));
    }

    public void setLeftViews(View... leftViews) {
        setLeftViews(Arrays.asList(leftViews));
    }

    public void setRightViews(View... rightViews) {
        setRightViews(Arrays.asList(rightViews));
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
        // The width is match-parent, and the height follows orientation, device class and
        // includeStatusBar.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDefaultHeight()));
        setClipToPadding(false);
        setElevation(ViewUtils.dpToPxFloat(StyleGuide.Spacing.spacing6, context));
        ViewUtils.applyStyle(this);
    }

    public void init() {
        setDefaultPadding(false);
    }

    public int getAvailableCenterWidth() {
        // Clamped at 0 when the left and right slots together are wider than the bar.
        return Math.max(0, getCenterViewRight() - getCenterViewLeft());
    }

    public int getCenterViewLeft() {
        // Visible left views (visibility other than GONE, 8) each add their width plus
        // contentPadding, so the result includes the gap after the last one: padding 10, views 40
        // and 30, and gap 10 give 10 + 50 + 40 = 100.
        int left = getPaddingLeft();
        for (View leftView : this.leftViews) {
            if (leftView.getVisibility() != 8) {
                left += leftView.getMeasuredWidth() + this.contentPadding;
            }
        }
        return left;
    }

    public int getCenterViewRight() {
        // Mirror of getCenterViewLeft: width 400, right padding 10 and one 40-wide right view give
        // 400 - (10 + 50) = 340.
        int totalRightWidth = getPaddingRight();
        for (View rightView : this.rightViews) {
            if (rightView.getVisibility() != 8) {
                totalRightWidth += rightView.getMeasuredWidth() + this.contentPadding;
            }
        }
        return getMeasuredWidth() - totalRightWidth;
    }

    public View getCenterView() {
        // First entry of the slot, or null when it is empty; the left and right single-view
        // getters work the same way.
        return this.centerViews.size() > 0 ? this.centerViews.get(0) : null;
    }

    public Collection<View> getCenterViews() {
        // Read-only view of the live list, so it reflects later slot changes.
        return Collections.unmodifiableCollection(this.centerViews);
    }

    public int getContentPadding() {
        return this.contentPadding;
    }

    public int getDefaultHeight() {
        int rotation = 0;
        Context context = getContext();
        int orientation = context.getResources().getConfiguration().orientation;
        // Landscape maps to a rotation of 90, which computeHeight treats like 270; any other
        // orientation is sized as portrait.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            rotation = 90;
        }
        return computeHeight(rotation, getIncludeStatusBar(), context);
    }

    public boolean getIncludeStatusBar() {
        return this.includeStatusBar;
    }

    public View getLeftView() {
        return this.leftViews.size() > 0 ? this.leftViews.get(0) : null;
    }

    public Collection<View> getLeftViews() {
        return Collections.unmodifiableCollection(this.leftViews);
    }

    public View getRightView() {
        return this.rightViews.size() > 0 ? this.rightViews.get(0) : null;
    }

    public Collection<View> getRightViews() {
        return Collections.unmodifiableCollection(this.rightViews);
    }

    private void layoutChildren() {
        int resultLeft;
        int leftEndX = getPaddingLeft();
        // All children share one vertical band, from the top padding (plus the status bar when
        // includeStatusBar is set) to the bottom padding edge.
        int paddingBottom = getHeight() - getPaddingBottom();
        int paddingTop = getPaddingTop();
        if (getIncludeStatusBar()) {
            paddingTop += ViewUtils.getStatusBarHeight();
        }
        for (View leftView : this.leftViews) {
            if (leftView.getVisibility() != 8) {
                // Left views run rightward from the left padding edge with contentPadding between
                // them; leftEndX ends one gap past the last visible one.
                int resultRight = leftEndX + leftView.getMeasuredWidth();
                layoutChild(leftEndX, paddingTop, resultRight, paddingBottom, leftView);
                leftEndX = resultRight + this.contentPadding;
            }
        }
        int rightEndX = getWidth() - getPaddingRight();
        for (View rightView : this.rightViews) {
            if (rightView.getVisibility() != 8) {
                // Right views run leftward from the right padding edge in list order, so the first
                // right view is the rightmost.
                resultLeft = rightEndX - rightView.getMeasuredWidth();
                layoutChild(resultLeft, paddingTop, rightEndX, paddingBottom, rightView);
                rightEndX = resultLeft - this.contentPadding;
            }
        }
        // Starts with one contentPadding per gap between center views, counted over the whole
        // list, then adds the visible widths.
        int centerWidth = this.contentPadding * Math.max(this.centerViews.size() - 1, 0);
        for (View centerView : this.centerViews) {
            if (centerView.getVisibility() != 8) {
                centerWidth += centerView.getMeasuredWidth();
            }
        }
        // The center group is centered on the full width but never starts left of leftEndX: width
        // 400, centerWidth 100 and leftEndX 60 give startX 150.
        int startX = Math.max((getWidth() - centerWidth) / 2, leftEndX);
        Rect tmpRect = this.layoutRect;
        for (View centerView : this.centerViews) {
            if (centerView.getVisibility() == 8) continue;
            resultLeft = centerView.getMeasuredWidth();
            // Each center view is clipped to the room left before rightEndX: with rightEndX 340
            // and startX 150, a 250-wide view gets 190.
            resultLeft = Math.min(resultLeft, rightEndX - startX);
            tmpRect.set(0, 0, resultLeft, centerView.getMeasuredHeight());
            // tmpRect holds the view's column width and measured height; alignRect places it
            // inside the column and the vertical band, and the child is laid out at the rect it
            // leaves.
            ViewUtils.alignRect(startX, paddingTop, startX + resultLeft, paddingBottom, tmpRect, ViewUtils.Alignment.Center);
            layoutChild(tmpRect.left, tmpRect.top, tmpRect.right, tmpRect.bottom, centerView);
            startX = (startX + resultLeft) + this.contentPadding;
        }
    }

    private void layoutChild(int left, int top, int right, int bottom, View child) {
        int x;
        int y;
        LayoutParams lp = child.getLayoutParams();
        // Only OffsetLayoutParams carry offsets; with any other params the child fills exactly the
        // given box.
        if (lp instanceof OffsetLayoutParams) {
            OffsetLayoutParams olp = (OffsetLayoutParams) lp;
            x = olp.horizontalOffset;
            y = olp.verticalOffset;
        } else {
            y = 0;
            x = 0;
        }
        ViewUtils.layoutView(left + x, top + y, right + x, bottom + y, child);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positions come from the bar's current size and the children's measured sizes, so a
        // measure pass must come first; the arguments are not used.
        layoutChildren();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // UNSPECIFIED uses the default height, AT_MOST caps the given size at the default, and
        // EXACTLY keeps the given size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            height = getDefaultHeight();
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, getDefaultHeight());
        }
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the bar takes its parent's inner width once it has a parent;
            // otherwise the spec size is kept.
            View parent = (View) getParent();
            if (parent != null) {
                width = (parent.getWidth() - parent.getPaddingLeft()) - parent.getPaddingRight();
            }
        }
        // Elevation is added after the height mode is applied, and the float sum is truncated:
        // height 150 with elevation 15.5 measures 165.
        setMeasuredDimension(width, (int) (((float) height) + (this.displayElevationShadow ? getElevation() : 0.0f)));
        // Children are measured after setMeasuredDimension because measureAllChildren reads this
        // view's measured width and height.
        measureAllChildren();
    }

    private void measureAllChildren() {
        // Inner height is the measured height minus top and bottom padding; every child's height
        // is capped at it.
        int availableHeight = (getMeasuredHeight() - getPaddingBottom()) - getPaddingTop();
        getChildCount();
        int childHeightSpec = MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        MeasureSpec.makeMeasureSpec(availableHeight, MeasureSpec.AT_MOST);
        // Left and right views are measured with unbounded width first, and each width plus a gap
        // is taken from the full measured width, so center views share the rest: 400 - (40 + 10) -
        // (40 + 10) = 300.
        int remainingWidth = getMeasuredWidth();
        for (View leftView : this.leftViews) {
            if (leftView.getVisibility() != 8) {
                measureView(leftView, childHeightSpec, childWidthSpec, false);
                remainingWidth -= leftView.getMeasuredWidth() + this.contentPadding;
            }
        }
        for (View rightView : this.rightViews) {
            if (rightView.getVisibility() != 8) {
                measureView(rightView, childHeightSpec, childWidthSpec, false);
                remainingWidth -= rightView.getMeasuredWidth() + this.contentPadding;
            }
        }
        for (View centerView : this.centerViews) {
            if (centerView.getVisibility() != 8) {
                // Each center view is capped AT_MOST at the remaining width, and the next one gets
                // that much less its width and a gap.
                measureView(centerView, childHeightSpec, MeasureSpec.makeMeasureSpec(remainingWidth, MeasureSpec.AT_MOST), false);
                remainingWidth -= centerView.getMeasuredWidth() + this.contentPadding;
            }
        }
    }

    /**
     * maxWidth is used as a finished width spec, and heights use an AT_MOST spec of the inner
     * height. Wrap-content uses these only for WrapContentAware
     * children, otherwise UNSPECIFIED. An explicit size becomes EXACTLY (1073741824).
     */
    private void measureChild(View child, LayoutParams lp, int maxWidth) {
        int childHeightSpec;
        boolean isWrapContentAware = child instanceof WrapContentAware;
        int childWidthSpec = maxWidth;
        switch (lp.width) {
            case -2:
                if (isWrapContentAware) {
                    childWidthSpec = maxWidth;
                    break;
                }
                childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                break;
            // MATCH_PARENT passes maxWidth through unchanged, whatever its mode.
            case -1:
                break;
            default:
                childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
                break;
        }
        switch (lp.height) {
            case -2:
                if (!isWrapContentAware) {
                    childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                    break;
                }
                childHeightSpec = MeasureSpec.makeMeasureSpec((getMeasuredHeight() - getPaddingBottom()) - getPaddingTop(), MeasureSpec.AT_MOST);
                break;
            case -1:
                // MATCH_PARENT also gets AT_MOST, so the child is not forced to the full inner
                // height.
                childHeightSpec = MeasureSpec.makeMeasureSpec((getMeasuredHeight() - getPaddingBottom()) - getPaddingTop(), MeasureSpec.AT_MOST);
                break;
            default:
                childHeightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
                break;
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    private void measureView(View view, int childHeightSpec, int defaultWidthSpec, boolean assumeFullLayoutParams) {
        LayoutParams lp = view.getLayoutParams();
        // When layout params are present and assumeFullLayoutParams is false, an UNSPECIFIED
        // defaultWidthSpec is replaced by an AT_MOST spec of the inner height.
        if (lp == null || assumeFullLayoutParams) {
            // Without layout params, or when assumeFullLayoutParams is set, the given specs are
            // used unchanged.
            view.measure(defaultWidthSpec, childHeightSpec);
        } else {
            int heightCap = MeasureSpec.makeMeasureSpec((getMeasuredHeight() - getPaddingBottom()) - getPaddingTop(), MeasureSpec.AT_MOST);
            measureChild(view, lp, MeasureSpec.getMode(defaultWidthSpec) == MeasureSpec.UNSPECIFIED ? heightCap : defaultWidthSpec);
        }
        // A view measured below its minimum on either axis is measured again with EXACTLY specs at
        // the larger of minimum and measured size: 30x20 with a minimum width of 48 becomes 48x20.
        if (view.getMinimumHeight() > view.getMeasuredHeight() || view.getMinimumWidth() > view.getMeasuredWidth()) {
            view.measure(MeasureSpec.makeMeasureSpec(Math.max(view.getMinimumWidth(), view.getMeasuredWidth()), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(Math.max(view.getMinimumHeight(), view.getMeasuredHeight()), MeasureSpec.EXACTLY));
        }
    }

    public void setCenterView(View v) {
        setViewInSlot(this.centerViews, v);
    }

    public void setDefaultPadding(boolean includeStatusBar) {
        // Sets 10 dp padding on every side, adds the status bar height on top when asked, and
        // resets contentPadding to 10 dp, undoing any setExtraContentPadding.
        int defaultPadding = ViewUtils.dpToPx(10.0f, getContext());
        this.contentPadding = ViewUtils.dpToPx(10.0f, getContext());
        setPadding(defaultPadding, (includeStatusBar ? ViewUtils.getStatusBarHeight() : 0) + defaultPadding, defaultPadding, defaultPadding);
    }

    public void setExtraContentPadding(int extraPadding) {
        // The extra amount is in dp and is added before conversion: 4 gives a gap of 14 dp.
        this.contentPadding = ViewUtils.dpToPx(((float) extraPadding) + 10.0f, getContext());
    }

    public void setIncludeStatusBar(boolean includeStatusBar) {
        // This changes both the default height and the top of the layout band, so a new layout is
        // requested; padding is left as it is.
        this.includeStatusBar = includeStatusBar;
        requestLayout();
    }

    public void setLeftView(View v) {
        setViewInSlot(this.leftViews, v);
    }

    @Override
    public void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding feeds measuring and every slot position, so a layout pass is requested after
        // each change, wrapped in a Runnable handed to Threads.runOnUiThread.
        Threads.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toolbar.this.requestLayout();
            }
        });
    }

    public void setRightView(View v) {
        setViewInSlot(this.rightViews, v);
    }

    public void setTitle(String text, int color) {
        View existingTitle = getCenterView();
        Spannable title = StyleGuide.formatMarkup(text, color);
        // An existing TextView center view only gets new text. Any other center view is replaced
        // by a new single-line, end-ellipsized label centered by gravity.
        if (existingTitle == null || !(existingTitle instanceof TextView)) {
            TextView label = new TextView(getContext());
            label.setText(title);
            label.setGravity(Gravity.CENTER);
            label.setSingleLine(true);
            label.setEllipsize(TextUtils.TruncateAt.END);
            setCenterView(label);
            return;
        }
        ((TextView) existingTitle).setText(title);
    }

    // Swaps the slot's views for the new ones unless they are already the same.
    private void replaceChildren(List<View> currentViews, List<View> newViews) {
        // List.equals compares element by element, so passing the same views in the same order
        // does nothing; a null list clears a non-empty slot and does nothing to an empty one.
        if (newViews != null && !currentViews.equals(newViews) || newViews == null && currentViews.size() != 0) {
            // Old children leave the view group before the list is cleared and refilled.
            for (View v : currentViews) {
                removeView(v);
            }
            currentViews.clear();
            if (newViews != null) {
                // The slot keeps its own list, so the caller's list can change afterward without
                // affecting it.
                currentViews.addAll(newViews);
                for (View v2 : currentViews) {
                    if (v2 != null) {
                        Drawable bg = v2.getBackground();
                        // Backgrounds that are already RippleDrawable are kept; any other,
                        // including none, goes through ViewUtils.wrapInRipple.
                        if (!(bg instanceof RippleDrawable)) {
                            v2.setBackground(ViewUtils.wrapInRipple(bg));
                        }
                        addView(v2);
                    }
                }
            }
        }
    }

    private void setViewInSlot(List<View> views, View v) {
        // Null becomes a null list, so replaceChildren clears the slot; a view becomes a
        // one-element list that replaces the slot's contents.
        List<View> sourceList = null;
        if (v != null) {
            sourceList = new LinkedList();
            sourceList.add(v);
        }
        replaceChildren(views, sourceList);
    }

    public static int computeHeight(int orientation, boolean includesStatusBar, Context context) {
        // Tablets get 64 dp; other devices get 48 dp when rotated 90 or 270 and 56 dp otherwise,
        // and the status bar height is then added in pixels when asked.
        int height = ViewUtils.isTablet(context) ? ViewUtils.dpToPx(64.0f, context) : (orientation == 90 || orientation == 270) ? ViewUtils.dpToPx(48.0f, context) : ViewUtils.dpToPx(56.0f, context);
        if (includesStatusBar) {
            return height + ViewUtils.getStatusBarHeight();
        }
        return height;
    }

    public void setShouldDisplayElevationShadow(boolean displayElevationShadow) {
        // Read only in onMeasure, and no layout is requested here, so the change takes effect at
        // the next measure pass.
        this.displayElevationShadow = displayElevationShadow;
    }
}
