/*
 * Growable char array whose first length entries form the content; toArray copies only those
 * entries.
 */
package unnamed;

import java.util.Arrays;

public final class CharBuffer
extends ArrayBuilder {
    public char[] data;
    public int length;

    @Override
    public final Object toArray() {
        return Arrays.copyOf(this.data, this.length);
    }

    @Override
    public final void ensureCapacity(int minCapacity) {
        char[] current = this.data;
        if (current.length < minCapacity) {
            // Grows to the larger of double the capacity and minCapacity: capacity 10 needing 15
            // gives 20, needing 25 gives 25.
            int doubled = current.length * 2;
            this.data = Arrays.copyOf(current, minCapacity < doubled ? doubled : minCapacity);
        }
    }

    @Override
    public final int size() {
        return this.length;
    }
}
