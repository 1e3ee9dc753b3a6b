/*
 * Shared behavior for onboarding screens: a full-screen controller without a toolbar, with an
 * optional background video, a GDPR consent page and a terms page. The video view is found in
 * setupFirstPageBG, paused and resumed with the controller's lifecycle callbacks, and torn down
 * before a pop or on destroy. Leaving by pop saves a preference flag marking onboarding as
 * finished. Subclasses supply the navigation steps the GDPR and terms pages call into.
 */
package com.dordanor.OnBoarding;

import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.dordanor.BaseActivity;
import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Controller;
import com.dordanor.Core.FileUtils;
import com.dordanor.GDPRForms;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.StyleGuide;
import com.dordanor.UIUtils;
import com.dordanor.Views.VideoView;
import com.dordanor.WebViewController;
import com.dordanor.base.R;

public abstract class BaseOnBoardingController extends Controller
{
    /**
     * When true, setupFirstPageBG shows black at once instead of the primary color until playback
     * starts; this class only reads it.
     */
    protected boolean mVideoAlreadyPlayed;
    /**
     * Null until setupFirstPageBG finds a video view and again after removeVideos, hence the null
     * check in each method that touches it.
     */
    protected VideoView mVideoView;

    public BaseOnBoardingController(BaseActivity baseActivity)
    {
        super(baseActivity);

        // Transparent status bar and hidden toolbar let the pages draw edge to edge.
        setStatusBarColor(Color.TRANSPARENT);
        setToolbarVisible(false);
    }

    @Override
    public void afterPop()
    {
        super.afterPop();
        // Marks onboarding finished whenever the controller is popped, whichever page it was on.
        markTutorialShown();
    }

    @Override
    public void beforePop()
    {
        super.beforePop();

        // Releases the video before the pop; onDestroy does the same for the other exit path.
        removeVideos();
    }

    public abstract void close();

    @Override
    public void didAppear()
    {
        super.didAppear();

        if (mVideoView!=null)
            mVideoView.resume();
    }

    protected View generateGDPRPage(final ViewGroup parent)
    {
        String rawForm = GDPRForms.getGDPRForm();

        EventLogger.logEvent("ONBOARD_GDPR_SHOW");
        final NataliTaliMemo memo = new NataliTaliMemo(getActivity(), rawForm, new NataliTaliMemo.OnActionListener()
        {
            @Override
            public void onAction(String search)
            {
                // Actions are matched without regard to case; any other action string is ignored.
                if (search.equalsIgnoreCase("MORE"))
                {
                    GDPRForms.showGDPRInner(getActivity());
                }
                else if (search.equalsIgnoreCase("AGREE"))
                {
                    // Acceptance is recorded before advancing, so onNextTapped runs with consent
                    // already saved; its boolean result is ignored.
                    GDPRForms.markAccept();
                    onNextTapped();
                }
            }
        });

        // Bottom padding keeps the form's content above the navigation bar.
        int bottomHackHeight = UIUtils.getNavBarHeight(getActivity());
        memo.setPadding(0, 0, 0, bottomHackHeight);

        parent.addView(memo);

        return memo;
    }

    protected void markTutorialShown()
    {
        Library.getDefaultUserPrefs().put("FinishedOnBoarding", true);
        Library.getDefaultUserPrefs().flush();
    }

    @Override
    public void onDestroy()
    {
        // Video is torn down before the base class's destroy runs.
        removeVideos();

        super.onDestroy();
    }

    protected abstract boolean onNextTapped();

    @Override
    public void onPause()
    {
        super.onPause();

        if (mVideoView!=null)
            mVideoView.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        if (mVideoView!=null)
            mVideoView.resume();
    }

    protected abstract void onStartOnboard();

    protected void onTerms()
    {
        EventLogger.logEvent("ONBOARD_TERMS");
        Label label = new Label((getActivity()));
        label.setText(StringsLocalizer.localize("I agree"));
        label.setColor(StyleGuide.COLOR.PRIMARY);
        // Terms page shows the label as its action; tapping it starts onboarding through the
        // subclass's onStartOnboard.
        WebViewController.showUrl(getActivity(), "https://vendor.example/terms-of-use", label, new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onStartOnboard();
            }
        });
    }

    protected void removeVideos()
    {
        if (mVideoView!=null)
        {
            mVideoView.teardown();
            // Cleared so later lifecycle calls skip the released view and a second removeVideos
            // does nothing.
            mVideoView = null;
        }
    }

    protected void setupFirstPageBG(ViewGroup rootView)
    {
        // A layout with no view of this id leaves mVideoView null and skips the whole video setup.
        mVideoView = (VideoView) rootView.findViewById(R.id.video);

        if (mVideoView!=null)
        {
            // Playback waits for a start delay of 700; the asset is loaded through a file URI
            // built from its local path.
            mVideoView.setStartDelay(700);
            String filePath = FileUtils.pathForAsset("onboarding.mp4", getActivity());
            mVideoView.setup(Uri.parse("file://"+filePath), true);
            mVideoView.setResizeMode(4);

            // A replay shows black straight away; a first play shows the primary color until the
            // start runnable turns it black once playback begins.
            if (mVideoAlreadyPlayed)
                mVideoView.setBackgroundColor(Color.BLACK);


            if (!mVideoAlreadyPlayed)
            {
                mVideoView.setBackgroundColor(StyleGuide.COLOR.PRIMARY);
                mVideoView.setStartRunnable(new Runnable()
                {
                    public void run()
                    {
                        mVideoView.setBackgroundColor(Color.BLACK);
                    }
                });
            }
        }
    }

    public abstract void skip();

    public abstract void startWithDemo();

    @Override
    public void willDisappear()
    {
        super.willDisappear();

        if (mVideoView!=null)
            mVideoView.pause();
    }
}
