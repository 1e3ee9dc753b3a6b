/*
 * Runs a first-launch walkthrough inside one FrameLayout that holds one page at a time: a welcome
 * page with sign-in buttons, a camera demo driven by tip memos and local broadcasts, an
 * account/benefits page, and a GDPR page. switchToPage builds each page, adds the shared Skip and
 * Back buttons, and slides out the old page. onNextTapped and onBack work out the next page index,
 * skipping benefits or GDPR when they don't apply, and close ends the flow. mActivePage, mPageView
 * and mSkipBtn are shared by all these paths and must be updated together.
 */
package com.dordanor.OnBoarding;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.CallbackManager;
import com.dordanor.Account.AccountController;
import com.dordanor.Account.AccountView;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.CameraNew.CameraXDemoController;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.ControllerStack;
import com.dordanor.GDPRForms;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.ColorCircleDrawable;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.UIUtils;
import com.dordanor.base.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page indices used throughout are 0 welcome, 1 camera demo, 2 benefits (mBenefitsPageIndex) and 3
 * GDPR; the navigation methods step through them in that order.
 */
public class OnBoardingController extends BaseOnBoardingController
{
    /**
     * Keys read from each entry of the tips array and from the top level of the loaded texts JSON.
     */
    private static final String KEY_ICON = "Icon";
    private static final String KEY_TITLE = "Title";
    private static final String KEY_TEXT = "Text";
    private static final String KEY_BUTTON = "Button";
    private static final String KEY_TIPS = "tips";
    private static final String KEY_TAGLINE = "tagLine";
    /**
     * Recreated by generateDemoPage and set to null by removeVideos, so it is non-null only while
     * the demo page is built.
     */
    private CameraXDemoController mCameraController;
    private com.facebook.CallbackManager mFbCallbackManager;
    /**
     * Receivers for the camera demo broadcasts; playCameraVideo unregisters any previous instance
     * before it registers a new one, and willDisappear unregisters both.
     */
    private BroadcastReceiver mCameraDoneReceiver;
    private BroadcastReceiver mCameraResumeReceiver;
    /**
     * Index into the tips array and the stage passed to the camera controller; the resume
     * broadcast advances it.
     */
    private int mCameraDemoStage;
    /**
     * The tip overlay currently added to the demo page, or null once its button has started the
     * video.
     */
    private NataliTaliMemo mCameraDemoMemo;
    private AccountView mAccountView;
    private AccountController mBundleLoginController;
    private JSONObject mTextsJson;
    /**
     * Index of the page on screen; createView sets it to -1 so the first switchToPage starts from
     * no page.
     */
    private int mActivePage;
    private int mBenefitsPageIndex;
    /**
     * Root view of the page on screen; switchToPage slides it out when it builds the next page.
     */
    private FrameLayout mPageView;
    /**
     * Skip button of the current page; switchToPage replaces it on every page change.
     */
    private Label mSkipBtn;
    /**
     * Set by startWithDemo before the view is built; it makes the flow open on the demo page and
     * close when the demo ends or when Back would reach page 0.
     */
    private boolean mStartWithDemo;

    /**
     * Keeps the Facebook callback manager for the account views and loads the onboarding texts
     * once for all pages.
     */
    public OnBoardingController(BaseActivity activity, com.facebook.CallbackManager callbackManager)
    {
        super(activity);
        mFbCallbackManager = callbackManager;
        mSkipBtnTimer = null;

        // load texts
        String json = AssetsUtils.loadJsonFromAssets(activity, "onboarding_texts.json");
        // A parse failure leaves an empty object, so later opt lookups return defaults and the
        // tips lookup in playCameraVideo fails and is logged.
        try
        {
            mTextsJson = new JSONObject(json);
        }
        catch (JSONException e)
        {
            mTextsJson = new JSONObject();
        }
    }

    /**
     * Builds page 2 as an AccountView and keeps it in mAccountView, so close can destroy it and
     * the skip popup can scroll it to the top.
     */
    private void generateBenefitsPage(ViewGroup parent)
    {
        AccountView accView = new AccountView(getActivity(), CloudUploader.getInstance(), mFbCallbackManager, true, null);
        accView.setOrigin("ONBOARD", true, false);
        // Bottom padding equal to the navigation bar height keeps the account content above the
        // system buttons.
        accView.setPadding(0, 0, 0, UIUtils.getNavBarHeight(getActivity()));
        parent.addView(accView);
        accView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        mAccountView = accView;

        EventLogger.logEvent("ONBOARD_SHOW_BENEFITS");
    }

