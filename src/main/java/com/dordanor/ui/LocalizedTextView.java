/*
 * Text view that localizes its text, turns line-break tags into newlines and converts a small set
 * of tags into spans. Text arrives through XML attributes, setFormattedText or setActivationText;
 * normalizeBreaks sets hasMarkup when closing or <brs> tags appear, and applyMarkup then strips
 * the tags while attaching spans from markupRules. hideWhenEmpty decides whether empty text hides
 * the view.
 */
package com.dordanor.ui;

import unnamed.Strings;



import com.dordanor.Utilities.StringsLocalizer;
import kotlin.jvm.functions.Function0;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

import androidx.appcompat.widget.AppCompatTextView;

import com.dordanor.colorize.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.sequences.SequencesKt;
import kotlin.text.MatchGroup;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import unnamed.DefaultProvider;
import unnamed.StyledTextFormatter;

public class LocalizedTextView extends AppCompatTextView {
    /**
     * Read from the markup attribute and also turned on by normalizeBreaks; after construction
     * nothing in this class sets it back to false, so later texts keep going through applyMarkup.
     */
    public boolean hasMarkup;
    /**
     * Every constructor path ends in the three-argument constructor, which overwrites this from
     * the hideWhenEmpty attribute with false as its default.
     */
    public boolean hideWhenEmpty = true;

    /**
     * applyMarkup runs these rules in list order, so <brs> is handled after all the paired tags.
     */
    public static final List<Pair<Regex, List<Function0>>> markupRules;

    public LocalizedTextView(@NonNull final Context context) {
        this(context, null);
    }

    public LocalizedTextView(@NonNull final Context context, @Nullable final AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public LocalizedTextView(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Uses defStyleAttr as the default style, so a theme style such as the button style can
        // supply these attributes too.
        final TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.LocalizedTextView,
                defStyleAttr,
                0
        );

        try {
            hasMarkup = array.getBoolean(R.styleable.LocalizedTextView_markup, false);
            hideWhenEmpty = array.getBoolean(R.styleable.LocalizedTextView_hideWhenEmpty, false);

            // Read after hasMarkup and hideWhenEmpty so that both already apply when the XML text
            // goes through setFormattedText with no format arguments.
            final String text = array.getString(R.styleable.LocalizedTextView_localizedText);

            if (text != null) {
                setFormattedText(text);
            }

            if (array.getBoolean(R.styleable.LocalizedTextView_underline, false)) {
                setUnderline(true);
            }

            // Checked again here because setFormattedText only runs when the localized text
            // attribute is present; otherwise the view hides if no text was set another way.
            if (hideWhenEmpty) {
                setVisibility(
                        TextUtils.isEmpty(getText()) ? GONE : VISIBLE
                );
            }
        } finally {
            array.recycle();
        }
    }

    // Bit 2 of defaultsMask drops the given attrs; the style is always the text view style.
    public LocalizedTextView(
            @NonNull final Context context,
            @Nullable final AttributeSet attrs,
            final int defaultsMask,
            final int marker) {
        this(context, (defaultsMask & 2) != 0 ? null : attrs, android.R.attr.textViewStyle);
    }

    /**
     * Returns an empty string for null or empty input. <br> becomes a newline, while <brs> keeps
     * its tag but gets a newline on each side so the <brs>(\n) rule can match the tag with the
     * newline after it; "a<brs>b" becomes "a\n<brs>\nb".
     */
    public final String normalizeBreaks(final String text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        String context = text.replace("<br>", "\n");

        // Any closing tag marks the text for markup processing.
        if (context.contains("</")) {
            hasMarkup = true;
        }

        if (context.contains("<brs>")) {
            context = context.replace("<brs>", "\n<brs>\n");
            hasMarkup = true;
        }

        return context;
    }

    /**
     * In the layout editor the text is only passed through String.format; at run time
     * Strings.localize receives the text and args. Null text is treated as empty.
     */
    public final void setFormattedText(final String text, final Object... args) {
        final String formatted =
                normalizeBreaks(
                        isInEditMode()
                                ? String.format(text != null ? text : "", args)
                                : Strings.localize(text != null ? text : "", args)
                );

        setText(formatted);

        // Visibility follows the raw text argument, not the formatted result, so a non-empty input
        // that formats to empty still leaves the view visible.
        if (hideWhenEmpty) {
            setVisibility(
                    text == null || text.length() == 0 ? GONE : VISIBLE
            );
        }

        // Markup runs after setText because applyMarkup reads the current text back through
        // getText().
        if (hasMarkup) applyMarkup();
    }

