package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the sync log's timestamps (milliseconds); "null" for none.
 */
public final class TimeFormat {

    public static String format(Long millis) {
        if (millis == null) {
            return "null";
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(millis));
    }
}
