/*
 * Handles the camera-resume broadcast by rebinding the activity's camera use cases, unless the
 * activity is finishing.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * "CameraUtils.CameraResume" after the fancy animation released the camera: binds it again, once.
 */
public final class ResumeReceiver extends BroadcastReceiver {
    public final CameraXActivity activity;

    public ResumeReceiver(CameraXActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Unregistering comes first, so the receiver handles only one broadcast, even one that
        // arrives while the activity is finishing and nothing is bound.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
        if (!activity.isFinishing()) {
            activity.bindUseCases();
        }
    }
}
