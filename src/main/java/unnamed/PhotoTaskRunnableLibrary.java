/*
 * Runs one deferred step picked by kind, with the three objects and flag given at construction.
 * Only kind 0 does work: it logs, then passes the event, the timestamp's value and the flag to the
 * worker's target to persist; any other kind returns at once.
 */
package unnamed;

import android.util.Log;

/**
 * PhotoTaskRunnable's kind 0 (a Crashlytics disk worker step: library code, nothing present builds
 * it), kept here unchanged, out of the build.
 */
public final class PhotoTaskRunnableLibrary implements Runnable {
    /**
     * Selects the branch in run; only 0 has an effect.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;
    public final boolean flag;

    public PhotoTaskRunnableLibrary(int i, Object obj, Object obj2, Object obj3, boolean z) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
        this.flag = z;
    }

    @Override
    public final void run() {
        int i = this.kind;
        boolean flag = this.flag;
        Object first = this.first;
        Object second = this.second;
        Object third = this.third;
        switch (i) {
            case 0:
                // These casts fail with ClassCastException if the constructor arguments do not
                // match kind 0's expected types.
                DiskWorkerTask worker = (DiskWorkerTask) first;
                NonFatalEvent event = (NonFatalEvent) second;
                EventTimestamp timestamp = (EventTimestamp) third;
                // Level 3 is Log.DEBUG, so the message appears only when debug logging is enabled
                // for this tag.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "disk worker: log non-fatal event to persistence", null);
                }
                ((NonFatalRecorder) worker.target).persistNonFatal(event, timestamp.value, flag);
                return;
            default:
        }
    }
}
