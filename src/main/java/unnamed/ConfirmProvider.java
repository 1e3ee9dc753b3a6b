package unnamed;

import android.view.View;

/**
 * What a BottomBarView shows: the confirm text while the selection can be confirmed, otherwise a
 * hint, and the action its confirm button runs.
 */
public class ConfirmProvider {
    public final View.OnClickListener action;

    public ConfirmProvider(View.OnClickListener action) {
        this.action = action;
    }

    public String getConfirmText() {
        return com.dordanor.Utilities.StringsLocalizer.localize("Done");
    }

    public String getHintText() {
        return com.dordanor.Utilities.StringsLocalizer.localize("Select at least 1 photo");
    }

    public boolean isConfirmEnabled(int selectionCount) {
        return selectionCount > 0;
    }
}
