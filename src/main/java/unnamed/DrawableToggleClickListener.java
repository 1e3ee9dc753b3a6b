/*
 * Each click flips a Boolean tag on a label, shows the drawable for the new state and tells the
 * owning form to collapse or expand the item to match.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.dordanor.Views.Label;
import com.dordanor.colorize.R;

public final class DrawableToggleClickListener implements View.OnClickListener {
    public final Label label;
    public final Drawable uncheckedDrawable;
    public final Drawable checkedDrawable;
    public final CollapsibleFrame item;
    public final FormLayout owner;

    public DrawableToggleClickListener(FormLayout owner, Label label, Drawable uncheckedDrawable, Drawable checkedDrawable, CollapsibleFrame item) {
        this.label = label;
        this.uncheckedDrawable = uncheckedDrawable;
        this.checkedDrawable = checkedDrawable;
        this.item = item;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        Label label = this.label;
        // The tag must already hold a Boolean; a missing tag fails on unboxing.
        boolean wasSet = ((Boolean) label.getTag(R.id.tag)).booleanValue();
        boolean isSet = !wasSet;
        Drawable selected;
        // The drawable follows the old state: a set tag shows checkedDrawable, a clear one shows
        // uncheckedDrawable.
        if (wasSet) {
            selected = this.checkedDrawable;
        } else {
            selected = this.uncheckedDrawable;
        }

        Drawable drawable = selected;
        boolean rtl = StyledTextFormatter.isRtl();
        // The arguments are left, top, right, bottom. RTL puts the drawable on the left, otherwise
        // it goes on the right.
        if (rtl) {
            label.setCompoundDrawablesWithIntrinsicBounds(drawable, (Drawable) null, (Drawable) null, (Drawable) null);
        } else {
            label.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, drawable, (Drawable) null);
        }

        label.setTag(R.id.tag, isSet);
        // The new tag value is passed as the collapsed flag.
        owner.setFrameCollapsed(this.item, isSet);
    }
}
