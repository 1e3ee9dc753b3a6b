package com.dordanor.Utilities;

import java.util.Date;

import unnamed.ReferenceDateClock;

/**
 * Time as the app stores it: seconds since 2001-01-01 00:00 UTC (the program's ReferenceDateClock).
 */
public class iOSTime {

    public static double getTimestampDouble() {
        return ReferenceDateClock.now();
    }

    /** Whole seconds since 2001. */
    public static long getTimestamp() {
        return (long) ReferenceDateClock.now();
    }

    /** Milliseconds since 2001 (album and photo names). */
    public static long getTimestampMillis() {
        return (long) (ReferenceDateClock.now() * 1000.0);
    }

    public static Date dateFromDouble(double seconds) {
        return ReferenceDateClock.toDate(seconds);
    }

    public static double dateToDouble(Date date) {
        return ReferenceDateClock.fromDate(date);
    }
}
