package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

/**
 * A result that arrives later. state: 0 pending, -1 running, 1 succeeded, 2 failed, 3 cancelled.
 * Callbacks are added for success (1), failure (2) or completion (4); each runs once, on the main
 * looper unless added as immediate.
 */
public class TaskBase {
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int COMPLETION = 4;

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public volatile int state;
    public Object value;
    public Throwable error;
    public final ArrayList<Object[]> callbacks = new ArrayList<>();

    /**
     * Moves from state `from` (-1 also matches only a running task) to `to`. A final state (1, 2 or
     * 3) stores the value and error and fires the callbacks. Returns false when the task was not in
     * `from`.
     */
    public final boolean transition(int from, int to, Object value, Throwable error) {
        ArrayList<Object[]> toRun;
        synchronized (this) {
            if (this.state != from) {
                return false;
            }
            this.state = to;
            if (to <= 0) {
                return true;
            }
            this.value = value;
            this.error = error;
            toRun = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        for (Object[] entry : toRun) {
            deliver((ResultCallback) entry[0], (Integer) entry[1], (Boolean) entry[2]);
        }
        return true;
    }

    /**
     * Adds a callback for `when` (1 success, 2 failure, 4 completion). On a finished task it runs
     * right away (posted unless immediate). Returns this task.
     */
    public final TaskBase addCallback(ResultCallback callback, int when, boolean immediate) {
        synchronized (this) {
            if (state <= 0) {
                callbacks.add(new Object[]{callback, when, immediate});
                return this;
            }
        }
        deliver(callback, when, immediate);
        return this;
    }

    /**
     * Cancels a pending or running task; false when it has already finished.
     */
    public final boolean cancel() {
        return transition(0, 3, null, null) || transition(-1, 3, null, null);
    }

    private void deliver(final ResultCallback callback, int when, boolean immediate) {
        final Object arg;
        if (when == COMPLETION) {
            arg = this;
        } else if (when == SUCCESS && state == SUCCESS) {
            arg = value;
        } else if (when == FAILURE && state == FAILURE) {
            arg = error;
        } else {
            return;
        }
        if (immediate) {
            callback.onResult(arg);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(arg);
                }
            });
        }
    }
}
