/*
 * Animates a value by waiting delayMillis and then easing from initialValue to targetValue over
 * durationMillis. Velocity is taken as a one-millisecond finite difference of that value.
 */
package unnamed;

public final class TimedEasing implements Frame2 {
    public final int delayMillis;
    public final int durationMillis;
    public final long durationNanos;
    public final long delayNanos;
    public final EasingCurve easing;

    public TimedEasing(int durationMillis, int delayMillis, EasingCurve easing) {
        this.durationMillis = durationMillis;
        this.delayMillis = delayMillis;
        this.easing = easing;
        // Multiplying by a long literal widens the product, so large millisecond values do not
        // overflow int.
        this.durationNanos = durationMillis * 1000000L;
        this.delayNanos = delayMillis * 1000000L;
    }

    @Override
    public final float getVelocityFromNanos(long j, float initialValue, float targetValue, float initialVelocity) {
        // Time is measured from the end of the delay and clamped to the active window.
        long j2 = MathUtils.coerceIn(j - delayNanos, 0L, durationNanos);
        if (j2 < 0) {
            return 0.0f;
        }
        if (j2 == 0) {
            return initialVelocity;
        }
        // The value change over the last millisecond times 1000 gives units per second; a change
        // of 0.002 gives 2.
        return (getValueFromNanos(j2, initialValue, targetValue, initialVelocity) - getValueFromNanos(j2 - 1000000, initialValue, targetValue, initialVelocity)) * 1000.0f;
    }

    @Override
    public final long getDurationNanos(float initialValue, float targetValue, float initialVelocity) {
        // The ints are summed before widening, so the total covers both the delay and the
        // animation.
        return (durationMillis + delayMillis) * 1000000L;
    }

    @Override
    public final float getValueFromNanos(long j, float initialValue, float targetValue, float initialVelocity) {
        long j2 = MathUtils.coerceIn(j - delayNanos, 0L, durationNanos);
        float progress;
        // A zero duration jumps straight to the end value instead of dividing by zero.
        if (durationMillis == 0) {
            progress = 1.0f;
        } else {
            progress = (float) j2 / durationNanos;
        }
        if (progress < 0.0f) {
            progress = 0.0f;
        }
        if (progress > 1.0f) {
            progress = 1.0f;
        }
        float easingProgress = this.easing.transform(progress);
        ValueConverter converter = Converters.floatConverter;
        // This is linear interpolation on the eased progress; an easing of 0.25 from 0 to 100
        // gives 25.
        return (targetValue * easingProgress) + ((1.0f - easingProgress) * initialValue);
    }
}
