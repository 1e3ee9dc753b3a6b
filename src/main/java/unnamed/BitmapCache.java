/*
 * Caches ImageHolders by path up to an eighth of the heap, counted in bitmap bytes; a holder
 * leaving the cache is released.
 */
package unnamed;

import android.util.LruCache;

/**
 * Recently loaded thumbnails by path, bounded by their size in bytes.
 */
public final class BitmapCache extends LruCache<String, ImageHolder> {
    public BitmapCache() {
        // A 512 MB heap gives a 64 MB cap; the min keeps the size in int range.
        super((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE));
    }

    @Override
    public int sizeOf(String key, ImageHolder holder) {
        return holder.bitmap != null ? holder.bitmap.getByteCount() : 1;
    }

    @Override
    public void entryRemoved(boolean evicted, String key, ImageHolder oldValue, ImageHolder newValue) {
        oldValue.release();
    }
}
