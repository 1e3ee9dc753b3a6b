package unnamed;

/**
 * A value handler by kind. Kind 9: the cleanup of an album cell's image view: the image data
 * (an ImageHolder) it stops showing is released.
 */
public final class ImageHolderReleaser implements CleanupHandler {
    public final int kind;

    public ImageHolderReleaser(int kind) {
        this.kind = kind;
    }

    /**
     * Only ImageHolder instances are released. Any other object, and null, is ignored because
     * instanceof is false for them.
     */
    public void closeIfCloseable(Object obj) {
        if (obj instanceof ImageHolder) {
            ((ImageHolder) obj).release();
        }
    }

    @Override
    public final void cleanup(Object data) {
        if (kind == 9) {
            closeIfCloseable(data);
        }
    }
}
