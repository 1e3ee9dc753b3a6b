/*
 * Immutable wrapper around a long copied from a ValueBuilder, with equality on that long alone.
 */
package unnamed;

public class DurationValue {

    public final long value;

    static {
        ValueBuilder builder = new ValueBuilder();
        new DurationValue(builder);
        ArrayUtils2.intToKey(0);
        ArrayUtils2.intToKey(1);
        ArrayUtils2.intToKey(2);
        ArrayUtils2.intToKey(3);
        ArrayUtils2.intToKey(4);
        ArrayUtils2.intToKey(5);
        ArrayUtils2.intToKey(6);
    }

    public DurationValue(ValueBuilder builder) {
        int apiLevel = ArrayUtils2.apiLevel;
        this.value = builder.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DurationValue)) {
            return false;
        }
        DurationValue that = (DurationValue) obj;
        return this.value == that.value;
    }

    @Override
    public final int hashCode() {
        long value = this.value;
        // Folds the long into an int the way Long.hashCode does, then multiplies by 31 cubed
        // (29791); value 1 hashes to 29791 and value 0 to 0.
        return ((int) (value ^ (value >>> 32))) * 31 * 31 * 31;
    }
}
