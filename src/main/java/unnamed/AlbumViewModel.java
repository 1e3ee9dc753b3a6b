package unnamed;

import androidx.lifecycle.ViewModel;

import java.io.File;

/**
 * Survives configuration changes of the album screen: the album folder shown, the one the home
 * screen's own pick gave (LoadTask kind 0) and a photo (thumbnail file) to open once the album has
 * loaded.
 */
public final class AlbumViewModel extends ViewModel {
    public File file;
    public File pickedFile;
    public File pendingFile;
}
