/*
 * Grid cell that stacks a full-size image, a translucent black dim overlay, a top-right checkbox
 * and two bottom icons, favorite on the right and attachment on the left, plus an optional
 * numbered badge at the top left. Selection swaps the checkbox drawable and fades the overlay in
 * or out. setPosition trades the checkbox for the badge. onMeasure sizes the children and onLayout
 * places them an 8dp inset from the edges, leaving out icons that are GONE.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordanor.Views.DrawableView;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

public final class SelectableItemView extends AbstractImageView
{
    public final ImageView checkboxView;
    public TextView countView;
    public final DrawableView favoriteIcon;
    public final DrawableView attachmentIcon;
    public final View dimOverlay;
    public boolean selected;
    
    /**
     * Children are added in the order image, overlay, checkbox, favorite, attachment. Later
     * children draw on top, so the overlay dims the image but not the checkbox or icons, and a
     * badge added later by setPosition lands above all of them.
     */
    public SelectableItemView(final Context context) {
        super(context);
        final DrawableView drawableView = new DrawableView(context, null);
        (this.drawableView = drawableView).setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        drawableView.setScaleType(ScaleMode.AspectFill);
        drawableView.setCleanupHandler(new ImageHolderReleaser(9));
        drawableView.getAnimator().setInterpolator(new DecelerateInterpolator());
        this.addView(drawableView);
        // The cell itself draws nothing; all content comes from its children.
        this.setWillNotDraw(true);
        this.setImage(null, false);
        (this.dimOverlay = new View(context)).setBackgroundColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
        // The overlay starts fully transparent, which matches the default unselected state.
        this.dimOverlay.setAlpha(0.0f);
        this.addView(this.dimOverlay);
        (this.checkboxView = new ImageView(context)).setImageResource(R.drawable.item_checkbox_off_white);
        this.addView(this.checkboxView);
        (this.favoriteIcon = new DrawableView(context, null)).setDrawable(UiUtils.getTintedDrawable(R.drawable.action_favorites, Color.WHITE));
        this.favoriteIcon.setVisibility(View.GONE);
        this.addView(this.favoriteIcon);
        (this.attachmentIcon = new DrawableView(context, null)).setScaleType(ScaleMode.Center);
        this.attachmentIcon.setDrawable(UiUtils.getTintedDrawable(R.drawable.action_attachments, Color.WHITE));
        this.attachmentIcon.setVisibility(View.GONE);
        this.addView(this.attachmentIcon);
    }
    
    public void setFavorite(final boolean favorite) {
        // onLayout skips GONE icons.
        this.favoriteIcon.setVisibility(favorite ? View.VISIBLE : View.GONE);
    }
    
    public void setHasAttachment(final boolean hasAttachment) {
        this.attachmentIcon.setVisibility(hasAttachment ? View.VISIBLE : View.GONE);
    }
    
    @Override
    public void setSelected(final boolean selected) {
        // Plain setSelected always switches without animation. super is not called, so the View's
        // built-in selected state stays unchanged, and isSelected reports this class's own field
        // instead.
        this.setSelectedAnimated(selected, false);
    }
    
    public final void setSelectedAnimated(final boolean selected, final boolean animated) {
        // Returning early on an unchanged state keeps repeated calls from restarting the fade or
        // resetting the drawable.
        if (this.selected == selected) {
            return;
        }
        this.selected = selected;
        final int imageResource = selected ? R.drawable.item_checkbox_on_white : R.drawable.item_checkbox_off_white;
        this.checkboxView.setImageResource(imageResource);
        final View dimOverlay = this.dimOverlay;
        final float alpha = selected ? 1.0f : 0.0f;
        if (animated) {
            // The 150 ms fade goes to 1.0 when selected and to 0.0 when cleared. The non-animated
            // branch sets the end alpha at once.
            dimOverlay.animate().alpha(alpha).setDuration(150L).setInterpolator(new DecelerateInterpolator());
            return;
        }
        dimOverlay.setAlpha(alpha);
    }
    
    /**
     * Selection mode only toggles checkbox visibility; it leaves the selected state and any badge
     * as they are.
     */
    public void setSelectionMode(final boolean selectionMode) {
        int visibility;
        if (selectionMode) {
            visibility = View.VISIBLE;
        }
        else {
            visibility = View.GONE;
        }
        this.checkboxView.setVisibility(visibility);
    }
    
    // A negative position shows the checkbox, otherwise a numbered badge replaces it.
    @Override
    public final void setPosition(final int position) {
        if (position < 0) {
            this.checkboxView.setVisibility(View.VISIBLE);
            final TextView countView = this.countView;
            if (countView != null) {
                this.removeView(countView);
                this.countView = null;
            }
        }
        else {
            this.checkboxView.setVisibility(View.GONE);
            // Every non-negative call discards the previous badge and builds a new TextView, so
            // only one badge is ever attached. Example: position 3 shows "3".
            if (this.countView != null) {
                this.removeView(this.countView);
            }
            (this.countView = new TextView(this.getContext())).setTextAppearance(R.style.textRegular);
            this.countView.setLayoutParams(new ViewGroup.LayoutParams(200, 200));
            this.countView.setTextColor(Color.WHITE);
            this.countView.setText(String.valueOf(position));
            this.countView.setGravity(Gravity.CENTER);
            this.countView.setBackground(BaseApplication.instance.getDrawable(R.drawable.item_counter_circle));
            this.addView(this.countView);
            // The badge is measured here directly because onMeasure never measures it, and
            // onLayout needs its measured size. The specs are unspecified, so its size comes from
            // the text and background rather than the 200 by 200 layout params.
            final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            this.countView.measure(unspecified, unspecified);
        }
    }
    
    @Override
    public final boolean isSelected() {
        return this.selected;
    }
    
    @Override
    public final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final int width = this.getWidth();
        final int height = this.getHeight();
        final int inset = UiUtils.dipToPxRounded(8.0f, this.getContext());
        // Example: if the inset comes to 16 px in a 300 px wide cell, insetRight is 284, and a 48
        // px checkbox spans 236 to 284 horizontally, starting 16 px from the top.
        final int insetRight = width - inset;
        final ImageView checkboxView = this.checkboxView;
        checkboxView.layout(insetRight - checkboxView.getMeasuredWidth(), inset, insetRight, this.checkboxView.getMeasuredHeight() + inset);
        final TextView countView = this.countView;
        if (countView != null) {
            countView.layout(inset, inset, countView.getMeasuredWidth() + inset, this.countView.getMeasuredHeight() + inset);
        }
        // The overlay always covers the full cell, matching the exact size it gets in onMeasure.
        this.dimOverlay.layout(0, 0, width, height);
        final DrawableView favoriteIcon = this.favoriteIcon;
        // Icons that are GONE are not laid out, so hiding one leaves its previous bounds
        // untouched.
        if (favoriteIcon.getVisibility() == View.VISIBLE) {
            final int iconLeft = insetRight - favoriteIcon.getMeasuredWidth();
            // Both bottom icons end at height minus the inset, so they share one baseline.
            final int iconBottom = height - inset;
            favoriteIcon.layout(iconLeft, iconBottom - favoriteIcon.getMeasuredHeight(), insetRight, iconBottom);
        }
        final DrawableView attachmentIcon = this.attachmentIcon;
        if (attachmentIcon.getVisibility() == View.VISIBLE) {
            final int iconBottom = height - inset;
            attachmentIcon.layout(inset, iconBottom - attachmentIcon.getMeasuredHeight(), attachmentIcon.getMeasuredWidth() + inset, iconBottom);
        }
    }
    
    @Override
    public final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // The checkbox and favorite icon are measured at their natural size.
        this.checkboxView.measure(unspecified, unspecified);
        final DrawableView favoriteIcon = this.favoriteIcon;
        favoriteIcon.getClass();
        favoriteIcon.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // The attachment icon's width spec of 0 is UNSPECIFIED with size 0, and its height is
        // forced to the favorite icon's measured height. The favorite icon must therefore be
        // measured first.
        this.attachmentIcon.measure(0, View.MeasureSpec.makeMeasureSpec(favoriteIcon.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
        // The overlay is measured to exactly this view's size, which super.onMeasure has already
        // set.
        this.dimOverlay.measure(View.MeasureSpec.makeMeasureSpec(this.getMeasuredWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(this.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
    }
}
