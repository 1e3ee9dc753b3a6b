/*
 * Entry-set view over one of four map types, selected by kind: 0 an ArrayMap2, 1 an
 * ArraySortedMap, 2 a LiteSortedMap, 3 a FieldSortedMap. Every method switches on kind and casts
 * backing to the matching type, so the map passed in must match the kind. Kinds 1 to 3 answer
 * contains, add, remove and clear straight from the map; kind 0 supplies only an iterator and size
 * and leaves the rest to AbstractSet, which walks the iterator.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

public class MapViewSet extends AbstractSet {
    public final int kind;
    public final Map backing;

    public MapViewSet(Map backing, int kind) {
        super();
        this.kind = kind;
        this.backing = backing;
    }

    @Override
    public Iterator iterator() {
        switch (this.kind) {
            case 0:
                // Kind 0 iterates with EntryIterator; kinds 1 and 2 share SortedMapEntryIterator,
                // told apart by its second argument, and kind 3 uses its single-argument
                // constructor.
                return new EntryIterator((ArrayMap2) this.backing);
            case 1:
                return new SortedMapEntryIterator((ArraySortedMap) this.backing, 0);
            case 2:
                return new SortedMapEntryIterator((LiteSortedMap) this.backing, 1);
            default:
                return new SortedMapEntryIterator((FieldSortedMap) this.backing);
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                return ((ArrayMap2) this.backing).size;
            case 1:
                return ((ArraySortedMap) this.backing).size();
            case 2:
                return ((LiteSortedMap) this.backing).size();
            default:
                return ((FieldSortedMap) this.backing).size();
        }
    }

    @Override
    public boolean contains(Object o) {
        switch (this.kind) {
            case 1:
                // o must be a Map.Entry, or the cast throws ClassCastException. The entry counts
                // as present when the map's value for its key is the same reference as, or equals,
                // the entry's value; a key mapped to a different value does not count.
                Map.Entry entry1 = (Map.Entry) o;
                Object stored1 = ((ArraySortedMap) this.backing).get(entry1.getKey());
                Object value1 = entry1.getValue();
                if (stored1 == value1 || stored1 != null && stored1.equals(value1)) {
                    return true;
                }

                return false;
            case 2:
                Map.Entry entry2 = (Map.Entry) o;
                Object key2 = entry2.getKey();
                Object stored2 = ((LiteSortedMap) this.backing).get(key2);
                Object value2 = entry2.getValue();
                if (stored2 == value2 || stored2 != null && stored2.equals(value2)) {
                    return true;
                }

                return false;
            case 3:
                Map.Entry entry3 = (Map.Entry) o;
                Object key3 = entry3.getKey();
                Object stored3 = ((FieldSortedMap) this.backing).get(key3);
                Object value3 = entry3.getValue();
                if (stored3 == value3 || stored3 != null && stored3.equals(value3)) {
                    return true;
                }

                return false;
            default:
                // Kind 0 relies on AbstractCollection.contains, which scans the iterator comparing
                // with equals.
                return super.contains(o);
        }
    }

    @Override
    public boolean add(Object o) {
        boolean added;
        Map.Entry entry;

        switch (this.kind) {
            case 1:
                entry = (Map.Entry) o;
                // Adds only when contains is false, so re-adding an entry whose key already maps
                // to an equal value returns false and leaves the map alone. The key is cast to
                // Comparable for putEntry, so a non-Comparable key throws ClassCastException.
                if (!this.contains(entry)) {
                    ((ArraySortedMap) this.backing).putEntry((Comparable) entry.getKey(), entry.getValue());
                    added = true;
                } else {
                    added = false;
                }

                return added;
            case 2:
                entry = (Map.Entry) o;
                if (!this.contains(entry)) {
                    ((LiteSortedMap) this.backing).putEntry((Comparable) entry.getKey(), entry.getValue());
                    added = true;
                } else {
                    added = false;
                }

                return added;
            case 3:
                entry = (Map.Entry) o;
                if (!this.contains(entry)) {
                    ((FieldSortedMap) this.backing).putEntry((Comparable) entry.getKey(), entry.getValue());
                    added = true;
                } else {
                    added = false;
                }

                return added;
            default:
                // For kind 0 this is AbstractCollection.add, which throws
                // UnsupportedOperationException.
                return super.add(o);
        }
    }

    @Override
    public boolean remove(Object o) {
        boolean removed;
        Map.Entry entry;

        switch (this.kind) {
            case 1:
                entry = (Map.Entry) o;
                // Removes by key only when the key maps to a value equal to the entry's value;
                // entry (k, b) against a map holding (k, a) returns false and keeps (k, a).
                if (this.contains(entry)) {
                    ((ArraySortedMap) this.backing).remove(entry.getKey());
                    removed = true;
                } else {
                    removed = false;
                }

                return removed;
            case 2:
                entry = (Map.Entry) o;
                if (this.contains(entry)) {
                    ((LiteSortedMap) this.backing).remove(entry.getKey());
                    removed = true;
                } else {
                    removed = false;
                }

                return removed;
            case 3:
                entry = (Map.Entry) o;
                if (this.contains(entry)) {
                    ((FieldSortedMap) this.backing).remove(entry.getKey());
                    removed = true;
                } else {
                    removed = false;
                }

                return removed;
            default:
                // Kind 0 uses AbstractCollection.remove, which finds a match through the iterator
                // and deletes it with the iterator's remove.
                return super.remove(o);
        }
    }

    @Override
    public void clear() {
        switch (this.kind) {
            case 1:
                ((ArraySortedMap) this.backing).clear();
                break;
            case 2:
                ((LiteSortedMap) this.backing).clear();
                break;
            case 3:
                ((FieldSortedMap) this.backing).clear();
                break;
            default:
                // Kind 0 clears through AbstractCollection.clear, which removes each element via
                // the iterator.
                super.clear();
        }

    }
}
