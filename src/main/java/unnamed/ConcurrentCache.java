/*
 * Holds one concurrent hash map whose initial capacity depends on the constructor argument.
 */
package unnamed;

import java.util.concurrent.ConcurrentHashMap;

public final class ConcurrentCache {

    public final ConcurrentHashMap map;

    public ConcurrentCache(int variant) {
        // Any variant except 1 asks for capacity 16, and variant 1 uses the map's default
        // constructor.
        if (variant != 1) {
            ConcurrentHashMap map = new ConcurrentHashMap(16);
            this.map = map;
        } else {
            ConcurrentHashMap curentPrefs = new ConcurrentHashMap();
            this.map = curentPrefs;
        }
    }

}
