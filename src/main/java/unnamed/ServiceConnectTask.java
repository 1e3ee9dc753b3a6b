/*
 * Queued task that, under the owner's lock, adds its completion sink to the owner's pending sinks,
 * attaches a listener to the sink's task and then connects the owner with the given listener.
 */
package unnamed;

public final class ServiceConnectTask extends QueuedTask {
   public final CompletionSink sink;
   public final ConnectListener listener;
   public final ServiceClient owner;

   public ServiceConnectTask(ServiceClient owner, CompletionSink parentSink, CompletionSink sink, ConnectListener listener) {
      super(parentSink);
      this.sink = sink;
      this.listener = listener;
      this.owner = owner;
   }

   @Override
   public final void execute() {
      synchronized(this.owner.lock) {
         ServiceClient client = this.owner;
         CompletionSink pending = this.sink;
         client.pendingSinks.add(pending);
         pending.task.addListener(new IndexedAction(14, client, pending));
         // getAndIncrement returns the old count, so only the first task sees 0; later tasks log
         // the message but still call connect.
         if (this.owner.connectCount.getAndIncrement() > 0) {
            this.owner.logger.info("Already connected to the service.");
         }

         ServiceClient.connect(this.owner, this.listener);
      }

   }
}
