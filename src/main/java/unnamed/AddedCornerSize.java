/*
 * A CornerSize that adds a fixed delta to another CornerSize's result and never goes below zero.
 * Nested instances are merged when constructed, so each wrapper holds one delegate that is not
 * itself an AddedCornerSize, plus the summed delta.
 */
package unnamed;

import com.google.android.material.shape.CornerSize;

import android.graphics.RectF;

import java.util.Arrays;

public final class AddedCornerSize implements CornerSize {
    public final CornerSize delegate;
    public final float delta;

    /**
     * Example: new AddedCornerSize(2, new AddedCornerSize(3, base)) ends with delegate base and
     * delta 5.
     */
    public AddedCornerSize(float adjustment, CornerSize other) {
        // Flatten nested adjustments into a single wrapper
        while(other instanceof AddedCornerSize) {
            AddedCornerSize inner = (AddedCornerSize) other;
            other = inner.delegate;
            adjustment += inner.delta;
        }
        this.delegate = other;
        this.delta = adjustment;
    }

    @Override
    public final float getCornerSize(RectF bounds) {
        // Clamped at zero: a delegate size of 4 with delta -6 gives 0, not -2.
        return Math.max(0.0f, this.delegate.getCornerSize(bounds) + this.delta);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if(!(o instanceof AddedCornerSize)) {
            return false;
        }
        AddedCornerSize rhs = (AddedCornerSize) o;
        return this.delegate.equals(rhs.delegate) && this.delta == rhs.delta;
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{this.delegate, Float.valueOf(this.delta)});
    }
}
