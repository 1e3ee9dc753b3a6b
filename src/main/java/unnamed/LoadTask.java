package unnamed;

import java.io.File;

/**
 * Home screen work, by kind (target the AlbumBaseFragment):
 * 0 (background thread) finds the album the home screen shows, the first of the library's albums
 *   that has photos, else the first, or a new one when there is none, and shows it unless the
 *   home screen shows an album the user made or opened (RefreshTask kind 3);
 * 2 (main thread, an album's sync ended) updates the sync status in the toolbar, and finds the
 *   album again and reloads it (kind 0), so the photos the sync brought show.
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
                File album = albums.length > 0 ? albums[0] : MainFragment.newAlbumFile();
                // An album with photos comes before empty ones (a restore brings the account's
                // albums beside the empty one that a fresh library starts with).
                for (File candidate : albums) {
                    if (!FileDeleter.listShots(FileDeleter.listFiles(candidate, false), false).isEmpty()) {
                        album = candidate;
                        break;
                    }
                }
                fragment.handler.post(new RefreshTask(fragment, 3, album));
                return;
            }
            default:
                if (fragment.getView() != null) {
                    AlbumBaseFragment.updateSyncStatus(fragment);
                    // An album's sync ended: the home screen finds its album again and reloads it.
                    new Thread(new LoadTask(fragment, 0)).start();
                }
        }
    }
}
