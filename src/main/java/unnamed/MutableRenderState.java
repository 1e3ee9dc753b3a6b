/*
 * Keeps mutable layer rendering properties and records which ones changed in the dirtyFlags bit
 * mask. Each setter compares the new value with the current one. Only if they differ does it OR
 * its own bit into dirtyFlags and store the value. Density and font scale are read straight from
 * the held density source. Fields assigned directly, such as translationX or layoutDirection,
 * bypass this and mark nothing dirty.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class MutableRenderState
        implements DensityProvider {
    public float scale;
    public float translationX;
    public float translationY;
    public float rotation;
    public float elevation;
    public long duration;
    public long offset;
    public ColorSpec color;
    public long timestamp;
    public DensitySource density;
    public boolean visible;
    public long lastUpdate;
    public int version;
    /**
     * The bits are rotation 1, scale 2, alpha 4, elevation 32, timestamp 64, duration 128, offset
     * 4096, color 8192, visible 16384 and shape 131072; for example, changing scale and then alpha
     * leaves 2 | 4 = 6.
     */
    public int dirtyFlags;
    public LayoutDirectionMode layoutDirection;
    public LayerStateData state;
    public ShapeSpec shape;
    public float alpha;

    @Override
    public float getFontScale() {
        return density.getFontScale();
    }

    @Override
    public float getDensity() {
        return density.getDensity();
    }

    public void setAlpha(float value) {
        // Float == treats NaN over NaN as a change, because NaN != NaN, while 0.0 over -0.0 counts
        // as no change.
        if (alpha == value) return;
        dirtyFlags |= 4;
        alpha = value;
    }

    public void setColor(ColorSpec value) {
        // Intrinsics.areEqual is a null-safe equals, so replacing null with null marks nothing.
        if (!Intrinsics.areEqual(color, value)) {
            dirtyFlags |= 8192;
            color = value;
        }
    }

    public void setDuration(long value) {
        // The packed longs are compared through PackedValues rather than with ==, and the same
        // applies to offsets through PackedOffsets.
        if (!PackedValues.valuesEqual(duration, value)) {
            dirtyFlags |= 128;
            duration = value;
        }
    }

    public void setElevation(float value) {
        if (elevation == value) return;
        dirtyFlags |= 32;
        elevation = value;
    }

    public void setOffset(long value) {
        if (!PackedOffsets.offsetsEqual(offset, value)) {
            dirtyFlags |= 4096;
            offset = value;
        }
    }

    public void setRotation(float value) {
        if (rotation == value) return;
        dirtyFlags |= 1;
        rotation = value;
    }

    public void setScale(float value) {
        if (scale == value) return;
        dirtyFlags |= 2;
        scale = value;
    }

    public void setShape(ShapeSpec value) {
        if (!Intrinsics.areEqual(shape, value)) {
            dirtyFlags |= 131072;
            shape = value;
        }
    }

    public void setTimestamp(long value) {
        if (!PackedValues.valuesEqual(timestamp, value)) {
            dirtyFlags |= 64;
            timestamp = value;
        }
    }

    public void setVisible(boolean value) {
        if (visible != value) {
            dirtyFlags |= 16384;
            visible = value;
        }
    }
}
