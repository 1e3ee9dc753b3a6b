/*
 * Converts between wall-clock time and a double count of seconds since EPOCH_2001_MS: now and
 * fromDate subtract that offset and divide by 1000, and toDate multiplies by 1000 and adds it
 * back. Every other method only delegates to one of these three.
 */
package unnamed;

import java.util.Date;

/**
 * Time as seconds since 2001-01-01 00:00 UTC, the form the app stores dates in.
 */
public final class ReferenceDateClock {

    /** 2001-01-01 00:00 UTC in Unix milliseconds. */
    public static final long EPOCH_2001_MS = 978307200000L;

    public static double now() {
        return (System.currentTimeMillis() - EPOCH_2001_MS) / 1000.0;
    }

    public static Date toDate(double seconds) {
        // The cast to long truncates toward zero, so fractions below a millisecond are dropped:
        // 1.0005 seconds gives 1000 ms.
        return new Date((long) (seconds * 1000.0) + EPOCH_2001_MS);
    }

    public static double fromDate(Date date) {
        return (date.getTime() - EPOCH_2001_MS) / 1000.0;
    }

    public static double currentSeconds() {
        return now();
    }

    public static double nowSeconds() {
        return now();
    }

    public static double currentTimeSeconds() {
        return now();
    }

    public static Date fromTimestamp(double seconds) {
        return toDate(seconds);
    }

    public static double toTimestamp(Date date) {
        return fromDate(date);
    }

    public static double toSeconds(Date date) {
        return fromDate(date);
    }
}
