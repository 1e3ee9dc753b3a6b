/*
 * Holds a key-to-index map beside an item list in final fields; EMPTY pairs the shared empty map
 * and list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class IndexedItems {
    public static final IndexedItems EMPTY = new IndexedItems(Collections.EMPTY_MAP, Collections.EMPTY_LIST);

    public final Map indexByKey;
    public final List items;

    public IndexedItems(Map indexByKey, List items) {
        this.indexByKey = indexByKey;
        this.items = items;
    }
}
