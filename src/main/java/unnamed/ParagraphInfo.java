/*
 * Places one paragraph inside a larger text by its character range, line range and vertical span,
 * and converts values between the paragraph's local coordinates and the whole text's. offsetTop
 * shifts a RectValue by (0, top) and offsetBottom by (0, -top); mapOffset shifts both halves of a
 * packed range by startIndex; mapLineIndex runs an index through pp7.c with the character bounds
 * and subtracts startIndex. Equality compares the paragraph by reference and every number by
 * value.
 */
package unnamed;

public final class ParagraphInfo
{
    public final rh paragraph;
    public final int startIndex;
    public final int endIndex;
    public final int startLineIndex;
    public final int endLineIndex;
    /**
     * top and bottom are vertical positions; both offset helpers use only top, while bottom takes
     * part only in equality, hashing and text.
     */
    public final float top;
    public final float bottom;
    
    public ParagraphInfo(final rh paragraph, final int startIndex, final int endIndex, final int startLineIndex, final int endLineIndex, final float top, final float bottom) {
        this.paragraph = paragraph;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startLineIndex = startLineIndex;
        this.endLineIndex = endLineIndex;
        this.top = top;
        this.bottom = bottom;
    }
    
    /**
     * Passes the packed offset (0, top) to translate, so only the vertical component is moved, by
     * top.
     */
    public final RectValue offsetTop(final RectValue rectValue) {
        // packs the offset (0, top) into a single long
        return rectValue.translate((long)Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(this.top) & 0xFFFFFFFFL);
    }
    
    /**
     * range packs the start in the high 32 bits and the end in the low 32; both are shifted by
     * startIndex, so local (3, 7) in a paragraph starting at 100 becomes (103, 107). With
     * keepUnspecified the UNSPECIFIED marker is returned unshifted.
     */
    public final long mapOffset(long range, final boolean keepUnspecified) {
        if (keepUnspecified) {
            final long unspecified = SelectionChecker.UNSPECIFIED;
            if (SelectionChecker.isEqual(range, unspecified)) {
                return unspecified;
            }
        }
        final int unspecifiedIndex = SelectionChecker.UNSPECIFIED_INDEX;
        final int startIndex = this.startIndex;
        range = tm8.b((int)(range >> 32) + startIndex, (int)(range & 0xFFFFFFFFL) + startIndex);
        return range;
    }
    
    /**
     * Passes (0, -top), the exact inverse of the shift offsetTop applies.
     */
    public final RectValue offsetBottom(final RectValue rectValue) {
        final float top = -this.top;
        return rectValue.translate((long)Float.floatToRawIntBits(0.0f) << 32 | Float.floatToRawIntBits(top) & 0xFFFFFFFFL);
    }
    
    public final int mapLineIndex(final int index) {
        final int endIndex = this.endIndex;
        final int startIndex = this.startIndex;
        return pp7.c(index, startIndex, endIndex) - startIndex;
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ParagraphInfo)) {
            return false;
        }
        final ParagraphInfo paragraphInfo = (ParagraphInfo)o;
        // Floats are compared with Float.compare, so NaN equals NaN while 0.0 and -0.0 differ,
        // matching the Float.hashCode used for bottom.
        return this.paragraph == paragraphInfo.paragraph && this.startIndex == paragraphInfo.startIndex && this.endIndex == paragraphInfo.endIndex && this.startLineIndex == paragraphInfo.startLineIndex && this.endLineIndex == paragraphInfo.endLineIndex && Float.compare(this.top, paragraphInfo.top) == 0 && Float.compare(this.bottom, paragraphInfo.bottom) == 0;
    }
    
    @Override
    public final int hashCode() {
        return Float.hashCode(this.bottom) + gw1.a(gw1.b(this.endLineIndex, gw1.b(this.startLineIndex, gw1.b(this.endIndex, gw1.b(this.startIndex, this.paragraph.hashCode() * 31, 31), 31), 31), 31), this.top, 31);
    }
    
    @Override
    public final String toString() {
        final StringBuilder sb = new StringBuilder("ParagraphInfo(paragraph=");
        sb.append(this.paragraph);
        sb.append(", startIndex=");
        sb.append(this.startIndex);
        sb.append(", endIndex=");
        sb.append(this.endIndex);
        sb.append(", startLineIndex=");
        sb.append(this.startLineIndex);
        sb.append(", endLineIndex=");
        sb.append(this.endLineIndex);
        sb.append(", top=");
        sb.append(this.top);
        sb.append(", bottom=");
        return JsonBuilder.finishWithFloat(sb, this.bottom, ')');
    }
}
