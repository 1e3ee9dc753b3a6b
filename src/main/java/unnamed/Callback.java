package unnamed;

import java.util.List;

/**
 * Callbacks of TaskBase results, by kind:
 * 0 start the given task once the one it waits on ends (target the next task),
 * 2 an album finished loading (target the BaseAlbumFragment, result the AlbumProcessor),
 * 3 a cloud sync finished (target the AlbumBaseFragment): show the top card,
 * 4 photos were saved to the device (target the saved records).
 */
public final class Callback extends ResultCallback {
    public final int kind;
    public final Object target;

    public Callback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onResult(Object result) {
        switch (kind) {
            case 0:
                ((Downloader) target).start();
                return;
            case 2: {
                BaseAlbumFragment fragment = (BaseAlbumFragment) target;
                // A load that ended after the view went away has nothing to show.
                if (fragment.albumView == null || fragment.getView() == null) {
                    return;
                }
                AlbumProcessor album = (AlbumProcessor) result;
                fragment.albumData = album;
                fragment.photos = album.files;
                fragment.currentLoader = null;
                fragment.updateAlbumView();
                return;
            }
            case 3: {
                AlbumBaseFragment fragment = (AlbumBaseFragment) target;
                if (fragment.isAdded()) {
                    fragment.showTopCard();
                }
                return;
            }
            default: {
                List records = (List) target;
                PrefsSection prefs = Prefs.get(null);
                prefs.putInt(prefs.getInt(0, "SaveCount") + 1, "SaveCount");
                prefs.flush();
                EventLogger.logValue(records.size(), "SHARE_CAMERA_ROLL");
            }
        }
    }
}
