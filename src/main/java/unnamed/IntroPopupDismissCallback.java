package unnamed;

import android.content.DialogInterface;

/**
 * The intro popup of a scan mode closed (kind 0): the camera's controls work again.
 */
public final class IntroPopupDismissCallback implements DialogInterface.OnDismissListener {
    public final int kind;
    public final ModeIntroPopupTask task;

    public IntroPopupDismissCallback(int kind, ModeIntroPopupTask task) {
        this.kind = kind;
        this.task = task;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        task.activity.setControlsEnabled(true);
    }
}
