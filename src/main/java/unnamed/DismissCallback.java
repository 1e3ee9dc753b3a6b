package unnamed;

import android.content.DialogInterface;

/**
 * Runs when a popup closes. Kind 3: the AI consent form closed, so the account settings form shows
 * the choice.
 */
public final class DismissCallback implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DismissCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        switch (this.kind) {
            case 3:
                ((FormLayout) this.target).reloadContent(AccountScreens.buildSettingsJson());
                return;
            default:
                return;
        }
    }
}
