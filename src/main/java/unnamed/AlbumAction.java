package unnamed;

import java.util.List;

/**
 * Album actions of the action grid that need only the album screen, by kind:
 * 6 "Delete" hands the selected photos to the album (which confirms, then deletes; the
 * ItemsCallback form of TaggedHolder's kind 6), 14 "Reorder" opens the reorder dialog.
 */
public final class AlbumAction implements ItemsCallback {
    public final int kind;
    public final BaseAlbumFragment fragment;

    public AlbumAction(int kind, BaseAlbumFragment fragment) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onItemsReady(List items) {
        switch (kind) {
            case 6:
                fragment.onItemsChanged(items);
                return;
            default:
                fragment.showReorderDialog();
        }
    }
}
