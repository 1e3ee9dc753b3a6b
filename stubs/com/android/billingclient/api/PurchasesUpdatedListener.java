// Stand-in for the billing library's PurchasesUpdatedListener (the store service can't be had here).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
