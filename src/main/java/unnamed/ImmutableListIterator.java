/*
 * Walks an IndexedList in both directions with a cursor, bounded by a size read once at
 * construction. Because size is captured then, later growth or shrinkage of the list is not
 * reflected in hasNext. The add and set methods throw, so the list cannot be changed through this
 * iterator.
 */
package unnamed;

import java.util.ListIterator;

public final class ImmutableListIterator extends ListIteratorBase implements ListIterator {
    public final int size;
    public final IndexedList list;
    public int cursor;

    public ImmutableListIterator(IndexedList indexedList, int index) {
        super(2);
        int size = indexedList.size();
        // The index may equal size, which puts the cursor past the last element: with size 3 and
        // index 3, hasNext is false and previousIndex is 2.
        if (index < 0 || index > size) {
            com.adjust.sdk.sig.r3.a(IndexMessages.outOfRange("index", index, size));
            throw null;
        }
        this.size = size;
        this.cursor = index;
        this.list = indexedList;
    }

    public final Object elementAt(int i) {
        return this.list.get(i);
    }

    @Override
    public final void add(Object obj) {
        throw new UnsupportedOperationException();
    }

    @Override
    public final boolean hasNext() {
        return this.cursor < this.size;
    }

    @Override
    public final boolean hasPrevious() {
        return this.cursor > 0;
    }

    @Override
    public final Object next() {
        if (hasNext()) {
            // next reads at the cursor and then advances, while previous steps back first, so
            // calling next and then previous returns the same element twice.
            return elementAt(this.cursor++);
        }
        Errors.noSuchElement();
        return null;
    }

    @Override
    public final int nextIndex() {
        return this.cursor;
    }

    @Override
    public final Object previous() {
        if (hasPrevious()) {
            return elementAt(--this.cursor);
        }
        Errors.noSuchElement();
        return null;
    }

    @Override
    public final int previousIndex() {
        return this.cursor - 1;
    }

    @Override
    public final void set(Object obj) {
        throw new UnsupportedOperationException();
    }
}
