/*
 * Immutable pair of playback speed and pitch, both required to be positive, with value equality on
 * the two floats and a cached speed in thousandths.
 */
package unnamed;

import java.util.Locale;

public final class PlaybackParameters {
    public static final PlaybackParameters DEFAULT = new PlaybackParameters(1.0f, 1.0f);
    public final float speed;
    public final float pitch;
    public final int speedMillis;

    static {
        ArrayUtils2.intToKey(0);
        ArrayUtils2.intToKey(1);
    }

    public PlaybackParameters(float speed, float pitch) {
        // Each positivity test is passed to Assertions.checkArgument before any field is set.
        Assertions.checkArgument(speed > 0.0f);
        Assertions.checkArgument(pitch > 0.0f);
        this.speed = speed;
        this.pitch = pitch;
        // Speed is scaled by 1000 and rounded: 1.5 gives 1500 and 0.3333 gives 333; DEFAULT has
        // 1000.
        this.speedMillis = Math.round(speed * 1000.0f);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other != null && this.getClass() == other.getClass()) {
            PlaybackParameters otherParams = (PlaybackParameters) other;
            return this.speed == otherParams.speed && this.pitch == otherParams.pitch;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        int result = 17;
        // Hashes the raw float bits, matching the exact float comparison in equals.
        result = 31 * result + Float.floatToRawIntBits(this.speed);
        result = 31 * result + Float.floatToRawIntBits(this.pitch);
        return result;
    }

    @Override
    public String toString() {
        Object[] args = new Object[]{this.speed, this.pitch};
        int apiLevel = ArrayUtils2.apiLevel;
        // Locale.US fixes the decimal point; a speed of 1.5 prints as speed=1.50.
        String result = String.format(Locale.US, "PlaybackParameters(speed=%.2f, pitch=%.2f)", args);
        return result;
    }
}
