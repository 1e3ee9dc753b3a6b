// Stand-in for the task API's Tasks: finished tasks from a result or a failure.
package com.google.android.gms.tasks;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }

    /** The result of a finished task; its failure comes as an ExecutionException. */
    public static <TResult> TResult await(Task<TResult> task, long timeout, java.util.concurrent.TimeUnit unit)
            throws java.util.concurrent.ExecutionException, java.util.concurrent.TimeoutException {
        if (!task.isComplete()) {
            throw new java.util.concurrent.TimeoutException("Timed out waiting for Task");
        }
        if (!task.isSuccessful()) {
            throw new java.util.concurrent.ExecutionException(task.getException());
        }
        return task.getResult();
    }
}
