/*
 * Default methods that ignore their arguments and always return zero, either as a plain long or as
 * a PackedVelocity wrapping 0L.
 */
package unnamed;

public interface LongDefaults {
    default long getLongAtOffset(int index, long offsetInBytes, long defaultValue) {
        return 0L;
    }

    default long getLongOrDefault(int intIndex, long defaultValue) {
        return 0L;
    }

    default Object readRangeValueOrDefault(long range, long rawOffset, s81 rawLength) {
        return new PackedVelocity(0L);
    }

    default Object readValueOrDefault(long offset, s81 length) {
        return new PackedVelocity(0L);
    }
}
