package unnamed;

import java.io.File;

/**
 * File clean-up helpers.
 */
public final class FileDeleter {

    /**
     * After a sync of albumFolder: drops the ".uploaded" folder of older versions once the
     * download pass has moved all its upload times into the sync store (it is then empty).
     */
    public static void cleanUp(File albumFolder) {
        File indicatorFolder = new File(albumFolder, ".uploaded");
        String[] left = indicatorFolder.list();
        if (left != null && left.length == 0) {
            indicatorFolder.delete();
        }
    }
}
