/*
 * Holds one shared zero-length int array, so callers can reuse it as an empty int[].
 */
package unnamed;

public abstract class EmptyIntArray {
    public static final int[] EMPTY_INTS = new int[0];
}
