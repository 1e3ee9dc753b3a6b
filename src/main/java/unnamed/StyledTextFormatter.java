/*
 * Turns text marked with simple tags into a SpannableStringBuilder for display, and holds shared
 * font and color helpers. formatText wraps the text in the default style's tag and expands break
 * and tab markers. It then finds each tag kind with its pattern and lays a Style or span over the
 * whole match, tags included. Finally it deletes every remaining tag so only the styled content
 * stays. Loading the class loads the app fonts through initFonts. resolveColor turns a hex string
 * or COLOR field name into a color int, and isRtl tests the current language.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;

import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.Views.StyleGuide.IconSpan;
import com.dordanor.Views.StyleGuide.LineSpacingSpan;
import com.dordanor.Views.StyleGuide.Style;
import com.dordanor.colorize.R;

import androidx.core.content.res.ResourcesCompat;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class StyledTextFormatter {
    /**
     * Greedy patterns like this are used with one find(). Several <h> pairs therefore get one span
     * from the first opening tag to the last closing tag, covering the text between pairs too.
     */
    public static final Pattern h1Pattern = Pattern.compile("<h>(.*)</h>", Pattern.DOTALL);
    public static final Pattern h2Pattern = Pattern.compile("<h2>(.*)</h2>", Pattern.DOTALL);
    public static final Pattern h3Pattern = Pattern.compile("<h3>(.*)</h3>", Pattern.DOTALL);
    public static final Pattern h4Pattern = Pattern.compile("<h4>(.*)</h4>", Pattern.DOTALL);
    public static final Pattern h5Pattern = Pattern.compile("<h5>(.*)</h5>", Pattern.DOTALL);
    public static final Pattern h6Pattern = Pattern.compile("<h6>(.*)</h6>", Pattern.DOTALL);
    public static final Pattern scriptPattern = Pattern.compile("<sc>(.*)</sc>", Pattern.DOTALL);
    public static final Pattern strikePattern = Pattern.compile("<s>(.*)</s>", Pattern.DOTALL);
    /**
     * Lazy patterns like this are used in while loops, giving one span per pair; e.g. <bs>a</bs> x
     * <bs>b</bs> gets two spans and x stays unstyled.
     */
    public static final Pattern boldSpanPattern = Pattern.compile("<bs>(.*?)</bs>", Pattern.DOTALL);
    public static final Pattern fontPattern = Pattern.compile("<f>(.*)</f>", Pattern.DOTALL);
    public static final Pattern boldPattern = Pattern.compile("<b>(.*?)</b>", Pattern.DOTALL);
    public static final Pattern underlinePattern = Pattern.compile("<u>(.*?)</u>", Pattern.DOTALL);
    public static final Pattern anchorPattern = Pattern.compile("<a>(.*)</a>", Pattern.DOTALL);
    public static final Pattern regularPattern = Pattern.compile("<r>(.*?)</r>", Pattern.DOTALL);
    public static final Pattern greyPattern = Pattern.compile("<g>(.*)</g>", Pattern.DOTALL);
    public static final Pattern hrefPattern = Pattern.compile("<href=(.*)>(.*)</href>", Pattern.DOTALL);
    /**
     * Matches a self-closing tag such as <icon=name/> and captures the name before any spaces and
     * the slash.
     */
    public static final Pattern iconPattern = Pattern.compile("<icon=(.+?)\\s*[/]>", Pattern.DOTALL);
    /**
     * Group 1 is the color text up to the first >, which formatText passes to resolveColor.
     */
    public static final Pattern colorPattern = Pattern.compile("<color=([^>]*)>(.*)</color>", Pattern.DOTALL);
    public static final Pattern screenTitlePattern = Pattern.compile("<screen_title>(.*)</screen_title>", Pattern.DOTALL);
    public static final Pattern itemPattern = Pattern.compile("<item>(.*)</item>", Pattern.DOTALL);
    public static final Pattern remarkPattern = Pattern.compile("<remark>(.*)</remark>", Pattern.DOTALL);
    public static final Pattern remarkBoldPattern = Pattern.compile("<remark_bold>(.*)</remark_bold>", Pattern.DOTALL);
    /**
     * Matches any <...> with no > inside and is used last to delete every tag, known or not.
     */
    public static final Pattern tagPattern;

    public static final float defaultIndent = 8;

    /**
     * Set once fonts are loaded; later initFonts calls return at once.
     */
    public static boolean initialized = false;
    public static float scale;

    static {
        // Compiled but never stored.
        Pattern.compile("(</.>|<.>)|<..>|</..>|<....>|</....>|<......_.....>|</......_.....>|</href>", Pattern.DOTALL);
        tagPattern = Pattern.compile("<[^>]+>", Pattern.DOTALL);
        // Fonts load when the class is first used, so BaseApplication.instance must already be set
        // by then.
        initFonts(BaseApplication.instance);
        scale = 1;
    }

    public static SpannableStringBuilder formatText(int defaultColor, CharSequence str, String defaultStyle) {
        if (str == null) {
            return null;
        }
        // Wrapping lets the default style reuse the tag matchers: style B puts <b> and </b> around
        // the whole text.
        if (defaultStyle != null && defaultStyle.length() > 0) {
            String styleTag = defaultStyle.toString().toLowerCase(Locale.ENGLISH);
            str = "<" + styleTag + ">" + str.toString() + "</" + styleTag + ">";
        }
        // <br> becomes a newline and <tab> two spaces. <brs> becomes a #brs# marker framed by
        // newlines, which the loop below styles; e.g. a<brs>b becomes a, newline, #brs#, newline,
        // b.
        String replaced = str.toString().replace("<br>", "\n").toString().replace("<brs>", "\n#brs#\n").toString().replace("<tab>", "  ");
        // A zero defaultColor means none was given. The body color is then used for the regular
        // style, and no overall color span is added at the end.
        int textColor = defaultColor == 0 ? COLOR.TEXT_BODY : defaultColor;
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(replaced);
        // The regular style covers the whole text only when no style, u or regular is requested;
        // other default styles rely on their own tag.
        if (TextUtils.isEmpty(defaultStyle) || defaultStyle.toString().equalsIgnoreCase("u") || defaultStyle.toString().equalsIgnoreCase("regular")) {
            Style.REGULAR.apply(spannableStringBuilder, textColor);
        }
        // Each icon tag is replaced by a single space carrying the icon span.
        Matcher matcher = iconPattern.matcher(spannableStringBuilder);
        // Each replace shortens the text, so the matcher is rebuilt over the new text and the
        // search resumes one past the inserted space. E.g. a 12-character icon tag at index 5
        // becomes one space at 5, and the next search starts at 6.
        for (int startIndex = 0; matcher.find(startIndex); startIndex = matcher.start() + 1, matcher = iconPattern.matcher(spannableStringBuilder)) {
            String matchedIconName = matcher.group(1);
            spannableStringBuilder.replace(matcher.start(), matcher.end(), " ");
            var icon = UiUtils.getTintedDrawableByName(0, matchedIconName);
            // start() still gives the match start after the replace, so the icon span covers
            // exactly the inserted space.
            spannableStringBuilder.setSpan(new IconSpan(icon), matcher.start(), matcher.start() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Each heading kind is styled once, tags included; the tag text itself goes in the final
        // strip.
        Matcher h1Matcher = h1Pattern.matcher(spannableStringBuilder);
        if (h1Matcher.find()) {
            Style.H.apply(spannableStringBuilder, h1Matcher.start(0), h1Matcher.end(0));
        }
        Matcher h2Matcher = h2Pattern.matcher(spannableStringBuilder);
        if (h2Matcher.find()) {
            Style.H2.apply(spannableStringBuilder, h2Matcher.start(0), h2Matcher.end(0));
        }
        Matcher h3Matcher = h3Pattern.matcher(spannableStringBuilder);
        if (h3Matcher.find()) {
            Style.H3.apply(spannableStringBuilder, h3Matcher.start(0), h3Matcher.end(0));
        }
        Matcher h4Matcher = h4Pattern.matcher(spannableStringBuilder);
        if (h4Matcher.find()) {
            Style.H4.apply(spannableStringBuilder, h4Matcher.start(0), h4Matcher.end(0));
        }
        Matcher h5Matcher = h5Pattern.matcher(spannableStringBuilder);
        if (h5Matcher.find()) {
            Style.H5.apply(spannableStringBuilder, h5Matcher.start(0), h5Matcher.end(0));
        }
        Matcher h6Matcher = h6Pattern.matcher(spannableStringBuilder);
        if (h6Matcher.find()) {
            Style.H6.apply(spannableStringBuilder, h6Matcher.start(0), h6Matcher.end(0));
        }
        Matcher scriptMatcher = scriptPattern.matcher(spannableStringBuilder);
        if (scriptMatcher.find()) {
            Style.SC.apply(spannableStringBuilder, scriptMatcher.start(0), scriptMatcher.end(0));
        }
        int strokeIndex = spannableStringBuilder.toString().indexOf("#brs#", 0);
        while (strokeIndex >= 0) {
            try {
                // Five spaces replace the five-character marker, so no offsets shift. The style
                // runs from the newline before to just past the newline after; e.g. marker at 2 in
                // a, newline, #brs#, newline, b styles 1 to 8.
                spannableStringBuilder.replace(strokeIndex, strokeIndex + 5, "     ");
                Style.EXTRA_S.apply(spannableStringBuilder, strokeIndex - 1, strokeIndex + 6);
                strokeIndex = spannableStringBuilder.toString().indexOf("#brs#", strokeIndex + 1);
            } catch (Exception e) {
                break;
            }
        }
        Matcher strikeMatcher = strikePattern.matcher(spannableStringBuilder);
        if (strikeMatcher.find()) {
            Style.S.apply(spannableStringBuilder, strikeMatcher.start(0), strikeMatcher.end(0));
        }
        Matcher boldSpanMatcher = boldSpanPattern.matcher(spannableStringBuilder);
        // The text does not change inside this loop, so one matcher walks all pairs in order.
        while (boldSpanMatcher.find()) {
            Style.BS.apply(spannableStringBuilder, boldSpanMatcher.start(0), boldSpanMatcher.end(0));
        }
        Matcher boldMatcher = boldPattern.matcher(spannableStringBuilder);
        while (boldMatcher.find()) {
            Style.B.apply(spannableStringBuilder, boldMatcher.start(0), boldMatcher.end(0));
        }
        Matcher fontMatcher = fontPattern.matcher(spannableStringBuilder);
        if (fontMatcher.find()) {
            Style.F.apply(spannableStringBuilder, fontMatcher.start(0), fontMatcher.end(0));
        }
        Matcher underlineMatcher = underlinePattern.matcher(spannableStringBuilder);
        while (underlineMatcher.find()) {
            Style.U.apply(spannableStringBuilder, underlineMatcher.start(0), underlineMatcher.end(0));
        }
        Matcher anchorMatcher = anchorPattern.matcher(spannableStringBuilder);
        if (anchorMatcher.find()) {
            Style.A.apply(spannableStringBuilder, anchorMatcher.start(0), anchorMatcher.end(0));
        }
        Matcher screenTitleMatcher = screenTitlePattern.matcher(spannableStringBuilder);
        if (screenTitleMatcher.find()) {
            Style.SCREEN_TITLE.apply(spannableStringBuilder, screenTitleMatcher.start(0), screenTitleMatcher.end(0));
        }
        Matcher itemMatcher = itemPattern.matcher(spannableStringBuilder);
        if (itemMatcher.find()) {
            Style.ITEM.apply(spannableStringBuilder, itemMatcher.start(0), itemMatcher.end(0));
        }
        Matcher remarkMatcher = remarkPattern.matcher(spannableStringBuilder);
        if (remarkMatcher.find()) {
            Style.REMARK.apply(spannableStringBuilder, remarkMatcher.start(0), remarkMatcher.end(0));
        }
        Matcher remarkBoldMatcher = remarkBoldPattern.matcher(spannableStringBuilder);
        if (remarkBoldMatcher.find()) {
            Style.REMARK_BOLD.apply(spannableStringBuilder, remarkBoldMatcher.start(0), remarkBoldMatcher.end(0));
        }
        Matcher hrefMatcher = hrefPattern.matcher(spannableStringBuilder);
        if (hrefMatcher.find()) {
            var hrefTag = spannableStringBuilder.subSequence(hrefMatcher.start(0), hrefMatcher.end(0)).toString();
            String foundUrl = hrefTag.substring(6, hrefTag.indexOf(">"));
            spannableStringBuilder.setSpan(new URLSpan("https://" + foundUrl), hrefMatcher.start(0), hrefMatcher.end(0), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            // Hides the "<href=...>" part of the link.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(0, true), hrefMatcher.start(0), hrefMatcher.start(0) + foundUrl.length() + 7, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        Matcher colorMatcher = colorPattern.matcher(spannableStringBuilder);
        if (colorMatcher.find()) {
            // Resolved with -1 as fallback, so an unknown name or bad hex colors the match -1,
            // opaque white as an ARGB int.
            var colorStr = spannableStringBuilder.subSequence(colorMatcher.start(1), colorMatcher.end(1)).toString();
            var colorValue = resolveColor(-1, colorStr);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(colorValue), colorMatcher.start(0), colorMatcher.end(0), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        int h3CloseIndex = spannableStringBuilder.toString().indexOf("</h3>");
        // Only a </h3> with more than five characters after it is rewritten. The five-character
        // newline, spaces, newline replacement keeps offsets and gets extra line spacing. E.g.
        // <h3>T</h3>body has the close at 5 and length 14, and 5 < 9 so it is replaced; a heading
        // that ends the text keeps its tag for the final strip.
        if (h3CloseIndex > 0 && h3CloseIndex < spannableStringBuilder.length() - 5) {
            spannableStringBuilder.replace(h3CloseIndex, h3CloseIndex + 5, "\n   \n");
            LineSpacingSpan lineSpacingSpan = new LineSpacingSpan(8f, 0f);
            spannableStringBuilder.setSpan(lineSpacingSpan, h3CloseIndex, h3CloseIndex + 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        if (defaultColor != 0) {
            // Laid after the tag colors, over the whole text, only when the caller gave a color.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(defaultColor), 0, spannableStringBuilder.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        Matcher regularMatcher = regularPattern.matcher(spannableStringBuilder);
        // Regular tags are styled after the color spans, one R style per pair.
        while (regularMatcher.find()) {
            Style.R.apply(spannableStringBuilder, regularMatcher.start(0), regularMatcher.end(0));
        }
        Matcher greyMatcher = greyPattern.matcher(spannableStringBuilder);
        if (greyMatcher.find()) {
            // Runs greedily from the first <g> to the last </g>.
            spannableStringBuilder.setSpan(new ForegroundColorSpan(COLOR.TEXT_SECONDARY), greyMatcher.start(0), greyMatcher.end(0), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Strip every remaining tag.
        Matcher removeMatcher = tagPattern.matcher(spannableStringBuilder);
        // Each deletion shifts the text and later spans, so the matcher is reset and searches from
        // the start again. Spans laid over a tag and its content keep just the content. Any <...>
        // in plain text is removed too, e.g. 1 < 2 > 0 loses < 2 >.
        while (removeMatcher.find()) {
            spannableStringBuilder.replace(removeMatcher.start(), removeMatcher.end(), "");
            removeMatcher.reset(spannableStringBuilder);
        }
        return spannableStringBuilder;
    }

    /**
     * Synchronized with the initialized flag, so fonts load once even with concurrent callers; a
     * null argument falls back to BaseApplication.instance.
     */
    public static synchronized void initFonts(BaseApplication baseApplication) {
        if (initialized) {
            return;
        }
        if (baseApplication == null) {
            baseApplication = BaseApplication.instance;
        }
        baseApplication.getAssets();
        AppFonts.regular = ResourcesCompat.getFont(baseApplication, R.font.dordanor_font);
        AppFonts.bold = ResourcesCompat.getFont(baseApplication, R.font.dordanor_font_bold);
        AppFonts.semibold = ResourcesCompat.getFont(baseApplication, R.font.dordanor_font_semibold);
        // The role fields share three loaded fonts: bold backs standard and typeface, regular
        // backs alternate, default and field, and semibold backs accent and badge.
        AppFonts.standard = AppFonts.typeface = AppFonts.bold;
        AppFonts.alternate = AppFonts.defaultTypeface = AppFonts.fieldTypeface = AppFonts.regular;
        AppFonts.accent = AppFonts.badgeTypeface = AppFonts.semibold;
        initialized = true;
    }

    public static boolean isRtl() {
        // A prefix test on the current language code, so any code starting with he or ar counts as
        // right-to-left.
        return StringsLocalizer.getLang().startsWith("he") || StringsLocalizer.getLang().startsWith("ar");
    }

    public static int resolveColor(int defColor, String hexColorCode) {
        try {
            // A string starting with # goes to Color.parseColor, e.g. #FF0000. Any other string is
            // upper-cased and read as a static int field of COLOR by reflection, e.g.
            // text_secondary reads COLOR.TEXT_SECONDARY.
            if (hexColorCode.startsWith("#")) {
                defColor = Color.parseColor(hexColorCode);
            } else {
                defColor = COLOR.class.getDeclaredField(hexColorCode.toUpperCase(Locale.ENGLISH)).getInt(COLOR.class);
            }
        } catch (Exception e) {
            // Unknown color: keep the default.
        }
        return defColor;
    }
}
