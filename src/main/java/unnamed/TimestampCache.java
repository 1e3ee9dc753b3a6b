package unnamed;

import android.util.LruCache;

/**
 * In-memory front of the sync store: S3 key to last-modified time.
 */
public final class TimestampCache extends LruCache<String, Long> {

    public TimestampCache(int maxSize) {
        super(maxSize);
    }
}
