/*
 * toStableValue wraps a serializer in NullableSerializer unless its descriptor already accepts
 * null. resolveTextDefaults returns a new TextStyleBundle in which each unset span and paragraph
 * attribute is replaced by a fixed default, with the layout direction deciding the text direction.
 * Platform styles and lineHeightStyle are copied unchanged.
 */
package unnamed;

public abstract class TextDefaults
{
    public static final SchemaRegistry2 toStableValue(SchemaRegistry2 constraintSetProducer) {
        if (constraintSetProducer.getDescriptor().isNullable()) {  // already accepts null
            return constraintSetProducer;
        }
        return new NullableSerializer(constraintSetProducer);
    }

    public static final TextStyleBundle resolveTextDefaults(TextStyleBundle textStyleBundle, LayoutDirection layoutDirection) {
        Object defaultStyle = TextStyleBundle.defaultStyle;
        SpanStyleSpec spanStyle = textStyleBundle.spanStyle;
        ForegroundStyle defaultForeground = SpanDefaults.defaultForeground;
        // The unspecified foreground is matched with equals, then swapped for the shared default.
        ForegroundStyle foreground = spanStyle.foreground;
        if (foreground.equals(UnspecifiedForeground.unspecified)) {
            foreground = SpanDefaults.defaultForeground;
        }
        long fontSize = spanStyle.fontSize;
        UnitType[] unitTypes = TextUnits.unitTypes;
        // Only bits 32 to 39 are tested. When they are all zero, the packed size counts as unset
        // and the default size is used. The same test is applied to letter spacing and line height
        // below.
        if ((fontSize & 1095216660480L) == 0) {
            fontSize = SpanDefaults.defaultFontSize;
        }
        FontWeightSpec fontWeight = spanStyle.fontWeight;
        if (fontWeight == null) {
            fontWeight = FontWeightSpec.normal;
        }
        FontStyleSpec fontStyleSpec = spanStyle.fontStyle;
        // A missing style becomes value 0 and a missing synthesis 65535. Both are wrapped in new
        // objects whether or not they were set.
        int fontStyleValue = fontStyleSpec != null ? fontStyleSpec.styleValue : 0;
        FontStyleSpec fontStyle = new FontStyleSpec(fontStyleValue);
        FontSynthesisSpec fontSynthesisSpec = spanStyle.fontSynthesis;
        int fontSynthesisValue = fontSynthesisSpec != null ? fontSynthesisSpec.synthesisValue : 65535;
        FontSynthesisSpec fontSynthesis = new FontSynthesisSpec(fontSynthesisValue);
        FontFamilySpec fontFamily = spanStyle.fontFamily;
        if (fontFamily == null) {
            fontFamily = FontFamilySpec.defaultFamily;
        }
        String fontFeatureSettings = spanStyle.fontFeatureSettings;
        if (fontFeatureSettings == null) {
            fontFeatureSettings = "";
        }
        long letterSpacing = spanStyle.letterSpacing;
        if ((letterSpacing & 1095216660480L) == 0) {
            letterSpacing = SpanDefaults.defaultLetterSpacing;
        }
        BaselineShiftSpec baselineShiftSpec = spanStyle.baselineShift;
        float shift = baselineShiftSpec != null ? baselineShiftSpec.multiplier : 0.0f;
        BaselineShiftSpec baselineShift = new BaselineShiftSpec(shift);
        GeometricTransform textGeometricTransform = spanStyle.geometricTransform;
        if (textGeometricTransform == null) {
            textGeometricTransform = GeometricTransform.identity;
        }
        LocaleListSpec localeList = spanStyle.localeList;
        if (localeList == null) {
            LocaleListSpec localeDefaults = LocaleListSpec.defaults;
            // With no locale list, the current locales are read at resolution time.
            localeList = LocaleLists.current();
        }
        long background = spanStyle.background;
        // The value 16 marks an unset background.
        if (background == 16) {
            background = SpanDefaults.defaultBackground;
        }
        DecorationSpec decoration = spanStyle.decoration;
        if (decoration == null) {
            decoration = DecorationSpec.noDecoration;
        }
        ShadowSpec shadow = spanStyle.shadow;
        if (shadow == null) {
            shadow = ShadowSpec.noShadow;
        }
        // Copied as is, including null.
        PlatformSpanSpec platformSpanStyle = spanStyle.platformSpanStyle;
        DrawStyleSpec drawStyle = spanStyle.drawStyle;
        if (drawStyle == null) {
            drawStyle = FillStyle.fill;
        }
        SpanStyleSpec resolvedSpanStyle = new SpanStyleSpec(foreground, fontSize, fontWeight, fontStyle, fontSynthesis, fontFamily, fontFeatureSettings, letterSpacing, baselineShift, textGeometricTransform, localeList, background, decoration, shadow, platformSpanStyle, drawStyle);
        ParagraphSpec paragraphStyle = textStyleBundle.paragraphStyle;
        int defaultValue = ParagraphDefaults.unspecifiedValue;
        int textAlign = paragraphStyle.textAlign;
        // Starts at 5, which is the result when the stored direction is 3 and the layout is Rtl.
        int textDirection = 5;
        // Integer.MIN_VALUE marks an unset alignment, resolved to 5.
        if (textAlign == Integer.MIN_VALUE) {
            textAlign = 5;
        }
        int directionValue = paragraphStyle.textDirection;
        // Stored direction 3 with Ltr gives 4, with Rtl gives 5. An unset direction gives 1 for
        // Ltr and 2 for Rtl. Any other stored value, such as 2, is kept.
        if (directionValue == 3) {
            switch (layoutDirection) {
                case Ltr:
                    textDirection = 4;
                    break;
                case Rtl:
                    break;
                default:
                    ThrowHelpers.unexpectedBranch();
                    // An unexpected layout direction is passed to unexpectedBranch, and if that
                    // returns the method yields null.
                    return null;
            }
        } else if (directionValue == Integer.MIN_VALUE) {
            switch (layoutDirection) {
                case Ltr:
                    textDirection = 1;
                    break;
                case Rtl:
                    textDirection = 2;
                    break;
                default:
                    ThrowHelpers.unexpectedBranch();
                    return null;
            }
        } else {
            textDirection = directionValue;
        }
        long lineHeight = paragraphStyle.lineHeight;
        if ((lineHeight & 1095216660480L) == 0) {
            lineHeight = ParagraphDefaults.defaultLineHeight;
        }
        TextIndentSpec textIndent = paragraphStyle.textIndent;
        if (textIndent == null) {
            textIndent = TextIndentSpec.noIndent;
        }
        PlatformParagraphSpec platformParagraphStyle = paragraphStyle.platformParagraphStyle;
        LineHeightStyleSpec lineHeightStyle = paragraphStyle.lineHeightStyle;
        int lineBreak = paragraphStyle.lineBreak;
        // 0 means unset and becomes LineBreakSpec.simple. An unset hyphens value
        // (Integer.MIN_VALUE) becomes 1.
        if (lineBreak == 0) {
            lineBreak = LineBreakSpec.simple;
        }
        int hyphens = paragraphStyle.hyphens;
        if (hyphens == Integer.MIN_VALUE) {
            hyphens = 1;
        }
        TextMotionSpec textMotion = paragraphStyle.textMotion;
        if (textMotion == null) {
            textMotion = TextMotionSpec.staticMotion;
        }
        ParagraphSpec resolvedParagraphStyle = new ParagraphSpec(textAlign, textDirection, lineHeight, textIndent, platformParagraphStyle, lineHeightStyle, lineBreak, hyphens, textMotion);
        // The input bundle's platformTextStyle is carried over unchanged.
        return new TextStyleBundle(resolvedSpanStyle, resolvedParagraphStyle, textStyleBundle.platformTextStyle);
    }
}
