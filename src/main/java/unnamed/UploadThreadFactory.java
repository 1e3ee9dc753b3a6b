/*
 * Creates daemon threads named "AlbumSync-1", "AlbumSync-2" and so on for the album sync pool.
 */
package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the album sync pool (kind 0).
 */
public final class UploadThreadFactory implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger();

    public UploadThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        // incrementAndGet is atomic and starts at 1, so threads created at the same time still get
        // distinct numbers.
        Thread thread = new Thread(runnable, "AlbumSync-" + count.incrementAndGet());
        // Daemon threads do not keep the process alive.
        thread.setDaemon(true);
        return thread;
    }
}
