/*
 * Observes the camera's state LiveData and acts on OPEN alone, ignoring null and every other
 * state; kind is stored but not read.
 */
package unnamed;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraState;
import androidx.lifecycle.Observer;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * Waits (kind 2) for the bound camera to open, then applies the mode's focus and zoom once.
 */
public final class CameraStateObserver implements Observer<CameraState> {
    public final CameraXActivity activity;
    public final Camera camera;
    public final int kind;

    public CameraStateObserver(CameraXActivity activity, Camera camera, int kind) {
        this.activity = activity;
        this.camera = camera;
        this.kind = kind;
    }

    @Override
    public final void onChanged(CameraState state) {
        if (state != null && state.getType() == CameraState.Type.OPEN) {
            // Unregistering before applying focus means a later reopen of the camera does not
            // apply the focus and zoom again through this observer.
            camera.getCameraInfo().getCameraState().removeObserver(this);
            activity.applyFocusMode();
        }
    }
}
