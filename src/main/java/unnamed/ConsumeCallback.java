/*
 * Logs only the response code of a consume request at info level, and the purchase token is not
 * logged.
 */
package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;

/**
 * Consume listener of BillingProxy.consumePurchase (kind 2): the result is only logged.
 */
public final class ConsumeCallback implements ConsumeResponseListener {
    public final int kind;

    public ConsumeCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        Log.i("AcmeBillingProxy", "Purchase consumed (" + billingResult.getResponseCode() + ")");
    }
}
