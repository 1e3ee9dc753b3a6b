// Stand-in for the billing library's client: it talks to StoreAccount (the device's store stand-in) and answers on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    private final StoreAccount store;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int connectionState = ConnectionState.DISCONNECTED;

    BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.store = StoreAccount.get(context);
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTED;
        BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> stateListener.onBillingSetupFinished(ok));
    }

    public void endConnection() {
        connectionState = ConnectionState.CLOSED;
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        if (FeatureType.PRODUCT_DETAILS.equals(feature) || FeatureType.SUBSCRIPTIONS.equals(feature)) {
            return result(BillingResponseCode.OK, "");
        }
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature " + feature);
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        if (!isReady()) {
            BillingResult disconnected = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
            mainHandler.post(() -> responseListener.onProductDetailsResponse(disconnected, new ArrayList<>()));
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ProductDetails details = store.findProduct(product.productId);
            if (details != null && details.getProductType().equals(product.productType)) {
                found.add(details);
            }
        }
        BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> responseListener.onProductDetailsResponse(ok, found));
    }

    /** The older product query: the store's products of the type among the ids. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        if (!isReady()) {
            BillingResult disconnected = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
            mainHandler.post(() -> responseListener.onSkuDetailsResponse(disconnected, new ArrayList<>()));
            return;
        }
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skusList) {
            ProductDetails details = store.findProduct(sku);
            if (details != null && details.getProductType().equals(params.skuType)) {
                found.add(new SkuDetails(details));
            }
        }
        BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> responseListener.onSkuDetailsResponse(ok, found));
    }

    /** The older purchase query, by type. */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(skuType).build(), responseListener);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        if (!isReady()) {
            BillingResult disconnected = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
            mainHandler.post(() -> responseListener.onQueryPurchasesResponse(disconnected, new ArrayList<>()));
            return;
        }
        List<Purchase> purchases = store.purchases(params.productType);
        BillingResult ok = result(BillingResponseCode.OK, "");
        mainHandler.post(() -> responseListener.onQueryPurchasesResponse(ok, purchases));
    }

    /**
     * The flow ends with the account's paid purchase of the product if a test set one, with "already owned" if the
     * account holds it from an earlier flow, and otherwise unpaid (as if the buyer backed out).
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
        }
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        Purchase paid = store.takePaidPurchase(productId);
        BillingResult outcome;
        List<Purchase> purchases = null;
        if (paid != null) {
            outcome = result(BillingResponseCode.OK, "");
            purchases = Collections.singletonList(paid);
        } else if (store.owns(productId)) {
            outcome = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
        } else {
            outcome = result(BillingResponseCode.USER_CANCELED, "No payment was made.");
        }
        List<Purchase> delivered = purchases;
        mainHandler.post(() -> listener.onPurchasesUpdated(outcome, delivered));
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        BillingResult outcome = !isReady() ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.")
                : store.acknowledge(params.purchaseToken) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        mainHandler.post(() -> responseListener.onAcknowledgePurchaseResponse(outcome));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        BillingResult outcome = !isReady() ? result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.")
                : store.consume(params.purchaseToken) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned.");
        mainHandler.post(() -> responseListener.onConsumeResponse(outcome, params.purchaseToken));
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchases;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchases = true;
            return this;
        }

        public BillingClient build() {
            if (context == null) {
                throw new IllegalArgumentException("Please provide a valid Context.");
            }
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            if (!pendingPurchases) {
                throw new IllegalArgumentException("Support for pending purchases must be enabled.");
            }
            return new BillingClient(context, listener);
        }
    }

    public @interface BillingResponseCode {
        int SERVICE_TIMEOUT = -3;
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
        int NETWORK_ERROR = 12;
    }

    /** The older name of ProductType. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    public @interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
        String PRODUCT_DETAILS = "fff";
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
        int CLOSED = 3;
    }
}
