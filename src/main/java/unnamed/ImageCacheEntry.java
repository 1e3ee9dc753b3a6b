package unnamed;

/**
 * A link of an ImageCache queue.
 */
public final class ImageCacheEntry {
    public Object key;
    public Object value;
    public ImageCacheEntry next;
    public ImageCacheEntry previous;
}
