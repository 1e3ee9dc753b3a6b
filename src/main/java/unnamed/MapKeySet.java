/*
 * Key-set view that answers membership and size from the backing map, and order, iteration and
 * array copies from the key list.
 */
package unnamed;

import java.util.Iterator;

public final class MapKeySet extends FrozenSet {

    public final transient FrozenMap map;
    public final transient KeyList list;

    public MapKeySet(FrozenMap map, KeyList list) {
        this.map = map;
        this.list = list;
    }

    @Override
    public final int copyIntoArray(Object[] objArr) {
        return this.list.copyElementsInto(objArr);
    }

    @Override
    public final boolean contains(Object obj) {
        // Membership is a map lookup, so a key whose get returns null counts as absent.
        return this.map.get(obj) != null;
    }

    @Override
    public final Iterator iterator() {
        return this.list.listIterator(0);
    }

    @Override
    public final FrozenList asList() {
        return this.list;
    }

    @Override
    public final int size() {
        // The size comes from the map, not the list.
        return this.map.size;
    }
}
