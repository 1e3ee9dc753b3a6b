/*
 * A continuation state that marks cancellation, built from the given cause or, when that is null,
 * from a default CancellationException naming the continuation.
 */
package unnamed;

import java.util.concurrent.CancellationException;
import java.util.concurrent.atomic.AtomicIntegerFieldUpdater;

public final class CancelledContinuation extends BaseContinuation {
   private volatile int _resumed$volatile = 0;
   /**
    * The updater needs the field to stay a volatile int with exactly this name.
    */
   public static final AtomicIntegerFieldUpdater RESUMED_UPDATER = AtomicIntegerFieldUpdater.newUpdater(CancelledContinuation.class, "_resumed$volatile");

   public CancelledContinuation(Callback2 continuation, Throwable cause, boolean handled) {
      super(cause == null ? new CancellationException("Continuation " + continuation + " was cancelled normally") : cause, handled);
   }

}
