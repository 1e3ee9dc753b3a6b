package unnamed;

import java.util.Objects;

import kotlin.UninitializedPropertyAccessException;

/**
 * Equality and late-init helpers the Kotlin compiler inserts into compiled code.
 */
public final class KotlinIntrinsics {

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areSame(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static int compareLongs(long a, long b) {
        return Long.compare(a, b);
    }

    /** A null string reads "null", as in a Kotlin string template. */
    public static String stringPlus(String s, Object o) {
        return String.valueOf(s) + o;
    }

    public static void throwUninitialized(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    public static void throwUninitializedProperty(String propertyName) {
        throwUninitialized(propertyName);
    }
}
