package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;

import java.util.List;

/**
 * The billing client of CloudUploader.runOldAccountSearch, by kind: 11 its purchases listener
 * (the client only queries, so updates are not acted on); 20 its connection listener: once
 * connected, the store's subscriptions go to TaggedHolder, which looks for the account they were
 * bought with (OldAccountFinder).
 */
public final class OldAccountSearch implements PurchasesUpdatedListener, BillingClientStateListener {
    public final int kind;
    public final BillingClient client;

    public OldAccountSearch(int kind, BillingClient client) {
        this.kind = kind;
        this.client = client;
    }

    @Override
    public final void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("CloudDebug", "old account search: purchases updated " + billingResult.getResponseCode());
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            client.endConnection();
            return;
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new TaggedHolder(20, client));
    }

    @Override
    public final void onBillingServiceDisconnected() {
    }
}
