/*
 * Continuation state for a suspending flow operation: it keeps the resumed result and a label.
 */
package unnamed;

public final class SuspendContinuationState extends ContinuationBase
{
    public Object result;
    public ResultCollector collector;
    public int suspendLabel;
    
    public SuspendContinuationState(final ParentContinuation parentContinuation) {
        super(parentContinuation);
    }
    
    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // Sets the top bit of suspendLabel, keeping the lower bits, before re-entering
        // FlowOperations.run with this state object.
        this.suspendLabel |= Integer.MIN_VALUE;
        return FlowOperations.run(null, this);
    }
}
