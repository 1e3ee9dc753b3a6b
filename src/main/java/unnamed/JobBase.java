/*
 * Base for a handler node stored in a job's atomic state. The job field must be set before getJob,
 * dispose or toString is used. dispose detaches the node in one of two ways. If the job's state is
 * this node alone, a compare-and-set replaces it with EMPTY_STATE. If the state holds a child
 * handle list, the node marks its own next link as removed and repairs the neighbouring links.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

import kotlin.jvm.internal.Intrinsics;

public abstract class JobBase extends LinkedNode implements Handle, PendingState {
    /**
     * Set after construction; getJob throws until it is assigned.
     */
    public JobHandle2 job;

    public abstract boolean isCancellable();

    public abstract void onCancelled(Throwable th);

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final HandleList getChildHandle() {
        return null;
    }

    @Override
    public final void dispose() {
        JobHandle2 currentJob = getJob();
        while (true) {
            AtomicReferenceFieldUpdater stateUpdater = JobHandle2.STATE;
            Object state = stateUpdater.get(currentJob);
            // Any state that is not a single handler is inspected here instead of being swapped.
            if (!(state instanceof JobBase)) {
                // Only a state with a child handle list can contain this node; other states leave
                // nothing to unlink.
                if (state instanceof PendingState && ((PendingState) state).getChildHandle() != null) {
                    // Unlink this node from the list it belongs to
                    while (true) {
                        AtomicReferenceFieldUpdater nextUpdater = LinkedNode.NEXT;
                        Object next = nextUpdater.get(this);
                        // A next link that is already a removal marker, or that points back to
                        // this node, means there is nothing left to unlink.
                        if (next instanceof RemovedMarker) {
                            return;
                        }
                        if (next == this) {
                            return;
                        }
                        LinkedNode node = (LinkedNode) next;
                        AtomicReferenceFieldUpdater removedRefUpdater = LinkedNode.REMOVED_REF;
                        // The removal marker is cached on the successor node, so repeated removals
                        // reuse one marker.
                        RemovedMarker removed = (RemovedMarker) removedRefUpdater.get(node);
                        if (removed == null) {
                            removed = new RemovedMarker(node);
                            removedRefUpdater.set(node, removed);
                        }
                        do {
                            // Swinging next to the marker removes the node logically; correctPrev
                            // then fixes the predecessor links.
                            if (nextUpdater.compareAndSet(this, next, removed)) {
                                node.correctPrev();
                                return;
                            }
                        } while (nextUpdater.get(this) == next);
                    }
                }
                return;
            }
            // Another single handler owns the state, so this node is not attached and dispose does
            // nothing.
            if (state != this) {
                break;
            }
            do {
                // Retries while the state still equals this node; if it changes, the whole check
                // starts again.
                if (stateUpdater.compareAndSet(currentJob, state, JobDefaults.EMPTY_STATE)) {
                    return;
                }
            } while (stateUpdater.get(currentJob) == state);
        }
    }

    public JobHandle getParent() {
        return getJob();
    }

    public final JobHandle2 getJob() {
        JobHandle2 job2 = this.job;
        if (job2 != null) {
            return job2;
        }
        // Throws UninitializedPropertyAccessException, so the throw null after it is never
        // reached.
        Intrinsics.throwUninitializedPropertyAccessException("job");
        throw null;
    }

    @Override
    public final String toString() {
        return getClass().getSimpleName() + '@' + ObjectsHelper.hexAddress(this) + "[job@" + ObjectsHelper.hexAddress(getJob()) + ']';
    }
}
