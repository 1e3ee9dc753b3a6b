package unnamed;

import java.io.File;

/**
 * A photo file, by its path, as the selection the share actions get.
 */
public final class PhotoFileItem extends QuadRecord {

    public PhotoFileItem(String fileName) {
        this.imageFile = new File(fileName);
        this.shotPath = fileName;
    }
}
