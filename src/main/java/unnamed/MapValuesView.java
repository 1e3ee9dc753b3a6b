/*
 * Exposes one of two map types as a Collection, chosen by kind: 0 wraps an IndexedMap, and any
 * other value wraps a ValueMap. Size, contains and clear go straight to the map for both kinds.
 * Adding always fails. Removal for kind 0 checks that the map is mutable before it changes
 * anything. The other operations fall back to AbstractCollection, which works through size() and
 * iterator().
 */
package unnamed;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Iterator;

public final class MapValuesView extends AbstractCollection implements Collection, CollectionMarker {
    public final int kind;
    public final Object source;

    public MapValuesView(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final boolean add(Object element) {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException();
            default:
                throw new UnsupportedOperationException();
        }
    }

    @Override
    public boolean addAll(Collection elements) {
        switch (this.kind) {
            case 0:
                // This null check means a null argument fails with NullPointerException before the
                // UnsupportedOperationException.
                elements.getClass();
                throw new UnsupportedOperationException();
            default:
                // AbstractCollection.addAll calls add for each element, so this throws for any
                // non-empty argument and returns false for an empty one.
                return super.addAll(elements);
        }
    }

    @Override
    public final void clear() {
        switch (this.kind) {
            case 0:
                ((IndexedMap) this.source).clear();
                break;
            default:
                ((ValueMap) this.source).clear();
                break;
        }
    }

    @Override
    public final boolean contains(Object obj) {
        switch (this.kind) {
            case 0:
                return ((IndexedMap) this.source).containsValue(obj);
            default:
                return ((ValueMap) this.source).containsValue(obj);
        }
    }

    @Override
    public boolean isEmpty() {
        switch (this.kind) {
            case 0:
                return ((IndexedMap) this.source).isEmpty();
            default:
                // The inherited isEmpty tests size() == 0, which here reads ValueMap.size.
                return super.isEmpty();
        }
    }

    @Override
    public final Iterator iterator() {
        int i = 2;
        switch (this.kind) {
            case 0:
                IndexedMap indexedMap = (IndexedMap) this.source;
                indexedMap.getClass();
                return new MapValueIterator(indexedMap, i);
            default:
                ValueMap valueMap = (ValueMap) this.source;
                // For other kinds the iterator gets eight fresh Slot holders along with the map;
                // they are built anew on every call.
                Holder[] holderArr = new Holder[8];
                for (int i2 = 0; i2 < 8; i2++) {
                    holderArr[i2] = new Slot(i);
                }
                return new KeyedLayoutAdapter(valueMap, holderArr);
        }
    }

    @Override
    public boolean remove(Object element) {
        switch (this.kind) {
            case 0:
                IndexedMap indexedMap = (IndexedMap) this.source;
                indexedMap.ensureMutable();
                // A negative index means the value is absent, so the map is left untouched and
                // false is returned.
                int indexOf = indexedMap.indexOf(element);
                if (indexOf >= 0) {
                    indexedMap.removeAt(indexOf);
                    return true;
                }
                return false;
            default:
                return super.remove(element);
        }
    }

    @Override
    public boolean removeAll(Collection elements) {
        switch (this.kind) {
            case 0:
                elements.getClass();
                ((IndexedMap) this.source).ensureMutable();
                return super.removeAll(elements);
            default:
                return super.removeAll(elements);
        }
    }

    @Override
    public boolean retainAll(Collection elements) {
        switch (this.kind) {
            case 0:
                elements.getClass();
                ((IndexedMap) this.source).ensureMutable();
                return super.retainAll(elements);
            default:
                return super.retainAll(elements);
        }
    }

    @Override
    public final int size() {
        switch (this.kind) {
            case 0:
                // The size field is read directly rather than by counting entries.
                return ((IndexedMap) this.source).size;
            default:
                return ((ValueMap) this.source).size;
        }
    }
}
