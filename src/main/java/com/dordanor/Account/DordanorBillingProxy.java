/*
 * Wraps the Play Billing client: it opens one connection at construction, reports setup, loaded
 * product details, purchases and failures to a single DordanorBillingCallback, and offers
 * acknowledge, consume and purchase-launch helpers. loadSkuDetails must finish before
 * startPurchase, which reads the mLoadedSkuDetails cache and returns null for a SKU that was not
 * loaded. Purchases arrive through onPurchasesUpdated, or through checkForExistingPurchases, which
 * queries in-app items and then subscriptions in sequence. A service disconnect or endConnection
 * sets the client to null, after which isReady returns false.
 */
package com.dordanor.Account;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dordanor.Application;

import java.util.HashMap;
import java.util.List;

public class DordanorBillingProxy implements PurchasesUpdatedListener {
	private static final String TAG = "DordanorBillingProxy";

	/**
	 * Product details keyed by SKU, filled by loadSkuDetails; entries are added or replaced but
	 * never removed.
	 */
	private final HashMap<String, SkuDetails> mLoadedSkuDetails = new HashMap<>();
	private final DordanorBillingCallback mCallback;

	private BillingClient mBillingClient;

	public DordanorBillingProxy(DordanorBillingCallback callback) {
		mCallback = callback;
		initializeBilling();
	}

	private void initializeBilling() {
		// Pending purchases are enabled and this object is the purchases-updated listener, so
		// every purchase flow result lands in onPurchasesUpdated.
		mBillingClient = BillingClient.newBuilder(Application.get())
				.setListener(this)
				.enablePendingPurchases()
				.build();

		mBillingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				// Dropping the client here makes isReady false; no reconnect is attempted.
				mBillingClient = null;
			}

			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				// The setup result goes to the callback whether setup succeeded or failed.
				mCallback.onBillingSetupFinished(billingResult);
			}
		});
	}

	public void acknowledgePurchase(final Purchase p) {
		// Purchases already acknowledged are skipped, and the acknowledge result is only logged.
		if (!p.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(p.getPurchaseToken())
							.build();
			mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
				@Override
				public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
					Log.i(TAG, "Purchase acknowledged: " + billingResult.getResponseCode() + " / " + p);
				}
			});
		}
	}

	/**
	 * Two queries run in sequence, the subscription query starting inside the in-app callback.
	 * In-app purchases are passed on only in the PURCHASED state, while subscription purchases are
	 * passed on in any state.
	 */
	public void checkForExistingPurchases() {
		Log.w("LEE", "checkForExistingPurchases");
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				final int responseCode = billingResult.getResponseCode();
				Log.w("LEE", "existing purchases response : " + responseCode + " / " + list);
				if (responseCode == BillingClient.BillingResponseCode.OK) {
					for (Purchase p : list) {
						if (p.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							mCallback.handlePurchase(p);
						}
					}
				}

				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
						if (responseCode == BillingClient.BillingResponseCode.OK) {
							for (Purchase p : list) {
								mCallback.handlePurchase(p);
							}
						}

					}
				});
			}
		});

	}

	/**
	 * Consuming an in-app purchase lets the same item be bought again; the result is only logged.
	 */
	public void consumePurchase(Purchase purchase) {
		Log.i(TAG, "Consuming purchase (" + purchase + ")");
		ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder();

		consumeParams.setPurchaseToken(purchase.getPurchaseToken());
		mBillingClient.consumeAsync(consumeParams.build(), new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				int resultCode = billingResult.getResponseCode();
				Log.i(TAG, "Purchase consumed (" + resultCode + ")");
			}
		});
	}

	/**
	 * Consumes each owned in-app purchase whose SKU list contains sku; a failed query consumes
	 * nothing.
	 */
	public void consumePurchaseSku(String sku) {
		mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
				int resultCode = billingResult.getResponseCode();
				Log.w("LEE", "Query result for consuming " + resultCode + " / " + list);
				if (resultCode == BillingClient.BillingResponseCode.OK) {
					for (Purchase purchase : list) {
						if (purchase.getSkus().contains(sku)) {
							consumePurchase(purchase);
						}
					}
				}
			}
		});

	}

	/**
	 * The null check lets this be called more than once; afterwards isReady returns false.
	 */
	public void endConnection() {
		if (mBillingClient != null) {
			mBillingClient.endConnection();
		}

		mBillingClient = null;
	}

	/**
	 * Null for any SKU that was never loaded or that the store did not return.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return mLoadedSkuDetails.get(sku);
	}

	public boolean isReady() {
		return mBillingClient != null && mBillingClient.isReady();
	}

	/**
	 * Queries one SKU type per call. onSkuDetailsLoaded fires even when the query fails or returns
	 * nothing, so listeners must check getSkuDetails themselves.
	 */
	public void loadSkuDetails(List<String> skus, String type) {
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skus).setType(type);
		mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult,
											 List<SkuDetails> skuDetailsList) {
				Log.w("LEE", "onSkuDetailsResponse " + billingResult.getResponseCode() + " / " + skuDetailsList);
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
						skuDetailsList != null) {
					for (SkuDetails skuDetail : skuDetailsList) {
						mLoadedSkuDetails.put(skuDetail.getSku(), skuDetail);
					}
				}

				mCallback.onSkuDetailsLoaded();
			}
		});
	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		int responseCode = billingResult.getResponseCode();
		Log.i(TAG, "onPurchasesUpdated with response code " + responseCode);
		// An already-owned item triggers a re-query that delivers the owned purchases through
		// handlePurchase, and the else branch below still reports the same code through
		// onPurchaseFailed.
		if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			// user already owns the item - re-query existing purchases
			checkForExistingPurchases();
		}

		// OK with a null list counts as a failure; every other code, including a user cancel, goes
		// to onPurchaseFailed.
		if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase p : purchases) {
				mCallback.handlePurchase(p);
			}
		} else {
			mCallback.onPurchaseFailed(responseCode);
		}
	}

	/**
	 * Returns null without launching when no details are cached for sku, else the result of
	 * launching the flow; the purchase outcome arrives later in onPurchasesUpdated.
	 */
	public BillingResult startPurchase(Activity activity, String sku) {
		SkuDetails skuDetails = mLoadedSkuDetails.get(sku);
		if (skuDetails == null) {
			return null;
		}

		BillingFlowParams.Builder flowParams = BillingFlowParams.newBuilder();
		flowParams.setSkuDetails(skuDetails);
		return mBillingClient.launchBillingFlow(activity, flowParams.build());
	}

	/**
	 * Receives every billing event this proxy reports, from inside the billing library's listener
	 * callbacks.
	 */
	public interface DordanorBillingCallback {

		void handlePurchase(Purchase purchase);

		void onBillingSetupFinished(BillingResult billingResult);

		void onPurchaseFailed(int responseCode);

		void onSkuDetailsLoaded();
	}
}
