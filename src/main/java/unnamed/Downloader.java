package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A TaskBase whose value comes from call(), run on the shared background executor once started.
 */
public abstract class Downloader extends TaskBase implements Runnable {
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public final int kind;

    public Downloader(int kind) {
        this.kind = kind;
    }

    public abstract Object call() throws Exception;

    /**
     * Queues call() on EXECUTOR; a task already started or cancelled is left alone.
     */
    public final Downloader start() {
        if (transition(0, -1, null, null)) {
            EXECUTOR.execute(this);
        }
        return this;
    }

    @Override
    public final void run() {
        // A task handed straight to an executor (not through start()) begins running here.
        transition(0, -1, null, null);
        try {
            Object result = call();
            transition(-1, 1, result, null);
        } catch (Throwable e) {
            transition(-1, 2, null, e);
        }
    }

    /**
     * Runs the runnable on the main looper.
     */
    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
