/*
 * Immutable value for an elliptical arc path segment: the constructor stores the two ellipse
 * radii, theta, the two arc flags and the arc's start point, and passes 3 to the superclass.
 * equals, hashCode and toString all cover the same seven fields in the same order, so two segments
 * are equal exactly when every field matches and then also hash alike. Floats are compared with
 * Float.compare, so a NaN field equals another NaN, while 0.0f and -0.0f count as different, which
 * agrees with Float.hashCode.
 */
package unnamed;

public final class ArcToSegment extends PathSegment {
    public final float horizontalEllipseRadius;
    public final float verticalEllipseRadius;
    public final float theta;
    public final boolean isMoreThanHalf;
    public final boolean isPositiveArc;
    public final float arcStartX;
    public final float arcStartY;

    public ArcToSegment(float horizontalEllipseRadius, float verticalEllipseRadius, float theta, boolean isMoreThanHalf, boolean isPositiveArc, float arcStartX, float arcStartY) {
        super(3);
        this.horizontalEllipseRadius = horizontalEllipseRadius;
        this.verticalEllipseRadius = verticalEllipseRadius;
        this.theta = theta;
        this.isMoreThanHalf = isMoreThanHalf;
        this.isPositiveArc = isPositiveArc;
        this.arcStartX = arcStartX;
        this.arcStartY = arcStartY;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof ArcToSegment)) {
            return false;
        } else {
            ArcToSegment that = (ArcToSegment) other;
            // Float.compare is used instead of == so that NaN radii or coordinates still let a
            // segment equal itself and its copies, as hashCode requires.
            if (Float.compare(this.horizontalEllipseRadius, that.horizontalEllipseRadius) != 0) {
                return false;
            } else if (Float.compare(this.verticalEllipseRadius, that.verticalEllipseRadius) != 0) {
                return false;
            } else if (Float.compare(this.theta, that.theta) != 0) {
                return false;
            } else if (this.isMoreThanHalf != that.isMoreThanHalf) {
                return false;
            } else if (this.isPositiveArc != that.isPositiveArc) {
                return false;
            } else if (Float.compare(this.arcStartX, that.arcStartX) != 0) {
                return false;
            } else {
                return Float.compare(this.arcStartY, that.arcStartY) == 0;
            }
        }
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order with multiplier 31. It starts from
        // horizontalEllipseRadius's hash times 31 and mixes in each later field. arcStartY's hash
        // is added last without being multiplied.
        int partial = StringUtils.mixFloatHash(
                HashMixer.mixBoolean(
                        HashMixer.mixBoolean(
                                StringUtils.mixFloatHash(
                                        StringUtils.mixFloatHash(Float.hashCode(this.horizontalEllipseRadius) * 31, this.verticalEllipseRadius, 31),
                                        this.theta, 31),
                                31, this.isMoreThanHalf),
                        31, this.isPositiveArc),
                this.arcStartX, 31);
        return Float.hashCode(this.arcStartY) + partial;
    }

    @Override
    public final String toString() {
        // The text starts with "ArcTo(" rather than the class name, and lists all seven fields in
        // declaration order, for example "ArcTo(horizontalEllipseRadius=1.0, ..., arcStartY=0.0)".
        StringBuilder builder = (new StringBuilder("ArcTo(horizontalEllipseRadius=")).append(this.horizontalEllipseRadius);
        builder.append(", verticalEllipseRadius=").append(this.verticalEllipseRadius).append(", theta=").append(this.theta).append(", isMoreThanHalf=").append(this.isMoreThanHalf).append(", isPositiveArc=").append(this.isPositiveArc).append(", arcStartX=").append(this.arcStartX);
        builder.append(", arcStartY=").append(this.arcStartY).append(')');
        return builder.toString();
    }
}
