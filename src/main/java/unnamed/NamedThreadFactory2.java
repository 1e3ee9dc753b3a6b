package unnamed;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the threads of a pool after its kind: 1 the cloud upload executor, 3 the serial
 * executor's pool.
 */
public final class NamedThreadFactory2 implements ThreadFactory {
    public final int kind;
    public final AtomicInteger count = new AtomicInteger();

    public NamedThreadFactory2(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, (kind == 1 ? "CloudUpload-" : "SerialExecutor-") + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
