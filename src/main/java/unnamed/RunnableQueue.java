/*
 * Runs queued Runnables in FIFO order when drained, stopping once the queue is empty, paused is
 * set or enabled is cleared. The flags are checked before each task, so a running task can stop
 * the rest.
 */
package unnamed;

import java.util.ArrayDeque;

public final class RunnableQueue {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public boolean enabled = true;
    public boolean isDraining = false;
    public boolean paused = false;

    // Runs queued tasks while allowed; a call made while already draining does nothing
    public final void drainQueue() {
        ArrayDeque<Runnable> arrayDeque = this.queue;
        if (!this.isDraining) {
            try {
                this.isDraining = true;
                while (!arrayDeque.isEmpty() && !this.paused && this.enabled) {
                    Runnable runnable = arrayDeque.poll();
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            } finally {
                // If a task throws, the flag is still reset, the exception propagates and the
                // remaining tasks stay queued for the next drain.
                this.isDraining = false;
            }
        }
    }
}
