/*
 * Packs an x,y float pair into one long, x in the high 32 bits and y in the low 32 bits. The
 * static helpers work on raw longs: each unpacks both halves, does float arithmetic per component
 * and repacks. The instance wraps one long for equality, hashing and printing.
 */
package unnamed;

/**
 * Inline class that packs 2 floats (x, y) into the higher and lower 32 bits of a Long
 */
public final class PackedVelocity {
    /**
     * The long that stores both x and y values of the vector value
     */
    public final long packedValue;

    public PackedVelocity(long packedValue) {
        this.packedValue = packedValue;
    }

    /**
     * Bit 1 of i takes x from f instead of f2, and bit 2 takes y from f instead of f3. For
     * example, i = 1 keeps f's x with f3 as the new y, and i = 0 ignores f. Masking y with
     * 4294967295L stops its sign extension from overwriting the x bits.
     */
    public static long pack(long f, float f2, float f3, int i) {
        if ((i & 1) != 0) {
            f2 = Float.intBitsToFloat((int) (f >> 32));
        }
        if ((i & 2) != 0) {
            f3 = Float.intBitsToFloat((int) (f & 4294967295L));
        }
        return (((long) Float.floatToRawIntBits(f2)) << 32) | (((long) Float.floatToRawIntBits(f3)) & 4294967295L);
    }

    /**
     * The arithmetic shift moves the high half down, and the int cast drops the sign-extended
     * upper bits.
     */
    public static final float getX(long j) {
        return Float.intBitsToFloat((int) (j >> 32));
    }

    public static final float getY(long j) {
        return Float.intBitsToFloat((int) (j & 4294967295L));
    }

    /**
     * Component-wise j minus j2, each result rounded as a float before repacking.
     */
    public static final long minus(long j, long j2) {
        float intBitsToFloat = Float.intBitsToFloat((int) (j >> 32)) - Float.intBitsToFloat((int) (j2 >> 32));
        float intBitsToFloat2 = Float.intBitsToFloat((int) (j & 4294967295L)) - Float.intBitsToFloat((int) (j2 & 4294967295L));
        return (((long) Float.floatToRawIntBits(intBitsToFloat)) << 32) | (((long) Float.floatToRawIntBits(intBitsToFloat2)) & 4294967295L);
    }

    /**
     * Component-wise sum of j and j2, computed as floats.
     */
    public static final long plus(long j, long j2) {
        return (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (j2 >> 32)) + Float.intBitsToFloat((int) (j >> 32)))) << 32) | (((long) Float.floatToRawIntBits(Float.intBitsToFloat((int) (j2 & 4294967295L)) + Float.intBitsToFloat((int) (j & 4294967295L)))) & 4294967295L);
    }

    /**
     * Returns string representation of the packed velocity.
     */
    public static String formatVelocity(long j) {
        // For example, x 1.5 and y -2 give "(1.5, -2.0) px/sec".
        return "(" + getX(j) + ", " + getY(j) + ") px/sec";
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares raw bits, so 0.0f and -0.0f differ, while NaNs with the same bit pattern are
        // equal.
        return (obj instanceof PackedVelocity) && this.packedValue == ((PackedVelocity) obj).packedValue;
    }

    @Override
    public final int hashCode() {
        return Long.hashCode(this.packedValue);
    }

    @Override
    public final String toString() {
        return formatVelocity(this.packedValue);
    }
}
