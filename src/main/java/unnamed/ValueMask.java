package unnamed;

public final class ValueMask {
    // Stores whether or not an index is set.
    public int flags;
    public final int[] values = new int[10];

    // value at index 7 if set, else 65535
    public final int getValueOrDefault() {
        if ((flags & 128) != 0) {
            return values[7];
        }
        return 65535;
    }

    /**
     * Indices outside 0 to 9 are ignored; a valid index sets its bit in flags.
     */
    public final void setValue(int index, int value) {
        if (index >= 0 && index < values.length) {
            flags |= (1 << index);
            values[index] = value;
        }
    }
}
