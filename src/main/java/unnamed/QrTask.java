package unnamed;

import android.util.Log;

import androidx.camera.lifecycle.ProcessCameraProvider;

/**
 * Camera steps of the QR reader, run once the camera provider is ready (kinds 0 and 4) or posted
 * on its preview (kind 3): 0 unbinds the camera, 3 starts the tutorial animation, 4 binds the
 * preview and the frame analysis.
 */
public final class QrTask implements Runnable {
    public final QrReaderDialog dialog;
    public final int kind;

    public QrTask(QrReaderDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 3:
                QrReaderDialog.playPhoneAnimation(dialog);
                return;
            case 4:
                try {
                    dialog.bindCamera((ProcessCameraProvider) dialog.cameraProviderFuture.get());
                } catch (Exception e) {
                    Log.w("QRReaderDialog", "Error starting camera " + e.getMessage());
                }
                return;
            default:
                try {
                    ((ProcessCameraProvider) dialog.cameraProviderFuture.get()).unbindAll();
                } catch (Exception e) {
                    Log.w("QRReaderDialog", "Error unbinding camera " + e.getMessage());
                }
        }
    }
}
