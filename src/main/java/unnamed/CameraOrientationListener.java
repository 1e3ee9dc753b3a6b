package unnamed;

import android.content.Context;
import android.view.OrientationEventListener;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * Follows the device's rotation for the camera screen's capture animation, in quarter turns.
 */
public final class CameraOrientationListener extends OrientationEventListener {
    public final CameraXActivity activity;
    public int rotation = -1;

    public CameraOrientationListener(CameraXActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        // The nearest quarter turn, e.g. 100 degrees gives 90 and 320 gives 0.
        int quarter = ((orientation + 45) / 90 % 4) * 90;
        if (quarter == rotation) {
            return;
        }
        rotation = quarter;
        CameraFragment fragment = activity.cameraFragment;
        if (fragment != null && fragment.cameraView != null) {
            fragment.cameraView.setOrientation(quarter);
        }
    }
}
