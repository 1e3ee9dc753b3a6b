/*
 * Dismisses a loading dialog and, when a message is given, shows that message in a popup 300 ms
 * later through TaskRunnable3 task 25, which reads the owner field to find the activity.
 */
package unnamed;

import android.os.Handler;

public final class DelayedDismissRunnable implements Runnable {
    public final LoadingDialogFragment dialog;
    public final String message;
    public final Handler handler;
    public final DismissOwner owner;


    public DelayedDismissRunnable(DismissOwner host, LoadingDialogFragment dialog, String message, Handler handler) {
        this.dialog = dialog;
        this.message = message;
        this.handler = handler;
        this.owner = host;
    }

    @Override
    public void run() {
        // The isAdded check skips the dismissal for a dialog that is no longer attached, but the
        // message popup is still scheduled.
        if(dialog.isAdded()) {
            dialog.dismissSafely();
        }
        if (message != null) {
            TaskRunnable3 task = new TaskRunnable3(25, this, message);
            handler.postDelayed(task, 300);
        }
    }
}
