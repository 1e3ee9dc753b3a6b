/*
 * Ties a coroutine job to a lifecycle window: on startEvent it launches a SuspendBlock over flow
 * and block in scope, on stopEvent it cancels that job, and on ON_DESTROY it resumes continuation
 * with Unit. The running job is kept in the shared jobHolder, the only link between the start and
 * stop calls.
 */
package unnamed;

public final class LifecycleJobObserver implements LifecycleEventObserver {
    public final LifecycleEvent startEvent;
    public final ChangeHolder jobHolder;
    public final LaunchScope scope;
    public final LifecycleEvent stopEvent;
    public final Callback2 continuation;
    public final FlowSource flow;
    public final Function2 block;

    public LifecycleJobObserver(LifecycleEvent startEvent, ChangeHolder jobHolder, LaunchScope scope,
                                LifecycleEvent stopEvent, Callback2 continuation, FlowSource flow, Function2 block) {
        this.startEvent = startEvent;
        this.jobHolder = jobHolder;
        this.scope = scope;
        this.stopEvent = stopEvent;
        this.continuation = continuation;
        this.flow = flow;
        this.block = block;
    }

    @Override
    public final void onStateChanged(LifecycleOwner source, LifecycleEvent event) {
        if (event == startEvent) {
            jobHolder.value = CoroutineScopes.launch(scope, null, null,
                    new SuspendBlock(flow, block, null, 13), 3);
            return;
        }
        // Not an else branch: if stopEvent is ON_DESTROY, the job is cancelled and the
        // continuation resumed on the same event.
        if (event == stopEvent) {
            JobHandle job = (JobHandle) jobHolder.value;
            if (job != null) {
                job.cancelWith(null);
            }
            jobHolder.value = null;
        }
        if (event == LifecycleEvent.ON_DESTROY) {
            continuation.resumeWith(Unit.INSTANCE);
        }
    }
}
