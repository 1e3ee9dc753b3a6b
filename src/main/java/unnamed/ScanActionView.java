/*
 * Action tile that centers a camera icon and a "Scan" label as one vertical block and puts a lock
 * badge in the top-right third. onMeasure sizes the three children. onLayout then places them from
 * the label's measured size, the icon's intrinsic drawable size and the view's own width and
 * height.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

public final class ScanActionView extends BaseImageView {
    /**
     * Created in the field initializer, so it exists before the constructor body styles it and
     * adds it as the first child.
     */
    public final LocalizedTextView label = new LocalizedTextView(getContext());
    public final ImageView icon;
    public final ImageView lockIcon;

    @Override
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Spacing of 3 dp rounded to pixels, for example 6 px at density 2.
        int spacing = UiUtils.dipToPxRounded(3.0F, this.getContext());
        LocalizedTextView labelView = this.label;
        int labelHeight = this.label.getMeasuredHeight();
        ImageView iconView = this.icon;
        int contentHeight = labelHeight;
        if (iconView.getDrawable() != null) {
            contentHeight = labelHeight + this.icon.getDrawable().getIntrinsicHeight();
        }

        // Height of the icon-plus-label block: the label height, plus the icon height when a
        // drawable is set, plus two spacings. A 40 px label, a 48 px icon and 6 px spacing give
        // 100.
        contentHeight = contentHeight + 2 * spacing;
        int x;
        int y;
        int width;
        int childWidth;
        if (this.icon.getDrawable() != null) {
            x = (this.getWidth() - this.icon.getDrawable().getIntrinsicWidth()) / 2;
            // The block is centered vertically, so in a 200 px tall view the icon spans 50 to 98.
            y = (this.getHeight() - contentHeight) / 2;
            width = this.getWidth();
            childWidth = this.icon.getDrawable().getIntrinsicWidth();
            // The right edge is (width + childWidth) / 2, which equals x + childWidth except for
            // rounding when the difference is odd.
            this.icon.layout(x, y, (width + childWidth) / 2,
                    this.icon.getDrawable().getIntrinsicHeight() + (this.getHeight() - contentHeight) / 2);
        }

        x = (this.getWidth() - labelView.getMeasuredWidth()) / 2;
        // The label sits at the bottom of the block: with the example numbers it spans 110 to 150,
        // leaving a 12 px gap, two spacings, below the icon.
        y = (this.getHeight() + contentHeight) / 2 - this.label.getMeasuredHeight();
        width = this.getWidth();
        childWidth = labelView.getMeasuredWidth();
        labelView.layout(x, y, (width + childWidth) / 2, (this.getHeight() + contentHeight) / 2);
        ImageView lock = this.lockIcon;
        if (lock.getDrawable() != null) {
            // Placed only when the lock has a drawable; it fills the top-right cell of a 3 by 3
            // split of the view.
            lock.layout(this.getWidth() * 2 / 3, 0, this.getWidth(), this.getHeight() / 3);
        }
    }

    @Override
    public final void onMeasure(int widthSpec, int heightSpec) {
        // Sets this view's measured size first, because the lock's size below is derived from
        // getMeasuredWidth.
        super.onMeasure(widthSpec, heightSpec);
        LocalizedTextView labelView = this.label;
        // The label is bounded AT_MOST by widthSpec less 5 dp and has no height limit.
        int labelWidthSpec = View.MeasureSpec.makeMeasureSpec(
                widthSpec - UiUtils.dipToPxRounded(5.0f, this.getContext()), View.MeasureSpec.AT_MOST);
        int labelHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        labelView.measure(labelWidthSpec, labelHeightSpec);
        ImageView iconView = this.icon;
        // The icon is unconstrained in both directions; onLayout places it by its drawable's
        // intrinsic size.
        int iconWidthSpec = View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.UNSPECIFIED);
        int iconHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        iconView.measure(iconWidthSpec, iconHeightSpec);
        int measuredWidth = this.getMeasuredWidth();
        int lockSize = this.getMeasuredWidth() / 3;
        ImageView lock = this.lockIcon;
        // The lock is a square one third of the measured width.
        int lockWidthSpec = View.MeasureSpec.makeMeasureSpec(lockSize, View.MeasureSpec.EXACTLY);
        int lockHeightSpec = View.MeasureSpec.makeMeasureSpec(measuredWidth / 3, View.MeasureSpec.EXACTLY);
        lock.measure(lockWidthSpec, lockHeightSpec);
    }

    public ScanActionView(Context context) {
        super(context);
        label.setTextAppearance(R.style.textSmall);
        label.setTextColor(StyleGuide.COLOR.PRIMARY);
        label.setFormattedText("Scan");
        label.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        label.setGravity(Gravity.CENTER);
        icon = new ImageView(this.getContext());
        icon.setImageTintList(ColorStateList.valueOf(StyleGuide.COLOR.PRIMARY));
        icon.setImageResource(R.drawable.action_camera);
        // The label is added before the icon and the lock last, so the lock draws above both.
        this.addView(label);
        this.addView(icon);

        {
            lockIcon = new ImageView(getContext());
            lockIcon.setImageResource(R.drawable.action_lock_big);
            lockIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            addView(lockIcon);
        }

        // The next setBackground replaces this one, so the white drawable with a transparent
        // border is the one that remains.
        setBackground(BorderDrawable.create(context, StyleGuide.COLOR.BACKGROUND_LIGHT, StyleGuide.COLOR.SEPARATOR, 15));
        setBackground(BorderDrawable.create(context, Color.WHITE, Color.TRANSPARENT, 0));

    }
}
