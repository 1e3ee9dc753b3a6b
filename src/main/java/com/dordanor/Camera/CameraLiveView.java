/*
 * Builds a camera capture screen as a custom layout: a live preview (a portrait texture view, or a
 * video view in demo mode) sits between a toolbar and a bottom strip holding the shutter button,
 * with overlays for a shutter flash, a capture indicator, hints and warnings stacked above it.
 * Pressing the shutter button asks the Callback to prepare and take a picture, releasing it asks
 * to abort, and the caller reports a finished picture through onSnapshotTaken, which flashes the
 * overlay and forwards to the callback. onMeasure decides full-screen mode from the aspect ratio,
 * sizes the preview to 3:4 and gives the bottom strip the remaining height within dp limits.
 * onLayout and onSizeChanged both place the children through layoutChildren, so measuring must
 * happen before layout. The hint and capture flags are shared between the touch listener, the
 * snapshot path and the delayed hint.
 */
package com.dordanor.Camera;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.ControllerStack;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.iOSTime;
import com.dordanor.Views.BaseLayout;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageController;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.UIUtils;
import com.dordanor.Views.VideoView;
import com.dordanor.base.R;

import java.util.ArrayList;

import com.dordanor.CameraNew.CameraTipsDialog;

public class CameraLiveView extends BaseLayout {
    
    /**
     * Touch down calls prepareCapture and then takePicture. Touch up calls abortCapture.
     * changedFullScreen is called on every measure pass.
     */
    public interface Callback {
        /**
         * When this returns true on touch up, the capture indicator returns to Off, and the hold
         * hint reappears if no snapshot arrived during this press.
         */
        boolean abortCapture();

        /**
         * takePicture is called, and the indicator set to Processing, only when this returns true.
         * A false result only logs a warning.
         */
        boolean prepareCapture();

        /**
         * Called from onMeasure after mIsFullScreen is recomputed, so it can fire many times even
         * when the mode has not changed.
         */
        void changedFullScreen();

        void takePicture();

        /**
         * Forwarded from this view's own onSnapshotTaken after the flash has started.
         */
        void onSnapshotTaken();
    }

    /**
     * In split mode the bottom strip height is clamped between these two values; full screen uses
     * the minimum exactly. Both are converted with dpToPxi in onMeasure.
     */
    private static final float BOTTOM_STRIP_MIN_HEIGHT_DP = 96;
    private static final float BOTTOM_STRIP_MAX_HEIGHT_DP = 140;

    private final View mTextureView;
    /**
     * The two edge strips exist only in negative mode, and layoutChildren skips them when
     * mBlackStripView1 is null.
     */
    private View mBlackStripView1;
    private View mBlackStripView2;

    private final View mShutterOverlayView;
    private final ObjectAnimator mShutterAnimation;
    private final BottomStripView mBottomStrip;
    private final Toolbar mToolbar;


    private final CaptureIndicatorDrawable mCaptureIndicatorDrawable = new CaptureIndicatorDrawable();
    private final DrawableView mCaptureIndicator;
    private final DrawableView mCloseBtn;

    private ObjectAnimator mDemoShutterAnimation;
    /**
     * Delayed hint from scheduleShutterHint, cancelled before a new one is scheduled, so at most
     * one delayed hint is pending at a time.
     */
    private Promise mPendingShowHint;

    private Callback mCallback;
    private boolean mIsFullScreen;
    /**
     * Guards showShutterHint and hideShutterHint so that repeated calls do not restart the fades.
     */
    private boolean mShutterHintVisible;

    private LinearLayout mHintLabel;
    private DrawableView mHintArrow;

    private final Label mDoneButton;
    private View mOverlayView;
    private View mFancyAnimationView;
    private Label mDemoStageLabel;

    private boolean mDemoMode;
    private boolean mIsNegative;
    /**
     * Cleared on touch down and set by onSnapshotTaken. If it is still false on touch up, the
     * press ended without a picture and the hint is shown again.
     */
    private boolean mTookPictureInRecentTap;

