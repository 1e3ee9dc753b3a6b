/*
 * Wraps a color space's transfer functions with clamping to its min and max: kind 0 applies
 * oetfOrig and then clamps the result, while any other kind clamps the input first and then
 * applies eotfOrig.
 */
package unnamed;

public final class ClampedTransform implements DoubleTransform {
    public final int kind;
    public final RgbColorSpace owner;

    public ClampedTransform(RgbColorSpace owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final double transform(double d) {
        int kind = this.kind;
        RgbColorSpace owner = this.owner;
        switch (kind) {
            case 0:
                return MathUtils.clamp(owner.oetfOrig.transform(d), owner.min, owner.max);
            default:
                return owner.eotfOrig.transform(MathUtils.clamp(d, owner.min, owner.max));
        }
    }
}
