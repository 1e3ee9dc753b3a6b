/*
 * Static helpers: a null check that raises a failure for provided values, and equality and text
 * output for a corner radius packed into a long. The high 32 bits hold one float and the low 32
 * bits the other.
 */
package unnamed;

public abstract class CornerRadiusUtils {
    public static void checkNotNullProvides(Object obj) {
        if (obj == null) {
            Failures.raise("Cannot return null from a non-@Nullable @Provides method");
        }
    }

    public static final boolean isPackedEqual(long localCornerRadius, long other) {
        return localCornerRadius == other;
    }

    public static String cornerRadiusToString(long localCornerRadius) {
        // When the two halves hold the same float, the text is circular with one value. Otherwise
        // it is elliptical, with the high half first and then the low half.
        if (Float.intBitsToFloat((int) (localCornerRadius >> 32)) == Float.intBitsToFloat((int) (localCornerRadius & 4294967295L))) {
            return "CornerRadius.circular(" + FloatFormatter.format(Float.intBitsToFloat((int) (localCornerRadius >> 32))) + ')';
        }
        return "CornerRadius.elliptical(" + FloatFormatter.format(Float.intBitsToFloat((int) (localCornerRadius >> 32))) + ", " + FloatFormatter.format(Float.intBitsToFloat((int) (localCornerRadius & 4294967295L))) + ')';
    }
}
