package unnamed;

import android.content.IntentFilter;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Kind 17: starts the onboarding camera demo once its view is up: the receivers for the demo
 * camera's "done" and "resume" broadcasts are registered and the demo video is loaded.
 */
public final class DemoStartTask implements Runnable {
    public final int kind;
    public final Object target;
    public final View view;

    public DemoStartTask(int kind, Object target, View view) {
        this.kind = kind;
        this.target = target;
        this.view = view;
    }

    @Override
    public final void run() {
        OnboardingDemoFragment fragment = (OnboardingDemoFragment) this.target;
        if (!fragment.isAdded()) {
            return;
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(BaseApplication.instance);
        if (fragment.cameraDoneReceiver == null) {
            fragment.cameraDoneReceiver = new OneShotReceiver(fragment, 0);
            manager.registerReceiver(fragment.cameraDoneReceiver, new IntentFilter("CameraUtils.CameraDone"));
        }
        if (fragment.cameraResumeReceiver == null) {
            fragment.cameraResumeReceiver = new OneShotReceiver(fragment, 1);
            manager.registerReceiver(fragment.cameraResumeReceiver, new IntentFilter("CameraUtils.CameraResume"));
        }
        fragment.prepareVideo();
    }
}
