/*
 * Runs a multi-page onboarding screen inside one fragment. switchToPage builds each page into a
 * fresh FrameLayout and slides it over the previous one, and mActivePage records which page is
 * showing. Forward moves go through onNextTapped, which is called by buttons, tip actions, skip
 * and account listeners. Backward moves go through onBack, and both paths can step over the
 * benefits page or finish through close(), which runs the close callback. The camera demo page
 * hosts a child CameraXDemoFragment and cycles its tips through playCameraVideo, driven by two
 * local broadcasts that onStart and onStop register and unregister again. Page texts come from an
 * onboarding_texts.json asset, and a five-second timer can reveal the skip label during demo
 * playback.
 */
package com.dordanor.OnBoarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.AccountController;
import com.dordanor.Account.AccountView;
import com.dordanor.Application;
import com.dordanor.BaseMainActivity;
import com.dordanor.CameraNew.CameraXDemoFragment;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.GDPRForms;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import unnamed.CircleDrawable;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ScaleMode;

/**
 * Onboarding flow: intro page, camera demo, benefits and GDPR pages.
 */
public class OnBoardingFragment extends BaseOnBoardingFragment {

    /**
     * Loads the page texts once per instance. If the asset is missing or malformed, mTextsJson
     * stays an empty object: the tagline then resolves to an empty string through optString, and
     * playCameraVideo finds no tips and shows no overlay.
     */
    public OnBoardingFragment(BaseMainActivity activity, Runnable closeCallback) {
        super(activity, closeCallback);
        mSkipBtnTimer = null;
        mTextsJson = new JSONObject();
        // A null result is handled by the check below, which leaves the empty object in place
        // rather than failing construction.
        String jsonText = AssetsUtils.loadJsonFromAssets(Application.get(), "onboarding_texts.json");
        try {
            if (jsonText != null) {
                mTextsJson = new JSONObject(jsonText);
            }
        } catch (JSONException ignored) {
        }
    }

    /**
     * Used by the system when the fragment is re-created: the activity is taken again when
     * attached, and the activity hands the close callback back.
     */
    public OnBoardingFragment() {
        this(null, null);
    }

    // Constants
    private static final String TAG = "OnBoardingFragment";
    /**
     * Keys into the texts JSON: tips is an array with one object per demo stage, each read with
     * the Icon, Title, Text and Button keys, while tagLine is a top-level string for the intro
     * page.
     */
    private static final String KEY_TIPS = "tips";
    private static final String KEY_TAGLINE = "tagLine";
    private static final String KEY_ICON = "Icon";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_TEXT = "Text";
    private static final String KEY_BUTTON = "Button";

    // Member vars
    private int mActivePage;
    /**
     * Set to 2 in onCreateView. onBack and onNextTapped compare neighbouring page numbers against
     * it to step over the benefits page when shouldSkipOnBoardBenefits() is true.
     */
    private int mBenefitsPageIndex;
    private FrameLayout mPageView;
    private Label mSkipBtn;
    /**
     * Set by startWithDemo(). When true, the flow opens on page 1, leaving page 1 in either
     * direction closes the fragment, the skip-hiding rules are not applied, and close() neither
     * marks the tutorial shown nor logs completion.
     */
    private boolean mStartWithDemo;
    private Timer mSkipBtnTimer = null;
    /**
     * Index into the tips array and the stage passed to the camera fragment. generateDemoPage
     * resets it to 0, and the CameraResume receiver increments it.
     */
    private int mCameraDemoStage;
    private AccountView mAccountView;
    private BroadcastReceiver mCameraDoneReceiver;
    private BroadcastReceiver mCameraResumeReceiver;
    /**
     * The tip overlay currently attached to the demo page; it is null while a demo video plays.
     */
    private NataliTaliMemo mCameraDemoMemo;
    /**
     * Null whenever the demo page is not showing, because removeVideos() stops the fragment,
     * removes it and drops this reference on every page switch and on close.
     */
    private CameraXDemoFragment mCameraFragment;

    private JSONObject mTextsJson = new JSONObject();

    /**
     * Builds the benefits page around an AccountView padded by the navigation bar height. The view
     * is kept in mAccountView so that close() can destroy it and the skip popup's second action
     * can scroll it back to the top.
     */
    private void generateBenefitsPage(ViewGroup parent) {
        AccountView accountView = new AccountView(getActivity(), true, null);
        accountView.setOrigin("ONBOARD", true, false, null);
        accountView.setPadding(0, 0, 0, UIUtils.getNavBarHeight(getActivity()));

        parent.addView(accountView);
        mAccountView = accountView;
        accountView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
        EventLogger.logEvent("ONBOARD_SHOW_BENEFITS");

    }

    private static final String DEMO_VIDEO_1 = "DemoPhone.mp4";
    private static final String DEMO_VIDEO_2 = "DemoPhone2.mp4";

