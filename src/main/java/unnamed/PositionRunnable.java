/*
 * Opens the album photo at a grid position: it checks the position against the fragment's photo
 * list, scrolls the grid there, and starts the single photo screen with every photo's path and the
 * chosen index.
 */
package unnamed;

import android.content.Intent;

import com.dordanor.colorize.ColorizeSinglePhotoActivity;
import com.dordanor.Views.GridView;

import java.util.ArrayList;

/**
 * Works on a grid position of the album (the scan cell is position 0), by kind: 2 scrolls to the
 * photo there and opens it on the single photo screen.
 */
public final class PositionRunnable implements Runnable {
    public final int position;
    public final int kind;
    public final BaseAlbumFragment fragment;

    public PositionRunnable(int position, int kind, BaseAlbumFragment fragment) {
        this.position = position;
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        BaseAlbumFragment fragment = this.fragment;
        // Slot 0 is the scan cell, so position 3 gives index 2 and position 0 gives -1, which
        // returns.
        int index = position - 1;
        if (fragment.getActivity() == null || index < 0 || index >= fragment.photos.size()) {
            return;
        }
        // Scrolls by grid position, not index, since the scan cell holds the first slot.
        fragment.albumView.getGridView().scrollToItem(position, GridView.ScrollAlignment.Center);
        ArrayList<String> paths = new ArrayList<>(fragment.photos.size());
        // Paths keep list order so the index picks the tapped photo.
        for (Object photo : fragment.photos) {
            paths.add(((QuadRecord) photo).getShotPath());
        }
        Intent intent = new Intent(fragment.getActivity(), ColorizeSinglePhotoActivity.class);
        intent.putExtra("com.dordanor.fileListHolder", new FileListHolder(index, 0, false, paths));
        intent.putExtra("com.dordanor.AlbumFile", fragment.albumFile);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        fragment.startActivity(intent);
    }
}
