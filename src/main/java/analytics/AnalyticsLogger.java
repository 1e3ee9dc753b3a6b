package analytics;

import unnamed.EventLogger;

/**
 * The event log under the name the live portrait screen uses (the app's EventLogger).
 */
public final class AnalyticsLogger {
    private AnalyticsLogger() {
    }

    public static void logEvent(String name) {
        EventLogger.logEvent(name);
    }

    public static void logEventWithParam(String name, String param, Object value) {
        EventLogger.logEvent(name, param, value);
    }
}
