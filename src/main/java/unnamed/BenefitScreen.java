/*
 * Builds a full-screen membership purchase view from an inflated layout, then reshapes it by the
 * screen variant that ScreenVariant.get derives from the origin string of the AccountView that
 * opened it. The constructor picks the title, header image, benefit bullets, countdown text and
 * special-offer layout, and wires the buttons. loadSkus empties productDetails and asks a
 * BillingProxy for subscription details, and createPlanItem turns one PendingProduct into a
 * PlanItem with a formatted price and period title. layoutSpecialOffer and onMeasure share the
 * rule that the header area gets this view's measured height minus the container's. The static
 * buildScreenJson stands apart and returns a JSON description of membership content.
 */
package unnamed;



import com.dordanor.colorize.ColorizeAssetsProvider;
import com.dordanor.Utilities.StringsLocalizer;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.github.penfeizhou.animation.apng.APNGAssetLoader;
import com.github.penfeizhou.animation.apng.APNGDrawable;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

/**
 * BenefitScreen
 * <p>
 * Displays the premium benefit screen, which allows the user to purchase a Membership.
 * <p>
 * The screen contains a number of benefits and pricing options.
 */
public final class BenefitScreen extends FrameLayout {

	/**
	 * Active SKUs.
	 */
	public final ArrayList<String> skus;

	/**
	 * Index into skus of the SKU this screen focuses on; the ONBOARD event and the billing-note
	 * check both read the SKU at this position.
	 */
	public final int skuIndex;

	/**
	 * Details of active SKUs.
	 */
	public final ArrayList productDetails;

	/**
	 * Purchase button.
	 */
	public final ActionButton confirmButton;

	/**
	 * Fragment manager of the hosting activity.
	 */
	public final FragmentManager fragmentManager;

	public boolean dismissed = false;

	/**
	 * Provides the origin this screen was opened from.
	 */
	public final AccountView origin;

	/**
	 * Reset when SKUs start loading.
	 */
	public boolean loadPending = false;

