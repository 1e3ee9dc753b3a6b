package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * A delayed step by kind. Kind 1: posted by AccountView.onPurchaseCompleted 4 seconds after a
 * purchase: asks the screens that show the account's state (side menu, account view) to refresh.
 * Kind 17: posted by OnboardingDemoFragment 500 ms after its view was made: starts the demo
 * (listens for the camera's "done" and "resume" broadcasts, then prepares the video).
 */
public final class DelayedRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final View view;

    public DelayedRunnable(int kind) {
        this(kind, null, null);
    }

    public DelayedRunnable(int kind, Object target, View view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void run() {
        if (kind == 17) {
            OnboardingDemoFragment fragment = (OnboardingDemoFragment) target;
            LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(BaseApplication.instance);
            fragment.cameraDoneReceiver = new OneShotReceiver(fragment, 0);
            broadcasts.registerReceiver(fragment.cameraDoneReceiver, new IntentFilter("CameraUtils.CameraDone"));
            fragment.cameraResumeReceiver = new OneShotReceiver(fragment, 1);
            broadcasts.registerReceiver(fragment.cameraResumeReceiver, new IntentFilter("CameraUtils.CameraResume"));
            fragment.prepareVideo();
            return;
        }
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("com.dordanor.refresh_menu"));
    }
}
