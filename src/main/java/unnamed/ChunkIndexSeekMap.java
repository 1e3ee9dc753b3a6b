/*
 * Seek map built from two parallel arrays of chunk start times and byte offsets. Both directions
 * of lookup run a floor binary search over one array and read the same index in the other. For
 * that to work, the arrays must have equal length and be sorted in ascending order.
 */
package unnamed;

public final class ChunkIndexSeekMap implements SeekMap {
    public final long[] timesUs;
    public final long[] offsets;
    public final long totalBytes;
    public final long durationUs;
    public final int chunkCount;

    public ChunkIndexSeekMap(long[] timesUs, long[] offsets, long totalBytes, long durationUs, int chunkCount) {
        this.timesUs = timesUs;
        this.offsets = offsets;
        this.totalBytes = totalBytes;
        this.durationUs = durationUs;
        this.chunkCount = chunkCount;
    }

    @Override
    public final long getDurationUs() {
        return durationUs;
    }

    @Override
    public final boolean isSeekable() {
        return true;
    }

    @Override
    public final long getTimeForOffset(long offset) {
        return timesUs[ArrayUtils2.binarySearchFloor(offsets, offset, true)];
    }

    @Override
    public final SeekPoints getSeekPoints(long timeUs) {
        long[] times = timesUs;
        int index = ArrayUtils2.binarySearchFloor(times, timeUs, true);
        long time = times[index];
        SeekPoint seekPoint = new SeekPoint(time, offsets[index]);
        // One point is returned when the found entry is at or past the target, or is the last
        // entry; otherwise it is paired with the next entry. For example, times {0, 1000, 2000}
        // with index 1 found for 1500 yields points at 1000 and 2000 with their offsets.
        if (time >= timeUs || index == times.length - 1) {
            SeekPoint seekPoint2 = seekPoint;
            return new SeekPoints(seekPoint, seekPoint2);
        }
        int next = index + 1;
        return new SeekPoints(seekPoint, new SeekPoint(times[next], offsets[next]));
    }

    @Override
    public final int getChunkCount() {
        return chunkCount;
    }

    @Override
    public final long getTotalBytes() {
        return totalBytes;
    }
}
