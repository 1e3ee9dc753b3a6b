/*
 * A continuation with an empty context that stores the result it is resumed with and forgets its
 * delegate.
 */
package unnamed;

public final class ContinuationWrapper implements Continuation2 {

    public Continuation2 delegateContinuation;

    public Object result;

    public CoroutineOwner owner;

    @Override
    public final Context2 getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }

    @Override
    public final void resumeWith(Object result) {
        // With the delegate cleared, a later resume only overwrites result.
        this.delegateContinuation = null;
        this.result = result;
    }

}
