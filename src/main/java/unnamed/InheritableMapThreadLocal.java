/*
 * Thread-local map that child threads inherit. Each child starts with its own shallow HashMap copy
 * of the parent's map, so later puts in one thread don't show up in the other.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public final class InheritableMapThreadLocal extends InheritableThreadLocal {
    @Override
    public final Object childValue(Object parentValue) {
        Map parentMap = (Map) parentValue;
        // A parent with no map gives the child none.
        if (parentMap == null) {
            return null;
        } else {
            return new HashMap(parentMap);
        }
    }
}
