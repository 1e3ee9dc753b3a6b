package unnamed;

import android.os.SystemClock;

/**
 * A timed event; the time starts counting when the event is created.
 */
public final class TimedEvent {

    public final String name;
    public final long startTimeMillis;

    public TimedEvent(ResponseHandler wrapped, String event) {

        this.name = event;

        // This line has effect only by throwing when getClock() returns null.
        wrapped.getClock().getClass();
        // elapsedRealtime is monotonic and ignores wall-clock changes.
        this.startTimeMillis = SystemClock.elapsedRealtime();
    }

}
