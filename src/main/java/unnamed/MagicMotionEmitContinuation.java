/*
 * Continuation that resumes its collector's emit: invokeSuspend saves the incoming result, sets
 * the sign bit of labelState, then re-enters emit with a null value and itself.
 */
package unnamed;

public final class MagicMotionEmitContinuation extends ContinuationBase {
   public Object result;
   public int labelState;
   public final MagicMotionCollector flow;

   public MagicMotionEmitContinuation(MagicMotionCollector flow, Continuation2 completion) {
      super(completion);
      this.flow = flow;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.labelState |= Integer.MIN_VALUE;
      return this.flow.emit(null, this);
   }
}
