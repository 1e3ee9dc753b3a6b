package unnamed;

import com.dordanor.CameraNew.CameraXActivity;

import java.io.File;

/**
 * A captured photo is in the album: the capture ends and the screen takes the new shot.
 */
public final class SaveCompleteCallback extends ResultCallback {
    public final CaptureResultCallback holder;
    public final File photoFile;

    public SaveCompleteCallback(CaptureResultCallback holder, File photoFile) {
        this.holder = holder;
        this.photoFile = photoFile;
    }

    @Override
    public final void onResult(Object result) {
        CameraXActivity activity = holder.activity;
        if (holder.startTimeMs == activity.lastCaptureTime) {
            activity.lastCaptureTime = 0L;
        }
        if (activity.cameraFragment != null) {
            activity.onPhotoTaken(photoFile, true);
        }
    }
}
