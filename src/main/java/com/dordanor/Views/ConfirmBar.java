package com.dordanor.Views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.base.R;
import unnamed.BorderDrawable;

/**
 * A bottom bar that shows either a hint label or a confirm button. Which one shows depends on the
 * provider's verdict on the current selection count.
 */
public class ConfirmBar extends FrameLayout {
    private Label mConfirmLabel;
    private Label mEmptyLabel;
    private ConfirmActionProvider mProvider;

    public ConfirmBar(@NonNull final Context context) {
        super(context);
        init();
    }

    public ConfirmBar(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ConfirmBar(@NonNull final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Classes that need to provide the "Confirm selection?" bar should extend this class and override
     * the relevant methods.
     */
    public abstract static class ConfirmActionProvider {
        private final View.OnClickListener mCallback;
        /**
         * Constructor
         * @param callback A callback that will be called when a user clicks on the "Confirm selection?" button.
         */
        protected ConfirmActionProvider(final View.OnClickListener callback) {
            mCallback = callback;
        }

        public View.OnClickListener getCallback() {
            return mCallback;
        }

        /**
         * Should return the text that should be displayed in the confirm view when the selection is active.
         * For example: "Start scanning ('x' photos)?
         * @return The desired text.
         * @param selectionCount The number of items currently selected.
         */
        public abstract String getConfirmText(final int selectionCount);

        /**
         * Should return the text that should be displayed in the empty view.
         * @param selectionCount The number of items currently selected.
         * @return The desired text.
         */
        public abstract String getEmptyText(final int selectionCount);

        /**
         * Should return true if a selection is considered a valid selection, and false otherwise.
         * @param selectionCount The selection size.
         * @return true iff the selection is considered valid.
         */
        public abstract boolean isActive(final int selectionCount);
    }

    /**
     * A ConfirmActionProvider that activates when the selection is between two values.
     */
    public abstract static class MinMaxConfirmActionProvider extends ConfirmActionProvider {
        private final int mMinSelection;
        private final int mMaxSelection;

        private final String mMissingPhotoSingular = StringsLocalizer.Localize("Select at least 1 photo");
        private final String mSelectSinglePhoto = StringsLocalizer.Localize("Select 1 photo");
        private final String mMissingPhotos = StringsLocalizer.Localize("Select at least %d photos");
        private final String mTooMuchPhotos = StringsLocalizer.Localize("Select up to %d photos");

        /**
         * Constructor.
         * @param callback A callback that will be called when a user clicks on the "Confirm selection?" button.
         * @param min The minimal selection size.
         */
        protected MinMaxConfirmActionProvider(final View.OnClickListener callback, final int min) {
            // Integer.MAX_VALUE leaves the selection with no upper bound.
            this(callback, min, Integer.MAX_VALUE);
        }

        /**
         * Constructor.
         * @param callback A callback that will be called when a user clicks on the "Confirm selection?" button.
         * @param min The minimal selection size.
         * @param max The maximal selection size.
         */
        protected MinMaxConfirmActionProvider(final View.OnClickListener callback, final int min, final int max) {
            super(callback);
            mMinSelection = min;
            mMaxSelection = max;
        }

        /**
         * Gets the text that should be displayed in the empty view, telling the user how the
         * selection falls outside the allowed range.
         * @param selectionSize The number of items currently selected.
         * @return The desired text.
         */
        @Override
        public String getEmptyText(int selectionSize) {
            // When exactly one photo is required, any other count asks for 1 photo. Otherwise,
            // with min 3 and max 10: 1 gives "Select at least 3 photos", 12 gives "Select up to 10
            // photos", and a count in range falls back to the singular hint.
            if (mMaxSelection == 1 && mMinSelection == 1 && selectionSize != 1) {
                return mSelectSinglePhoto;
            }
            if (selectionSize < mMinSelection) {
                return mMinSelection > 1 ? String.format(mMissingPhotos, mMinSelection) : mMissingPhotoSingular;
            }
            else if (selectionSize > mMaxSelection) {
                return String.format(mTooMuchPhotos, mMaxSelection);
            }
            return mMissingPhotoSingular;
        }

        /**
         * Returns true if selectionCount is between min and max inclusive, and false otherwise.
         */
        @Override
        public boolean isActive(final int selectionCount) {
            // Both bounds are inclusive.
            return selectionCount >= mMinSelection && selectionCount <= mMaxSelection;
        }
    }

    /**
     * Sets up the bar.
     */
    private void init() {
        BorderDrawable borderBackground = BorderDrawable.create(getContext(), 0xFFFFFFFF,
                StyleGuide.COLOR.SEPARATOR, 2);
        setBackground(borderBackground);
        
        // Situate the bar on the bottom.
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                (int) getContext().getResources().getDimension(R.dimen.bottom_bar_height));
        // Gravity applies when the parent is a FrameLayout.
        params.gravity = Gravity.BOTTOM;
        setLayoutParams(params);

        // Consumes every touch so that none reach the views beneath the bar.
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        final int padding = (int) getContext().getResources().getDimension(R.dimen.bottom_bar_padding);
        // Only the horizontal padding is replaced. The vertical padding already in place is kept.
        setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

        // Create the empty label.
        mEmptyLabel = new Label(getContext());
        mEmptyLabel.setStyle(StyleGuide.Style.ITEM);
        mEmptyLabel.setColor(StyleGuide.COLOR.PRIMARY);
        mEmptyLabel.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        mEmptyLabel.setGravity(Gravity.CENTER);
        addView(mEmptyLabel);

        // Create the confirmation label and add it as a child of this view, but hide it until a
        // selection is made.
        mConfirmLabel = new Label(getContext());
        mConfirmLabel.setLayoutParams(
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.CENTER));
        mConfirmLabel.setStyle(StyleGuide.Style.H3);
        mConfirmLabel.setColor(0xFFFFFFFF);

        // Assumed the button shape is oval, and padding is formed within this shape.
        final int hPadding = UIUtils.dpToPxi(40.0f, getContext());
        final int vPadding = UIUtils.dpToPxi(15.0f, getContext());
        mConfirmLabel.setPadding(hPadding, vPadding, hPadding, vPadding);

        UIUtils.dpToPx(50, getContext());

        mConfirmLabel.setBackground(
                new RippleDrawable(ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK),
                        getContext().getDrawable(R.drawable.gradient_btn_bg), null));