    private double mLookForBgStartTime;
    /**
     * Container of the backlight search hint. It is non-null only while that hint is on screen,
     * and onMeasure, layoutChildren and onBacklightDetected all check it.
     */
    private View mWhiteBgLabel;
    private View mShakeWarningView;
    private View mShakeWarningIcon;
    /**
     * Stage total read from resources. setDemoStage hides the stage label when this is 1 or less.
     */
    private int mDemoStageCount = Application.get().getResources().getInteger(R.integer.demoStageCount);
    private int mDemoStage;

    /**
     * Children are added in drawing order, so later ones draw on top: preview, edge strips,
     * shutter overlay, capture indicator, hint, shake warning, bottom strip, toolbar. An overlay
     * view set later lands above all of them.
     */
    public CameraLiveView(Context context, boolean demoMode, boolean isNegative) {
        super(context);

        setWillNotDraw(true);

        mDemoMode = demoMode;
        mIsNegative = isNegative;

        if (!demoMode) {
            PortraitTextureView portraitTextureView = new PortraitTextureView(context);

            if (isNegative) {
                portraitTextureView.setNegativeFilter();
            }

            mTextureView = portraitTextureView;
        }
        else {
            mTextureView = new VideoView(context);
        }

        addView(mTextureView);

        // In negative mode two translucent black strips cover the preview's side edges;
        // layoutChildren makes each one 15% of the preview width.
        if (isNegative) {
            mBlackStripView1 = new View(context);
            mBlackStripView2 = new View(context);
            mBlackStripView1.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
            mBlackStripView2.setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);

            addView(mBlackStripView1);
            addView(mBlackStripView2);
        }

        // The overlay starts GONE at alpha 0. performShutterAnimation makes it visible, and the
        // end listener hides it again.
        mShutterOverlayView = new View(context);
        mShutterOverlayView.setBackgroundColor(0xff000000);
        mShutterOverlayView.setWillNotDraw(true);
        mShutterOverlayView.setVisibility(GONE);
        mShutterOverlayView.setAlpha(0);
        addView(mShutterOverlayView);

        // ObjectAnimator finds the overlay's "alpha" property by name through its setter.
        mShutterAnimation = ObjectAnimator.ofFloat(mShutterOverlayView, "alpha", 0.0f, 0.8f, 0.0f);
        // The 0 → 0.8 → 0 values given above are replaced by performShutterAnimation before each
        // start, so only the duration and the listener carry over.
        mShutterAnimation.setDuration(320);
        mShutterAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            // Animator also calls onAnimationEnd after cancel, so the overlay is hidden whether
            // the flash finishes or is cancelled.
            @Override
            public void onAnimationEnd(Animator animator) {
                mShutterOverlayView.setVisibility(GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Capture indication
        mCaptureIndicator = new DrawableView(context);
        mCaptureIndicator.setDrawable(mCaptureIndicatorDrawable);
        addView(mCaptureIndicator);

        createHintLabel();
        createShakeWarningView();

        mBottomStrip = new BottomStripView(context, mDemoMode);
        addView(mBottomStrip);

        // In demo mode the capture button pulses from scale 1.0 to 1.1 and back, 800 ms each way,
        // without end. showShutterHint starts the pulse and hideShutterHint cancels it.
        if (mDemoMode) {
            PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.1f);
            PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.1f);

            mDemoShutterAnimation = ObjectAnimator.ofPropertyValuesHolder(getBottomStrip().getCaptureButton(), scaleX, scaleY);
            mDemoShutterAnimation.setRepeatCount(ValueAnimator.INFINITE);
            mDemoShutterAnimation.setRepeatMode(ValueAnimator.REVERSE);
            mDemoShutterAnimation.setDuration(800);
        }

