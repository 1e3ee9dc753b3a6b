/*
 * Wraps a drawable with two boolean flags and derives a height-to-width ratio from the drawable's
 * intrinsic size when it is built. Equality, hashing and the text form use only the drawable and
 * the two flags. As a result, two instances built from equal drawables with the same flags compare
 * equal and hash alike.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableShape implements ShapeSpec {
    public final Drawable drawable;
    public final boolean tint;
    public final boolean applyAlpha;
    /**
     * Fixed at construction, so later changes to the drawable's intrinsic size are not reflected
     * here.
     */
    public final float aspectRatio;

    public DrawableShape(Drawable drawable, boolean tint, boolean applyAlpha) {
        this.drawable = drawable;
        this.tint = tint;
        this.applyAlpha = applyAlpha;
        // Height-to-width ratio; 1 when the drawable has no intrinsic size, 0 when only one side is known
        if (drawable.getIntrinsicHeight() == -1 && drawable.getIntrinsicWidth() == -1) {
            this.aspectRatio = 1.0F;
        } else if (drawable.getIntrinsicHeight() != -1 && drawable.getIntrinsicWidth() != -1) {
            // For example, an intrinsic size of 100 wide by 200 tall gives 200 / 100 = 2.0; the
            // float cast keeps the fraction instead of truncating.
            this.aspectRatio = (float) drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        } else {
            this.aspectRatio = 0.0F;
        }
    }

    /**
     * aspectRatio is left out because the constructor derives it from the drawable. Drawables are
     * compared with Intrinsics.areEqual.
     */
    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof DrawableShape)) {
            return false;
        } else {
            DrawableShape shape = (DrawableShape) other;
            if (!Intrinsics.areEqual(this.drawable, shape.drawable)) {
                return false;
            } else if (this.tint != shape.tint) {
                return false;
            } else {
                return this.applyAlpha == shape.applyAlpha;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields as (h * 31 + t) * 31 + a, counting each flag as 1 or 0, so it covers
        // the same three fields equals compares.
        int result = this.drawable.hashCode() * 31;
        result = (result + (this.tint ? 1 : 0)) * 31;
        return result + (this.applyAlpha ? 1 : 0);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DrawableShape(drawable=");
        sb.append(this.drawable);
        sb.append(", tint=");
        sb.append(this.tint);
        sb.append(", applyAlpha=");
        sb.append(this.applyAlpha);
        sb.append(')');
        return sb.toString();
    }
}
