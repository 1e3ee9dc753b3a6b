/*
 * Value object holding two longs and a set. equals and hashCode both use all three fields, so
 * objects that compare equal also hash alike.
 */
package unnamed;

import java.util.Set;

public final class ConfigValue {

    public ConfigValue(long delta, long maxAllowedDelay, Set flags) {
        this.delta = delta;
        this.maxAllowedDelay = maxAllowedDelay;
        this.flags = flags;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (o instanceof ConfigValue) {
            ConfigValue that = (ConfigValue) o;
            // flags is dereferenced directly, so a null flags set makes equals throw
            // NullPointerException.
            return this.delta == that.delta && this.maxAllowedDelay == that.maxAllowedDelay && this.flags.equals(that.flags);
        } else {
            return false;
        }
    }

    @Override
    public final int hashCode() {
        int hash = 1;
        hash *= 1000003;
        // Folds each 64-bit long into an int by XORing its high and low halves. Multiplying by
        // 1000003 between fields makes the result depend on field order.
        hash ^= (int) (this.delta >>> 32 ^ this.delta);
        hash *= 1000003;
        hash ^= (int) (this.maxAllowedDelay >>> 32 ^ this.maxAllowedDelay);
        hash *= 1000003;
        return hash ^ this.flags.hashCode();
    }

    @Override
    public final String toString() {
        return "ConfigValue{delta=" + this.delta + ", maxAllowedDelay=" + this.maxAllowedDelay + ", flags=" + this.flags + '}';
    }

    public final long delta;
    public final long maxAllowedDelay;
    public final Set flags;
}
