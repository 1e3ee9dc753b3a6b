/*
 * Continuation that stores the resumed result and sets the sign bit of label via
 * Integer.MIN_VALUE. It then calls the owner's execute with itself and returns that call's result.
 */
package unnamed;

public final class SuspendContinuation2 extends ContinuationBase {
    public Object result;
    public final SuspendSource owner;
    public int label;

    public SuspendContinuation2(SuspendSource source, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = source;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.execute(this);
    }
}
