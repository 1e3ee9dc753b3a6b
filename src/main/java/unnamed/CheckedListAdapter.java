/*
 * Array adapter for a dialog's multi-choice list. ArrayAdapter builds each row from the item
 * strings into text1. When the shared controller's checkedItems flag for that row's position is
 * set, the row is also marked checked on the list view.
 */
package unnamed;

import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AlertController$RecycleListView;

public final class CheckedListAdapter extends ArrayAdapter {
    public final DialogParams dialogController;
    public final AlertController$RecycleListView listView;

    public CheckedListAdapter(DialogParams controller, ContextThemeWrapper contextThemeWrapper, int n, CharSequence[] array, AlertController$RecycleListView recycleListView) {
        super(contextThemeWrapper, n, android.R.id.text1, array);
        this.dialogController = controller;
        this.listView = recycleListView;
    }

    @Override
    public final View getView(final int n, final View view, final ViewGroup viewGroup) {
        final View view2 = super.getView(n, view, viewGroup);
        final boolean[] e = dialogController.checkedItems;
        // A null checkedItems leaves every row unchecked. A non-null array shorter than the item
        // list throws here for positions past its end, so its length must cover every item.
        if (e != null && e[n]) {
            this.listView.setItemChecked(n, true);
        }
        return view2;
    }
}
