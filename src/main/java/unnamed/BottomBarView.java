/*
 * Builds a fixed-height bar pinned to the bottom of its parent, holding two labels stacked at the
 * center. The hint label shows when the provider says the current state cannot be confirmed, and
 * the confirm button label shows when it can. updateState asks the ConfirmProvider for the
 * decision and the text, then cross-fades the two labels over 100 ms. It also makes only the
 * confirm label respond to clicks. setProvider must be called before updateState, or the provider
 * call throws a NullPointerException.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.RippleDrawable;
import android.view.Gravity;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

public final class BottomBarView extends FrameLayout {

    public final Label confirmLabel;
    public final Label emptyLabel;
    public ConfirmProvider provider;

    public BottomBarView(Context context) {
        super(context);
        this.setBackground(BorderDrawable.create(this.getContext(), -1, StyleGuide.COLOR.SEPARATOR, 2));
        int barHeight = (int)this.getContext().getResources().getDimension(R.dimen.bottom_bar_height);
        // Full parent width at the fixed bar height from resources.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, barHeight);
        // Pins the bar to the bottom edge of its parent.
        layoutParams.gravity = Gravity.BOTTOM;
        this.setLayoutParams(layoutParams);
        this.setOnTouchListener(new ViewTouchListener(2));
        int barPadding = (int)this.getContext().getResources().getDimension(R.dimen.bottom_bar_padding);
        // Replaces only the horizontal padding with the resource value and keeps whatever top and
        // bottom padding the background set.
        this.setPadding(barPadding, this.getPaddingTop(), barPadding, this.getPaddingBottom());
        this.emptyLabel = new Label(this.getContext(), null);
        this.emptyLabel.setStyle(StyleGuide.Style.ITEM);
        this.emptyLabel.setColor(StyleGuide.COLOR.PRIMARY);
        // Both labels are centered and overlap in the same spot.
        // updateState cross-fades between them instead of swapping views.
        this.emptyLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.emptyLabel.setGravity(Gravity.CENTER);
        this.addView(this.emptyLabel);
        this.confirmLabel = new Label(this.getContext(), null);
        this.confirmLabel.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        this.confirmLabel.setStyle(StyleGuide.Style.H3);
        this.confirmLabel.setColor(Color.WHITE);
        int horizontalPadding = UiUtils.dipToPxRounded(40.0f, this.getContext());
        int verticalPadding = UiUtils.dipToPxRounded(15.0f, this.getContext());
        this.confirmLabel.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The primary button background is the ripple's content layer. With a null mask the ripple
        // is clipped to that content.
        this.confirmLabel.setBackground(new RippleDrawable(ColorStateList.valueOf(StyleGuide.COLOR.TOUCH_INDICATOR_DARK), this.getContext().getDrawable(R.drawable.primary_btn_bg), null));
        // The confirm label starts hidden and unclickable, so taps on the invisible button do
        // nothing until updateState enables it.
        this.confirmLabel.setAlpha(0.0f);
        this.confirmLabel.setOnClickListener(new ClickAction(4, this));
        this.confirmLabel.setClickable(false);
        this.confirmLabel.setElevation(UiUtils.dipToPx(1.4f, this.getContext()));
        this.addView(this.confirmLabel);
    }

    private void setConfirmText(String text) {
        this.confirmLabel.setText(text);
    }

    private void setEmptyText(String text) {
        this.emptyLabel.setText(text);
    }

    public final void updateState(int state) {
        // Only the label being faded in gets new text; the other keeps its old text while it fades
        // out.
        boolean confirmable = this.provider.isConfirmEnabled(state);
        ConfirmProvider confirmProvider = this.provider;
        if (confirmable) {
            this.setConfirmText(confirmProvider.getConfirmText());
        } else {
            this.setEmptyText(confirmProvider.getHintText());
        }
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        float alpha = confirmable ? 1.0f : 0.0f;
        // The incoming label decelerates in while the outgoing one accelerates out, and their
        // alphas always sum to 1 at the targets.
        this.confirmLabel.animate().alpha(alpha).setDuration(100L).setInterpolator(interpolator);
        this.emptyLabel.animate().alpha(1.0f - alpha).setDuration(100L).setInterpolator(new AccelerateInterpolator());
        // Clickability switches at once rather than at the end of the fade, so a fading-out button
        // already ignores taps.
        this.confirmLabel.setClickable(confirmable);
    }

    /**
     * Overrides the default 40 dp horizontal padding set in the constructor and keeps the vertical
     * padding.
     */
    public void setConfirmHorizontalPadding(int padding) {
        this.confirmLabel.setPadding(padding, this.confirmLabel.getPaddingTop(), padding, this.confirmLabel.getPaddingBottom());
    }

    public void setProvider(ConfirmProvider confirmProvider) {
        this.provider = confirmProvider;
    }
}
