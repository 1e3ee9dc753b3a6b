package unnamed;

/**
 * The thumbnail caches of a photo grid: loaded thumbnails (BitmapCache), the queue of pending
 * loads (ImageCache) and the cell size the thumbnails are scaled to.
 */
public final class AdapterHolder {
    public Object bitmapCache = new BitmapCache();
    public Object imageCache = new ImageCache();
    public int cellSize;
    // The log tag of a share selection screen (BaseShareSelectionActivity's "logger").
    public final String tag;

    public AdapterHolder() {
        this(null);
    }

    public AdapterHolder(String tag) {
        this.tag = tag;
    }
}
