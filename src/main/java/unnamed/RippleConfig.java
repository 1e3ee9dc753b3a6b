/*
 * Immutable configuration holding an enabled flag, a radius and a duration. Its createElement
 * builds a RippleIndicationElement for a given interaction source, passing the flag, the radius
 * and a ConfigColorSource created over this config.
 */
package unnamed;

public final class RippleConfig implements IndicationSpec {
    public final boolean enabled;
    public final long durationMillis;
    public final float radius;

    public RippleConfig(
            boolean enabled,
            float radius,
            long durationMillis) {
        this.enabled = enabled;
        this.radius = radius;
        this.durationMillis = durationMillis;
    }

    @Override
    public final IndicationElement createElement(InteractionEvents interactionSource) {
        ConfigColorSource nodeFactory = new ConfigColorSource(1, this);
        return new RippleIndicationElement(interactionSource, enabled, radius, nodeFactory);
    }

    @Override
    public final boolean equals(Object o) {
        // Equality covers all three fields, comparing radius through Dimensions.areEqual and
        // duration through Colors.areEqual.
        if (this == o) return true;
        if (!(o instanceof RippleConfig)) return false;
        RippleConfig that = (RippleConfig) o;

        if (enabled != that.enabled) return false;
        if (!Dimensions.areEqual(radius, that.radius))
            return false;
        return Colors.areEqual(durationMillis, that.durationMillis);
    }

    @Override
    public final int hashCode() {
        // Mixes the same three fields that equals compares.
        int result = Boolean.hashCode(enabled);
        result = 31 * result;
        result = HashMix.mixFloat(result, radius, 961);
        return Long.hashCode(durationMillis) + result;
    }
}
