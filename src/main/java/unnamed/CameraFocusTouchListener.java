/*
 * Turns a tap on the camera preview into a focus-and-metering request. A press is claimed so the
 * release reaches this listener; on release, the touch point becomes a metering point for the
 * activity's camera, and the request's outcome is handled on the main thread.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.MeteringPoint;
import androidx.core.content.ContextCompat;

import com.dordanor.CameraNew.CameraXActivity;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Tap to focus on the camera preview.
 */
public final class CameraFocusTouchListener implements View.OnTouchListener {
    public final Object target;

    public CameraFocusTouchListener(CameraXActivity activity) {
        this.target = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                // Returning true for ACTION_DOWN claims the gesture; without that the view would
                // not be sent the later ACTION_UP. Other actions return false.
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    CameraXActivity activity = (CameraXActivity) this.target;
                    // The tap is mapped into the preview's sensor space by the view's point factory.
                    MeteringPoint point = activity.previewView.getMeteringPointFactory().createPoint(motionEvent.getX(), motionEvent.getY());
                    FocusMeteringAction focusAction = new FocusMeteringAction.Builder(point).build();
                    ListenableFuture future = activity.camera.startFocusAndMetering(focusAction);
                    // The future's outcome goes to TapToFocusResultTask kind 29, run on the
                    // activity's main executor.
                    future.addListener(new TapToFocusResultTask(29, future), ContextCompat.getMainExecutor(activity));
                }
                return true;
    }
}
