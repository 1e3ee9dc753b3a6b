/*
 * Saves photos into the device gallery, with the work chosen by taskId: 12 takes a
 * FragmentActivity and a file path, and any other id hands a List to a PhotoSaver's saveMedia.
 * When the path's file is missing, a loading dialog is shown, a background thread downloads the
 * file through CloudUploader and saves it, and a Handler posts the result back to dismiss the
 * dialog and run the follow-up action.
 */
package unnamed;

import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.List;

/**
 * Saving photos to the device's pictures, allowed by the PermissionGate (TaskRunnable3's kinds 12
 * and 24, moved here): 12 the share screen's one photo file (fetched from the cloud first when it
 * is not on the device), 24 the selected album photos through a PhotoSaver.
 */
public final class PhotoShareTask implements Runnable {
    public final int taskId;
    public final Object target;
    /**
     * Its type depends on taskId: a path String for 12, a List of items for the PhotoSaver
     * otherwise.
     */
    public final Object argument;

    public PhotoShareTask(final int taskId, final Object target, final Object argument) {
        this.taskId = taskId;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 12: {
                final FragmentActivity activity = (FragmentActivity) this.target;
                final String path = (String) this.argument;
                final File file = new File(path);
                if (!file.exists()) {
                    final LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                    loadingDialog.setMessage(Strings.localize("Saving..."), true);
                    loadingDialog.show(activity.getSupportFragmentManager(), "SAVING");
                    // Created on the calling thread, so this Handler's post later runs the
                    // dismissal and follow-up on that thread; run() therefore needs a thread with
                    // a Looper.
                    final Handler handler = new Handler();
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The && short-circuits, so the gallery save is attempted only after
                            // the download reports success.
                            final boolean saved = CloudUploader.instance.downloadBlocking(path) && PhotoUtils.saveFileToGallery(file);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The dismissal still happens if the activity has saved its
                                    // state during a long download.
                                    loadingDialog.dismissAllowingStateLoss();
                                    if (saved) {
                                        new FragmentActionRunnable(activity, 0).run();
                                    }
                                }
                            });
                        }
                    }).start();
                }
                else if (PhotoUtils.saveFileToGallery(file)) {
                    // Posting with a 1 ms delay runs the follow-up action after run() returns, not
                    // inside it.
                    new Handler().postDelayed(new FragmentActionRunnable(activity, 0), 1L);
                }
                else {
                    // A failed save is only logged; no follow-up action runs.
                    Log.e("PhotoUtils", "Error saving image " + path);
                }
                return;
            }
            default:
                ((PhotoSaver) this.target).saveMedia((List) this.argument);
        }
    }
}
