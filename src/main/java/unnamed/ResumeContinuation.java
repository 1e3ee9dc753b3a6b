/*
 * Holds the resume state that a suspending operation needs: a label, a held state object, the last
 * result and a flag.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationBase {
   public int label;
   public final SuspendingOperation owner;
   public HeldState stateHolder;
   public Object result;
   public boolean flag;

   public ResumeContinuation(SuspendingOperation owner, ContinuationBase completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Sets the top bit of label and then calls back into the owner with this continuation, the
      // usual way a coroutine state machine tells a resumed call from a first call.
      this.label |= Integer.MIN_VALUE;
      return this.owner.execute(null, this);
   }
}