    /**
     * Only switchToPage calls this, and it runs removeVideos() first, so the camera fragment is
     * created here on each visit to the demo page.
     */
    private void generateDemoPage(final ViewGroup parent) {
        if (mCameraFragment == null) {
            mCameraFragment = new CameraXDemoFragment(mActivity);
        } else {
            mCameraFragment.reset();
        }

        // Starting at stage 0 selects the first tip and DEMO_VIDEO_1 in prepareCameraVideo.
        mCameraDemoStage = 0;
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.setReorderingAllowed(true);
        fragmentTransaction.add(parent.getId(), mCameraFragment, "CameraXDemoFragment");
        // Committing now rather than asynchronously attaches the camera fragment to the page
        // container before the posted runnable below asks it to prepare and play.
        fragmentTransaction.commitNowAllowingStateLoss();

        // Posting to the root view defers the first tip until after the current message, when the
        // new page and the fragment are in place.
        requireView().post(new Runnable() {
            @Override
            public void run() {
                prepareCameraVideo();
                playCameraVideo(parent);
            }
        });
    }

    /**
     * Shows the tip overlay for mCameraDemoStage. Its button either moves to the next page on the
     * final stage, or removes the overlay, starts the skip timer and plays the video. For
     * non-final stages it also wires the CameraDone broadcast, which calls this method again, and
     * the CameraResume broadcast, which advances the stage and preloads the next video.
     */
    private void playCameraVideo(final ViewGroup parent) {
        Log.d(TAG, "playCameraVideo for stage: " + mCameraDemoStage);
        JSONObject jsonData = null;
        try {
            // getJSONArray throws when tips is absent, and getJSONObject throws when the stage is
            // past the end of the array. Either way jsonData stays null and the method returns
            // without an overlay or receivers.
            jsonData = mTextsJson.getJSONArray(KEY_TIPS).getJSONObject(mCameraDemoStage);
        } catch (JSONException e) {
            Log.e(TAG, "Unable to load onboarding tips " + e.getMessage());
        }
        if (jsonData == null) return;

        // Cancels any pending skip reveal, so the skip label is not brought up over a tip that is
        // waiting for the user.
        stopSkipTimer();
        // Passes the overlay template path together with this tip's icon, title, text lines and
        // button label, and hands the resulting string to the memo view.
        String demoJson = AssetsUtils.loadJsonFromAssets(getActivity(), "memos/onboard_overlay.json",
                jsonData.optString(KEY_ICON),
                jsonData.optString(KEY_TITLE),
                AssetsUtils.extractStringArrFromJson(jsonData, KEY_TEXT),
                jsonData.optString(KEY_BUTTON)
        );

        NataliTaliMemo memo = new NataliTaliMemo(getActivity(), demoJson,
                new NataliTaliMemo.OnActionListener() {
                    @Override
                    public void onAction(String action) {

                        // The memo can outlive the camera fragment, because a page switch or close
                        // clears mCameraFragment while the overlay's listener is still reachable.
                        if (null == mCameraFragment) {
                            Log.w(TAG, "Memo action, but no camera controller");
                            return;
                        }
                        mCameraFragment.setDemoStage(mCameraDemoStage);
                        mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                        // On the final stage the tip's button advances the onboarding instead of
                        // playing another video; on earlier stages the event logged is numbered
                        // from 1.
                        if (mCameraDemoStage == Application.get().getResources().getInteger(R.integer.demoStageCount)) {
                            onNextTapped();
                        } else {
                            EventLogger.logEvent("ONBOARD_SHOW_ME_STAGE_" + (mCameraDemoStage + 1));

                            // Remove the tip overlay and play the demo video
                            parent.removeView(mCameraDemoMemo);
                            // Starts the skip timer, so the skip label becomes visible five
                            // seconds into playback unless the camera's fancy animation is
                            // running.
                            startSkipTimer();

                            // Cleared so that the field refers only to an overlay that is actually
                            // attached.
                            mCameraDemoMemo = null;
                            mCameraFragment.playVideo();
                        }
                    }
                });
        mCameraDemoMemo = memo;

        int margin = (int) mActivity.getResources().getDimension((R.dimen.default_margin));
        memo.setPadding(margin, 0, margin, 0);
        memo.setBackgroundColor(StyleGuide.COLOR.POPUP_BACKGROUND);
        memo.setClickable(false);
        parent.addView(memo);
        // The status bar takes the overlay's colour while a tip is shown. The memo action and
        // onBack set it back to transparent.
        mActivity.getWindow().setStatusBarColor(StyleGuide.COLOR.POPUP_BACKGROUND);

        if (mCameraDemoStage == 1)
            EventLogger.logEvent("ONBOARD_DEMO_STAGE_2");

        // No receivers are registered on the final stage, so nothing follows the last tip except
        // its own button.
        if (mCameraDemoStage == Application.get().getResources().getInteger(R.integer.demoStageCount)) {
            EventLogger.logEvent("ONBOARD_DEMO_STAGE_3");
        } else {
            // The previous receiver is unregistered before the field is overwritten; otherwise it
            // would stay registered with no reference left to remove it.
            if (mCameraDoneReceiver != null)
                LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);
            mCameraDoneReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Each CameraDone broadcast is handled once: the receiver removes itself, and
                    // the recursive call registers a fresh one if another stage remains.
                    LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);
                    playCameraVideo(parent);
                }
            };
            LocalBroadcastManager.getInstance(Application.get()).registerReceiver(
                    mCameraDoneReceiver, new IntentFilter("CameraXActivity.CameraDone"));

            if (mCameraResumeReceiver != null)
                LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraResumeReceiver);
            mCameraResumeReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Unregisters itself and then advances the stage. The next CameraDone then
                    // shows the tip for the new stage, and prepareCameraVideo picks DEMO_VIDEO_2
                    // for it.
                    LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(this);
                    mCameraDemoStage++;
                    prepareCameraVideo();
                }
            };

            LocalBroadcastManager.getInstance(Application.get()).registerReceiver(
                    mCameraResumeReceiver, new
                            IntentFilter("CameraFancyAnimationView.CameraResume"));
        }
    }

    /**
     * Stage 0 maps to DEMO_VIDEO_1 and every later stage maps to DEMO_VIDEO_2. Nothing happens
     * when no camera fragment is attached.
     */
    private void prepareCameraVideo() {
        String videoName = mCameraDemoStage == 0 ? DEMO_VIDEO_1 : DEMO_VIDEO_2;
        if (mCameraFragment != null) {
            mCameraFragment.prepareVideo(videoName);
        }
    }

    /**
     * Builds the intro page from onboarding_page1: it wires Google sign-in, quick start, bundle
     * login and the terms footer, adjusts anchors for RTL, and fades the controls in. The fade is
     * animated on the first visit and instant on later visits.
     */
    private void generateVideoPage(final ViewGroup parent) {
        Context context = parent.getContext();

        View v = LayoutInflater.from(context).inflate(R.layout.onboarding_page1, parent, false);
        ConstraintLayout contentArea = (ConstraintLayout) v;

        mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);

        // When sign-up is incomplete, the Google button shows and the quick-start button is
        // INVISIBLE, so it still keeps its layout space. Otherwise the Google button is GONE and
        // quick start shows.
        boolean needSign = !AccountView.isUserSignupComplete();

        final Label googleLogin = (Label) contentArea.findViewById(R.id.google_sign_in_button);
        googleLogin.setText(StringsLocalizer.localize("Sign in with Google"));
        // The three sign-in outcomes diverge: a login closes onboarding entirely, a sign-up
        // continues as a quick start would, and a cancel only logs.
        googleLogin.setOnClickListener(view -> {
            EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_POPUP");
            mActivity.doGoogleSignin(new AccountController.BundleLoginListener() {
                @Override
                public void afterCancel() {
                    EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_CANCEL");
                }

                @Override
                public void afterLogin() {
                    EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SIGNIN");
                    close();
                }

                @Override
                public void afterSignup() {
                    EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SIGNUP");
                    onStartOnboard();
                }
            });
        });

        Label startButton = (Label) contentArea.findViewById(R.id.start);
        startButton.setText(StringsLocalizer.Localize("Quick start"));
        startButton.setOnClickListener(view -> {
            // Prevent repeated taps
            startButton.setOnClickListener(null);

            onStartOnboard();
        });
        // Widens the quick-start button to 65dp on each side while keeping its existing top
        // padding for both top and bottom.
        int startButtonPadding = UIUtils.dpToPxi(65, startButton.getContext());
        int buttonPaddingTop = startButton.getPaddingTop();
        startButton.setPadding(startButtonPadding, buttonPaddingTop, startButtonPadding, buttonPaddingTop);

        googleLogin.setVisibility(needSign ? View.VISIBLE : View.GONE);
        startButton.setVisibility(needSign ? View.INVISIBLE : View.VISIBLE);

        final Label tagline = (Label) contentArea.findViewById(R.id.tagline);
        // The tagline text comes from the texts JSON; when the key is missing, optString yields an
        // empty string.
        tagline.setText(StyleGuide.formatString(StringsLocalizer.localize(mTextsJson.optString(KEY_TAGLINE))));

        final Label appnameLabel = (Label) contentArea.findViewById(R.id.appname);
        if (appnameLabel != null) {
            appnameLabel.setText(Application.get().getAppName(true));
        }

        // In RTL languages the layout's start anchors are swapped for end anchors on the clone,
        // and applyTo writes the result back. The start button and app name always move, and the
        // Google and bundle links move only in the mini app.
        if (StyleGuide.isRTLLanguage()) {
            ConstraintSet set = new ConstraintSet();
            set.clone(contentArea);
            set.clear(R.id.start, ConstraintSet.START);
            set.connect(R.id.start, ConstraintSet.END, contentArea.getId(), ConstraintSet.END);

            if (appnameLabel != null) {
                set.clear(R.id.appname, ConstraintSet.START);
                set.connect(R.id.appname, ConstraintSet.END, contentArea.getId(), ConstraintSet.END);
            }

            if (Application.get().isMiniApp()) {
                // Align the bottom links to RTL
                set.clear(R.id.google_sign_in_button, ConstraintSet.START);
                set.connect(R.id.google_sign_in_button, ConstraintSet.END, contentArea.getId(), ConstraintSet.END);

                set.clear(R.id.bundle_login, ConstraintSet.START);
                set.connect(R.id.bundle_login, ConstraintSet.END, contentArea.getId(), ConstraintSet.END);

            }

            set.applyTo(contentArea);
        }


        // Only the second phrase is wrapped in underline tags, which are passed on to
        // StyleGuide.formatString.
        String bundleLoginText = String.format("%s <u>%s</u>",
                StringsLocalizer.localize("Got the scanning suite?"),
                StringsLocalizer.localize("Log in here."));

        TextView reTxtView = (TextView) contentArea.findViewById(R.id.bundle_login);
        reTxtView.setText(StyleGuide.formatString(bundleLoginText, "", -1));
        reTxtView.setOnClickListener(view -> onBundleLogin());

        // The bundle-login link is hidden in the mini app, and whenever the user is already logged
        // in or has completed sign-up.
        if (Application.get().isMiniApp() || CloudUploader.isLoggedIn() || AccountView.isUserSignupComplete()) {
            reTxtView.setVisibility(View.GONE);
        }


        TextView footerTxtView = (TextView) contentArea.findViewById(R.id.footer_text);
        CharSequence fterText = StyleGuide.formatString(StringsLocalizer.localize("By entering I agree to the <u>terms of use</u> and acknowledge the use of some diagnostic information anonymously"), "s", -1);
        footerTxtView.setText(fterText);
        footerTxtView.setOnClickListener(view -> onTerms());

        final View footer = (View) contentArea.findViewById(R.id.footer);
        // Bottom padding equal to the navigation bar height keeps the footer above the system
        // navigation.
        footer.setPadding(0, 0, 0, UIUtils.getNavBarHeight(getActivity()));

        final DrawableView logoView = (DrawableView) contentArea.findViewById(R.id.logo);
        logoView.setDrawable(IconFactory.getIconDrawable("elements/onboarding1", Color.WHITE));
        logoView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // The logo's resting position is 80dp above its layout position; it is applied as
        // translationY.
        float targetLogoY = UIUtils.dpToPxi(-80, context);
        logoView.setVisibility(Application.get().isMiniApp() ? View.GONE : View.VISIBLE);

        parent.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setupFirstPageBG(contentArea);
        // mVideoAlreadyPlayed is set at the end of the delayed block, so on a return visit the
        // logo starts at its resting offset instead of animating there.
        if (mVideoAlreadyPlayed) {
            logoView.setTranslationY(targetLogoY);
        }
        // Expand logo and then show signin/quick buttons
        Promise.runLater(300, () -> {

            // Runs 300ms after the page is added. By then switchToPage has assigned this page's
            // skip label to mSkipBtn, so the references to mSkipBtn below reach the right view.
            if (mVideoView != null) {
                mVideoView.resume();
            }

            // On return visits every control is faded in with zero duration and delay, and the
            // skip label appears at once, but only when sign-in is still needed.
            if (mVideoAlreadyPlayed) {
                googleLogin.animate().alpha(1.0f).setDuration(0).setStartDelay(0);
                startButton.animate().alpha(1.0f).setDuration(0).setStartDelay(0);
                tagline.animate().alpha(1.0f).setDuration(0).setStartDelay(0);
                reTxtView.animate().alpha(1.0f).setDuration(0).setStartDelay(0);
                footerTxtView.animate().alpha(1.0f).setDuration(0).setStartDelay(0);
                if (appnameLabel != null) {
                    appnameLabel.animate().alpha(1.0f).setDuration(0).setStartDelay(0);
                }
                if (needSign) {
                    mSkipBtn.setVisibility(View.VISIBLE);
                    mSkipBtn.setAlpha(1.0f);
                }
                if (mVideoView != null) {
                    mVideoView.setBackgroundColor(Color.BLACK);
                }
            } else {
                // First visit: the logo shrinks from 1.2 to 1.0 scale while rising over 1000ms,
                // and the tagline and app name fade in over 400ms after a 1000ms delay.
                logoView.setScaleX(1.2f);
                logoView.setScaleY(1.2f);
                logoView.animate().scaleX(1.0f).scaleY(1.0f).translationY(targetLogoY).
                        setDuration(1000).start();

                tagline.animate()
                        .setDuration(400)
                        .setStartDelay(1000)
                        .alpha(1.0f)
                        .start();
                if (appnameLabel != null) {
                    appnameLabel.animate()
                            .setDuration(400)
                            .setStartDelay(1000)
                            .alpha(1.0f)
                            .start();
                }

                // The buttons fade over 1000ms after a 500ms delay. Counting the outer 300ms and
                // this 1200ms, they are fully visible about 3000ms after the page is built.
                Promise.runLater(1200, () -> {

                    googleLogin.animate().alpha(1.0f).setDuration(1000).setStartDelay(500);
                    if (needSign) {
                        // Resizes the skip label: with 56dp and 10dp, its height is 36dp. The top
                        // margin is based on the window top margin here, rather than the status
                        // bar height that switchToPage uses.
                        int size = UIUtils.dpToPxi(56, getActivity());
                        int margin = UIUtils.dpToPxi(10, getActivity());
                        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT,
                                size - (margin * 2),
                                Gravity.RIGHT | Gravity.TOP);
                        layoutParams.setMargins(margin, UIUtils.getWindowTopMargin(getActivity()) + margin,
                                margin, margin);

                        mSkipBtn.setLayoutParams(layoutParams);
                        mSkipBtn.setVisibility(View.VISIBLE);
                        mSkipBtn.setAlpha(0.0f);
                        mSkipBtn.animate().alpha(1.0f).setDuration(1000).setStartDelay(500);
                    }
                    startButton.animate().alpha(1.0f).setDuration(1000).setStartDelay(500);
                    footerTxtView.animate().alpha(1.0f).setDuration(1000).setStartDelay(500);
                    reTxtView.animate().alpha(1.0f).setDuration(1000).setStartDelay(500);

                });
            }

            // Marks the intro animation as done, so later visits to page 0 take the instant
            // branch.
            mVideoAlreadyPlayed = true;
        });

    }

    /**
     * Reached from onStartOnboard for landing-page installs. It releases videos and records the
     * tutorial as shown before opening the account screen.
     */
    private void goToLogin() {
        removeVideos();
        markTutorialShown();
        mActivity.gotoAccountController("TAB", false, null);
    }

    /**
     * True if any of these holds: the ONBOARD_SKIP_SUBSCRIBE test flag is 1, NoShowBenefits is 1,
     * the user is an affiliate, the user is logged in, or the bundle is upgraded in the mini app.
     * The assignment inside the condition captures only the first test; every other case sets true
     * in the body, so the result is the OR of all five.
     */
    private boolean shouldSkipOnBoardBenefits() {
        boolean testValue;
        if ((testValue = (1 == Library.getABTestsPrefs().getInt("ONBOARD_SKIP_SUBSCRIBE", 0))) ||
                (1 == Library.getDefaultUserPrefs().getInt("NoShowBenefits", 0)) ||
                AccountView.isAffiliateUser()
                || CloudUploader.isLoggedIn() || (CloudUploader.isBundleUpgraded() && Application.get().isMiniApp())) {
            testValue = true;
        }

        return testValue;
    }

    /**
     * Builds the page in a new FrameLayout and slides it in over the current one. Page numbers: 0
     * intro, 1 camera demo, 2 benefits (mBenefitsPageIndex), 3 GDPR. removeVideos() runs first,
     * which stops, removes and drops the camera fragment, so each visit to the demo page gets a
     * new CameraXDemoFragment.
     */
    private void switchToPage(int pageNumber, final ViewGroup parent) {
        // The back icon's left margin is 15 scaled pixels; for example, a scaledDensity of 3 gives
        // 45px.
        float scaledDensity = mActivity.getResources().getDisplayMetrics().scaledDensity;
        float backLeftMargin = scaledDensity * 15.0f;

        // Stops and detaches the previous page's camera fragment before the new page is built.
        removeVideos();

        FrameLayout newPage = new FrameLayout(mActivity);
        // The generated id lets generateDemoPage use this page as the container for its fragment
        // transaction.
        newPage.setId(View.generateViewId());
        newPage.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        parent.addView(newPage);

        if (0 == pageNumber) {
            generateVideoPage(newPage);
        }

        if (1 == pageNumber) {
            // Show me how - click to bubble
            EventLogger.logEvent("ONBOARD_DEMO");
            generateDemoPage(newPage);
        }

        if (3 == pageNumber) {
            generateGDPRPage(newPage);
        }

        if (2 == pageNumber) {
            generateBenefitsPage(newPage);
        }

        int btnSize = UIUtils.dpToPxi(56, getActivity());
        int btnMargin = UIUtils.dpToPxi(10, getActivity());

        // Subtracting both margins gives 56dp minus 20dp, so the skip and back controls are 36dp
        // high.
        btnSize -= btnMargin * 2;
        // Pages 0 to 2 get a skip label; the GDPR page does not. On page 0 the label has a
        // transparent fill with a white outline and starts INVISIBLE until the intro animation
        // reveals it. Pages 1 and 2 use a translucent black fill with no outline.
        if ((0 == pageNumber) || (1 == pageNumber) || (2 == pageNumber)) {
            Label skip = new Label(getActivity());
            skip.setText(StyleGuide.formatString(StringsLocalizer.Localize("Skip"), "regular", -1));
            skip.setColor(Color.WHITE);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    btnSize,
                    Gravity.RIGHT | Gravity.TOP);
            layoutParams.setMargins(btnMargin, UIUtils.getStatusBarHeight() + btnMargin,
                    btnMargin, btnMargin);

            skip.setLayoutParams(layoutParams);

            int skipMargin = (int) mActivity.getResources().getDimension((R.dimen.big_space));
            skip.setPadding(skipMargin, 0, skipMargin, 0);
            skip.setGravity(Gravity.CENTER);

            Drawable bg = ContextCompat.getDrawable(mActivity, R.drawable.rounded_rectangle);
            if (bg instanceof GradientDrawable) {
                GradientDrawable shape = (GradientDrawable) bg;
                shape.setColor(0 == pageNumber ? Color.TRANSPARENT : StyleGuide.COLOR.BLACK_TRANSPARENT);
                shape.setStroke(UIUtils.dpToPxi(1, getActivity()), 0 == pageNumber ? Color.WHITE : Color.TRANSPARENT);
            }
            skip.setBackground(UIUtils.createRippleBackground(bg, false));
            skip.setOnClickListener(
                    view -> {
                        skip();
                    }
            );
            // Each page's label replaces mSkipBtn, which the skip timer, the intro animation and
            // skip() act on.
            mSkipBtn = skip;
            if (0 == pageNumber)
                skip.setVisibility(View.INVISIBLE);

            newPage.addView(skip);

            // Outside demo-only mode, the demo page's skip is hidden until the
            // ONBOARD_DEMO_STAGE_3 event has occurred for this user, and the benefits page's skip
            // is hidden when the ONBOARD_DISABLE_SKIP_SUBSCRIBE flag is 1. On the demo page the
            // skip timer can still reveal it later.
            if (!mStartWithDemo) {
                boolean shouldDisable = false;
                if (pageNumber == 1)
                    shouldDisable = !CloudUploader.eventOccuredToUser("ONBOARD_DEMO_STAGE_3");
                if (pageNumber == 2)
                    shouldDisable = (1 == Library.getABTestsPrefs().getInt("ONBOARD_DISABLE_SKIP_SUBSCRIBE", 0));

                if (shouldDisable) {
                    try {
                        mSkipBtn.setVisibility(View.INVISIBLE);
                    } catch (Exception ignored) {
                    }
                }
            }

        }

        // Every page after the intro gets a back icon at the top left; its left margin is
        // overridden by the scaled 15-pixel value.
        if (pageNumber > 0) {
            DrawableView closeView = new DrawableView(getActivity());
            closeView.setDrawable(IconFactory.getIconDrawable("navigation/back_circle", Color.WHITE));
            closeView.setScaleType(ScaleMode.Center);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    btnSize,
                    btnSize,
                    Gravity.LEFT | Gravity.TOP);
            layoutParams.setMargins(btnMargin, UIUtils.getStatusBarHeight() + btnMargin,
                    btnMargin, btnMargin);

            layoutParams.leftMargin = (int) backLeftMargin;

            closeView.setLayoutParams(layoutParams);
            closeView.setOnClickListener(v -> onBack());
            newPage.addView(closeView);
            closeView.setBackground(
                    UIUtils.createRippleBackground(new CircleDrawable(StyleGuide.COLOR.BLACK_TRANSPARENT), false));
        }

        FrameLayout oldPage = mPageView;
        if (oldPage != null) {
            // Going back keeps the old page on top while it slides fully off to the right, and the
            // new page starts a quarter width to the left. Going forward, the new page enters from
            // the right edge while the old one drifts a quarter width left. With a width of 1080,
            // for example, the new page starts at 1080 and the old page ends at -270, both over
            // 300ms. The first page has no old page and is not animated.
            if (pageNumber < mActivePage) {
                // Going back: keep the old page on top while it slides out
                parent.bringChildToFront(oldPage);
            }

            // Animate!
            newPage.setTranslationX(pageNumber >= mActivePage ?
                    parent.getWidth() : -parent.getWidth() / 4.0f);

            oldPage.animate()
                    .translationX(pageNumber >= mActivePage ?
                            -parent.getWidth() / 4.0f : parent.getWidth())
                    .setDuration(300)
                    .withEndAction(() -> parent.removeView(oldPage))
                    .start();

            newPage.animate()
                    .translationX(0)
                    .setDuration(300)
                    .start();
        }

        // Updated only after the transition is set up, because the direction checks above compare
        // against the previous page.
        mActivePage = pageNumber;
        mPageView = newPage;
    }

    // public methods
    @Override
    public void close() {
        // Tears down in order: videos, the skip timer, then the account view. Completion is
        // recorded only outside demo-only mode, and then control is handed to the close callback.
        removeVideos();
        stopSkipTimer();
        if (mAccountView != null)
            mAccountView.onDestroy();
        if (!mStartWithDemo) {
            markTutorialShown();
            EventLogger.logEvent("ONBOARD_COMPLETED");
        }
        mCloseCallback.run();
    }

    public boolean onBack() {
        // Back is consumed but ignored while the camera's fancy animation runs; on the intro page
        // it is reported as not handled.
        if ((mCameraFragment != null) && mCameraFragment.isFancyAnimRunning())
            return true;
        if (0 == mActivePage)
            return false;

        stopSkipTimer();
        mActivity.getWindow().setStatusBarColor(Color.TRANSPARENT);

        if (1 == mActivePage) {
            EventLogger.logEvent("ONBOARD_BACK_STAGE_" + (mCameraDemoStage + 1));
        }

        if (mActivePage == mBenefitsPageIndex) {
            EventLogger.logEvent("ONBOARD_SHOW_BENEFITS_BACK");
        }

        // Example: from GDPR (3) with benefits skipped, the target 2 becomes 1, so the demo page
        // comes back.
        int newPage = mActivePage - 1;
        if (shouldSkipOnBoardBenefits()) {
            if (newPage == mBenefitsPageIndex) {
                newPage--;
            }
        }

        // In demo-only mode, stepping back to the intro closes the fragment instead of showing
        // page 0.
        if ((0 == newPage) && mStartWithDemo) {
            close();
        } else {
            switchToPage(newPage, (FrameLayout) requireView());
        }
        return true;
    }

    /**
     * Opens the account dialog for bundle login. Cancel, login and sign-up all move to the next
     * page.
     */
    protected void onBundleLogin() {
        EventLogger.logEvent("ONBOARD_BUNDLE_LOGIN");
        AccountController accountController = new AccountController(mActivity);
        accountController.setOrigin("BUNDLE_LOGIN", false, true, null);
        accountController.setBundleLoginListener(new AccountController.BundleLoginListener() {
            @Override
            public void afterCancel() {
                onNextTapped();
            }

            @Override
            public void afterLogin() {
                onNextTapped();
            }

            @Override
            public void afterSignup() {
                onNextTapped();
            }
        });
        accountController.show(mActivity.getSupportFragmentManager(), "ACCOUNT");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered with this fragment as lifecycle owner, so the dispatcher routes back presses
        // here only while the fragment is started.
        mActivity.getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onBack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The root is a full-size FrameLayout padded for the navigation bar, and every page is
        // stacked inside it.
        FrameLayout parent = new FrameLayout(getActivity());
        parent.setPadding(0, 0, 0, UIUtils.getNavBarHeight());
        parent.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        ));
        mBenefitsPageIndex = 2;
        // Starting at -1 means the first onNextTapped computes page 0.
        mActivePage = -1;
        // Consume clicks so they don't reach views underneath
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return parent;
    }

    /**
     * Computes mActivePage + 1 and steps over benefits when they are skipped. It finishes instead
     * when leaving GDPR, when leaving the demo in demo-only mode, or when GDPR would be next but
     * no form is needed. For example, from page 1 with benefits skipped and no GDPR form, the next
     * page is 3, which triggers close(). It always returns true.
     */
    @Override
    protected boolean onNextTapped() {
        stopSkipTimer();

        int gdpr = 3;
        boolean wasGdpr = (mActivePage == gdpr);
        boolean done = wasGdpr;
        int nextPage = mActivePage + 1;
        if (shouldSkipOnBoardBenefits() && (nextPage == mBenefitsPageIndex)) {
            nextPage++;
        }

        if (1 == mActivePage && mStartWithDemo) {
            done = true;
        }
        if (!GDPRForms.needToShowGDPRForm() && (nextPage == gdpr)) {
            done = true;
        }

        if (done) {
            close();
        } else {
            switchToPage(nextPage, (FrameLayout) requireView());
        }

        return true;

    }


    @Override
    public void onPause() {
        super.onPause();

        // Forwards pause and resume to the camera fragment when one is attached.
        if (mCameraFragment != null) {
            mCameraFragment.onPause();
        }
    }

    @Override
    public void onResume() {
        Log.d("dev", "onResume: OnBoardingFragment");
        super.onResume();

        if (mCameraFragment != null) {
            mCameraFragment.onResume();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-registers the existing receivers that onStop removed. Broadcasts sent while the
        // fragment was stopped are not delivered to them.
        if (mCameraDoneReceiver != null)
            LocalBroadcastManager.getInstance(Application.get()).registerReceiver(
                    mCameraDoneReceiver, new IntentFilter("CameraXActivity.CameraDone"));

        if (mCameraResumeReceiver != null)
            LocalBroadcastManager.getInstance(Application.get()).registerReceiver(
                    mCameraResumeReceiver, new IntentFilter("CameraFancyAnimationView.CameraResume"));
    }

    @Override
    protected void onStartOnboard() {
        // Called by quick start and after a Google sign-up.
        EventLogger.logEvent("ONBOARD_QUICK_START");

        String installReferrer = null;
        if (CloudUploader.getInstance().getInstallAttribution() != null) {
            installReferrer = CloudUploader.getInstance().getInstallAttribution();
        }
        // An install attribution containing landing-page sends the user straight to login;
        // otherwise onboarding advances normally.
        boolean fromLandingPage = installReferrer != null && installReferrer.contains("landing-page");

        if (fromLandingPage) {
            goToLogin();
        } else {
            onNextTapped();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (mCameraDoneReceiver != null)
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);
        if (mCameraResumeReceiver != null)
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraResumeReceiver);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // startWithDemo() must be called before the view is created for the flow to open on the
        // demo page.
        if (mStartWithDemo)
            switchToPage(1, (ViewGroup) view);
        else
            switchToPage(0, (ViewGroup) view); // Load the initial page
    }

    /**
     * Removing the camera fragment and dropping the reference makes the next demo page build a
     * new camera fragment.
     */
    @Override
    protected void removeVideos() {
        // Stops playback and removes the fragment with a state-loss-tolerant commit, then drops
        // the reference so the next demo page builds a new one. The base class then releases its
        // own videos.
        if (mCameraFragment != null) {
            mCameraFragment.stopVideo();
            getChildFragmentManager().beginTransaction().remove(mCameraFragment).commitAllowingStateLoss();
            mCameraFragment = null;
        }

        super.removeVideos();
    }

    @Override
    public void skip() {
        // Captures the current label, because onNextTapped replaces mSkipBtn with the next page's
        // label. Clearing the captured listener stops repeated taps on the outgoing page.
        final Label skip = mSkipBtn;
        // Stops a finishing video from bringing up another tip, and aborts any capture before
        // leaving the demo.
        if (mCameraDoneReceiver != null)
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);

        if (null != mCameraFragment)
            mCameraFragment.abortCapture();

        if (mActivePage == 0) {
            EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SKIP");
        }

        // On the benefits page, skipping advances directly when old account info is stored or the
        // user is logged in. Otherwise a popup explains the free version: its first action
        // advances, and its second scrolls the account view to the top and stays on the page.
        if (mActivePage == 2) {
            JSONObject oldAccountInfo = Library.getDefaultUserPrefs("Cloud").getJSONObject("OldAccountInfo");
            if (oldAccountInfo != null) {
                boolean bWentNext = onNextTapped();
                EventLogger.logEvent("OLDACCOUNT_LOGIN_SKIP");
                if (bWentNext) {
                    skip.setOnClickListener(null);
                }
            } else if (CloudUploader.isLoggedIn()) {
                boolean bWentNext = onNextTapped();
                if (bWentNext) {
                    skip.setOnClickListener(null);
                }
            } else {
                EventLogger.logEvent("ONBOARD_SHOW_BENEFITS_SKIP");

                String message = StringsLocalizer.localize("You are about to use the app’s free (basic) version.") + "\n\n" +
                        StringsLocalizer.localize("You can always subscribe later.");


                String icon = Application.get().getAssetsProvider().getMainAppIcon();

                FragmentManager fm = mActivity.getSupportFragmentManager();
                PopupMessageDialogFragment.show(fm,
                        icon,
                        "Subscribing is optional",
                        message,
                        "Got it",
                        "Upgrade now",
                        view -> {
                            boolean bWentNext = onNextTapped();
                            if (bWentNext) {
                                skip.setOnClickListener(null);
                            }
                        }, (view) -> {
                            if (mAccountView != null) {
                                mAccountView.scrollToTop();
                            }
                        });

            }

        } else {
            if (1 == mActivePage) {
                EventLogger.logEvent("ONBOARD_DEMO_SKIP");
            }
            boolean bWentNext = onNextTapped();

            if (bWentNext) {
                skip.setOnClickListener(null);
            }
        }
    }

    /**
     * One-shot reveal: after 5000ms the timer thread hands off to the UI thread, shows and raises
     * the skip label unless the camera's fancy animation is running, then cancels itself. Calling
     * it again restarts the countdown.
     */
    public void startSkipTimer() {
        stopSkipTimer();
        mSkipBtnTimer = new Timer();
        mSkipBtnTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mActivity.runOnUiThread(() -> {
                    boolean isFancyAnimRunning = (mCameraFragment != null && mCameraFragment.isFancyAnimRunning());
                    if ((null != mSkipBtn) && !isFancyAnimRunning) {
                        mSkipBtn.bringToFront();
                        mSkipBtn.setVisibility(View.VISIBLE);
                    }
                    stopSkipTimer();
                });
            }
        }, 5000);
    }

    /**
     * Sets the demo-only flag that onViewCreated, switchToPage, onBack, onNextTapped and close all
     * read.
     */
    @Override
    public void startWithDemo() {
        mStartWithDemo = true;
    }

    /**
     * Safe to call repeatedly: when no timer is pending it returns at once, and otherwise it
     * cancels the timer and drops it so that startSkipTimer can create a fresh one.
     */
    public void stopSkipTimer() {
        if (mSkipBtnTimer == null) {
            return;
        }
        try {
            mSkipBtnTimer.cancel();
        } catch (Exception ignored) {
        }
        mSkipBtnTimer = null;
    }
}
