/*
 * Runs one deferred action on a camera activity, picked by an integer code fixed at construction.
 * Code 0 shows a scrapbook-mode tip popup, code 1 switches to back photo, and code 2 sends message
 * 1 to the session's zoom handler and shows the camera-fixing view. Every other code shows the
 * no-permission view.
 */
package unnamed;

import android.os.Handler;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

public final class CameraXActionRunnable implements Runnable {

    public final CameraXActivity activity;

    public final int action;

    public CameraXActionRunnable(CameraXActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Only 0, 1 and 2 have their own actions; any other value, negatives included, falls to
        // the default branch.
        switch (action) {
            case 0:
                PopupFragment popup = new PopupFragment(R.drawable.main_scrapbook, "You’ve selected: SCRAPBOOK", "Use this option to scan an entire page of an album or scrapbook without cropping its individual photos or items.", null, "Close", null, null);
                popup.showMedia(activity, "Images/camera_modes/scrapbook.png", false, 0.3f);
                popup.show(activity.getSupportFragmentManager(), "CameraPopupTip");
                break;

            case 1:
                activity.switchToBackPhoto(false);
                break;

            case 2:
                // The zoom strategy may be null, so the message is sent only when it is present,
                // but the fixing view is shown either way.
                Handler handler = (WorkerHandler) activity.shotSession.zoomStrategy;
                if (handler != null) {
                    handler.sendEmptyMessage(1);
                }
                activity.showCameraFixing();
                break;

            default:
                activity.showNoPermissionView();
                break;
        }
    }
}
