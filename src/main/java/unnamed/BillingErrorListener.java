package unnamed;

import com.android.billingclient.api.BillingResult;

/**
 * The owner of a BillingProxy: told when billing is set up, when product details arrive or fail,
 * and, as the default PurchaseListener, how purchase flows end.
 */
public interface BillingErrorListener extends PurchaseListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void reloadProducts();

    void onProductLoadFailed(BillingResult billingResult);
}
