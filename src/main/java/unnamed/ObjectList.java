/*
 * A growable array-backed list of objects: elements holds the items and size counts the used
 * prefix. Every insert first grows the array if needed, then shifts the tail right with
 * System.arraycopy; removals shift it left and null the slots they vacate. asList creates one z44
 * view over this list on first use and returns that same instance afterwards.
 */
package unnamed;

import java.util.Collection;
import java.util.List;
import java.util.RandomAccess;

public final class ObjectList implements RandomAccess {

    /**
     * Must be non-null, since every insert reads its length; that length is the capacity and may
     * exceed size.
     */
    public Object[] elements;
    public int size;
    public z44 listView;

    public ObjectList(Object[] elements) {
        this.elements = elements;
    }

    /**
     * index must lie between 0 and size. At size no shift is needed, while a larger index makes
     * arraycopy throw for a negative length.
     */
    public final void insert(int index, Object element) {
        int needed = size + 1;
        if (elements.length < needed) {
            grow(needed);
        }
        Object[] data = elements;
        if (index != size) {
            System.arraycopy(data, index, data, index + 1, size - index);
        }
        data[index] = element;
        size++;
    }

    public final void append(Object element) {
        int needed = size + 1;
        if (elements.length < needed) {
            grow(needed);
        }
        Object[] data = elements;
        data[size] = element;
        size++;
    }

    /**
     * An empty source returns before any growth. Otherwise the tail moves right by count to open a
     * gap: size 3 with 2 items inserted at index 1 moves items 1..2 to 3..4.
     */
    public final void insertAll(int index, ObjectList other) {
        int count = other.size;
        if (count == 0) {
            return;
        }
        int needed = size + count;
        if (elements.length < needed) {
            grow(needed);
        }
        Object[] data = elements;
        if (index != size) {
            System.arraycopy(data, index, data, index + count, size - index);
        }
        System.arraycopy(other.elements, 0, data, index, count);
        size += count;
    }

    /**
     * Fills the gap through values.get(i). insertCollection does the same by iterating and returns
     * false for an empty input.
     */
    public final void insertList(int index, List values) {
        if (values.isEmpty()) {
            return;
        }
        int count = ((Collection) values).size();
        int needed = size + count;
        if (elements.length < needed) {
            grow(needed);
        }
        Object[] data = elements;
        if (index != size) {
            System.arraycopy(data, index, data, index + count, size - index);
        }
        int i = 0;
        for (int sz = ((Collection) values).size(); i < sz; i++) {
            data[index + i] = values.get(i);
        }
        size += count;
    }

    public final boolean insertCollection(int index, Collection values) {
        if (values.isEmpty()) {
            return false;
        }
        int count = values.size();
        int needed = size + count;
        if (elements.length < needed) {
            grow(needed);
        }
        Object[] data = elements;
        if (index != size) {
            System.arraycopy(data, index, data, index + count, size - index);
        }
        int i = 0;
        for (Object obj : values) {
            int pos = index + i;
            // the running position overflowed
            if (i < 0) {
                tw0.n();
                throw null;
            }
            data[pos] = obj;
            i++;
        }
        size += count;
        return true;
    }

    public final List asList() {
        z44 view = listView;
        if (view == null) {
            view = new z44(this);
            listView = view;
        }
        return view;
    }

    /**
     * Only the used prefix is nulled; the array keeps its capacity.
     */
    public final void clear() {
        Object[] data = elements;
        int len = size;
        for (int i = 0; i < len; i++) {
            data[i] = null;
        }
        size = 0;
    }

    /**
     * An empty list returns false before touching the array; otherwise the scan runs from index 0
     * up to the last used slot.
     */
    public final boolean contains(Object element) {
        int last = size - 1;
        if (last < 0) {
            return false;
        }
        for (int i = 0; !t43.b(elements[i], element); i++) {
            if (i == last) {
                return false;
            }
        }
        return true;
    }

    public final int indexOf(Object element) {
        Object[] data = elements;
        int len = size;
        for (int i = 0; i < len; i++) {
            if (t43.b(element, data[i])) {
                return i;
            }
        }
        return -1;
    }

    public final boolean remove(Object element) {
        int index = indexOf(element);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    /**
     * index must be below size. The vacated last slot is nulled so the array keeps no stale
     * reference.
     */
    public final Object removeAt(int index) {
        Object[] data = elements;
        Object old = data[index];
        if (index != size - 1) {
            System.arraycopy(data, index + 1, data, index, size - (index + 1));
        }
        size--;
        data[size] = null;
        return old;
    }

    /**
     * to is exclusive. With size 5, from 1 and to 3, items 3..4 are copied into 1..2, size becomes
     * 3, and slots 3 and 4 are nulled.
     */
    public final void removeRange(int from, int to) {
        if (to <= from) {
            return;
        }
        if (to < size) {
            Object[] data = elements;
            System.arraycopy(data, to, data, from, size - to);
        }
        int newSize = size - (to - from);
        for (int i = newSize; i <= size - 1; i++) {
            elements[i] = null;
        }
        size = newSize;
    }

    /**
     * The new capacity is the larger of the request and double the old length. A length-4 array
     * needing 5 becomes 8, and a length-0 array needing 1 becomes 1.
     */
    public final void grow(int capacity) {
        Object[] old = elements;
        int oldCapacity = old.length;
        Object[] resized = new Object[Math.max(capacity, oldCapacity * 2)];
        System.arraycopy(old, 0, resized, 0, oldCapacity);
        elements = resized;
    }
}
