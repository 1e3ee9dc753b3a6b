package unnamed;

public final class Waiter2 {
   /**
    * Shared marker built with the unbound constructor, so it holds no thread.
    */
   public static final Waiter2 sentinel = new Waiter2(0);
   public volatile Thread thread;
   public volatile Waiter2 next;

   public Waiter2() {
      Thread current = Thread.currentThread();
      // Stores the constructing thread in this waiter through the atomic helper.
      PendingFuture.atomicHelper.putThread(this, current);
   }

   // Creates a waiter that is not bound to any thread
   public Waiter2(int marker) {}
}
