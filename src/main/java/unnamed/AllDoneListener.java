package unnamed;

/**
 * Completion callback of one task of a group: when the last one ends, completes the group's
 * result with TRUE if every task succeeded with TRUE, else FALSE.
 */
public final class AllDoneListener extends ResultCallback {
    public final CompletionCounter counter;
    public final TaskBase[] tasks;
    public final SyncFuture result;

    public AllDoneListener(CompletionCounter counter, TaskBase[] tasks, SyncFuture result) {
        this.counter = counter;
        this.tasks = tasks;
        this.result = result;
    }

    @Override
    public final void onResult(Object finished) {
        TaskBase task = (TaskBase) finished;
        CompletionCounter counter = this.counter;
        synchronized (counter) {
            counter.count++;
            if (task.state != 1 || !Boolean.TRUE.equals(task.value)) {
                counter.success = false;
            }
            if (counter.count == tasks.length) {
                result.complete(0, 1, Boolean.valueOf(counter.success), null);
            }
        }
    }
}
