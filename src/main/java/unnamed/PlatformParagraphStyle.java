/*
 * Value type with one flag, includeFontPadding, which is false unless true is passed to the
 * one-argument constructor. equals and hashCode use only that flag. toString always prints
 * EmojiSupportMatch.Default, which is not a field.
 */
package unnamed;

/**
 * Android specific style for paragraphs.
 */
public final class PlatformParagraphStyle {

    public static final PlatformParagraphStyle DEFAULT = new PlatformParagraphStyle(
            /* includeFontPadding = */        false
    );

    public PlatformParagraphStyle() {
        includeFontPadding = false;
    }

    public PlatformParagraphStyle(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PlatformParagraphStyle)) return false;

        PlatformParagraphStyle platformParagraphStyle = (PlatformParagraphStyle) other;
        if (this.includeFontPadding != platformParagraphStyle.includeFontPadding) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = Boolean.hashCode(includeFontPadding);
        // Adds a constant 0 term. true hashes to 1231 * 31 = 38161, and false to 1237 * 31 =
        // 38347.
        result = 31 * result + Integer.hashCode(0);
        return result;
    }

    @Override
    public String toString() {
        return "PlatformParagraphStyle(includeFontPadding=" + includeFontPadding + ", emojiSupportMatch=EmojiSupportMatch.Default)";
    }

    /**
     * Whether to set font padding.
     */
    public final boolean includeFontPadding;
}
