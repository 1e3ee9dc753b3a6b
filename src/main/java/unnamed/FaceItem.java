package unnamed;

import android.graphics.Bitmap;

/**
 * One face of a photo (its rect key in FacesDic), a friend tagged by name only (no bounds), or an
 * entry of the faces bank (id is the bank key). Named when it has a name.
 */
public final class FaceItem {
    public String id;
    public String name;
    public String bounds;
    public long lastUsed;
    public QuadRecord record;
    public Bitmap thumbnail;
    public String filePath;
    public String nameBeforeChange;

    public boolean hasBounds() {
        return bounds != null;
    }

    public boolean hasFace() {
        return bounds != null;
    }

    public boolean isIdentified() {
        return bounds != null;
    }

    public boolean isNamed() {
        return name != null;
    }

    /**
     * Keeps the name it replaces, by which a friend is found when renamed.
     */
    public void setName(String name) {
        this.nameBeforeChange = this.name;
        this.name = name;
    }

    public void setTag(String tag) {
        this.name = tag;
    }
}
