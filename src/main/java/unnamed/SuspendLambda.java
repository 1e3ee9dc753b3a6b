/*
 * Runs block once as a two-step suspendable call: the first resume checks the incoming result and
 * invokes block with the receiver and this continuation. A later resume checks the result again
 * and returns it. Any call after that fails as already completed.
 */
package unnamed;

public final class SuspendLambda
extends ContinuationBase {

    public int label;
    public final Object receiver;
    public final Function2 block;

    public SuspendLambda(Continuation2 continuation, Context2 context, Function2 block, Object receiver) {
        super(continuation, context);
        this.block = block;
        this.receiver = receiver;
        continuation.getClass();
    }

    public final Object invokeSuspend(Object result) {
        switch (this.label) {
            case 0: {
                // The label advances before block runs, so a resume after block suspends goes to
                // case 1 instead of calling block again.
                this.label = 1;
                ResultUtils.checkResult(result);
                Function2 block = this.block;
                block.getClass();
                CollectionUtils.checkArity(2, block);
                return block.invoke(this.receiver, (Object)this);
            }
            case 1: {
                // Moving to 2 makes any further call reach the failure below.
                this.label = 2;
                ResultUtils.checkResult(result);
                return result;
            }
        }
        ArgChecker.fail("This coroutine had already completed");
        return null;
    }
}
