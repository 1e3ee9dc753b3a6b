/*
 * Value object pairing a TextIntrinsics reference with a start index and an end index.
 */
package unnamed;

public final class ParagraphIntrinsicInfo {

    public final TextIntrinsics intrinsics;
    public final int startIndex;
    public final int endIndex;

    public ParagraphIntrinsicInfo(TextIntrinsics intrinsics, int startIndex, int endIndex) {
        this.intrinsics = intrinsics;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }

    @Override
    public final boolean equals(Object v2) {
        if (v2 != this) {
            ParagraphIntrinsicInfo other = null;
            if (v2 instanceof ParagraphIntrinsicInfo) {
                other = (ParagraphIntrinsicInfo) v2;
                // intrinsics is compared by reference, so infos holding equal but distinct
                // TextIntrinsics objects are not equal; both indices must also match exactly.
                if (this.intrinsics != other.intrinsics) {
                    return false;
                }
                return this.startIndex == other.startIndex && this.endIndex == other.endIndex;
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines endIndex's hash with KotlinHelpers.combineHash over startIndex and the
        // intrinsics hash. Equal infos share one intrinsics instance and the same indices, so they
        // hash alike.
        return Integer.hashCode(endIndex) + KotlinHelpers.combineHash(this.startIndex, this.intrinsics.hashCode() * 31, 31);
    }

    @Override
    public final String toString() {
        // The output lists intrinsics, startIndex and endIndex in declaration order.
        return KotlinHelpers.appendAndBuild(new StringBuilder("ParagraphIntrinsicInfo(intrinsics=").append(intrinsics)
                .append(", startIndex=").append(startIndex).append(", endIndex="), endIndex, ')');
    }
}
