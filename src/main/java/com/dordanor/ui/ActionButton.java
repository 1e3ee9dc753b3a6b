/*
 * Text view styled as a button that, when its label wraps onto several lines, tightens its
 * horizontal padding and measures again so the label can fit on one line, stopping at a minimum
 * padding read from resources.
 */
package com.dordanor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.dordanor.colorize.R;

public final class ActionButton extends LocalizedTextView {
    // Bit 2 of defaultsMask drops the given attrs; the style is always the button style.
    public ActionButton(Context context, AttributeSet attrs, int defaultsMask) {
        super(
                context,
                (defaultsMask & 2) != 0 ? null : attrs,
                R.attr.dordanorButtonStyle
        );
    }

    public ActionButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The shrink pass is skipped only when the parent gives an exact or at-most width of zero,
        // where no padding change could help.
        if (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.UNSPECIFIED ||
                View.MeasureSpec.getSize(widthMeasureSpec) != 0) {
            if (getLineCount() > 1) {
                int padding = getPaddingStart() - 5;

                final float minTextHorizontalPadding =
                        getContext().getResources().getDimension(R.dimen.min_text_horizontal_padding);

                if (padding > minTextHorizontalPadding) {
                    // Shrink the horizontal padding and measure again until the text fits on one line.
                    setPadding(padding, getPaddingTop(), padding, getPaddingBottom());

                    // measure() re-enters onMeasure, so each pass removes 5 more pixels; with a
                    // start padding of 24 and a minimum of 12 the padding goes to 19, then 14,
                    // then stops because 9 is not above 12.
                    measure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        }
    }
}
