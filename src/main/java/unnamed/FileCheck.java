package unnamed;

import java.io.File;

/** File look-ups of the single photo screen. */
public final class FileCheck {
    /** The quads file when it is on this device, else null (it may be in the cloud only). */
    public static File findQuadsFile(File quadsFile) {
        return quadsFile != null && quadsFile.exists() ? quadsFile : null;
    }
}
