/*
 * Holds one shared cached thread pool whose threads are created on demand and reused when idle.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The shared pool for background work.
 */
public final class BackgroundExecutors {
    public static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "Background");
        // Daemon threads do not keep the JVM alive on exit.
        thread.setDaemon(true);
        return thread;
    });
}
