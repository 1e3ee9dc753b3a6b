/*
 * Keeps short values in data, with size counting the entries in use; ensureCapacity grows the
 * array to the larger of double its length and the request, and toArray copies only the first size
 * entries.
 */
package unnamed;

import java.util.Arrays;

public final class ShortArrayBuilder2 extends ArrayBuilder {

    public short[] data;
    public int size;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(data, size);
    }

    @Override
    public final void ensureCapacity(int capacity) {
        if (data.length < capacity) {
            int newCapacity = Math.max(data.length * 2, capacity);
            data = Arrays.copyOf(data, newCapacity);
        }
    }

    @Override
    public final int getSize() {
        return size;
    }
}
