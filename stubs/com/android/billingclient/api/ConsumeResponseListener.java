// Stand-in for the billing library's ConsumeResponseListener (the store service can't be had here).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
