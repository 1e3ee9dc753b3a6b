package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Fills the share selection screen when it was opened without the photo list: the album's photos
 * in the user's order, read in the background, then shown.
 */
public final class ShareListLoader implements Runnable {
    public final BaseShareSelectionActivity activity;
    public final FileListHolder holder;
    public final File albumFile;

    public ShareListLoader(BaseShareSelectionActivity activity, FileListHolder holder, File albumFile) {
        this.activity = activity;
        this.holder = holder;
        this.albumFile = albumFile;
    }

    @Override
    public final void run() {
        if (albumFile == null) {
            return;
        }
        List quads = FileDeleter.listCropped(albumFile, FileDeleter.listFiles(albumFile, false));
        final ArrayList<String> paths = new ArrayList<String>();
        for (Object quad : quads) {
            paths.add(((QuadRecord) quad).getShotPath());
        }
        activity.runOnUiThread(() -> {
            activity.items = paths;
            activity.adapter.setItems(paths);
            activity.updateSelectAllIcon();
            activity.updateSelectionCount();
        });
    }
}
