// Stand-in for the billing library's AcknowledgePurchaseResponseListener (the store service can't be had here).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
