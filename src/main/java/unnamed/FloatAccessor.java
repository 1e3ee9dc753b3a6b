/*
 * Abstract float get and set on a target object, plus ZigZag decoders for int and long.
 */
package unnamed;

public abstract class FloatAccessor {
    public abstract float getFloat(Object target);

    public abstract void setFloat(Object target, float value);

    /**
     * For example, 3 decodes to -2 and 4 decodes to 2.
     */
    public static int decodeInt(int value) {
        return -(value & 1) ^ (value >>> 1);
    }

    public static long decodeLong(long value) {
        return -(1 & value) ^ (value >>> 1);
    }
}
