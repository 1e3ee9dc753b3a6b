/*
 * A continuation bound to an awaited JobHandle2, whose getException reports that job's own failure
 * before the cancellation of the job passed in.
 */
package unnamed;

public final class AwaitContinuation extends Callback2 {
    public final JobHandle2 future;

    public AwaitContinuation(Continuation2 continuation2, JobHandle2 jobHandle2) {
        super(1, continuation2);
        this.future = jobHandle2;
    }

    @Override
    public final Throwable getException(JobHandle2 jobHandle2) {
        Throwable cause;
        JobHandle2 awaited = this.future;
        awaited.getClass();
        // Reads the awaited job's raw state: a finishing state with a root cause wins, then a
        // completed failure's stored cause.
        Object state = JobHandle2.STATE.get(awaited);
        if ((state instanceof FinishingState) && (cause = ((FinishingState) state).rootCause()) != null) {
            return cause;
        }
        if ((state instanceof CompletedFailure)) {
            return ((CompletedFailure) state).cause;
        }
        // Any other state, including a finishing state with no root cause, falls back to the
        // passed-in job's cancellation exception.
        return jobHandle2.getCancellationException();
    }

    @Override
    public final String nameString() {
        return "AwaitContinuation";
    }
}
