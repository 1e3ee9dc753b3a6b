package unnamed;

import java.util.HashMap;

/**
 * The queue of thumbnail loads, oldest first, indexed by key. ImageLoaderThread takes from the
 * head; adding a key already queued replaces its request in place.
 */
public final class ImageCache {
    public final ImageCacheEntry head = new ImageCacheEntry();
    public final ImageCacheEntry tail = new ImageCacheEntry();
    public final HashMap index = new HashMap();
    public boolean changed;

    public ImageCache() {
        head.next = tail;
        tail.previous = head;
    }

    public synchronized void put(Object key, Object value) {
        ImageCacheEntry entry = (ImageCacheEntry) index.get(key);
        if (entry == null) {
            entry = new ImageCacheEntry();
            entry.key = key;
            entry.previous = tail.previous;
            entry.next = tail;
            tail.previous.next = entry;
            tail.previous = entry;
            index.put(key, entry);
        }
        entry.value = value;
        changed = true;
    }

    public synchronized void reset() {
        head.next = tail;
        tail.previous = head;
        index.clear();
        changed = true;
    }
}
