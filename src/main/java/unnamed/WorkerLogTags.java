/*
 * Holds the AppLogger-formatted log tag for BatteryNotLowTracker.
 */
package unnamed;

public abstract class WorkerLogTags {
    public static final String TAG;

    static {
        TAG = AppLogger.formatTag("BatteryNotLowTracker");
    }
}
