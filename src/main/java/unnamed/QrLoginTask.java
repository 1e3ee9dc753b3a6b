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
					final String s4 = (String)this.argument;
					final Object[] array = { "CodeId", s4 };
					try {
						// Priority 10 is the platform's background priority, used for the network
						// call.
						android.os.Process.setThreadPriority(10);
						Log.d("QRReaderDialog", "QRCode result : " + CloudColorizeClient.executeCommand("api/qrcode", "LoginWithQrcode", array).toString());
						// Both outcomes post back through the preview view, so UI work leaves this
						// thread.
						qrReaderDialog.previewView.post(new UiAction(qrReaderDialog, 1));
					} catch (Exception ex2) {
						Log.w("QRReader", "Exception sending command " + ex2.getMessage());
						ex2.printStackTrace();
						qrReaderDialog.previewView.post(new UiAction(qrReaderDialog, 2));
					}
					return;
				} 
				case 23: {
					final QrReaderDialog qrReaderDialog2 = (QrReaderDialog)this.target;
					final TransitionDrawable transitionDrawable = (TransitionDrawable)this.argument;
					// Animates only while the dialog is visible, queuing the next action 2500 ms
					// after starting a 500 ms transition.
					if (qrReaderDialog2.isVisible()) {
						transitionDrawable.startTransition(500);
						qrReaderDialog2.phoneImage.postDelayed(new UiAction(qrReaderDialog2, 5), 2500L);
					}
					return;
				} 
        }
    }
}
