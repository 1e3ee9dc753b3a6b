package unnamed;

import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * "Done" of the edit mode (kind 1): the edits are saved and the normal view returns.
 */
public final class SinglePhotoClickListener implements View.OnClickListener {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoClickListener(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        if (activity.rotateTimer != null) {
            activity.rotateTimer.cancel();
            activity.rotateTimer = null;
        }
        EventLogger.logEvent("SINGLEPHOTO_EDIT_DONE");
        activity.saveEdits(true);
    }
}
