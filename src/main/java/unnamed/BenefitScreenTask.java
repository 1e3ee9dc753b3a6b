/*
 * Runnable that applies one of three updates to a benefits screen, chosen by the mode passed at
 * construction: clearing its dismissed flag, resetting the confirm button to the default call to
 * action, or, for any other mode, choosing button text and description from the selected product.
 * That last path picks a product from the screen's loaded list, derives trial wording, and lets a
 * stored A/B test value replace it. It then applies text for the ADD_EXTENSION or SPECIAL_OFFER
 * variants before setting the label and marking the screen's load as pending.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dordanor.colorize.R;

import java.util.ArrayList;

public final class BenefitScreenTask implements Runnable {
    public final int mode;
    public final BenefitScreen screen;

    public BenefitScreenTask(BenefitScreen benefitScreen, int mode) {
        this.mode = mode;
        this.screen = benefitScreen;
    }

    @Override
    public final void run() {
        // Modes 0 and 1 are simple resets; every other value, not just 2, reaches the
        // product-driven default branch.
        int mode = this.mode;
        BenefitScreen benefitsScreen = this.screen;
        switch (mode) {
            case 0:
                benefitsScreen.dismissed = false;
                return;
            case 1:
                benefitsScreen.confirmButton.setText(Strings.localize("Start now"));
                return;
            default:
                int skuIndex = benefitsScreen.skuIndex;
                ArrayList productDetails = benefitsScreen.productDetails;
                // Default label kept when the product has no trial days and no non-empty override
                // is stored.
                String string = "Start now";
                // With no product details loaded the branch only logs and returns, leaving the
                // button label and loadPending untouched.
                if (productDetails.isEmpty()) {
                    EventLogger.logDebug("DEBUG_EMPTY_SKU_LIST");
                    Log.w("BenefitScreen", "");
                } else {
                    PlanItem skuDetails = (PlanItem) productDetails.get(0);
                    // The first product is the fallback; skuIndex is used only with more than one
                    // product and only when in range, e.g. size 3 with skuIndex 2 picks the third,
                    // while skuIndex 5 keeps the first.
                    if (productDetails.size() != 1 && skuIndex >= 0 && skuIndex < productDetails.size()) {
                        skuDetails = (PlanItem) productDetails.get(skuIndex);
                    }
                    if (skuDetails == null) {
                        Log.w("DEV", "BenefitsScreen.run: CURRENT SKU IS NULL");
                    }
                    ScreenVariant benefitsScreenVariant = ScreenVariant.get(benefitsScreen.origin.getOrigin());
                    // A trial of 7 days turns the label into the localized trial text with {DAYS}
                    // replaced by 7.
                    if (skuDetails.trialDays > 0) {
                        string = Strings.localize("Begin {DAYS}-day trial").replace("{DAYS}", String.valueOf(skuDetails.trialDays));
                    }
                    // The stored BENEFITS_CTA value defaults to the label derived so far, and an
                    // empty stored value is ignored, so only a non-empty one replaces it.
                    String stringFromPref = Prefs.get("ABTests").getString("BENEFITS_CTA", string);
                    if (!TextUtils.isEmpty(stringFromPref)) {
                        string = stringFromPref;
                    }
                    if (benefitsScreenVariant == ScreenVariant.ADD_EXTENSION) {
                        TextView textView = (TextView) benefitsScreen.findViewById(R.id.text);
                        int years;
                        try {
                            // Term length comes from the first SKU id: containing 2YEAR once
                            // upper-cased gives 2, anything else, or any exception while reading
                            // it, gives 1.
                            if (((String) benefitsScreen.skus.get(0)).toUpperCase().contains("2YEAR")) {
                                years = 2;
                            } else {
                                years = 1;
                            }
                        } catch (Exception e) {
                            years = 1;
                        }
                        String description = StringsLocalizer.localize("Continue getting the most out of {APP} & your scanned photos for years to come.")
                                + " " + StringsLocalizer.localize("Add 1 year to your Membership for {PRICE} (50% off the yearly price).");
                        if (years == 2) {
                            description = StringsLocalizer.localize("Continue getting the most out of {APP} & your scanned photos for years to come.")
                                + " " + StringsLocalizer.localize("Add 2 years to your Membership for {PRICE} (50% off the yearly price).");
                        }
                        // When isRenewable is true the wording becomes an insurance offer for the
                        // chosen term; otherwise the label becomes Extend Membership.
                        if (CloudUploader.isRenewable()) {
                            string = "Insure account";
                            if (years == 2) {
                                description = StringsLocalizer.localize("Protect your account with a <b>2-year insurance plan</b>, ensuring your photos are safe even if your auto-renewal Membership is interrupted (e.g., due to a credit card change).")
                                        + StringsLocalizer.localize("Get 2 years of insurance for {PRICE} (50% off the Membership price).");
                            } else {
                                description = StringsLocalizer.localize("Protect your account with a <b>1-year insurance plan</b>, ensuring your photos are safe even if your auto-renewal Membership is interrupted (e.g., due to a credit card change).")
                                        + StringsLocalizer.localize("Get 1 year of insurance for {PRICE} (50% off the Membership price).");
                            }
                        } else {
                            string = "Extend Membership";
                        }
                        // Only {PRICE} is substituted here, with the product's price, before
                        // StyledTextFormatter handles the text, which may contain a bold tag.
                        textView.setText(StyledTextFormatter.formatText(0, description.replace("{PRICE}", "" + skuDetails.price + ""), null));
                        textView.setVisibility(View.VISIBLE);
                    }
                    // SPECIAL_OFFER lays out the offer with the price and replaces every earlier
                    // label with Continue.
                    if (benefitsScreenVariant == ScreenVariant.SPECIAL_OFFER) {
                        benefitsScreen.layoutSpecialOffer(skuDetails.price);
                        string = "Continue";
                    }
                    // Every chosen label, including the hard-coded English ones, passes through
                    // Strings.localize here.
                    benefitsScreen.confirmButton.setText(Strings.localize(string));
                    // Reached only after a product was applied; the empty-list path returns
                    // without setting it.
                    benefitsScreen.loadPending = true;
                    return;
                }
                return;
        }
    }
}
