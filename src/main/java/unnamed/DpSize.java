/*
 * Holds a width and height packed into one long. Equality and hashing use only that long, and
 * toString unpacks the two float halves for display.
 */
package unnamed;

public final class DpSize {
    public final long packedSize;

    public DpSize(long packedSize) {
        this.packedSize = packedSize;
    }

    @Override
    public final boolean equals(Object obj) {
        if ((obj instanceof DpSize)) {
            if (this.packedSize == ((DpSize) obj).packedSize) return true;
            else return false;
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedSize);
    }

    @Override
    public final String toString() {
        long packed = this.packedSize;
        // Width and height are packed as float bits in the high and low 32 bits
        if (packed != 9205357640488583168L) return DpFormatter.format(Float.intBitsToFloat((int) (packed >> 32))) + " x " + DpFormatter.format(Float.intBitsToFloat((int) (packed & 0xFFFFFFFFL)));
        // The one packed value checked above prints as "DpSize.Unspecified" instead of as two
        // decoded floats.
        return "DpSize.Unspecified";
    }
}
