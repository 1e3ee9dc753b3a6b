/*
 * Keeps a duplicate-free list of bandwidth estimators and, only when the source is outbound, feeds
 * them the lifecycle of each transfer. transferInitialized opens a sample window and counts an
 * active stream, addTransferredBytes adds bytes to the open sample, and finishTransfers closes the
 * sample, turns it into a bit rate and updates the estimate. finishTransfers checks that a stream
 * is active, so it must follow transferInitialized. Each estimator's fields are read and written
 * only while holding that estimator's monitor.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Base for sources that report their transfers to registered bandwidth estimators.
 */
public abstract class AbstractTransferListenerSet implements TransferSource {

    /**
     * Mirrors listeners.size(); every loop iterates only up to this count.
     */
    public int listenerCount;
    public TransferSpec dataSpec;
    public final boolean outbound;
    public final ArrayList listeners = new ArrayList<>(1);

    public AbstractTransferListenerSet(boolean outbound) {
        this.outbound = outbound;
    }

    @Override
    public final void addTransferListener(BandwidthEstimator transferListener) {
        Objects.requireNonNull(transferListener);
        // Duplicates are skipped so a listener is neither notified twice nor counted twice.
        if (!listeners.contains(transferListener)) {
            listeners.add(transferListener);
            listenerCount++;
        }
    }

    public final void addTransferredBytes(int byteCount) {
        for (int i = 0; i < listenerCount; i++) {
            BandwidthEstimator listener = (BandwidthEstimator) listeners.get(i);
            synchronized (listener) {
                if (outbound) {
                    listener.sampleBytesTransferred += (long) byteCount;
                }
            }
        }
    }

    public final void finishTransfers() {
        for (int i = 0; i < listenerCount; i++) {
            BandwidthEstimator listener = (BandwidthEstimator) listeners.get(i);
            synchronized (listener) {
                if (outbound) {
                    Checks.checkState(listener.activeStreamCount > 0);
                    long nowMs = SystemClock.elapsedRealtime();
                    // Milliseconds since the current sample began, narrowed to int.
                    int sampleElapsedMs = (int) (nowMs - listener.sampleStartTimeMs);
                    listener.totalElapsedTimeMs += (long) sampleElapsedMs;
                    long totalBytes = listener.totalBytesTransferred;
                    long sampleBytes = listener.sampleBytesTransferred;
                    listener.totalBytesTransferred = totalBytes + sampleBytes;
                    if (sampleElapsedMs > 0) {
                        // Bits per second is bytes times 8 bits times 1000 ms per second over
                        // elapsed ms; 10000 bytes in 500 ms gives 160000. The weight is the square
                        // root of the byte count, so that sample weighs 100.
                        listener.slidingPercentile.addSample(sampleBytes * 8000.0F / sampleElapsedMs, (int) Math.sqrt(sampleBytes));
                        // Only trust the estimate once enough time or data has been observed
                        if (listener.totalElapsedTimeMs >= 2000L || listener.totalBytesTransferred >= 524288L) {
                            listener.bitrateEstimate = (long) listener.slidingPercentile.getEstimate();
                        }
                        listener.notifySample(sampleElapsedMs, listener.sampleBytesTransferred, listener.bitrateEstimate);
                        // The next sample starts now. When elapsed time is zero this reset is
                        // skipped, so those bytes carry into the following sample.
                        listener.sampleStartTimeMs = nowMs;
                        listener.sampleBytesTransferred = 0L;
                    }
                    listener.activeStreamCount--;
                }
            }
        }
        // The current spec is cleared once its transfers are closed.
        this.dataSpec = null;
    }

    public final void sendEmptyUpdate() {
        for (int i = 0; i < listenerCount; i++) {
            ((BandwidthEstimator) listeners.get(i)).getClass();
        }
    }

    public final void transferInitialized(TransferSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (int i = 0; i < listenerCount; i++) {
            BandwidthEstimator listener = (BandwidthEstimator) listeners.get(i);
            synchronized (listener) {
                if (outbound) {
                    // The sample clock starts only when the first stream opens, so overlapping
                    // streams share one window.
                    if (listener.activeStreamCount == 0) {
                        listener.sampleStartTimeMs = SystemClock.elapsedRealtime();
                    }
                    listener.activeStreamCount++;
                }
            }
        }
    }
}