        // Starts hidden and not clickable until update reports an active selection.
        mConfirmLabel.setAlpha(0.0f);
        mConfirmLabel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                // With no provider or no callback, a tap does nothing.
                View.OnClickListener callback = null;
                if (mProvider != null) {
                    callback = mProvider.getCallback();
                }
                if (callback != null) {
                    callback.onClick(v);
                }
            }
        });
        mConfirmLabel.setClickable(false);
        mConfirmLabel.setElevation(UIUtils.dpToPx(StyleGuide.ELEVATION_DP.BUTTON_RAISED, getContext()));
        addView(mConfirmLabel);
    }

    private void setConfirmText(String text) {
        mConfirmLabel.setText(text);
    }

    private void setEmptyText(String text) {
        mEmptyLabel.setText(text);
    }

    /**
     * Updates if the confirmation label should be visible or not.
     */
    private void updateConfirm(final boolean isActiveSelection) {
        // Cross-fades over 100 ms: one label fades in while the other fades out. Clickability
        // follows the target state at once, not when the fade ends.
        final DecelerateInterpolator decelerateInterpolator = new DecelerateInterpolator();
        final float alpha = isActiveSelection ? 1.0f : 0.0f;
        final long duration = 100;
        mConfirmLabel.animate().alpha(alpha).setDuration(duration).setInterpolator(decelerateInterpolator);
        mEmptyLabel.animate().alpha(1.0f - alpha).setDuration(duration).setInterpolator(new AccelerateInterpolator());
        mConfirmLabel.setClickable(isActiveSelection);
    }

    public void setConfirmHorizontalPadding(final int padLeftAndRight) {
        // Only the left and right padding change. The top and bottom values set in init are kept.
        mConfirmLabel.setPadding(padLeftAndRight, mConfirmLabel.getPaddingTop(), padLeftAndRight, mConfirmLabel.getPaddingBottom());
    }

    public void setProvider(ConfirmActionProvider provider) {
        mProvider = provider;
    }

    /**
     * To be called when an update to the selection size is made.
     * The "Confirm selection?" bar will appear only when a selection is made.
     * @param selectionCount The number of items currently selected.
     */
    public void update(final int selectionCount) {
        // setProvider must have been called first. Only the label being shown gets new text; the
        // other keeps its old text while it fades out.
        final boolean shouldShowConfirmBar = mProvider.isActive(selectionCount);
        if (shouldShowConfirmBar) {
            setConfirmText(mProvider.getConfirmText(selectionCount));
        }
        else {
            setEmptyText(mProvider.getEmptyText(selectionCount));
        }
        updateConfirm(shouldShowConfirmBar);
    }
}
