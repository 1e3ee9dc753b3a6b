/*
 * Hosts the Magic Motion screen: it reads a photo path and face count from the intent, picks the
 * first fragment from stored consent and token count, and sells token packs through a
 * BillingProxy. Billing runs as callbacks. onBillingReady queries details for
 * VideoTokenProducts.productIds, and onProductDetailsLoaded pushes the products found into the
 * view model. onPurchaseCompleted credits tokens, uploads the new balance, consumes the purchase
 * and posts TokensAddedEvent. The proxy is created at the end of onCreate and its connection is
 * ended in onDestroy, while the view model is only built on its first getValue.
 */
package com.dordanor.genai;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.a;

import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivitySetup;
import unnamed.BackPressCallback;
import unnamed.BaseActivity;
import unnamed.BillingCallback;
import unnamed.BillingErrorListener;
import unnamed.BillingProxy;
import unnamed.BillingResponse;
import unnamed.BuyTokensFragment;
import unnamed.CloudUploader;
import unnamed.CoroutineScopes;
import unnamed.EventLogger;
import unnamed.IntroFragment;
import unnamed.JsonBuilder;
import unnamed.KotlinClasses;
import unnamed.LazyViewModel;
import unnamed.LifecycleScopes;
import unnamed.MagicMotionJob;
import unnamed.MagicMotionVideoFragment;
import unnamed.MagicMotionViewModel;
import unnamed.MultiTaskRunnable2;
import kotlin.jvm.internal.Intrinsics;
import unnamed.PendingProduct;
import unnamed.PopupCallbacks;
import unnamed.Prefs;
import unnamed.PurchaseInfo;
import unnamed.StoreClient;
import unnamed.StringChecks;
import unnamed.TokensAddedEvent;
import unnamed.VideoTokenProducts;
import unnamed.ViewModelAccessor;

public final class MagicMotionActivity extends BaseActivity implements BillingErrorListener {

    /**
     * Assigned at the end of onCreate; the billing callbacks throw an uninitialized-property
     * exception if they read it while it is still null.
     */
    public BillingProxy billingProxy;
    public String imagePath;
    public int facesCount;
    public final LazyViewModel viewModel;

    public static final int DEFAULT_CODE = 0;

    public MagicMotionActivity() {
        ViewModelAccessor viewModelProducer = new ViewModelAccessor(0, this);
        // The view model is lazy: the three accessors over this activity are stored now, and the
        // MagicMotionViewModel is only obtained on the first getValue.
        this.viewModel = new LazyViewModel(KotlinClasses.of(MagicMotionViewModel.class), new ViewModelAccessor(1, this), viewModelProducer, new ViewModelAccessor(2, this));
    }

    @Override
    public void onBillingReady(BillingResponse result) {
        // Products are queried only for a zero response code; any other result is ignored here.
        if (result.code == 0) {
            BillingProxy billingProxy = this.billingProxy;
            if (billingProxy == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBillingProxy");
                throw null;
            }
            // Queried as one-time "inapp" products for every id in VideoTokenProducts.productIds.
            billingProxy.queryProductDetails(VideoTokenProducts.productIds, "inapp", new BillingCallback(20, billingProxy.listener));
        }
    }

    @Override
    public void onProductDetailsLoaded() {
        Iterable<String> skus = VideoTokenProducts.productIds;
        List result = new ArrayList();
        Iterator skuIterator = skus.iterator();
        // Keeps the order of productIds and skips ids the proxy has no product for, so the list
        // can be shorter than productIds, or empty.
        while (skuIterator.hasNext()) {
            String sku = (String) skuIterator.next();
            BillingProxy billingProxy = this.billingProxy;
            if (billingProxy == null) {
                Intrinsics.throwUninitializedPropertyAccessException("mBillingProxy");
                throw null;
            }
            PendingProduct product = billingProxy.getProduct(sku);
            if (product != null) {
                result.add(product);
            }
        }
        MagicMotionViewModel viewModel = (MagicMotionViewModel) this.viewModel.getValue();
        viewModel.products.updateState(null, result);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the stay and slide_to_bottom animations replace the default
        // closing transition.
        overridePendingTransition(R.anim.stay, R.anim.slide_to_bottom);
    }

    @Override
    public void onPurchaseFailed(int responseCode, int subResponseCode) {
        // A failed purchase is only logged; no state changes and no tokens are credited.
        EventLogger.logEvent("GENAI_VIDEO_PURCHASE_FAILED", "ResponseCode", responseCode, "SubCode", subResponseCode);
        Log.i("MagicMotion", "Purchase failed with response " + responseCode + " / " + subResponseCode);
    }

