/*
 * Wraps one inflated plan row and looks up its icon, title and price views once, at construction,
 * so callers can update the row for its plan without searching the layout again.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordanor.Views.Label;
import com.dordanor.colorize.R;

/**
 * One plan row (R.layout.single_benefit) of the purchase dialog's list and the plan it shows.
 */
public final class BenefitRow {
    public final LinearLayout root;
    public final PlanItem plan;
    public final ImageView icon;
    public final Label titleLabel;
    public final TextView priceText;

    public BenefitRow(LinearLayout root, PlanItem plan) {
        this.root = root;
        this.plan = plan;
        // Each lookup casts the view found under its id, so a view of another type under that id
        // throws ClassCastException here.
        this.icon = (ImageView) root.findViewById(R.id.selected);
        this.titleLabel = (Label) root.findViewById(R.id.title);
        this.priceText = (TextView) root.findViewById(R.id.price);
    }
}
