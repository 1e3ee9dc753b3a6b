package unnamed;

import android.content.Intent;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * One callback object for several callers; kind picks what it does and what receiver and
 * argument hold:
 * 15: a FormLayout's PIN field is complete (FormLayout, PinEntryView);
 * 18: a purchase was acknowledged (Purchase, the PurchaseListener that gets it);
 * 19: product details arrived (BillingProxy, the Runnable to run after them, or null);
 * 0: "Save to Google Photos" of the action grid / share screen (the FragmentActivity, its
 * ActivityResultLauncher for the sign-in): not connected yet, it asks to sign in, else uploads.
 */
public final class ClickBinding implements PinEnteredCallback, AcknowledgePurchaseResponseListener, ProductDetailsResponseListener,
        ItemsCallback {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public ClickBinding(int kind, Object receiver, Object argument) {
        this.kind = kind;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public final void onItemsReady(List items) {
        FragmentActivity activity = (FragmentActivity) this.receiver;
        if (!GooglePhotos.isConnectedToPhotos()) {
            GooglePhotos.requestSignIn((ActivityResultLauncher<Intent>) this.argument);
            return;
        }
        GooglePhotos.uploadPhotos(activity, (List<QuadRecord>) items);
    }

    @Override
    public final void onPinEntered(String code) {
        ((FormLayout) this.receiver).defaultListener.onClick((PinEntryView) this.argument);
    }

    /**
     * An acknowledged purchase is handed to the listener; a failed acknowledgement is reported as
     * a failed purchase.
     */
    @Override
    public final void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        Purchase purchase = (Purchase) this.receiver;
        PurchaseListener listener = (PurchaseListener) this.argument;
        Log.i("AcmeBillingProxy", "Purchase acknowledged: " + billingResult.getResponseCode() + " / " + purchase);
        if (billingResult.getResponseCode() == 0) {
            listener.onPurchaseCompleted(purchase);
        } else {
            listener.onPurchaseFailed(billingResult.getResponseCode(), 0);
        }
    }

    /**
     * Loaded products are kept by id in the proxy (replacing earlier entries). Then the runnable
     * runs, or, without one, the proxy's owner is told to reload its products. A failed load goes
     * to the owner instead.
     */
    @Override
    public final void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
        BillingProxy proxy = (BillingProxy) this.receiver;
        Runnable runnable = (Runnable) this.argument;
        if (billingResult.getResponseCode() != 0) {
            proxy.errorListener.onProductLoadFailed(billingResult);
            return;
        }
        for (ProductDetails details : productDetailsList) {
            proxy.productMap.put(details.getProductId(), new PendingProduct(details));
        }
        if (runnable != null) {
            runnable.run();
        } else {
            proxy.errorListener.reloadProducts();
        }
    }
}
