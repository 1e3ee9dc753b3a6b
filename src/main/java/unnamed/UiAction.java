package unnamed;

import android.app.AlertDialog;

import androidx.fragment.app.FragmentActivity;

/**
 * UI steps of the QR reader, posted on its views: 1 the computer was signed in (the dialog closes
 * and its callback is told), 2 the sign-in failed ("No internet" alert), 5 to 7 the rest of one
 * tutorial cycle (the laptop empties, the phone fades out, the laptop fills again, the next cycle
 * starts half a second later).
 */
public final class UiAction implements Runnable {
    public final QrReaderDialog dialog;
    public final int kind;

    public UiAction(QrReaderDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        FragmentActivity activity = dialog.getActivity();
        switch (kind) {
            case 1:
                if (activity != null) {
                    LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());
                }
                dialog.dismiss();
                // The callback only ever hears of a success; a failure shows an alert instead.
                if (dialog.barcodeScanner != null) {
                    dialog.barcodeScanner.onQRRead(true);
                }
                return;
            case 2:
                if (activity != null) {
                    LoadingDialogFragment.dismissLoading(activity.getSupportFragmentManager());
                }
                dialog.dismiss();
                if (activity == null) {
                    return;
                }
                new AlertDialog.Builder(activity)
                        .setMessage(Strings.translate("No internet"))
                        .setPositiveButton(Strings.translate("Close"), null)
                        .show();
                return;
            case 5:
                // A 1 ms transition empties the laptop screen almost at once.
                dialog.laptopTransition.startTransition(1);
                dialog.phoneImage.animate().alpha(0).setDuration(750).withEndAction(new UiAction(dialog, 6)).start();
                return;
            case 6:
                dialog.laptopTransition.reverseTransition(500);
                dialog.phoneImage.postDelayed(new UiAction(dialog, 7), 500);
                return;
            default:
                QrReaderDialog.playPhoneAnimation(dialog);
        }
    }
}
