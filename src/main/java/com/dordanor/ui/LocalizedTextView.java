package com.dordanor.ui;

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

import unnamed.AppRadioButton;
import unnamed.CollectionUtils2;
import unnamed.DefaultProvider;
import unnamed.FloatSupplier;
import unnamed.IndexSelector;
import unnamed.IntRange;
import unnamed.ListUtils;
import unnamed.MatchGroup;
import unnamed.MatchResultItem;
import unnamed.MatchSequence;
import unnamed.OffsetPair;
import unnamed.ResultTransform;
import unnamed.SequenceBuilder;
import unnamed.SerializablePattern;
import unnamed.StringReplacer;
import unnamed.StringSplitter;
import unnamed.StyledTextFormatter;
import unnamed.StyleableAttrs;
import unnamed.Strings;
import unnamed.TaskDispatcher;

public class LocalizedTextView extends AppRadioButton {
    public boolean hasMarkup;
    public boolean hideWhenEmpty = true;

    public static final List<OffsetPair> markupRules;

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

        final TypedArray array = context.getTheme().obtainStyledAttributes(
                attrs,
                StyleableAttrs.localizedTextView,
                defStyleAttr,
                0
        );

        try {
            // Indices are positions in StyleableAttrs.localizedTextView: 0 hides the view when
            // empty, 1 enables markup, 2 underlines and 3 is the text.
            hasMarkup = array.getBoolean(1, false);
            // A missing attribute resets the field's default of true to false.
            hideWhenEmpty = array.getBoolean(0, false);

            final String text = array.getString(3);

            if (text != null) {
                // Both flags must be read first, because setFormattedText uses them for visibility
                // and markup.
                setFormattedText(text);
            }

            if (array.getBoolean(2, false)) {
                setUnderline(true);
            }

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
     * Null or empty input gives "". "<br>" becomes a newline. "<brs>" is wrapped in newlines so
     * that the "<brs>(\n)" rule can match, e.g. "a<brs>b" becomes "a\n<brs>\nb".
     */
    public final String normalizeBreaks(final String text) {
        if (text == null || text.length() == 0) {
            return "";
        }

        String context = StringReplacer.replace(text, "<br>", "\n");

        // hasMarkup is only ever set here, never cleared.
        if (StringSplitter.contains("</", context)) {
            hasMarkup = true;
        }

        if (StringSplitter.contains("<brs>", context)) {
            context = StringReplacer.replace(context, "<brs>", "\n<brs>\n");
            hasMarkup = true;
        }

        return context;
    }

    public final void setFormattedText(final String text, final Object... args) {
        final String formatted =
                normalizeBreaks(
                        isInEditMode()
                                ? String.format(text != null ? text : "", args)
                                : Strings.localize(text != null ? text : "", args)
                );

        setText(formatted);

        // Visibility follows the raw argument, so a non-empty key that formats to empty text stays
        // visible.
        if (hideWhenEmpty) {
            setVisibility(
                    text == null || text.length() == 0 ? GONE : VISIBLE
            );
        }

        if (hasMarkup) applyMarkup();
    }

    public final void setActivationText(@NonNull final Map<String, String> args) {
        final String context = isInEditMode()
                ? normalizeBreaks("Activate for {PRICE}")
                : normalizeBreaks(Strings
                .localize("Activate for {PRICE}"));

        String finalText = context;

        // Each key is replaced literally, so a key of "{PRICE}" is swapped for its value.
        for (final Map.Entry<String, String> entry : args.entrySet()) {
            finalText = StringReplacer.replace(finalText, entry.getKey(), entry.getValue());
        }

        setText(finalText);

        if (hideWhenEmpty) setVisibility(VISIBLE);
        if (hasMarkup) applyMarkup();
    }

    public final void applyMarkup() {
        // Text without '<' has no tags and is left as it is.
        if (!StringSplitter.contains("<", getText())) return;

        final SpannableStringBuilder builder = new SpannableStringBuilder(getText());

        // Rules run in list order. Each rule matches against text from which earlier rules' tags
        // are already removed.
        for (final OffsetPair rule : markupRules) {
            final SerializablePattern pattern = (SerializablePattern) rule.pattern;

            if (builder.length() < 0) {
                throw new IndexOutOfBoundsException("Start index out of bounds: 0, input length: " + builder.length());
            }

            // Number of tag characters already removed from the builder for this rule.
            int i = 0;

            // The shift i assumes matches arrive in ascending position order, with positions taken
            // before any deletion.
            for (final MatchResultItem match : (List<MatchResultItem>) CollectionUtils2.sortedWith(
                            (Iterable) SequenceBuilder.toList(
                                    new MatchSequence(new TaskDispatcher(13, pattern, builder), ResultTransform.INSTANCE, 1)),
                            new IndexSelector(25)
                    )) {
                final MatchGroup group = match.groups.get(1);

                if (group == null) continue;

                // Range ends are inclusive, hence the +1 below.
                final int contentStart = group.range.start;
                final int contentEnd = group.range.end;

                for (final FloatSupplier transform : (List<FloatSupplier>) rule.actions) {
                    final Object span = transform.invoke();

                    builder.setSpan(
                            span,
                            contentStart - i,
                            contentEnd + 1 - i,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                    );
                }

                final IntRange fullRange = match.fullRange();
                final int fullStart = fullRange.start;
                final int fullEnd = fullRange.end;

                // Characters of both tags. For "<b>hi</b>" at 0, the full range is 0..8 and the
                // content is 3..4, so 3 + 4 = 7 are removed, leaving "hi".
                final int offset =
                        (contentStart - fullStart) +
                        (fullEnd - contentEnd);

                final int newEnd = contentEnd + 1;
                final int preStart = fullStart;
                final int preEnd = contentStart;

                // The closing tag is deleted first so the indices of the opening tag stay valid.
                // The builder shifts the spans already set to follow the deletions.
                builder.delete(newEnd - i, fullEnd + 1 - i);

                builder.delete(preStart - i, preEnd - i);

                i += offset;
            }
        }

        setText(builder);
    }

    public final void setLeadingIcon(@DrawableRes final int resId) {
        // In right-to-left layouts the leading side is the right.
        if (StyledTextFormatter.isRtl()) {
            setCompoundDrawablesWithIntrinsicBounds(0,0, resId, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(resId, 0,0, 0);
        }
    }

    public final void setUnderline(final boolean enabled) {
        // Only the underline bit is changed; the other paint flags are kept.
        setPaintFlags(enabled ?
                getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG :
                getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }

    static {
        // Each rule pairs a tag pattern with the span factories applied to the tagged content.
        markupRules = ListUtils.listOf(new OffsetPair[]{
            new OffsetPair(
                new SerializablePattern("<b>(.*?)</b>"),
                ListUtils.singletonList(
                        new DefaultProvider(18)
                )
            ),
            new OffsetPair(
                    new SerializablePattern("<r>(.*?)</r>"),
                    ListUtils.singletonList(
                            new DefaultProvider(19)
                    )
            ),
            new OffsetPair(
                    new SerializablePattern("<u>(.*?)</u>"),
                    ListUtils.singletonList(
                            new DefaultProvider(20)
                    )
            ),
            new OffsetPair(
                    new SerializablePattern("<a>(.*?)</a>"),
                    ListUtils.listOf(new FloatSupplier[]{
                            new DefaultProvider(21),
                            new DefaultProvider(22)
                    })
            ),
            new OffsetPair(
                    new SerializablePattern("<brs>(\n)"),
                    ListUtils.singletonList(
                            new DefaultProvider(23)
                    )
            )
        });
    }
}
