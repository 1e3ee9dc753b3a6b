/*
 * Computes how long to wait before retrying an event, using a time source and per-priority
 * settings. The wait grows by powers of three per run and is capped at the priority's maximum.
 */
package unnamed;

import java.util.HashMap;

public final class SchedulerConfig {
    public final TimeSource clock;
    public final HashMap values;

    public SchedulerConfig(TimeSource in, HashMap cur) {
        this.clock = in;
        this.values = cur;
    }

    /**
     * Needs an entry for the priority in values. With delta 1000 and run 3, the factor is ln 10000
     * / ln 2000 ≈ 1.21. That gives about 9 × 1000 × 1.21 ≈ 10905, raised to at minus now if
     * larger, then capped by maxAllowedDelay.
     */
    public final long delayFor(EventPriority in, long at, int run) {
        long baseTime = at - this.clock.getTime();
        ConfigValue configValue = (ConfigValue) this.values.get(in);
        long offset = configValue.delta;
        long rand = offset;
        // Deltas of 1 or less use 2 in the log. Run 1 takes log 0, so the factor falls to 1 and
        // the wait is max(at minus now, delta).
        if (offset <= 1L) {
            rand = 2L;
        }

        double jitterRem2 = (double) 10000.0F;
        double jitterMul = Math.max(1.0, Math.log(jitterRem2) / Math.log((double) (rand * (long) (run - 1))));
        long jitterRand = Math.max(baseTime, (long) (Math.pow(3.0, (double) (run - 1)) * (double) offset * jitterMul));
        return Math.min(jitterRand, configValue.maxAllowedDelay);
    }

    @Override
    public final boolean equals(Object in) {
        if (this != in) {
            if (in instanceof SchedulerConfig) {
                SchedulerConfig other = (SchedulerConfig) in;
                if (this.clock.equals(other.clock) && this.values.equals(other.values)) {
                    return true;
                }

                return false;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.values.hashCode() ^ (this.clock.hashCode() ^ 1000003) * 1000003;
    }

    @Override
    public final String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
