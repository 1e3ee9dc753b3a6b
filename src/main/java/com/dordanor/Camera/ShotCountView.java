/*
 * Lays out a column of labels for a scrolling shot count, with three visible slots plus one extra
 * above and one below. setOffset tracks a fractional position and flags when its integer part
 * changes. The layout gives each label a slot one third of the view's height.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.dordanor.UIUtils;
import com.dordanor.Views.Label;

public class ShotCountView extends ViewGroup {
    private static final int VISIBLE_LABELS_COUNT = 3;

    /**
     * Holds two more than are visible, so one label can sit just above the visible area and one
     * just below.
     */
    private Label[] mLabels = new Label[VISIBLE_LABELS_COUNT + 2];

    private float mOffset = 0.0f;
    private float mOffsetDelta = 0.0f;

    public ShotCountView(Context context) {
        this(context, null);
    }

    public ShotCountView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ShotCountView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public ShotCountView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);

        for (int i = 0; i < mLabels.length; ++i) {
            Label label = new Label(context);
            mLabels[i] = label;
            addView(label);
        }
    }

    private void updatePositions() {
    }

    private void updateTexts() {
    }

    public float getOffset() {
        return mOffset;
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int labelHeight = Math.round(getHeight() / (float)VISIBLE_LABELS_COUNT);
        // Starts one slot above the top. For a height of 300, slots begin at y = -100, 0, 100, 200
        // and 300, so the first and last labels lie outside the view.
        int y = -labelHeight;
        for (int i = 0; i < mLabels.length; ++i, y += labelHeight) {
            Label label = mLabels[i];
            UIUtils.layoutCenterInRect(0, y, width, y + label.getMeasuredHeight(), label);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        // Uses integer division here but rounding in onLayout; for a height of 200 the label limit
        // is 66 while slots are 67 apart.
        int heightSpec = MeasureSpec.makeMeasureSpec(height / VISIBLE_LABELS_COUNT, MeasureSpec.AT_MOST);

        for (int i = 0; i < mLabels.length; ++i) {
            Label label = mLabels[i];
            label.measure(widthSpec, heightSpec);
        }
    }

    public void setOffset(float offset) {
        if (mOffset != offset) {
            // Keeps the change since the previous offset.
            mOffsetDelta = offset - mOffset;

            // True when the integer part changes, e.g. 1.8 to 2.1, but not 2.1 to 2.9.
            boolean changeTexts = Math.floor(offset) != Math.floor(mOffset);
            mOffset = offset;

            if (changeTexts) {
                updateTexts();
            }

            updatePositions();
        }
    }
}
