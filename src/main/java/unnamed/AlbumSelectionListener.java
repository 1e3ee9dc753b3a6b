/*
 * Handles a long press on an album item. It adds the item's index to the adapter's selection and
 * switches the hosting fragment into selection mode. It then fills the fragment's action grid with
 * share, collage, copy, reorder and delete actions. The listener holds only its adapter and
 * reaches the fragment through the adapter's selection callbacks.
 */
package unnamed;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.LinkedList;

public final class AlbumSelectionListener implements View.OnLongClickListener {
    public final AlbumAdapter owner;

    public AlbumSelectionListener(AlbumAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The view's position is shifted down by one before it is stored, so a view at position 5
        // selects index 4.
        int position = ((SelectableItemView) view).getPosition() - 1;
        AlbumAdapter albumAdapter = this.owner;
        albumAdapter.selectedItems.add(Integer.valueOf(position));
        // The index is recorded even when no fragment is attached; only the logging, the mode
        // switch and the action grid depend on the fragment.
        BaseAlbumFragment baseAlbumFragment = (BaseAlbumFragment) albumAdapter.selectionCallbacks;
        if (baseAlbumFragment != null) {
            EventLogger.logEvent("ALBUM_SELECT");
            baseAlbumFragment.setSelectionMode(true, false);
            ActionGridLayout actionGridView = baseAlbumFragment.albumView.getActionGridView();
            FragmentActivity activity = baseAlbumFragment.getActivity();
            LinkedList<ActionItem> linkedList = new LinkedList<>();
            linkedList.add(SharePhotosHelper.createShareOption(activity, baseAlbumFragment.albumData, null, true));
            linkedList.add(new ActionItem("Collage", "Share as a collage", "collage", new ActivityAction(3, activity), 0));
            linkedList.add(new ActionItem("Dordanor", "Copy to Dordanor", "dordanor_logotype", new FlowStep(7, activity), 0));
            linkedList.add(new ActionItem("Reorder", "Reorder photos", "reorder", new AlbumAction(14, baseAlbumFragment), 0));
            linkedList.add(new ActionItem("Delete", new String[]{"Delete photo", "Delete photos"}, "delete", new AlbumAction(6, baseAlbumFragment)));
            actionGridView.setActionItems(linkedList);
        }
        // Returning true marks the long press as consumed.
        return true;
    }
}
