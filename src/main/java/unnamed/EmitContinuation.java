/*
 * Suspension state for EmitTarget.emit. The fields hold values kept across a suspension, and
 * resuming calls owner.emit again with this object.
 */
package unnamed;

public final class EmitContinuation extends ContinuationBase {
   public EmitTarget spilledTarget;
   public Object spilledValue;
   public Object result;
   public int label;
   public final EmitTarget owner;

   public EmitContinuation(EmitTarget target, Continuation2 continuation) {
      super(continuation);
      this.owner = target;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // Setting the sign bit marks this as a resumed call, so emit can tell it apart from a fresh
      // one.
      this.label |= Integer.MIN_VALUE;
      return this.owner.emit((Object)null, this);
   }
}
