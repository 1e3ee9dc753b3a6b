/*
 * Shows a list of AnnotatedQuad items as a grid of thumbnails under a toolbar inside a dialog
 * fragment, lets the user toggle items, and returns the chosen ones. Callers pass the items and an
 * optional initial selection through setQuads before the view is built, because onCreateView
 * creates the adapter from that list. The grid's set of selected indexes is the one shared
 * selection state: thumbnail taps, the select-all button and toggleSelectAll all change that set,
 * update the visible ThumbViews and the select-all icon, then call onSelectionChanged. onStart
 * reloads the grid after layout and applies the initial selection once. Subclasses change
 * behaviour through createAdapter, isSelectAllEnabled and onSelectionChanged.
 */
package com.dordanor.MultiSelect;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.SimpleGridViewAdapter;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.GridView;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class BaseMultiSelectController extends DordanorDialogFragment
{
    private static final int TITLE_COLOR = Color.WHITE;
    
    /**
     * Binds each grid position to a ThumbView. The checked state comes from the grid's selected
     * index set, not from the view itself, so a recycled view always shows the current selection.
     */
    protected class Adapter extends SimpleGridViewAdapter<ThumbView>
    {
        public Adapter(List<AnnotatedQuad> quads)
        {
            super(quads);
        }

        @Override
        protected ThumbView newThumbView(ViewGroup parent) {
            return new ThumbView(parent.getContext());
        }

        @Override
        public GridView.ItemView getItemView(GridView grid, int position, GridView.ItemView reusableView, ViewGroup parent)
        {
            ThumbView v =  (ThumbView)super.getItemView(grid, position, reusableView, parent);
            // A reused view may still show the previous position's state; the non-animated
            // setSelected overwrites it without starting an animation.
            v.setSelected(grid.getSelectedIndexes().contains(position));
            v.setOnClickListener(mThumbClickListener);
            v.setClickable(true);
            return v;
        }
    }

    /**
     * Thumbnail cell that adds several layers on top of the base thumb: a dimming overlay, a
     * checkbox at the top right or a number badge at the top left, a favorite icon at the bottom
     * right and an attachment icon at the bottom left. mSelected drives the overlay alpha and the
     * checkbox drawable.
     */
    public static class ThumbView extends GridView.ThumbView {
        
        private boolean                     mSelected;
        private final DrawableView          mSelectedView;
        private Label                       mCounterView;
        private final View                  mOverlayView;
        private final DrawableView          mFavoriteView;
        private final DrawableView          mAttachmentView;

        public ThumbView(Context context)
        {
            this(context, null);
        }

        public ThumbView(Context context, AttributeSet attrs)
        {
            this(context, attrs, 0);
        }

        public ThumbView(Context context, AttributeSet attrs, int defStyleAttr)
        {
            this(context, attrs, defStyleAttr, 0);
        }

        public ThumbView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
        {
            super(context, attrs, defStyleAttr, defStyleRes);

            // The overlay starts fully transparent, and setSelected moves its alpha between 0 and
            // 1.
            mOverlayView = new View(context);
            mOverlayView.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);;
            mOverlayView.setAlpha(0);
            addView(mOverlayView);

            mSelectedView = new DrawableView(context);
            // The unchecked icon matches the default value false of mSelected, so the first
            // setSelected(false) changes nothing.
            mSelectedView.setDrawable(IconFactory.getIconDrawable("item/controllers/checkbox_off", Color.WHITE));
            mSelectedView.setFadeOut(true);
            ObjectAnimator animator = mSelectedView.getAnimator();
            // This 150 ms duration is reused for the overlay fade in setSelected, so the checkbox
            // and the dimming change together.
            animator.setDuration(150);
            animator.setInterpolator(new DecelerateInterpolator());
            addView(mSelectedView);

            mFavoriteView = new DrawableView(context);
            mFavoriteView.setDrawable(IconFactory.getIconDrawable("action/favorites", Color.WHITE));
            mFavoriteView.setVisibility(GONE);
            addView(mFavoriteView);

            mAttachmentView = new DrawableView(context);
            mAttachmentView.setScaleType(UIUtils.ScaleType.Center);
            mAttachmentView.setDrawable(IconFactory.getIconDrawable("action/attachments", Color.WHITE));
            mAttachmentView.setVisibility(GONE);
            addView(mAttachmentView );
        }
        
        public boolean isSelected()
        {
            return mSelected;
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom)
        {
            super.onLayout(changed, left, top, right, bottom);

            int w = getWidth();
            int h = getHeight();
            // 8 dp inset from the cell edges, used for every corner icon and for the badge.
            int margin = UIUtils.dpToPxi(8, getContext());

            // Top-right placement. For example, with a cell width of 300 px, a margin of 24 px and
            // a checkbox 60 px wide, the left edge is 300-24-60 = 216 and the right edge is 276.
            mSelectedView.layout(w - margin - mSelectedView.getMeasuredWidth(), margin, w - margin, margin + mSelectedView.getMeasuredHeight());
            // The badge exists only after showCounter was called with a value of zero or more.
            if (mCounterView != null)
            {
                mCounterView.layout(margin, margin, margin + mCounterView.getMeasuredWidth(), margin + mCounterView.getMeasuredHeight());
            }
            mOverlayView.layout(0, 0, w, h);
            // Hidden icons are not positioned.
            if (mFavoriteView.getVisibility() == VISIBLE) {
                mFavoriteView.layout(w - margin - mFavoriteView.getMeasuredWidth(), h - margin - mFavoriteView.getMeasuredHeight(), w - margin, h - margin);
            }
            if (mAttachmentView.getVisibility() == VISIBLE) {
                mAttachmentView.layout(margin, h - margin - mAttachmentView.getMeasuredHeight(), margin + mAttachmentView.getMeasuredWidth(), h - margin);
            }
        }
        
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            
            mSelectedView.measureToFit();
            mFavoriteView.measureToFit();
            // The width spec 0 is an UNSPECIFIED spec. The height is forced to the favorite icon's
            // measured height, so both bottom icons are the same height, and the attachment
            // drawable is centred within it.
            mAttachmentView.measure(0, MeasureSpec.makeMeasureSpec(mFavoriteView.getMeasuredHeight(), MeasureSpec.EXACTLY));
            // Makes the overlay exactly the cell size that super.onMeasure computed, so the
            // dimming covers the whole thumbnail.
            mOverlayView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }

        public void setFavorite(boolean favorite)
        {
            mFavoriteView.setVisibility(favorite ? VISIBLE : GONE);
        }

        public void setHasAttachment(boolean flag)
        {
            mAttachmentView.setVisibility(flag ? VISIBLE : GONE);
        }

        @Override
        public void setSelected(boolean selected)
        {
            setSelected(selected, false);
        }

        public void setSelected(boolean selected, boolean animated)
        {
            // Does nothing when the state is unchanged, so rebinding a view does not reload the
            // icon or restart a fade.
            if (mSelected != selected)
            {
                mSelected = selected;
                String icon = "item/controllers/checkbox_" + (mSelected ? "on" : "off");
                mSelectedView.setDrawable(IconFactory.getIconDrawable(icon, Color.WHITE), animated);
                if (animated)
                {
                    // The fade takes the checkbox animator's duration, so both transitions stay in
                    // step.
                    mOverlayView.animate()
                            .alpha(mSelected ? 1f : 0f)
                            .setDuration(mSelectedView.getAnimator().getDuration())
                            .setInterpolator(new DecelerateInterpolator());
                } else
                {
                    mOverlayView.setAlpha(mSelected ? 1f : 0f);
                }
            }
        }

        /**
         * Shows or hides only the checkbox. The stored selection and the overlay stay as they are.
         */
        public void setSelectionMode(boolean on) {
            mSelectedView.setVisibility(on ? VISIBLE : GONE);
        }
        
        /**
         * A negative counter removes any badge and shows the checkbox again, even if
         * setSelectionMode had hidden it. A value of zero or more hides the checkbox and replaces
         * any existing badge with a new label. For example, showCounter(3) and then
         * showCounter(-1) brings back the checkbox.
         */
        public void showCounter(int counter)
        {
            if (counter < 0)
            {
                mSelectedView.setVisibility(View.VISIBLE);
                if (mCounterView != null)
                {
                    removeView(mCounterView);
                    mCounterView = null;
                }
            } else
            {
                IconFactory.IconDrawable bg = IconFactory.getIconDrawable("item/counter_circle", false);

                mSelectedView.setVisibility(View.GONE);
                // The old badge is removed before a new one is added, so a cell never holds two
                // labels.
                if (mCounterView != null)
                {
                    removeView(mCounterView);
                }
                mCounterView = new Label(getContext());
                mCounterView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
                mCounterView.setColor(Color.WHITE);
                mCounterView.setText(String.valueOf(counter));
                mCounterView.setGravity(Gravity.CENTER);
                mCounterView.setBackground(bg);
                addView(mCounterView);
                // The badge is measured here with UNSPECIFIED specs in both directions, so
                // onLayout has a measured size to place it with at once.
                int wSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                mCounterView.measure(wSpec, wSpec);
            }
        }
    }

    /**
     * Default title. setTitle replaces it, whether the toolbar already exists or not.
     */
    private String                      mTitle = StringsLocalizer.Localize("SAVE PHOTOS");
    private LinearLayout                mContentLayout;
    private Toolbar                     mToolbar;
    private GridView                    mGridView;
    private List<AnnotatedQuad>         mQuads;
    private SimpleGridViewAdapter<ThumbView>    mAdapter;
    private DrawableView                mSelectAllButton;
    /**
     * Positions to pre-select. The deferred task in onStart uses them once and then sets this
     * field to null.
     */
    private Collection<Integer>         mInitialSelection;

    /**
     * Flips the tapped thumbnail with animation and copies the change into the grid's index set by
     * position. The Adapter relies on that set to restore the state when it rebinds views.
     */
    private final View.OnClickListener  mThumbClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            ThumbView thumb = (ThumbView)v;
            boolean newValue = !thumb.isSelected();

            thumb.setSelected(newValue, true);
            int index = thumb.getPosition();

            if (newValue)
            {
                mGridView.getSelectedIndexes().add(index);
            } else
            {
                // Set has only remove(Object), so the int position is boxed and removed as a
                // value, not used as an index.
                mGridView.getSelectedIndexes().remove(index);
            }

            updateSelectAllIcon();
            onSelectionChanged();
        }
    };
    
    /**
     * Uses the "_selected" icon only when the number of selected indexes equals the item count.
     * For example, with 5 items: 5 selected gives "_selected" and 4 selected gives the plain icon.
     * Returns early when select-all is disabled, because mSelectAllButton is then never created.
     */
    private void updateSelectAllIcon()
    {
        if (!isSelectAllEnabled())
        {
            return;
        }

        String icon = "item/controllers/checkbox_select_all";
        if (mGridView.getSelectedIndexes().size() == mQuads.size())
        {
            icon += "_selected";
        }
        IconFactory.IconDrawable iconDrawable = IconFactory.getIconDrawable(icon, Color.WHITE);
        mSelectAllButton.setDrawable(iconDrawable, true);
    }

    /**
     * Subclass hook, called once from onCreateView with the list passed to setQuads.
     */
    protected SimpleGridViewAdapter<ThumbView> createAdapter(List<AnnotatedQuad> quads) {
        return new Adapter(quads);
    }

    protected SimpleGridViewAdapter<ThumbView> getAdapter() {
        return mAdapter;
    }

    public LinearLayout getContentLayout()
    {
        return mContentLayout;
    }
    
    public GridView getGridView()
    {
        return mGridView;
    }

    public List<AnnotatedQuad> getQuads()
    {
        return mQuads;
    }
    
    /**
     * Walks the positions in item order rather than the set's iteration order, so the result
     * follows the grid order, and indexes outside the list are ignored. For example, the selection
     * {4, 1} over 5 items returns item 1 and then item 4.
     */
    public List<AnnotatedQuad> getSelectedQuads()
    {
        Set<Integer> indexes = mGridView.getSelectedIndexes();
        List<AnnotatedQuad> selected = new ArrayList<>(indexes.size());
        
        for (int i = 0; i < mQuads.size(); ++i)
        {
            if (indexes.contains(i))
            {
                selected.add(mQuads.get(i));
            }
        }
        
        return selected;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    /**
     * Subclasses return false to build no select-all button and turn updateSelectAllIcon into a
     * no-op.
     */
    protected boolean isSelectAllEnabled()
    {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Context context = requireContext();
        FrameLayout root = new FrameLayout(context);

        mContentLayout = new LinearLayout(context);
        mContentLayout.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(-1, -1);
        // The top margin equals the toolbar height, so the grid starts below the toolbar that sits
        // on top of the same FrameLayout.
        l.topMargin = Toolbar.heightForOrientation(0, false, context);
        mContentLayout.setLayoutParams(l);
        mContentLayout.setBackgroundColor(Color.WHITE);
        root.addView(mContentLayout);
        
        mGridView = new GridView(context);
        // A height of 0 with weight 1 makes the grid take the column's remaining height, leaving
        // room for any views later added through getContentLayout.
        LinearLayout.LayoutParams gls = new LinearLayout.LayoutParams(-1, 0, 1);
        mGridView.setLayoutParams(gls);
        mAdapter = createAdapter(mQuads);
        mGridView.setAdapter(mAdapter);
        mGridView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mGridView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        mContentLayout.addView(mGridView);

        mToolbar = new Toolbar(context);
        FrameLayout.LayoutParams toolbarLayout = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        toolbarLayout.gravity = Gravity.TOP;
        mToolbar.setLayoutParams(toolbarLayout);
        mToolbar.setDefaultPadding();
        mToolbar.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
        mToolbar.setIncludeStatusBar(false);
        mToolbar.setTitle(mTitle, Color.WHITE);

        DrawableView closeButton = DrawableView.createCloseButton(context, TITLE_COLOR);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Allows the close button to dismiss the dialog even after the fragment's state
                // has been saved.
                dismissAllowingStateLoss();
            }
        });
        mToolbar.setLeftView(closeButton);
        root.addView(mToolbar);

        if (isSelectAllEnabled())
        {
            mSelectAllButton = new DrawableView(context);
            // Called only after the button exists, because updateSelectAllIcon dereferences
            // mSelectAllButton. It sets the icon to match the current selection.
            updateSelectAllIcon();
            mSelectAllButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    toggleSelectAll();
                }
            });

            ObjectAnimator animator = mSelectAllButton.getAnimator();
            // Select-all icon changes animate for 100 ms.
            animator.setDuration(100);
            animator.setInterpolator(new DecelerateInterpolator());

            mToolbar.setRightView(mSelectAllButton);
        }

        return root;
    }

    /**
     * Empty hook, called after taps, after toggleSelectAll and after the initial selection is
     * applied.
     */
    protected void onSelectionChanged() {}
    
    @Override
    public void onStart()
    {
        super.onStart();

        // getDialog is null when the fragment is not shown as a dialog, and in that case the
        // status bar styling is skipped.
        Dialog dialog = getDialog();
        if (dialog != null)
        {
            Window window = dialog.getWindow();
            if (window != null)
            {
                window.setStatusBarColor(StyleGuide.COLOR.PRIMARY);
                UIUtils.setLightStatusBar(window, false);
            }
        }

        // Posted so the reload runs on the UI thread after the view is laid out. The reload binds
        // cells before the selection set is filled, so they show as unchecked at first.
        mGridView.post(new Runnable()
        {
            @Override
            public void run()
            {
                mGridView.reload();
                if (mInitialSelection != null && !mInitialSelection.isEmpty())
                {
                    Set<Integer> selection = mGridView.getSelectedIndexes();
                    selection.clear();
                    selection.addAll(mInitialSelection);
                    // The scroll target is the lowest pre-selected index. For example, {7, 3, 12}
                    // centres the view on position 3.
                    final int minSelected = Collections.min(mInitialSelection);
                    // A second post runs after the reload's views exist. It scrolls, then animates
                    // the visible cells to checked. Cells bound later get their state from the set
                    // through the Adapter.
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mGridView.scrollToPosition(minSelected, GridView.ScrollPosition.Center, false);
                            for (GridView.ItemView i : mGridView.getVisibleItemViews())
                            {
                                if (mInitialSelection.contains(i.getPosition()))
                                {
                                    ((ThumbView) i).setSelected(true, true);
                                }
                            }
                            // Cleared so a later onStart does not apply the initial selection
                            // again.
                            mInitialSelection = null;
                        }
                    });
                    // The hook and the icon update run at once, before the deferred scroll and
                    // animation.
                    onSelectionChanged();
                    updateSelectAllIcon();
                }
            }
        });
    }

    /**
     * Stores the list and the selection as given. The list is read when onCreateView builds the
     * adapter, and the selection is applied on the next onStart.
     */
    public void setQuads(List<AnnotatedQuad> quads, Collection<Integer> selection)
    {
        mQuads = quads;
        mInitialSelection = selection;
    }

    /**
     * Before the view exists the title is only stored and used when the toolbar is built;
     * afterwards it is also pushed to the toolbar.
     */
    public void setTitle(String title)
    {
        mTitle = title;
        if (mToolbar != null)
        {
            mToolbar.setTitle(title, TITLE_COLOR);
        }
    }
    
    /**
     * If not every item is selected, adds every index from 0 to n-1; otherwise clears the set. For
     * example, 3 of 5 selected becomes all 5, and 5 of 5 becomes none. Only visible cells are
     * updated directly; off-screen cells take their state from the set when they are bound.
     */
    public void toggleSelectAll()
    {
        Set<Integer> indexes = mGridView.getSelectedIndexes();
        boolean selectAll = indexes.size() != mQuads.size();
        if (selectAll)
        {
            for (int i = 0; i < mQuads.size(); ++ i)
            {
                indexes.add(i);
            }
        } else
        {
            indexes.clear();
        }
        
        updateSelectAllIcon();

        for (GridView.ItemView v : mGridView.getVisibleItemViews())
        {
            ((ThumbView) v).setSelected(selectAll, true);
        }
        onSelectionChanged();
    }
}
