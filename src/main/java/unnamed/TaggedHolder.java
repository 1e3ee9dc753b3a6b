package unnamed;

import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.dordanor.CameraNew.CameraXActivity;

import java.util.Date;
import java.util.List;

/**
 * The app's callbacks that R8 had merged into one class; the payload is what each acts on.
 * Account form actions (payload AccountView), the old-account purchase search (payload the
 * billing connection), the camera's back-shot messages (payload CameraXActivity) and a selection
 * model's new items (payload ItemsChangedListener).
 */
public class TaggedHolder implements AfterDismissCallback, ItemsCallback, ResumeCallback, QueryCallback, PurchasesResponseListener {
    // Selects which role this instance plays and how the payload is interpreted
    public int kind;
    public Object payload;

    public TaggedHolder(int kind, Object object) {
        this.kind = kind;
        this.payload = object;
    }

    @Override
    public void onAction(String label) {
        ((AccountView) this.payload).handleAction(label);
    }

    /**
     * The purchases of the old account's store login: the first completed one starts the search for
     * that account (OldAccountFinder) by its order id and time.
     */
    @Override
    public void onQueryPurchasesResponse(BillingResult outcome, List<Purchase> purchases) {
        ((BillingClient) this.payload).endConnection();
        if (purchases.size() == 0) {
            return;
        }
        Purchase purchase = purchases.get(0);
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            Log.w("SampleAppBilling", "Found purchase, but not completed: " + purchase);
            return;
        }
        String rawOrderId = purchase.getOrderId();
        String orderId = TextUtils.isEmpty(rawOrderId) ? null : rawOrderId;
        long purchaseTime = purchase.getPurchaseTime();
        double time = ReferenceDateClock.fromDate(new Date(purchaseTime));
        new Thread(new OldAccountFinder(time, orderId)).start();
    }

    @Override
    public void onResume() {
        ((CameraXActivity) this.payload).postDelayedOnPreview(new BackPhotoAttachTask((CameraXActivity) this.payload), 0L);
    }

    @Override
    public void onSearchQuery(String query) {
        ((CameraXActivity) this.payload).fixingFragment.setMessage(query, true);
    }

    @Override
    public void onItemsReady(List items) {
        ((ItemsChangedListener) this.payload).onItemsChanged(items);
    }
}