	/**
	 * Creates a new benefit screen.
	 */
	public BenefitScreen(final FragmentActivity activity, AccountView origin, final ArrayList<String> pSkus, final int pSkuIndex)
	{
		// The activity becomes the view's context, and the later casts of getContext() to
		// FragmentActivity depend on that.
		super(activity);

		// Starts empty with room for one entry per SKU; loadSkus clears it and reserves the same
		// capacity again before each query.
		productDetails = new ArrayList<>();

		this.origin = origin;
		skus = pSkus;

		this.productDetails.ensureCapacity(pSkus.size());

		this.skuIndex = pSkuIndex;

		fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();

		String origin1 = origin.getOrigin();

		if (ScreenVariant.get(origin1) == ScreenVariant.ONBOARD)
		{
			pSkus.get(pSkuIndex).toLowerCase(Locale.ROOT);
			// Only an origin that maps to the ONBOARD variant logs this event, with the origin,
			// the focused SKU and a SpecialLook value of 0.
			EventLogger.logEvent("ONBOARD_SHOW_BENEFITS", "Origin", origin1, "SKU", pSkus.get(pSkuIndex), "SpecialLook", 0);
		}

		//
		// Create UI.
		//

		ScreenVariant variant = ScreenVariant.get(origin.getOrigin());

		// Attaches the layout directly to this view, so every findViewById call below resolves
		// against it; it must run before any of them.
		LayoutInflater.from(getContext()).inflate(R.layout.benefits_new, this, true);

		setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

		//
		// TOP SECTION
		//

		// Hide gradient
		if (variant == ScreenVariant.ADD_EXTENSION || variant == ScreenVariant.SPECIAL_OFFER)
			findViewById(R.id.gradient).setVisibility(GONE);

		// Top section
		TextView title = findViewById(R.id.title);
		// Later checks override earlier ones, so backup expiry wins over upgraded, which wins over
		// the variant title; with both flags true the title is "Renew Membership to continue". A
		// null variant uses the default text.
		String titleText = variant != null ? variant.getTitle() : "Unlock all premium features";
		if (CloudUploader.isUpgraded())
			titleText = "Upgrade to get even more";
		if (CloudUploader.isBackupExpired())
			titleText = "Renew Membership to continue";
		final VisibilityAwareImageView image = findViewById(R.id.image);

		if (variant != ScreenVariant.SPECIAL_OFFER)
		{
			// The heading style "h2" is passed only when the unlocalized title has no "<h2>" tag
			// of its own; "<br>" markers become line breaks after localization.
			title.setText(StyledTextFormatter.formatText(
					0,
					Strings.localize(titleText).replace("<br>", "\n"),
					titleText.contains("<h2>") ? "" : "h2"));

			// Choose the image to show.
			{
				// Only a variant that supplies a scale type overrides the one set by the layout.
				ImageView.ScaleType ivs = variant != null ? variant.getScaleType() : null;

				if (ivs != null)
					image.setScaleType(ivs);

				String imgName = variant != null ? variant.getImage() : "Images/benefits_default_screen_1.jpg";

				// APNG images are scaled by screen density through an image matrix, and the view's
				// minimum size is the intrinsic size times density; for example a 200x100 image at
				// density 2.0 gets a minimum of 400x200 pixels.
				if (imgName.endsWith(".apng"))
				{
					APNGAssetLoader loader = new APNGAssetLoader(Objects.requireNonNull(BaseApplication.instance), imgName);

					APNGDrawable animation = new APNGDrawable(loader);
					image.setImageDrawable(animation);

					int bw = animation.getIntrinsicWidth();
					int bh = animation.getIntrinsicHeight();
					float density = BaseApplication.instance.getResources().getDisplayMetrics().density;

					ViewGroup.LayoutParams params = image.getLayoutParams();
					params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					params.width = ViewGroup.LayoutParams.WRAP_CONTENT;

					image.setScaleType(ImageView.ScaleType.MATRIX);
					Matrix matrix = new Matrix();
					matrix.setScale(density, density);
					image.setImageMatrix(matrix);

					image.setMinimumHeight((int) (bh * density));
					image.setMinimumWidth((int) (bw * density));
				}
				else
				{
					// Other images are handed to the store, which must be a ColorizeAssetsProvider
					// or the cast throws a ClassCastException.
					ColorizeAssetsProvider stack = (ColorizeAssetsProvider) (BaseApplication.instance.getStore());
					stack.setBenefitsImagesAnimation(image, null);
				}
			}
		}

		// Bottom section
		confirmButton = findViewById(R.id.confirm);
		// Purchase clicks go to ActionClickListener2 along with this screen and the variant in
		// effect.
		confirmButton.setOnClickListener(new ActionClickListener2(2, this, variant));

		// Add benefits based on variant
		final LinearLayout panel = findViewById(R.id.bullet_panel);

		// These shared params give a top margin of one default margin; only the ADD_EXTENSION note
		// below uses them.
		ViewGroup.MarginLayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int padding = (int) BaseApplication.instance.getResources().getDimension(R.dimen.default_margin);
		lp.setMargins(0, padding, 0, 0);

		BaseApplication.instance.getStore();

		String[] bullets;

		// Add-extension and special-offer screens show no bullets; their panel holds the offer
		// text instead.
		if (variant == ScreenVariant.ADD_EXTENSION || variant == ScreenVariant.SPECIAL_OFFER)
		{
			bullets = new String[] {};
		}
		else
		{
			bullets = ((ColorizeAssetsProvider) BaseApplication.instance.getStore()).getBenefitsBullets();
		}

		LayoutInflater inflater = LayoutInflater.from(getContext());

		// The billing note is added before the bullets, so it sits at the top of the panel with a
		// bottom margin of two default margins.
		TextView end = new TextView(getContext());
		String limitedTimeButtTX = Strings.localize("Recurring billing. Cancel anytime on Google Play.");
		end.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_SECONDARY, limitedTimeButtTX, "bs"));
		end.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, 0, 0, 2 * padding);
		end.setLayoutParams(layoutParams);
		panel.addView(end);

		// The note is hidden only for a valid index whose lowercased SKU contains "onetime",
		// "one_time" or "year_ext"; an index outside the list leaves it visible.
		if (pSkuIndex < pSkus.size() && pSkuIndex >= 0)
		{
			String sku = pSkus.get(pSkuIndex);
			String lower = sku.toLowerCase();
			if (lower.contains("onetime") || lower.contains("one_time") || lower.contains("year_ext"))
				end.setVisibility(GONE);
		}

		// Benefit bullets
		for (String text : bullets)
		{
			// The check icon's minimum height equals the label's font line height, which keeps it
			// level with the first line of text.
			LinearLayoutCompat v = (LinearLayoutCompat) inflater.inflate(R.layout.benefit_bullet,
					panel, false);
			ImageView image1 = v.findViewById(R.id.image);
			image1.setImageResource(R.drawable.elements_check);
			image1.setMinimumHeight(((Label) v.findViewById(R.id.text)).getPaint().getFontMetricsInt(null));
			((Label) v.findViewById(R.id.text)).setText(StyledTextFormatter.formatText(0, Strings.localize(text), ""));

			// In right-to-left text, removing and re-adding the icon moves it to the end of the
			// row, after the text.
			if (StyledTextFormatter.isRtl())
			{
				v.setGravity(Gravity.RIGHT);
				v.removeView(image1);
				v.addView(image1);
			}

			panel.addView(v);
		}

		if (variant == ScreenVariant.ADD_EXTENSION)
		{
			String text = Strings.localize("(valid for the next {NUMBER} hrs.)");

			// Hours left are the stored deadline minus now, in seconds, divided by 3600 and
			// clamped at zero, then shown truncated; for example 9000 seconds gives 2.5, shown as
			// "2". A deadline already passed clears the text, while 1800 seconds gives 0.5 and
			// still shows "0".
			double deadline = Prefs.get("Cloud").getDouble(0, "ExtensionOfferDeadline");
			double now = ReferenceDateClock.nowSeconds();
			double diffInHours = (deadline - now) / (3600d);
			if (diffInHours < 0)
				diffInHours = 0.0d;

			text = text.replace("{NUMBER}", String.format(Locale.getDefault(), "%d", (int) diffInHours));

			if (diffInHours == 0)
				text = "";

			// With an expiry date, a second line follows a "<br>"; the bold date replaces {DATE}
			// across the whole joined text, and the renewable message has no such placeholder.
			Date date = CloudUploader.getBackupExpireDate();
			if (date != null)
			{
				String s = DateFormat.getDateInstance().format(date);
				s = StringUtils.wrap("<b>", s, "</b>");
				text = StringUtils.concat(text,
						"<br>",
						CloudUploader.isRenewable()
								? Strings.localize("The insurance coverage will start as soon as your current Membership ends.")
								: Strings.localize("Plan will begin when your current Membership period ends on {DATE}")).replace("{DATE}", s);
			}

			// Replaces whatever title was chosen earlier, depending only on whether the membership
			// is renewable.
			titleText = CloudUploader.isRenewable() ? "Insure your account at 50% off!" : "Extend your Membership for 50% off!";
			title.setText(StyledTextFormatter.formatText(0, StringsLocalizer.localize(titleText), "h2"));

			// Build UI
			TextView tv1 = new TextView(getContext());
			tv1.setText(StyledTextFormatter.formatText(0, text, ""));
			tv1.setGravity(Gravity.CENTER);
			tv1.setLayoutParams(lp);
			panel.addView(tv1);
		}

		if (variant == ScreenVariant.SPECIAL_OFFER)
		{
			String text = Strings.localize("(valid for the next {NUMBER} hrs.)");

			// Uses the same countdown arithmetic as the extension offer but reads its own deadline
			// key, and keeps the text even at zero hours.
			double deadline = Prefs.get("Cloud").getDouble(0, "SpecialOfferDeadline");
			double now = ReferenceDateClock.nowSeconds();
			double diffInHours = (deadline - now) / (3600d);
			if (diffInHours < 0)
				diffInHours = 0.0d;

			text = text.replace("{NUMBER}", String.format(Locale.getDefault(), "%d", (int) diffInHours));

			ViewGroup.MarginLayoutParams lp3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			int padding1 = (int) BaseApplication.instance.getResources().getDimension(R.dimen.default_margin);
			// Top margin of one default margin and bottom margin of three for the countdown note.
			lp3.setMargins(0, padding1, 0, 3 * padding1);
			TextView tv1 = findViewById(R.id.text);
			// Pushes the offer subtitle down by two default margins while keeping its other
			// padding.
			tv1.setPadding(tv1.getPaddingLeft(), 2 * padding1, tv1.getPaddingRight(), tv1.getPaddingBottom());

			final LinearLayout panel1 = findViewById(R.id.bullet_panel);
			TextView tv0 = new TextView(getContext());
			tv0.setText(StyledTextFormatter.formatText(0, text, "REMARK"));
			tv0.setGravity(Gravity.CENTER);
			tv0.setLayoutParams(lp3);
			panel1.addView(tv0);

			// An empty pref value leaves the header as a plain gray box, since the bitmap is
			// cleared here and nothing is loaded.
			String url = Prefs.get("ABTests").getString("SPECIAL_OFFER_IMAGE", "");
			final VisibilityAwareImageView image2 = findViewById(R.id.image);
			image2.setBackgroundColor(0xFF808080);
			image2.setImageBitmap(null);

			TextView title0 = findViewById(R.id.title);
			LinearLayout parent = (LinearLayout) title0.getParent();
			// The title leaves its LinearLayout and is re-added to the image's RelativeLayout,
			// pinned to the top with two-margin insets and a black text shadow.
			parent.removeView(title0);
			title0.setShadowLayer(UiUtils.dipToPx(4, getContext()),
					UiUtils.dipToPx(-1, getContext()),
					UiUtils.dipToPx(+1, getContext()),
					0xFF000000);

			RelativeLayout parent1 = (RelativeLayout) image2.getParent();
			RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp4.setMargins(2 * padding1, 2 * padding1, 2 * padding1, 2 * padding1);
			lp4.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			title0.setLayoutParams(lp4);
			parent1.addView(title0);

			if (url.length() != 0)
			{
				// The no-argument Handler binds to the constructing thread's Looper; it is passed
				// with the image to BackgroundTask4, which runs on a new thread.
				Handler handler = new Handler();
				Thread t = new Thread(new BackgroundTask4(this, url, handler, image2, 1));
				t.start();
			}

			// Lay out the offer with a placeholder price
			layoutSpecialOffer("...");
		}

		// Show all pricing options.
		final Label pricingOptions = findViewById(R.id.pricing_options);
		pricingOptions.setText(Strings.localize("Pricing options"));
		pricingOptions.setOnClickListener(new ButtonClickListener(this, 0));

		// With a single SKU there is nothing to choose, so the pricing options link is hidden.
		if (pSkus.size() == 1)
			pricingOptions.setVisibility(GONE);

		// Any origin starting with "ONBOARD" shows the login link and the skip, not only the ONBOARD variant.
		if (origin.getOrigin().startsWith("ONBOARD"))
		{
			View container = findViewById(R.id.login_container);
			container.setVisibility(VISIBLE);
			((Label) container.findViewById(R.id.have_account)).setText(Strings.localize("Have an account?"));
			((Label) container.findViewById(R.id.login)).setText(Strings.localize("Log in"));
			// The login row and the skip label are only shown here; skip forwards
			// "DO_ONBOARD_SKIP" to the origin view.
			container.setOnClickListener(new ButtonClickListener(this, 1));
			Label skip = findViewById(R.id.skip);
			skip.setVisibility(VISIBLE);
			skip.setText(Strings.localize("Skip"));
			skip.setOnClickListener(v -> origin.handleAction("DO_ONBOARD_SKIP"));
		}
	}

	/**
	 * Builds the JSON by string concatenation: a "Scroll" array with a heading, a framed list of
	 * bullets, spacing, and then the membership and terms content.
	 */
	public static String buildScreenJson()
	{
		String fullText = Strings.localize(
				"Subscription Terms: After free trial (if offered), the subscription automatically renews unless turned off in Account Settings at least 24h before current period ends. Payment is charged to your iTunes account. Unused portion of free trial (if offered) is forfeited after purchase.");

		String json = "";

		String privacy = Strings.localize("Privacy Policy");
		String terms = Strings.localize("Terms of use");

		String contentJson =
				"{ \"Type\" : \"Button\", \"Text\" : \"Manage Membership\", \"Align\" : \"Center\", \"Style\" : \"u\", \"Color\" : \"PRIMARY\", \"Tag\" : \"DO_UNSUBSCRIBE\" },"
						+ "{\"Type\" : \"SmallSpace\"}, "
						+ "{ \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s>" + fullText + " <u>" + privacy + "</u> | <u>" + terms + "</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" } ";

		// One-time or externally managed memberships drop the "Manage Membership" button and the
		// renewal terms, keeping a separator and the two policy links.
		if (CloudUploader.hasOneTimeSku() || CloudUploader.isExternallyManaged())
		{
			contentJson =
					"{ \"Type\" : \"Seperator\", \"Small\" : \"YES\" }, "
							+ "{\"Type\" : \"SmallSpace\"}, "
							+ "{ \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s><u>" + Strings.localize("Privacy Policy") + "</u> | <u>" + Strings.localize("Terms of use")
							+ "</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" },";
		}

		{
			// BENEFIT COMMON BULLETS
			BaseApplication.instance.getStore();
			// These seven bullet texts go into the JSON as written, without localization.
			String[] bullets = {"Unlimited B&W photo colorization", "Unlimited photo saving and sharing",
					"Photo access on other devices", "Unlimited backup", "Access photos on your computer",
					"Free up space on your device", "Photos saved in best quality"};
			String group = "{ \"Type\" : \"SmallSpace\" }, ";
			String param = " { \"Type\" : \"Button\", \"SmallIcon\" : \"YES\", \"Style\" : \"\", \"Align\" : \"LEFT\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"elements/bullet\", \"Text\" : \"";
			String params2 = "\", \"Color\" : \"TEXT_BODY\" }, ";

			for (String s : bullets)
			{
				// Each bullet becomes a left-aligned Button entry with a small bullet icon; the
				// group opens with a SmallSpace entry.
				group = group + param + s + params2;
			}

			// The pieces are joined in order, so contentJson ends up inside the "Scroll" array
			// after the frame and a BigSpace entry.
			json = JsonBuilder.concat(
					"{ \"Scroll\" : [ { \"Type\" : \"MidSpace\" }, "
							+ "{ \"Type\" : \"Text\", \"Style\" : \"h3\", \"Text\" : \"Your account includes\" }, "
							+ "{ \"Type\" : \"MidSpace\" },"
							+ "{ \"Type\" : \"Frame\", \"Frame\" : [ ",
					group,
					" { \"Type\" : \"MidSpace\" } ] }, "
							+ "{ \"Type\" : \"BigSpace\" }, ",
					contentJson,
					" ] }");
		}

		return json;
	}

	/**
	 * Loads pricing info for SKUs.
	 */
	public final void loadSkus(final BillingProxy purchaser)
	{
		final ArrayList<String> pSkus = skus;

		android.util.Log.d("BenefitScreen", "Loading SKUs " + pSkus);

		// Clearing first keeps results from an earlier load from mixing with the new ones.
		productDetails.clear();

		loadPending = false;
		productDetails.ensureCapacity(pSkus.size());

		BillingProxy proxy = purchaser;

		// Load subscription products.
		Log.d("DordanorBillingProxy", "DordanorBillingProxy.loadProductDetailsAllTypes");

		// Only the "subs" product type is queried here; the results go to TaskRunnable2 along with
		// the proxy and the SKU list.
		proxy.queryProductDetails(pSkus, "subs", new TaskRunnable2(proxy, pSkus, null, 27));
	}

	public static PlanItem createPlanItem(PendingProduct product)
	{
		// SKU
		com.android.billingclient.api.ProductDetails details = product.details;
		String sku = details.getProductId();

		// PRICING
		double d = product.getPriceMicros() / 1000000.0d;
		Currency currency = Currency.getInstance(product.getCurrencyCode());
		// Formats with the default locale's conventions but the product's own currency, so 4.99 in
		// USD under an en_US locale becomes "$4.99". An unknown currency code makes
		// Currency.getInstance throw an IllegalArgumentException.
		NumberFormat instance = NumberFormat.getCurrencyInstance(Locale.getDefault());
		instance.setCurrency(currency);

		int freeCount = product.getTrialDays();

		PlanItem item = new PlanItem();
		item.offer = product.getOffer();
		item.productId = sku;
		item.product = product;
		item.priceAmount = d;
		item.price = instance.format(d);
		item.trialDays = freeCount;
		item.giftId = product.getGiftCode();

		// In-app products get the one-time title and no billing period; all other types go through
		// the period checks below.
		if (details.getProductType().equalsIgnoreCase("inapp"))
		{
			item.title = StringsLocalizer.localize("One-time Payment");
		}
		else
		{
			// PERIOD
			String p = product.getBillingPeriod();
			item.billingPeriod = p;

			// The billing period is an ISO 8601 period such as "P1M". An unrecognised period
			// leaves title unset and only logs a warning.
			if (p.contains("P1W"))
			{
				item.title = StringsLocalizer.localize("Weekly");
			}
			else if (p.contains("P1M"))
			{
				item.title = StringsLocalizer.localize("Monthly");
			}
			else if (p.contains("P3M"))
			{
				item.title = StringsLocalizer.localize("3 months");
			}
			else if (p.contains("P6M"))
			{
				item.title = StringsLocalizer.localize("6 months");
			}
			else if (p.contains("P1Y"))
			{
				item.title = StringsLocalizer.localize("Yearly");
			}
			else
			{
				android.util.Log.w("BenefitScreen", "Unknown period for SKU : " + product + " . " + p);
			}
		}

		return item;
	}

	/**
	 * Fills in the special offer title and subtitle with the given price and lays them out.
	 */
	public final void layoutSpecialOffer(String price)
	{
		TextView title = (TextView) findViewById(R.id.title);
		TextView text = (TextView) findViewById(R.id.text);

		// Fetch configuration
		PrefsSection prefs = Prefs.get("ABTests");
		// A missing or empty SPECIAL_OFFER_TITLE2 falls back to SPECIAL_OFFER_TITLE.
		String titleStr = prefs.getString("SPECIAL_OFFER_TITLE2", "");
		if (titleStr == null || titleStr.isEmpty())
			titleStr = prefs.getString("SPECIAL_OFFER_TITLE", "");
		String baseText = prefs.getString("SPECIAL_OFFER_SUBTITLE", "");

		// {PRICE} is wrapped in styling tags before the price is inserted; for example "Only
		// {PRICE}" with "$9.99" becomes "Only <item><r>$9.99</r></item>".
		baseText = baseText.replace("{PRICE}", "<item><r>{PRICE}</r></item>");
		String baseText1 = baseText.replace("{PRICE}", price);

		// Fill text with price
		text.setText(StyledTextFormatter.formatText(0, baseText1, null));

		// Fill in title
		((TextView) title).setText(StyledTextFormatter.formatText(-1, titleStr, "h"));
		((TextView) title).setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		text.setVisibility(VISIBLE);

		// Resize to fit all new text
		View container = findViewById(R.id.container);
		int totalHeight;
		{
			int viewHeight;
			{
				{
					// The container is measured at this view's exact width with unbounded height,
					// and the header gets what remains; a 2000-pixel view with a 1200-pixel
					// container leaves 800.
					container.measure(
							MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
							MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
					int 

					imageHeight = container.getMeasuredHeight();
					viewHeight = getMeasuredHeight();
					totalHeight = viewHeight - imageHeight;
				}
			}
		}
		((TextView) title).setPadding(0, 0, 0, 0);
		((TextView) title).measure(
				MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// If the "h" styled title is taller than 80% of the header (640 in that example), it is
		// reformatted with the smaller "h2" style and measured again.
		if (((TextView) title).getMeasuredHeight() > (int) (totalHeight * 0.80))
		{
			((TextView) title).setText(StyledTextFormatter.formatText(-1, titleStr, "h2"));
			((TextView) title).measure(
					MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		}
		// The top padding centers the title in the header and then lifts it by one default margin;
		// a 300-pixel title in 800 pixels gets 250 minus the margin. The padding goes negative
		// when the title is taller than the header.
		int margin = (int) BaseApplication.instance.getResources().getDimension(R.dimen.default_margin);
		((TextView) title).setPadding(0, ((totalHeight - ((TextView) title).getMeasuredHeight()) / 2) - margin, 0, 0);
	}

	@Override
	public final void onAttachedToWindow()
	{
		super.onAttachedToWindow();

		final FragmentActivity activity = (FragmentActivity) getContext();
		final Window window = activity.getWindow();

		// Switches to light status and navigation bar appearance for as long as the window exists.
		if (window != null)
		{
			// Use light status and navigation bars
			View decorView = window.getDecorView();
			WindowInsetsControllerCompat controller = new WindowInsetsControllerCompat(window, decorView);
			controller.setAppearanceLightStatusBars(true);
			controller.setAppearanceLightNavigationBars(true);
		}
	}

	@Override
	public final void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The first pass gives this view's height, which is then copied onto the screen child so
		// it fills exactly that height.
		int parentHeight = getMeasuredHeight();
		View screen = findViewById(R.id.screen);
		ViewGroup.LayoutParams params = screen.getLayoutParams();
		params.height = parentHeight;

		// The variant is worked out again from the origin on every measure pass.
		ScreenVariant variant = ScreenVariant.get(origin.getOrigin());
		View container = screen.findViewById(R.id.container);

		// Hack the image to fill the given space
		if (variant == ScreenVariant.SPECIAL_OFFER)
		{
			int totalHeight;
			{
				int viewHeight = getMeasuredHeight();
				int imageHeight = container.getMeasuredHeight();
				// For the special offer, the image's parent takes the full width and this view's
				// height minus the container; an 1800-pixel view with a 1000-pixel container gives
				// 800.
				totalHeight = viewHeight - imageHeight;
			}
			RelativeLayout imageParent = (RelativeLayout) findViewById(R.id.image).getParent();

			{
				imageParent.getLayoutParams().width = getMeasuredWidth();
				imageParent.getLayoutParams().height = totalHeight;
			}

		}
		else
			container.setMinimumHeight(parentHeight * 2 / 3);

		// The layout params changed above only take effect when the children are measured again,
		// so a second pass is needed.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
