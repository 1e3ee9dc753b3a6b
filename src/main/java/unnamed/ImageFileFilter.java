package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters the library folder, by kind: 0 the user's album folders (help page), 1 the folders that
 * sync (not hidden).
 */
public final class ImageFileFilter implements FileFilter {
    public final int kind;

    public ImageFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        switch (kind) {
            case 0:
                return file.isDirectory() && file.getName().startsWith("album_") && !file.getName().contains(".deleted");
            default:
                return file.isDirectory() && !file.getName().startsWith(".");
        }
    }
}
