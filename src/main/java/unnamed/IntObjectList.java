/*
 * Stores int keys and object values in two parallel arrays that share one size. equals and
 * hashCode look only at the first size entries, so spare capacity never matters. EMPTY is a shared
 * immutable instance, and createMutable gives a list with room for 8 pairs that add appends to.
 */
package unnamed;

import java.util.Arrays;

public final class IntObjectList {

    public static final IntObjectList EMPTY;
    public int size;
    public int[] ints;
    public Object[] objects;
    /**
     * When false, add refuses to change the list.
     */
    public boolean mutable;

    static {
        EMPTY = new IntObjectList(0, new int[0], new Object[0], false);
    }

    public static IntObjectList createMutable() {
        return new IntObjectList(0, new int[8], new Object[8], true);
    }

    public IntObjectList(int size, int[] ints, Object[] objects, boolean mutable) {
        this.size = size;
        this.ints = ints;
        this.objects = objects;
        this.mutable = mutable;
    }

    public final void add(int element, Object object) {
        if (mutable) {
            int size = this.size;
            int[] current = this.ints;
            if (size == current.length) {
                // Growth adds 8 slots while fewer than 4 are used, and otherwise half the current
                // size, so a full list of 8 grows to 12, then 18. Both arrays get the same new
                // length, so the indices stay paired.
                int newSize = size + (size < 4 ? 8 : size >> 1);
                this.ints = Arrays.copyOf(current, newSize);
                this.objects = Arrays.copyOf(this.objects, newSize);
            }
            int[] grown = this.ints;
            int i = this.size;
            grown[i] = element;
            this.objects[i] = object;
            this.size = i + 1;
        } else {
            // Immutable lists, EMPTY included, fail here instead of appending.
            ThrowHelpers.failImmutable();
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null) {
            return false;
        } else if (!(o instanceof IntObjectList)) {
            return false;
        } else {
            IntObjectList that = (IntObjectList) o;
            int size = this.size;
            // Sizes must match; then ints and then objects are compared index by index.
            if (size == that.size) {
                int[] aInts = this.ints;
                int[] bInts = that.ints;
                for (int i = 0; i < size; i++) {
                    if (aInts[i] != bInts[i]) {
                        return false;
                    }
                }
                Object[] aObjs = this.objects;
                Object[] bObjs = that.objects;
                int limit = this.size;
                for (int i = 0; i < limit; i++) {
                    if (!aObjs[i].equals(bObjs[i])) {
                        return false;
                    }
                }
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final int hashCode() {
        // For an empty list, both inner values stay at 17: 31*17+0 = 527, then 31*527+17 = 16354,
        // then 31*16354+17 = 506991.
        int hash = 17;
        hash = (31 * hash + this.size);
        int[] values = this.ints;
        int value = 17;
        int size = this.size;
        for (int i = 0; i < size; i++) {
            value = (31 * value + values[i]);
        }
        hash = (31 * hash + value);
        Object[] objectValues = this.objects;
        value = 17;
        int limit = this.size;
        for (int i = 0; i < limit; i++) {
            value = (31 * value + objectValues[i].hashCode());
        }
        hash = (31 * hash + value);
        return hash;
    }
}
