package unnamed;

import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.List;

/**
 * The QR reader's listener: codes found in a camera frame, and the action of the "enable camera"
 * memo (it opens the app's settings page, whatever the action).
 */
public final class QrListener implements OnSuccessListener<List<Barcode>>, AfterDismissCallback {
    /** Only codes starting with this prefix (the trailing space included) are acted on. */
    public static final String QR_PREFIX = "Dordanor-QR: ";

    public final QrReaderDialog dialog;

    public QrListener(QrReaderDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onSuccess(List<Barcode> barcodes) {
        for (Barcode barcode : barcodes) {
            handleQrCode(barcode.getRawValue());
        }
    }

    /** A code with the prefix stops the scanning and signs the computer in with the rest of it. */
    public final void handleQrCode(String text) {
        Log.w("QRReader", "Found barcode : " + text);
        if (text == null || !text.startsWith(QR_PREFIX)) {
            Log.w("QRReader", "Not a dordanor QR " + text);
            return;
        }
        EventLogger.logEvent("QR_DETECTED");
        dialog.analysisUseCase.clearAnalyzer();
        if (dialog.getActivity() != null) {
            LoadingDialogFragment.showLoading(dialog.getActivity().getSupportFragmentManager());
        }
        Thread thread = new Thread(new QrLoginTask(22, dialog, text.substring(QR_PREFIX.length())));
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    @Override
    public final void onAction(String action) {
        AppUtils.openAppSettings(dialog.requireActivity());
    }
}
