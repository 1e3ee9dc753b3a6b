/*
 * Builds the upgrade screen that sells plans: it inflates the layout, picks a title, image and
 * bullet lines from the origin the provider reports, and wires the confirm, pricing-options and
 * login controls. The buttons do nothing until loadPrices has queried the billing client and
 * postDetailsLoading has filled mSkuInfos, written the price-based texts and set mPricesLoaded.
 * Tapping confirm then either buys the first SKU directly or opens a PurchaseDialog over the
 * loaded SKU list. A static helper separately builds a JSON-style layout string listing account
 * benefits and terms links.
 */
package com.dordanor.Account;

import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.iOSTime;
import com.dordanor.Views.ExtendedUIUtils;
import com.dordanor.Views.Label;
import com.dordanor.Views.DordanorButton;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.base.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BenefitsScreen extends FrameLayout {
	
	private static final String TAG_LOG = "BenefitScreen";

    /**
     * Supplies the origin name that drives every per-origin branch, and receives the purchase or
     * action a tap leads to.
     */
    private final BenefitsProvider mBenefitsProvider;
    /**
     * SKU ids in display order; after loadPrices, index i of mSkuInfos is meant to hold the
     * details for mSKUs.get(i).
     */
    private final ArrayList<String> mSKUs;
	/**
	 * Gates both the confirm and pricing-options taps; it is set to true only inside the runnable
	 * posted by postDetailsLoading.
	 */
	private boolean mPricesLoaded = false;
	private final ArrayList<SkuInfo> mSkuInfos = new ArrayList<>();
	/**
	 * Preferred plan index, used only when more than one SKU loaded and the index is within range;
	 * otherwise the first SKU is shown.
	 */
	private final int mSelectedSkuIndex;
	private DordanorButton mConfirmBtn;
	private final FragmentManager mFragmentManager;

	/**
	 * The context must be a FragmentActivity, because its support fragment manager is kept for
	 * showing dialogs. init runs here, so the screen is laid out before any prices exist;
	 * loadPrices must be called afterwards to enable purchasing.
	 */
	public BenefitsScreen(final FragmentActivity context, final BenefitsProvider benefitsProvider, final ArrayList<String> skus, final int selectedSkuIndex) {
		super(context);
		mBenefitsProvider = benefitsProvider;
		mSKUs = skus;
		mSelectedSkuIndex = selectedSkuIndex;
		mFragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
		init();
	}

	public static int getOnetimeLength() {
		return 2;
	}

	/**
	 * Builds a JSON-style descriptor: a "Scroll" array holding a heading, a framed list of bullet
	 * buttons, one per entry in the assets provider's benefits list, and a trailing terms block.
	 * The terms block depends on the backup SKU. A null SKU or an ordinary subscription gets the
	 * manage-subscription button plus subscription terms. A SKU containing ONETIME, ONE_TIME or
	 * UPGRADE_TO_FULL, checked case-insensitively, gets only a separator and the policy links. One
	 * containing WEB_ gets a support button.
	 */
	public static String fillUnsubscribeMode() {
		final String sku = CloudUploader.getBackupSKU();
		final String privacyPolicyStr = StringsLocalizer.localize("Privacy Policy");
		final String termsOfUseStr = StringsLocalizer.localize("Terms of use");

		String termsOfUse = String.format(
				"{ \"Type\" : \"Button\", \"Text\" : \"Manage my subscription\", \"Align\" : \"Center\", \"Style\" : \"u\", \"Color\" : \"PRIMARY\", \"Tag\" : \"DO_UNSUBSCRIBE\" }," +
						"{\"Type\" : \"SmallSpace\"}, { \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s>%s <u>%s</u> | <u>%s</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" } ",
				StringsLocalizer.localize("Subscription Terms: After free trial (if offered), the subscription automatically renews unless turned off in Account Settings at least 24h before current period ends. Payment is charged to your iTunes account. Unused portion of free trial (if offered) is forfeited after purchase."),
				privacyPolicyStr, termsOfUseStr);

		if (sku != null) {
		    final String u_sku = sku.toUpperCase();
			if (u_sku.contains("ONETIME") || u_sku.contains("ONE_TIME") || u_sku.contains("UPGRADE_TO_FULL")) {
				termsOfUse = String.format(
						"{ \"Type\" : \"Seperator\", \"Small\" : \"YES\" }, {\"Type\" : \"SmallSpace\"}, { \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s><u>%s</u> | <u>%s</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" },",
						privacyPolicyStr, termsOfUseStr);
			} else if (u_sku.contains("WEB_")) {
					termsOfUse =
							"{ \"Type\" : \"Button\", \"Text\" : \"%s\", \"Align\" : \"Center\", \"Tag\" : \"SUPPORT\" }, " +
							"{\"Type\" : \"SmallSpace\"}, { \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s><u>%s</u> | <u>%s</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" } ";

					// The localized text marks its link with <r>; it is rewritten to <a> so that
					// the button text renders that part as a link.
					termsOfUse = String.format(termsOfUse, StringsLocalizer.localize("To manage your account, <r>email us</r>").replace("<r>", "<a>").replace("</r>", "</a>"), privacyPolicyStr, termsOfUseStr);
			}
		}

		final String[] benefits = Application.get().getAssetsProvider().getBenefitsList();
		String benefitsStr = "{ \"Type\" : \"SmallSpace\" }, ";
		// Each pass re-formats the whole accumulated string with one more bullet entry appended,
		// so the benefits keep their list order and each one is followed by a comma.
		for (final String benefit : benefits) {
			benefitsStr = String.format("%s { \"Type\" : \"Button\", \"SmallIcon\" : \"YES\", \"Style\" : \"\", \"Align\" : \"LEFT\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"elements/bullet\", \"Text\" : \"%s\", \"Color\" : \"TEXT_BODY\" }, ", benefitsStr, benefit);
		}

		return String.format("{ \"Scroll\" : [ { \"Type\" : \"MidSpace\" }, " +
				                     "{ \"Type\" : \"Text\", \"Style\" : \"h3\", \"Text\" : \"Your account includes\" }, " +
				                     "{ \"Type\" : \"MidSpace\" }," +
				                     "{ \"Type\" : \"Frame\", \"Frame\" : [ %s { \"Type\" : \"MidSpace\" } ] }, " +
				                     "{ \"Type\" : \"BigSpace\" }, %s ] }", benefitsStr, termsOfUse);
	}

		/**
		 * Maps each origin name to a title and an image asset path. No constant passes a scale
		 * type, so getScaleType returns null for every one, and init then keeps the layout's own
		 * scale type.
		 */
		public enum ORIGIN_STRINGS {
			SAVEBEST("Upgrade to save photos in print quality", "Images/benefits_savebest.jpg"),
			COLORIZE("Upgrade to colorize B&W photos", "Images/benefits_colorize_1.jpg"),
			SHARE("Upgrade for unlimited photo sharing", "Images/benefits_default_screen_3.jpg"),
			CAMERAROLL("Upgrade for unlimited photo saving", "Images/benefits_cameraroll.jpg"),
			TAB("Unlock all premium features", "Images/benefits_upgrade_button.jpg"),
			SIDEMENU("Unlock all premium features", "Images/benefits_upgrade_button.jpg"),
			CLOUD_ICON("Upgrade for unlimited photo backup", "Images/benefits_cloud_icon.jpg"),
			TO_ONETIME("You can now switch to a much better plan", "Images/benefits_to_onetime.jpg"),
			ADD_EXTENSION("Add an extra year to your Membership!", "Images/year_extension.apng"),
			SPECIAL_OFFER("Unlock all premium features", "Images/special_offer.apng"),
			DEFAULT_SCREEN_ONETIME("Don’t want to commit?<br>This plan is for you", "Images/benefits_default_screen_ontime.jpg"),
			SLIDESHOW("Unlock all premium features", "Images/benefits_slideshow.jpg"),
			VIEWPHOTO("Upgrade to restore photos scanned a while ago", "Images/benefits_view_photo.jpg"),
			ZIPLOCK("Upgrade to access photos on your computer", "Images/benefits_default_screen_3.jpg"),
			FREESPACE("Unlock all premium features", "Images/benefits_default_screen_3.jpg"),
			ONBOARD("Unlock all premium features", "Images/benefits_cameraroll.jpg"),
			ONBOARD_AGAIN("Unlock all premium features", "Images/benefits_onboard_1.jpg"),
			NEWDEVICE("<h2>Congrats on your new device!</h2>All your Dordanor photos from your previous device have been transferred.<br>To keep them safe and always accessible anytime, anywhere, sign up for a Dordanor account.", "Images/benefits_default_screen_1.jpg"),
			NEWALBUM("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg"),
			VIEWALBUM("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg"),
			SCANBACK("Upgrade for unlimited scanning", "Images/benefits_default_screen_1.jpg"),
			SCREENSHOT("Upgrade instead of taking screenshots", "Images/benefits_screenshot.jpg"),
			WATERMARK("Upgrade to remove the watermark", "Images/benefits_watermark.jpg"),
			AFTERREFUND("Please activate your Dordanor account to access your photos", "Images/benefits_default_screen_1.jpg"),
			LOGIN("Please renew your account", "Images/benefits_default_screen_1.jpg"),
			FATBOY("Please renew your account", "Images/benefits_default_screen_1.jpg"),
			/**
			 * Uses the no-argument constructor, so it takes the default unlimited-scanning title
			 * and the default image.
			 */
			COUPON(),
			;

		/**
		 * Looks a constant up by its exact name and returns null instead of throwing for an
		 * unknown name. Callers treat null as "use the generic title and default image".
		 */
		public static ORIGIN_STRINGS get(final String value) {
				ORIGIN_STRINGS originString;

				try {
					originString = ORIGIN_STRINGS.valueOf(value);
				} catch (final IllegalArgumentException e) {
					originString = null;
				}
				
				return originString;
		}

		private final String mTitle;
			private final String mImage;
			private final ImageView.ScaleType mScaleType;

		ORIGIN_STRINGS() {
				this("Upgrade for unlimited scanning","Images/benefits_default_screen_1.jpg" );
			}
			
			ORIGIN_STRINGS(final String title, final String image) {
				this(title, image, null);
			}
			
			ORIGIN_STRINGS(final String title, final String image, final ImageView.ScaleType scaleType) {
				mTitle = title;
				mImage = image;
				mScaleType = scaleType;
			}
			
        public String getImage() {
				return mImage;
			}
			
        public ImageView.ScaleType getScaleType() {
				return mScaleType;
			}

        public String getTitle() {
				return mTitle;
			}
		}
		
		/**
		 * Must run before loadPrices. It captures origStr once for the click listeners, and
		 * postDetailsLoading looks the origin up again later. Extension and special-offer origins
		 * hide the gradient and drop the standard bullets, because their offer text is written
		 * into the text view once prices arrive.
		 */
		private void init() {
			LayoutInflater.from(getContext()).inflate(R.layout.benefits_new, this, true);
			setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
			final ORIGIN_STRINGS origStr = ORIGIN_STRINGS.get(mBenefitsProvider.getOrigin());

			if (origStr == ORIGIN_STRINGS.ADD_EXTENSION || origStr == ORIGIN_STRINGS.SPECIAL_OFFER) {
				findViewById(R.id.gradient).setVisibility(GONE);
			}

			final TextView title = ((TextView)findViewById(R.id.title));
			// Precedence is expired over upgraded over the origin title. An expired account always
			// sees the renew text, even if it is also upgraded.
			String titleText = origStr != null ? origStr.getTitle() : "Unlock all premium features";
			if (CloudUploader.isUpgraded()) {
				titleText = "Upgrade to get even more";
			}

			if (CloudUploader.isExpired()) {
				titleText = "Renew plan to regain access to all premium features";
			}

			// <br> becomes a real newline after localization. The h2 style is applied unless the
			// title already carries its own <h2> markup, as the NEWDEVICE title does.
			title.setText(StyleGuide.formatString(StringsLocalizer.localize(titleText).replace("<br>", "\n"), titleText.contains("<h2>") ? "" : "h2", 0));

			final VisibilityAwareImageView imageView = (VisibilityAwareImageView)findViewById(R.id.image);

			final ImageView.ScaleType scaleType = origStr != null ? origStr.getScaleType() : null;
			if (scaleType != null) {
				imageView.setScaleType(scaleType);
			}

			String image = origStr != null ? origStr.getImage() : "Images/benefits_default_screen_1.jpg";
			// .apng assets go through the APNG animator. Every other path is handed to the assets
			// provider, which sets up the image and its animation.
			if (image.endsWith(".apng")) {
				ExtendedUIUtils.animateAPNG(imageView, image, true);
			} else {
				Application.get().getAssetsProvider().setBenefitsImagesAnimation(imageView, image);
			}

			mConfirmBtn = (DordanorButton)findViewById(R.id.confirm);
			mConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!mPricesLoaded) {
						return;
					}

					EventLogger.logEvent("SUBSCRIBE_BENEFITS2_STAGE2");
					// These origins sell a single fixed offer, so confirm buys mSKUs.get(0)
					// without a chooser. All other origins open the purchase dialog preselected at
					// mSelectedSkuIndex.
					if (origStr == ORIGIN_STRINGS.DEFAULT_SCREEN_ONETIME || origStr == ORIGIN_STRINGS.TO_ONETIME || origStr == ORIGIN_STRINGS.ADD_EXTENSION || origStr == ORIGIN_STRINGS.SPECIAL_OFFER) {
						mBenefitsProvider.doBuyWithKey(mSKUs.get(0));
					} else {
						new PurchaseDialog(mBenefitsProvider, mSkuInfos, mSelectedSkuIndex).show(mFragmentManager, "PURCHASE");
					}
				}
			});

			final LinearLayout bulletPanel = (LinearLayout)findViewById(R.id.bullet_panel);
			// One LayoutParams instance, with a default-margin top gap, is shared by every bullet
			// line added below.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			final int dim = (int)Application.get().getResources().getDimension(R.dimen.default_margin);
			params.setMargins(0, dim, 0, 0);

			String[] bullets = Application.get().getAssetsProvider().getBenefitsBullets();
			if (origStr == ORIGIN_STRINGS.ADD_EXTENSION || origStr == ORIGIN_STRINGS.SPECIAL_OFFER) {
				bullets = new String[0];
			}

			for (final String bullet : bullets) {
				String text = StringsLocalizer.localize(bullet);
				final int index = text.indexOf("<br>");
				// Highlights the first line of a multi-line bullet. For example, "Unlimited
				// scans<br>Scan as many as you like" becomes "<r>Unlimited scans</r><br>Scan as
				// many as you like". If <br> is at position 0 or missing, the text is left as it
				// is.
				if (index > 0) {
						text = "<r>" + text.substring(0, index) + "</r>" + text.substring(index);
					}
					final TextView bulletText = new TextView(getContext());
					bulletText.setText(StyleGuide.formatString(text));
					bulletText.setGravity(Gravity.CENTER);
					bulletText.setLayoutParams(params);
					bulletPanel.addView(bulletText);
				}

			if (origStr == ORIGIN_STRINGS.ADD_EXTENSION) {
				final Date date = CloudUploader.getBackupPlanExpireDate();
				// The start-date remark is added only when the backup plan has an expiry date. The
				// date uses the default locale's default date style, wrapped in <b>.
				if (date != null) {
					final String text = StringsLocalizer.localize("Plan will begin when your current Membership period ends on {DATE}").replace("{DATE}", String.format("<b>%s</b>", SimpleDateFormat.getDateInstance().format(date)));
					final TextView bulletText = new TextView(getContext());
					bulletText.setText(StyleGuide.formatString(text, "REMARK", 0));
					bulletText.setGravity(Gravity.CENTER);
					bulletText.setLayoutParams(params);
					bulletPanel.addView(bulletText);
				}
			}

			if (origStr == ORIGIN_STRINGS.SPECIAL_OFFER) {
				final String text = StringsLocalizer.localize("(valid for the next {NUMBER} hrs.)");
				double now = iOSTime.getTimestampDouble();
				double deadline = CloudUploader.getSpecialOfferDeadline();
				// The deadline minus now, in seconds, is converted to hours and clamped at zero.
				// The cast below truncates, so 5400 seconds left shows as "1" hr and an expired
				// offer shows "0".
				double hours = (deadline - now)/3600.0;
				if (hours < 0) {
					hours = 0;
				}

				final String line = text.replace("{NUMBER}", String.format("%d", (int)hours));
				final TextView bulletText = new TextView(getContext());
				bulletText.setText(StyleGuide.formatString(line, "REMARK", 0));
				bulletText.setGravity(Gravity.CENTER);
				bulletText.setLayoutParams(params);
				bulletPanel.addView(bulletText);
			}

			final Label pricingOptions = (Label)findViewById(R.id.pricing_options);
			pricingOptions.setText(StringsLocalizer.localize("Pricing options"));
			pricingOptions.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					if (!mPricesLoaded) {
						return;
					}

					EventLogger.logEvent("SUBSCRIBE_BENEFITS2_PRICING_OPTIONS");
					// The extra true argument is what separates this pricing-options dialog from
					// the one the confirm button opens.
					new PurchaseDialog(mBenefitsProvider, mSkuInfos, mSelectedSkuIndex, true).show(mFragmentManager, "PURCHASE");
				}
			});

			// With a single SKU there is nothing to choose between, so the pricing-options link is
			// hidden.
			if (mSKUs.size() == 1) {
				pricingOptions.setVisibility(View.GONE);
			}

			// Matches on the raw origin string, so both ONBOARD and ONBOARD_AGAIN show the login
			// link, which reports DO_ONBOARD_LOGIN to the provider.
			if (mBenefitsProvider.getOrigin().startsWith("ONBOARD")) {
				final View loginView = findViewById(R.id.login_container);
				loginView.setVisibility(VISIBLE);

				((Label)loginView.findViewById(R.id.have_account)).setText(StringsLocalizer.localize("Have an account?"));
				((Label)loginView.findViewById(R.id.login)).setText(StringsLocalizer.localize("Log in"));

				loginView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						mBenefitsProvider.doAction("DO_ONBOARD_LOGIN");
					}
				});
			}
		}

	/**
	 * Plain holder filled by parseSkuDetails. mPeriod stays null for one-time products, and mTitle
	 * stays null for a subscription period with no match.
	 */
	public static class SkuInfo {
		public SkuDetails mStoreDetails;
		public String mKey;
		public int mFreeTrialDays = 0;
		public double mPrice;
		public String mPriceStr;
		public String mTitle;
		public String mPeriod;

		@Override
		public String toString() {
			return "SkuInfo{" +
					       "mKey='" + mKey + '\'' +
					       ", mFreeTrialDays=" + mFreeTrialDays +
					       ", mPrice='" + mPrice + '\'' +
					       ", mTitle='" + mTitle + '\'' +
					       ", mPeriod='" + mPeriod + '\'' +
					       '}';
		}
	}

	/**
	 * Converts store details into a SkuInfo. The micros amount is divided by one million, so
	 * 4990000 becomes 4.99. The price string uses the device locale's currency layout with the
	 * product's own currency; for example, EUR in a US locale gives "€4.99". Trial and
	 * subscription periods are matched with contains in a fixed order, and any unlisted trial
	 * period counts as 0 days.
	 */
	private SkuInfo parseSkuDetails(final SkuDetails skuDetails) {
	    final String sku = skuDetails.getSku();
		final double price = skuDetails.getPriceAmountMicros() / (double)1000000;

		final Currency currency = Currency.getInstance(skuDetails.getPriceCurrencyCode());
		final NumberFormat numberFormat = NumberFormat.getCurrencyInstance(Locale.getDefault());
		numberFormat.setCurrency(currency);

		int freeTrialDays = 0;

        if (!"".equals(skuDetails.getFreeTrialPeriod())) {
            // Map the ISO 8601 trial period to a number of days
            String freeTrialPeriod = skuDetails.getFreeTrialPeriod().toUpperCase();
            // For example, "P1W" gives 7 days. "P52W1D" does not contain "P1W", so it falls
            // through to the 365-day case.
            if (freeTrialPeriod.contains("P1W")) {
                freeTrialDays = 7;
            } else if (freeTrialPeriod.contains("P52W1D")) {
                freeTrialDays = 365;
            } else if (freeTrialPeriod.contains("P4W2D")) {
                freeTrialDays = 30;
            } else if (freeTrialPeriod.contains("P3D")) {
                freeTrialDays = 3;
            }
        }

		SkuInfo skuInfo = new SkuInfo();
		skuInfo.mStoreDetails = skuDetails;
		skuInfo.mFreeTrialDays = freeTrialDays;
		skuInfo.mKey = sku;
		skuInfo.mPrice = price;
		skuInfo.mPriceStr = numberFormat.format(price);

		// In-app products are titled One-time and keep mPeriod null. Subscriptions are titled from
		// their period, so "P1M" becomes Monthly.
		if (skuDetails.getType().equalsIgnoreCase(BillingClient.SkuType.INAPP)) {
			skuInfo.mTitle = StringsLocalizer.localize("One-time");
		} else {

			final String period = skuDetails.getSubscriptionPeriod();
			skuInfo.mPeriod = period;

			if (period.contains("P1W")) {
				skuInfo.mTitle = StringsLocalizer.localize("Weekly");
			} else if (period.contains("P1M")) {
				skuInfo.mTitle = StringsLocalizer.localize("Monthly");
			} else if (period.contains("P3M")) {
				skuInfo.mTitle = StringsLocalizer.localize("3 months");
			} else if (period.contains("P6M")) {
				skuInfo.mTitle = StringsLocalizer.localize("6 months");
			} else if (period.contains("P1Y")) {
				skuInfo.mTitle = StringsLocalizer.localize("Yearly");
			} else {
				Log.w(BenefitsScreen.TAG_LOG, "Unknown period for SKU : " + skuDetails.toString());
			}
		}

		return skuInfo;
	}

	/**
	 * Does nothing when no SKU details loaded, which leaves mPricesLoaded false and both buttons
	 * inert. Otherwise it posts all view updates to the view's message queue. The runnable chooses
	 * the SKU to feature, writes origin-specific offer text, picks the CTA label and finally sets
	 * mPricesLoaded.
	 */
	private void postDetailsLoading() {
		if (mSkuInfos.size() > 0) {
			post(new Runnable() {
				@Override
				public void run() {
					SkuInfo selectedSkuInfo = mSkuInfos.get(0);
					if (mSkuInfos.size() != 1 && mSelectedSkuIndex >= 0 && mSelectedSkuIndex < mSkuInfos.size()) {
						selectedSkuInfo = mSkuInfos.get(mSelectedSkuIndex);
					}

					final ORIGIN_STRINGS origStr = ORIGIN_STRINGS.get(mBenefitsProvider.getOrigin());
					if (origStr == ORIGIN_STRINGS.DEFAULT_SCREEN_ONETIME || origStr == ORIGIN_STRINGS.TO_ONETIME) {
						final boolean onetime = origStr == ORIGIN_STRINGS.DEFAULT_SCREEN_ONETIME;
						final TextView topText = ((TextView)findViewById(R.id.text));

						String priceStr = "<h4><r>" + selectedSkuInfo.mPriceStr + "</r></h4>";

						final String oneTimeString = onetime ? "A single payment of {PRICE} and that\u2019s it. Valid for 5 years. It\u2019s the best value plan currently offered." : "A single payment of {PRICE} and that\u2019s it. Valid for 5 years. This is much cheaper than your current plan.";
						// The Valid-for-5-years wording passes through
						// PurchaseDialog.fixOnetimeLength before {PRICE} is replaced with the
						// highlighted price.
						final String text = PurchaseDialog.fixOnetimeLength(oneTimeString).replace("{PRICE}", priceStr);
						topText.setText(StyleGuide.formatString(text));
						topText.setVisibility(VISIBLE);
					}

					String ctaText = selectedSkuInfo.mFreeTrialDays > 0 ? "Start your free trial" : "Start now";
					// An A/B-test value under BENEFITS_CTA replaces the trial-based default unless
					// it is empty. The extension and special-offer branches below then override
					// both.
					final String text = Library.getABTestsPrefs().getString("BENEFITS_CTA", ctaText);
					if (!TextUtils.isEmpty(text)) {
						ctaText = text;
					}

					if (origStr == ORIGIN_STRINGS.ADD_EXTENSION) {
						final TextView topText = ((TextView)findViewById(R.id.text));
						final String temlateStr = StringsLocalizer.localize("(valid for the next {NUMBER} hrs.)");
						Library.getDefaultUserPrefs();
						double now = iOSTime.getTimestampDouble();
						double deadline = CloudUploader.getExtensionOfferDeadline();
						double hours = (deadline - now)/3600.0;
						if (hours < 0) {
							hours = 0;
						}

						final String line1 = temlateStr.replace("{NUMBER}", String.format("%d", (int)hours));
						final String line2 = StringsLocalizer.localize("Continue getting the most out of Dordanor & your scanned photos for years to come.");
						final String line3 = StringsLocalizer.localize("Get an extra year for only {PRICE}");
						final String line4 = StringsLocalizer.localize("(50% off the yearly price)");

						String priceStr = "<h4><r>" + selectedSkuInfo.mPriceStr + "</r></h4>";

						// The four lines are joined as a coloured deadline, a bold pitch, and the
						// price line with its discount note. {PRICE} is replaced only after
						// formatting, so it is filled wherever it appears in the localized lines.
						final String str = String.format("<color=title>%s</color><br><br><b>%s</b><br><br>%s<br>%s", line1, line2, line3, line4).replace("{PRICE}", priceStr);

						topText.setText(StyleGuide.formatString(str));
						topText.setVisibility(VISIBLE);

						ctaText = "Extend your Membership";
					}

					if (origStr == ORIGIN_STRINGS.SPECIAL_OFFER) {
						findViewById(R.id.title).setVisibility(View.GONE);
						final TextView topText = ((TextView)findViewById(R.id.text));
						final UserPrefs prefs = Library.getABTestsPrefs();

						// SPECIAL_OFFER_TITLE2 is preferred, and the older SPECIAL_OFFER_TITLE key
						// is used only when it is empty.
						String titleStr = prefs.getString("SPECIAL_OFFER_TITLE2", "");
						if (titleStr.length() == 0) {
							titleStr = prefs.getString("SPECIAL_OFFER_TITLE", "");
						}

						// {PRICE} is first wrapped in item and highlight tags and then filled in.
						// For example, "Only {PRICE}" with "$9.99" becomes "Only
						// <item><r>$9.99</r></item>".
						final String subtitleStr = prefs.getString("SPECIAL_OFFER_SUBTITLE", "").replace("{PRICE}", "<item><r>{PRICE}</r></item>").replace("{PRICE}", selectedSkuInfo.mPriceStr);
						final String str = String.format("<h2>%s</h2><br>%s", titleStr, subtitleStr);
						topText.setText(StyleGuide.formatString(str));
						topText.setVisibility(VISIBLE);

						ctaText = "Continue";
					}

					// The CTA key is localized only now, after every override, and prices are
					// marked as loaded last, so taps are ignored until the text is final.
					mConfirmBtn.setText(StringsLocalizer.localize(ctaText));
					mPricesLoaded = true;
				}
			});
		}
	}

	/**
	 * Runs two chained queries for the same SKU ids, subscriptions first and then in-app products,
	 * and collects both results in one shared list. The in-app query runs only if the subscription
	 * query succeeds. A failed in-app query still proceeds with the subscription results.
	 */
	public void loadPrices(final BillingClient billingClient) {
		Log.d(TAG_LOG, "Loading SKUs " + mSKUs);
		// Cleared up front, so the SKU list always reflects only the current load.
		mSkuInfos.clear();

		final List<SkuDetails> responseList = new ArrayList<>();
		final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
		builder.setSkusList(mSKUs).setType(BillingClient.SkuType.SUBS);
		billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
			@Override
			public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {

				final int resultCode = billingResult.getResponseCode();

				Log.d(TAG_LOG, "loading SKUs finished with code " + resultCode);

				if (resultCode == BillingClient.BillingResponseCode.OK) {
					if (skuDetailsList != null) {
						responseList.addAll(skuDetailsList);
					}

					final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
					builder.setSkusList(mSKUs).setType(BillingClient.SkuType.INAPP);
					billingClient.querySkuDetailsAsync(builder.build(), new SkuDetailsResponseListener() {
						@Override
						public void onSkuDetailsResponse(final BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
								responseList.addAll(skuDetailsList);
							}

							// Entries are first appended in response order and then overwritten so
							// that each one sits at its SKU's index in mSKUs. For example, with
							// mSKUs [A, B] and a response [B, A], the list goes from [B, A] to [A,
							// B].
							if (responseList.size() > 0) {
								for (final SkuDetails details : responseList) {
									mSkuInfos.add(parseSkuDetails(details));
								}
								for (final SkuDetails details : responseList) {
									for (int i = 0; i < mSKUs.size(); ++i) {
										final String sku = mSKUs.get(i);
										if (sku.equalsIgnoreCase(details.getSku())) {
											mSkuInfos.set(i, parseSkuDetails(details));
											break;
										}
									}
								}
							}

							postDetailsLoading();
						}
					});
				} else {
					Log.w(BenefitsScreen.TAG_LOG, "Unable to load SKU info " + resultCode);
					try {
						EventLogger.logEvent("SKU_LOAD_FAILED", "Response", resultCode, "Message", billingResult.getDebugMessage());
					} catch (Exception ex) {
						// Ignore
					}

					// After a failed subscription query, confirm is rewired to show an error popup
					// rather than buy, since no SKU details exist.
					mConfirmBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(final View v) {
							PopupMessageDialogFragment.showErrorMessage((FragmentActivity)getContext(), StringsLocalizer.localize("Unable to complete request, please try again later."));
						}
					});

					post(new Runnable() {
						@Override
						public void run() {
							mConfirmBtn.setText(StringsLocalizer.localize("Start now"));
						}
					});

					// mSkuInfos was cleared at the start of loading and nothing was added, so this
					// call posts nothing and the pricing-options link stays inert.
					postDetailsLoading();
				}
			}
		});
	}

	// Overrides
	// --------------------------------------------------------------------------------------------------------------


	@Override
	protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) { // container keeps at least two thirds of the height
		// Measures twice. The first pass yields this view's height, which is then forced onto the
		// screen child, with a minimum of two thirds on its container; the second pass applies
		// those changes. For example, a height of 1800 px gives a minimum of 1200 px.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		final int height = getMeasuredHeight();

		final View view = findViewById(R.id.screen);
		view.getLayoutParams().height = height;
		final View container = view.findViewById(R.id.container);
		final int newHeight = height * 2 / 3;
		container.setMinimumHeight(newHeight);

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * Resets the scroll view to the top, and does nothing if the layout has no scroll view.
	 */
	public void scrollToTop(){
			final ScrollView scrollView = findViewById(R.id.scroll_view);
			if(null != scrollView){
				scrollView.scrollTo(0,0);
			}
		}

	/**
	 * Implemented by the host. Only doBuyWithKey, doAction and getOrigin are called from this
	 * screen; the PurchaseDialog receives the provider as well. getOrigin must return an
	 * ORIGIN_STRINGS name for the per-origin branches to apply.
	 */
	public interface BenefitsProvider {
		void doBuy(SkuDetails skuDetails);
		void doBuyWithKey(String key);
		void doAction(String action);
		String getOrigin();
	}
}
