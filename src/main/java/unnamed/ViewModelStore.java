package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

/**
 * A container for {@link ViewModel}s that clears all of them at once.
 */
public final class ViewModelStore {

    public final LinkedHashMap map = new LinkedHashMap<>();

    public final void clear() {
        // Every stored value must be a ViewModel. All of them are cleared before the map is
        // emptied.
        Iterator iterator = map.values().iterator();
        while (iterator.hasNext()) {
            ((ViewModel) iterator.next()).clear$lifecycle_viewmodel();
        }
        map.clear();
    }
}
