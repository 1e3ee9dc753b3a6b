/*
 * Requests a still capture once a press's preparation is done, but only when that press is still
 * the activity's latest, matched through lastCaptureTime; kind 1 is the only branch, set by the
 * sole constructor.
 */
package unnamed;

import androidx.core.content.ContextCompat;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

public final class CaptureRetryTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object data;
    public final long time;

    public CaptureRetryTask(CameraXActivity activity, long captureTime, AlgoUtils.PROCESS_MODE mode) {
        kind = 1;
        target = activity;
        time = captureTime;
        data = mode;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1:
                CameraXActivity activity = (CameraXActivity) target;
                long captureTime = time;
                AlgoUtils.PROCESS_MODE mode = (AlgoUtils.PROCESS_MODE) data;
                // A newer press, or a failed capture that reset lastCaptureTime to 0, makes this
                // task stale, and then no picture is taken.
                if (captureTime == activity.lastCaptureTime) {
                    // This is the current wall-clock time, not a duration; it becomes the
                    // callback's focusTimeMs, so its Focus figure counts from this request.
                    long elapsedMs = System.currentTimeMillis();
                    activity.imageCapture.takePicture(ContextCompat.getMainExecutor(activity), new CaptureResultCallback(activity, captureTime, mode, elapsedMs));
                }
                return;
        }
    }
}
