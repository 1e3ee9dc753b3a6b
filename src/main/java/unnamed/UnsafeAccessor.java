/*
 * Unsafe-backed memory accessor whose mode field picks a switch branch in every overridden method,
 * though the two branches of each switch do the same work. Byte and boolean access go to
 * BuildFlags' big- or little-endian helpers according to IS_BIG_ENDIAN. Doubles and floats are
 * stored and read as their raw long and int bit patterns through the inherited getLong/putLong and
 * getInt/putInt. Unsafe ByteBuffer operations are always reported as unsupported.
 */
package unnamed;

import sun.misc.Unsafe;

public final class UnsafeAccessor extends UnsafeMemoryAccess {
    public UnsafeAccessor(Unsafe unsafe, int i) {
        super(unsafe);
        this.mode = i;
    }

    public final int mode;

    @Override
    public final void putByte(Object obj, long j, byte b) {
        switch (mode) {
            case 0:
                if (BuildFlags.IS_BIG_ENDIAN) {
                    BuildFlags.putByteBigEndian(obj, j, b);
                    break;
                } else {
                    BuildFlags.putByteLittleEndian(obj, j, b);
                    break;
                }
            default:
                if (BuildFlags.IS_BIG_ENDIAN) {
                    BuildFlags.putByteBigEndian(obj, j, b);
                    break;
                } else {
                    BuildFlags.putByteLittleEndian(obj, j, b);
                    break;
                }
        }
    }

    @Override
    public final boolean getBoolean(long j, Object obj) {
        switch (mode) {
            case 0:
                // Booleans are read through the endian-specific helpers, matching the single-byte
                // writes in putBoolean.
                return BuildFlags.IS_BIG_ENDIAN ? BuildFlags.getBooleanBigEndian(j, obj) : BuildFlags.getBooleanLittleEndian(j, obj);
            default:
                return BuildFlags.IS_BIG_ENDIAN ? BuildFlags.getBooleanBigEndian(j, obj) : BuildFlags.getBooleanLittleEndian(j, obj);
        }
    }

    @Override
    public final double getDouble(long j, Object obj) {
        switch (mode) {
            case 0:
                // The bit pattern round-trips exactly; for example, 1.0 is read back from the long
                // 0x3FF0000000000000.
                return Double.longBitsToDouble(getLong(j, obj));
            default:
                return Double.longBitsToDouble(getLong(j, obj));
        }
    }

    @Override
    public final float getFloat(long j, Object obj) {
        switch (mode) {
            case 0:
                // The float comes from the raw int bits; for example, 0x3F800000 reads as 1.0f.
                return Float.intBitsToFloat(getInt(j, obj));
            default:
                return Float.intBitsToFloat(getInt(j, obj));
        }
    }

    @Override
    public final void putBoolean(Object obj, long j, boolean z) {
        switch (mode) {
            case 0:
                if (BuildFlags.IS_BIG_ENDIAN) {
                    // A boolean is stored as one byte, 1 for true and 0 for false.
                    BuildFlags.putByteBigEndian(obj, j, (byte) (z ? 1 : 0));
                    return;
                } else {
                    BuildFlags.putByteLittleEndian(obj, j, (byte) (z ? 1 : 0));
                    return;
                }
            default:
                if (BuildFlags.IS_BIG_ENDIAN) {
                    BuildFlags.putByteBigEndian(obj, j, (byte) (z ? 1 : 0));
                    return;
                } else {
                    BuildFlags.putByteLittleEndian(obj, j, (byte) (z ? 1 : 0));
                    return;
                }
        }
    }

    @Override
    public final void putDouble(Object obj, long j, double d) {
        switch (mode) {
            case 0:
                // doubleToLongBits maps every NaN to one canonical pattern, so the particular NaN
                // bits of d are not kept.
                putLong(obj, j, Double.doubleToLongBits(d));
                return;
            default:
                putLong(obj, j, Double.doubleToLongBits(d));
                return;
        }
    }

    @Override
    public final void putFloat(Object obj, long j, float f) {
        switch (mode) {
            case 0:
                // Note that putInt takes the offset before the object, the reverse of putFloat's
                // own (obj, offset) order.
                putInt(j, obj, Float.floatToIntBits(f));
                return;
            default:
                putInt(j, obj, Float.floatToIntBits(f));
                return;
        }
    }

    @Override
    public final boolean supportsUnsafeByteBufferOperations() {
        // Both modes answer false.
        switch (mode) {
            case 0:
                return false;
            default:
                return false;
        }
    }
}
