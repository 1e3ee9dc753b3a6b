/*
 * Tracks sample timestamps and pending video formats using a ring of longs and two object queues;
 * reset() empties the ring and keeps only the newest queued time and format.
 */
package unnamed;

public final class SampleTimestampTracker {
    public final CacheHolder allocator;
    public final TimestampListener listener;
    /**
     * Its head, count, storage and mask are all set in the constructor, which replaces the
     * capacity given here.
     */
    public final LongRingQueue ringBuffer = new LongRingQueue(1);
    public final ScratchHolder scratchBuffer = new ScratchHolder();
    public final ObjectRingQueue timestampQueue = new ObjectRingQueue(5, (byte) 0);
    public final ObjectRingQueue timeUsQueue = new ObjectRingQueue(5, (byte) 0);
    public long lastSampleTimeUs;
    public VideoSizeInfo pendingFormat;
    public VideoSizeInfo lastFormat;
    public long lastPositionUs;

    public SampleTimestampTracker(CacheHolder allocator, TimestampListener listener) {
        this.allocator = allocator;
        this.listener = listener;
        // Capacity is rounded up to a power of two so the mask can wrap indices
        int capacity = 16;
        // 16 already has exactly one set bit, so capacity stays 16 and the mask is 15.
        if (Integer.bitCount(16) != 1) {
            capacity = Integer.highestOneBit(15) << 1;
        }
        this.ringBuffer.head = 0;
        this.ringBuffer.count = 0;
        this.ringBuffer.values = new long[capacity];
        this.ringBuffer.mask = capacity - 1;
        this.lastFormat = VideoSizeInfo.UNKNOWN;
        // reset() puts this same value back.
        this.lastPositionUs = -9223372036854775807L;
    }

    public final void reset() {
        this.ringBuffer.head = 0;
        this.ringBuffer.count = 0;
        this.lastPositionUs = -9223372036854775807L;
        ObjectRingQueue times = this.timeUsQueue;
        // Drops all queued times except the newest, then adds that one back with 0 as its first
        // argument.
        if (times.size() > 0) {
            Checks.checkState(times.size() > 0);
            while (times.size() > 1) {
                times.poll();
            }
            Object last = times.poll();
            last.getClass();
            times.add(0L, (Long) last);
        }
        // If a format is already pending, the queued formats are discarded.
        if (this.pendingFormat != null) {
            this.timestampQueue.clear();
            return;
        }
        ObjectRingQueue queue = this.timestampQueue;
        // Otherwise the newest queued format becomes the pending one and the older ones are
        // dropped.
        if (queue.size() > 0) {
            Checks.checkState(queue.size() > 0);
            while (queue.size() > 1) {
                queue.poll();
            }
            Object last = queue.poll();
            last.getClass();
            this.pendingFormat = (VideoSizeInfo) last;
        }
    }
}
