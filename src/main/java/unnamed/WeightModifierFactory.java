/*
 * Wraps a modifier with a LayoutWeightElement holding the fill flag and the weight. Zero, negative
 * and NaN weights fail the positive check and are reported through ThrowHelpers.error.
 */
package unnamed;

import androidx.compose.foundation.layout.LayoutWeightElement;

public final class WeightModifierFactory implements WeightModifierSource {
    @Override
    public final m04 applyWeight(m04 modifier, float f, boolean z) {
        if (f > 0.0d) {
            // Only positive infinity exceeds Float.MAX_VALUE, so that is the one value clamped
            // here.
            return modifier.h(new LayoutWeightElement(z, f > Float.MAX_VALUE ? Float.MAX_VALUE : f));
        }
        ThrowHelpers.error(JsonBuilder.concat("invalid weight ", f, "; must be greater than zero"));
        return null;
    }

    public static final WeightModifierFactory instance = new WeightModifierFactory();
}
