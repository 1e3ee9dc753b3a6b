/*
 * A Runnable whose kind field picks one of four deferred actions, with first, second and third
 * holding the objects that action works on, so all four fields must be set before run is called.
 * Kind 0 drops a finished request future from a tracker's pending list. Kind 1 hands an item and a
 * map entry to a sink. Kind 2 installs a surface request into a surface-view callback. Every other
 * kind applies a zoom ratio, or resets zoom when the controller is disabled.
 */
package unnamed;

// TaskRunnable6's library kinds (CameraX capture/surface/zoom internals that R8 merged into it; nothing in the app
// constructs them): moved here unchanged and left out of the build. TaskRunnable6 keeps the app's coupon kinds 3 and 4.

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.util.Log;
import android.util.Size;

import androidx.camera.core.CameraControl$OperationCanceledException;

import com.dordanor.Cloud.Grease$GreaseException;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class TaskRunnable6Library implements Runnable {
    /**
     * Values 0, 1 and 2 have their own cases; every other value, negative ones included, falls to
     * the zoom branch.
     */
    public int kind;
    /**
     * The three slots are untyped and each branch casts them to its own types, so a kind paired
     * with the wrong objects fails with ClassCastException inside run.
     */
    public Object first;
    public Object second;
    public Object third;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                RequestTracker this$0 = (RequestTracker) this.first;
                CaptureRequestListener listener = (CaptureRequestListener) this.second;
                RequestFuture future = (RequestFuture) this.third;
                Log.d("RequestMonitor", "RequestListener " + listener + " done " + this$0);
                ((List) this$0.pendingRequests).remove(future);
                return;
            }
            case 1:
                ((EntrySink) this.first).accept((ItemValue) this.second, (Map.Entry) this.third);
                return;
            case 2: {
                SurfaceViewBinding this$02 = (SurfaceViewBinding) this.first;
                SurfaceRequestInfo request = (SurfaceRequestInfo) this.second;
                UploadCallback callback = (UploadCallback) this.third;
                SurfaceRequestCallback surfaceView = this$02.requestCallback;
                // This runs before the discard check, so the previous state is cleared whether the
                // new request is declined or taken.
                surfaceView.clearPrevious();
                // The flag is consumed here: it is reset to false, so only one request is
                // declined, and that request's completer is set to null.
                if (surfaceView.discardNext) {
                    surfaceView.discardNext = false;
                    request.decline();
                    request.completer.set(null);
                } else {
                    surfaceView.surfaceRequest = request;
                    surfaceView.listener = callback;
                    Size resolution = request.resolution;
                    surfaceView.targetSize = resolution;
                    surfaceView.surfaceReady = false;
                    // When tryAttach returns false, the holder is given a fixed size equal to the
                    // requested resolution (a 1920x1080 request asks for a 1920x1080 surface), and
                    // attachment waits for the new surface.
                    if (!surfaceView.tryAttach()) {
                        Logger3.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                        surfaceView.binding.surfaceView.getHolder().setFixedSize(resolution.getWidth(), resolution.getHeight());
                    }
                }
                return;
            }
            default: {
                ShotSession zoomController = (ShotSession) this.first;
                SessionCompleter completer = (SessionCompleter) this.second;
                ZoomValue operationZoom = (ZoomValue) this.third;
                // While disabled, the ratio is reset to 1.0 and snapshotted inside one lock on
                // zoomRange, so the published value is exactly the reset state. The caller's
                // completer then fails with OperationCanceledException.
                if (!zoomController.enabled) {
                    ZoomValue snapshot;
                    synchronized ((ZoomRangeState) zoomController.zoomRange) {
                        ((ZoomRangeState) zoomController.zoomRange).setRatio(1.0f);
                        snapshot = ZoomValue.snapshotOf((ZoomRangeState) zoomController.zoomRange);
                    }
                    zoomController.publishZoom(snapshot);
                    completer.setException(new CameraControl$OperationCanceledException("Camera is not active."));
                    return;
                }
                ((ZoomApplier) zoomController.zoomStrategy).apply(operationZoom.ratio, completer);
                ((CameraControlHandle) zoomController.camera).refresh();
                return;
            }
        }
    }
}
