/*
 * Converts a small tag markup (such as <h2>, <b>, <sc>, <icon=name/> and <color=name>) into an
 * Android Spannable, and holds the fonts, sizes, colors and spacing the UI draws with. Every
 * formatting entry point ends in formatText. That method rewrites line-break tokens, then lets
 * Style objects attach FontSpan, LineSpacingSpan, IconSpan and platform spans over ranges that
 * still include the tags. Last, it deletes the tags, so each span shrinks onto its visible text.
 * init loads the typefaces and margin sizes once and must run before any Style builds a FontSpan.
 * fontScale is read on every apply.
 */
package com.dordanor.Views;


import com.dordanor.Utilities.StringsLocalizer;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.MetricAffectingSpan;
import android.text.style.ReplacementSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import java.lang.reflect.Field;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.dordanor.colorize.R;

import unnamed.BaseApplication;
import unnamed.UiUtils;

import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;

public final class StyleGuide {
    public static float baseTextSize = 15.0F;
    public static float baseSpacing = 8.0F;

    /**
     * Set by the first init call so that later calls return at once; init is synchronized, so
     * concurrent first calls load the fonts only once.
     */
    private static boolean initialized = false;

    /**
     * Multiplier applied to every dp text size at the moment a Style is applied. It is 0.85 after
     * static initialization, and setFontScale multiplies 0.85 by the given scale, so earlier
     * Spannables keep their old sizes.
     */
    public static float fontScale;

