package unnamed;

import java.io.File;

/**
 * Album screen updates run on the main thread, by kind (target the BaseAlbumFragment):
 * 0 redraws the album view and the sync status, 1 shows the upgrade screen while adding photos is
 * locked, 2 shows the given album, 3 shows the album the home screen's own pick gave (LoadTask kind
 * 0) unless the screen shows another one, which the user made or opened (that one is reloaded).
 */
public final class RefreshTask implements Runnable {
    public final BaseAlbumFragment fragment;
    public final int kind;
    public final File album;

    public RefreshTask(BaseAlbumFragment fragment, int kind) {
        this(fragment, kind, null);
    }

    public RefreshTask(BaseAlbumFragment fragment, int kind, File album) {
        this.fragment = fragment;
        this.kind = kind;
        this.album = album;
    }

    @Override
    public final void run() {
        BaseAlbumFragment fragment = this.fragment;
        if (fragment.getView() == null) {
            return;
        }
        switch (kind) {
            case 0:
                fragment.albumView.refresh();
                if (fragment instanceof AlbumBaseFragment) {
                    AlbumBaseFragment.updateSyncStatus((AlbumBaseFragment) fragment);
                }
                return;
            case 1:
                BaseApplication.showAccountFragmentAnimated(fragment.requireActivity(), ScreenVariant.NEWALBUM, null);
                return;
            case 3:
                if (fragment.albumFile != null && !fragment.albumFile.equals(fragment.albumViewModel.pickedFile)) {
                    fragment.loadAlbum();
                    return;
                }
                fragment.albumViewModel.pickedFile = album;
                // falls through
            default:
                album.mkdirs();
                fragment.albumViewModel.file = album;
                fragment.albumFile = album;
                fragment.loadAlbum();
        }
    }
}
