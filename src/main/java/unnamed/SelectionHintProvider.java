/*
 * Supplies the localized confirm text and hint for a ReorderDialog. It enables confirm only while
 * the dialog reports changes.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
public final class SelectionHintProvider extends ConfirmProvider {
    public final ReorderDialog dialog;

    public SelectionHintProvider(ReorderDialog dialog, ClickAction action) {
        super(action);
        this.dialog = dialog;
    }

    @Override
    public final String getConfirmText() {
        return Strings.localize("Save");
    }

    @Override
    public final String getHintText() {
        return Strings.localize("Select photos, long tap & drag");
    }

    @Override
    public final boolean isConfirmEnabled(int position) {
        // The position is ignored. The flag is read on each call, so it follows later changes in
        // the dialog.
        return this.dialog.hasChanges;
    }
}
