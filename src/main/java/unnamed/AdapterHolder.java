package unnamed;

/**
 * The album adapter's caches: loaded thumbnails (BitmapCache), the queue of pending loads
 * (ImageCache) and the cell size the thumbnails are scaled to.
 */
public final class AdapterHolder {
    public Object bitmapCache = new BitmapCache();
    public Object imageCache = new ImageCache();
    public int cellSize;
}
