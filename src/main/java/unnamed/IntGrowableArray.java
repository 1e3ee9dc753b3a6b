/*
 * Growable int buffer in which size counts the used prefix of data.
 */
package unnamed;

import java.util.Arrays;

public final class IntGrowableArray extends ArrayBuilder {
    public int[] data;
    public int size;

    @Override
    public final Object build() {
        int[] values = this.data;
        int length = this.size;
        return Arrays.copyOf(values, length);
    }

    @Override
    public final void ensureCapacity(int capacity) {
        int[] values = this.data;
        if (values.length < capacity) {
            // Grows to the larger of the request and double the length: length 4 with capacity 5
            // gives 8, and capacity 20 gives 20.
            int doubled = values.length * 2;
            if (capacity < doubled) {
                capacity = doubled;
            }
            this.data = Arrays.copyOf(values, capacity);
        }
    }

    @Override
    public final int getSize() {
        return this.size;
    }
}
