package unnamed;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Hands the first result of a download to a waiting thread.
 */
public final class BlockingDownloadCallback implements DownloadCallback {
    public BlockingResult result;
    public Semaphore semaphore;
    public AtomicBoolean finished;

    @Override
    public final void onResult(String s3Key, boolean success) {
        if (finished.compareAndSet(false, true)) {
            result.success = success;
            semaphore.release();
        }
    }
}