    @Override
    public void onCreate(Bundle bundle) {
        ActivitySetup.apply(this);
        super.onCreate(bundle);
        String path = getIntent().getStringExtra("MagicMotion_PhotoFile");
        if (path == null) {
            path = "";
        }
        // A missing extra becomes the empty string, which the check below treats as an error.
        this.imagePath = path;
        this.facesCount = getIntent().getIntExtra("MagicMotion_FacesCount", 0);

        String imagePath = this.imagePath;
        if (imagePath == null) {
            Intrinsics.throwUninitializedPropertyAccessException("imagePath");
            throw null;
        }
        // With an empty path, an error popup is posted to the UI thread and the activity finishes
        // before any layout is set.
        if (imagePath.length() == 0) {
            PopupCallbacks cb = new PopupCallbacks();
            String title = "Something went wrong, please try again later.";
            if (title.length() == 0) {
                title = "Unknown Error";
            }
            runOnUiThread(new MultiTaskRunnable2(this, title, cb, null, 9));
            finish();
            return;
        }

        setContentView(R.layout.activity_magic_motion);

        CoroutineScopes.launch(LifecycleScopes.of(this), null, null, new MagicMotionJob(this, null, 1), 3);

        Fragment fragment;
        // Only on a fresh start; after recreation the fragment manager restores the fragment it
        // already had.
        if (bundle == null) {
            // Needs both the stored GenAIConsent flag and a recorded GENAI_VIDEO_JOB_SUCCESS
            // event; otherwise the intro fragment is shown.
            if (Prefs.forSection("Cloud").getBoolean("GenAIConsent", false) && CloudUploader.hasEvent("GENAI_VIDEO_JOB_SUCCESS")) {
                List<String> products = VideoTokenProducts.productIds;
                // Zero stored tokens opens the token purchase fragment; any other count opens the
                // video fragment with the photo path and face count as its arguments.
                if (Prefs.forSection("Cloud").getInt(0, "GenAIVideoTokens") == 0) {
                    fragment = new BuyTokensFragment();
                } else {
                    List<String> loadingMessages = MagicMotionVideoFragment.loadingMessages;
                    String photoPath = this.imagePath;
                    if (photoPath == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("imagePath");
                        throw null;
                    }
                    int faces = this.facesCount;
                    MagicMotionVideoFragment frag = new MagicMotionVideoFragment();
                    Bundle args = new Bundle();
                    args.putString("image_path", photoPath);
                    args.putInt("faces_count", faces);
                    frag.setArguments(args);
                    fragment = frag;
                }
            } else {
                fragment = new IntroFragment();
            }

            FragmentManager fm = getSupportFragmentManager();
            a tx = JsonBuilder.beginTransaction(fm, fm);
            tx.c(R.id.fragment_container, fragment, null, 1);
            tx.j();
        }

        // Created after the fragment setup, so a billing callback that read billingProxy before
        // this line would throw.
        this.billingProxy = new BillingProxy(this, false);
        getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(1, this, false));
    }

    @Override
    public void onDestroy() {
        // Clears the retrying flag, ends the store connection if one exists and drops the client;
        // skipped when onCreate returned before the proxy was made.
        if (billingProxy != null) {
            BillingProxy proxy = this.billingProxy;
            proxy.retrying = false;
            StoreClient client = proxy.billingClient;
            if (client != null) {
                client.endConnection();
            }
            Log.d("DordanorBillingProxy", "DordanorBillingProxy.endConnection");
            proxy.billingClient = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPurchaseCompleted(PurchaseInfo purchase) {
        boolean processed = false;
        // Iterates a copy of the purchase's product list.
        Iterator it = new ArrayList(purchase.getProducts()).iterator();
        while (it.hasNext()) {
            String sku = (String) it.next();
            // Products whose id does not start with android_genai_video_tokens are skipped, and
            // those are neither credited nor consumed.
            if (!StringChecks.startsWith(sku, "android_genai_video_tokens", false)) {
                Log.w("MagicMotion", "Product is not a GenAI video tokens product. Skipping...");
            } else {
                processed = true;
                int tokensToAdd = VideoTokenProducts.tokensFor(sku);
                int currentTokens = Prefs.forSection("Cloud").getInt(0, "GenAIVideoTokens");
                // The new balance is the stored count plus the pack's tokens, floored at 0; for
                // example, 3 stored and a 10-token pack give 13. The count is sent through
                // updateUserDetailsAsync rather than written to Prefs here.
                int newTokens = Math.max(currentTokens + tokensToAdd, 0);

                JSONObject props = new JSONObject();
                try {
                    props.put("GenAIVideoTokens", newTokens);
                } catch (JSONException e) {
                    // JSONObject.put only throws for a null key or a non-finite number, so an int
                    // value does not reach this path; any such exception is rethrown unwrapped.
                    throw rethrow(e);
                }
                CloudUploader.instance.updateUserDetailsAsync(props);

                EventLogger.logEvent("GENAI_VIDEO_PURCHASE_OK", "SKU", sku);

                try {
                    BillingProxy proxy = this.billingProxy;
                    if (proxy == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("mBillingProxy");
                        throw null;
                    }
                    // Consumption errors are only logged; the new token count has already been
                    // sent, so a failure here does not undo it.
                    proxy.consumePurchase(purchase);
                } catch (Exception e) {
                    Log.w("MagicMotion", "Error consuming purchase: ", e);
                }
            }
        }

        // One TokensAddedEvent is posted however many token products the purchase held, and none
        // if all were skipped.
        if (processed) {
            MagicMotionViewModel vm = (MagicMotionViewModel) viewModel.getValue();
            vm.events.post(TokensAddedEvent.INSTANCE);
        }
    }

    @Override
    public void onProductDetailsFailed(BillingResponse result) {
        String msg = "Product details loading failed : " + result.code + " - " + result.message;
        Log.w("MagicMotion", msg);
    }

    @Override
    public void onPurchaseCancelled() {
        EventLogger.logEvent("GENAI_VIDEO_PURCHASE_CANCEL");
        Log.i("MagicMotion", "Purchase cancelled");
    }

    // Rethrows a checked exception without wrapping it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original exception is thrown as is while
        // the compiler treats it as unchecked.
        throw (T) thrown;
    }
}
