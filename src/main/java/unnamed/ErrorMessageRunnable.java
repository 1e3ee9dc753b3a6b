/*
 * Runnable that reports a generic failure for a DuplicatePhotoTask after calling D on the loading
 * dialog; mode chooses how the message appears.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.AlertDialog;

public final class ErrorMessageRunnable implements Runnable {
    public final int mode;
    public final DuplicatePhotoTask host;
    public final LoadingDialogFragment progressView;

    public ErrorMessageRunnable(DuplicatePhotoTask owner, LoadingDialogFragment dialogFragment, int type) {
        this.mode = type;
        host = owner;
        progressView = dialogFragment;
    }

    @Override
    public final void run() {
        int i = mode;
        LoadingDialogFragment progress = progressView;
        DuplicatePhotoTask task = host;
        switch (i) {
            // Mode 0 shows an AlertDialog with localized text and an OK button that only closes
            // it.
            case 0 -> {
                progress.D();
                new AlertDialog.Builder(task.context)
                        .setMessage(Strings.localizeText("Something went wrong, please try again later."))
                        .setPositiveButton(Strings.localizeLabel("OK"), null)
                        .show();
            }
            // Any other mode passes the English message to PopupFragment.showMessage in the task's
            // context.
            default -> {
                progress.D();
                PopupFragment.showMessage(task.context, "Something went wrong, please try again later.");
            }
        }
    }
}
