package unnamed;

import androidx.lifecycle.ViewModel;

import java.io.File;

/**
 * Survives configuration changes of the album screen: the album folder shown and a photo
 * (thumbnail file) to open once the album has loaded.
 */
public final class AlbumViewModel extends ViewModel {
    public File file;
    public File pendingFile;
}
