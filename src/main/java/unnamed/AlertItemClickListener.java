/*
 * Handles a tap on a dialog list item: passes the dialog and the tapped position to the listener
 * stored in params, then closes the dialog unless params marks it single-choice.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class AlertItemClickListener implements AdapterView.OnItemClickListener {
    public final AlertParams params;
    public final AlertController dialogRef;

    public AlertItemClickListener(AlertParams params, AlertController dialogRef) {
        this.params = params;
        this.dialogRef = dialogRef;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
        AlertParams params = this.params;
        params.onClickListener.onClick(this.dialogRef.dialog, i);
        if (!params.isSingleChoice) {
            this.dialogRef.dialog.dismiss();
        }
    }
}
