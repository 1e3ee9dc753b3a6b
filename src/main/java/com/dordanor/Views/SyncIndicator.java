/*
 * Shows a sync status icon whose image follows a State value, with a small rotating arrows overlay
 * in its bottom-right corner that fades in and spins only while the state is InProgress. setState
 * swaps the base drawable from mDrawableMap, rebuilds the rotation animator and, if an explanatory
 * popup is open, schedules it to close after AUTO_CLOSE_DELAY_MS. A click toggles that popup,
 * whose text and buttons depend on the current state; in the NotRegistered popup the action button
 * reaches the registered SubscribeCallback. mStatePopup is the shared marker of an open popup: it
 * is set when the popup is shown and cleared by the dialog's dismiss listener.
 */
package com.dordanor.Views;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.app.AppCompatActivity;

import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;

import java.util.Map;
import java.util.TreeMap;

public class SyncIndicator extends ViewGroup {

    /**
     * Time in milliseconds (10 s) that an open popup stays up after a state change before it is
     * closed.
     */
    private static final long AUTO_CLOSE_DELAY_MS = 10000;

    /**
     * Hook run when the user picks the action in the NotRegistered popup; see mSignupClickListener
     * for when it fires.
     */
    public interface SubscribeCallback {
        void onSubscribe();
    }

    /**
     * None has no entry in mDrawableMap, so setState passes null to the base view, and
     * performClick opens no popup for it.
     */
    public enum State {
        None,
        NotRegistered,
        InProgress,
        Finished
    }

    private final DrawableView mDrawableView;
    private final DrawableView mAnimatingDrawableView;

    /**
     * The TreeMap orders keys by declaration order. It is filled once in the constructor with the
     * three states other than None.
     */
    private final Map<State, Drawable> mDrawableMap = new TreeMap<>();

    private State mState;
    private String mOwnerName;

    /**
     * Pending timer that closes the popup after a state change; each later change cancels it and
     * schedules a new one, and it sets the field back to null when it fires.
     */
    private Promise mAutoClosePromise;
    /**
     * Non-null exactly while a popup shown by this view is open; the dismiss listener set in
     * showStatePopup resets it.
     */
    private PopupMessageDialogFragment mStatePopup;
    private SubscribeCallback mSubscribeCallback;
    /**
     * Animator from the latest setState call, kept so that the next call can cancel it before
     * building a new one.
     */
    private ObjectAnimator mRotateAnimator;

    public SyncIndicator(Context context) {
        this(context, null);
    }

    public SyncIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SyncIndicator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mState = State.None;

        mOwnerName = "Dordanor User";

        mAutoClosePromise = null;

        mSubscribeCallback = null;

        // The default name goes through StringsLocalizer.Localize; a name passed to setOwnerName
        // is stored unchanged.
        mOwnerName = StringsLocalizer.Localize(mOwnerName);

        setClipToPadding(false);
        setClickable(true);

        mDrawableView = new DrawableView(context);
        mDrawableView.setScaleType(UIUtils.ScaleType.AspectFit);
        mDrawableView.setClipToOutline(false);
        addView(mDrawableView);

        // The overlay starts fully transparent, so it stays hidden until setState enters
        // InProgress and raises its alpha.
        mAnimatingDrawableView = new DrawableView(context);
        mAnimatingDrawableView.setScaleType(UIUtils.ScaleType.Center);
        mAnimatingDrawableView.setAlpha(0f);
        mAnimatingDrawableView.setDrawable(IconFactory.getIconDrawable("item/status/arrows_sync_item", StyleGuide.COLOR.TEXT_SECONDARY));
        mAnimatingDrawableView.setLayerType(View.LAYER_TYPE_HARDWARE, new Paint(Paint.ANTI_ALIAS_FLAG));
        int padding = UIUtils.dpToPxi(2, context);
        mAnimatingDrawableView.setPadding(padding, padding, padding, padding);
        addView(mAnimatingDrawableView);

