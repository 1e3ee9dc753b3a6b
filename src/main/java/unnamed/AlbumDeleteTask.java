/*
 * Runs with first as the album fragment and second as the list of selected photos, the same path
 * for every kind. The count is logged, the files are deleted, and the adapter drops those photos
 * and its selection before the album is processed and loaded again.
 */
package unnamed;

import com.dordanor.colorize.R;

import java.io.File;
import java.util.List;

/**
 * Deletes the album's selected photos once the user confirmed (DispatchRunnable3's kind 13, moved
 * here): their files go, the album is processed and reloaded, and "Deleted" shows.
 */
public final class AlbumDeleteTask implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;

    public AlbumDeleteTask(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            default: {
                BaseAlbumFragment albumViewFragment = (BaseAlbumFragment) this.first;
                List selected = (List) this.second;

                // The event value is the number of selected photos; for three photos it logs 3.
                long n = (long) selected.size();
                EventLogger.logValue(n, "DELETE_EXTRACTED");

                File storageDir = Prefs.instance.getDirectory();
                FileDeleter.deleteAll(selected);
                Prefs.reset(null);

                // Removal comes before selectedItems is cleared, so it still works if the
                // selection is that same list.
                albumViewFragment.adapter.items.removeAll(selected);
                AlbumAdapter albumAdapter = albumViewFragment.adapter;
                albumAdapter.changed = true;
                albumAdapter.selectedItems.clear();
                AlbumProcessor.processAlbum(albumViewFragment.albumFile, null);

                albumViewFragment.loadAlbum();
                new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Deleted").showIn(albumViewFragment.getActivity());
            }
        }
    }
}
