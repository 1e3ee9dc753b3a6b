/*
 * Deferred step that, when run, wraps the task and listener in a DispatchRunnable and hands it to
 * the owner's executor.
 */
package unnamed;

public final class ExecutorDispatchRunnable implements Runnable {
   public final int kind;
   public final ExecutorHolder owner;
   public final Runnable task;
   public final TaskCallback listener;

   public ExecutorDispatchRunnable(ExecutorHolder owner, Runnable task, TaskCallback listener, int kind) {
      this.kind = kind;
      this.owner = owner;
      this.task = task;
      this.listener = listener;
   }

   public final void run() {
      // The dispatch code is remapped rather than passed through: kind 0 gives 0, kind 1 gives 2
      // and any other kind gives 1.
      switch(this.kind) {
      case 0:
         this.owner.executor.execute(new DispatchRunnable(this.task, this.listener, 0));
         break;
      case 1:
         this.owner.executor.execute(new DispatchRunnable(this.task, this.listener, 2));
         break;
      default:
         this.owner.executor.execute(new DispatchRunnable(this.task, this.listener, 1));
      }

   }
}
