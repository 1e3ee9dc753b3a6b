package unnamed;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

/**
 * The sync store of CloudUploader: the last-modified time of each synced S3 key, in the
 * file_sync_info table (db) behind a TimestampCache (cache). Each part has its own lock.
 */
public final class SyncStore {
    public Object db;
    public SQLiteStatement upsertStatement;
    public SQLiteStatement selectStatement;
    public Object dbLock;
    public Object cache;
    public Object cacheLock;

    /**
     * Loads into the cache the stored times of the keys it does not hold yet.
     */
    public final void preload(List keys) {
        for (Object key : keys) {
            synchronized (cacheLock) {
                if (((TimestampCache) cache).get((String) key) != null) {
                    continue;
                }
            }
            getLastModified((String) key);
        }
    }

    /**
     * The stored time of key, or null when it was never synced.
     */
    public final Long getLastModified(String key) {
        synchronized (cacheLock) {
            Long cached = ((TimestampCache) cache).get(key);
            if (cached != null) {
                return cached;
            }
        }
        Long stored;
        synchronized (dbLock) {
            selectStatement.bindString(1, key);
            try {
                stored = selectStatement.simpleQueryForLong();
            } catch (SQLiteDoneException e) {
                stored = null;
            } finally {
                selectStatement.clearBindings();
            }
        }
        if (stored != null) {
            synchronized (cacheLock) {
                ((TimestampCache) cache).put(key, stored);
            }
        }
        return stored;
    }

    public final void putLastModified(long lastModified, String key) {
        synchronized (dbLock) {
            upsertStatement.bindString(1, key);
            upsertStatement.bindLong(2, lastModified);
            upsertStatement.executeInsert();
            upsertStatement.clearBindings();
        }
        synchronized (cacheLock) {
            ((TimestampCache) cache).put(key, lastModified);
        }
    }
}
