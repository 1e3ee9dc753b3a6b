/*
 * Holds a value and a set of listeners. setValue swaps the value under a lock and, when it
 * changed, hands a task to the executor with a copy of the listener set. Subclasses supply
 * computeValue and the onActive and onInactive hooks.
 */
package unnamed;

import android.content.Context;

import java.util.LinkedHashSet;
import java.util.List;

public abstract class BaseValueNotifier {
   public Object value;
   public final TaskExecutors taskExecutors;
   public final Context appContext;
   public final Object lock;
   public final LinkedHashSet listeners;

   public BaseValueNotifier(Context context, TaskExecutors taskExecutors) {
      this.taskExecutors = taskExecutors;
      // The application context is stored rather than the caller's context.
      Context applicationContext = context.getApplicationContext();
      this.appContext = applicationContext;
      this.lock = new Object();
      this.listeners = new LinkedHashSet<>();
   }

   public final void setValue(Object newValue) {
      synchronized (lock) {
         Object current = this.value;
         // A null current value always counts as a change, even when newValue is also null.
         if (current == null || !current.equals(newValue)) {
            this.value = newValue;
            // Listeners are notified asynchronously with a snapshot of the current set
            List snapshot = CollectionUtils.toList(listeners);
            taskExecutors.executor.execute(new TaskRunnable(3, snapshot, this));
         }
      }
   }

   public abstract Object computeValue();

   public abstract void onActive();

   public abstract void onInactive();
}
