/*
 * A Runnable that shows a wrong-media error popup on the CameraXActivity. It builds a
 * PopupFragment from the error icon, the title, message and detail, a button label chosen by
 * dontShowAgain, an ExceptionCallback bound to the key and the activity, and a WrongMediaOptOut
 * close handler wrapping the listener. It passes dialogTag to showMedia and then shows the popup
 * under the fixed tag "WRONG_MEDIA".
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

public final class WrongMediaDialogRunnable implements Runnable {
    public final String title;
    public final String message;
    public final String detail;
    public final boolean dontShowAgain;
    public final String key;
    public final CameraXActivity activity;
    public final PrefsSection listener;
    public final String dialogTag;

    public WrongMediaDialogRunnable(String title, String message, String detail, boolean dontShowAgain, String key, CameraXActivity activity, PrefsSection listener, String dialogTag) {

        this.title = title;
        this.message = message;
        this.detail = detail;
        this.dontShowAgain = dontShowAgain;
        this.key = key;
        this.activity = activity;
        this.listener = listener;
        this.dialogTag = dialogTag;
    }

    @Override
    public final void run() {

        // The label is "Don't show this again" when dontShowAgain is set, and "Close" otherwise.
        String info = (this.dontShowAgain ? "Don't show this again" : "Close");
        FragmentActivity host = this.activity;
        ExceptionCallback onAction = new ExceptionCallback(2, this.key, host);
        WrongMediaOptOut onClose = new WrongMediaOptOut(this.listener);
        PopupFragment popup = new PopupFragment(
                R.drawable.main_error,
                this.title,
                this.message,
                this.detail,
                info,
                onAction,
                onClose);
        popup.showMedia(host, dialogTag, false, 0.2f);
        // The fragment manager always uses the tag "WRONG_MEDIA". dialogTag is used only in the
        // showMedia call above.
        popup.show(host.getSupportFragmentManager(), "WRONG_MEDIA");
    }
}
