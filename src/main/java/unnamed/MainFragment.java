package unnamed;

import com.dordanor.Views.ImageCompareView;

import java.io.File;

/**
 * The home screen: the library's album as a photo grid, or the example shown while it is empty.
 */
public final class MainFragment extends AlbumBaseFragment {
    public ImageCompareView imageCompareView;

    /**
     * A new, empty album folder in the library ("album_" and the time in milliseconds since 2001).
     */
    public static File newAlbumFile() {
        return new File(Prefs.instance.getDirectory(), "album_" + (long) (ReferenceDateClock.now() * 1000.0));
    }

    /**
     * Starts a new album and shows it.
     */
    public final void createAlbum() {
        File album = newAlbumFile();
        new RefreshTask(this, 2, album).run();
    }

    /**
     * The photo to open once the album has loaded: set its pendingFile (a thumbnail file), then
     * call openSelectedPhoto.
     */
    public final AlbumViewModel getSelection() {
        return albumViewModel;
    }

    public final void openSelectedPhoto() {
        loadAlbum();
    }

    @Override
    public final void onSelectionChanged() {
        updateSelectionCount();
    }
}
