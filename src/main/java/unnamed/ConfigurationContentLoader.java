/*
 * Reads key/value configuration rows from a content provider URI into a HashMap. The constructor
 * only stores the resolver and URI and sets up two locks, a listener list and an observer built
 * with this instance. loadValues runs a fresh query on every call and returns the map without
 * storing it in any field.
 */
package unnamed;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public final class ConfigurationContentLoader {
    public static final ConcurrentHashMap sCache;
    public static final String[] PROJECTION_COLUMNS;
    public final ContentResolver resolver;
    public final Uri uri;
    public final ConfigObserver observer;
    public volatile HashMap cache;
    public final Object cacheLock;
    public final Object listenerLock;
    public final ArrayList listeners;

    static {
        sCache = new ConcurrentHashMap<>();
        // loadValues reads column 0 as the key and column 1 as the value, so this column order
        // must stay key then value.
        PROJECTION_COLUMNS = new String[] { "key", "value" };
    }

    public ConfigurationContentLoader(ContentResolver contentResolver, Uri uri) {
        cacheLock = new Object();
        listenerLock = new Object();
        listeners = new ArrayList();
        resolver = contentResolver;
        this.uri = uri;
        observer = new ConfigObserver(1, this);
    }

    /**
     * Returns an empty map when the resolver gives a null cursor. Returns null when the query
     * throws a SecurityException or SQLiteException, so callers must tell null (load failed) apart
     * from an empty map (no rows). If a key appears in several rows, the value from the last row
     * read is kept.
     */
    public final HashMap loadValues() {
        try {
            HashMap<String, String> valuesMap = new HashMap<>();
            Cursor cursor = resolver.query(uri, PROJECTION_COLUMNS, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext())
                        valuesMap.put(cursor.getString(0), cursor.getString(1));
                } finally {
                    // The finally block closes the cursor even when reading a row throws, so the
                    // cursor is not left open on that path.
                    cursor.close();
                }
            }
            return valuesMap;
        } catch (SecurityException | SQLiteException e) {
            Log.e("ConfigurationContentLoader", "PhenotypeFlag unable to load ContentProvider, using default values");
            return null;
        }
    }
}
