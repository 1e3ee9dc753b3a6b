package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * Broadcasts to the camera screen: kind 0 a shot's quads were detected (handled by
 * DispatchRunnable3 kind 26), kind 1 one more photo reached the counter.
 */
public final class CameraEventReceiver extends BroadcastReceiver {
    public final CameraXActivity activity;
    public final int kind;

    public CameraEventReceiver(CameraXActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                new DispatchRunnable3(26, this, intent).run();
                return;
            default:
                activity.photoCount++;
                activity.updateControls();
        }
    }
}
