/*
 * Sends a rectangle's top-left and bottom-right corners through a LongChannel one point at a time,
 * and builds a new RectValue from the values returned.
 */
package unnamed;

public abstract class RectCodec {
    public static final int[] sequence;

    static {
        sequence = new int[]{1, 2, 3, 4, 5, 6, 7};
    }

    // Each corner is packed into one long (x bits high, y bits low) before being mapped.
    public static final RectValue mapRect(LongChannel channel) {
        RectValue rect = RectFactory.create(channel);
        float left = rect.left;
        float top = rect.top;
        long leftBits = Float.floatToRawIntBits(left);
        // Masking y to its low 32 bits stops a negative bit pattern, such as that of -1.0f, from
        // sign-extending over the x half.
        long leftTop = channel.exchange((leftBits << 32) | (Float.floatToRawIntBits(top) & 0xFFFFFFFFL));
        float right = rect.right;
        float bottom = rect.bottom;
        long rightBottom = channel.exchange(((long) Float.floatToRawIntBits(right) << 32) | (Float.floatToRawIntBits(bottom) & 0xFFFFFFFFL));
        // The high 32 bits decode back to x and the low 32 bits to y.
        return new RectValue(Float.intBitsToFloat((int) (leftTop >> 32)),
                Float.intBitsToFloat((int) (leftTop & 0xFFFFFFFFL)),
                Float.intBitsToFloat((int) (rightBottom >> 32)),
                Float.intBitsToFloat((int) (rightBottom & 0xFFFFFFFFL)));
    }
}
