/*
 * Two static helpers: a debug log that passes an optional throwable on to Android's log, and a
 * parser that turns a URL-encoded query string into a key-to-value map.
 */
package unnamed;

import android.util.Log;

import java.net.URLDecoder;
import java.util.HashMap;

/**
 * Helpers of the install-referrer reading.
 */
public final class CommonUtils {

    public static void logDebug(String tag, String message, Throwable error) {
        Log.d(tag, message, error);
    }

    /** "a=1&b=x%20y" gives {a: "1", b: "x y"}; null or empty gives an empty map. */
    public static HashMap<String, String> parseQueryString(String query) {
        HashMap<String, String> map = new HashMap<String, String>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                // A pair without '=' becomes a key with an empty value, and a repeated key keeps
                // the value of its later pair.
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (Exception e) {
                // A pair that fails to decode is skipped and the other pairs are still parsed.
                Log.w("RefLog", "Bad referrer pair " + pair);
            }
        }
        return map;
    }
}
