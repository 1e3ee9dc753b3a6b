/*
 * Receives the outcome of one CameraX capture for the camera screen. A success is kept only if its
 * press time still matches activity.lastCaptureTime. A kept success closes the focus popup, counts
 * PHOTOS-mode shots, logs timings and hands the image to a SaveImageTask on the activity's
 * executor. An error is logged and clears the capturing state so the shutter works again.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;

import com.dordanor.Camera.CaptureIndicatorDrawable;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

import java.io.File;
import java.util.Objects;

/**
 * Result of one capture: the image is saved into the album as a new photo; an error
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
                CaptureResultCallback holder = this;
                Objects.requireNonNull(holder);
                Objects.requireNonNull(image);
                AlgoUtils.PROCESS_MODE mode = holder.mode;
                long startMs = holder.startTimeMs;
                CameraXActivity activity = holder.activity;
                // A newer press has replaced lastCaptureTime, so this result is stale. The image
                // is still closed so its buffer goes back to CameraX.
                if (startMs != activity.lastCaptureTime) {
                    image.close();
                    return;
                }
                // The popup held in focusTask is dismissed and cleared, so a later success finds
                // null here.
                android.widget.PopupWindow shutter = activity.focusTask;
                if (shutter != null) {
                    shutter.dismiss();
                    activity.focusTask = null;
                }
                if (mode == AlgoUtils.PROCESS_MODE.PHOTOS) {
                    SharedPreferences prefs = activity.getPreferences(Context.MODE_PRIVATE);
                    // The stored count plus one is written back below. The update call fires only
                    // on the tenth PHOTOS shot: a stored 9 gives 10, while a stored 10 gives 11
                    // and skips it.
                    int shots = prefs.getInt("PhotosModeShotCount", 0) + 1;
                    if (shots == 10) {
                        CloudUploader.updateCpp("Removed");
                    }
                    activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("PhotosModeShotCount", shots).apply();
                    AppUtils.logDebug("CameraXActivity", "Shots taken in PHOTOS mode " + shots, null);
                }
                // Total time runs from the press and focus time from the capture request. For
                // example, a press at 1000, a request at 1400 and a result at 1900 give Total 900
                // and Focus 500.
                long now = System.currentTimeMillis();
                long totalMs = now - startMs;
                long focusMs = now - holder.focusTimeMs;
                EventLogger.logDebug("CAMX_CAPTURE_TIME", new Object[]{"Total", totalMs, "Focus", focusMs});
                File photoFile = activity.createPhotoFile();
                Downloader task = new SaveImageTask(holder, image, photoFile, mode);
                // Both callbacks are registered before the task is submitted. SaveCompleteCallback
                // gets the same target file that the task writes.
                task.addCallback(new SaveCompleteCallback(holder, photoFile), 1, false);
                task.addCallback(new CaptureStageCallback(0), 2, false);
                activity.executor.submit(task);
                return;
    }

    @Override
    public final void onError(ImageCaptureException exception) {
        Log.e("CameraXActivity", "Capture failed: " + exception.getMessage(), exception);
        EventLogger.logDebug("CAMX_CAPTURE_ERROR", "Code", exception.getImageCaptureError(), "Message", String.valueOf(exception.getMessage()));
        // The time is cleared only while it still holds this press, so a failure of an older
        // capture leaves a newer one alone.
        if (startTimeMs == activity.lastCaptureTime) {
            activity.lastCaptureTime = 0L;
        }
        CameraFragment fragment = activity.cameraFragment;
        if (fragment != null) {
            // Setting isCapturing to false and the indicator to Off lets the shutter start another
            // capture.
            fragment.isCapturing = false;
            fragment.captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Off);
        }
    }
}
