package unnamed;

import android.util.Log;

/**
 * Failure callback of the capture steps: kind 0 saving a captured image, kind 1 preparing its
 * animation. The error is logged and reported.
 */
public final class CaptureStageCallback extends ResultCallback {
    public final int kind;

    public CaptureStageCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResult(Object result) {
        Throwable error = (Throwable) result;
        switch (kind) {
            case 0:
                Log.e("CameraXActivity", "Unable to save the captured image", error);
                break;
            default:
                Log.e("CameraFragment", "Unable to show the captured image", error);
        }
        EventLogger.logDebug("CAMERA_CAPTURE_ERROR", "Kind", kind, "Message", String.valueOf(error != null ? error.getMessage() : null));
    }
}
