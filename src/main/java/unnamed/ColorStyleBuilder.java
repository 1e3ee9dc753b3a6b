/*
 * After the base attribute pass, this builder overrides the ColorStyle target's primary and
 * secondary colors from styled-attribute indices 2 and 12.
 */
package unnamed;

import android.content.res.TypedArray;

public final class ColorStyleBuilder extends MeasurementHolder {
    public ColorStyleBuilder(int styleRes) {
        super(styleRes);
    }

    @Override
    public MeasurementHolder self() {
        return this;
    }

    @Override
    public MeasurementHolder applyAttributes(TypedArray styledAttrs) {
        ColorStyle retVal = (ColorStyle) this.target;
        super.applyAttributes(styledAttrs);

        // Only the RGB part is taken from the attribute; the alpha is kept
        if (styledAttrs.hasValue(2)) {
            // Example: primary 0x80112233 and attribute 0xFFAABBCC give 0x80AABBCC.
            retVal.primaryColor = (retVal.primaryColor & 0xFF000000) | (styledAttrs.getColor(2, retVal.primaryColor) & 0x00FFFFFF);
        }

        if (styledAttrs.hasValue(12)) {
            // The secondary color is replaced whole, alpha included.
            retVal.secondaryColor = styledAttrs.getColor(12, retVal.secondaryColor);
        }

        return this;
    }
}
