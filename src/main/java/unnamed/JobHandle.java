/*
 * Declares the operations of a cancellable job that is also a context element: starting it,
 * cancelling it with a cause, attaching child jobs, registering completion callbacks, and joining
 * or querying its state.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public interface JobHandle extends ContextElement {

    boolean start();

    void cancelWith(CancellationException cancellationException);

    ChildAttachment attachChild(ChildJobSupport job);
    boolean isCancelled();
    Handle registerCompletionHandler(boolean invokeImmediately, boolean onCancelling, CompletionCallback handler);
    CancellationException getCancellationException();
    Handle invokeOnCompletion(CompletionHandler handler);
    Object join(ContinuationBase continuationBase);
    boolean isActive();
}
