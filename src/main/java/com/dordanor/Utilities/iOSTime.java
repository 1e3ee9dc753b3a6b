package com.dordanor.Utilities;

import java.util.Date;

import unnamed.Clock2;

/**
 * Time as the app stores it: seconds since 2001-01-01 00:00 UTC (the program's Clock2).
 */
public class iOSTime {

    public static double getTimestampDouble() {
        return Clock2.now();
    }

    /** Whole seconds since 2001. */
    public static long getTimestamp() {
        return (long) Clock2.now();
    }

    /** Milliseconds since 2001 (album and photo names). */
    public static long getTimestampMillis() {
        return (long) (Clock2.now() * 1000.0);
    }

    public static Date dateFromDouble(double seconds) {
        return Clock2.toDate(seconds);
    }

    public static double dateToDouble(Date date) {
        return Clock2.fromDate(date);
    }
}
