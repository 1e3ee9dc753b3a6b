/*
 * Each check maps a failure to one exception type: checkState, requirePresent and
 * throwIllegalState throw IllegalStateException; checkArgument, requireNonEmpty, requireNotEmpty
 * and fail throw IllegalArgumentException; the checkNotNull family throws NullPointerException.
 * notNull and requireNonNull only delegate to checkNotNull.
 */
package unnamed;

import java.util.Objects;

/**
 * Argument and state checks: each throws when its condition fails and otherwise returns the
 * checked value.
 */
public final class Checks {

    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    /**
     * The message comes first and the condition second.
     */
    public static void checkArgument(String message, boolean condition) {
        if (!condition) {
            throw new IllegalArgumentException(message);
        }
    }

    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return value;
    }

    public static Object checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }

    public static Object notNull(Object value) {
        return checkNotNull(value);
    }

    public static Object requireNonNull(Object value) {
        return checkNotNull(value);
    }

    /**
     * Unlike checkNotNull, a null here is reported as a bad state rather than a
     * NullPointerException.
     */
    public static Object requirePresent(String message, Object value) {
        if (value == null) {
            throw new IllegalStateException(message);
        }
        return value;
    }

    /**
     * An empty string is rejected like null; a string of only spaces passes.
     */
    public static String requireNonEmpty(String value) {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return value;
    }

    public static void requireNotEmpty(String value, String name) {
        if (value == null || value.isEmpty()) {
            // The name only feeds the message, e.g. "id" gives "Argument 'id' cannot be null or
            // empty".
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    public static boolean areEqual(Object a, Object b) {
        // Null-safe: two nulls count as equal, and one null against a value as unequal.
        return Objects.equals(a, b);
    }

    /**
     * Throws unconditionally, whatever the message.
     */
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalState(String message) {
        throw new IllegalStateException(message);
    }
}
