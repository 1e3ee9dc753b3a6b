/*
 * Base class for onboarding fragments. Subclasses supply the page flow through the abstract start,
 * skip, close and next hooks. This class provides the shared pieces: a flag in user preferences
 * for finished onboarding, the GDPR consent page, the terms page and an optional background video.
 * The video view found by setupFirstPageBG pauses and resumes with the fragment's lifecycle and is
 * torn down in onDestroy. The activity reference comes from the constructor or is set again in
 * onAttach.
 */
package com.dordanor.OnBoarding;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dordanor.BaseMainActivity;
import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Core.FileUtils;
import com.dordanor.GDPRForms;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.VideoView;
import com.dordanor.WebViewController;
import com.dordanor.base.R;

/**
 * Base for onboarding screens. It keeps the close callback given at construction and the activity
 * it is attached to, and owns an optional background video that is torn down in onDestroy.
 */
abstract public class BaseOnBoardingFragment extends Fragment {
  protected BaseMainActivity mActivity;
  public Runnable mCloseCallback;
  protected VideoView mVideoView;
  protected boolean mVideoAlreadyPlayed ;

  BaseOnBoardingFragment (BaseMainActivity activity, Runnable callback) {
    mActivity = activity;
    mCloseCallback = callback;
  }

  /**
   * Used by the system when the fragment is re-created. The activity is taken again in onAttach,
   * and the activity hands the close callback back.
   */
  public BaseOnBoardingFragment() {
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // The cast assumes the host is a BaseMainActivity; any other host throws ClassCastException
    // here.
    mActivity = (BaseMainActivity) context;
  }

  /**
   * Sets FinishedOnBoarding to true in the default user prefs and flushes them straight after the
   * put.
   */
  protected void markTutorialShown() {
    UserPrefs profile = Library.getDefaultUserPrefs();
    profile.put("FinishedOnBoarding", true);
    profile.flush();
  }

  protected abstract void onStartOnboard();

  public abstract void startWithDemo();
  public abstract void skip();
  public abstract void close();

  protected abstract boolean onNextTapped();

  /**
   * Builds the GDPR memo from the form JSON and adds it to p. "MORE" opens the detailed GDPR
   * screen. "AGREE" records acceptance, then advances through onNextTapped and ignores its result.
   * Other actions do nothing. The bottom padding equals the navigation bar height, which keeps the
   * content clear of the bar.
   */
  protected NataliTaliMemo generateGDPRPage(ViewGroup p) {
    String json = GDPRForms.getGDPRForm();
    EventLogger.logEvent("ONBOARD_GDPR_SHOW");
    NataliTaliMemo memo = new NataliTaliMemo(getActivity(), json, new NataliTaliMemo.OnActionListener() {
      @Override
      public void onAction(String action) {
        if (action.equalsIgnoreCase("MORE")) {
          GDPRForms.showGDPRInner(mActivity);
        }
        else if (action.equalsIgnoreCase("AGREE")) {
          GDPRForms.markAccept();
          onNextTapped();
        }
      }
    });
    memo.setPadding(0, 0, 0, UIUtils.getNavBarHeight(getActivity()));
    p.addView(memo);

    return memo;
  }
  protected void onTerms() {
    EventLogger.logEvent("ONBOARD_TERMS");

    Label doneButton = new Label(getActivity());
    doneButton.setText(StringsLocalizer.localize("I agree"));
    doneButton.setColor(StyleGuide.COLOR.PRIMARY);

    WebViewController.showUrl(mActivity, "https://vendor.example/terms-of-use", doneButton, v -> onStartOnboard());
  }

  @Override
  public void onPause() {
    super.onPause();
    // The null check covers pages with no video view and the field cleared by removeVideos.
    if (mVideoView != null)
      mVideoView.pause();
  }

  @Override
  public void onResume() {
    super.onResume();
    Log.d("devlog", "onResume: " + (mVideoView != null));
    if (mVideoView != null) mVideoView.resume();
  }

  @Override
  public void onDestroy() {
    // Tears down the video before the superclass destroy runs.
    removeVideos();
    super.onDestroy();
  }

  protected void removeVideos() {
    if (mVideoView != null) {
      mVideoView.teardown();
      // The field is cleared so that later pause, resume or remove calls skip the released view.
      mVideoView = null;
    }
  }

  protected void setupFirstPageBG(ViewGroup onboardingContainer) {
    // If the container has no view with this id, the field stays null and every video step below
    // is skipped.
    mVideoView = onboardingContainer.findViewById(R.id.video);
    if (mVideoView != null) {
      mVideoView.setStartDelay(700);
      String outputFilePath = FileUtils.pathForAsset("onboarding.mp4", mActivity);
      Uri uri = Uri.parse("file://" + outputFilePath);

      mVideoView.setup(uri, true);
      // zoom resize mode
      mVideoView.setResizeMode(4);

      // When mVideoAlreadyPlayed is set, the background is black from the start. Otherwise it
      // shows the primary color until playback starts and the start runnable switches it to black.
      if (mVideoAlreadyPlayed) mVideoView.setBackgroundColor(Color.BLACK);
      if (!mVideoAlreadyPlayed) {
        mVideoView.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
        mVideoView.setStartRunnable(() -> mVideoView.setBackgroundColor(Color.BLACK));
      }
    }
  }
}
