/*
 * A brush that paints one packed color, scales the color's own alpha by the requested opacity and
 * removes any shader from the draw parameters.
 */
package unnamed;

public final class SolidColorBrush extends BaseBrush {
    public final long value;

    public SolidColorBrush(long color) {
        this.value = color;
    }

    @Override
    public void applyTo(float alpha, long size, DrawParams pc) {
        // Paint alpha is set to 1 because the opacity is built into the color instead. For
        // example, a color with alpha 0.5 drawn at 0.5 ends at 0.25.
        pc.setAlpha(1.0f);
        long colorWithAlpha = this.value;
        if (alpha != 1.0f) {
            colorWithAlpha = PackedColors.copyWithAlpha(colorWithAlpha, PackedColors.alpha(colorWithAlpha) * alpha);
        }
        pc.setColor(colorWithAlpha);
        if (pc.shader != null) {
            pc.setShader(null);
        }
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SolidColorBrush)) {
            return false;
        }
        long otherValue = ((SolidColorBrush) other).value;
        // Equality compares the packed colors through PackedColors.equal, while hashCode hashes
        // the raw long.
        return PackedColors.equal(this.value, otherValue);
    }

    @Override
    public String toString() {
        return "SolidColor(value=" + PackedColors.format(this.value) + ')';
    }

    @Override
    public int hashCode() {
        int i = PackedColors.STABLE;
        return Long.hashCode(this.value);
    }
}
