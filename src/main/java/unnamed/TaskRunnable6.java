package unnamed;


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

/**
 * The kind value picks the branch in run and fixes what first, second and third must hold.
 */
public final class TaskRunnable6 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public TaskRunnable6(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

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
                // Clears any earlier request before deciding, so an old request never stays
                // attached alongside the new one.
                surfaceView.clearPrevious();
                // The discard flag covers only one request: it is reset and the request is
                // declined, completing with null.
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
                    if (!surfaceView.tryAttach()) {
                        Logger3.debug("SurfaceViewImpl", "Wait for new Surface creation.");
                        // Attaching failed, so the holder is sized to the request resolution; the
                        // attach waits for a surface of that size.
                        surfaceView.binding.surfaceView.getHolder().setFixedSize(resolution.getWidth(), resolution.getHeight());
                    }
                }
                return;
            }
            case 3: {
                ColorizeMainActivity this$3 = (ColorizeMainActivity) this.first;
                String remoteCoupon = (String) this.second;
                Object[] couponRedeemSuccess = {"Code", (String) this.third};
                // Loading and coupon popups are dismissed before the success popup shows, so they
                // never stack.
                LoadingDialogFragment.dismissFrom(this$3.getSupportFragmentManager());
                PopupFragment.dismissByTag(this$3.getSupportFragmentManager(), "COUPON_POPUP");
                new PopupFragment(R.drawable.main_coupon, null, "Code applied successfully!", "Done", null, new CouponSuccessAction(remoteCoupon, this$3), null).showWithTag(this$3.getSupportFragmentManager(), "COUPON_SUCCESS_POPUP");
                EventLogger.logEvent("COUPON_REDEEM_SUCCESS", couponRedeemSuccess);
                // Broadcasts the refresh intent after the redeem succeeds, so listeners can reload
                // their locks.
                LocalBroadcastManager.getInstance(this$3).sendBroadcast(new Intent("com.dordanor.refresh_locks"));
                return;
            }
            case 4: {
                Exception error = (Exception) this.first;
                ColorizeMainActivity this$4 = (ColorizeMainActivity) this.second;
                String remoteCoupon2 = (String) this.third;
                Log.w("KIRA", "UserProfile.run: ERROR", error);
                LoadingDialogFragment.dismissFrom(this$4.getSupportFragmentManager());
                // The reason stays UNKNOWN unless the error is a GreaseException whose response
                // carries Details.Reason.
                String str = "UNKNOWN";
                if (error instanceof Grease$GreaseException) {
                    JSONObject errorObj = ((Grease$GreaseException) error).response;
                    if (errorObj != null) {
                        JSONObject details = errorObj.optJSONObject("Details");
                        if (details != null) {
                            str = details.optString("Reason", "UNKNOWN");
                        }
                    }
                }
                EventLogger.logEvent("COUPON_REDEEM_FAILED", "Code", remoteCoupon2, "Reason", str);
                // Reasons are matched ignoring case; an unmatched reason, including UNKNOWN, shows
                // the error's localized message.
                if (str.equalsIgnoreCase("INVALID_COUPON")) {
                    new PopupFragment(R.drawable.main_coupon, "Unrecognized coupon", "Your app version may not support this coupon. Please contact support for help.", "Contact support", "Close", new ColorizeActivityAction(this$4, 2)).showIn(this$4);
                    return;
                } else if (str.equalsIgnoreCase("COUPON_FINISHED")) {
                    PopupFragment.showMessage(this$4, "Looks like this code has expired. Sorry.");
                    return;
                } else if (str.equalsIgnoreCase("ALREADY_USED_BY_USER")) {
                    PopupFragment.showMessage(this$4, "This code has already been used on this device.");
                    return;
                } else if (str.equalsIgnoreCase("ALREADY_SUBSCRIBED")) {
                    new PopupFragment(R.drawable.main_coupon, "Subscribed by accident?", "Looks like you already have a subscription account, so codes won't apply. If you subscribed by accident and still wish to use a code, cancel your subscription first and then apply the code here again.", "Manage my subscription", "Close", new ColorizeActivityAction(this$4, 3), null).showOn(this$4.getSupportFragmentManager());
                    return;
                } else {
                    PopupFragment.showMessage(this$4, error.getLocalizedMessage());
                    return;
                }
            }
            default: {
                ZoomController zoomController = (ZoomController) this.first;
                SessionCompleter completer = (SessionCompleter) this.second;
                ZoomValue operationZoom = (ZoomValue) this.third;
                // While the controller is disabled the ratio is reset to 1.0 and the request fails
                // with OperationCanceledException instead of being applied.
                if (!zoomController.enabled) {
                    ZoomValue snapshot;
                    synchronized ((ZoomRangeState) zoomController.zoomRange) {
                        ((ZoomRangeState) zoomController.zoomRange).setRatio(1.0f);
                        // The snapshot is taken inside the lock so it holds the reset ratio; it is
                        // published after the lock is released.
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
