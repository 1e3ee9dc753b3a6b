package unnamed;

/**
 * Callback of a TaskBase: receives the value on success, the Throwable on failure, or the finished
 * task on completion, as chosen when it was added.
 */
public abstract class ResultCallback {
    public abstract void onResult(Object result);
}
