package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Picks files of an album folder, by kind: 1 the extracted photos ("photoN_inner_....jpg",
 * thumbnails left out), 4 the shots ("photoN.jpg": neither photos nor thumbnails).
 */
public final class PhotoFileFilter implements FilenameFilter {
    public final int kind;

    public PhotoFileFilter(int kind) {
        this.kind = kind;
    }

    @Override
    public final boolean accept(File dir, String name) {
        switch (kind) {
            case 4:
                return name.endsWith(".jpg") && !name.contains("inner") && !name.contains("thumb");
            default:
                return name.contains("_inner") && name.endsWith(".jpg") && !name.contains("_thumb");
        }
    }
}
