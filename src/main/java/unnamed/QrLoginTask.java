package unnamed;

import android.graphics.drawable.TransitionDrawable;
import android.util.Log;

// The QR reader's kinds of TaskRunnable3 (which stays out of the build with its library kinds), bodies
// unchanged: 22 signs the computer in with the scanned code, 23 is a step of the tutorial animation.
public final class QrLoginTask implements Runnable {
    public final int kind;
    public final Object target;
    public final Object argument;

    public QrLoginTask(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        switch (this.kind) {
				case 22: {
					final QrReaderDialog qrReaderDialog = (QrReaderDialog)this.target;
					final String code = (String)this.argument;
					final Object[] array = { "CodeId", code };
					try {
						// The network call runs at background priority.
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						Log.d("QRReaderDialog", "QRCode result : " + CloudColorizeClient.executeCommand("api/qrcode", "LoginWithQrcode", array).toString());
						// Both outcomes post back through the preview view, so UI work leaves this
						// thread.
						qrReaderDialog.previewView.post(new UiAction(qrReaderDialog, 1));
					} catch (Exception error) {
						Log.w("QRReader", "Exception sending command " + error.getMessage());
						error.printStackTrace();
						qrReaderDialog.previewView.post(new UiAction(qrReaderDialog, 2));
					}
					return;
				} 
				case 23: {
					final QrReaderDialog qrReaderDialog = (QrReaderDialog)this.target;
					final TransitionDrawable transitionDrawable = (TransitionDrawable)this.argument;
					// Animates only while the dialog is visible, queuing the next action 2500 ms
					// after starting a 500 ms transition.
					if (qrReaderDialog.isVisible()) {
						transitionDrawable.startTransition(500);
						qrReaderDialog.phoneImage.postDelayed(new UiAction(qrReaderDialog, 5), 2500L);
					}
					return;
				} 
        }
    }
}
