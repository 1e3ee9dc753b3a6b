/*
 * Toggles "select all" from a toolbar for three kinds of owner. Kind 0 works on an album adapter,
 * kind 2 on a save dialog's grid and kind 3 on a share screen. Each case decides between selecting
 * everything and clearing, rebuilds the selection and then refreshes its views. Any item other
 * than select_all returns false, as does kind 1 or any other kind, so the click is left unhandled.
 */
package unnamed;

import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.dordanor.colorize.R;

/**
 * Toolbar menu clicks, by kind: 0 "select all" of the album in selection mode, 1 the album's
 * options menu, 2 "select all" of a SavePhotosDialog, 3 "select all" of a share selection screen.
 */
public final class MenuClickListener implements Toolbar.OnMenuItemClickListener {
    public final int kind;
    public final Object owner;

    public MenuClickListener(BaseAlbumFragment fragment, int kind) {
        this.kind = kind;
        this.owner = fragment;
    }

    public MenuClickListener(int kind, SavePhotosDialog dialog) {
        this.kind = kind;
        this.owner = dialog;
    }

    public MenuClickListener(int kind, BaseShareSelectionActivity activity) {
        this.kind = kind;
        this.owner = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // Returning false passes every other menu item on to other handlers.
        if (item.getItemId() != R.id.select_all) {
            return false;
        }
        switch (kind) {
            case 0: {
                BaseAlbumFragment fragment = (BaseAlbumFragment) owner;
                EventLogger.logEvent("SELECT_ALL_PHOTOS");
                AlbumAdapter adapter = fragment.adapter;
                // Tapping it with everything selected clears the selection.
                boolean selectAll = !adapter.isAllSelected();
                adapter.selectedItems.clear();
                if (selectAll) {
                    // The selection holds item indexes rather than items. For 3 items it becomes
                    // {0, 1, 2}.
                    for (int i = 0; i < adapter.items.size(); i++) {
                        adapter.selectedItems.add(Integer.valueOf(i));
                    }
                }
                // The grid is redrawn before onSelectionChanged runs, so that hook sees the new
                // selection already on screen.
                fragment.albumView.getGridView().reloadData();
                fragment.onSelectionChanged();
                return true;
            }
            case 2: {
                SavePhotosDialog dialog = (SavePhotosDialog) owner;
                java.util.Set selected = dialog.gridView.getSelectedIndexes();
                // The test compares counts only. With 2 of 5 selected the tap selects all; with 5
                // of 5 it clears. This works only while the set holds valid distinct indexes.
                boolean selectAll = selected.size() != dialog.items.size();
                selected.clear();
                if (selectAll) {
                    for (int i = 0; i < dialog.items.size(); i++) {
                        selected.add(Integer.valueOf(i));
                    }
                }
                dialog.gridView.reloadData();
                dialog.updateSelectAllIcon();
                return true;
            }
            case 3: {
                BaseShareSelectionActivity activity = (BaseShareSelectionActivity) owner;
                // With everything selected the tap clears the selection, else it selects all.
                if (activity.selectedItems.containsAll(activity.items)) {
                    activity.selectedItems.clear();
                } else {
                    activity.selectedItems.addAll(activity.items);
                }
                // The list is refreshed before the select-all icon and the count label update.
                activity.adapter.notifyDataSetChanged();
                activity.updateSelectAllIcon();
                activity.updateSelectionCount();
                return true;
            }
            default:
                return false;
        }
    }
}