    /**
     * Builds page 1: a full-size camera demo view, the first demo clip, and the first tip memo on
     * top of it.
     */
    private void generateDemoPage(ViewGroup parent)
    {
        // removeVideos runs in switchToPage before this and sets the controller to null, so a new
        // camera controller is made on each visit.
        if (mCameraController == null)
            mCameraController = new CameraXDemoController(getActivity());
        // Each visit starts again at stage 0, which picks the first tip and the first clip.
        mCameraDemoStage = 0;

        parent.addView(mCameraController.getView());
        mCameraController.getView().setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mCameraController.onGrantedPermissions(false);
        // The clip is prepared before playCameraVideo adds the memo; the video itself plays only
        // when the memo button is tapped.
        prepareCameraVideo();
        playCameraVideo(parent);
    }

    /**
     * Builds page 0 from a layout and wires its buttons, then reveals them after 300 ms, animated
     * on the first visit and at once on later visits.
     */
    private void generateVideoPage(ViewGroup parent)
    {
        Context context = parent.getContext();
        ConstraintLayout videoPage = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.onboarding_page1, parent, false);

        // True while signup is incomplete; the Google button and Skip button are then offered, and
        // Quick start is hidden.
        boolean showSignIn = !AccountView.isUserSignupComplete(CloudUploader.getInstance());

