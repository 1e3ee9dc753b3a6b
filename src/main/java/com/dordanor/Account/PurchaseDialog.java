/*
 * Shows a bottom sheet that offers one or more subscription or one-time SKUs from a
 * BenefitsProvider and hands the chosen one to doBuy. It starts in a single-SKU view that shows
 * only the preselected SKU's formatted price and a footer. Tapping "More billing options", or
 * constructing with showMulti and more than one SKU, rebuilds the container as a list of
 * selectable rows. Each row is tracked in mSkuViews by SKU key, and updateSelected repaints every
 * row and the footer from the shared mSelectedSku. Price text is built as markup by getPriceStr
 * and rendered through StyleGuide.formatString.
 */
package com.dordanor.Account;

import android.app.Dialog;
import android.os.Bundle;
import android.transition.TransitionManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dordanor.Account.BenefitsScreen.BenefitsProvider;
import com.dordanor.Account.BenefitsScreen.SkuInfo;
import com.dordanor.Application;
import unnamed.EventLogger;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorButton;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PurchaseDialog extends BottomSheetDialogFragment {

	private LinearLayout mContainer;
	private final BenefitsProvider mBenefitsProvider;
	private final ArrayList<SkuInfo> mSkuInfos;
	/**
	 * Currently chosen SKU. It is set in the constructor, changed by row taps, and read by the
	 * Continue button, updateSelected and the footer text.
	 */
	private SkuInfo mSelectedSku;

	/**
	 * Row holders keyed by SKU key, filled only by switchToMultiSKUView, so the map stays empty in
	 * the single-SKU view; two SKUs with the same key would share one entry.
	 */
	private final HashMap<String, SkuViewHolder> mSkuViews = new HashMap<>();
	private TextView mFooterText;
	/**
	 * When true and there is more than one SKU, onCreateView opens directly in the multi-SKU list.
	 */
	private final boolean mShowMulti;

	public PurchaseDialog(final BenefitsProvider provider, final ArrayList<SkuInfo> skuInfos, final int selectedSku) {
		this(provider, skuInfos, selectedSku, false); // by default only the selected sku is shown
	}

	/**
	 * selectedSku is an index into skuInfos, and out-of-range values fall back to the first entry,
	 * e.g. index 3 with two SKUs selects index 0. An empty list throws from get(0), so at least
	 * one SKU is required.
	 */
	public PurchaseDialog(final BenefitsProvider provider, final ArrayList<SkuInfo> skuInfos, final int selectedSku, final boolean showMulti) {
		mBenefitsProvider = provider;
		mSkuInfos = skuInfos;
		if (skuInfos.size() == 1) {
			mSelectedSku = skuInfos.get(0);
		} else if (selectedSku < 0 || selectedSku >= skuInfos.size()) {
			mSelectedSku = skuInfos.get(0);
		} else {
			mSelectedSku = skuInfos.get(selectedSku);
		}

		mShowMulti = showMulti;
	}

	/**
	 * Keeps the views of one inflated single_benefit row together with the SKU it shows, so
	 * updateSelected can restyle rows without looking them up again.
	 */
	private static class SkuViewHolder {
		@NonNull
		private final Label mTitle;
		@NonNull
		private final TextView mPrice;
		@NonNull
		private final SkuInfo mInfo;

		private final ImageView mSelected;
		private final View mRawView;

		public SkuViewHolder(final View v, @NonNull final SkuInfo info) {
			mInfo = info;
			mRawView = v;
			mSelected = v.findViewById(R.id.selected);
			mTitle = v.findViewById(R.id.title);
			mPrice = v.findViewById(R.id.price);
		}
	}

	/**
	 * Keys containing "onetime" in any case give a single-payment sentence plus a validity note.
	 * Other keys give the price with a localized period suffix, wrapped in a free-trial sentence
	 * when trial days are set. selected wraps the price in r tags, and splitAfterFreeTrialString
	 * puts a line break before "Then".
	 */
	@NonNull
	private String getPriceStr(@NonNull final SkuInfo info, final boolean selected, final boolean splitAfterFreeTrialString) {
		if (info.mKey.toLowerCase().contains("onetime")) {
			final String price = "<h4>" + (selected ? "<r>" : "") + info.mPriceStr + (selected ? "</r>" : "") + "</h4>";
			return StringsLocalizer.localize("A single payment of {PRICE} and that’s it.").replace("{PRICE}", price) + " " + fixOnetimeLength("Valid for 5 years");
		} else {
			final StringBuilder sb = new StringBuilder();
			sb.append("<h4>");
			if (selected) {
				sb.append("<r>");
			}
			String priceString = info.mPriceStr;
			// Period codes are matched with contains in the order shown; an unmatched code such as
			// P2W leaves the suffix empty, so only the bare price is shown.
			if (info.mPeriod != null) {
				String period = "";
				if (info.mPeriod.contains("P1W")) {
					period = StringsLocalizer.localize("/week");
				} else if (info.mPeriod.contains("P1M")) {
					period = StringsLocalizer.localize("/month");
				} else if (info.mPeriod.contains("P3M")) {
					period = StringsLocalizer.localize("/3 months");
				} else if (info.mPeriod.contains("P6M")) {
					period = StringsLocalizer.localize("/6 months");
				} else if (info.mPeriod.contains("P1Y")) {
					period = StringsLocalizer.localize("/year");
				}
				// Japanese puts the period before the price
				boolean usePrefix = false;
				// Any failure while reading the language is swallowed, and the suffix then follows
				// the price.
				try {
					String lang = StringsLocalizer.getLang();
					if (null != lang) {
						usePrefix = lang.startsWith("ja");
					}
				} catch(Exception exc){}
				// E.g. price 9.99 with P1M gives "9.99/month" normally and "/month9.99" when the
				// language starts with "ja".
				if (usePrefix) {
					priceString = period + priceString;
				} else {
					priceString = priceString + period;
				}
			}

			sb.append(priceString);
			if (selected) {
				sb.append("</r>");
			}
			sb.append("</h4>");
			// The trial sentence embeds the whole h4 block built above; with 7 trial days and no
			// split, the result is the localized "Try 7 days free then " followed by that block.
			if (info.mFreeTrialDays > 0) {
				final String trialPeriodStr = StringsLocalizer.localize(splitAfterFreeTrialString
						? "Try {DAYS} days free<br>Then {PRICE}"
						: "Try {DAYS} days free then {PRICE}");
				final String result = trialPeriodStr.replace("{DAYS}", String.valueOf(info.mFreeTrialDays)).replace("{PRICE}", sb.toString());
				return result;
			} else {
				return sb.toString();
			}
		}
	}

	@Override
	public void onActivityCreated(@Nullable final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Window animations can only be set once the dialog exists; if getDialog or getWindow
		// returns null, nothing is changed.
		final Dialog dialog = getDialog();
		if (dialog != null) {
			final Window window = dialog.getWindow();
			if (window != null) {
				window.setWindowAnimations(R.style.PopupDialogAnimation);
			}
		}
	}

	/**
	 * Localizes str, then replaces every '5' character in the localized text with
	 * BenefitsScreen.getOnetimeLength(), and finally converts the digits to the locale's digit
	 * form.
	 */
	@NonNull
	public static String fixOnetimeLength(@NonNull final String str) {
		return StringsLocalizer.toLocalDigitis(StringsLocalizer.localize(str).replaceAll("5", String.valueOf(BenefitsScreen.getOnetimeLength())));
	}


	@NonNull
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {

		final View main = inflater.inflate(R.layout.purchase_dialog, container, false);

		// Continue buys whichever SKU is selected when it is tapped and then closes the sheet;
		// dismissAllowingStateLoss also works after the fragment state has been saved.
		final DordanorButton continueBtn = (DordanorButton) main.findViewById(R.id.continueBtn);
		continueBtn.setText(StringsLocalizer.localize("Continue"));
		continueBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				mBenefitsProvider.doBuy(mSelectedSku.mStoreDetails);
				PurchaseDialog.this.dismissAllowingStateLoss();
			}
		});

		final Label moreBtn = main.findViewById(R.id.more_options);
		moreBtn.setText(StringsLocalizer.localize("More billing options"));
		moreBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, IconFactory.getIconDrawable("action/arrow_down_small", StyleGuide.COLOR.TEXT_SECONDARY), null);
		moreBtn.setCompoundDrawablePadding(Application.getDimension(R.dimen.padding_small));
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventLogger.logEvent("SUBSCRIBE_BENEFITS2_MORE_OPTIONS");
				switchToMultiSKUView();
				// The list is switched before this check, so only the gravity change needs the
				// fragment view. The sheet's parent is re-anchored to the bottom center only when
				// its params are CoordinatorLayout params.
				if (getView() == null) {
					return;
				}
				ViewGroup.LayoutParams lp = ((View)getView().getParent()).getLayoutParams();
				if (lp instanceof CoordinatorLayout.LayoutParams) {
					CoordinatorLayout.LayoutParams clp = (CoordinatorLayout.LayoutParams)lp;
					clp.gravity = Gravity.BOTTOM | Gravity.CENTER;
				}
			}
		});
		// With a single SKU there is nothing else to offer, so the button is hidden.
		moreBtn.setVisibility(mSkuInfos.size() == 1 ? View.GONE : View.VISIBLE);

		mContainer = main.findViewById(R.id.container);
		mFooterText = main.findViewById(R.id.footer_text);

		// mContainer and mFooterText must be assigned before this point, because
		// switchToMultiSKUView and updateSelected both use them.
		if (mSkuInfos.size() > 1 && mShowMulti) {
			switchToMultiSKUView();
		} else {
			// Single-SKU view: the title shows the selected SKU with the split trial text, and the
			// footer depends on whether the key contains ONETIME.
			TextView titleView = (TextView) main.findViewById(R.id.title);
			titleView.setText(StyleGuide.formatString(getPriceStr(mSelectedSku, true, true), "H5", 0));

			mFooterText.setText(mSelectedSku.mKey.toUpperCase(Locale.US).contains("ONETIME") ?
					StringsLocalizer.localize("One-time payment, no auto renewal.") :
					StringsLocalizer.localize("Plan auto-renews until canceled"));
		}

		return main;
	}

	/**
	 * Replaces the container's content with one row per SKU, animates the change with a delayed
	 * transition, and then applies the selection styling.
	 */
	private void switchToMultiSKUView() {
		TransitionManager.beginDelayedTransition(mContainer);
		mContainer.removeAllViews();
		mContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
		mContainer.setDividerPadding(Application.getDimension(R.dimen.default_margin));

		// Keeps the price of the last monthly and the last yearly SKU for the yearly discount;
		// zero means none was found.
		double monthlyPrice = 0, yearlyPrice = 0;
		for (final SkuInfo info : mSkuInfos) {
			if (info.mPeriod == null)
				continue;
			if (info.mPeriod.contains("P1M")) {
				monthlyPrice = info.mPrice;
			} else if (info.mPeriod.contains("P1Y")) {
				yearlyPrice = info.mPrice;
			}
		}

		for (final SkuInfo info : mSkuInfos) {
			final LinearLayout skuView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.single_benefit, mContainer, false);
			// Iterating from the last child and moving each one to the end reverses the order, so
			// children A, B, C become C, B, A; nested LinearLayouts are right-aligned as they
			// move.
			if (StyleGuide.isRTLLanguage()) {
				// reverse the children order for right-to-left languages
				for(int i = skuView.getChildCount() - 1; i >= 0; i--) {
					final View child = skuView.getChildAt(i);
					if (child instanceof LinearLayout) {
						final LinearLayout ll = (LinearLayout) child;
						ll.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
					}
					skuView.removeViewAt(i);
					skuView.addView(child);
				}
			}
			ImageView selected = skuView.findViewById(R.id.selected);
			selected.setImageDrawable(IconFactory.getIconDrawable("item/controllers/radio_off", StyleGuide.COLOR.TEXT_SECONDARY));
			Label title = skuView.findViewById(R.id.title);
			title.setText(info.mTitle);

			TextView price = skuView.findViewById(R.id.price);
			price.setText(StyleGuide.formatString(getPriceStr(info, false, false)));

			if (info.mPeriod != null && info.mPeriod.contains("P1Y")) {
				final Label discount = skuView.findViewById(R.id.discount);
				if (monthlyPrice != 0 && yearlyPrice != 0) {
					// The yearly price is compared with twelve monthly payments and the result is
					// truncated, e.g. monthly 10 and yearly 90 gives 100 - 100*90/120 = 25. Only
					// values strictly between 10 and 90 are shown.
					final int off = (int) (100 - 100 * yearlyPrice / (12 * monthlyPrice));
					if (off > 10 && off < 90) {
						discount.setText(StringsLocalizer.localize("{NUMBER}% off").replace("{NUMBER}", String.valueOf(off)));
						discount.setVisibility(View.VISIBLE);
					}
				}
			}

			mContainer.addView(skuView);
			mSkuViews.put(info.mKey, new SkuViewHolder(skuView, info));
			// Tapping the row that is already selected buys it and closes the sheet; tapping any
			// other row only selects it.
			skuView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d("PurchaseDialog", "SkuView clicked: " + info);
					if (mSelectedSku != null && mSelectedSku.mKey.equals(info.mKey)) {
						mBenefitsProvider.doBuy(info.mStoreDetails);
						PurchaseDialog.this.dismissAllowingStateLoss();
					} else {
						mSelectedSku = info;
						updateSelected();
					}
				}
			});
		}
		updateSelected();
	}

	/**
	 * Restyles every row: the selected row gets the filled radio icon, the title color and a
	 * highlighted price, and the others get secondary colors. getPriceStr is called again because
	 * the r tags in the price depend on the selection.
	 */
	private void updateSelected() {
		for (final Map.Entry<String, SkuViewHolder> entry : mSkuViews.entrySet()) {
			final boolean selected = mSelectedSku != null && entry.getKey().equals(mSelectedSku.mKey);
			final SkuViewHolder holder = entry.getValue();
			final int iconColor = selected ? StyleGuide.COLOR.PRIMARY : StyleGuide.COLOR.SEPARATOR;
			final String icoRes = selected ? "item/controllers/radio_on" : "item/controllers/radio_off";
			final IconFactory.IconDrawable icon = IconFactory.getIconDrawable(icoRes, iconColor);
			holder.mSelected.setImageDrawable(icon);
			holder.mTitle.setColor(selected ? StyleGuide.COLOR.TITLE : StyleGuide.COLOR.TEXT_SECONDARY);
			holder.mPrice.setText(StyleGuide.formatString(getPriceStr(holder.mInfo, selected, false), selected ? 0 : StyleGuide.COLOR.TEXT_SECONDARY));
			holder.mPrice.setTextColor(selected ? StyleGuide.COLOR.TEXT_BODY : StyleGuide.COLOR.TEXT_SECONDARY);
			holder.mPrice.invalidate();
			holder.mTitle.invalidate();
			holder.mRawView.invalidate();
		}

		// The footer follows the type of the selected SKU, as in the single-SKU view.
		final String footerText = mSelectedSku.mKey.toUpperCase(Locale.US).contains("ONETIME") ?
				"One-time payment, no auto renewal." :
				"Plan auto-renews until canceled";
		mFooterText.setText(StringsLocalizer.localize(footerText));
	}

	@Override
	public void onStart() {
		super.onStart();
	}
}
