/*
 * Immutable pair of a primary and a secondary OutConfig with value semantics: two instances are
 * equal when both parts are equal, and hashCode mixes both parts.
 */
package unnamed;

public final class DualOutConfig {
    public final OutConfig primaryOutConfig;
    public final OutConfig secondaryOutConfig;

    public DualOutConfig(OutConfig primaryOutConfig, OutConfig secondaryOutConfig) {
        this.primaryOutConfig = primaryOutConfig;
        this.secondaryOutConfig = secondaryOutConfig;
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof DualOutConfig)) {
            return false;
        }
        DualOutConfig other = (DualOutConfig) o;
        // Both fields must be non-null, since equals and hashCode call methods on them directly.
        return this.primaryOutConfig.equals(other.primaryOutConfig) && this.secondaryOutConfig.equals(other.secondaryOutConfig);
    }

    @Override
    public final int hashCode() {
        // Order matters in this mix, so swapping primary and secondary normally yields a different
        // hash.
        return ((this.primaryOutConfig.hashCode() ^ 1000003) * 1000003) ^ this.secondaryOutConfig.hashCode();
    }

    @Override
    public final String toString() {
        return "DualOutConfig{primaryOutConfig=" + this.primaryOutConfig + ", secondaryOutConfig=" + this.secondaryOutConfig + "}";
    }
}
