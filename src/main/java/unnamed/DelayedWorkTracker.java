/*
 * Groups a work spec, a cache holder, a clock and a map from string keys to runnables, which
 * starts empty; the constructor only stores these and schedules nothing.
 */
package unnamed;

import java.util.HashMap;

public final class DelayedWorkTracker {

    public static final String TAG = Logger.tagWithPrefix("DelayedWorkTracker");

    public final CacheHolder mAlarmManager;
    public final WorkSpec mWorkSpec;
    public final Clock mClock;
    public final HashMap<String, Runnable> mRunnables;

    public DelayedWorkTracker(WorkSpec workSpec,
                       CacheHolder alarmManager,
                       DefaultClock clock) {
        mWorkSpec = workSpec;
        mAlarmManager = alarmManager;
        mRunnables = new HashMap<>();
        mClock = clock;
    }
}
