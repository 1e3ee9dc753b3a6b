/*
 * Singleton job that reports itself as always active and never cancelled. start returns false and
 * cancelWith does nothing. Completion handlers and child attachment get the no-op handle instead
 * of being registered. join and getCancellationException throw, because this job never completes.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public final class NonCancellableJob extends AbstractCoroutineContextElement implements JobHandle {
    /**
     * Built with JobKey.INSTANCE, so it fills the job key slot when placed in a coroutine context.
     */
    public static final NonCancellableJob INSTANCE = new NonCancellableJob(JobKey.INSTANCE);

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isCancelled() {
        return false;
    }

    @Override
    public final CancellationException getCancellationException() {
        throw new IllegalStateException("This job is always active");
    }

    @Override
    public final boolean start() {
        return false;
    }

    @Override
    public final Object join(ContinuationBase continuationBase) {
        throw new UnsupportedOperationException("This job is always active");
    }

    @Override
    public final Handle invokeOnCompletion(boolean z, boolean z2, FunctionRef handler) {
        return NoOpHandle.INSTANCE;
    }

    @Override
    public final Handle invokeOnCompletion(AnimationSpec animationSpec) {
        return NoOpHandle.INSTANCE;
    }

    @Override
    public final void cancelWith(CancellationException cancellationException) {
    }

    @Override
    public final ChildHandle attachChild(JobHandle2 child) {
        return NoOpHandle.INSTANCE;
    }

    @Override
    public final String toString() {
        return "NonCancellable";
    }

    public NonCancellableJob(ContextKey key) {
        super(key);
    }
}
