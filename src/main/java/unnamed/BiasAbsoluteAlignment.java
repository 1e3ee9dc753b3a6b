/*
 * Computes where content of a given size goes inside a larger space: horizontally by a bias where
 * -1 puts it at the start, 0 in the center and 1 at the end; vertically it always goes at offset
 * 0.
 */
package unnamed;

public final class BiasAbsoluteAlignment implements Alignment {
    public final float horizontalBias;

    public BiasAbsoluteAlignment(float horizontalBias) {
        this.horizontalBias = horizontalBias;
    }

    @Override
    public final long align(long size, long space, LayoutDirection layoutDirection) {
        // Sizes and offsets are packed as width or x in the high 32 bits and height or y in the
        // low 32 bits; each half is subtracted on its own and repacked, giving the free space per
        // axis.
        long remaining = (long) ((int) (space >> 32) - (int) (size >> 32)) << 32
                | (int) (space & 0xffffffffL) - (int) (size & 0xffffffffL) & 0xffffffffL;
        // Example: space width 300 and size width 100 leave 200 free; bias 0 gives round(1 * 100)
        // = 100, bias 1 gives 200 and bias -1 gives 0.
        int x = Math.round((1.0f + this.horizontalBias) * ((int) (remaining >> 32) / 2.0f));
        // The vertical factor is 0, so y always comes out 0, matching the fixed vertical bias of
        // -1 reported by toString.
        return Math.round((int) (remaining & 0xffffffffL) / 2.0f * 0.0f) & 0xffffffffL | (long) x << 32;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof BiasAbsoluteAlignment) {
                BiasAbsoluteAlignment biasAbsoluteAlignment = (BiasAbsoluteAlignment) obj;
                // The vertical bias is the constant -1 on both sides, so only horizontalBias
                // decides equality.
                if (Float.compare(this.horizontalBias, biasAbsoluteAlignment.horizontalBias) != 0 || Float.compare(-1.0f, -1.0f) != 0) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(-1.0f) + (Float.hashCode(this.horizontalBias) * 31);
    }

    @Override
    public final String toString() {
        return "BiasAbsoluteAlignment(horizontalBias=" + this.horizontalBias + ", verticalBias=-1.0)";
    }
}
