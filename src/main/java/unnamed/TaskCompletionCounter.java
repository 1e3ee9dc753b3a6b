/*
 * Combines the outcomes of totalCount tasks into one ObservableTask. Each success, failure or
 * cancel callback increments its counter under lock and then checks whether all have finished.
 * Once the sum reaches totalCount, a recorded failure takes precedence, then any cancellation;
 * otherwise the task gets a null result.
 */
package unnamed;

import java.util.concurrent.ExecutionException;

public final class TaskCompletionCounter implements SuccessCallback, FailureCallback, CancelCallback {
    public boolean completed;
    public int successCount;
    public int failureCount;
    public int cancelCount;
    public Exception exception;
    public final Object lock = new Object();
    public final int totalCount;
    public final ObservableTask taskSource;

    public TaskCompletionCounter(int totalCount, ObservableTask observableTask) {
        this.totalCount = totalCount;
        this.taskSource = observableTask;
    }

    /**
     * Called with lock held; settles only when the sum equals totalCount, e.g. 2 successes and 1
     * failure of 3 give an ExecutionException saying 1 out of 3 underlying tasks failed.
     */
    public final void checkAllDone() {
        int successes = this.successCount;
        int failures = this.failureCount;
        int finished = this.cancelCount + failures + successes;
        int total = this.totalCount;
        if (finished == total) {
            Exception failure = this.exception;
            ObservableTask observableTask = this.taskSource;
            if (failure != null) {
                observableTask.setException(new ExecutionException(failures + " out of " + total + " underlying tasks failed", this.exception));
                return;
            }
            if (this.completed) {
                observableTask.setCanceled();
            } else {
                observableTask.setResult(null);
            }
        }
    }

    @Override
    public final void onCanceled() {
        synchronized (this.lock) {
            this.cancelCount++;
            // Records that at least one task was canceled, which decides between canceled and
            // success when no failure occurred.
            this.completed = true;
            checkAllDone();
        }
    }

    @Override
    public final void onSuccess(Object result) {
        synchronized (this.lock) {
            this.successCount++;
            checkAllDone();
        }
    }

    @Override
    public final void onFailure(Exception failure) {
        synchronized (this.lock) {
            this.failureCount++;
            // Each failure overwrites the stored exception, so the last one becomes the cause.
            this.exception = failure;
            checkAllDone();
        }
    }
}
