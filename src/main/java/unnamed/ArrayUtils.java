/*
 * Static helpers that build resized copies of Object arrays around an index, run a completer-style
 * callback into a SessionResult, and pull a 5-bit field out of an int.
 */
package unnamed;

public abstract class ArrayUtils {
    public static final Object[] insertPair(Object[] data, int index, Object k, Object v) {
        // The result is two slots longer than data, and k and v are written at index and index + 1
        // only after both copy calls have run.
        Object[] newEntries = new Object[data.length + 2];
        ArrayCopy.copyIntoDefault(0, index, 6, data, newEntries);
        ArrayCopy.copyInto(index + 2, index, data.length, data, newEntries);
        newEntries[index] = k;
        newEntries[index + 1] = v;
        return newEntries;
    }

    public static final Object[] removePair(int index, Object[] data) {
        // Two slots shorter than data, so data needs at least two elements or the allocation
        // throws NegativeArraySizeException.
        Object[] newData = new Object[data.length - 2];
        ArrayCopy.copyIntoDefault(0, index, 6, data, newData);
        ArrayCopy.copyInto(index, index + 2, data.length, data, newData);
        return newData;
    }

    public static final Object[] removeElement(int index, Object[] data) {
        // An empty data array makes this size -1, which throws NegativeArraySizeException before
        // any copying.
        Object[] newData = new Object[data.length - 1];
        ArrayCopy.copyIntoDefault(0, index, 6, data, newData);
        ArrayCopy.copyInto(index, index + 1, data.length, data, newData);
        return newData;
    }

    /**
     * Hands a completer to the callback and returns the result it completes.
     * The completer's state defaults to the callback's class unless the callback returns one.
     */
    public static SessionResult execute(SessionReleaseCallback callback) {
        SessionCompleter cookie = new SessionCompleter();
        cookie.rethrower = new ExceptionRethrower();
        SessionResult result = new SessionResult(cookie);
        // Links the completer to the same result object that is returned, so both hold one shared
        // result.
        cookie.result = result;
        cookie.state = callback.getClass();
        try {
            Object outcome = callback.run(cookie);
            if (outcome != null) {
                cookie.state = outcome;
                return result;
            }
            return result;
        } catch (Exception e) {
            // Only Exception is caught: the result carries the error and is still returned, while
            // an Error thrown by run propagates.
            result.setError(e);
            return result;
        }
    }

    public static final int extractBits(int data, int offset) {
        // The shift binds before the mask, so this yields bits offset to offset + 4, a value from
        // 0 to 31; e.g. data 108 with offset 2 gives 27.
        return data >> offset & 31;
    }

}
