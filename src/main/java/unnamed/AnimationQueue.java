package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Animations played one after the other: a worker thread (TaskRunnable4 2) takes them from queue
 * and starts each on handler's thread, waiting for its end. When running is set and the queue is
 * empty, pending is posted and the worker ends; stopped ends it at once.
 */
public final class AnimationQueue {
    public final ConcurrentLinkedQueue queue = new ConcurrentLinkedQueue();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final int kind;
    public volatile boolean running;
    public volatile boolean stopped = true;
    public volatile Runnable pending;

    public AnimationQueue(int kind, boolean running) {
        this.kind = kind;
        this.running = running;
    }

    /** Adds an animation (or a step to run) and wakes the worker. */
    public final void enqueue(Object item) {
        queue.add(item);
        synchronized (queue) {
            queue.notifyAll();
        }
    }
}
