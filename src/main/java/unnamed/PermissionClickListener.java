package unnamed;

import android.content.Context;
import android.content.DialogInterface;

/**
 * A dialog button action on a context. Kind 1: open this app's system settings page, where a
 * refused permission can be granted.
 */
public final class PermissionClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final int kind;

    public PermissionClickListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 1:
                AppUtils.openAppSettings(context);
                return;
            default:
                return;
        }
    }
}