        mBottomStrip.getCaptureButton().setInteractionListener(new ShutterButton.InteractionListener() {

            @Override
            public void onTouchDown() {
                hideShutterHint();

                // Cancelling the pulse leaves the button at whatever scale it had reached, so the
                // scale is reset to 1 by hand here.
                if (CameraLiveView.this.mDemoMode) {
                    getBottomStrip().getCaptureButton().setScaleX(1.0f);
                    getBottomStrip().getCaptureButton().setScaleY(1.0f);
                }

                mTookPictureInRecentTap = false;

                // With no callback set, a press only hides the hint and clears the flag; nothing
                // is captured.
                if (mCallback != null) {
                    if (mCallback.prepareCapture()) {
                        mCallback.takePicture();
                        mCaptureIndicatorDrawable.changeState(CaptureIndicatorDrawable.CaptureState.Processing);
                    }
                    else {
                        Log.w("CameraLiveView", "Capture not prepared");
                    }
                }
            }

            @Override
            public void onTouchUp() {
                // Only a successful abort changes the indicator or shows the hint. A failed abort
                // leaves the indicator in its current state.
                if (mCallback.abortCapture()) {
                    if (!mTookPictureInRecentTap) {
                        showShutterHint();
                    }

                    mCaptureIndicatorDrawable.changeState(CaptureIndicatorDrawable.CaptureState.Off);
                }
            }
        });

        mToolbar = new Toolbar(context);
        addView(mToolbar);
        mToolbar.setElevation(0);
        mToolbar.setBackgroundColor(0xffffffff);


        // This one params instance is shared by the close and help buttons: wrap width, full
        // toolbar height.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);


