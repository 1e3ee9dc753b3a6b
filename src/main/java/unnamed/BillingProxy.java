/*
 * Wraps the Play Billing client so the app can connect to it, load product details, launch
 * purchase flows and route purchase results to listeners. launchBillingFlow stores the product in
 * pendingProduct and the listener in pendingListener. onPurchasesUpdated, the client's callback,
 * then uses pendingProduct for logging and re-queries. It hands each result to pendingListener, or
 * to errorListener when none is set, and clears the field each time. Unacknowledged purchases go
 * through acknowledgePurchase, which takes the pending listener the same way. startConnection must
 * create billingClient before queryPurchases or consumePurchase is called, because both use it
 * without a null check.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class BillingProxy implements PurchasesUpdatedListener
{
    /**
     * Products keyed by product id and read by getProduct; the map is a raw type, so values are
     * cast to PendingProduct on read.
     */
    public final HashMap productMap;
    public final BillingErrorListener errorListener;
    /**
     * When true, successful purchase updates also log SUBSCRIPTION_PURCHASED, and the constructor
     * uses it as the starting value of retrying.
     */
    public final boolean subscriptionsEnabled;
    public BillingClient billingClient;
    /**
     * Starts at 0 and is only incremented, once for each startConnection call that goes on to
     * connect.
     */
    public int retryCount;
    public boolean retrying;
    /**
     * Listener of the flow in progress. Every delivery path clears it before calling the listener,
     * so a stored listener gets at most one result until a new flow sets it again.
     */
    public volatile PurchaseListener pendingListener;
    /**
     * Product of the last launch attempt; it stays set after the flow ends and decides which
     * purchase type onPurchasesUpdated re-queries.
     */
    public PendingProduct pendingProduct;

    public BillingProxy(final BillingErrorListener errorListener, final boolean subscriptionsEnabled) {
        this.retryCount = 0;
        this.productMap = new HashMap();
        this.errorListener = errorListener;
        // Because startConnection only ANDs retrying with a count check, a proxy built with
        // subscriptionsEnabled false never turns retrying on.
        this.retrying = (this.subscriptionsEnabled = subscriptionsEnabled);
        // Posts a task built with this proxy to the main looper after 100 ms, so it runs after the
        // constructor has returned.
        new Handler(Looper.getMainLooper()).postDelayed(new TaskRunner4(19, this), 100L);
    }

    /**
     * Checks run in order on the upper-cased id, for example "pro_10year" becomes "PRO_10YEAR" and
     * returns 10; an id with none of the markers also returns 2.
     */
    public static int parseSubscriptionYears(final String s) {
        final String upperCase = s.toUpperCase(Locale.ROOT);
        if (upperCase.contains("_2YEAR")) {
            return 2;
        }
        if (upperCase.contains("_3YEAR")) {
            return 3;
        }
        if (upperCase.contains("_10YEAR")) {
            return 10;
        }
        return 2;
    }

    /**
     * Does nothing for an already acknowledged purchase. Otherwise it logs, picks a listener and
     * clears pendingListener before the async acknowledge call, so a later update cannot reach the
     * same listener; the ClickBinding callback receives both the purchase and that listener.
     */
    public final void acknowledgePurchase(Purchase pendingListener) {
        if (!pendingListener.isAcknowledged()) {
            try {
                EventLogger.logEvent("PURCHASE_ACK", "product_sku", String.join(",", pendingListener.getProducts()), "source", "Purchase", "token", pendingListener.getPurchaseToken());
            }
            catch (Exception obj) {
                final HashMap map = new HashMap();
                map.put("PurchaseIds", String.join(",", pendingListener.getProducts()));
                FirebaseCrashlytics.getInstance().recordException(obj);
            }
            final String purchaseToken = pendingListener.getPurchaseToken();
            if (purchaseToken != null) {
                // Use the listener of the running purchase flow, else the default one.
                final PurchaseListener pendingListener2 = this.pendingListener;
                PurchaseListener pendingListener3;
                if (pendingListener2 != null) {
                    pendingListener3 = pendingListener2;
                }
                else {
                    pendingListener3 = this.errorListener;
                }
                this.pendingListener = null;
                this.billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ClickBinding(18, pendingListener, pendingListener3));
                return;
            }
            // Reached only when the purchase has no token; no acknowledge request is sent then.
            ThrowHelpers.invalidArgument("Purchase token must be set");
        }
    }

    /**
     * Null-safe; the id is upper-cased first, so "pro_onetime" of type "inapp" matches just like
     * "PRO_ONETIME".
     */
    public static boolean isOneTimeInApp(final PendingProduct pendingProduct) {
        return pendingProduct != null && pendingProduct.details.getProductType().equals("inapp") && pendingProduct.details.getProductId().toUpperCase(Locale.getDefault()).contains("ONETIME");
    }

    /**
     * Same test as isOneTimeInApp with the marker YEAR_EXT, e.g. "plan_year_ext" of type "inapp"
     * returns true and a "subs" product never does.
     */
    public static boolean isYearExt(final PendingProduct pendingProduct) {
        return pendingProduct != null && pendingProduct.details.getProductType().equals("inapp") && pendingProduct.details.getProductId().toUpperCase(Locale.getDefault()).contains("YEAR_EXT");
    }

    @Override
    public final void onPurchasesUpdated(final BillingResult billingResult, final List list) {
        final int a = billingResult.getResponseCode();
        final StringBuilder append = new StringBuilder("onPurchasesUpdated with response code ").append(a).append(" list: ").append(list).append(" lastSKU: ");
        String productId;
        if (this.pendingProduct != null) {
            productId = this.pendingProduct.details.getProductId();
        }
        else {
            productId = "NULL";
        }
        Log.i("AcmeBillingProxy", append.append(productId).toString());
        // Code 7 is ITEM_ALREADY_OWNED. Purchases are re-queried; with no pending product the type
        // is unknown, so both "inapp" and "subs" are queried.
        if (a == 7) {
            PendingProduct pendingProduct;
            if (this.pendingProduct != null) {
                pendingProduct = this.pendingProduct;
            }
            else {
                pendingProduct = null;
            }
            EventLogger.logEvent("SUBSCRIPTION_ALREADY_OWNED", "SKU", pendingProduct != null ? pendingProduct.details.getProductId() : "NULL");
            if (this.pendingProduct == null) {
                this.queryPurchases("inapp");
                this.queryPurchases("subs");
                return;
            }
            this.queryPurchases(this.pendingProduct.details.getProductType());
        }
        else if (a == 0 && list != null) {
            if (this.subscriptionsEnabled) {
                Analytics.logEvent("SUBSCRIPTION_PURCHASED");
            }
            // The first purchase handled clears pendingListener. With several purchases, only the
            // first reaches the flow's listener and later ones reach errorListener. Unacknowledged
            // purchases go to acknowledgePurchase instead of a listener here.
            for (final Purchase purchase : (List<Purchase>) list) {
                if (purchase.isAcknowledged()) {
                    PurchaseListener pendingListener;
                    if (this.pendingListener != null) {
                        pendingListener = this.pendingListener;
                    }
                    else {
                        pendingListener = this.errorListener;
                    }
                    this.pendingListener = null;
                    pendingListener.onPurchaseCompleted(purchase);
                }
                else {
                    this.acknowledgePurchase(purchase);
                }
            }
        }
        else if (a == 1) {
            PurchaseListener pendingListener2;
            if (this.pendingListener != null) {
                pendingListener2 = this.pendingListener;
            }
            else {
                pendingListener2 = this.errorListener;
            }
            this.pendingListener = null;
            pendingListener2.onPurchaseCanceled();
        }
        else {
            PurchaseListener pendingListener3;
            if (this.pendingListener != null) {
                pendingListener3 = this.pendingListener;
            }
            else {
                pendingListener3 = this.errorListener;
            }
            this.pendingListener = null;
            pendingListener3.onPurchaseFailed(a, 0);
        }
    }

    /**
     * Results arrive asynchronously in a SwitchDelegate built with this proxy. In this class it is
     * called with "inapp", "subs" or the pending product's type.
     */
    public final void queryPurchases(final String s) {
        final BillingClient billingClient = this.billingClient;
        if (s != null) {
            final PurchasesResponseListener switchDelegate = new SwitchDelegate(9, this);
            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(s).build(), switchDelegate);
        }
        else {
            ThrowHelpers.invalidArgument("Product type must be set");
        }
    }

    /**
     * The first call builds the client with this proxy as purchase listener and pending purchases
     * enabled. Later calls return early only while the state is 1 (CONNECTING); otherwise they
     * count an attempt and start a connection whose result goes to a ConnectionStateCallback.
     */
    public final void startConnection() {
        final BillingClient billingClient = this.billingClient;
        if (billingClient == null) {
            final BaseApplication application = BaseApplication.instance;
            this.billingClient = BillingClient.newBuilder(application).setListener(this).enablePendingPurchases().build();
        }
        else {
            final int state = billingClient.getConnectionState();
            if (state == 1) {
                return;
            }
        }
        // Example: if retrying is true, attempt 14 keeps it true, attempt 15 sets it false, and it
        // stays false on every later attempt.
        final int attempt = ++this.retryCount;
        // Retrying stays enabled only for the first 15 attempts.
        this.retrying = this.retrying && attempt < 15;
        this.billingClient.startConnection(new ConnectionStateCallback(29, this));
    }

    /**
     * Needs a purchase token; the async consume result goes to a ConsumeCallback, not to
     * pendingListener or errorListener.
     */
    public final void consumePurchase(final Purchase key) {
        Log.i("AcmeBillingProxy", "Consuming purchase (" + key + ")");
        final String purchaseToken = key.getPurchaseToken();
        final BillingClient billingClient = this.billingClient;
        if (purchaseToken != null) {
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build(), new ConsumeCallback(2));
            return;
        }
        ThrowHelpers.invalidArgument("Purchase token must be set");
    }

    public final PendingProduct getProduct(final String s) {
        // Returns null when no product is stored under that id.
        return (PendingProduct) this.productMap.get(s);
    }

    /**
     * False while billingClient is still null, so it can be called before startConnection.
     */
    public final boolean isReady() {
        final BillingClient billingClient = this.billingClient;
        return billingClient != null && billingClient.isReady();
    }

    /**
     * Loads details for every id in list with the same product type str. When loading cannot
     * start, the failure goes to errorListener and the runnable is not handed on.
     */
    public final void queryProductDetails(final List list, final String str, final Runnable runnable) {
        Log.d("AcmeBillingProxy", new StringBuilder("AcmeBillingProxy.loadProductDetails: ").append(str).append(" : ").append(String.join(",", list)).toString());
        final BillingResult a;
        if (!this.isReady()) {
            // Code 3 is BILLING_UNAVAILABLE; this result is built locally, since no client call is
            // made before readiness.
            this.errorListener.onProductLoadFailed(BillingResult.newBuilder().setResponseCode(3).setDebugMessage("Billing client not ready yet").build());
            return;
        }
        else {
            a = this.billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS);
        }
        EventLogger.logEvent("BILLING_PRODUCT_DETAILS", "ResponseCode", a.getResponseCode(), "Message", a.getDebugMessage());
        if (a.getResponseCode() == 0) {
            final LinkedList<QueryProductDetailsParams.Product> list2 = new LinkedList();
            for (final String s2 : (List<String>) list) {
                list2.add(QueryProductDetailsParams.Product.newBuilder().setProductId(s2).setProductType(str).build());
            }
            // The ClickBinding callback receives this proxy and the runnable, which is handed on
            // only on this path.
            this.billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(list2).build(), new ClickBinding(19, this, runnable));
        }
        else {
            this.errorListener.onProductLoadFailed(a);
        }
    }

    /**
     * Returns a result with code -1 when the client is not ready, and otherwise the launch
     * result. Parameters the billing library refuses throw IllegalArgumentException.
     */
    public final BillingResult launchBillingFlow(final Activity activity, final PendingProduct pendingProduct, final PurchaseListener pendingListener) {
        final BillingFlowParams.ProductDetailsParams.Builder paramsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(pendingProduct.details);
        if (pendingProduct.details.getProductType().equals("subs")) {
            // For subscriptions the offer token of the first offer is required.
            paramsBuilder.setOfferToken(pendingProduct.details.getSubscriptionOfferDetails().get(0).getOfferToken());
        }
        final List list = Collections.singletonList(paramsBuilder.build());
        // pendingProduct is stored before the readiness check, so it stays set even when the -1
        // result is returned.
        this.pendingProduct = pendingProduct;
        if (!this.isReady()) {
            return BillingResult.newBuilder().setResponseCode(-1).setDebugMessage("Billing not initialized").build();
        }
        // The listener is stored only when a launch is attempted, and a non-zero launch result
        // clears it again, so later updates for that attempt go to errorListener.
        this.pendingListener = pendingListener;
        final BillingResult result = this.billingClient.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(list).build());
        if (result.getResponseCode() != 0) {
            this.pendingListener = null;
        }
        return result;
    }
}
