/*
 * One Runnable that performs one of five deferred actions chosen by id, using a target, an
 * argument and a boolean flag fixed at construction. The actions are: showing an error dialog on
 * an activity, replacing a focus-metering result listener on a camera control, passing a config to
 * NexusWrapper.a, setting the app's notification delegate, and continuing or resetting a
 * single-photo capture. The constructor used must give target and argument the types that its id's
 * case casts them to.
 */
package unnamed;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Binder;
import android.util.Log;

import androidx.camera.core.CameraControl$OperationCanceledException;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.SingleShot.SinglePhotoActivity;

import io.intercom.android.nexus.NexusConfig;
import io.intercom.android.sdk.NexusWrapper;

import java.util.HashSet;

public final class TaskRunnable5 implements Runnable {
    public final int id;
    public final Object target;
    public final boolean flag;
    public final Object argument;

    /**
     * Always builds case 2, with the wrapper as target and the config as argument.
     */
    public TaskRunnable5(NexusWrapper nexusWrapper, NexusConfig nexusConfig, boolean flag) {
        this.id = 2;
        this.target = nexusWrapper;
        this.argument = nexusConfig;
        this.flag = flag;
    }

    @Override
    public final void run() {
        switch (this.id) {
            case 0: {
                boolean flag = this.flag;
                FragmentActivity target = (FragmentActivity) this.target;
                Exception exception = (Exception) this.argument;
                // With flag set, the loading dialog is dismissed before the error dialog shows the
                // exception's localized message.
                if (flag) {
                    LoadingDialogFragment.dismissLoading(target.getSupportFragmentManager());
                }
                PopupFragment.showErrorDialog(target, exception.getLocalizedMessage());
                return;
            }
            case 1: {
                FocusMeteringControl focusMeteringControl = (FocusMeteringControl) this.target;
                boolean flag = this.flag;
                SessionCompleter sessionCompleter = (SessionCompleter) this.argument;
                ((HashSet) focusMeteringControl.cameraControl.callbacks.listeners).remove(focusMeteringControl.pendingListener);
                // enabledFlag is stored even when the control turns out to be inactive.
                focusMeteringControl.enabledFlag = flag;
                // Only an active control gets a new listener, tied to the next update id;
                // otherwise the completer fails at once with OperationCanceledException.
                if (focusMeteringControl.active) {
                    long updateId = focusMeteringControl.cameraControl.nextUpdateId();
                    FocusResultListener listener = new FocusResultListener(focusMeteringControl, updateId, sessionCompleter);
                    focusMeteringControl.pendingListener = listener;
                    focusMeteringControl.cameraControl.addListener(listener);
                } else {
                    sessionCompleter.setException(new CameraControl$OperationCanceledException("Camera is not active."));
                }
                return;
            }
            case 2:
                // Passes the wrapper, config and flag unchanged to NexusWrapper.a.
                NexusWrapper.a((NexusWrapper) this.target, (NexusConfig) this.argument, this.flag);
                return;
            case 3: {
                int callerMatches = 0;
                Context context = (Context) this.target;
                boolean flag = this.flag;
                ResultSink resultSink = (ResultSink) this.argument;
                try {
                    // Only a caller whose binder UID equals this app's UID may change the setting;
                    // any other caller is only logged. Outside an incoming binder call,
                    // getCallingUid returns this process's own UID, so the check passes.
                    if (Binder.getCallingUid() == context.getApplicationInfo().uid) {
                        callerMatches = 1;
                    }
                    if (callerMatches == 0) {
                        Log.e("FirebaseMessaging", "error configuring notification delegate for package " + context.getPackageName());
                    } else {
                        // The marker preference is written before the delegate is enabled or
                        // disabled.
                        SharedPreferences.Editor edit = ProxyPreferences.get(context).edit();
                        edit.putBoolean("proxy_notification_initialized", true);
                        edit.apply();
                        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
                        if (flag) {
                            NotificationProxy.enable(notificationManager);
                        } else if ("com.google.android.gms".equals(notificationManager.getNotificationDelegate())) {
                            NotificationProxy.disable(notificationManager);
                        }
                    }
                } finally {
                    // Completes the sink with null on every path, including a UID mismatch and any
                    // thrown exception.
                    resultSink.complete(null);
                }
                return;
            }
            default: {
                SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity) this.target;
                boolean flag = this.flag;
                Runnable runnable = (Runnable) this.argument;
                // With a full-resolution image present, the runnable and flag are handed on;
                // without one, the capture is reset to NORMAL mode with its pending capture and
                // unsaved-faces state cleared, and the runnable is not run.
                if (singlePhotoActivity.fullResImage != null) {
                    singlePhotoActivity.runWhenFullResReady(runnable, flag);
                } else {
                    singlePhotoActivity.setMode(SinglePhotoActivity.Mode.NORMAL);
                    singlePhotoActivity.pendingCapture = null;
                    singlePhotoActivity.hasUnsavedFaces = false;
                }
                return;
            }
        }
    }

    /**
     * General form: the caller picks the id and must pass a target and argument of the types that
     * case casts to; any id other than 0 to 3 runs the default case.
     */
    public TaskRunnable5(int id, Object target, Object argument, boolean flag) {
        this.id = id;
        this.target = target;
        this.flag = flag;
        this.argument = argument;
    }

    /**
     * Always builds case 0, with the activity as target and the exception as argument.
     */
    public TaskRunnable5(boolean flag, FragmentActivity activity, Exception exception) {
        this.id = 0;
        this.flag = flag;
        this.target = activity;
        this.argument = exception;
    }
}
