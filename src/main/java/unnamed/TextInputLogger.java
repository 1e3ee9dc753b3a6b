package unnamed;

import android.util.Log;

/**
 * Reports of bad input: log() and report() write a warning and let the caller go on; fail() and
 * raise() throw IllegalStateException with the message.
 */
public final class TextInputLogger {
    private static final String TAG = "Dordanor";

    public static void log(String message) {
        Log.w(TAG, message);
    }

    public static void report(String message) {
        Log.w(TAG, message);
    }

    public static void fail(String message) {
        throw new IllegalStateException(message);
    }

    public static void raise(String message) {
        throw new IllegalStateException(message);
    }

    public static String concat(Object... parts) {
        return StringUtils.concat(parts);
    }
}
