package unnamed;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * Camera screen callbacks chosen by kind: 1 is the back-photo popup's action (switch to scanning
 * the back); 15 owns the screen's shot session (its progress goes to the fixing dialog, and once
 * it has ended the album is told (CameraUtils.CameraDone), the dialog closes and the screen returns
 * its shots).
 */
public final class CameraCallback implements Runnable, QueryCallback, ResumeCallback {
    public final int kind;
    public final CameraXActivity activity;

    public CameraCallback(int kind, CameraXActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    public CameraCallback(CameraXActivity activity, int kind) {
        this(kind, activity);
    }

    @Override
    public final void run() {
        activity.switchToBackPhoto(false);
    }

    @Override
    public final void onSearchQuery(String query) {
        activity.fixingFragment.setMessage(query, true);
    }

    @Override
    public final void onResume() {
        Intent done = new Intent("CameraUtils.CameraDone");
        done.putExtra("com.dordanor.albumName", activity.albumFolder.getName());
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(done);
        // Dismissal tolerates state loss: the session may end after the activity saved its state.
        if (activity.fixingFragment.isAdded()) {
            activity.fixingFragment.dismissAllowingStateLoss();
        }
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
