/*
 * Immutable copy of a MotionSample's timestamp, velocity and duration, with equality over those
 * three fields.
 */
package unnamed;

import java.util.Objects;

public final class SpeedSample {

    public final long durationNanos;
    public final long timestampNanos;
    public final float scale;

    public SpeedSample(MotionSample sample) {
        this.timestampNanos = sample.timestamp;
        // The sample's velocity is stored under the name scale.
        this.scale = sample.velocity;
        this.durationNanos = sample.duration;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (!(object instanceof SpeedSample)) {
            return false;
        } else {
            SpeedSample other = (SpeedSample)object;
            // scale is compared with ==, so two distinct samples with NaN scale are never equal,
            // while 0.0f and -0.0f compare equal.
            return this.timestampNanos == other.timestampNanos && this.scale == other.scale && this.durationNanos == other.durationNanos;
        }
    }

    @Override
    public final int hashCode() {
        // The fields are boxed to Long, Float and Long and combined by Objects.hash.
        return Objects.hash(new Object[]{this.timestampNanos, this.scale, this.durationNanos});
    }
}
