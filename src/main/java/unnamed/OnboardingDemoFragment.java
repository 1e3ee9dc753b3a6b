/*
 * Shows the camera demo as a child fragment, framed by a skip label when the activity is in
 * onboarding or by a back button otherwise. onCreateView builds that chrome, creates or resets the
 * CameraDemoFragment, commits it into the content container and posts a DemoStartTask after 500
 * ms. The broadcast receivers are registered in onStart and removed in onStop, and pause and
 * resume are forwarded to the child. skipDemo tears down the timer, the receivers and the child
 * before logging the skip and running onDone.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.util.Timer;

public final class OnboardingDemoFragment extends DemoFragmentBase {

    /**
     * Kept across view recreations: onCreateView reuses it and resets its playback fields instead
     * of building a new one.
     */
    public CameraDemoFragment demoController;
    public LocalizedTextView skipView;
    public ImageView backButton;
    public static boolean demoShown = false;
    /**
     * Reset to 0 each time the view is created.
     */
    public int skipCount;
    public OneShotReceiver cameraDoneReceiver;
    public OneShotReceiver cameraResumeReceiver;
    public Timer timer;
    public FormLayout pendingTask;

    public OnboardingDemoFragment(ColorizeMainActivity colorizeMainActivity, Runnable runnable) {
        super(colorizeMainActivity, runnable);
    }

    public final void skipDemo() {
        // The timer is nulled after cancelling so a second skip does not cancel it again; any
        // exception from cancel is ignored.
        Timer oldTimer = timer;
        if (oldTimer != null) {
            try {
                oldTimer.cancel();
            } catch (Exception ignored) {}
            timer = null;
        }
        if (cameraDoneReceiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(cameraDoneReceiver);
        }
        if (cameraResumeReceiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(cameraResumeReceiver);
        }
        CameraDemoFragment fragment = demoController;
        if (fragment != null) {
            fragment.release();
        }
        // Logging and onDone run last, after the camera demo has been released.
        EventLogger.logEvent("ONBOARD_DEMO_SKIP");
        onDone.run();
    }

    public final void prepareVideo() {
        CameraDemoFragment fragment = this.demoController;
        if (fragment != null) {
            AppUtils.logDebug("DEVTAG", "CameraXDemoFragment.prepareVideo : " + demoController.processMode, null);
            // Maps the process mode to the demo assets that name the video to play.
            DemoAssets demoConfig = ProcessModeMapper.toFilterMode(demoController.processMode);
            Log.w("DEVTAG", "CameraXDemoFragment.prepareVideo: " + demoConfig.getVideoName());
            demoController.playbackState = 0;
            // The playback state is reset before a source is set. When no cached file exists, the
            // state is still reset but the video view gets no new URI.
            File videoFile = AssetUtils.getCachedAssetFile(demoConfig.getVideoName());
            demoController.controller.setActive(false);
            demoController.videoPrepared = false;
            if (videoFile != null) {
                demoController.videoView.setVideoURI(Uri.parse("file://" + videoFile.getAbsolutePath()));
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_demo, container, false);
        // The activity's onboarding flag chooses the skip label when true and the back button when
        // false, and it is also handed to the controller's listener.
        boolean inline = activity.inOnboarding;
        if (inline) {
            LocalizedTextView skipView = fragmentView.findViewById(R.id.skip);
            this.skipView = skipView;
            int toolbarHeight = BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height);
            int iconPadding = BaseApplication.getDimensionPixels(R.dimen.toolbar_icon_padding_vertical);
            ViewGroup.MarginLayoutParams skipParams = (ConstraintLayout.LayoutParams)skipView.getLayoutParams();
            // The label fills the toolbar height minus the vertical padding on both sides, so a 56
            // px toolbar with 8 px padding gives 40 px. The top margin adds the status bar height
            // so the label sits below the status bar.
            skipParams.height = toolbarHeight - iconPadding * 2;
            skipParams.setMargins(iconPadding, UiUtils.getStatusBarHeight() + iconPadding, iconPadding, iconPadding);
            skipView.setLayoutParams(skipParams);
            Drawable bg = activity.getDrawable(R.drawable.rounded_rectangle);
            // Only a GradientDrawable is recolored and stroked; any other drawable is used as is
            // under the ripple.
            if (bg instanceof GradientDrawable) {
                GradientDrawable gradientBg = (GradientDrawable)bg;
                gradientBg.setColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
                int strokeWidthDp = 1;
                // A 1 dp stroke is converted and rounded to pixels.
                strokeWidthDp = UiUtils.dipToPxRounded((float)strokeWidthDp, activity);
                gradientBg.setStroke(strokeWidthDp, Color.TRANSPARENT);
            }
            skipView.setBackground(UiUtils.createRippleDrawable(bg, null, false));
            skipView.setOnClickListener(new ActionClickListener(this, 0));
            // The skip label starts hidden.
            skipView.setVisibility(View.GONE);
        } else {
            ImageView backButton = fragmentView.findViewById(R.id.back);
            this.backButton = backButton;
            int toolbarHeight = BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height);
            int iconPadding = BaseApplication.getDimensionPixels(R.dimen.toolbar_icon_padding_vertical);
            backButton.setImageResource(R.drawable.navigation_back);
            backButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            ViewGroup.MarginLayoutParams backParams = (ConstraintLayout.LayoutParams)backButton.getLayoutParams();
            // Same status-bar offset and height as the skip label.
            backParams.setMargins(iconPadding, UiUtils.getStatusBarHeight() + iconPadding, iconPadding, iconPadding);
            backParams.height = toolbarHeight - iconPadding * 2;
            backButton.setVisibility(View.VISIBLE);
            backButton.setOnClickListener(new ActionClickListener(this, 1));
        }
        CameraDemoFragment demoFrag = demoController;
        if (demoFrag == null) {
            demoFrag = new CameraDemoFragment(activity, activity.processMode);
            demoController = demoFrag;
            demoFrag.controller.listener = new DeferredActionRunnable(5, this, inline);
        } else {
            // A reused controller is reset to position -1, with no prepared video, timestamp 0 and
            // playback state 0, so the demo starts over.
            demoFrag.position = -1;
            demoFrag.videoPrepared = false;
            demoFrag.lastTimestamp = 0;
            demoFrag.playbackState = 0;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Allowing reordering lets the fragment manager optimize the operations in this
        // transaction.
        transaction.setReorderingAllowed(true);
        // Added under the tag "CameraXDemoFragment" into the content container.
        transaction.add(R.id.content, demoController, "CameraXDemoFragment");
        // commit immediately, allowing state loss
        transaction.commitNowAllowingStateLoss();
        skipCount = 0;
        // The start task runs 500 ms later on the view's message queue, after the child fragment
        // has been committed synchronously.
        fragmentView.postDelayed(new DemoStartTask(17, this, fragmentView), 500);
        return fragmentView;
    }

    @Override
    public final void onPause() {
        super.onPause();
        CameraDemoFragment fragment = demoController;
        if (fragment != null) {
            fragment.onPause();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        CameraDemoFragment fragment = demoController;
        if (fragment != null) {
            fragment.onResume();
        }
        // The status bar is made fully transparent again on every resume.
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Receivers are registered only while the fragment is started, each for its own action and
        // only when it is set.
        if (cameraDoneReceiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(cameraDoneReceiver, new IntentFilter("CameraUtils.CameraDone"));
        }
        if (cameraResumeReceiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).registerReceiver(cameraResumeReceiver, new IntentFilter("CameraUtils.CameraResume"));
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        // Unregisters the same receivers that onStart registered, keeping registration paired with
        // the started state.
        if (cameraDoneReceiver!= null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(cameraDoneReceiver);
        }
        if (cameraResumeReceiver != null) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).unregisterReceiver(cameraResumeReceiver);
        }
    }
}
