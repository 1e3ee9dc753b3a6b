/*
 * Key set for a one-entry map: size is fixed at 1, membership is checked through the map and
 * iteration and copying go through the list.
 */
package unnamed;

import java.util.Iterator;

public final class SingletonMapKeySet extends ImmutableSetBase {
    public final transient ImmutableMapBase map;
    public final transient ImmutableListBase list;

    public SingletonMapKeySet(ImmutableMapBase map, ImmutableListBase list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final boolean contains(Object obj) {
        // An element counts as present when the map returns a non-null value for it.
        return this.map.get(obj) != null;
    }

    @Override
    public final int copyIntoArray(int i, Object[] objArr) {
        return this.list.copyIntoArray(i, objArr);
    }

    @Override
    public final int size() {
        return 1;
    }
}