        // onMeasure reads the Finished entry to size the view in every state, so that entry must
        // be present.
        mDrawableMap.put(State.NotRegistered, IconFactory.getIconDrawable("item/status/upload_cloud", StyleGuide.COLOR.TEXT_SECONDARY));
        mDrawableMap.put(State.InProgress, IconFactory.getIconDrawable("item/status/cloud", StyleGuide.COLOR.TEXT_SECONDARY));
        mDrawableMap.put(State.Finished, IconFactory.getIconDrawable("item/status/backup_cloud", StyleGuide.COLOR.TEXT_SECONDARY));
    }

    public String getOwnerName() {
        return mOwnerName;
    }

    public State getState() {
        return mState;
    }

    /**
     * True from showStatePopup until the dialog's dismiss listener clears mStatePopup.
     */
    public boolean getStatePopupVisible() {
        return mStatePopup != null;
    }

    public SubscribeCallback getSubscribeCallback() {
        return mSubscribeCallback;
    }

    public void hideStatePopup() {
        if (mStatePopup == null)
            return;

        // mStatePopup is not cleared here; the dismiss listener set in showStatePopup resets it.
        mStatePopup.dismissAllowingStateLoss();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The base icon fills the area inside the padding, while the overlay keeps its measured
        // size and sits in the bottom-right inner corner. Example: a 48x48 view with padding 4 and
        // a 16x16 overlay places the overlay at (28,28)-(44,44).
        int width = getWidth();
        int height = getHeight();

        int leftPadding = getPaddingLeft();
        int rightPadding = getPaddingRight();
        int topPadding = getPaddingTop();
        int bottomPadding = getPaddingBottom();

        mDrawableView.layout(leftPadding, topPadding, width - rightPadding, height - bottomPadding);
        mAnimatingDrawableView.layout(width - mAnimatingDrawableView.getMeasuredWidth() - rightPadding, height - mAnimatingDrawableView.getMeasuredHeight() - bottomPadding, width - rightPadding, height - bottomPadding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // Unless both sizes are exact, the wanted size is the Finished icon's intrinsic size plus
        // padding, whatever the current state, and AT_MOST clamps it to the limit. Example: a 24px
        // icon with 2px padding each side under AT_MOST 20 gives min(28, 20) = 20.
        if ( !(widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)) {
            Drawable currDrawable = mDrawableMap.get(State.Finished);

            int desiredWidth = currDrawable.getIntrinsicWidth() + getPaddingLeft() + getPaddingRight();
            int desiredHeight = currDrawable.getIntrinsicHeight() + getPaddingTop() + getPaddingBottom();

            width = widthMode == MeasureSpec.UNSPECIFIED ? desiredWidth : Math.min(desiredWidth, width);
            height = heightMode == MeasureSpec.UNSPECIFIED ? desiredHeight : Math.min(desiredHeight, height);
        }

        // Children are measured to exactly the inner size, so the base icon fills the area that
        // onLayout gives it.
        int innerWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY);
        int innerHeightSpec = MeasureSpec.makeMeasureSpec(height - getPaddingTop() - getPaddingBottom(), MeasureSpec.EXACTLY);

        mDrawableView.measure(innerWidthSpec, innerHeightSpec);
        // The overlay sizes itself through measureToFit instead of using the parent's specs.
        mAnimatingDrawableView.measureToFit();

        setMeasuredDimension(width, height);
    }

    @Override
    public boolean performClick() {
        // In the None state only the default click handling runs, and its result is returned.
        if (getState() == State.None)
            return super.performClick();
        

        // A tap while the popup is open closes it. super is still called so that listeners and
        // accessibility events fire, and true is returned in every case.
        if (getStatePopupVisible())
            hideStatePopup();
        else
            showStatePopup();

        super.performClick();

        return true;
    }

    public void setOwnerName(String ownerName) {
        mOwnerName = ownerName;
    }

    public void setState(State state) {
        setState(state, true);
    }

    /**
     * A null state is treated as None. Setting the current state again returns early, which leaves
     * the animation and the popup timer untouched.
     */
    public void setState(State state, boolean animate) {
        if (state == null)
            state = State.None;

        if (mState == state)
            return;

        if (mAutoClosePromise != null)
            mAutoClosePromise.cancel();

        // The popup open now is captured, so the timer closes only that one; if it was dismissed
        // and another was shown in the meantime, the check inside run leaves the new one open.
        final PopupMessageDialogFragment currentPopupController = mStatePopup;
        if (currentPopupController != null) {
            mAutoClosePromise = Promise.runLater(AUTO_CLOSE_DELAY_MS, new Runnable() {
                @Override
                public void run() {
                    if (mStatePopup == currentPopupController)
                        hideStatePopup();

                    mAutoClosePromise = null;
                }
            });
        }

        mState = state;

        mDrawableView.setDrawable(mDrawableMap.get(state), true);

        requestLayout();

        if (mRotateAnimator != null)
            mRotateAnimator.cancel();
        // The animation runs from the overlay's current angle to 360, and each RESTART repeat goes
        // back to that start. Example: from 90 degrees it sweeps 90 to 360 in every 3-second
        // cycle.
        ObjectAnimator rotateContinuously = ObjectAnimator.ofFloat(mAnimatingDrawableView, "rotation", mAnimatingDrawableView.getRotation(), 360);
        mRotateAnimator = rotateContinuously;
        rotateContinuously.setInterpolator(new LinearInterpolator());
        rotateContinuously.setRepeatCount(ObjectAnimator.INFINITE);
        rotateContinuously.setRepeatMode(ObjectAnimator.RESTART);
        rotateContinuously.setDuration(3000);

        // Only InProgress shows and spins the overlay. Every other state stops the spin and fades
        // the overlay to transparent; its visibility stays as it was.
        switch (mState) {
            case InProgress:
                mAnimatingDrawableView.setVisibility(View.VISIBLE);
                if (animate)
                    mAnimatingDrawableView.animate().alpha(1f).start();
                else
                    mAnimatingDrawableView.setAlpha(1f);

                rotateContinuously.start();
                break;
            default:
                // The animator built above is cancelled before it starts, so the overlay keeps the
                // angle where the previous animator stopped.
                rotateContinuously.cancel();

                if (animate)
                    mAnimatingDrawableView.animate().alpha(0f).start();
                else
                    mAnimatingDrawableView.setAlpha(0f);

                break;
        }
    }

    public void setSubscribeCallback(SubscribeCallback subscribeCallback) {
        mSubscribeCallback = subscribeCallback;
    }

    /**
     * Does nothing if a popup is already open or the state is None. The InProgress and Finished
     * popups offer only a close button, while the NotRegistered popup adds an action button wired
     * to mSignupClickListener.
     */
    public void showStatePopup() {
        if (mStatePopup != null)
            return;

        String iconName;
        String title;
        String message;
        String dismissText;
        String actionText;
        View.OnClickListener actionListener;

        switch (getState()) {
            case NotRegistered:

                actionListener = mSignupClickListener;
                iconName = "main/cloud_upload";
                title = "Join Dordanor";
                actionText = "Learn more";
                message = "Access all your scanned photos from any device or PC. Keep photos backed up and free up space on your device.";
                dismissText = "No thanks, maybe later";

                break;
            case InProgress:

                iconName = "main/cloud_sync";
                title = "Backup in progress";
                message = "Photos are saved to the Dordanor cloud and will be kept private. Please keep the app open until backup is complete.";
                dismissText = "Close";
                actionText = null;
                actionListener = null;

                break;
            case Finished:

                iconName = "main/cloud_backup";
                title = "Album backed up";
                message = "You can now access your photos from any device and restore them in case of loss.";
                dismissText = "Close";
                actionText = null;
                actionListener = null;

                break;
            default:
                return;
        }

        // The cast requires the view's context to be an AppCompatActivity, whose support fragment
        // manager hosts the dialog.
        mStatePopup = PopupMessageDialogFragment.show(((AppCompatActivity)getContext()).getSupportFragmentManager(), iconName, title, message, actionText, dismissText, actionListener);
        // Clearing the field on dismiss lets getStatePopupVisible, performClick and the auto-close
        // timer see that the popup is gone.
        mStatePopup.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mStatePopup = null;
            }
        });
    }

    /**
     * Does nothing when no callback is set. While a popup is open the callback runs 350 ms later;
     * otherwise it runs at once.
     */
    private final OnClickListener mSignupClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mSubscribeCallback == null)
                return;

            if (mStatePopup != null) {
                Promise.runLater(350, new Runnable() {
                    @Override
                    public void run() {
                        mSubscribeCallback.onSubscribe();
                    }
                });
            } else {
                mSubscribeCallback.onSubscribe();
            }
        }
    };
}
