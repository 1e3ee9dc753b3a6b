/*
 * Runs one of three jobs on a connection, chosen by kind: kind 0 hands merged settings to the
 * listener's onSettings, kind 1 hands a new stream to onStream, and any other kind merges incoming
 * peer settings. The merge stores its result on the connection, queues a kind 0 task carrying it,
 * acknowledges through the writer, then shifts each open stream's send window by the change. Every
 * branch returns -1L.
 */
package unnamed;

import java.io.IOException;

 public final class Http2Task extends QueuedTask {
     public final int kind;
     public final Object target;
     public final Object payload;

     public Http2Task(String name, Object target, Object payload, int kind) {
         super(name, true);
         this.kind = kind;
         this.target = target;
         this.payload = payload;
     }

     @Override
     public final long runOnce() {
         switch (this.kind) {
             case 0: {
                 FileSink connection = (FileSink) this.target;
                 // payload is the ChangeHolder filled by the merge branch, whose value was set
                 // before this task was scheduled.
                 connection.listener.onSettings(connection, (ValueMask) ((ChangeHolder) this.payload).value);
                 return -1L;
             }
             case 1:
                 try {
                     ((FileSink) this.target).listener.onStream((ConnectionStream) this.payload);
                 } catch (IOException e) {
                     String message = "Http2Connection.Listener failure for " + ((FileSink) this.target).connectionName;
                     // On listener failure the error is logged at level 4 and the stream is closed
                     // with PROTOCOL_ERROR; a second IOException from close is ignored.
                     PlatformLogger.log(message, 4, e);
                     try {
                         ((ConnectionStream) this.payload).close(StreamErrorCode.PROTOCOL_ERROR, e);
                     } catch (IOException ignored) {
                     }
                 }
                 return -1L;
             default: {
                 ConnectionReader reader = (ConnectionReader) this.target;
                 ValueMask settings = (ValueMask) this.payload;
                 ChangeHolder outMask = new ChangeHolder();
                 FileSink connection = reader.connection;
                 long delta;
                 ConnectionStream[] affectedStreams;

                 // Merge the current settings with the incoming settings
                 synchronized (connection.writer) {
                     synchronized (connection) {
                         ValueMask currSettings = connection.peerSettings;

                         ValueMask mergedSettings = new ValueMask();
                         // Bit i of flags marks whether setting i is present, across ten slots;
                         // current values are copied first and incoming ones second, so an
                         // incoming value wins. Example: current has slots 1 and 4 and incoming
                         // has slot 4 only, so the result takes slot 1 from current and slot 4
                         // from incoming.
                         for (int i = 0; i < 10; ++i) {
                             if ((1 << i & currSettings.flags) != 0) {
                                 mergedSettings.setValue(i, currSettings.values[i]);
                             }
                         }

                         for (int i = 0; i < 10; ++i) {
                             if ((1 << i & settings.flags) != 0) {
                                 mergedSettings.setValue(i, settings.values[i]);
                             }
                         }

                         outMask.value = mergedSettings;
                         // The cast widens before subtracting, so the difference is computed in
                         // long without int overflow; for example 65535 to 100000 gives a delta of
                         // 34465.
                         delta = (long) mergedSettings.getValueOrDefault() - currSettings.getValueOrDefault();
                         if (delta == 0L || connection.streams.isEmpty()) {
                             affectedStreams = null;
                         } else {
                             // Streams are copied to an array under the lock so the window loop
                             // below can run after the connection lock is released.
                             affectedStreams = (ConnectionStream[]) connection.streams.values().toArray(new ConnectionStream[0]);
                         }

                         // Store the merged settings on the connection
                         ValueMask updated = (ValueMask) outMask.value;
                         connection.peerSettings = updated;

                         // Notify the listener on the connection's task queue
                         TaskScheduler queue = connection.taskQueue;
                         String uniqueName = connection.connectionName + " onSettings";
                         queue.schedule(new Http2Task(uniqueName, connection, outMask, 0), 0L);
                     }

                     try {
                         // The ack is written after the connection lock is released but still
                         // under the writer lock; a write failure fails the whole connection.
                         connection.writer.acknowledgeSettings((ValueMask) outMask.value);
                     } catch (IOException io) {
                         connection.failConnection(io);
                     }
                 }

                 if (affectedStreams != null) {
                     for (ConnectionStream stream : affectedStreams) {
                         synchronized (stream) {
                             // Each stream is updated under its own lock; only a positive delta
                             // wakes waiters, while a negative one just shrinks the window.
                             stream.sendWindow += delta;
                             if (delta > 0L) {
                                 stream.notifyAll();
                             }
                         }
                     }
                 }

                 return -1L;
             }
         }
     }
 }
