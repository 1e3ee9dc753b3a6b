package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * Filters the library folder. Kind 1: the album folders that sync (not hidden).
 */
public final class ImageFileFilter implements FileFilter {
    public final int kind;

    public ImageFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File file) {
        switch (kind) {
            default:
                return file.isDirectory() && !file.getName().startsWith(".");
        }
    }
}
