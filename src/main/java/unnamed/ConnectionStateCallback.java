package unnamed;

import android.util.Log;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;

/**
 * Connection listener of a BillingProxy (kind 29, the one kind its callers use): the setup result
 * goes to the proxy's owner, and a lost connection is opened again while the proxy is retrying.
 */
public final class ConnectionStateCallback implements BillingClientStateListener {
    public final int kind;
    public final BillingProxy proxy;

    public ConnectionStateCallback(int kind, BillingProxy proxy) {
        this.kind = kind;
        this.proxy = proxy;
    }

    @Override
    public final void onBillingSetupFinished(BillingResult billingResult) {
        this.proxy.errorListener.onBillingSetupFinished(billingResult);
    }

    @Override
    public final void onBillingServiceDisconnected() {
        Log.w("AcmeBillingProxy", "Billing service disconnected, retrying: " + this.proxy.retrying);
        if (this.proxy.retrying) {
            this.proxy.startConnection();
        }
    }
}
