/*
 * An immutable value record for one drawn particle: position, size, color, rotation, horizontal
 * scale, shape and alpha. equals compares every field, hashCode folds all of them together, and
 * toString lists them in constructor order.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class Particle {
    public final float x;
    public final float y;
    public final float width;
    public final float height;
    public final int color;
    public final float rotation;
    public final float scaleX;
    public final ShapeSpec shape;
    public final int alpha;

    public Particle(float x, float y, float width, float height, int color, float rotation, float scaleX, ShapeSpec shape, int alpha) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.color = color;
        this.rotation = rotation;
        this.scaleX = scaleX;
        this.shape = shape;
        this.alpha = alpha;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }

        if (!(other instanceof Particle)) {
            return false;
        }

        Particle particle = (Particle) other;
        // Floats are compared with Float.compare, so NaN equals NaN and 0.0f differs from -0.0f,
        // unlike with ==. shape goes through Intrinsics.areEqual, which accepts null on either
        // side.
        if (Float.compare(x, particle.x) != 0 ||
                Float.compare(y, particle.y) != 0 ||
                Float.compare(width, particle.width) != 0 ||
                Float.compare(height, particle.height) != 0 ||
                color != particle.color ||
                Float.compare(rotation, particle.rotation) != 0 ||
                Float.compare(scaleX, particle.scaleX) != 0 ||
                !Intrinsics.areEqual(shape, particle.shape) ||
                alpha != particle.alpha
        ) {
            return false;
        }

        return true;
    }

    public final int hashCode() {
        // Fields are folded in constructor order with multiplier 31. x seeds the hash; y, width,
        // height, color, rotation and scaleX then pass through the StringUtils helpers; shape and
        // finally alpha are added last.
        int hash = Float.hashCode(x);
        hash = StringUtils.mix(hash * 31, y, 31);
        hash = StringUtils.mix(hash, width, 31);
        hash = StringUtils.mix(hash, height, 31);
        hash = StringUtils.mixInt(color, hash, 31);
        hash = StringUtils.mix(hash, rotation, 31);
        hash = StringUtils.mix(hash, scaleX, 31);
        // shape.hashCode() is called directly, so hashing needs a non-null shape even though
        // equals tolerates null.
        return Integer.hashCode(alpha) + (31 * (hash + shape.hashCode()));
    }

    public final String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("Particle(x=");
            builder.append(x);
            builder.append(", y=");
            builder.append(y);
            builder.append(", width=");
            builder.append(width);
            builder.append(", height=");
            builder.append(height);
            builder.append(", color=");
            builder.append(color);
            builder.append(", rotation=");
            builder.append(rotation);
            builder.append(", scaleX=");
            builder.append(scaleX);
            builder.append(", shape=");
            builder.append(shape);
            builder.append(", alpha=");
            // The alpha value and the closing ')' are passed to StringUtils.appendField, whose
            // result is the returned text.
            return StringUtils.appendField(builder, alpha, ')');
    }
}
