/*
 * Returns constant timings: 300 and 400 ms durations, no start delay, and an offset of 16.
 */
package unnamed;

public final class FixedTimingSpec implements TimingSpec {
    @Override
    public final long shortDurationMillis() {
        return 300L;
    }

    @Override
    public final long longDurationMillis() {
        return 400L;
    }

    @Override
    public final long startDelayMillis() {
        return 0L;
    }

    @Override
    public final float offsetDp() {
        return 16.0f;
    }
}
