/*
 * Resume point for CompositeHolder.seek. invokeSuspend records the result, sets the top bit of
 * label while keeping its lower bits, and calls the owner's seek with a null target and this
 * continuation.
 */
package unnamed;

public final class SeekCoroutine extends ContinuationBase {
    public Object result;
    public int label;
    public CompositeHolder binding;
    public ApplicationHandle player;
    public SeekTarget seekState;
    public final CompositeHolder owner;

    public SeekCoroutine(CompositeHolder c, ContinuationBase d) {
        super(d);
        owner = c;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.seek((SeekTarget) null, this);
    }
}
