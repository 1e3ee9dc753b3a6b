/*
 * Set view of the keys of an mt map. Queries and removals go straight to the map, so changes made
 * through either side show in the other, and adding is refused. Elements are read by index with g
 * over map.c entries, the count that size reports, and iteration uses an ht over the same map.
 */
package unnamed;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public final class MapKeySetView implements Set {

    public final mt map;

    public MapKeySetView(mt arrayMap) {
        this.map = arrayMap;
    }

    /**
     * Both add methods always throw UnsupportedOperationException.
     */
    @Override
    public final boolean add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean addAll(Collection collection) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final void clear() {
        map.clear();
    }

    @Override
    public final boolean contains(Object obj) {
        return map.containsKey(obj);
    }

    @Override
    public final boolean containsAll(Collection collection) {
        return map.k(collection);
    }

    @Override
    public final boolean equals(Object obj) {
        mt arrayMap = this.map;
        if (obj == this) {
            return true;
        }
        // Equal to any Set of the same size whose elements all pass map.k; a NullPointerException
        // or ClassCastException from the other set counts as not equal.
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                if (arrayMap.c == set.size() && arrayMap.k(set)) {
                    return true;
                }
                return false;
            } catch (NullPointerException | ClassCastException unused) {
                return false;
            }
        }
        return false;
    }

    /**
     * The sum of the element hashes, with null counting as 0, which matches the hash of any Set
     * holding the same elements.
     */
    @Override
    public final int hashCode() {
        cr5 simpleArrayMap = this.map;
        int hash = 0;
        for (int i = simpleArrayMap.c - 1; i >= 0; i--) {
            Object element = simpleArrayMap.g(i);
            hash += element == null ? 0 : element.hashCode();
        }
        return hash;
    }

    @Override
    public final boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    public final Iterator iterator() {
        return new ht(this.map, 0);
    }

    @Override
    public final boolean remove(Object obj) {
        cr5 simpleArrayMap = this.map;
        // A negative index from e leaves the map untouched and returns false.
        int i = simpleArrayMap.e(obj);
        if (i < 0) {
            return false;
        }
        simpleArrayMap.h(i);
        return true;
    }

    @Override
    public final boolean removeAll(Collection collection) {
        return map.l(collection);
    }

    @Override
    public final boolean retainAll(Collection collection) {
        return map.m(collection);
    }

    @Override
    public final int size() {
        return map.c;
    }

    @Override
    public final Object[] toArray(Object[] array) {
        cr5 simpleArrayMap = this.map;
        int count = simpleArrayMap.c;
        // Reuses the given array when it has room, else makes a new one of the same component type
        // and exact size. A larger array gets null right after the last element, as the
        // Collection.toArray contract requires.
        Object[] result = array.length >= count ? array : (Object[]) Array.newInstance(array.getClass().getComponentType(), count);
        for (int index = 0; index < count; index++) {
            result[index] = simpleArrayMap.g(index);
        }
        if (result.length > count) {
            result[count] = null;
        }
        return result;
    }

    @Override
    public final Object[] toArray() {
        cr5 simpleArrayMap = this.map;
        int count = simpleArrayMap.c;
        Object[] result = new Object[count];
        for (int index = 0; index < count; index++) {
            result[index] = simpleArrayMap.g(index);
        }
        return result;
    }
}
