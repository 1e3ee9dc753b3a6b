package unnamed;

import com.dd.plist.NSArray;
import com.dordanor.Core.FileUtils;
import com.dordanor.colorize.R;

import java.io.File;
import java.util.List;

/**
 * Saves the order the reorder dialog ends with: reorder.txt of the album lists the photos'
 * "shot_index" keys in order, then the album reloads.
 */
public final class ReorderListener {
    public final BaseAlbumFragment fragment;

    public ReorderListener(BaseAlbumFragment fragment) {
        this.fragment = fragment;
    }

    public final void onReorder(List photos) {
        EventLogger.logEvent("ALBUM_REORDER_SAVE");
        NSArray order = new NSArray(photos.size());
        for (int i = 0; i < photos.size(); i++) {
            order.setValue(i, ((QuadRecord) photos.get(i)).getQuadKey());
        }
        FileUtils.atomicWritePlist(order, new File(fragment.albumFile, "reorder.txt"));
        fragment.setSelectionMode(false, true);
        fragment.loadAlbum();
        // The Saved message shows 100 ms later, after the reload has started.
        fragment.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fragment.getActivity() != null) {
                    new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Saved").showIn(fragment.getActivity());
                }
            }
        }, 100L);
    }
}
