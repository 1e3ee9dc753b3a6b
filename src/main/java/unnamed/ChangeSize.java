/*
 * A value class that pairs a content alignment, a size transform and a size animation spec.
 * equals, hashCode and toString all cover these three, plus a clip flag that is always true.
 */
package unnamed;

/**
 * Holds the alignment, size and animation spec used to resize content to a target size.
 */
public final class ChangeSize {
    public final ContentAlignment alignment;
    public final SizeTransform size;
    public final SizeAnimationSpec animationSpec;

    /**
     * The arguments come in the order alignment, animationSpec, size, which differs from the order
     * of the fields.
     */
    public ChangeSize(ContentAlignment alignment, SizeAnimationSpec animationSpec, SizeTransform size) {
        this.alignment = alignment;
        this.size = size;
        this.animationSpec = animationSpec;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other instanceof ChangeSize) {
            ChangeSize that = (ChangeSize) other;
            return Checks.areEqual(alignment, that.alignment)
                    && size.equals(that.size)
                    && Checks.areEqual(animationSpec, that.animationSpec);
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // hashCode dereferences all three fields, so they must be non-null before the object is
        // hashed.
        int result = alignment.hashCode() * 31;
        result = (size.hashCode() + result) * 31;
        result = (animationSpec.hashCode() + result) * 31;
        // The fixed clip=true adds Boolean.hashCode(true), which is 1231, so the hash matches what
        // toString reports.
        return Boolean.hashCode(true) + result;
    }

    @Override
    public final String toString() {
        return "ChangeSize(alignment=" + alignment + ", size=" + size + ", animationSpec=" + animationSpec + ", clip=true)";
    }
}
