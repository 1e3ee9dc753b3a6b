/*
 * Binds a job to a lifecycle. start adds this object as an observer, onStop removes it again, and
 * onDestroy cancels the job with a null cause.
 */
package unnamed;

public final class LifecycleDisposer implements LifecycleRequest {
    public final ObserverRegistry lifecycle;
    public final JobHandle disposable;

    public LifecycleDisposer(ObserverRegistry lifecycle, JobHandle jobHandle) {
        this.lifecycle = lifecycle;
        this.disposable = jobHandle;
    }

    @Override
    public final void onStop() {
        this.lifecycle.removeObserver(this);
    }

    @Override
    public final void onDestroy(LifecycleHolder regOwner) {
        this.disposable.cancel(null);
    }

    @Override
    public final void start() {
        this.lifecycle.addObserver(this);
    }
}