    /**
     * Builds the result in one SpannableStringBuilder. Tags stay in the text while spans are set
     * over "<tag>...</tag>" ranges, and the final anyTag loop deletes them. Because a deletion
     * shrinks any span that covers it, each style ends up over the inner text only. Null text
     * returns null; a color of 0 means "no override".
     */
    public static Spannable formatText(@Nullable CharSequence text, @Nullable CharSequence styleName, int color) {
        if (text == null) return null;

        // A style name wraps the whole text in that tag, so the matching pattern below styles it.
        // For example, "H2" with "Hi" becomes "<h2>Hi</h2>" and picks up Style.H2. Names with no
        // pattern are stripped at the end and leave the text unstyled.
        if (styleName != null && styleName.length() > 0) {
            String styleL = styleName.toString().toLowerCase(Locale.ENGLISH);
            text = "<".concat(styleL).concat(">").concat(text.toString()).concat("</").concat(styleL).concat(">");
        }
        // "<br>" becomes a newline and "<tab>" becomes two spaces. "<brs>" becomes newline,
        // "#brs#", newline; the marker is blanked and shrunk further down to make a short gap
        // line.
        CharSequence inputToSpannable = text.toString().replaceAll("<br>", "\n");
        inputToSpannable = inputToSpannable.toString().replaceAll("<brs>", "\n#brs#\n");
        inputToSpannable = inputToSpannable.toString().replaceAll("<tab>", "  ");
        // textColor is used only by the REGULAR base style. The other styles use their
        // defaultColor, and a non-zero color is laid over everything later.
        final int textColor = (color == 0) ? COLOR.TEXT_BODY : color;
        final SpannableStringBuilder retVal = new SpannableStringBuilder(inputToSpannable);

        // The regular font base is set only when there is no style name, or the name is "u" or
        // "regular". Other names rely solely on their tag's style.
        if (TextUtils.isEmpty(styleName) || styleName.toString().equalsIgnoreCase("u") || styleName.toString().equalsIgnoreCase("regular")) {
            Style.REGULAR.apply(retVal, textColor);
        }
        // Each "<icon=name/>" (spaces before the slash allowed) is replaced by one space carrying
        // an IconSpan. The search resumes just after that space. reset is needed because the
        // replace changed the text the matcher scans. The drawable must be non-null, since
        // IconSpan sets its bounds.
        final Matcher scIcon = iconPattern.matcher(retVal);
        int start = 0;
        while (scIcon.find(start)) {
            CharSequence cSeq = retVal.subSequence(scIcon.start(), scIcon.end());
            String source = cSeq.toString();
            String iconName = scIcon.group(1);
            retVal.replace(scIcon.start(), scIcon.end(), " ");
            Drawable d = UiUtils.getTintedDrawableByName(0, iconName);
            retVal.setSpan(new IconSpan(d), scIcon.start(), scIcon.start() + 1, SPAN_INCLUSIVE_EXCLUSIVE);
            start = scIcon.start() + 1;
            scIcon.reset(retVal);
        }

        // The heading patterns, and every pattern below that is tested with a single find, style
        // only their first match. Their ".*" is greedy, so "<h>a</h> x <h>b</h>" gets one span
        // running from the first "<h>" to the last "</h>". These calls pass no color, so each
        // style's defaultColor applies, for example TITLE for headings.
        final Matcher h1 = h1Pattern.matcher(retVal);
        if (h1.find()) {
            Style.H.apply(retVal, h1.start(0), h1.end(0));
        }
        final Matcher h2 = h2Pattern.matcher(retVal);
        if (h2.find()) {
            Style.H2.apply(retVal, h2.start(0), h2.end(0));
        }
        final Matcher h3 = h3Pattern.matcher(retVal);
        if (h3.find()) {
            Style.H3.apply(retVal, h3.start(0), h3.end(0));
        }
        final Matcher h4 = h4Pattern.matcher(retVal);
        if (h4.find()) {
            Style.H4.apply(retVal, h4.start(0), h4.end(0));
        }
        final Matcher h5 = h5Pattern.matcher(retVal);
        if (h5.find()) {
            Style.H5.apply(retVal, h5.start(0), h5.end(0));
        }
        final Matcher h6 = h6Pattern.matcher(retVal);
        if (h6.find()) {
            Style.H6.apply(retVal, h6.start(0), h6.end(0));
        }
        final Matcher sc = scPattern.matcher(retVal);
        if (sc.find()) {
            Style.SC.apply(retVal, sc.start(0), sc.end(0));
        }
        // With "a<brs>b", the text is "a\n#brs#\nb", so off is 2. The five marker characters
        // become five spaces, and EXTRA_S covers indices 1 to 7: both newlines and the spaces. The
        // replacement has the same length, so no other span moves. Any exception ends the loop
        // with the remaining markers left in place.
        int off = retVal.toString().indexOf("#brs#", 0);
        while (off >= 0) {
            try {
                retVal.replace(off, off + 5, "     ");
                Style.EXTRA_S.apply(retVal, off - 1, off + 6);
                off = retVal.toString().indexOf("#brs#", off + 1);
            } catch (Exception e) {
                break;
            }
        }
        final Matcher s = smallPattern.matcher(retVal);
        if (s.find()) {
            Style.S.apply(retVal, s.start(0), s.end(0));
        }
        // <bs>, <b>, <u> and <r> use reluctant patterns inside while loops, so each pair is styled
        // separately. Setting spans does not change the text, so these matchers need no reset.
        final Matcher bs = boldSmallPattern.matcher(retVal);
        while (bs.find()) {
            Style.BS.apply(retVal, bs.start(0), bs.end(0));
        }
        final Matcher b = boldPattern.matcher(retVal);
        while (b.find()) {
            Style.B.apply(retVal, b.start(0), b.end(0));
        }
        final Matcher fancy = fancyPattern.matcher(retVal);
        if (fancy.find()) {
            Style.F.apply(retVal, fancy.start(0), fancy.end(0));
        }
        final Matcher u = underlinePattern.matcher(retVal);
        while (u.find()) {
            Style.U.apply(retVal, u.start(0), u.end(0));
        }
        final Matcher a = anchorPattern.matcher(retVal);
        if (a.find()) {
            Style.A.apply(retVal, a.start(0), a.end(0));
        }

        final Matcher screenTitle = screenTitlePattern.matcher(retVal);
        if (screenTitle.find()) {
            Style.SCREEN_TITLE.apply(retVal, screenTitle.start(0), screenTitle.end(0));
        }
        final Matcher item = itemPattern.matcher(retVal);
        if (item.find()) {
            Style.ITEM.apply(retVal, item.start(0), item.end(0));
        }
        final Matcher remark = remarkPattern.matcher(retVal);
        if (remark.find()) {
            Style.REMARK.apply(retVal, remark.start(0), remark.end(0));
        }
        final Matcher remarkBold = remarkBoldPattern.matcher(retVal);
        if (remarkBold.find()) {
            Style.REMARK_BOLD.apply(retVal, remarkBold.start(0), remarkBold.end(0));
        }

        final Matcher href = hrefPattern.matcher(retVal);
        if (href.find()) {
            CharSequence cSeq = retVal.subSequence(href.start(0), href.end(0));
            String source = cSeq.toString();
            String url = source.substring(6, source.indexOf(">"));
            retVal.setSpan(new URLSpan("https://" + url), href.start(0), href.end(0), SPAN_INCLUSIVE_EXCLUSIVE);
            retVal.setSpan(new AbsoluteSizeSpan(0, true), href.start(0), href.start(0) + url.length() + 7, SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Group 1 is a COLOR field name matched case-insensitively, for example "<color=primary>"
        // gives COLOR.PRIMARY. Unknown names give white.
        final Matcher hColor = colorPattern.matcher(retVal);
        if (hColor.find()) {
            CharSequence colorCs = retVal.subSequence(hColor.start(1), hColor.end(1));
            String colorS = colorCs.toString();
            int theColor = colorFromName(colorS);
            retVal.setSpan(new ForegroundColorSpan(theColor), hColor.start(0), hColor.end(0), SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Only the first "</h3>" with text after it is swapped for "\n   \n". This is the same
        // five characters long, so spans already set keep their offsets, and the 8 dp
        // LineSpacingSpan sizes that blank line. Because the tag is replaced rather than stripped,
        // a gap line follows the heading.
        off = retVal.toString().indexOf("</h3>");
        if (off > 0 && off < retVal.length() - 5) {
            retVal.replace(off, off + 5, "\n   \n");
            retVal.setSpan(new LineSpacingSpan(8f, 0f), off, off + 5, SPAN_INCLUSIVE_EXCLUSIVE);
        }


        // A non-zero caller color is laid over the entire text, on top of the colors set by
        // earlier spans; <r> and <g> spans are added after it.
        if (color != 0) {
            retVal.setSpan(new ForegroundColorSpan(color), 0, retVal.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        }
        final Matcher r = replacePattern.matcher(retVal);
        while (r.find()) {
            Style.R.apply(retVal, r.start(0), r.end(0));
        }
        final Matcher sed = greenPattern.matcher(retVal);
        if (sed.find()) {
            retVal.setSpan(new ForegroundColorSpan(COLOR.TEXT_SECONDARY), sed.start(0), sed.end(0), SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // Removes every "<...>" run, including tags no pattern handled. Any text between a "<" and
        // the next ">" is removed as well. The matcher is reset after each deletion because the
        // text shrank.
        final Matcher anyTag = anyTagPattern.matcher(retVal);
        while (anyTag.find()) {
            retVal.replace(anyTag.start(), anyTag.end(), "");
            anyTag.reset(retVal);
        }

        return retVal;
    }

    // Uses the markup formatter only when the text contains a closing tag
    public static Spannable styleText(CharSequence text, int color) {
        // Text without any "</" gets only the regular font over its full length. The builder is a
        // Spannable, so this call resolves to apply(Spannable, int) rather than the CharSequence
        // overload.
        if (text.toString().contains("</")) {
            return formatColored(text, color);
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        return Style.REGULAR.apply(builder, color);
    }

    @Nullable
    public static Spannable formatPlain(@Nullable CharSequence text) {
        // Color 0 makes formatText fall back to TEXT_BODY for the regular base and skip the
        // whole-text color span.
        return formatText(text, null, 0);
    }

    /** The text with its markup styled, in that color (the toolbar title). */
    public static Spannable formatMarkup(@Nullable CharSequence text, int color) {
        return formatColored(text, color);
    }

    public static Spannable formatColored(@Nullable CharSequence text, int color) {
        return formatText(text, null, color);
    }

    public static boolean isRtl() {
        // Decided by the prefix of the language string that StringsLocalizer.getLang returns: "he"
        // or "ar" count as right-to-left.
        return StringsLocalizer.getLang().startsWith("he") || StringsLocalizer.getLang().startsWith("ar");
    }

    /**
     * A single span that sets typeface, letter spacing, color and dp text size on the paint, and
     * also adjusts the line's descent. Every Style with its own font builds one of these. The
     * shown constructors always set hasColor and hasTextSize, so a color of 0 paints the text
     * transparent rather than leaving it unchanged.
     */
    public static class FontSpan extends MetricAffectingSpan implements LineHeightSpan.WithDensity {
        private Typeface typeface;
        private float letterSpacing;
        @ColorInt
        int color;
        private float textSize;
        private boolean hasTextSize;
        private Paint.FontMetricsInt fontMetrics = new Paint.FontMetricsInt();
        private float lineDescent;
        private boolean hasColor;

        /**
         * textSize is in dp and is capped at 45 before any scaling; applyStyle multiplies it by
         * the paint density. lineDescent is also in dp, and 0 means "use the default per
         * typeface".
         */
        public FontSpan(final Typeface type, final float letterSpacing, @ColorInt final int color, final float textSize, float lineDescent) {
            super();
            typeface = type;
            this.letterSpacing = letterSpacing;
            this.color = color;
            this.hasColor = true;
            this.textSize = textSize;
            this.textSize = Math.min(this.textSize, 45);
            this.hasTextSize = true;
            this.lineDescent = lineDescent;
        }

        public FontSpan(final Typeface type, final float letterSpacing, @ColorInt final int color, final float textSize) {
            this(type, letterSpacing, color, textSize, 0);
        }

        /**
         * Fakes whatever style bits the paint's previous typeface had that the new one lacks. For
         * example, an old BOLD (1) and a new NORMAL (0) give fake = 1 & ~0 = 1, so fake bold is
         * switched on; a lost italic becomes a -0.25 skew. Size example: 15 dp × 0.85 at density 2
         * gives 25.5 px.
         */
        private void applyStyle(TextPaint p) {
            if (p == null) {
                return;
            }

            int old = (p.getTypeface() == null) ? 0 : p.getTypeface().getStyle();
            int fake = old & ~typeface.getStyle();
            if ((fake & Typeface.BOLD) != 0) {
                p.setFakeBoldText(true);
            }

            if ((fake & Typeface.ITALIC) != 0) {
                p.setTextSkewX(-0.25f);
            }

            p.setTypeface(typeface);
            p.setLetterSpacing(letterSpacing);
            p.setSubpixelText(true);
            if (hasColor) {
                p.setColor(color);
            }
            if (hasTextSize) {
                p.setTextSize(textSize * p.density);
            }
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm, TextPaint paint) {
            if (lineDescent != 0) {
                fm.descent = Math.round(lineDescent * paint.density);
            } else if (start == 0) {
                paint.getFontMetricsInt(fontMetrics);
                fm.descent = fontMetrics.descent;
            }
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            float descent = lineDescent;
            if (lineDescent == 0) {
                if (typeface == Typefaces.typefaceLight) {
                    descent = 5;
                } else if (typeface == Typefaces.typefaceRegular) {
                    descent = 6;
                } else {
                    descent = 7;
                }
            }
            fm.descent = UiUtils.dipToPxRounded(descent, BaseApplication.instance);
        }

        /**
         * Same effect as setColor; both overwrite the color the next draw applies.
         */
        public void setColor2(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        @Override
        public void updateDrawState(TextPaint p) {
            applyStyle(p);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            applyStyle(p);
        }
    }

    /**
     * Forces a dp text size and, when descent is zero or positive, a dp descent on the lines it
     * covers. formatText uses (8, 0) on the blank line after an h3, so at density 3 that line is
     * drawn at 24 px with no descent.
     */
    public static final class LineSpacingSpan extends MetricAffectingSpan implements LineHeightSpan.WithDensity {
        private float textSize;
        private float descent;

        public LineSpacingSpan(float textSize, float descent) {
            this.textSize = textSize;
            this.descent = descent;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setTextSize(textSize * ds.density);
        }

        @Override
        public void updateMeasureState(TextPaint p) {
            p.setTextSize(textSize * p.density);
        }

        @Override
        public void chooseHeight(final CharSequence text, final int start, final int end, final int spanstartv, final int v, final Paint.FontMetricsInt fm, final TextPaint paint) {
            if (descent >= 0) {
                fm.descent = Math.round(descent * paint.density);
            }
        }

        @Override
        public void chooseHeight(CharSequence text, int start, int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
            if (descent >= 0) {
                fm.descent = UiUtils.dipToPxRounded(descent, BaseApplication.instance);
            }
        }
    }

    /**
     * Draws a drawable in place of the single space formatText puts where an icon tag was. The
     * span is as wide as the drawable's intrinsic width.
     */
    public static class IconSpan extends ReplacementSpan {
        private final Drawable icon;

        public IconSpan(Drawable d) {
            icon = d;
            icon.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            // The y argument is the baseline, so translating by y minus the height puts the icon's
            // bottom edge on the baseline.
            Rect b = icon.getBounds();
            canvas.save();
            canvas.translate(x, y - b.height());
            icon.draw(canvas);
            canvas.restore();
        }

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Rect b = icon.getBounds();
            if (fm != null) {
                fm.ascent = -b.height();
                fm.descent = 0;

                fm.top = fm.ascent;
                fm.bottom = 0;
            }

            return b.width();
        }
    }

    /**
     * Filled by init. Light and regular are loaded from the same font resource; FontSpan compares
     * these fields by reference.
     */
    public static final class Typefaces {
        public static Typeface typefaceLight = null;
        public static Typeface typefaceBold = null;
        public static Typeface typefaceRegular = null;
    }

    /**
     * Float pixel values from UiUtils.dipToPx for 16, 24 and 56 dp; the half margin is the 16 dp
     * result divided by 2.
     */
    public static final class DpSizes {
        public static float dpMargin;
        public static float dpHalfMargin;
        public static float dpIcon;
        public static float dpTouchTarget;
    }

    /**
     * Rounded pixel versions of the same sizes. The half margin uses integer division, so a 45 px
     * margin gives 22.
     */
    public static final class PixelSizes {
        public static int pixelMargin;
        public static int pixelHalfMargin;
        public static int pixelIcon;
        public static int pixelTouchTarget;
    }

    /**
     * Read once from integer resources when the class is first used, so BaseApplication.instance
     * must already exist. Styles treat each value as a dp text size times fontScale: a value of 20
     * gives 17 dp at the default scale.
     */
    public static final class IntResources {
        private static final int intMax = getResInt(R.integer.max);
        private static final int intBlackTransparent = getResInt(R.integer.black_transparent);
        private static final int intBackground = getResInt(R.integer.background);
        private static final int intIconSmall = getResInt(R.integer.icon_small);
        private static final int intIconLarge = getResInt(R.integer.icon_large);
        private static final int intItem = getResInt(R.integer.item);
        private static final int intTitle = getResInt(R.integer.title);
        private static final int intSubtitle = getResInt(R.integer.subtitle);
        private static final int intHeading3 = getResInt(R.integer.heading3);
        private static final int intHeading4 = getResInt(R.integer.heading4);
        private static final int intHeading5 = getResInt(R.integer.heading5);
        private static final int intHeading6 = getResInt(R.integer.heading6);

        private static int getResInt(int resId) {
            return BaseApplication.instance.getResources().getInteger(resId);
        }
    }

    /**
     * Every resource color is resolved once at class initialization, without a theme, through the
     * one-argument getColor. colorByName looks these fields up by name through reflection.
     */
    public static final class COLOR {
        public static final int TRANSPARENT = 0;
        public static final int BLACK = 0xFF000000;
        public static final int WHITE = 0xFFFFFFFF;
        private static final float LIGHT_STATUS_VIB = 0.6f;
        private static final float LIGHT_STATUS_SAT = 0.1f;
        public static final int PRIMARY = getColor(R.color.primary);
        public static final int BACKGROUND_LIGHT = getColor(R.color.background_light);
        public static final int BACKGROUND_ALBUM_VIEW = getColor(R.color.background_album_view);
        public static final int BACKGROUND_DARK = getColor(R.color.background_dark);
        public static final int LIGHT_BG_MINIAPPS = getColor(R.color.light_bg_miniapps);
        public static final int TITLE = getColor(R.color.title);
        public static final int TEXT_BODY = getColor(R.color.text_body);
        public static final int TEXT_SECONDARY = getColor(R.color.text_secondary);
        public static final int TEXT_ACCENT = getColor(R.color.text_accent);
        public static final int ELEMENT = getColor(R.color.element);
        public static final int SEPARATOR = getColor(R.color.separator);
        /**
         * Alias holding the same value as SEPARATOR.
         */
        public static final int SEPERATOR = COLOR.SEPARATOR;
        public static final int BLACK_TRANSPARENT = getColor(R.color.black_transparent);
        public static final int BACKGROUND_TRANSPARENT = getColor(R.color.background_transparent);
        public static final int POPUP_BACKGROUND = getColor(R.color.popup_background);
        public static final int POPUP_ICON = getColor(R.color.popup_icon);
        public static final int TOUCH_INDICATOR_LIGHT = getColor(R.color.touch_indicator_light);
        public static final int TOUCH_INDICATOR_DARK = getColor(R.color.touch_indicator_dark);
        public static final int CAMERA_BUTTONS = getColor(R.color.camera_buttons);
        public static final int FANCY_ANIM_BG = getColor(R.color.fancy_anim_bg);
        public static final int FANCY_ANIM_COLOR = getColor(R.color.fancy_anim_color);
        public static final int DISABLED_TEXT = getColor(R.color.disabled_text);
        public static final int DISABLED_BUTTON_LIGHT = getColor(R.color.disabled_button_light);
        public static final int DISABLED_BUTTON_DARK = getColor(R.color.disabled_button_dark);
        public static final int SHARPY = getColor(R.color.sharpy);
        public static final int DARK_SURFACE = getColor(R.color.dark_surface);

        private static int getColor(int resId) {
            return BaseApplication.instance.getResources().getColor(resId);
        }

        /**
         * Light means saturation below 0.1 and value at least 0.6. White (s 0, v 1) qualifies; a
         * fully saturated color (s 1) does not, however bright.
         */
        public static boolean isLightStatusColor(int color) {
            float[] hsv = new float[3];
            android.graphics.Color.colorToHSV(color, hsv);
            return hsv[1] < LIGHT_STATUS_SAT && hsv[2] >= LIGHT_STATUS_VIB;
        }
    }

    /**
     * Each spacing is its base value times 0.7, for example spacing12 = 2 × 0.7 = 1.4 dp and
     * spacing19 = 24 × 0.7 = 16.8 dp.
     */
    public static final class Spacing {

        private static final float scaleDp(float spacing) {
            return spacing * 0.7f;
        }

        public static final float spacing1 = scaleDp(1f);
        public static final float spacing2 = scaleDp(2f);
        public static final float spacing3 = scaleDp(1f);
        public static final float spacing4 = scaleDp(3f);
        public static final float spacing5 = scaleDp(3f);
        public static final float spacing6 = scaleDp(4f);
        public static final float spacing7 = scaleDp(5f);
        public static final float spacing8 = scaleDp(5f);
        public static final float spacing9 = scaleDp(8f);
        public static final float spacing10 = scaleDp(8f);
        public static final float spacing11 = scaleDp(8f);
        public static final float spacing12 = scaleDp(2f);
        public static final float spacing13 = scaleDp(9f);
        public static final float spacing14 = scaleDp(12f);
        public static final float spacing15 = scaleDp(16f);
        public static final float spacing16 = scaleDp(16f);
        public static final float spacing17 = scaleDp(16f);
        public static final float spacing18 = scaleDp(24f);
        public static final float spacing19 = scaleDp(24f);
    }

    public abstract static class Style {
        static {
            // Using a nested class does not run StyleGuide's static block, so the styles would
            // read Typefaces before init loads them. They are loaded here first.
            init(BaseApplication.instance);
        }

        /**
         * Regular font at the intBlackTransparent size with a fixed 7.5 dp line descent.
         * formatText puts it under the whole text as the base layer.
         */
        public static final Style REGULAR = new Style() {
            @Override
            public Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceRegular, 0, color, StyleGuide.IntResources.intBlackTransparent * fontScale, 7.5f), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * Builds exactly the same span as REGULAR.
         */
        public static final Style REGULAR_LIGHT = new Style() {
            @Override
            public Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceRegular, 0, color, StyleGuide.IntResources.intBlackTransparent * fontScale, 7.5f), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * H through H6 all default to TITLE color, which formatText relies on because it applies
         * them without a color. Bold or regular typeface and the size resource vary per level, and
         * H2 and H4 also fix the line descent.
         */
        public static final Style H = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TITLE;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, color, IntResources.intTitle * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        public static final Style H2 = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TITLE;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, color, IntResources.intSubtitle * fontScale, 7), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        public static final Style H3 = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TITLE;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, color, IntResources.intHeading3 * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        public static final Style H4 = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TITLE;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceRegular, 0, color, IntResources.intHeading4 * fontScale, 6), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        public static final Style H5 = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TITLE;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, color, IntResources.intHeading5 * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        public static final Style H6 = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TITLE;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceRegular, 0, color, IntResources.intHeading6 * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * Sets the size as an AbsoluteSizeSpan in dip units, rounded: intMax × 0.85. Its text is
         * then upper-cased in place.
         */
        public static final Style SC = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new AbsoluteSizeSpan(Math.round(StyleGuide.IntResources.intMax * fontScale), true), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                if (s instanceof Editable) {
                    Editable sEditable = (Editable) s;
                    // Upper-cases only the text outside tags and the "#brs#" marker, e.g. "<sc>"
                    // stays "<sc>". The final strip removes the tags because it matches any
                    // "<...>". This only happens for Editable input, which formatText always passes.
                    sEditable.replace(start, end, upperOutsideTags(sEditable.subSequence(start, end).toString()));
                }
                return s;
            }
        };

        /**
         * Bold at 4 dp × fontScale with the same descent and color 0, so the blank "<brs>" gap
         * line is short and its spaces are transparent: 3.4 dp at the default scale.
         */
        public static final Style EXTRA_S = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, 0, 4 * fontScale, 4 * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        public static final Style BS = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, color, StyleGuide.IntResources.intMax * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * Light typeface at the intMax size; S and REMARK point to this same instance.
         */
        public static final Style REMARK = new Style() {
            @Override
            public Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceLight, 0, color, StyleGuide.IntResources.intMax * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * Alias of BS, so <remark_bold> and <bs> render identically.
         */
        public static final Style REMARK_BOLD = Style.BS;

        public static final Style S = Style.REMARK;

        /**
         * Bold counterpart of REGULAR, with the same size and 7.5 dp descent; SCREEN_TITLE is this
         * same instance.
         */
        public static final Style B = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceBold, 0, color, StyleGuide.IntResources.intBlackTransparent * fontScale, 7.5f), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * Regular font plus underline, in the passed color, which defaults to TEXT_SECONDARY.
         */
        public static final Style F = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.TEXT_SECONDARY;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                REGULAR.apply(s, color, start, end);

                s.setSpan(new UnderlineSpan(), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * Regular font plus underline. The PRIMARY foreground span is always added, whatever color
         * the regular font was given.
         */
        public static final Style A = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.PRIMARY;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                REGULAR.apply(s, color, start, end);
                s.setSpan(new UnderlineSpan(), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                s.setSpan(new ForegroundColorSpan(COLOR.PRIMARY), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };
        /**
         * Changes only the foreground to PRIMARY, leaving font and size to the spans beneath.
         */
        public static final Style R = new Style() {
            @Override
            public int defaultColor() {
                return COLOR.PRIMARY;
            }

            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new ForegroundColorSpan(COLOR.PRIMARY), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };
        public static final Style U = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new UnderlineSpan(), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };
        /**
         * Calls REGULAR.apply_internal directly, skipping apply's null check, so s must be
         * non-null here.
         */
        public static final Style REGULAR_U = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                REGULAR.apply_internal(s, color, start, end);
                s.setSpan(new UnderlineSpan(), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };
        public static final Style SCREEN_TITLE = B;

        public static final Style ITEM = new Style() {
            @Override
            protected Spannable apply_internal(Spannable s, int color, int start, int end) {
                s.setSpan(new FontSpan(Typefaces.typefaceRegular, 0, color, StyleGuide.IntResources.intItem * fontScale), start, end, SPAN_INCLUSIVE_EXCLUSIVE);
                return s;
            }
        };

        /**
         * All public overloads end here. A null Spannable returns null before any style code runs,
         * and otherwise the same instance comes back with spans added.
         */
        @Nullable
        public Spannable apply(@Nullable Spannable s, int color, final int start, final int end) {
            if (s == null) {
                return null;
            }
            return apply_internal(s, color, start, end);
        }

        /**
         * Without a color the style's own defaultColor is used, which is how formatText gets TITLE
         * headings and PRIMARY links.
         */
        @Nullable
        public Spannable apply(@Nullable Spannable s, final int start, final int end) {
            return apply(s, defaultColor(), start, end);
        }

        @Nullable
        public Spannable apply(@Nullable Spannable s, int color) {
            if (s == null) {
                return null;
            }
            return apply(s, color, 0, s.length());
        }

        @Nullable
        public Spannable apply(@Nullable Spannable s) {
            return apply(s, defaultColor());
        }

        /**
         * Wraps plain text in a new SpannableStringBuilder so a span can be set. A caller holding
         * a Spannable reaches the Spannable overload instead.
         */
        @Nullable
        Spannable apply(@Nullable CharSequence s, int color) {
            if (s == null) {
                return null;
            }
            return apply(new SpannableStringBuilder(s), color);
        }

        public int defaultColor() {
            return COLOR.TEXT_BODY;
        }

        abstract protected Spannable apply_internal(final Spannable s, int color, final int start, final int end);
    }

    /**
     * Patterns written with ".*" are greedy and are used with one find; those with ".*?" are
     * reluctant and are looped per pair. DOTALL lets a tag's content span newlines, including
     * those made from "<br>".
     */
    private static final Pattern h1Pattern = Pattern.compile("<h>(.*)</h>", Pattern.DOTALL);
    private static final Pattern h2Pattern = Pattern.compile("<h2>(.*)</h2>", Pattern.DOTALL);
    private static final Pattern h3Pattern = Pattern.compile("<h3>(.*)</h3>", Pattern.DOTALL);
    private static final Pattern h4Pattern = Pattern.compile("<h4>(.*)</h4>", Pattern.DOTALL);
    private static final Pattern h5Pattern = Pattern.compile("<h5>(.*)</h5>", Pattern.DOTALL);
    private static final Pattern h6Pattern = Pattern.compile("<h6>(.*)</h6>", Pattern.DOTALL);
    private static final Pattern scPattern = Pattern.compile("<sc>(.*)</sc>", Pattern.DOTALL);
    private static final Pattern smallPattern = Pattern.compile("<s>(.*)</s>", Pattern.DOTALL);
    private static final Pattern boldSmallPattern = Pattern.compile("<bs>(.*?)</bs>", Pattern.DOTALL);
    private static final Pattern fancyPattern = Pattern.compile("<f>(.*)</f>", Pattern.DOTALL);
    public static final Pattern boldPattern = Pattern.compile("<b>(.*?)</b>", Pattern.DOTALL);
    private static final Pattern underlinePattern = Pattern.compile("<u>(.*?)</u>", Pattern.DOTALL);
    private static final Pattern anchorPattern = Pattern.compile("<a>(.*)</a>", Pattern.DOTALL);
    private static final Pattern replacePattern = Pattern.compile("<r>(.*?)</r>", Pattern.DOTALL);
    private static final Pattern greenPattern = Pattern.compile("<g>(.*)</g>", Pattern.DOTALL);
    private static final Pattern hrefPattern = Pattern.compile("<href=(.*)>(.*)</href>", Pattern.DOTALL);
    /**
     * "<icon=star />" gives group 1 "star"; the reluctant group and "\s*" keep the spaces out of
     * the name.
     */
    private static final Pattern iconPattern = Pattern.compile("<icon=(.+?)\\s*[/]>", Pattern.DOTALL);
    private static final Pattern colorPattern = Pattern.compile("<color=([^>]*)>(.*)</color>", Pattern.DOTALL);

    private static final Pattern screenTitlePattern = Pattern.compile("<screen_title>(.*)</screen_title>", Pattern.DOTALL);

    private static final Pattern itemPattern = Pattern.compile("<item>(.*)</item>", Pattern.DOTALL);

    private static final Pattern remarkPattern = Pattern.compile("<remark>(.*)</remark>", Pattern.DOTALL);
    private static final Pattern remarkBoldPattern = Pattern.compile("<remark_bold>(.*)</remark_bold>", Pattern.DOTALL);

    private static final Pattern tagPattern = Pattern.compile("(</.>|<.>)|<..>|</..>|<....>|</....>|<......_.....>|</......_.....>|</href>", Pattern.DOTALL);

    /**
     * Matches any run from "<" to the next ">", which is how formatText strips every remaining tag
     * at the end.
     */
    public static final Pattern anyTagPattern = Pattern.compile("<[^>]+>", Pattern.DOTALL);

    static {
        // Fonts and sizes are loaded before fontScale gets its default. Style's own static block
        // calls init too, and the initialized flag turns the second call into a no-op.
        init(BaseApplication.instance);
        fontScale = 0.85f;
    }

    public static void setFontScale(float scale) {
        fontScale = 0.85f * scale;
    }

    /**
     * A null context falls back to BaseApplication.instance. Sizes are converted with the given
     * context's metrics and stored in shared static fields, so whichever call runs first decides
     * them.
     */
    public static synchronized void init(@Nullable Context context) {
        if (initialized) {
            return;
        }

        if (context == null) {
            context = BaseApplication.instance;
        }

        AssetManager am = context.getAssets();
        Typefaces.typefaceLight = ResourcesCompat.getFont(context, R.font.dordanor_font);
        Typefaces.typefaceBold = ResourcesCompat.getFont(context, R.font.dordanor_font_bold);
        Typefaces.typefaceRegular = ResourcesCompat.getFont(context, R.font.dordanor_font);

        DpSizes.dpMargin = UiUtils.dipToPx(16, context);
        DpSizes.dpHalfMargin = DpSizes.dpMargin / 2;
        DpSizes.dpIcon = UiUtils.dipToPx(24, context);
        DpSizes.dpTouchTarget = UiUtils.dipToPx(56, context);

        PixelSizes.pixelMargin = UiUtils.dipToPxRounded(16, context);
        PixelSizes.pixelHalfMargin = PixelSizes.pixelMargin / 2;
        PixelSizes.pixelIcon = UiUtils.dipToPxRounded(24, context);
        PixelSizes.pixelTouchTarget = UiUtils.dipToPxRounded(56, context);
        initialized = true;
    }

    /**
     * Upper-cases the name in the English locale and reads the matching COLOR field, so
     * "text_body" gives TEXT_BODY. Any exception, including a null or unknown name, returns the
     * default.
     */
    public static int colorByName(String a_name, int a_default_color) {
        Field field = null;
        try {
            field = COLOR.class.getDeclaredField(a_name.toUpperCase(Locale.ENGLISH));
            return field.getInt(COLOR.class);
        } catch (Exception ex) {
            return a_default_color;
        }
    }

    public static int colorFromName(String a_name) {
        return colorByName(a_name, COLOR.WHITE);
    }

    /**
     * With "<b>hi</b> #brs# x" the result is "<b>HI</b> #brs# X": only text between tags and
     * markers is upper-cased, using the default locale's rules.
     */
    private static String upperOutsideTags(String text) {
        StringBuilder out = new StringBuilder(text.length());
        Matcher m = Pattern.compile("<[^>]+>|#brs#").matcher(text);
        int last = 0;
        while (m.find()) {
            out.append(text.substring(last, m.start()).toUpperCase()).append(m.group());
            last = m.end();
        }
        out.append(text.substring(last).toUpperCase());
        return out.toString();
    }

    /**
     * A non-zero color gives a shape with 50 dp on all eight corner radii (x and y for four
     * corners), which makes pill-shaped ends on any button shorter than 100 dp. Zero uses the
     * button_background drawable. Both are wrapped in a RippleDrawable with no mask, then get a
     * 1.4 dp elevation (spacing12) and resource padding truncated to whole pixels.
     */
    public static void styleButton(Label button, int buttonColor) {

        Drawable drawable;
        Context context = button.getContext();
        float buttonRadius = UiUtils.dipToPx(50, context);
        float[] radii = new float[8];
        for (int i = 0; i < 8; i++) {
            radii[i] = buttonRadius;
        }
        if (buttonColor != 0) {
            RoundRectShape r = new RoundRectShape(radii, null, null);
            ShapeDrawable d = new ShapeDrawable(r);
            d.getPaint().setColor(buttonColor);
            drawable = d;
        } else {
            drawable = button.getContext().getDrawable(R.drawable.button_background);
        }
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(COLOR.TOUCH_INDICATOR_DARK), drawable, null));
        button.setElevation(UiUtils.dipToPx(StyleGuide.Spacing.spacing12, button.getContext()));
        button.setGravity(Gravity.CENTER);

        float pixelPadding = context.getResources().getDimension(R.dimen.button_padding_horizontal);
        float pixelPadding2 = context.getResources().getDimension(R.dimen.button_padding_vertical);
        button.setPadding((int) pixelPadding, (int) pixelPadding2, (int) pixelPadding, (int) pixelPadding2);
        button.setClipToOutline(false);
    }

    public static Drawable createBackground(boolean a_inset) {
        // The null arguments and the inset flag are passed as given to
        // UiUtils.createRippleDrawable.
        return UiUtils.createRippleDrawable(null, null, a_inset);
    }

    // Names the other versions' code (the OLD com.dordanor files) uses for the members above.

    public static final Pattern PATTERN_B = boldPattern;

    /**
     * Same Pattern instance as anyTagPattern, so it matches any "<...>" run.
     */
    public static final Pattern PATTERN_TAG = anyTagPattern;

    public static boolean isRTLLanguage() {
        // Same result as isRtl.
        return isRtl();
    }

    public static Spannable formatString(CharSequence text, String styleName, int color) {
        return formatText(text, styleName, color);
    }

    public static Spannable formatString(CharSequence text, int color) {
        return formatText(text, null, color);
    }

    public static Spannable formatString(CharSequence text) {
        // With color 0 this matches formatPlain: TEXT_BODY for the regular base and no whole-text
        // color span.
        return formatText(text, null, 0);
    }

    /** A colour by "#rrggbb" code or COLOR name; def when unknown. */
    public static int stringToColor(String code, int def) {
        // Passes the default first, because resolveColor takes its arguments in the reverse order
        // of this method.
        return unnamed.StyledTextFormatter.resolveColor(def, code);
    }

    public static int stringToColor(String code) {
        // Unknown codes give white, the same fallback colorFromName uses.
        return stringToColor(code, COLOR.WHITE);
    }

    /** Text sizes given in dp are used as they are. */
    public static final float TEXT_SCALE = 1.0f;

    /** Corner radius of small frames, in dp. */
    public static final float CORNER_RADIUS_SMALL = 4.0f;

    public static final class TYPEFACE {
        /**
         * Read from unnamed.AppFonts when this class is first used. These are separate from the
         * Typefaces fields that init fills and FontSpan compares against.
         */
        public static final Typeface DEFAULT = unnamed.AppFonts.regular;
        public static final Typeface DEFAULT_BOLD = unnamed.AppFonts.bold;
        public static final Typeface DEFAULT_SEMI_BOLD = unnamed.AppFonts.semibold;
    }

    /** Elevations in dp. */
    public static final class ELEVATION_DP {
        public static final float BUTTON_RAISED = 2f;
        public static final float APP_BAR = 4f;
        public static final float FLOATING_ACTION = 6f;
        public static final float DIALOG = 24f;
    }

    /** A FontSpan given as (typeface, line descent, colour, size, letter spacing). */
    public static class CustomTypefaceSpan extends FontSpan {
        /**
         * Only reorders the arguments: (tf, 6, c, 14, 0.05f) becomes FontSpan(tf, 0.05f, c, 14,
         * 6), so the 45 dp size cap and the descent rules still apply.
         */
        public CustomTypefaceSpan(Typeface typeface, float lineDescent, int color, float textSize, float letterSpacing) {
            super(typeface, letterSpacing, color, textSize, lineDescent);
        }
    }
}