    /**
     * Each map key found in the activation template is replaced by its value in map iteration
     * order; in edit mode {PRICE} mapped to 4.99 gives "Activate for 4.99".
     */
    public final void setActivationText(@NonNull final Map<String, String> args) {
        final String context = isInEditMode()
                ? normalizeBreaks("Activate for {PRICE}")
                : normalizeBreaks(StringsLocalizer
                .localize("Activate for {PRICE}"));

        String finalText = context;

        for (final Map.Entry<String, String> entry : args.entrySet()) {
            finalText = finalText.replace(entry.getKey(), entry.getValue());
        }

        setText(finalText);

        // The template is never empty, so the view is simply shown.
        if (hideWhenEmpty) setVisibility(VISIBLE);
        if (hasMarkup) applyMarkup();
    }

    /**
     * Rebuilds the current text as a spannable; for each rule it finds the matches, attaches each
     * factory's span over the captured group, then deletes the surrounding tag text. Text without
     * '<' is left untouched.
     */
    public final void applyMarkup() {
        if (!getText().toString().contains("<")) return;

        final SpannableStringBuilder builder = new SpannableStringBuilder(getText());

        for (final Pair<Regex, List<Function0>> rule : markupRules) {
            final Regex pattern = rule.getFirst();

            if (builder.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + builder.length());
            }

            // Number of tag characters already removed from the builder for this rule.
            int i = 0;

            // Matches are found on the builder as it stands when the rule starts, so their
            // positions ignore deletions made during this rule; sorting by start index ensures the
            // running shift i only counts tags before the current match.
            for (final MatchResult match : CollectionsKt.sortedWith(
                            SequencesKt.toList(pattern.findAll(builder.toString(), 0)),
                            new Comparator<MatchResult>() {
                                @Override
                                public int compare(MatchResult a, MatchResult b) {
                                    return Integer.compare(a.getRange().getFirst(), b.getRange().getFirst());
                                }
                            }
                    )) {
                final MatchGroup group = match.getGroups().get(1);

                // A null group is skipped without changing the text or the shift.
                if (group == null) continue;

                // getLast is inclusive, hence the +1 when forming the end-exclusive span and
                // delete bounds.
                final int contentStart = group.getRange().getFirst();
                final int contentEnd = group.getRange().getLast();

                for (final Function0 transform : rule.getSecond()) {
                    final Object span = transform.invoke();

                    // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
                    builder.setSpan(
                            span,
                            contentStart - i,
                            contentEnd + 1 - i,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }

                final IntRange fullRange = match.getRange();
                final int fullStart = fullRange.getFirst();
                final int fullEnd = fullRange.getLast();

                // Characters removed for this match are the opening plus the closing tag; for
                // "<b>hi</b>" at index 0, content is 3..4 and the full match 0..8, so offset is 3
                // + 4 = 7.
                final int offset =
                        (contentStart - fullStart) +
                        (fullEnd - contentEnd);

                final int newEnd = contentEnd + 1;
                final int preStart = fullStart;
                final int preEnd = contentStart;

                // The closing tag is deleted first so the opening tag's positions stay valid for
                // the second delete; for "<b>hi</b>" this removes 5..9 and then 0..3, leaving "hi"
                // with its span moved to 0..2.
                builder.delete(newEnd - i, fullEnd + 1 - i);

                builder.delete(preStart - i, preEnd - i);

                // For the <brs>(\n) rule the closing part is empty, so only the tag is removed and
                // the span stays on the newline after it.
                i += offset;
            }
        }

        // Setting the builder as text keeps the spans that were attached.
        setText(builder);
    }

    /**
     * Puts the icon on the right in right-to-left layouts and on the left otherwise, at its
     * intrinsic size; the other compound drawables are cleared.
     */
    public final void setLeadingIcon(@DrawableRes final int resId) {
        if (StyledTextFormatter.isRtl()) {
            setCompoundDrawablesWithIntrinsicBounds(0,0, resId, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(resId, 0,0, 0);
        }
    }

    /**
     * Only the underline bit changes; all other paint flags are kept.
     */
    public final void setUnderline(final boolean enabled) {
        setPaintFlags(enabled ?
                getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG :
                getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    static {
        // Each rule pairs a tag pattern with the span factories applied to the tagged content.
        markupRules = Arrays.asList(
            new Pair<Regex, List<Function0>>(
                new Regex("<b>(.*?)</b>"),
                Collections.<Function0>singletonList(
                        new DefaultProvider(18)
                )
            ),
            new Pair<Regex, List<Function0>>(
                    new Regex("<r>(.*?)</r>"),
                    Collections.<Function0>singletonList(
                            new DefaultProvider(19)
                    )
            ),
            new Pair<Regex, List<Function0>>(
                    new Regex("<u>(.*?)</u>"),
                    Collections.<Function0>singletonList(
                            new DefaultProvider(20)
                    )
            ),
            new Pair<Regex, List<Function0>>(
                    new Regex("<a>(.*?)</a>"),
                    Arrays.<Function0>asList(
                            new DefaultProvider(21),
                            new DefaultProvider(22)
                    )
            ),
            new Pair<Regex, List<Function0>>(
                    new Regex("<brs>(\n)"),
                    Collections.<Function0>singletonList(
                            new DefaultProvider(23)
                    )
            )
        );
    }
}
