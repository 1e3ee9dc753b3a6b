/*
 * Presents billing options as a dialog: a single price title when there is one option or the list
 * is off, otherwise one tappable row per PlanItem. formatPrice turns a plan into tagged markup
 * (h4, r, br) that StyledTextFormatter.formatText renders. renderBenefits inflates the rows and
 * indexes them in rows by product id. refreshSelection then restyles each row from selected and
 * swaps the one-time and recurring footers. onCreateView binds benefitContainer and both footers,
 * so it must run before either of those methods.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Dialog;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class PurchaseDialogFragment extends DialogFragment {
    public final AccountView host;
    public final ArrayList options;
    /**
     * The constructor always sets this from options; refreshSelection compares each row key
     * against its productId.
     */
    public PlanItem selected;
    public final boolean showList;
    public LinearLayout benefitContainer;
    public TextView subFooter;
    public TextView onetimeFooter;
    /**
     * Maps product id to BenefitRow; renderBenefits fills it and refreshSelection walks it.
     */
    public final HashMap rows = new HashMap();

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        // The popup animation is applied only when the dialog has a window.
        if (window != null) {
            window.setWindowAnimations(R.style.PopupDialogAnimation);
        }
        return dialog;
    }

    /**
     * An out-of-range selectedIndex falls back to the first option: with three options, -1 or 3
     * select options.get(0), while 2 selects the third. An empty list makes options.get(0) throw.
     */
    public PurchaseDialogFragment(AccountView host, ArrayList options, int selectedIndex, boolean showList) {
        this.host = host;
        this.options = options;
        if (options.size() == 1) {
            this.selected = (PlanItem) options.get(0);
        } else if (selectedIndex < 0 || selectedIndex >= options.size()) {
            this.selected = (PlanItem) options.get(0);
        } else {
            this.selected = (PlanItem) options.get(selectedIndex);
        }
        this.showList = showList;
    }

    public static String formatPrice(PlanItem item, boolean highlight, boolean includeSubtitle) {
        // A product id containing "onetime" in any letter case counts as a one-time purchase, and
        // the early return skips all period, gift and trial handling.
        boolean oneTimeSub = item.productId.toLowerCase().contains("onetime");
        String red = !highlight ? "" : "<r>";
        String red2 = !highlight ? "" : "</r>";
        if (oneTimeSub) {
            // The price goes inside h4, and also inside r when highlighted; the number of valid
            // years is parsed from the product id.
            String price = StringUtils.appendAndBuild(new StringBuilder("<h4>").append(red).append(item.price), red2, "</h4>");
            return Strings.translate("A one-time fee {PRICE}").replace("{PRICE}", price) + "<br>"
                    + Strings.translateFormat("(Valid for %d years).", BillingProxy.parseSubscriptionYears(item.productId));
        }
        StringBuilder innerPrice = new StringBuilder();
        innerPrice.append("<h4>");
        if (highlight) {
            innerPrice.append("<r>");
        }
        String priceText = item.price;
        String suffix = "";
        String yearlyNote = "";
        // Without a billing period the raw price is used, with no suffix and no monthly note.
        if (item.billingPeriod != null) {
            boolean isJp = false;
            // Any failure in the language lookup is swallowed, so the price still renders in the
            // non-Japanese order.
            try {
                if (StringsLocalizer.getLang() != null) {
                    isJp = StringsLocalizer.getLang().startsWith("ja");
                }
            } catch (Exception e) {
                // fall back to the default order of price and period
            }
            // Periods are matched by substring against ISO 8601 codes in this order; a period that
            // matches none leaves the suffix empty and adds no monthly note.
            if (item.billingPeriod.contains("P1W")) {
                suffix = Strings.translate("/week");
            } else if (item.billingPeriod.contains("P1M")) {
                suffix = Strings.translate("/month");
            } else if (item.billingPeriod.contains("P3M")) {
                suffix = Strings.translate("/3 months");
            } else if (item.billingPeriod.contains("P6M")) {
                suffix = Strings.translate("/6 months");
            } else if (item.billingPeriod.contains("P1Y")) {
                suffix = Strings.translate("/year");
                // Yearly plans also show a per-month figure: priceAmount divided by 12, formatted
                // in the device locale but in the plan's own currency. For example, 59.99 gives
                // 4.99916…, which shows as $5.00 for USD in a US locale.
                NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
                Currency currency = Currency.getInstance(item.product.getCurrencyCode());
                nf.setCurrency(currency);
                String monthly = nf.format(item.priceAmount / 12.0d);
                String monthPart = "";
                // Japanese puts the period label before the amount; other languages put it after,
                // with a space added unless the label starts with a slash.
                if (isJp) {
                    monthPart = Strings.translate("/month") + monthly;
                } else {
                    String monthSuffix = Strings.translate("/month");
                    monthPart = StringUtils.concat(monthly, !monthSuffix.startsWith("/") ? " " + monthSuffix : monthSuffix);
                }
                yearlyNote = StringUtils.concat(" (", monthPart, ")");
            }
            // The main price follows the same rule: "$59.99" with "/year" becomes "$59.99/year",
            // and with a translated label "per year" it becomes "$59.99 per year".
            String tokenPrefix = suffix.startsWith("/") ? suffix : " " + suffix;
            priceText = isJp ? StringUtils.concat(tokenPrefix, priceText) : StringUtils.concat(priceText, tokenPrefix);
        }
        innerPrice.append(priceText);
        if (highlight) {
            innerPrice.append("</r>");
        }
        innerPrice.append("</h4>");
        // The monthly note is appended after the closing h4, so it is outside both the heading and
        // the red highlight.
        innerPrice.append(yearlyNote);
        String finalPrice = innerPrice.toString();
        // For plans with a gift, the trial and subtitle flags pick the template; {GIFT} and {DAYS}
        // are filled in here, and {PRICE} is replaced last with the markup built above.
        if (item.giftId > 0) {
            String priceTpl = Strings.translate("{PRICE} + a FREE {GIFT}.");
            if (item.trialDays > 0) {
                String subtext = includeSubtitle
                        ? StringUtils.concat("<h4>", StringsLocalizer.localize("Try {DAYS} days free<br>Then {PRICE}"), "</h4>")
                        : Strings.translate("{DAYS} days free + a FREE {GIFT}<br>then {PRICE}.");
                // The template is translated after {GIFT} is substituted and before {DAYS} is.
                priceTpl = Strings.translate(subtext.replace("{GIFT}", Strings.translate(CloudUploader.getGiftName(item.giftId))))
                        .replace("{DAYS}", String.valueOf(item.trialDays));
            } else if (includeSubtitle) {
                // With a subtitle but no trial, the template already holds the price wrapped in an
                // extra h4.
                priceTpl = "<h4>" + finalPrice + "</h4>";
            } else {
                priceTpl = Strings.translate("{PRICE} + a FREE {GIFT}.").replace("{GIFT}", Strings.translate(CloudUploader.getGiftName(item.giftId)));
            }
            // Subtitle mode appends, after a blank line, a sentence that names the gift.
            if (includeSubtitle) {
                priceTpl = StringUtils.builderOf(priceTpl, "<br><br>").append(Strings.translate("Plus, a {GIFT} as a gift to help with your scanning project.")).toString().replace("{GIFT}", Strings.translate(CloudUploader.getGiftName(item.giftId)));
            }
            finalPrice = Strings.translate(priceTpl).replace("{PRICE}", finalPrice);
        } else if (item.trialDays > 0) {
            String trialTpl = includeSubtitle ? "Try {DAYS} days free<br>Then {PRICE}" : "Try {DAYS} days free then {PRICE}";
            finalPrice = Strings.translate(trialTpl).replace("{DAYS}", String.valueOf(item.trialDays)).replace("{PRICE}", finalPrice);
        }
        return finalPrice;
    }

    public final void renderBenefits() {
        // The delayed transition animates the rebuild, and old rows are removed first so repeated
        // calls do not stack duplicate rows.
        TransitionManager.beginDelayedTransition(this.benefitContainer);
        this.benefitContainer.removeAllViews();
        // Dividers appear only between rows, inset by the default margin.
        this.benefitContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        this.benefitContainer.setDividerPadding(BaseApplication.getDimensionPixels(R.dimen.default_margin));
        for (Object option : this.options) {
            PlanItem plan = (PlanItem) option;
            LinearLayout row = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.single_benefit, this.benefitContainer, false);
            // In right-to-left layouts each row's children are reversed in place by taking index i
            // out and appending it, from the last index down: A,B,C stays A,B,C, then becomes
            // A,C,B, then C,B,A. Nested LinearLayouts are also right-aligned.
            if (StyledTextFormatter.isRtl()) {
                for (int i = row.getChildCount() - 1; i >= 0; i--) {
                    View child = row.getChildAt(i);
                    if (child instanceof LinearLayout) {
                        ((LinearLayout) child).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    }
                    row.removeViewAt(i);
                    row.addView(child);
                }
            }
            ((ImageView) row.findViewById(R.id.selected)).setImageDrawable(UiUtils.getTintedDrawable(R.drawable.item_controllers_radio_off, StyleGuide.COLOR.TEXT_SECONDARY));
            ((Label) row.findViewById(R.id.title)).setText(plan.title);
            ((TextView) row.findViewById(R.id.price)).setText(StyledTextFormatter.formatText(0, formatPrice(plan, false, false), null));
            // Only yearly plans get the visible Popular badge.
            if (plan.billingPeriod != null && plan.billingPeriod.contains("P1Y")) {
                Label discount = row.findViewById(R.id.discount);
                discount.setText(Strings.translate("Popular"));
                discount.setVisibility(View.VISIBLE);
            }
            this.benefitContainer.addView(row);
            // Because rows are keyed by product id, two plans that share an id leave only the
            // later row in the map.
            this.rows.put(plan.productId, new BenefitRow(row, plan));
            row.setOnClickListener(new ActionListener(3, this, plan));
        }
        refreshSelection();
    }

    public final void refreshSelection() {
        for (Object item : this.rows.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            // A row is active when its key equals the selected product id; a null selected marks
            // every row inactive.
            boolean enabled = this.selected != null && ((String) entry.getKey()).equals(this.selected.productId);
            BenefitRow row = (BenefitRow) entry.getValue();
            row.icon.setImageDrawable(enabled ? UiUtils.getTintedDrawable(R.drawable.item_controllers_radio_on, 0) : UiUtils.getTintedDrawable(R.drawable.item_controllers_radio_off, StyleGuide.COLOR.SEPARATOR));
            row.titleLabel.setColor(enabled ? StyleGuide.COLOR.TITLE : StyleGuide.COLOR.TEXT_SECONDARY);
            // Only the active row gets the red highlight markup, with 0 passed as the first
            // formatText argument; other rows pass TEXT_SECONDARY.
            row.priceText.setText(StyledTextFormatter.formatText(enabled ? 0 : StyleGuide.COLOR.TEXT_SECONDARY, formatPrice(row.plan, enabled, false), null));
            row.priceText.setTextColor(enabled ? StyleGuide.COLOR.TEXT_BODY : StyleGuide.COLOR.TEXT_SECONDARY);
            // Invalidating the price, the title and the row makes them redraw with the new styles.
            row.priceText.invalidate();
            row.titleLabel.invalidate();
            row.root.invalidate();
        }
        // Upper-casing with Locale.US keeps the "ONETIME" test independent of the device locale;
        // this line dereferences selected, so selected must be set here.
        boolean oneTime = this.selected.productId.toUpperCase(Locale.US).contains("ONETIME");
        // The hidden footer keeps its space, so the dialog height does not change.
        this.onetimeFooter.setVisibility(oneTime ? View.VISIBLE : View.INVISIBLE);
        this.subFooter.setVisibility(oneTime ? View.INVISIBLE : View.VISIBLE);
        this.benefitContainer.invalidate();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.purchase_dialog, container, false);
        root.findViewById(R.id.continueBtn).setOnClickListener(new ClickHandler(26, this));
        Label showMore = root.findViewById(R.id.more_options);
        showMore.setText(Strings.translate("More billing options"));
        showMore.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getTintedDrawable(R.drawable.action_arrow_down_small, StyleGuide.COLOR.TEXT_SECONDARY), null);
        showMore.setCompoundDrawablePadding(BaseApplication.getDimensionPixels(R.dimen.padding_small));
        // The arrow drawable sits at the end of the label, spaced by the small padding.
        showMore.setOnClickListener(new ClickAction(9, this));
        // With a single option there is nothing more to show.
        showMore.setVisibility(this.options.size() == 1 ? View.GONE : View.VISIBLE);
        this.benefitContainer = root.findViewById(R.id.container);
        this.subFooter = root.findViewById(R.id.footer_text_sub);
        this.onetimeFooter = root.findViewById(R.id.footer_text_onetime);
        this.onetimeFooter.setText(Strings.translate("One-time payment, no auto renewal."));
        this.subFooter.setText(Strings.translate("Recurring billing. Cancel anytime on Google Play."));
        // The list appears only when there is more than one option and showList is set; otherwise
        // the selected plan becomes a highlighted title with subtitle text.
        if (this.options.size() > 1 && this.showList) {
            renderBenefits();
        } else {
            TextView title = root.findViewById(R.id.title);
            String htmlTitle = formatPrice(this.selected, true, true);
            // Markup that already opens with a heading tag is passed with no style name; anything
            // else, such as a trial or one-time sentence, gets "H5".
            title.setText(StyledTextFormatter.formatText(0, htmlTitle, !htmlTitle.startsWith("<h") ? "H5" : null));
            // This path never calls refreshSelection, so it applies the same footer toggle itself.
            boolean oneTime = this.selected.productId.toUpperCase(Locale.US).contains("ONETIME");
            this.onetimeFooter.setVisibility(oneTime ? View.VISIBLE : View.INVISIBLE);
            this.subFooter.setVisibility(oneTime ? View.INVISIBLE : View.VISIBLE);
        }
        return root;
    }
}
