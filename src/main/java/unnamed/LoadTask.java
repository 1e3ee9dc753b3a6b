package unnamed;

import java.io.File;

/**
 * Home screen work, by kind (target the AlbumBaseFragment):
 * 0 (background thread) finds the album the home screen shows, the first of the library's albums
 *   or a new one when there is none, and reloads it;
 * 2 (main thread) updates the sync status in the toolbar.
 */
public final class LoadTask implements Runnable {
    public final AlbumBaseFragment fragment;
    public final int kind;

    public LoadTask(AlbumBaseFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                File[] albums = Prefs.instance.listAlbums(true);
                final File album = albums.length > 0 ? albums[0] : MainFragment.newAlbumFile();
                fragment.handler.post(new RefreshTask(fragment, 2, album));
                return;
            }
            default:
                if (fragment.getView() != null) {
                    AlbumBaseFragment.updateSyncStatus(fragment);
                }
        }
    }
}
