package unnamed;

import android.util.Log;

import com.dordanor.Camera.CaptureIndicatorDrawable;

/**
 * Press handling of the camera fragment's shutter button: a press hides the hint and, when the
 * presenter is ready, starts a capture.
 */
public final class ShutterInteractionListener {
    public final CameraFragment fragment;

    public ShutterInteractionListener(CameraFragment fragment) {
        this.fragment = fragment;
    }

    public final void onShutterPressed() {
        fragment.showHint(false);
        if (fragment.presenter.onShutterPressed()) {
            fragment.isCapturing = true;
            fragment.presenter.takePicture();
            fragment.captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Processing);
        } else {
            Log.w("CameraFragment", "Capture not prepared");
        }
    }
}
