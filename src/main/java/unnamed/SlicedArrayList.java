/*
 * Immutable list view over part of a larger array; get checks the index against length and rejects
 * null elements, and isPartialView is always true.
 */
package unnamed;

import java.util.Objects;

public final class SlicedArrayList extends ImmutableList {
    public final transient Object[] array;
    public final transient int offset;
    public final transient int length;

    public SlicedArrayList(Object[] array, int offset, int length) {
        this.array = array;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public final boolean isPartialView() {
        return true;
    }

    @Override
    public final Object get(int index) {
        // Indexes are checked against length; e.g. offset 1 and index 2 read slot 5, so the array
        // must reach slot offset + 2 * (length - 1).
        EmptyStrings.checkIndex(index, this.length);
        // Elements are stored interleaved, every second slot starting at the offset.
        Object element = this.array[(index * 2) + this.offset];
        // A null slot throws NullPointerException rather than being returned.
        Objects.requireNonNull(element);
        return element;
    }

    @Override
    public final int size() {
        return this.length;
    }

    @Override
    public Object writeReplace() {
        return super.writeReplace();
    }
}
