package unnamed;

/**
 * A background thread for one task; the int is the thread priority, clamped to the allowed range.
 */
public final class TaskRunner extends Thread {

    public TaskRunner(Runnable task, int priority) {
        super(task);
        setPriority(Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority)));
    }
}
