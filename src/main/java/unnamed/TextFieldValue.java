/*
 * Holds an editable text with its selection and optional composition range. Both ranges are stored
 * as packed longs and coerced against the text length on construction. Static copy helpers and
 * extra constructors use bit flags to choose which values to keep or default. Equality and hashing
 * cover all three fields.
 */
package unnamed;

public final class TextFieldValue {
    public final AnnotatedText text;
    public final long selection;
    public final TextSpan composition;

    public TextFieldValue(AnnotatedText annotatedText, long selection, TextSpan composition) {
        this.text = annotatedText;
        // Coerced against the new text's content length; a null composition stays null.
        this.selection = RangeMath.coerceIn(annotatedText.content.length(), selection);
        TextSpan coercedComposition;
        if (composition != null) {
            long packed = composition.packedValue;
            long coerced = RangeMath.coerceIn(annotatedText.content.length(), packed);
            coercedComposition = new TextSpan(coerced);
        } else {
            coercedComposition = null;
        }
        this.composition = coercedComposition;
    }

    public static TextFieldValue copy(TextFieldValue textFieldValue, AnnotatedText annotatedText, long l, int n) {
        // Set bits keep the old value: bit 1 text, bit 2 selection, bit 4 composition. An unset
        // bit 4 drops the composition. For example, n = 5 keeps text and composition and uses l as
        // the selection.
        AnnotatedText newText = (n & 1) != 0 ? textFieldValue.text : annotatedText;
        long newSelection = (n & 2) != 0 ? textFieldValue.selection : l;
        TextSpan newComposition = (n & 4) != 0 ? textFieldValue.composition : null;
        return new TextFieldValue(newText, newSelection, newComposition);
    }

    public static TextFieldValue copyWithText(TextFieldValue textFieldValue, String string2, long l, int n) {
        long newSelection = (n & 2) != 0 ? textFieldValue.selection : l;
        // The composition is always carried over and coerced again against the new string's
        // length.
        TextSpan composition = textFieldValue.composition;
        return new TextFieldValue(new AnnotatedText(string2), newSelection, composition);
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof TextFieldValue)) {
            return false;
        }
        TextFieldValue other = (TextFieldValue) object;
        long otherSelection = other.selection;
        return TextSpan.equalsPacked(this.selection, otherSelection)
                && Equality.same(this.composition, other.composition)
                && Equality.same(this.text, other.text);
    }

    @Override
    public final int hashCode() {
        int n = this.text.hashCode() * 31;
        int seed = TextSpan.SEED;
        // The text hash times 31 is combined with the selection. Then the composition's packed
        // hash is added, or 0 when there is none.
        int result = HashMath.combine(this.selection, n, 31);
        TextSpan span = this.composition;
        return result + (span != null ? Long.hashCode(span.packedValue) : 0);
    }

    @Override
    public final String toString() {
        return "TextFieldValue(text='" + this.text + "', selection=" + TextSpan.describe(this.selection) + ", composition=" + this.composition + ")";
    }

    public TextFieldValue(int n, long l, String string2) {
        // Bit 1 substitutes empty text and bit 2 a zero selection; composition is always null.
        this((n & 1) != 0 ? "" : string2, (n & 2) != 0 ? TextSpan.ZERO : l, null);
    }

    public TextFieldValue(String string2, long l, TextSpan textSpan) {
        this(new AnnotatedText(string2), l, textSpan);
    }
}
