/*
 * Places a box of one size inside a larger space, using one bias per axis. A bias of -1 puts the
 * box at the start, 0 centres it and 1 puts it at the end. The horizontal bias is mirrored for
 * right-to-left layouts.
 */
package unnamed;

public final class BiasAlignment implements Alignment{
    public final float horizontalBias;
    public final float verticalBias;

    public BiasAlignment(float horizontalBias, float verticalBias) {
        this.horizontalBias = horizontalBias;
        this.verticalBias = verticalBias;
    }

    @Override
    public long align(long size, long space, LayoutDirection layoutDirection) {
        // sizes and the result are packed as (x << 32 | y)
        float horizontalSpace = ((int) (space >> 32) - (int) (size >> 32)) / 2.0F;
        float verticalSpace = ((int) (space & 4294967295L) - (int) (size & 4294967295L)) / 2.0F;
        float resultHorizontalBias = (layoutDirection == LayoutDirection.Ltr ? this.horizontalBias : -this.horizontalBias);
        float x = (resultHorizontalBias + 1.0F) * horizontalSpace;
        float y = (1.0F + this.verticalBias) * verticalSpace;
        // The rounded y goes into the low 32 bits and the rounded x into the high 32 bits, the
        // same packing as the inputs.
        return Math.round(y) & 4294967295L | (long) Math.round(x) << 32;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof BiasAlignment)) {
            return false;
        } else {
            BiasAlignment alignment = (BiasAlignment)other;
            // Float.compare treats -0.0 and 0.0 as different and NaN as equal to itself, which
            // keeps equals consistent with Float.hashCode.
            if (Float.compare(this.horizontalBias, alignment.horizontalBias) != 0) {
                return false;
            } else {
                return Float.compare(this.verticalBias, alignment.verticalBias) == 0;
            }
        }
    }

    @Override
    public int hashCode() {
        int result = Float.hashCode(this.horizontalBias);
        result = result * 31 + Float.hashCode(this.verticalBias);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = (new StringBuilder("BiasAlignment(horizontalBias=")).append(this.horizontalBias).append(", verticalBias=");
        return JsonBuilder.formatFields(builder, this.verticalBias, ')');
    }
}
