package unnamed;

/**
 * EventLogger's event calls under the name some callers use.
 */
public final class Analytics {

    public static void logEvent(String name, Object... params) {
        EventLogger.logEvent(name, params);
    }

    public static void logDebug(String name, Object... params) {
        EventLogger.logDebug(name, params);
    }

    public static void logValue(double value, String name) {
        EventLogger.logValue(value, name);
    }
}
