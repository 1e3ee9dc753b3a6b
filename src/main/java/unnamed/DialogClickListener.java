/*
 * Toggles photo selection in the save dialog's grid or closes the dialog, keeping the select-all
 * icon in step.
 */
package unnamed;

import android.view.View;

/**
 * Clicks in a SavePhotosDialog, by kind: 0 a photo cell (selects or unselects it), 1 the close
 * button.
 */
public final class DialogClickListener implements View.OnClickListener {
    public final SavePhotosDialog dialog;
    public final int kind;

    public DialogClickListener(SavePhotosDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View v) {
        SavePhotosDialog dialog = this.dialog;
        switch (kind) {
            case 0: {
                SelectableItemView cell = (SelectableItemView) v;
                // Boxing makes remove() drop this value rather than the item at that position
                // where selectedIndexes is a list.
                Integer index = Integer.valueOf(cell.getPosition());
                boolean selected = !dialog.gridView.selectedIndexes.contains(index);
                if (selected) {
                    dialog.gridView.selectedIndexes.add(index);
                } else {
                    dialog.gridView.selectedIndexes.remove(index);
                }
                cell.setSelectedAnimated(selected, true);
                // Runs after each toggle, so the select-all icon matches the new selection.
                dialog.updateSelectAllIcon();
                return;
            }
            default:
                dialog.dismissAllowingStateLoss();
                dialog.onDismissed();
        }
    }
}
