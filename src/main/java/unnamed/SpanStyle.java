/*
 * Text style chosen by styleId that adds font, size, underline and color spans to a range of a
 * Spannable and gives some styles their own default color. Sizes are multiplied by
 * StyledTextFormatter.scale, and every span uses the flag value 17. The default style also
 * upper-cases Editable text outside tags.
 */
package unnamed;

import android.text.Editable;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;

import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.Views.StyleGuide$Style;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SpanStyle extends StyleGuide$Style {
    public final int styleId;

    public SpanStyle(int i) {
        super();
        this.styleId = i;
    }

    /**
     * Style 4 defaults to the secondary text color, 5 and 6 to primary, and 12 through 17 to the
     * title color; any other id uses the parent's default.
     */
    @Override
    public int defaultColor() {
        switch (this.styleId) {
            case 4:
                return StyleGuide.COLOR.TEXT_SECONDARY;
            case 5:
                return StyleGuide.COLOR.PRIMARY;
            case 6:
                return StyleGuide.COLOR.PRIMARY;
            case 12:
                return StyleGuide.COLOR.TITLE;
            case 13:
                return StyleGuide.COLOR.TITLE;
            case 14:
                return StyleGuide.COLOR.TITLE;
            case 15:
                return StyleGuide.COLOR.TITLE;
            case 16:
                return StyleGuide.COLOR.TITLE;
            case 17:
                return StyleGuide.COLOR.TITLE;
            default:
                return super.defaultColor();
        }
    }

    /**
     * Adds the spans for styleId over start–end and returns the same Spannable it was given.
     */
    @Override
    public final Spannable apply_internal(Spannable spannable, int color, int start, int end) {
        switch (this.styleId) {
            case 0: {
                // Style 0 passes color 0 and scale times 4 as both size arguments, so the color
                // argument is ignored.
                float size = StyledTextFormatter.scale * 4.0f;
                spannable.setSpan(new FontSpan(AppFonts.standard, 0, size, size), start, end, 17);
                break;
            }
            case 1:
                spannable.setSpan(new FontSpan(AppFonts.standard, color, FontSizes.base * StyledTextFormatter.scale), start, end, 17);
                break;
            case 2:
                spannable.setSpan(new FontSpan(AppFonts.alternate, color, FontSizes.base * StyledTextFormatter.scale), start, end, 17);
                break;
            case 3:
                // Like styles 10, 11, 13, 15 and 17, this passes a fixed fourth float to FontSpan
                // after the scaled size.
                spannable.setSpan(new FontSpan(AppFonts.standard, color, FontSizes.small * StyledTextFormatter.scale, 7.5f), start, end, 17);
                break;
            case 4:
                // Style 4 applies REGULAR through its public apply and then underlines the same
                // range.
                StyleGuide$Style.REGULAR.apply(spannable, color, start, end);
                spannable.setSpan(new UnderlineSpan(), start, end, 17);
                break;
            case 5:
                StyleGuide$Style.REGULAR.apply(spannable, color, start, end);
                spannable.setSpan(new UnderlineSpan(), start, end, 17);
                // Style 5 is style 4 with a primary-color span added over the same range.
                spannable.setSpan(new ForegroundColorSpan(StyleGuide.COLOR.PRIMARY), start, end, 17);
                break;
            case 6:
                spannable.setSpan(new ForegroundColorSpan(StyleGuide.COLOR.PRIMARY), start, end, 17);
                break;
            case 7:
                spannable.setSpan(new UnderlineSpan(), start, end, 17);
                break;
            case 8:
                // Style 8 calls REGULAR's apply_internal directly, while styles 4 and 5 call
                // apply.
                StyleGuide$Style.REGULAR.apply_internal(spannable, color, start, end);
                spannable.setSpan(new UnderlineSpan(), start, end, 17);
                break;
            case 9:
                spannable.setSpan(new FontSpan(AppFonts.accent, color, FontSizes.detail * StyledTextFormatter.scale), start, end, 17);
                break;
            case 10:
                // Styles 10 and 11 set identical spans.
                spannable.setSpan(new FontSpan(AppFonts.accent, color, FontSizes.small * StyledTextFormatter.scale, 7.5f), start, end, 17);
                break;
            case 11:
                spannable.setSpan(new FontSpan(AppFonts.accent, color, FontSizes.small * StyledTextFormatter.scale, 7.5f), start, end, 17);
                break;
            case 12:
                spannable.setSpan(new FontSpan(AppFonts.standard, color, FontSizes.title * StyledTextFormatter.scale), start, end, 17);
                break;
            case 13:
                spannable.setSpan(new FontSpan(AppFonts.standard, color, FontSizes.titleSmall * StyledTextFormatter.scale, 7.0f), start, end, 17);
                break;
            case 14:
                spannable.setSpan(new FontSpan(AppFonts.standard, color, FontSizes.titleLarge * StyledTextFormatter.scale), start, end, 17);
                break;
            case 15:
                spannable.setSpan(new FontSpan(AppFonts.accent, color, FontSizes.subtitle * StyledTextFormatter.scale, 6.0f), start, end, 17);
                break;
            case 16:
                spannable.setSpan(new FontSpan(AppFonts.standard, color, FontSizes.headline * StyledTextFormatter.scale), start, end, 17);
                break;
            case 17:
                spannable.setSpan(new FontSpan(AppFonts.accent, color, FontSizes.caption * StyledTextFormatter.scale, 7.5f), start, end, 17);
                break;
            default:
                // Only here is the size rounded to a whole number and given in dip through
                // AbsoluteSizeSpan's second argument, and the color argument is not used.
                spannable.setSpan(new AbsoluteSizeSpan(Math.round(FontSizes.base * StyledTextFormatter.scale), true), start, end, 17);
                // Editable text outside tags and the "#brs#" marker is upper-cased in place
                if (spannable instanceof Editable) {
                    Editable editable = (Editable) spannable;
                    // Only the start–end text is replaced; toUpperCase uses the default locale,
                    // and a result of a different length moves the text after end.
                    editable.replace(start, end, upperOutsideTags(editable.subSequence(start, end).toString()));
                }
                break;
        }
        return spannable;
    }

    /**
     * Copies each match unchanged and upper-cases the text before, between and after matches:
     * "go<b>now</b>#brs#x" becomes "GO<b>NOW</b>#brs#X".
     */
    private static String upperOutsideTags(String text) {
        StringBuilder out = new StringBuilder(text.length());
        // A "<" with no closing ">" is not a tag and is upper-cased as plain text.
        Matcher m = Pattern.compile("<[^>]+>|#brs#").matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text.substring(last, m.start()).toUpperCase()).append(m.group());
            last = m.end();
        }
        // Appends the tail after the last match, or the whole text when nothing matched.
        out.append(text.substring(last).toUpperCase());
        return out.toString();
    }
}
