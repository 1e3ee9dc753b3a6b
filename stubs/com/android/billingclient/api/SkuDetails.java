// Stand-in for the billing library's SkuDetails (its older product API): a product of the stand-in store, read from its ProductDetails.
package com.android.billingclient.api;

import java.util.List;

public final class SkuDetails {
    final ProductDetails productDetails;

    /**
     * The library's SkuDetails is built from the store's JSON by a public constructor, but this
     * one only wraps a ProductDetails and is package-private, so only code in this package can
     * make one.
     */
    SkuDetails(ProductDetails productDetails) {
        this.productDetails = productDetails;
    }

    public String getSku() {
        return productDetails.getProductId();
    }

    public String getType() {
        return productDetails.getProductType();
    }

    public String getTitle() {
        return productDetails.getTitle();
    }

    public String getPrice() {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        return oneTime != null ? oneTime.getFormattedPrice() : recurringPhase().getFormattedPrice();
    }

    public long getPriceAmountMicros() {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        return oneTime != null ? oneTime.getPriceAmountMicros() : recurringPhase().getPriceAmountMicros();
    }

    public String getPriceCurrencyCode() {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = productDetails.getOneTimePurchaseOfferDetails();
        return oneTime != null ? oneTime.getPriceCurrencyCode() : recurringPhase().getPriceCurrencyCode();
    }

    /** "" for a one-time product. */
    public String getSubscriptionPeriod() {
        return productDetails.getOneTimePurchaseOfferDetails() != null ? "" : recurringPhase().getBillingPeriod();
    }

    /** The period of a free first phase, "" when the offer starts paid. */
    public String getFreeTrialPeriod() {
        List<ProductDetails.PricingPhase> phases = phases();
        if (phases != null && phases.size() > 1 && phases.get(0).getPriceAmountMicros() == 0) {
            return phases.get(0).getBillingPeriod();
        }
        return "";
    }

    private List<ProductDetails.PricingPhase> phases() {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? null : offers.get(0).getPricingPhases().getPricingPhaseList();
    }

    private ProductDetails.PricingPhase recurringPhase() {
        List<ProductDetails.PricingPhase> phases = phases();
        return phases.get(phases.size() - 1);
    }

    @Override
    public String toString() {
        return "SkuDetails: " + productDetails;
    }
}
