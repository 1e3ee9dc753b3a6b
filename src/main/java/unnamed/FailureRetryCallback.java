/*
 * Cancellation callback that tries to hand a value to the next child handle after head; if there
 * is none or the hand-off fails, it closes the node's list and tries once more, and if that also
 * fails it completes the owner with the node's finish state.
 */
package unnamed;

public final class FailureRetryCallback extends JobBase {

    public final JobHandle2 owner;
    public final NodeState node;
    public final ChildHandle head;
    public final Object value;

    public FailureRetryCallback(JobHandle2 owner, NodeState node, ChildHandle head, Object value) {
        this.owner = owner;
        this.node = node;
        this.head = head;
        this.value = value;
    }

    @Override
    public boolean isCancellable() {
        return false;
    }

    @Override
    public void onCancelled(Throwable th) {
        ChildHandle readHead = JobHandle2.nextHandle(this.head);
        boolean completed = false;
        if (readHead == null || !this.owner.tryAwait(this.node, readHead, this.value)) {
            // Close the list, then retry once before finishing.
            this.node.list.close(new CloseMarker(2), 2);
            ChildHandle readHead2 = JobHandle2.nextHandle(this.head);
            if (readHead2 != null && this.owner.tryAwait(this.node, readHead2, this.value)) {
                completed = true;
            }
            if (!completed) {
                // Reached only when both attempts found no handle or tryAwait returned false.
                this.owner.complete(this.owner.finishState(this.node, this.value));
            }
        }
    }
}
