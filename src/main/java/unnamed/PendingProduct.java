package unnamed;

import com.android.billingclient.api.ProductDetails;

import java.util.List;
import java.util.Locale;

/**
 * A product the store offered, as the BillingProxy keeps it. For a subscription the prices come
 * from the first offer: a free first phase is the trial, the first paid phase is the price.
 */
public final class PendingProduct {
    public final ProductDetails details;

    public PendingProduct(ProductDetails details) {
        this.details = details;
    }

    private ProductDetails.SubscriptionOfferDetails firstOffer() {
        List<ProductDetails.SubscriptionOfferDetails> offers = this.details.getSubscriptionOfferDetails();
        return offers == null || offers.isEmpty() ? null : offers.get(0);
    }

    private ProductDetails.PricingPhase phase(boolean free) {
        ProductDetails.SubscriptionOfferDetails offer = firstOffer();
        if (offer == null) {
            return null;
        }
        for (ProductDetails.PricingPhase phase : offer.getPricingPhases().getPricingPhaseList()) {
            if ((phase.getPriceAmountMicros() == 0) == free) {
                return phase;
            }
        }
        return null;
    }

    /** The offer token of a subscription's first offer, or null for a one-time product. */
    public String getOffer() {
        ProductDetails.SubscriptionOfferDetails offer = firstOffer();
        return offer == null ? null : offer.getOfferToken();
    }

    public String getPrice() {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = this.details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getFormattedPrice();
        }
        ProductDetails.PricingPhase paid = phase(false);
        return paid == null ? "" : paid.getFormattedPrice();
    }

    public long getPriceMicros() {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = this.details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getPriceAmountMicros();
        }
        ProductDetails.PricingPhase paid = phase(false);
        return paid == null ? 0 : paid.getPriceAmountMicros();
    }

    public String getCurrencyCode() {
        ProductDetails.OneTimePurchaseOfferDetails oneTime = this.details.getOneTimePurchaseOfferDetails();
        if (oneTime != null) {
            return oneTime.getPriceCurrencyCode();
        }
        ProductDetails.PricingPhase paid = phase(false);
        return paid == null ? "" : paid.getPriceCurrencyCode();
    }

    /** The ISO 8601 period of the paid phase, such as "P1Y"; "" for a one-time product. */
    public String getBillingPeriod() {
        ProductDetails.PricingPhase paid = phase(false);
        return paid == null ? "" : paid.getBillingPeriod();
    }

    /** The ISO 8601 period of the free phase, such as "P7D"; "" when there is no trial. */
    public String getTrialPeriod() {
        ProductDetails.PricingPhase free = phase(true);
        return free == null ? "" : free.getBillingPeriod();
    }

    /** The trial length in days: "P7D" gives 7, "P1W" 7, "P1M" 30; 0 without a trial. */
    public int getTrialDays() {
        String period = getTrialPeriod();
        if (period.isEmpty()) {
            return 0;
        }
        int days = 0;
        int number = 0;
        for (char c : period.substring(1).toCharArray()) {
            if (Character.isDigit(c)) {
                number = number * 10 + (c - '0');
            } else {
                days += number * (c == 'Y' ? 365 : c == 'M' ? 30 : c == 'W' ? 7 : 1);
                number = 0;
            }
        }
        return days;
    }

    /**
     * The bundled gift a product id names: 1 mount, 2 lightpad, 3 clicker, 4 scanpad, 0 none. The
     * numbers match CloudUploader's gift types and AccountView.buildGiftSection.
     */
    public int getGiftCode() {
        String id = this.details.getProductId().toUpperCase(Locale.ROOT);
        if (id.contains("MOUNT")) {
            return 1;
        }
        if (id.contains("LIGHTPAD")) {
            return 2;
        }
        if (id.contains("CLICKER")) {
            return 3;
        }
        if (id.contains("SCANPAD")) {
            return 4;
        }
        return 0;
    }

    @Override
    public String toString() {
        return this.details.toString();
    }
}
