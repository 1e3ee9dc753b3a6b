package unnamed;

import androidx.core.content.ContextCompat;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

/**
 * A capture asked for while another was running: taken 250 ms later, if no newer press came.
 */
public final class CaptureRetryTask implements Runnable {
    public final CameraXActivity target;
    public final long time;
    public final AlgoUtils.PROCESS_MODE data;

    public CaptureRetryTask(CameraXActivity activity, long captureTime, AlgoUtils.PROCESS_MODE mode) {
        target = activity;
        time = captureTime;
        data = mode;
    }

    @Override
    public final void run() {
                CameraXActivity activity = (CameraXActivity) target;
                long captureTime = time;
                AlgoUtils.PROCESS_MODE mode = (AlgoUtils.PROCESS_MODE) data;
                if (captureTime == activity.lastCaptureTime) {
                    long elapsedMs = System.currentTimeMillis();
                    activity.imageCapture.takePicture(ContextCompat.getMainExecutor(activity), new CaptureResultCallback(activity, captureTime, mode, elapsedMs));
                }
                return;
    }
}
