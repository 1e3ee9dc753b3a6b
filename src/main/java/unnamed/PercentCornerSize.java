/*
 * Gives a corner size as a percentage of the shorter side of a packed size, validated to lie in
 * the range 0 to 100.
 */
package unnamed;

public final class PercentCornerSize implements CornerSize {
    public final float percent;

    public PercentCornerSize(float f) {
        this.percent = f;
        // The field is assigned before the range check, and the check throws for values below 0 or
        // above 100.
        if (f < 0.0f || f > 100.0f) {
            ThrowHelpers.throwIllegalArgumentException("The percent should be in the range of [0, 100]");
            throw null;
        }
    }

    @Override
    public final float resolveSize(long size, DensityScope densityScope) {
        // For example, a percent of 25 with a minDimension of 200 gives 0.25 × 200 = 50.
        return (this.percent / 100.0f) * PackedSizes.minDimension(size);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Float.compare is used so that equality agrees with Float.hashCode below.
        return !(obj instanceof PercentCornerSize) ? false : Float.compare(this.percent, ((PercentCornerSize) obj).percent) == 0;
    }

    @Override
    public final int hashCode() {
        float f = this.percent;
        return Float.hashCode(f);
    }

    @Override
    public final String toString() {
        return "CornerSize(size = " + this.percent + "%)";
    }
}
