package unnamed;

import java.io.File;
import java.io.FileFilter;

/**
 * The files of an album folder that are uploaded: plain files, not hidden, not temporary.
 */
public final class UploadFileFilter implements FileFilter {
    @Override
    public final boolean accept(File file) {
        String name = file.getName();
        return file.isFile() && !name.startsWith(".") && !name.endsWith(".tmp");
    }
}
