package unnamed;

import android.util.Log;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

import com.dordanor.Camera.CaptureIndicatorDrawable;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

/**
 * Result of one capture: the image is saved into the album (DispatchRunnable2 kind 6); an error
 * ends the capture so the shutter can be used again.
 */
public final class CaptureResultCallback extends ImageCapture.OnImageCapturedCallback {
    public final CameraXActivity activity;
    /** The press time, as stored in activity.lastCaptureTime. */
    public final long startTimeMs;
    public final AlgoUtils.PROCESS_MODE mode;
    /** When the capture request was made (after focusing). */
    public final long focusTimeMs;

    public CaptureResultCallback(CameraXActivity activity, long startTimeMs, AlgoUtils.PROCESS_MODE mode, long focusTimeMs) {
        this.activity = activity;
        this.startTimeMs = startTimeMs;
        this.mode = mode;
        this.focusTimeMs = focusTimeMs;
    }

    @Override
    public final void onCaptureSuccess(ImageProxy image) {
        new DispatchRunnable2(6, this, image).run();
    }

    @Override
    public final void onError(ImageCaptureException exception) {
        Log.e("CameraXActivity", "Capture failed: " + exception.getMessage(), exception);
        EventLogger.logDebug("CAMX_CAPTURE_ERROR", "Code", exception.getImageCaptureError(), "Message", String.valueOf(exception.getMessage()));
        if (startTimeMs == activity.lastCaptureTime) {
            activity.lastCaptureTime = 0L;
        }
        CameraFragment fragment = activity.cameraFragment;
        if (fragment != null) {
            fragment.isCapturing = false;
            fragment.captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Off);
        }
    }
}
