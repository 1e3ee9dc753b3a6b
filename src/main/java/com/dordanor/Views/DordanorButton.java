/*
 * Label subclass used as a button. It defaults to the H5 style, reads an optional text color from
 * the DordanorButton styleable and passes it to StyleGuide.styleButton, and narrows its horizontal
 * padding while the text wraps onto several lines.
 */
package com.dordanor.Views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.dordanor.base.R;

public class DordanorButton extends Label {
    public DordanorButton(Context context) {
        this(context, null);
    }

    public DordanorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero width under an AT_MOST or EXACTLY spec leaves nothing to fit, so the padding loop
        // is skipped.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED && MeasureSpec.getSize(widthMeasureSpec) == 0) {
            return;
        }
        if (getLineCount() > 1) {
            int leftPadding = getPaddingStart() - 5;
            if (((float) leftPadding) > getContext().getResources().getDimension(R.dimen.buttonMinPadding)) {
                setPadding(leftPadding, getPaddingTop(), leftPadding, getPaddingBottom());
                // Re-measuring re-enters onMeasure, so both sides lose 5 px per pass until the
                // text fits on one line or the next step would not exceed buttonMinPadding.
                measure(widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    public DordanorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        int textColor = 0;
        if (getStyle() == null) {
            setStyle(StyleGuide.Style.H5);
        }
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DordanorButton, defStyleAttr, 0);
        try {
            // A missing color attribute leaves 0, which is still passed to styleButton.
            textColor = a.getColor(R.styleable.DordanorButton_color, 0);
        } finally {
            a.recycle();
        }
        StyleGuide.styleButton(this, textColor);
    }
}
