/*
 * Drives one billing client through connecting, reading purchases, loading product details and
 * starting a purchase. startConnection creates the client on its first call and reuses it after
 * that. queryPurchases dereferences the client without a null check, so startConnection has to run
 * before it. queryProductDetails and launchBillingFlow check isReady first. Failed product queries
 * go to errorListener. launchBillingFlow stores the product and the listener for the flow it
 * starts.
 */
package unnamed;

// The billing library's internals that R8 had inlined into the app's BillingProxy (its obfuscated
// default-package client qa0, result ta0, purchase u05, product fy4/m15, builders pa0/f0/vl/wz1/sa0,
// the feature check with its log payloads nt8/dp8/io8/k78/rp8/cq8): BillingProxy now calls the public
// billing API instead. Default-package classes can't be referenced, so this file is left out of the
// build.
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public final class BillingProxyLibrary
{
    public final HashMap productMap = new HashMap();
    /**
     * Gets every non-OK result from queryProductDetails, and it is called without a null check, so
     * it must be set before that method runs.
     */
    public BillingErrorListener errorListener;
    public boolean subscriptionsEnabled;
    /**
     * Stays null until the first startConnection call; later calls reuse this same client.
     */
    public qa0 billingClient;
    /**
     * Counts every connection attempt started by startConnection; this class never resets it.
     */
    public int retryCount;
    /**
     * Once false it stays false, because each update ANDs the old value; this class never sets it
     * back to true.
     */
    public boolean retrying;
    /**
     * Marked volatile so that a write made on one thread is visible to reads on other threads.
     */
    public volatile PurchaseListener pendingListener;
    /**
     * Stored before the readiness check in launchBillingFlow, so it stays set even when that
     * method returns the not-initialized result.
     */
    public PendingProduct pendingProduct;

    /**
     * The argument is the product type, and a null type is rejected. The task is scheduled on the
     * client with a 30000 ms timeout and a timeout runnable, and both report to a SwitchDelegate
     * built with kind 9 and this. billingClient.getClass() throws a NullPointerException if
     * startConnection has not created the client yet.
     */
    public final void queryPurchases(final String s) {
        final qa0 billingClient = this.billingClient;
        if (s != null) {
            final x05 switchDelegate = new SwitchDelegate(9, this);
            billingClient.getClass();
            // Nothing was scheduled: report the failure to the listener right away.
            if (qa0.h(new QueryPurchasesTask(billingClient, switchDelegate, s), 30000L, new TaskRunner2(23, billingClient, switchDelegate), billingClient.i(), billingClient.g()) == null) {
                final ta0 result = billingClient.l();
                billingClient.u(9, result, rp8.MISSING_RESULT_FROM_EXECUTE_ASYNC);
                final vi7 defaultList = xj7.b;
                switchDelegate.f(result, nl7.e);
            }
        }
        else {
            ThrowHelpers.invalidArgument("Product type must be set");
        }
    }

    /**
     * On the first call it builds the client from the application instance and hands this to the
     * builder. On later calls it returns early when the client's state is 1; otherwise it counts
     * an attempt and calls f with a ConnectionStateCallback of kind 29.
     */
    public final void startConnection() {
        final qa0 billingClient = this.billingClient;
        if (billingClient == null) {
            final BaseApplication application = BaseApplication.instance;
            final pa0 clientBuilder = new pa0(application);
            clientBuilder.c = this;
            clientBuilder.a = new SizedBufferPool(11);
            clientBuilder.d = true;
            this.billingClient = clientBuilder.a();
        }
        else {
            final int state;
            // The state is read while holding the monitor of billingClient.a.
            synchronized (billingClient.a) {
                state = billingClient.b;
            }
            // In this case the method returns before counting an attempt or calling f again.
            if (state == 1) {
                return;
            }
        }
        // The pre-increment makes the first call attempt 1. If retrying is true and retryCount was
        // 13, attempt 14 keeps it true, and the next call (attempt 15) turns it false.
        final int attempt = ++this.retryCount;
        // Retrying stays enabled only for the first 15 attempts.
        this.retrying = this.retrying && attempt < 15;
        this.billingClient.f(new ConnectionStateCallback(29, this));
    }

    /**
     * Returns false instead of throwing when startConnection has not created the client yet.
     * Otherwise the flag z short-circuits the call to I().
     */
    public final boolean isReady() {
        final qa0 billingClient = this.billingClient;
        return billingClient != null && (billingClient.z ? true : billingClient.I());
    }

    /**
     * The list holds product ids and str is the product type shared by all of them. The runnable
     * goes, together with this, to the response callback. Only a zero result code leads to a
     * query; any other code goes to errorListener.
     */
    public final void queryProductDetails(final List list, final String str, final Runnable runnable) {
        Log.d("AcmeBillingProxy", JsonBuilder.concat("AcmeBillingProxy.loadProductDetails: ", str, " : ").append(String.join(",", list)).toString());
        ta0 a;
        // This failure uses code 3 and returns before the analytics event, so no
        // BILLING_PRODUCT_DETAILS event is logged for it.
        if (!this.isReady()) {
            final f0 resultBuilder = ta0.a();
            resultBuilder.a = 3;
            resultBuilder.c = "Billing client not ready yet";
            this.errorListener.onBillingError(resultBuilder.a());
            return;
        }
        else {
            final qa0 billingClient = this.billingClient;
            final c09 feature = c09.a;
            // When the feature check G fails, a becomes rq7.j. It is logged through u with
            // SERVICE_CONNECTION_NOT_READY when its code is nonzero, and as an event with code 5
            // through B when its code is zero.
            if (!billingClient.G(feature)) {
                a = rq7.j;
                final rp8 serviceConnectionNotReady = rp8.SERVICE_CONNECTION_NOT_READY;
                if (a.a != 0) {
                    billingClient.u(5, a, serviceConnectionNotReady);
                }
                else {
                    // The catch keeps a logging failure from stopping the query; the failure is
                    // only reported through gj7.i.
                    try {
                        final int loggerFlag = up7.a;
                        billingClient.B(up7.c(5, br8.BROADCAST_ACTION_UNSPECIFIED));
                    }
                    catch (final Throwable t) {
                        gj7.i("BillingClient", "Unable to log.", t);
                    }
                }
            }
            else if (billingClient.r) {
                final qa0 billingClient2 = this.billingClient;
                final ta0 okResult = rq7.a;
                a = rq7.i;
                final rp8 productDetailsNotSupported = rp8.PRODUCT_DETAILS_NOT_SUPPORTED;
                // For a nonzero code, the payload records the code, the message, the reason, the
                // value 5 and details holding 10. If building it fails, payload stays null and A
                // is still called with it.
                if (a.a != 0) {
                    final int loggerFlag = up7.a;
                    io8 payload = null;
                    try {
                        final yn8 logBuilder = io8.r();
                        final ip8 resultBuilder = cq8.p();
                        resultBuilder.d(a.a);
                        resultBuilder.b();
                        cq8.r((cq8)resultBuilder.b, a.c);
                        resultBuilder.c(productDetailsNotSupported);
                        logBuilder.c(resultBuilder);
                        logBuilder.e(5);
                        final k78 detailsBuilder = nt8.o();
                        detailsBuilder.b();
                        nt8.p((nt8)detailsBuilder.b, 10);
                        final nt8 details = (nt8)detailsBuilder.a();
                        logBuilder.b();
                        io8.w((io8)logBuilder.b, details);
                        payload = (io8)logBuilder.a();
                    }
                    catch (final Exception cause) {
                        gj7.i("BillingLogger", "Unable to create logging payload", cause);
                    }
                    billingClient2.A(payload);
                }
                else {
                    final int loggerFlag = up7.a;
                    dp8 payload = null;
                    try {
                        final k78 eventBuilder = dp8.p();
                        eventBuilder.b();
                        dp8.o((dp8)eventBuilder.b, 5);
                        final k78 detailsBuilder = nt8.o();
                        detailsBuilder.b();
                        nt8.p((nt8)detailsBuilder.b, 10);
                        final nt8 details = (nt8)detailsBuilder.a();
                        eventBuilder.b();
                        dp8.s((dp8)eventBuilder.b, details);
                        payload = (dp8)eventBuilder.a();
                    }
                    catch (final Exception cause2) {
                        gj7.i("BillingLogger", "Unable to create logging payload", cause2);
                    }
                    billingClient2.B(payload);
                }
            }
            else {
                final qa0 billingClient3 = this.billingClient;
                final ta0 okResult = rq7.a;
                a = rq7.p;
                final rp8 productDetailsNotSupported2 = rp8.PRODUCT_DETAILS_NOT_SUPPORTED;
                if (a.a != 0) {
                    final int loggerFlag = up7.a;
                    io8 payload = null;
                    try {
                        final yn8 logBuilder = io8.r();
                        final ip8 resultBuilder = cq8.p();
                        resultBuilder.d(a.a);
                        resultBuilder.b();
                        cq8.r((cq8)resultBuilder.b, a.c);
                        resultBuilder.c(productDetailsNotSupported2);
                        logBuilder.c(resultBuilder);
                        logBuilder.e(5);
                        final k78 detailsBuilder = nt8.o();
                        detailsBuilder.b();
                        nt8.p((nt8)detailsBuilder.b, 10);
                        final nt8 details = (nt8)detailsBuilder.a();
                        logBuilder.b();
                        io8.w((io8)logBuilder.b, details);
                        payload = (io8)logBuilder.a();
                    }
                    catch (final Exception cause3) {
                        gj7.i("BillingLogger", "Unable to create logging payload", cause3);
                    }
                    billingClient3.A(payload);
                }
                else {
                    final int loggerFlag = up7.a;
                    dp8 payload = null;
                    try {
                        final k78 eventBuilder = dp8.p();
                        eventBuilder.b();
                        dp8.o((dp8)eventBuilder.b, 5);
                        final k78 detailsBuilder = nt8.o();
                        detailsBuilder.b();
                        nt8.p((nt8)detailsBuilder.b, 10);
                        final nt8 details = (nt8)detailsBuilder.a();
                        eventBuilder.b();
                        dp8.s((dp8)eventBuilder.b, details);
                        payload = (dp8)eventBuilder.a();
                    }
                    catch (final Exception cause4) {
                        gj7.i("BillingLogger", "Unable to create logging payload", cause4);
                    }
                    billingClient3.B(payload);
                }
            }
        }
        // Every path that passes the readiness check reaches this event, which records the chosen
        // code and message.
        Analytics.logEvent("BILLING_PRODUCT_DETAILS", "ResponseCode", a.a, "Message", a.c);
        if (a.a == 0) {
            final LinkedList<m15> list2 = new LinkedList();
            // Builds one entry per id, each tagged with str. A null id, or the type "first_party",
            // is rejected at the first offending id, and the method returns without querying.
            for (final String s2 : (List<String>) list) {
                final ParamsBuilder productBuilder = new ParamsBuilder(27, false);
                productBuilder.item = s2;
                productBuilder.tag = str;
                if (!"first_party".equals(str)) {
                    if ((String) productBuilder.item != null) {
                        list2.add(new m15(productBuilder));
                        continue;
                    }
                    ThrowHelpers.invalidArgument("Product id must be provided.");
                    return;
                }
                else {
                    ThrowHelpers.invalidArgument("Serialized doc id must be provided for first party products.");
                    return;
                }
            }
            final wz1 paramsBuilder = new wz1();
            // An empty input list reaches this point with no entries and is rejected here.
            if (list2.isEmpty()) {
                ThrowHelpers.invalidArgument("Product list cannot be empty.");
                return;
            }
            // Collects each entry's b value, skipping play_pass_subs; more than one distinct value
            // rejects the whole request.
            final HashSet<String> set = new HashSet<String>();
            for (final m15 product : list2) {
                if (!"play_pass_subs".equals(product.b)) {
                    set.add(product.b);
                }
            }
            if (set.size() > 1) {
                ThrowHelpers.invalidArgument("All products should be of the same product type.");
                return;
            }
            final xj7 productList = (xj7) (paramsBuilder.a_2 = xj7.p(list2));
            if (productList == null) {
                ThrowHelpers.invalidArgument("Product list must be set to a non empty list.");
            }
            else {
                // The query is sent, and its response goes to a ClickBinding of kind 19 that holds
                // this and the runnable.
                this.billingClient.e(new FlowStep(paramsBuilder), new ClickBinding(19, this, runnable));
            }
        }
        else {
            this.errorListener.onBillingError(a);
        }
    }

    /**
     * Returns the client's launch result, the result -1 "Billing not initialized" when the client
     * is not ready, or null when an argument check fails.
     */
    public final ta0 launchBillingFlow(final Activity activity, final PendingProduct pendingProduct, final PurchaseListener pendingListener) {
        final ParamsBuilder paramsBuilder = new ParamsBuilder(5, false);
        paramsBuilder.item = pendingProduct.productDetails;
        // When a() is present and its d string is non-null, that string becomes the params tag.
        if (pendingProduct.productDetails.a() != null) {
            pendingProduct.productDetails.a().getClass();
            final String formattedPrice = pendingProduct.productDetails.a().d;
            if (formattedPrice != null) {
                paramsBuilder.tag = formattedPrice;
            }
        }
        // For "subs" products, the b string of the first entry in i replaces the tag, and an empty
        // value rejects the launch with null.
        if (pendingProduct.productDetails.d.equals("subs")) {
            final String offerToken = ((ey4) pendingProduct.productDetails.i.get(0)).b;
            if (TextUtils.isEmpty(offerToken)) {
                ThrowHelpers.invalidArgument("offerToken can not be empty");
                return null;
            }
            paramsBuilder.tag = offerToken;
        }
        if ((fy4) paramsBuilder.item != null) {
            final q65 params = pz2.v(new sa0(paramsBuilder));
            final List list = new ArrayList(params);
            this.pendingProduct = pendingProduct;
            if (!this.isReady()) {
                final f0 resultBuilder = ta0.a();
                resultBuilder.a = -1;
                resultBuilder.c = "Billing not initialized";
                return resultBuilder.a();
            }
            this.pendingListener = pendingListener;
            final qa0 billingClient = this.billingClient;
            if (list.isEmpty()) {
                ThrowHelpers.invalidArgument("Details of the products must be provided.");
                return null;
            }
            for (final Object next : list) {
                if ((sa0)next == null) {
                    ThrowHelpers.invalidArgument("ProductDetailsParams cannot be null.");
                    return null;
                }
            }
            final vl flowBuilder = new vl();
            // Flag a is true when the first product's JSON has a non-empty packageName.
            flowBuilder.a = !((sa0)list.get(0)).a.b.optString("packageName").isEmpty();
            // Both calls get null, for which TextUtils.isEmpty returns true, so oldPurchaseInfo is
            // 0 and the check below passes.
            final int oldPurchaseInfo = !TextUtils.isEmpty(null) || !TextUtils.isEmpty(null) ? 1 : 0;
            final boolean empty = TextUtils.isEmpty(null);
            if (oldPurchaseInfo != 0 && !empty) {
                ThrowHelpers.invalidArgument("Please provide Old SKU purchase information(token/id) or original external transaction id, not both.");
                return null;
            }
            flowBuilder.b = new SizedBufferPool(6);
            flowBuilder.d = new ArrayList();
            flowBuilder.c = xj7.p(list);
            final ta0 result = billingClient.d(activity, flowBuilder);
            // A nonzero code clears pendingListener, so it holds a listener only for a flow that
            // started; the result is still returned to the caller.
            if (result.a != 0) {
                this.pendingListener = null;
            }
            return result;
        }
        ThrowHelpers.missingArgument("ProductDetails is required for constructing ProductDetailsParams.");
        return null;
    }
}
