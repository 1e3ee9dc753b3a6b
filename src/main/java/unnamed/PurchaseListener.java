package unnamed;

import com.android.billingclient.api.Purchase;

/**
 * Told how a purchase flow of the BillingProxy ended.
 */
public interface PurchaseListener {
    void onPurchaseCompleted(Purchase purchase);

    void onPurchaseCanceled();

    void onPurchaseFailed(int responseCode, int subResponseCode);
}