        Label googleSignIn = videoPage.findViewById(R.id.google_sign_in_button);
        googleSignIn.setText(StringsLocalizer.localize("Sign in with Google"));
        googleSignIn.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_POPUP");
                ((BaseMainActivity)getActivity()).doGoogleSignin(new AccountController.BundleLoginListener()
                {
                    // Login closes onboarding, while signup continues into the walkthrough through
                    // onStartOnboard.
                    @Override
                    public void afterLogin()
                    {
                        EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SIGNIN");
                        close();
                    }

                    @Override
                    public void afterSignup()
                    {
                        EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SIGNUP");
                        onStartOnboard();
                    }

                    @Override
                    public void afterCancel()
                    {
                        EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_CANCEL");
                    }
                });
            }
        });
        Label startBtn = videoPage.findViewById(R.id.start);
        startBtn.setText(StringsLocalizer.Localize("Quick start"));
        startBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clearing the listener first makes a second quick tap do nothing, so the flow
                // cannot advance twice.
                startBtn.setOnClickListener(null);
                onStartOnboard();
            }
        });
        // A fixed 65 dp horizontal padding widens the button while it keeps the layout's vertical
        // padding.
        int padding = UIUtils.dpToPxi(65, startBtn.getContext());
        int paddingVertical = startBtn.getPaddingTop();
        startBtn.setPadding(padding, paddingVertical, padding, paddingVertical);
        googleSignIn.setVisibility(showSignIn ? View.VISIBLE : View.GONE);
        // INVISIBLE, not GONE, keeps the Quick start button's space in the layout while the Google
        // button is shown.
        startBtn.setVisibility(showSignIn ? View.INVISIBLE : View.VISIBLE);

        Label tagLine = videoPage.findViewById(R.id.tagline);
        tagLine.setText(StyleGuide.formatString(getActivity(), StringsLocalizer.localize(mTextsJson.optString(KEY_TAGLINE))));

        Label appName = videoPage.findViewById(R.id.appname);
        appName.setText(Application.getLocalizedName());

        // In right-to-left languages the four views anchored to the start edge are re-anchored to
        // the end edge of the page.
        if (StyleGuide.isRTLLanguage())
        {
            ConstraintSet constraints = new ConstraintSet();
            constraints.clone(videoPage);

            constraints.clear(R.id.start, ConstraintSet.START);
            constraints.connect(R.id.start, ConstraintSet.END, videoPage.getId(), ConstraintSet.END);

            constraints.clear(R.id.google_sign_in_button, ConstraintSet.START);
            constraints.connect(R.id.google_sign_in_button, ConstraintSet.END, videoPage.getId(), ConstraintSet.END);

            constraints.clear(R.id.appname, ConstraintSet.START);
            constraints.connect(R.id.appname, ConstraintSet.END, videoPage.getId(), ConstraintSet.END);

            constraints.clear(R.id.bundle_login, ConstraintSet.START);
            constraints.connect(R.id.bundle_login, ConstraintSet.END, videoPage.getId(), ConstraintSet.END);

            constraints.applyTo(videoPage);
        }

        // The second phrase is underlined through inline markup that StyleGuide.formatString
        // renders.
        String messageStringVideo = String.format("%s <u>%s</u>",
                StringsLocalizer.localize("Got the scanning suite?"),
                StringsLocalizer.localize("Log in here."));

        TextView bundleLogin = videoPage.findViewById(R.id.bundle_login);
        bundleLogin.setText(StyleGuide.formatString(context, messageStringVideo, "", -1));
        bundleLogin.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBundleLogin();
            }
        });

        // Mini app builds hide the bundle login link and, below, the logo.
        if (Application.get().isMiniApp())
        {
            bundleLogin.setVisibility(View.GONE);
        }

        TextView footerText = videoPage.findViewById(R.id.footer_text);
        footerText.setText(StyleGuide.formatString(context,
                StringsLocalizer.localize("By entering I agree to the <u>terms of use</u> and acknowledge the use of some diagnostic information anonymously"),
                "s",
                -1));

        footerText.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onTerms();
            }
        });


        View footer = videoPage.findViewById(R.id.footer);
        footer.setPadding(0, 0, 0, UIUtils.getNavBarHeight(getActivity()));

        // Used below to set how far the logo rises.
        int screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;

        {
            DrawableView scanMeLogo = videoPage.findViewById(R.id.logo);
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Drawable drawable = IconFactory.getIconDrawable("elements/onboarding1", -1);
            scanMeLogo.setDrawable(drawable);
            scanMeLogo.setLayerType(View.LAYER_TYPE_HARDWARE, null);

            // Integer division runs before the float conversion, e.g. a 2400 px screen gives -800
            // and a 2000 px screen gives -666.
            final float endLogoY = -screenHeight / 3;

            final float logoAppearDuration = 1000;

            scanMeLogo.setVisibility(Application.get().isMiniApp() ? View.GONE : View.VISIBLE);
            parent.addView(videoPage, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            setupFirstPageBG(videoPage);
            // On a return visit the logo is placed at its end position at once, so it doesn't
            // animate again.
            if (mVideoAlreadyPlayed)
            {
                scanMeLogo.setTranslationY(endLogoY);
            }

            // Runs 300 ms after the page is added; by then switchToPage has set mSkipBtn to this
            // page's button, since it builds that button after generateVideoPage returns.
            Runnable showVideoPage = new Runnable()
            {
                @Override
                public void run()
                {
                    if (mVideoView != null) mVideoView.resume();
                    if (mVideoAlreadyPlayed)
                    {
                        // already animated once - show everything immediately
                        startBtn.animate().alpha(1).setDuration(0).setStartDelay(0);
                        googleSignIn.animate().alpha(1).setDuration(0).setStartDelay(0);
                        tagLine.animate().alpha(1).setDuration(0).setStartDelay(0);
                        bundleLogin.animate().alpha(1).setDuration(0).setStartDelay(0);
                        appName.animate().alpha(1).setDuration(0).setStartDelay(0);

                        // switchToPage adds the page 0 Skip button as invisible, so it is shown
                        // here only when sign-in is offered.
                        if (showSignIn)
                        {
                            mSkipBtn.setVisibility(View.VISIBLE);
                            mSkipBtn.setAlpha(1);
                        }

                        if (mVideoView != null) mVideoView.setBackgroundColor(Color.BLACK);
                    }
                    else
                    {
                        // The first visit shrinks the logo from 1.2x to normal size while it rises
                        // a third of the screen over 1000 ms.
                        scanMeLogo.setScaleX(1.2f);
                        scanMeLogo.setScaleY(1.2f);

                        scanMeLogo.animate().scaleX(1).scaleY(1).translationY(endLogoY).setDuration((long)logoAppearDuration).start();

                        // The tagline and app name fade in over 400 ms once the logo animation
                        // ends.
                        tagLine.animate().setDuration(400).setStartDelay((long)logoAppearDuration).alpha(1).start();
                        appName.animate().setDuration(400).setStartDelay((long)logoAppearDuration).alpha(1).start();

                        // At 1200 ms the buttons start their fades, each held a further 500 ms, so
                        // they appear after the logo and title.
                        Promise.runLater((long) (logoAppearDuration + 200), new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                startBtn.animate().alpha(1).setDuration((long) logoAppearDuration).setStartDelay((long) (logoAppearDuration / 2));
                                if (showSignIn)
                                {
                                    // 56 dp minus two 10 dp margins gives a 36 dp button height,
                                    // e.g. 168 - 2 × 30 = 108 px at density 3; these values match
                                    // the layout params switchToPage gives the button.
                                    final int mTopButtonsHeight = UIUtils.dpToPxi(56, getActivity());
                                    final int mTopMargin = UIUtils.dpToPxi(10, getActivity());
                                    final int mTopButtonTextSize = mTopButtonsHeight - mTopMargin * 2;

                                    FrameLayout.LayoutParams topButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTopButtonTextSize, Gravity.TOP | Gravity.RIGHT);
                                    topButtonParams.setMargins(mTopMargin, UIUtils.getWindowTopMargin(getActivity()) + mTopMargin, mTopMargin, mTopMargin);

                                    mSkipBtn.setLayoutParams(topButtonParams);

                                    mSkipBtn.setVisibility(View.VISIBLE);
                                    mSkipBtn.setAlpha(0);
                                    mSkipBtn.animate().alpha(1).setDuration((long) logoAppearDuration).setStartDelay((long) (logoAppearDuration / 2));
                                }
                                googleSignIn.animate().alpha(1).setDuration((long) logoAppearDuration).setStartDelay((long) (logoAppearDuration / 2));
                                bundleLogin.animate().setDuration(400).setStartDelay((long)logoAppearDuration).alpha(1).start();

                            }
                        });
                    }

                    // Marks the intro as played, so the next visit to page 0 takes the immediate
                    // branch above.
                    mVideoAlreadyPlayed = true;
                }
            };
            Promise.runLater(300, showVideoPage);
        }
    }

    /**
     * Leaves onboarding for the account tab, after it stops videos, clears the overlay and records
     * the tutorial as shown.
     */
    private void goToLogin()
    {
        removeVideos();

        setScreenOverlay(false);

        markTutorialShown();

        ((BaseMainActivity) getActivity()).gotoAccountController("TAB", false);
    }

    /**
     * Shows the memo for the current stage; unless it is the last stage, it also registers for the
     * two camera broadcasts that drive the next stage.
     */
    private void playCameraVideo(final ViewGroup demoPage)
    {
        Log.d("OnBoarding", "playCameraVideo for stage: " + mCameraDemoStage);
        JSONObject onboardingTipJson = null;
        try {
            // A missing tips array or an index past its end throws here; the error is logged and
            // the method returns with no memo and the skip timer still running.
            onboardingTipJson = mTextsJson.getJSONArray(KEY_TIPS).getJSONObject(mCameraDemoStage);
        } catch (JSONException e) {
            Log.e("OnBoarding", "Unable to load onboarding tips " + e.getMessage());
        }
        if (onboardingTipJson == null) {
            return;
        }
        // The skip timer stops while a memo is shown; the memo button starts it again.
        stopSkipTimer();
        // Fills the overlay template with this stage's icon, title, text lines and button label.
        String overlayJson = AssetsUtils.loadJsonFromAssets(getActivity(), "memos/onboard_overlay.json",
                onboardingTipJson.optString(KEY_ICON),
                onboardingTipJson.optString(KEY_TITLE),
                AssetsUtils.extractStringArrFromJson(onboardingTipJson, KEY_TEXT),
                onboardingTipJson.optString(KEY_BUTTON));

        mCameraDemoMemo = new NataliTaliMemo(getActivity(), overlayJson, new NataliTaliMemo.OnActionListener()
        {
            @Override
            public void onAction(String actionId)
            {
                if (mCameraController == null)
                {
                    Log.w("OnBoarding", "Memo action, but no camera controller");
                    return;
                }
                // The memo button hands the current stage to the camera controller before it
                // either leaves the demo or plays the clip.
                mCameraController.setDemoStage(mCameraDemoStage);
                setStatusBarColor(Color.TRANSPARENT);
                // The stage equal to the demoStageCount resource is the final memo, and its button
                // moves on to the next page.
                if (mCameraDemoStage == Application.get().getResources().getInteger(R.integer.demoStageCount))
                {
                    onNextTapped();
                }
                else
                {
                    EventLogger.logEvent("ONBOARD_SHOW_ME_STAGE_" + (mCameraDemoStage + 1));
                    // Other stages remove the memo, start the 5 s skip timer and play the prepared
                    // clip.
                    demoPage.removeView(mCameraDemoMemo);
                    startSkipTimer();
                    mCameraDemoMemo = null;
                    mCameraController.playVideo();
                }
            }
        });

        int horizontalPadding = (int) getActivity().getResources().getDimension(R.dimen.default_margin);
        mCameraDemoMemo.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        mCameraDemoMemo.setBackgroundColor(StyleGuide.COLOR.POPUP_BACKGROUND);
        mCameraDemoMemo.setClickable(false);
        // Index 1 places the memo just above the camera view (index 0) and below the Skip and Back
        // buttons that switchToPage adds later.
        demoPage.addView(mCameraDemoMemo, 1);

        // The status bar takes the memo background while it is shown; the memo action and page
        // navigation set it back to transparent.
        setStatusBarColor(StyleGuide.COLOR.POPUP_BACKGROUND);

        if (mCameraDemoStage == 1)
        {
            EventLogger.logEvent("ONBOARD_DEMO_STAGE_2");
        }

        // The final stage shows its memo but registers no receivers, so no further stage can
        // start.
        if (mCameraDemoStage == Application.get().getResources().getInteger(R.integer.demoStageCount))
        {
            EventLogger.logEvent("ONBOARD_DEMO_STAGE_3");
            return;
        }

        // The old receiver is unregistered before replacement, so only one of each kind is
        // listening at a time.
        if (mCameraDoneReceiver != null)
        {
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);
        }
        // On CameraDone, this receiver unregisters itself and calls playCameraVideo to show the
        // memo for whatever stage is current then.
        mCameraDoneReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);
                playCameraVideo(demoPage);
            }
        };
        LocalBroadcastManager.getInstance(Application.get()).registerReceiver(mCameraDoneReceiver, new IntentFilter("CameraXActivity.CameraDone"));

        if (mCameraResumeReceiver != null)
        {
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraResumeReceiver);
        }
        // On CameraResume, this receiver unregisters itself, advances the stage, and prepares the
        // clip for that stage.
        mCameraResumeReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(this);
                mCameraDemoStage++;
                prepareCameraVideo();
            }
        };
        LocalBroadcastManager.getInstance(Application.get()).registerReceiver(mCameraResumeReceiver, new IntentFilter("CameraFancyAnimationView.CameraResume"));
    }

    /**
     * Stage 0 uses the first demo clip and every later stage uses the second; nothing is prepared
     * when the camera controller is null.
     */
    private void prepareCameraVideo()
    {
        String demoFilename = mCameraDemoStage == 0 ? "DemoPhone.mp4" : "DemoPhone2.mp4";
        if (mCameraController != null)
        {
            mCameraController.prepareVideo(demoFilename);
        }
    }

    /**
     * Benefits are skipped when any of these holds: a user pref opts out, an A/B pref skips them,
     * the user is an affiliate, the user is logged in, or a mini app user already has the bundle
     * upgrade.
     */
    private boolean shouldSkipOnBoardBenefits()
    {
        int skipBenefits = Library.getABTestsPrefs().getInt("ONBOARD_SKIP_SUBSCRIBE", 0);
        int noShowBenefits = Library.getDefaultUserPrefs().getInt("NoShowBenefits", 0);
        return noShowBenefits == 1 || skipBenefits == 1 || AccountView.isAffiliateUser() || CloudUploader.isLoggedIn() || (CloudUploader.isBundleUpgraded() && Application.get().isMiniApp());
    }

    /**
     * Builds the page for pageNum in a new FrameLayout, adds the overlay buttons, slides it in
     * over the current page, then records it as current.
     */
    private void switchToPage(int pageNum, FrameLayout parentLayout)
    {
        // Fifteen scaled pixels, e.g. 45 px at scaledDensity 3, used as the Back button's left
        // margin.
        int paddingHorizontal = (int) (getActivity().getResources().getDisplayMetrics().scaledDensity * 15);
        // Stopping videos first releases the camera controller, which also makes generateDemoPage
        // create a new one.
        removeVideos();
        final FrameLayout newPage = new FrameLayout(getActivity());
        newPage.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        if (pageNum == 0)
        {
            generateVideoPage(newPage);
        }
        if (pageNum == 1)
        {
            EventLogger.logEvent("ONBOARD_DEMO");
            generateDemoPage(newPage);
        }
        if (pageNum == 3)
        {
            // GDPR Page
            generateGDPRPage(newPage);
        }
        if (pageNum == 2)
        {
            generateBenefitsPage(newPage);
        }
        // Same 36 dp button size as the one computed for the delayed skip button on page 0.
        final int mTopButtonsHeight = UIUtils.dpToPxi(56, getActivity());
        final int mTopMargin = UIUtils.dpToPxi(10, getActivity());
        final int mTopButtonTextSize = mTopButtonsHeight - mTopMargin * 2;
        // The GDPR page (3) gets no Skip button.
        if (pageNum == 0 || pageNum == 1 || pageNum == 2)
        {
            // The local name shadows the field; it is stored into the field once it is set up.
            Label mSkipBtn = new Label(getActivity());
            mSkipBtn.setText(StyleGuide.formatString(getActivity(), StringsLocalizer.Localize("Skip"), "regular", -1));
            mSkipBtn.setColor(Color.WHITE);

            FrameLayout.LayoutParams topButtonParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, mTopButtonTextSize, Gravity.TOP | Gravity.RIGHT);
            topButtonParams.setMargins(mTopMargin, UIUtils.getWindowTopMargin(getActivity()) + mTopMargin, mTopMargin, mTopMargin);

            mSkipBtn.setLayoutParams(topButtonParams);
            int mTopButtonTextPadding = (int) getActivity().getResources().getDimension(R.dimen.big_space);

            mSkipBtn.setPadding(mTopButtonTextPadding, 0, mTopButtonTextPadding, 0);
            mSkipBtn.setGravity(Gravity.CENTER);
            Drawable backDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.rounded_rectangle);
            if (backDrawable instanceof GradientDrawable)
            {
                GradientDrawable d = (GradientDrawable) backDrawable;
                // On the welcome page the button is a white outline with no fill; on other pages
                // it has a semi-transparent black fill and no outline.
                d.setColor(pageNum == 0 ? Color.TRANSPARENT : StyleGuide.COLOR.BLACK_TRANSPARENT);
                d.setStroke(UIUtils.dpToPxi(1, getActivity()), pageNum == 0 ? Color.WHITE : Color.TRANSPARENT);
            }
            mSkipBtn.setBackground(UIUtils.createRippleBackground(backDrawable, false));
            mSkipBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    skip();
                }
            });

            this.mSkipBtn = mSkipBtn;

            // The welcome page's Skip starts hidden; generateVideoPage's delayed runnable shows it
            // only when sign-in is offered.
            if (pageNum == 0)
            {
                this.mSkipBtn.setVisibility(View.INVISIBLE);
            }

            newPage.addView(this.mSkipBtn);

            // When onboarding started with the demo, the Skip button is never hidden here.
            if (!mStartWithDemo)
            {
                boolean hideSkipBtn = false;

                if (pageNum == 2)
                {
                    // hide the Skip
                    hideSkipBtn = Library.getABTestsPrefs().getInt("ONBOARD_DISABLE_SKIP_SUBSCRIBE", 0) == 1;
                }

                // On the demo page Skip stays hidden until the user has reached demo stage 3 once
                // before; the memo's skip timer can show it again after 5 s.
                if (pageNum == 1)
                {
                    CloudUploader cloudUploader = CloudUploader.getInstance();
                    hideSkipBtn = !cloudUploader.eventOccuredToUser("ONBOARD_DEMO_STAGE_3");
                }

                if (hideSkipBtn)
                {
                    try
                    {
                        this.mSkipBtn.setVisibility(View.INVISIBLE);
                    }
                    catch (Exception e)
                    {
                    }
                }
            }
        }

        // Every page after the welcome page gets a round Back button at the top left that calls
        // onBack.
        if (pageNum > 0)
        {
            DrawableView backBtn = new DrawableView(getActivity());
            backBtn.setDrawable(IconFactory.getIconDrawable("navigation/back_circle", Color.WHITE));
            backBtn.setScaleType(UIUtils.ScaleType.Center);
            FrameLayout.LayoutParams topButtonParams = new FrameLayout.LayoutParams(mTopButtonTextSize, mTopButtonTextSize, Gravity.TOP | Gravity.LEFT);
            topButtonParams.setMargins(mTopMargin, UIUtils.getWindowTopMargin(getActivity()) + mTopMargin, mTopMargin, mTopMargin);
            topButtonParams.leftMargin = paddingHorizontal;

            backBtn.setLayoutParams(topButtonParams);
            backBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onBack();
                }
            });
            newPage.addView(backBtn);

            backBtn.setBackground(UIUtils.createRippleBackground(new ColorCircleDrawable(StyleGuide.COLOR.BLACK_TRANSPARENT), false));
        }

        parentLayout.addView(newPage);

        if (mPageView != null)
        {
            // Going backwards puts the old page on top, so it slides off over the new one.
            if (pageNum < mActivePage)
            {
                parentLayout.bringChildToFront(mPageView);
            }
            // Going forwards, the new page enters from the right edge while the old page moves a
            // quarter width left; going backwards it is mirrored, e.g. width 1080 gives 1080 and
            // -270.
            newPage.setTranslationX(pageNum >= mActivePage ? parentLayout.getWidth() : -parentLayout.getWidth() / 4);
            final FrameLayout oldPage = mPageView;
            oldPage.animate().translationX(pageNum >= mActivePage ? -parentLayout.getWidth() / 4 : parentLayout.getWidth())
                    .setDuration(300)
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // The old page is removed only after its slide ends, so both pages
                            // stay visible during the 300 ms transition.
                            parentLayout.removeView(oldPage);
                        }
                    })
                    .start();
            newPage.animate().translationX(0).setDuration(300).start();
        }

        // Updated after the transition is set up, because the direction above compares pageNum
        // with the previous mActivePage.
        mActivePage = pageNum;
        mPageView = newPage;
    }

    /**
     * Stops videos and the timer, destroys the account view, then leaves onboarding.
     */
    @Override
    public void close()
    {
        removeVideos();
        stopSkipTimer();
        if (mAccountView != null)
        {
            mAccountView.onDestroy();
        }
        // A demo-only run is popped off the stack, which returns to the controller that opened it.
        if (mStartWithDemo)
        {
            getControllerStack().pop();
            return;
        }
        EventLogger.logEvent("ONBOARD_COMPLETED");
        setScreenOverlay(false);
        // A full onboarding run replaces the whole stack with the activity's starting controller,
        // using a fade.
        getControllerStack().replaceAll(((BaseMainActivity) getActivity()).getStartingController(), ControllerStack.fadeTransition());
    }

    /**
     * Builds the root FrameLayout that every page goes into, then shows the demo page or the
     * welcome page depending on mStartWithDemo.
     */
    @Override
    protected View createView()
    {
        final FrameLayout newView = new FrameLayout(getActivity());
        newView.setPadding(0, 0, 0, 0);

        mBenefitsPageIndex = 2;
        mActivePage = -1;
        if (mStartWithDemo)
        {
            switchToPage(1, newView);
        }
        else
        {
            switchToPage(0, newView);
        }
        return newView;
    }

    /**
     * Returns true when it handles Back itself and false on the welcome page, so the caller can
     * handle it there.
     */
    @Override
    public boolean onBack()
    {
        // Back is swallowed while the camera's fancy animation runs.
        if (mCameraController != null && mCameraController.isFancyAnimRunning())
        {
            return true;
        }
        if (mActivePage == 0)
        {
            return false;
        }
        stopSkipTimer();
        setStatusBarColor(Color.TRANSPARENT);
        if (mActivePage == 1)
        {
            EventLogger.logEvent("ONBOARD_BACK_STAGE_" + (mCameraDemoStage + 1));
        }
        if (mActivePage == mBenefitsPageIndex)
        {
            EventLogger.logEvent("ONBOARD_SHOW_BENEFITS_BACK");
        }

        // Mirrors onNextTapped: from GDPR (3) with benefits skipped, the previous page becomes the
        // demo (1).
        int prevPage = mActivePage - 1;
        if (shouldSkipOnBoardBenefits() && prevPage == mBenefitsPageIndex)
        {
            prevPage--;
        }

        // A demo-only run closes instead of going back to the welcome page.
        if (prevPage == 0 && mStartWithDemo)
        {
            close();
            return true;
        }
        switchToPage(prevPage, (FrameLayout) getView());
        return true;
    }

    /**
     * Opens the account dialog for bundle owners; login, signup and cancel all continue to the
     * next page.
     */
    protected void onBundleLogin()
    {
        EventLogger.logEvent("ONBOARD_BUNDLE_LOGIN");
        AccountController controller = new AccountController(getActivity(), mFbCallbackManager);
        controller.setOrigin("BUNDLE_LOGIN", false, true);
        controller.setBundleLoginListener(new AccountController.BundleLoginListener()
        {

            @Override
            public void afterCancel()
            {
                onNextTapped();
            }

            @Override
            public void afterLogin()
            {
                onNextTapped();
            }

            @Override
            public void afterSignup()
            {
                onNextTapped();
            }
        });
        controller.show(getActivity().getSupportFragmentManager(), "ACCOUNT");
        // Kept until the next page change; onNextTapped clears it.
        mBundleLoginController = controller;
    }

    /**
     * Returns false without doing anything while the camera's fancy animation runs; otherwise it
     * moves forward or closes and returns true.
     */
    @Override
    protected boolean onNextTapped()
    {
        if (mCameraController != null && mCameraController.isFancyAnimRunning())
        {
            return false;
        }
        stopSkipTimer();
        setStatusBarColor(Color.TRANSPARENT);
        // Leaving the GDPR page always ends onboarding.
        boolean needToClose = mActivePage == 3;
        int nextPage = mActivePage + 1;
        mBundleLoginController = null;
        // e.g. from the demo page (1) with benefits skipped, the next page becomes 3.
        if (shouldSkipOnBoardBenefits() && nextPage == mBenefitsPageIndex)
        {
            nextPage++;
        }
        // A demo-only run ends when the demo page is left.
        if (mActivePage == 1 && mStartWithDemo)
        {
            needToClose = true;
        }
        // When no GDPR form is needed, reaching page 3 closes instead of showing it.
        if (!GDPRForms.needToShowGDPRForm() && nextPage == 3)
        {
            needToClose = true;
        }
        if (needToClose)
        {
            close();
        }
        else
        {
            switchToPage(nextPage, (FrameLayout) getView());
        }

        return true;
    }

    /**
     * Forwards pause and resume to the camera demo, when one exists, after the base class has
     * handled them.
     */
    @Override
    public void onPause()
    {
        super.onPause();
        if (mCameraController != null)
        {
            mCameraController.onPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mCameraController != null)
        {
            mCameraController.onResume();
        }
    }

    /**
     * Called by Quick start and after Google signup; it sends users who installed from a landing
     * page straight to login and otherwise starts the walkthrough.
     */
    @Override
    protected void onStartOnboard()
    {
        EventLogger.logEvent("ONBOARD_QUICK_START");
        boolean isLandingPage = false;
        // Attribution text containing "landing-page" selects the login route.
        if (CloudUploader.getInstance().getInstallAttribution() != null)
        {
            String landingPage = CloudUploader.getInstance().getInstallAttribution();

            isLandingPage = landingPage.contains("landing-page");
        }

        if (isLandingPage)
        {
            /*
            landing site link - start at onboarding and immediately land at login screen
             */
            goToLogin();
        }
        else
        {
            //standard onboarding
            onNextTapped();
        }
    }

    /**
     * Stops the camera demo and releases the controller before the base class removes its own
     * videos.
     */
    @Override
    protected void removeVideos()
    {
        if (mCameraController != null)
        {
            mCameraController.stopVideo();
            mCameraController = null;
        }
        super.removeVideos();
    }

    /**
     * Logs the skip, then advances; on the benefits page it may ask first.
     */
    @Override
    public void skip()
    {
        // Captured before any page change, so the listener cleared below belongs to the outgoing
        // page's button and is not the new one that switchToPage creates.
        final Label skipButton = mSkipBtn;
        if (mActivePage == 0)
        {
            EventLogger.logEvent("ONBOARD_GOOGLE_ACCOUNT_SKIP");
        }
        if (mActivePage == 2)
        {
            //check if user has old account info
            if (Library.getDefaultUserPrefs("Cloud").getJSONObject("OldAccountInfo")!= null)
            {
                // Users with stored old account info skip without the subscription popup.
                boolean shouldClick = onNextTapped();
                EventLogger.logEvent("OLDACCOUNT_LOGIN_SKIP");
                if (shouldClick)
                {
                    skipButton.setOnClickListener(null);
                }
                return;
            }
            else if (CloudUploader.isLoggedIn())
            {
                boolean shouldClick = onNextTapped();
                if (shouldClick)
                {
                    skipButton.setOnClickListener(null);
                }
                return;
            }

            EventLogger.logEvent("ONBOARD_SHOW_BENEFITS_SKIP");
            // Other users get a popup: "Got it" advances past benefits, while "Upgrade now"
            // scrolls the account view to the top and stays on the page.
            final String freeUserString = StringsLocalizer.localize("You are about to use the app\u2019s free (basic) version.") + "\n\n" + StringsLocalizer.localize("You can always subscribe later.");
            FragmentManager fm = getActivity().getSupportFragmentManager();
            String logo = Application.get().getAssetsProvider().getMainAppIcon();
            PopupMessageDialogFragment.show(
                    fm,
                    logo,
                    "Subscribing is optional",
                    freeUserString, "Got it", "Upgrade now",
                    new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            boolean shouldClick = onNextTapped();
                            if (shouldClick)
                            {
                                skipButton.setOnClickListener(null);
                            }
                        }
                    },
                    new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View v)
                        {
                            if (mAccountView != null)
                            {
                                mAccountView.scrollToTop();
                            }
                        }
                    });
        }
        else
        {
            if (mActivePage == 1)
            {
                EventLogger.logEvent("ONBOARD_DEMO_SKIP");
            }
            // The listener is cleared only when the page actually changed; a false result (fancy
            // animation running) leaves Skip usable.
            boolean shouldClick = onNextTapped();
            if (shouldClick)
            {
                skipButton.setOnClickListener(null);
            }
        }
    }

    /**
     * Timer that shows the Skip button 5 seconds after a demo clip starts; null when not
     * scheduled.
     */
    private Timer mSkipBtnTimer;

    /**
     * Cancels any pending timer, then schedules a new one, so only the latest call's delay counts.
     */
    public void startSkipTimer()
    {
        stopSkipTimer();
        mSkipBtnTimer = new Timer();
        TimerTask timerTask = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on the timer's own thread, so the view change is posted to the UI
                // thread.
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // If the fancy animation is still running when the timer fires, the button
                        // is not shown and the timer is cleared anyway.
                        boolean shouldWait = mCameraController != null && mCameraController.isFancyAnimRunning();
                        if (mSkipBtn != null && !shouldWait)
                        {
                            mSkipBtn.setVisibility(View.VISIBLE);
                        }
                        stopSkipTimer();
                    }
                });
            }
        };
        mSkipBtnTimer.schedule(timerTask, 5000);
    }

    /**
     * Must be called before createView, which reads the flag to choose the first page.
     */
    @Override
    public void startWithDemo()
    {
        mStartWithDemo = true;
    }

    /**
     * Safe to call repeatedly; it cancels and clears the timer only when one exists.
     */
    public void stopSkipTimer()
    {
        if (mSkipBtnTimer == null)
        {
            return;
        }
        try
        {
            mSkipBtnTimer.cancel();
        }
        catch (Exception e)
        {
        }
        mSkipBtnTimer = null;
    }

    /**
     * Unregisters both demo receivers, so camera broadcasts can't advance the demo after this
     * controller leaves the screen.
     */
    @Override
    public void willDisappear()
    {
        super.willDisappear();
        if (mCameraDoneReceiver != null)
        {
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraDoneReceiver);
        }
        if (mCameraResumeReceiver != null)
        {
            LocalBroadcastManager.getInstance(Application.get()).unregisterReceiver(mCameraResumeReceiver);
        }
    }
}
