/*
 * Runs when a PhotoSaver finishes a save. Two chained posts on one Handler first close the loading
 * dialog, then show the done popup and send the local CloudUploader.SUCCESSFUL_EXPORT broadcast.
 */
package unnamed;

import android.content.Intent;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.colorize.R;

/**
 * Ends a save to the device: the "Saving..." dialog stays at least a second, then closes, and
 * 300 ms later the done message shows and the export is announced.
 */
public final class SaveDoneListener extends ResultCallback {
    public final PhotoSaver saver;
    public final long startTime;
    public final LoadingDialogFragment loadingDialog;
    public final String successMessage;

    public SaveDoneListener(PhotoSaver saver, long startTime, LoadingDialogFragment loadingDialog, String successMessage) {
        this.saver = saver;
        this.startTime = startTime;
        this.loadingDialog = loadingDialog;
        this.successMessage = successMessage;
    }

    @Override
    public final void onResult(Object finished) {
        // Assumes saver.host is a FragmentActivity; anything else throws ClassCastException here.
        final FragmentActivity activity = (FragmentActivity) saver.host;
        // The Handler uses the calling thread's Looper, so onResult must run on a looper thread,
        // and both steps run on that thread.
        final Handler handler = new Handler();
        long shown = System.currentTimeMillis() - startTime;
        // The delay tops up the dialog's time to one second: a save that took 400 ms waits 600 ms,
        // and one that took 1500 ms waits 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog.isAdded()) {
                    loadingDialog.dismissAllowingStateLoss();
                }
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // When the activity is closing or has already saved its state, both the
                        // popup and the broadcast are skipped.
                        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) {
                            return;
                        }
                        new PopupFragment.MessagePopupFragment(R.drawable.main_done, successMessage).showIn(activity);
                        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("CloudUploader.SUCCESSFUL_EXPORT"));
                    }
                }, 300L);
            }
        }, Math.max(0L, 1000L - shown));
    }
}
