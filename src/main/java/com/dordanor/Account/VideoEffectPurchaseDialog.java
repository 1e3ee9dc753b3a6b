/*
 * Sells one in-app product, SKU_VIDEO_EFFECT, from a bottom sheet and drives a
 * DordanorBillingProxy through its callbacks. Once billing setup reports OK, the SKU details are
 * loaded and the price line is reformatted; until then it shows "---" and Continue does nothing. A
 * PURCHASED state for the SKU, or an already-owned error, runs the supplied post-purchase
 * runnable. Dismissing the sheet ends the billing connection.
 */
package com.dordanor.Account;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import unnamed.EventLogger;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorButton;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Currency;
import java.util.Locale;

public class VideoEffectPurchaseDialog extends BottomSheetDialogFragment implements DordanorBillingProxy.DordanorBillingCallback {

	private static final String TAG = "VideoEffectPurchaseDialog";

	public static final String SKU_VIDEO_EFFECT = "android_video_account";
	public static final String PURCHASED_EVENT = "PURCHASE_EFFECT_PURCHASE_OK";

	/**
	 * The proxy is created with this dialog as its callback, so billing results arrive in the
	 * overrides below.
	 */
	private final DordanorBillingProxy mBillingProxy = new DordanorBillingProxy(this);
	private final Runnable mPostPurchaseRunnable;

	private TextView mPriceView;
	/**
	 * Null until onSkuDetailsLoaded; it gates both the Continue button and the real price text.
	 */
	private SkuDetails mSkuDetails;

	public VideoEffectPurchaseDialog(Runnable postPurchaseRunnable) {
		mPostPurchaseRunnable = postPurchaseRunnable;
	}

	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.video_effect_purchase, container, false);

		DordanorButton continueBtn = (DordanorButton) view.findViewById(R.id.continueBtn);
		continueBtn.setText(StringsLocalizer.localize("Continue"));
		// A purchase starts only when the details are loaded and the proxy is ready; otherwise the
		// tap is ignored without any feedback.
		continueBtn.setOnClickListener(v -> {
			if (mSkuDetails != null) {
				if (mBillingProxy.isReady()) {
					EventLogger.logEvent("PURCHASE_EFFECT_START_PURCHASE");
					mBillingProxy.startPurchase(getActivity(), SKU_VIDEO_EFFECT);
				}
			}
		});

		Label discount = view.findViewById(R.id.discount);
		discount.setText(StringsLocalizer.localize("{NUMBER}% off").replace("{NUMBER}", String.valueOf(25)));

		Label title = view.findViewById(R.id.title);
		title.setText(StringsLocalizer.localize("Get Live Portrait"));

		mPriceView = view.findViewById(R.id.price);
		updatePriceString();

		Label footerText = view.findViewById(R.id.footer_text);
		footerText.setText(String.format("%s %s",
				StringsLocalizer.localize("This is an optional feature and single payment."),
				StringsLocalizer.localize("It is not included with a paid Dordanor account.")));

		TextView restore = view.findViewById(R.id.restore);
		restore.setText(StyleGuide.formatString("<u><remark_bold>" + StringsLocalizer.localize("Restore purchases") + "</remark_bold></u>", StyleGuide.COLOR.TEXT_SECONDARY));
		restore.setOnClickListener(v -> mBillingProxy.checkForExistingPurchases());
		restore.setBackground(UIUtils.createRippleBackground(null, new ColorDrawable(StyleGuide.COLOR.BACKGROUND_LIGHT), true));

		return view;
	}

	@Override
	public void onBillingSetupFinished(BillingResult billingSetupResult) {
		Log.w("ROBIN", "onBillingSetupFinished " + billingSetupResult.getResponseCode());
		// SKU details are requested only after a successful setup; any other response code leaves
		// the price at its placeholder.
		if (billingSetupResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			mBillingProxy.loadSkuDetails(Collections.singletonList(SKU_VIDEO_EFFECT), BillingClient.SkuType.INAPP);
		}
	}

	@Override
	public void onSkuDetailsLoaded() {
		mSkuDetails = mBillingProxy.getSkuDetails(SKU_VIDEO_EFFECT);
		updatePriceString();
	}

	/**
	 * Converts micro-units to a currency amount, e.g. 4990000 micros becomes 4.99, formatted in
	 * the device locale with the SKU's currency. post queues the text change on the view's message
	 * queue, which runs on the UI thread.
	 */
	private void updatePriceString() {
		String priceStr = "---";

		if (mSkuDetails != null) {
			double price = mSkuDetails.getPriceAmountMicros();
			Currency currency = Currency.getInstance(mSkuDetails.getPriceCurrencyCode());
			NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
			numberFormat.setCurrency(currency);
			priceStr = numberFormat.format(price / 1000000);
		}

		final String finalPriceStr = StringsLocalizer.localize("Get unlimited animated photos with Live Portrait for {PRICE}").replace("{PRICE}", "<h4><r>" + priceStr + "</r></h4>");

		mPriceView.post(new Runnable() {
			@Override
			public void run() {
				mPriceView.setText(StyleGuide.formatString(finalPriceStr));
			}
		});
	}

	@Override
	public void handlePurchase(Purchase purchase) {
		Log.w("ROBIN", "VideoEffectPurchaseDialog handlePurchase : " + purchase);
		// Only a PURCHASED state for this SKU counts; pending purchases and other SKUs are just
		// logged. The purchase is acknowledged before the sheet closes and the runnable runs.
		if (purchase.getSkus().contains(SKU_VIDEO_EFFECT) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
			Log.i(TAG, "Video effects sku purchased");
			EventLogger.logEvent(PURCHASED_EVENT);
			mBillingProxy.acknowledgePurchase(purchase);
			this.dismissAllowingStateLoss();
			if (mPostPurchaseRunnable != null) {
				mPostPurchaseRunnable.run();
			}
		} else {
			Log.i(TAG, "Purchase not completed " + purchase);
		}
	}

	@Override
	public void onPurchaseFailed(int responseCode) {
		Log.w(TAG, "Visual effect purchase failed with response code - " + responseCode);
		// Already-owned is treated as success and runs the runnable without dismissing. A cancel
		// keeps the sheet open, and any other code is logged and closes it.
		if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
			if (mPostPurchaseRunnable != null) {
				mPostPurchaseRunnable.run();
			}
		} else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
			EventLogger.logEvent("PURCHASE_EFFECT_PURCHASE_CANCEL");
		} else {
			EventLogger.logEvent("PURCHASE_EFFECT_PURCHASE_FAILED", "ResponseCode", responseCode);
			this.dismissAllowingStateLoss();
		}
	}

	@Override
	public void onDismiss(@NonNull DialogInterface dialog) {
		// The billing connection lives only as long as this dialog, so it is closed on every
		// dismissal, including after a purchase.
		mBillingProxy.endConnection();
		super.onDismiss(dialog);
	}
}
