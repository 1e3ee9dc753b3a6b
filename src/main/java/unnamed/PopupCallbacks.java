package unnamed;

import android.content.DialogInterface;

/**
 * The OK button of an error alert: the alert closes itself, nothing else is done.
 */
public final class PopupCallbacks implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
