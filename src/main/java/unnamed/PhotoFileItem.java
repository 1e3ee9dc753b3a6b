package unnamed;

import java.io.File;

/**
 * The photo of the single-photo share screen, as the selection its actions get.
 */
public final class PhotoFileItem extends QuadRecord {

    public PhotoFileItem(String fileName) {
        this.imageFile = new File(fileName);
        this.shotPath = fileName;
    }
}
