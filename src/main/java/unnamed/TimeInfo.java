/*
 * Immutable triple of start position, duration and time in microseconds. Each instance gets its
 * own new BoundedBuffer built with 5 and 0. UNSET fills all three fields with Long.MIN_VALUE + 1.
 */
package unnamed;

public final class TimeInfo {
    public final BoundedBuffer buffer;

    public final long startPositionUs;
    public final long durationUs;
    public final long timeUs;


    public TimeInfo(long startPositionUs, long durationUs, long timeUs) {
        this.startPositionUs = startPositionUs;
        this.durationUs = durationUs;
        this.timeUs = timeUs;
        this.buffer = new BoundedBuffer(5, (byte) 0);
    }

    public static final TimeInfo UNSET = new TimeInfo(-9223372036854775807L, -9223372036854775807L, -9223372036854775807L);
}
