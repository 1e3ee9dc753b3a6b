/*
 * A single coroutine lambda class that carries five different bodies chosen by kind, each with two
 * captured values in first and second and an argument in receiver. invoke builds a fresh copy
 * through create and runs its invokeSuspend, so each call works on its own instance. Kinds 1, 3
 * and 4 store the invoke argument as the new receiver, while kinds 0 and 2 keep the receiver
 * captured at construction. The bodies prune navigation entries, relay a received value or a
 * close, hook drawable animation callbacks, set a preference, or launch two repository loads.
 */
package unnamed;

import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Set;

import kotlinx.coroutines.flow.internal.ChildCancelledException;

public final class SuspendLambdaTask extends SuspendLambdaBase implements Function2 {
   /**
    * kind fixes both the field types that create casts to and the body that invokeSuspend runs;
    * any value above 3 takes the default branch.
    */
   public final int kind;
   /**
    * Not final, because create assigns it after construction for kinds 1, 3 and 4.
    */
   public Object receiver;
   public final Object first;
   public final Object second;

   /**
    * Kinds 0 and 2 capture their receiver here.
    */
   public SuspendLambdaTask(Object receiver, Object first, Object second, Continuation2 completion, int kind) {
      this.kind = kind;
      this.receiver = receiver;
      this.first = first;
      this.second = second;
      super(2, completion);
   }

   @Override
   public final Continuation2 create(Object value, Continuation2 completion) {
      int kind = this.kind;
      Object second = this.second;
      Object first = this.first;
      switch (kind) {
         case 0:
            return new SuspendLambdaTask((MutableValue) this.receiver, (DialogNavigator) first, (EntrySet) second, completion, 0);
         case 1: {
            SuspendLambdaTask task = new SuspendLambdaTask((ChangeHolder) first, (CoroutineJob) second, completion, 1);
            task.receiver = value;
            return task;
         }
         case 2:
            return new SuspendLambdaTask((Drawable) this.receiver, (Function0) first, (Function0) second, completion, 2);
         case 3: {
            SuspendLambdaTask task = new SuspendLambdaTask((Key) first, (Long) second, completion, 3);
            task.receiver = value;
            return task;
         }
         default: {
            SuspendLambdaTask task = new SuspendLambdaTask((Repository) first, (RepositoryState) second, completion, 4);
            task.receiver = value;
            return task;
         }
      }
   }

   @Override
   public final Object invoke(Object p1, Object p2) {
      int kind = this.kind;
      Unit unit = Unit.INSTANCE;
      // Kinds 0 to 3 discard the body's result and return Unit; only the default kind returns what
      // invokeSuspend returns.
      switch (kind) {
         case 0: {
            ((SuspendLambdaTask) this.create((Scope) p1, (Continuation2) p2)).invokeSuspend(unit);
            return unit;
         }
         case 1: {
            // The wrapped value is rewrapped in a new ResultWrapper before create stores it as the
            // receiver.
            Object boxed = ((ResultWrapper) p1).value;
            Continuation2 completion = (Continuation2) p2;
            ((SuspendLambdaTask) this.create(new ResultWrapper(boxed), completion)).invokeSuspend(unit);
            return unit;
         }
         case 2: {
            ((SuspendLambdaTask) this.create((Scope) p1, (Continuation2) p2)).invokeSuspend(unit);
            return unit;
         }
         case 3: {
            ((SuspendLambdaTask) this.create((MutablePreferences) p1, (Continuation2) p2)).invokeSuspend(unit);
            return unit;
         }
         default:
            return ((SuspendLambdaTask) this.create((Scope) p1, (Continuation2) p2)).invokeSuspend(unit);
      }
   }

   @Override
   public final Object invokeSuspend(Object obj) {
      try {
         int kind = this.kind;
         Throwable cause = null;
         Unit unit = Unit.INSTANCE;
         Object second = this.second;
         Object first = this.first;
         switch (kind) {
            case 0: {
               ResultUtils.throwOnFailure(obj);
               Iterable entries = (Iterable) (Set) ((MutableValue) this.receiver).getValue();
               Navigator navigator = (DialogNavigator) first;
               EntrySet kept = (EntrySet) second;
               for (NavBackStackEntry entry : (Iterable<NavBackStackEntry>) entries) {
                  // An entry is popped only if it is neither on the navigator's current back stack
                  // nor in the kept set.
                  if (!((List) navigator.getState().backStack.flow.getValue()).contains(entry) && !kept.contains(entry)) {
                     navigator.getState().pop(entry);
                  }
               }
               return unit;
            }
            case 1: {
               ResultUtils.throwOnFailure(obj);
               Object received = ((ResultWrapper) this.receiver).value;
               ChangeHolder ref = (ChangeHolder) first;
               // A ClosedMarker means the source ended; anything else is stored as the latest
               // value.
               boolean closed = received instanceof ClosedMarker;
               if (!closed) {
                  ref.value = received;
               }
               CoroutineJob job = (CoroutineJob) second;
               if (closed) {
                  ClosedCause closedCause;
                  if (received instanceof ClosedCause) {
                     closedCause = (ClosedCause) received;
                  } else {
                     closedCause = null;
                  }
                  if (closedCause != null) {
                     cause = closedCause.cause;
                  }
                  // A close with a cause rethrows that cause, while a close without one cancels
                  // the job with ChildCancelledException and resets ref to UNDEFINED.
                  if (cause != null) {
                     throw cause;
                  }
                  job.cancel(new ChildCancelledException());
                  ref.value = UndefinedMarker.UNDEFINED;
               }
               return unit;
            }
            case 2: {
               ResultUtils.throwOnFailure(obj);
               // The receiver must be an AnimatedImageDrawable here, or the cast throws
               // ClassCastException.
               AnimatedImageDrawable drawable = (AnimatedImageDrawable) (Drawable) this.receiver;
               Function0 onStart = (Function0) first;
               Function0 onEnd = (Function0) second;
               drawable.registerAnimationCallback(new AnimationCallbackAdapter(onStart, onEnd));
               return unit;
            }
            case 3: {
               ResultUtils.throwOnFailure(obj);
               ((MutablePreferences) this.receiver).set((Key) first, (Long) second);
               return unit;
            }
            default: {
               ResultUtils.throwOnFailure(obj);
               Scope scope = (Scope) this.receiver;
               CoroutineStart start = CoroutineStart.UNDISPATCHED;
               Repository repository;
               RepositoryState state;
               // Two loads start UNDISPATCHED in the same scope, differing only in the last
               // RepositoryLoadCoroutine argument (1 and 2); the second one's job is what this
               // kind returns.
               CoroutineScopes.launch(scope, null, start, new RepositoryLoadCoroutine(repository = (Repository) first, state = (RepositoryState) second, null, 1), 1);
               return CoroutineScopes.launch(scope, null, start, new RepositoryLoadCoroutine(repository, state, null, 2), 1);
            }
         }
      } catch (Throwable thrown) {
         // Passing through sneakyThrow rethrows the original throwable unchanged, checked or not,
         // instead of wrapping it.
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Used for kinds 1, 3 and 4, whose receiver create fills in afterwards.
    */
   public SuspendLambdaTask(Object first, Object second, Continuation2 completion, int kind) {
      this.kind = kind;
      this.first = first;
      this.second = second;
      super(2, completion);
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }

}
