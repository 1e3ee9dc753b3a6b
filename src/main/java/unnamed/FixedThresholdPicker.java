/*
 * Chooses between media assets by comparing a duration in microseconds against a fixed threshold
 * in seconds; selectLast always returns the fallback and the default state is 0.
 */
package unnamed;

public final class FixedThresholdPicker implements ThresholdSelector {
    public final int thresholdSeconds;

    public FixedThresholdPicker(int thresholdSeconds) {
        this.thresholdSeconds = thresholdSeconds;
    }

    @Override
    public final MediaAsset selectByThreshold(long durationUs, MediaAsset videoAsset, MediaAsset imageAsset, MediaAsset fallbackAsset) {
        // The threshold is scaled to microseconds in long arithmetic. With a threshold of 5, a
        // duration of 4,999,999 µs returns the video asset, while 5,000,000 µs or more returns the
        // image asset.
        if (durationUs < (long) thresholdSeconds * 1_000_000L) {
            return videoAsset;
        }
        return imageAsset;
    }

    @Override
    public final int getThresholdSeconds() {
        return thresholdSeconds;
    }

    @Override
    public final int getDefaultState() {
        return 0;
    }

    @Override
    public final MediaAsset selectLast(long durationUs, MediaAsset videoAsset, MediaAsset imageAsset, MediaAsset fallbackAsset) {
        return fallbackAsset;
    }
}