        DrawableView cancelBtn = DrawableView.createCloseButton(getContext(), StyleGuide.COLOR.TITLE);
        cancelBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button only pops a controller stack when one is found; otherwise the
                // click does nothing.
                ControllerStack controllerStack = getControllerStack();
                if (controllerStack != null) {
                    controllerStack.pop();
                }
            }
        });
        cancelBtn.setLayoutParams(layoutParams);

        DrawableView helpButton = new DrawableView(context);
        helpButton.setDrawable(IconFactory.getIconDrawable("menu/help", StyleGuide.COLOR.TITLE));
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraTipsDialog tipsDialog = new CameraTipsDialog();
                // getContext() is cast to BaseActivity to reach its fragment manager, so this view
                // has to be created with such an activity as its context.
                tipsDialog.show(((BaseActivity) getContext()).getSupportFragmentManager(), "CAMERA_TIPS");
            }
        });
        helpButton.setLayoutParams(layoutParams);


        mCloseBtn = cancelBtn;
        View spacerL = new View(context);
        spacerL.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dpToPxi(20, context), ViewGroup.LayoutParams.MATCH_PARENT));
        View spacerR = new View(context);
        spacerR.setLayoutParams(new ViewGroup.LayoutParams(UIUtils.dpToPxi(20, context), ViewGroup.LayoutParams.MATCH_PARENT));

        // Order across the toolbar's left side: close, 20 dp spacer, help, 20 dp spacer.
        // setRotation walks these same views, spacers included.
        ArrayList<View> leftViews = new ArrayList<>();
        leftViews.add(mCloseBtn);
        leftViews.add(spacerL);
        leftViews.add(helpButton);
        leftViews.add(spacerR);


        // Done starts disabled. showDoneButton and hideDoneButton always set it opposite to the
        // close button.
        mDoneButton = new Label(getContext());
        mDoneButton.setText(StringsLocalizer.localize("Done"));
        mDoneButton.setStyle(StyleGuide.Style.ITEM);
        mDoneButton.setColor(0xffffffff);
        mDoneButton.setGravity(Gravity.CENTER);
        mDoneButton.setEnabled(false);

        // A ripple drawn over the rounded rectangle, tinted by the button_bg state list, so its
        // colour follows the enabled state.
        Drawable drawable = new RippleDrawable(ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK), this.getContext().getDrawable(R.drawable.colored_rounded_rectangle), null);
        ((RippleDrawable) drawable).setTintList (context.getResources ().getColorStateList (R.color.button_bg));
        mDoneButton.setBackground(drawable);
        int left = UIUtils.dpToPxi(8, this.getContext());
        mDoneButton.setPadding(left * 2, left, left * 2, left);
        // A 3 dp rounded outline together with setClipToOutline clips the ripple and background to
        // rounded corners.
        mDoneButton.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                float curveRadius = UIUtils.dpToPx(3f, view.getContext());

                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), curveRadius);
            }
        });
        mDoneButton.setClipToOutline(true);

        // In demo mode the toolbar shows only the stage label in its centre; the close, help and
        // Done views are still created but never placed in it.
        if (!demoMode) {
            mToolbar.setLeftViews(leftViews);
            mToolbar.setRightView(mDoneButton);
        }
        else {
            mDemoStageLabel = new Label(this.getContext());
            mDemoStageLabel.setStyle(StyleGuide.Style.H5);
            mDemoStageLabel.setColor(StyleGuide.COLOR.PRIMARY);
            mToolbar.setCenterView(mDemoStageLabel);
        }

        setBackgroundColor(0xffffffff);
    }

    /**
     * Stacks the hint text above a down arrow, over a gradient of translucent black at the bottom
     * fading to clear at the top. With a 14 dp base, the text gets 84 dp of top padding and the
     * arrow 7 dp above and 21 dp below. It starts at alpha 0, and the show and hide methods fade
     * it.
     */
    private void createHintLabel() {
        mHintLabel = new LinearLayout(this.getContext());
        mHintLabel.setOrientation(LinearLayout.VERTICAL);

        Label text = new Label(this.getContext());
        text.setColor(0xffffffff);
        text.setGravity(Gravity.CENTER);
        text.setText(StringsLocalizer.Localize("Tap and hold to take photo."));
        text.setStyle(StyleGuide.Style.H4);
        int padding = UIUtils.dpToPxi(14, this.getContext());
        text.setPadding(padding, padding * 6, padding, 0);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        text.setLayoutParams(layoutParams);
        mHintLabel.addView(text);

        DrawableView arrow = new DrawableView(this.getContext());
        arrow.setDrawable(IconFactory.getIconDrawable("camera/arrow_down", 0xffffffff));
        arrow.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        arrow.setPadding(0, padding / 2, 0, (int) (1.5f * padding));
        mHintLabel.addView(arrow);
        mHintArrow = arrow;

        int gradientColors[] = {0x50000000, 0x00000000};

        GradientDrawable gradd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
        mHintLabel.setAlpha(0);
        mHintLabel.setBackground(gradd);

        addView(mHintLabel);
    }

    /**
     * Records a start timestamp and adds a frame, held as mWhiteBgLabel, that layoutChildren fits
     * over the preview and onBacklightDetected removes. It holds two stacked copies of the same
     * memo config.
     */
    private void createSearchBacklightHint() {
        mLookForBgStartTime = iOSTime.getTimestampDouble();

        FrameLayout parentLayout = new FrameLayout(getContext());
        mWhiteBgLabel = parentLayout;
        addView(parentLayout);

        String demoNataliTaliBarbConfig = "{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Icon\", \"Color\" : \"TEXT_BODY\", \"Icon\" : \"main/backlight\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Color\" : \"TEXT_BODY\", \"Style\" : \"h5\", \"Text\" : \"Searching for a backlight source\" }, { \"Type\" : \"BigSpace\" } ] }";
        // Only this copy has its colour names switched from TEXT_BODY to WHITE; the copy built
        // next keeps the original text.
        demoNataliTaliBarbConfig = demoNataliTaliBarbConfig.replaceAll("TEXT_BODY", "WHITE");

        NataliTaliMemo barbView = new NataliTaliMemo(getContext(), "{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Icon\", \"Color\" : \"TEXT_BODY\", \"Icon\" : \"main/backlight\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Color\" : \"TEXT_BODY\", \"Style\" : \"h5\", \"Text\" : \"Searching for a backlight source\" }, { \"Type\" : \"BigSpace\" } ] }", null);
        barbView.setBackgroundColor(0x00000000);
        barbView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The WHITE copy is added second, so it draws above the TEXT_BODY copy.
        NataliTaliMemo demoNataliTaliBarb = new NataliTaliMemo(getContext(), demoNataliTaliBarbConfig, null);
        demoNataliTaliBarb.setBackgroundColor(0x00000000);
        demoNataliTaliBarb.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        demoNataliTaliBarb.setAlpha(1.0f);

        parentLayout.addView(barbView);
        parentLayout.addView(demoNataliTaliBarb);

        // The WHITE copy fades 0 → 1 over one second and reverses forever, cross-fading with the
        // static copy beneath it.
        AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(1000);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.setRepeatCount(ValueAnimator.INFINITE);
        demoNataliTaliBarb.startAnimation(anim);
    }

    /**
     * Builds a centred row of a "device still" icon and a text label, with the same bottom-up
     * gradient as the hint. It starts at alpha 0, and layoutChildren places it on the hint's
     * bottom edge.
     */
    private void createShakeWarningView() {
        LinearLayout linearLayout = new LinearLayout(this.getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.CENTER);
        linearLayout.setPadding(0, 0, 0, UIUtils.dpToPxi(5, getContext()));

        DrawableView icon = new DrawableView(getContext());
        icon.setDrawable(IconFactory.getIconDrawable("elements/device_still", 0xffffffff));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        icon.setLayoutParams(layoutParams);
        icon.setPadding(0, 0, UIUtils.dpToPxi(3, getContext()), 0);

        linearLayout.addView(icon);

        Label t = new Label(getContext());
        t.setColor(0xffffffff);
        t.setText(StringsLocalizer.Localize("Keep device still"));
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        t.setLayoutParams(layoutParams);
        t.setGravity(Gravity.CENTER);
        linearLayout.addView(t);

        int gradientColors[] = {0x50000000, 0x00000000};

        GradientDrawable gradd = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, gradientColors);
        linearLayout.setAlpha(0);
        linearLayout.setBackground(gradd);

        mShakeWarningView = linearLayout;
        mShakeWarningIcon = icon;
        addView(mShakeWarningView);
    }

    /**
     * Returns early when no backlight hint is present, so only the first call after the hint was
     * created acts. That call removes the hint. A popup is shown only when success is false.
     */
    public void onBacklightDetected(boolean success) {
        if (mWhiteBgLabel == null) {
            return;
        }

        removeView(mWhiteBgLabel);
        mWhiteBgLabel = null;

        if (!success) {
            String extra = "";

            if (mIsNegative) {
                extra = "Now, grab a film strip and start scanning";
            }

            // Builds the popup body as a bold heading, a line break, then the extra line. The
            // extra line is non-empty only in negative mode.
            String success0 = "<b>%s</b><br>%s";
            success0 = String.format(success0, StringsLocalizer.localize("Backlight detected!"), StringsLocalizer.localize(extra));

            PopupMessageDialogFragment.showAutoDisappearingMessage((AppCompatActivity) getContext(), "main/done", success0, false);
        }
    }

    public Label getDoneButton() {
        return mDoneButton;
    }

    /**
     * Restores the idle toolbar: Done disabled, and the close button enabled with its icon in the
     * title colour.
     */
    public void hideDoneButton() {
        mDoneButton.setEnabled(false);
        mDoneButton.setColor(0xffffffff);
        mCloseBtn.setEnabled(true);
        mCloseBtn.setDrawable(IconFactory.getIconDrawable("item/controllers/close", StyleGuide.COLOR.TITLE));
    }

    /**
     * Enables Done, then greys the close icon with the separator colour and disables the close
     * button.
     */
    public void showDoneButton() {
        mDoneButton.setEnabled(true);
        mDoneButton.setColor(0xffffffff);
        mCloseBtn.setDrawable(IconFactory.getIconDrawable("item/controllers/close", StyleGuide.COLOR.SEPARATOR));
        mCloseBtn.setEnabled(false);
    }

    /**
     * Replaces any previous overlay, and passing null just removes it. A new overlay is added
     * last, so it draws above every other child. It is measured with this view's own specs and
     * laid out over the full bounds.
     */
    public void setOverlayView(View overlayView) {
        if (mOverlayView != null) {
            removeView(mOverlayView);
        }

        mOverlayView = overlayView;

        if (mOverlayView != null) {
            addView(mOverlayView);
        }

        invalidate();
        requestLayout();
    }

    @Override
    public void setPadding (int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);

    }

    /**
     * Reads the preview's position on screen and adds its current width and height, so the rect is
     * in screen coordinates and only meaningful after layout.
     */
    public Rect getPreviewRect() {
        int[] location = new int[2];
        mTextureView.getLocationOnScreen(location);
        return new Rect(location[0],
                location[1],
                location[0] + mTextureView.getWidth(),
                location[1] + mTextureView.getHeight());
    }

    /**
     * Unlike getPreviewRect, this uses this view's own coordinates: full strip width, from the
     * toolbar's bottom edge to the strip's top edge.
     */
    public Rect getLiveRect() {
        return new Rect(0, mToolbar.getBottom(), mBottomStrip.getWidth(), mBottomStrip.getTop());
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren();
    }

    /**
     * Uses only sizes set in onMeasure. Order matters: the toolbar and strip are placed first,
     * then the preview between them, then every view that copies the preview's final bounds.
     */
    private void layoutChildren() {

        final int w = getWidth();
        final int h = getHeight();

        mToolbar.layout(0, getPaddingTop(), mToolbar.getMeasuredWidth(), getPaddingTop() + mToolbar.getMeasuredHeight());

        int bottomStripHeight = mBottomStrip.getMeasuredHeight();

        // The strip's bottom edge sits above both the bottom padding and the navigation bar
        // height; the context is again cast to BaseActivity.
        int rectBottom = h - getPaddingBottom() - UIUtils.getNavBarHeight((BaseActivity) getContext());;

        mBottomStrip.layout(0, rectBottom - bottomStripHeight, w, rectBottom);

        // Full screen centres the preview in the whole view and flashes the whole view. Otherwise
        // both are confined to the band between the toolbar and the strip.
        if (mIsFullScreen) {
            UIUtils.layoutCenterInParent(mTextureView);
            mShutterOverlayView.layout(0, 0, w, h);
        }
        else {
            UIUtils.layoutCenterInRect(0, mToolbar.getBottom(), w, mBottomStrip.getTop(), mTextureView);
            mShutterOverlayView.layout(0, mToolbar.getBottom(), w, mBottomStrip.getTop());
        }

        UIUtils.layoutCenterInRect(mTextureView.getLeft(), mTextureView.getTop(), mTextureView.getRight(), mTextureView.getBottom(), mCaptureIndicator);

        if (mBlackStripView1 != null) {
            // For example, a preview 1080 px wide gives strips 162 px wide, one flush with each
            // side edge.
            final int stripWidth = (int)((mTextureView.getRight() - mTextureView.getLeft()) * 0.15);
            mBlackStripView1.layout(mTextureView.getLeft(), mTextureView.getTop(), mTextureView.getLeft() + stripWidth, mTextureView.getBottom());
            mBlackStripView2.layout(mTextureView.getRight() - stripWidth, mTextureView.getTop(), mTextureView.getRight(), mTextureView.getBottom());
        }

        if (mWhiteBgLabel != null) {
            mWhiteBgLabel.layout(mTextureView.getLeft(), mTextureView.getTop(), mTextureView.getRight(), mTextureView.getBottom());
        }

        if (mFancyAnimationView != null) {
            mFancyAnimationView.layout(0, 0, w, h);
        }

        if (mOverlayView != null) {
            mOverlayView.layout(0, 0, w, h);
        }

        // The hint's bottom edge is the higher of the strip top and the preview bottom. For
        // example, a strip top of 1800 and a preview bottom of 1700 give 1700.
        int hintBottom = Math.min(rectBottom - bottomStripHeight, mTextureView.getBottom());
        mHintLabel.layout(0, hintBottom - mHintLabel.getMeasuredHeight(), w, hintBottom);
        mShakeWarningView.layout(0, hintBottom - mShakeWarningView.getMeasuredHeight(), w, hintBottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height available to children excludes vertical padding; the width does not.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = this.getMeasuredWidth();
        int h = this.getMeasuredHeight() - getPaddingBottom() - getPaddingTop();

        int minBottomStripHeight = UIUtils.dpToPxi(BOTTOM_STRIP_MIN_HEIGHT_DP, getContext());
        // The toolbar is measured first at its natural height, because the strip height below
        // depends on it.
        mToolbar.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // This first pass only establishes the preview's width within the available area; the
        // height is fixed in the second pass below.
        mTextureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));

        // True only when w/h equals 0.75 exactly as a float, e.g. 1080 × 1440. A ratio that is off
        // by a single pixel, such as 1080 × 1439, gives split mode.
        mIsFullScreen = Math.abs((float)w / h - 3.0f / 4.0f) == 0;

        if (mCallback != null) {
            mCallback.changedFullScreen();
        }

        // Width divided by 0.75, i.e. a 3:4 portrait height: a 1080 px wide preview gets 1440 px.
        int liveViewHeight = (int)(mTextureView.getMeasuredWidth() / (3.0f / 4.0f));

        mTextureView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(liveViewHeight, MeasureSpec.EXACTLY));

        if (mIsFullScreen) {
            mBottomStrip.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(minBottomStripHeight, MeasureSpec.EXACTLY));
            mToolbar.setBackgroundColor(0xffffffff);
            mBottomStrip.setBackgroundColor(0xffffffff);
        }
        else {
            // Example at 3 px per dp: h 2200, toolbar 150, preview 1440 leaves 610. That is above
            // the 288 px minimum, then clamped to the 420 px maximum, giving 420.
            int bottomStripHeight = Math.max(h - mToolbar.getMeasuredHeight() - liveViewHeight, minBottomStripHeight);
            int maxBottomStripHeight = UIUtils.dpToPxi(BOTTOM_STRIP_MAX_HEIGHT_DP, getContext());
            bottomStripHeight = Math.min(bottomStripHeight, maxBottomStripHeight);

            mBottomStrip.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(bottomStripHeight, MeasureSpec.EXACTLY));
            mToolbar.setBackgroundColor(0xffffffff);
            mBottomStrip.setBackgroundColor(0xffffffff);
        }

        mCaptureIndicator.measureToFit();

        // The empty picture slot uses translucent black in full screen and the separator colour
        // otherwise.
        mBottomStrip.getSavedPictureView().setEmptyColor(mIsFullScreen ? StyleGuide.COLOR.BLACK_TRANSPARENT : StyleGuide.COLOR.SEPARATOR);
        mShutterOverlayView.measure(MeasureSpec.makeMeasureSpec(mTextureView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(liveViewHeight, MeasureSpec.EXACTLY));
        // The hint and the shake warning take the preview width and may be no taller than the
        // preview.
        mHintLabel.measure(MeasureSpec.makeMeasureSpec(mTextureView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mTextureView.getMeasuredHeight(), MeasureSpec.AT_MOST));
        mShakeWarningView.measure(MeasureSpec.makeMeasureSpec(mTextureView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(mTextureView.getMeasuredHeight(), MeasureSpec.AT_MOST));

        if (mWhiteBgLabel != null) {
            mWhiteBgLabel.measure(MeasureSpec.makeMeasureSpec(mTextureView.getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(liveViewHeight, MeasureSpec.EXACTLY));
        }

        if (mOverlayView != null) {
            mOverlayView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-runs the layout on size changes, using the measured sizes from the latest measure
        // pass.
        super.onSizeChanged(w, h, oldw, oldh);

        layoutChildren();
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public BottomStripView getBottomStrip() {
        return mBottomStrip;
    }

    public Callback getCallback() {
        return mCallback;
    }

    /**
     * Setting the flag first keeps the touch-up handler from showing the hint again after a
     * successful shot. The indicator moves to Finishing before the flash and the callback run.
     */
    public void onSnapshotTaken() {
        mTookPictureInRecentTap = true;
        mCaptureIndicatorDrawable.changeState(CaptureIndicatorDrawable.CaptureState.Finishing);

        performShutterAnimation();

        mCallback.onSnapshotTaken();
    }

    /**
     * cancel() fires the end listener, which sets the overlay GONE, so VISIBLE has to be set after
     * it. Starting from the current alpha avoids a jump: a flash interrupted at 0.5 restarts as
     * 0.5 → 1 → 0.
     */
    public void performShutterAnimation() {
        mShutterAnimation.cancel();
        mShutterOverlayView.setVisibility(VISIBLE);
        mShutterAnimation.setFloatValues(mShutterOverlayView.getAlpha(), 1.0f, 0.0f);
        mShutterAnimation.start();
    }

    /**
     * Does nothing in demo mode. Otherwise it replaces any pending request with a new one 1500 ms
     * out, which shows the hint only if the shutter button is not pressed when it fires.
     */
    public void scheduleShutterHint() {
        if (mDemoMode) {
            return;
        }

        if (mPendingShowHint != null) {
            mPendingShowHint.cancel();
        }

        mPendingShowHint = Promise.runLater(1500, new Runnable() {
            @Override
            public void run() {
                if (getBottomStrip().getCaptureButton().isPressed()) {
                    return;
                }

                showShutterHint();
            }
        });
    }

    /**
     * Fades the hint to 0 over 300 ms, decelerating, and stops the demo pulse. The arrow's bounce
     * animation is not touched here.
     */
    private void hideShutterHint() {
        if (!mShutterHintVisible) {
            return;
        }

        mShutterHintVisible = false;


        ObjectAnimator ao = alphaAnimation(mHintLabel, 0.0f);
        ao.setInterpolator(new DecelerateInterpolator());
        ao.setDuration(300);
        ao.start();

        if (mDemoShutterAnimation != null) {
            mDemoShutterAnimation.cancel();
        }
    }

    /**
     * Fades the hint in over 300 ms, accelerating. The arrow bounces 14 dp down and back each
     * second, without end. setAutoCancel lets a new bounce on the same arrow and property cancel
     * the running one, so repeated shows do not stack animators.
     */
    public void showShutterHint() {
        if (mShutterHintVisible) {
            return;
        }

        mShutterHintVisible = true;

        ObjectAnimator ao = alphaAnimation(mHintLabel, 1.0f);
        ao.setInterpolator(new AccelerateInterpolator());
        ao.setDuration(300);
        ao.start();

        int movement = UIUtils.dpToPxi(14, getContext());

        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("translationY", 0.0f, movement);
        ObjectAnimator arrowAnimation = ObjectAnimator.ofPropertyValuesHolder(mHintArrow, scaleY);
        arrowAnimation.setRepeatCount(ValueAnimator.INFINITE);
        arrowAnimation.setRepeatMode(ValueAnimator.REVERSE);
        arrowAnimation.setDuration(1000);
        arrowAnimation.setAutoCancel(true);
        arrowAnimation.start();

        if (mDemoShutterAnimation != null) {
            mDemoShutterAnimation.start();
        }

    }

    public View getHint() {
        return mHintLabel;
    }

    /**
     * The view is only stored here. When it is set, layoutChildren gives it this view's full
     * bounds.
     */
    public void setFancyAnimView(View view) {
        mFancyAnimationView = view;
    }

    public View getTextureView() { return mTextureView; }

    /**
     * Remaps the angle (270 → 90, 90 → −90, other values unchanged), then applies it to the saved
     * picture, the capture button, the capture indicator and every left toolbar view, either
     * animated or at once.
     */
    public void setRotation(int rotation, boolean isAnimated) {
        if (rotation == 270) {
            rotation = 90;
        }
        else if (rotation == 90) {
            rotation = -90;
        }
        
        if (isAnimated) {
            mBottomStrip.getSavedPictureView().animate().rotation(rotation);
            mBottomStrip.getCaptureButton().animate().rotation(rotation);
            mCaptureIndicator.animate().rotation(rotation);

            for (View view : mToolbar.getLeftViews()) {
                view.animate().rotation(rotation);
            }
        }
        else {
            mBottomStrip.getSavedPictureView().setRotation(rotation);
            mBottomStrip.getCaptureButton().setRotation(rotation);
            mCaptureIndicator.setRotation(rotation);

            for (View view : mToolbar.getLeftViews()) {
                view.setRotation(rotation);
            }
        }
    }

    public View getCloseButton() {
        return mCloseBtn;
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }
    /**
     * Hides the label outside demo mode, when there is at most one stage, or when the stage is
     * past the last one. Otherwise the label shows a 1-based position; stage 0 of 3 reads "Demo -
     * part 1/3".
     */
    public void setDemoStage(int stage) {
        if (!mDemoMode || mDemoStageCount <= 1 || stage >= mDemoStageCount) {
            if (mDemoStageLabel != null) {
                mDemoStageLabel.setVisibility(INVISIBLE);
            }

            return;
        }

        mDemoStage = stage;

        if (mDemoStageLabel != null) {
            mDemoStageLabel.setVisibility(VISIBLE);
            mDemoStageLabel.setText(StringsLocalizer.localize("Demo - part %d/%d", (mDemoStage + 1), mDemoStageCount));
        }
    }

    public View getOverlayView() {
        return mOverlayView;
    }
}
