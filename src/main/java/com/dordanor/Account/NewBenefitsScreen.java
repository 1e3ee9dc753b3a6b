/*
 * A full-screen purchase view that lists subscription and one-time plans, loads their prices from
 * the in-app billing service, and hands purchases and other actions back to a caller-supplied
 * BenefitsProvider. Construction inflates the layout and builds either the single-plan layout or
 * one row per plan. loadPrices then queries prices on a background thread and posts
 * populateButtons to the UI thread, which fills the rows, picks a default selection and calls
 * updateSelected to restyle them. The selected SKU is shared by the row click handlers, the
 * confirm button and that styling pass. A memo below is built from an asset JSON with terms text
 * substituted in, and a static helper builds a separate account-benefits JSON layout for the
 * current backup SKU.
 */
package com.dordanor.Account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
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

import com.android.vending.billing.IInAppBillingService;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.UIUtils;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.base.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Hosts the inflated layout and keeps per-SKU state; prices arrive later through loadPrices, so
 * rows show no price until then.
 */
public class NewBenefitsScreen extends FrameLayout {

    /**
     * Callback the host implements: doBuy receives the SKU to purchase, doAction receives the tag
     * of an action tapped in the fold memo, and getOrigin names the entry point, which chooses the
     * assets provider, the onboarding links and the one-time wording.
     */
    public interface BenefitsProvider {
        void doAction(String action);
        void doBuy(String sku);

        String getOrigin();
    }

    /**
     * Bullet texts fed one by one into the account JSON by fillUnsubscribeMode; each becomes a
     * left-aligned button entry with a bullet icon.
     */
    public static final String[] BENEFITS_BULLETS = {
            "Unlimited scanning, sharing, and saving",
            "Unlimited B&W photo colorization",
            "Photo access on other devices",
            "Unlimited backup",
            "Access photos on your computer",
            "Free up space on your device",
            "Photos saved in best quality"
    };

    /**
     * Read from string resources when the class is initialized, so the application object must be
     * available before this class is first touched; compared against SKU keys to switch to
     * one-time wording.
     */
    public static final String SKU_ONETIME = Application.get().getString(R.string.sku_onetime);
    /**
     * JSON fragments with a trailing comma, substituted for the <ONBOARD> placeholder of the memo
     * asset when the origin contains ONBOARD; the first adds a login link before Skip, the second,
     * used in mini-app mode, only Skip.
     */
    private static final String ONBOARD_BULLET = "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Align\" : \"CENTER\", \"Text\" : \"Have a Dordanor account?<br><a>Log in</a>\", \"Tag\" : \"DO_ONBOARD_LOGIN\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Align\" : \"CENTER\", \"Text\" : \"Skip\", \"Style\" : \"b\", \"Tag\" : \"DO_ONBOARD_SKIP\" }, { \"Type\" : \"MidSpace\" },";
    private static final String ONBOARD_SKIP = "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Align\" : \"CENTER\", \"Text\" : \"Skip\", \"Style\" : \"b\", \"Tag\" : \"DO_ONBOARD_SKIP\" }, { \"Type\" : \"MidSpace\" },";
    private static final String TAG_LOG = "BenefitScreen";
    /**
     * mSKUs is the requested list in display order, mSkuInfos is refilled by loadPrices, mSkuViews
     * maps each SKU to its row and stays empty when there is only one SKU, and mSelectedSku is
     * shared by row clicks, the buy button and updateSelected.
     */
    private final BenefitsProvider mBenefitsProvider;
    private String mMostPopularSku;
    private String mSelectedSku;
    private ArrayList<String> mSKUs;
    private ArrayList<SkuInfo> mSkuInfos = new ArrayList<>();
    private HashMap<String, SkuViewHolder> mSkuViews = new HashMap<>();
    private int mImgIndex = 0;


    /**
     * The default popular index is the second-to-last SKU, or 0 for fewer than two; e.g. 3 SKUs
     * give index 1, 2 SKUs give 0, 1 SKU gives 0.
     */
    public NewBenefitsScreen(final Context context, BenefitsProvider benefitsProvider, ArrayList<String> skus) {
        this(context, benefitsProvider, skus, skus.size() > 1 ? skus.size() - 2 : 0);
    }

    public NewBenefitsScreen(final Context context, BenefitsProvider benefitsProvider, ArrayList<String> skus, int popularSkuIdx) {
        super(context);

        mBenefitsProvider = benefitsProvider;
        mSKUs = skus;

        // An out-of-range index leaves mMostPopularSku null, so no row gets the popular label or
        // the default selection from it.
        if (popularSkuIdx >= 0 && popularSkuIdx < mSKUs.size()) {
            mMostPopularSku = mSKUs.get(popularSkuIdx);
        }

        init();
    }

    /**
     * Builds the account-benefits screen JSON for the current backup SKU: a heading, a frame of
     * bullet buttons and a footer. The footer defaults to a manage-subscription button tagged
     * DO_UNSUBSCRIBE plus the subscription terms with privacy and terms links, tagged TERMS.
     */
    public static String fillUnsubscribeMode() {
        boolean isOneTime = false;

        String sku = CloudUploader.getInstance().getBackupSKU();
        String unsubscibe = StringsLocalizer.localize("Subscription Terms: After free trial (if offered), the subscription automatically renews unless turned off in Account Settings at least 24h before current period ends. Payment is charged to your iTunes account. Unused portion of free trial (if offered) is forfeited after purchase.");

        unsubscibe = String.format("{ \"Type\" : \"Button\", \"Text\" : \"Manage my subscription\", \"Align\" : \"Center\", \"Style\" : \"u\", \"Color\" : \"PRIMARY\", \"Tag\" : \"DO_UNSUBSCRIBE\" },"
                                 + "{\"Type\" : \"SmallSpace\"}, { \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s>%s <u>%s</u> | <u>%s</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" } ", unsubscibe, StringsLocalizer.localize("Privacy Policy"), StringsLocalizer.localize("Terms of use"));

        // With no backup SKU the default footer stays. The SKU is upper-cased so ONETIME, ONE_TIME
        // and UPGRADE_TO_FULL match in any case; those plans get a separator and only the privacy
        // and terms links, with no manage button and no renewal terms.
        if (sku != null)
        {
            sku = sku.toUpperCase();
            isOneTime = sku.contains("ONETIME") || sku.contains("ONE_TIME");
            if (isOneTime)
            {
                unsubscibe ="{ \"Type\" : \"Seperator\", \"Small\" : \"YES\" }, {\"Type\" : \"SmallSpace\"}, { \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s><u>%s</u> | <u>%s</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" },";
                unsubscibe = String.format(unsubscibe, StringsLocalizer.localize("Privacy Policy"), StringsLocalizer.localize("Terms of use"));
            }
            else if(sku.contains("UPGRADE_TO_FULL"))
            {
                unsubscibe ="{ \"Type\" : \"Seperator\", \"Small\" : \"YES\" }, {\"Type\" : \"SmallSpace\"}, { \"Type\" : \"Button\", \"TextColor\" : \"ELEMENT\", \"Text\" : \"<s><u>%s</u> | <u>%s</u></s>\", \"Align\" : \"Center\", \"Tag\" : \"TERMS\" }, { \"Type\" : \"SmallSpace\" },";
                unsubscibe = String.format(unsubscibe, StringsLocalizer.localize("Privacy Policy"), StringsLocalizer.localize("Terms of use"));
            }
        }
        // Each bullet entry ends with a comma, and the frame closes with a MidSpace entry, so the
        // array stays valid JSON after the last bullet.
        String benefitsDb = "{ \"Type\" : \"SmallSpace\" }, ";
        for (String bullet : BENEFITS_BULLETS) {
            benefitsDb = String.format("%s { \"Type\" : \"Button\", \"SmallIcon\" : \"YES\", \"Style\" : \"\", \"Align\" : \"LEFT\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"elements/bullet\", \"Text\" : \"%s\", \"Color\" : \"TEXT_BODY\" }, ", benefitsDb, bullet);
        }
        // The first %s takes the bullet entries, the second the footer chosen above.
        String json =   "{ \"Scroll\" : [ { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Style\" : \"h3\", \"Text\" : \"Your account includes\" }, { \"Type\" : \"MidSpace\" },"
                      + "{ \"Type\" : \"Frame\", \"Frame\" : [ %s { \"Type\" : \"MidSpace\" } ] }, "
                      + "{ \"Type\" : \"BigSpace\" }, %s ] }";

        json = String.format(json, benefitsDb, unsubscibe);
        return json;
    }

    /**
     * Localizes the text, replaces every '5' character with getOnetimeLength(), then converts
     * digits to local form; e.g. "Valid for 5 years" becomes "Valid for 2 years" before digit
     * localization.
     */
    public static String fixOnetimeLength(String str) {
        return StringsLocalizer.toLocalDigitis(StringsLocalizer.localize(str)
                .replaceAll("5", String.valueOf(getOnetimeLength())));
    }

    /**
     * Builds the fold memo JSON by loading memos/benefits_explained.json and substituting
     * <ONBOARD> and <TERMS>. The terms default to the localized subscription terms followed by a
     * terms-of-use link.
     */
    private String getFoldMemo() {
        String terms = StringsLocalizer.localize("Subscription Terms: After free trial (if offered), the subscription automatically renews unless turned off in Account Settings at least 24h before current period ends. Payment is charged to your iTunes account. Unused portion of free trial (if offered) is forfeited after purchase.", new Object[0]);
        terms += "<br><u>" + StringsLocalizer.localize("Terms of use") + "</u>";

        String onboard = "";
        if (mBenefitsProvider.getOrigin() != null && mBenefitsProvider.getOrigin().contains("ONBOARD")) {
            onboard = Application.get().isMiniApp() ? ONBOARD_SKIP : ONBOARD_BULLET;
        }

        // Detect if user should see only onetime terms
        if (mSKUs != null && mSKUs.contains(SKU_ONETIME)) {
            // When the one-time SKU is offered alongside others, both the subscription terms and
            // the one-time plan terms are shown; when it is the only SKU, only the one-time terms
            // are. In both cases the one-time text's <b> tags are rewritten to <bs> and </bs>.
            if (mSKUs.size() > 1) {
                terms = StringsLocalizer.localize("Subscription Terms: After free trial (if offered), the subscription automatically renews unless turned off in Account Settings at least 24h before current period ends. Payment is charged to your iTunes account. Unused portion of free trial (if offered) is forfeited after purchase.")
                        + "<br><u>" + StringsLocalizer.localize("Terms of use") + "</u>"
                        + "<br><br>" + StringsLocalizer.localize("One-Time plan") + ": " + fixOnetimeLength(TERMS_ONE_TIME).replaceAll("<b>", "<bs>").replaceAll("</b>", "</bs>");
            } else {
                terms = fixOnetimeLength(TERMS_ONE_TIME).replaceAll("<b>", "<bs>").replaceAll("</b>", "</bs>");
            }
        }

        HashMap<String, String> subs = new HashMap<>();
        subs.put("<ONBOARD>", onboard);
        subs.put("<TERMS>", terms);
        String result = AssetsUtils.loadJsonFromAssets(getContext(), "memos/benefits_explained.json", subs);
        return result;
    }

    private static final String TERMS_GENERAL = "Subscription Terms: After free trial (if offered), the subscription automatically renews unless turned off in Account Settings at least 24h before current period ends. Payment is charged to your iTunes account. Unused portion of free trial (if offered) is forfeited after purchase.";
    /**
     * Template for the one-time plan terms; its "5" is replaced by fixOnetimeLength.
     */
    private static final String TERMS_ONE_TIME = "This plan is <b>valid for 5 years</b>, and supports up to <b>20k photos</b>.";

    /**
     * Plan length in years, substituted for "5" in the one-time texts.
     */
    public static int getOnetimeLength() {
        return 2;
    }

    /**
     * Inflates the layout into this view and wires it up; it runs before populateButtons and
     * updateSelected, which look up views and rows created here. With one SKU no rows are built
     * and the margins are widened; with several, one row per SKU is inflated into buttonPanel.
     */
    private void init() {
        final Context context = getContext();
        boolean singleSku = mSKUs.size() == 1;

        LayoutInflater.from(context).inflate(R.layout.benefits, this, true);

        setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        // Shared by the arrow and the Read more label: animates the scroll view's scrollY to its
        // bottom coordinate over 600 ms.
        final View.OnClickListener scroll = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
                ObjectAnimator iconAnimator = ObjectAnimator.ofInt(scrollView, "scrollY", scrollView.getBottom());
                iconAnimator.setDuration(600);
                iconAnimator.start();
            }
        };

        ImageView arrow = (ImageView) findViewById(R.id.arrow);
        arrow.setImageDrawable(IconFactory.getIconDrawable("camera/arrow_down", StyleGuide.COLOR.PRIMARY));
        arrow.setOnClickListener(scroll);
        Label readMore = (Label) findViewById(R.id.read_more);
        readMore.setText(StringsLocalizer.localize("Read more"));
        readMore.setOnClickListener(scroll);

        // The assets provider chosen by origin supplies the animated image and the default title.
        BenefitsAssetsProider provider = Application.get().getAssetsProvider().getBenefitsAssetsProvider(mBenefitsProvider.getOrigin());
        provider.setImagesAnimation((VisibilityAwareImageView) findViewById(R.id.image));

        // Texts
        TextView title = (TextView) findViewById(R.id.title);

        // Expired accounts get a renew message instead of the provider title. <br> is turned into
        // a newline, and the h2 style is applied only when the text doesn't already carry an <h2>
        // tag.
        String titleTxt = CloudUploader.isExpired() ? "Your account has expired. Renew it to access all features." : provider.getTitle();
        title.setText(StyleGuide.formatString(Application.get(), StringsLocalizer.localize(titleTxt).replace("<br>", "\n"), titleTxt.contains("<h2>") ? "" : "h2", 0));

        LinearLayout panel = (LinearLayout) findViewById(R.id.buttonPanel);
        if (singleSku)
        {
            LinearLayout container = (LinearLayout) findViewById(R.id.container);
            // Single-SKU layout: doubles the container's left and right padding and sets the
            // title's top margin and the confirm button's start and end margins to the double
            // default margin.
            container.setPadding(container.getPaddingLeft() * 2, container.getPaddingTop(), container.getPaddingRight() * 2, container.getPaddingBottom());

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) title.getLayoutParams();
            params.topMargin = (int) getContext().getResources().getDimension(R.dimen.double_default_margin);

            Label label = (Label) findViewById(R.id.confirm);
            params = (LinearLayout.LayoutParams) label.getLayoutParams();
            params.setMarginStart((int) getResources().getDimension(R.dimen.double_default_margin));
            params.setMarginEnd((int) getResources().getDimension(R.dimen.double_default_margin));
            label.setLayoutParams(params);
        }
        else
        {
            // Populate skus
            for(final String sku : mSKUs) {
                LinearLayout btnLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.single_benefit, panel, false);

                // For changing layout direction
                if (StyleGuide.isRTLLanguage()) {
                    // Walking from the last child to the first and moving each one to the end
                    // reverses the order; e.g. A,B,C becomes A,B,C, then A,C,B, then C,B,A. Nested
                    // linear layouts are right-aligned as well.
                    for (int i = btnLayout.getChildCount() - 1; i >= 0; i--) {
                        View child = btnLayout.getChildAt(i);
                        if (child instanceof LinearLayout) {
                            ((LinearLayout) child).setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        }
                        btnLayout.removeViewAt(i);
                        btnLayout.addView(child);
                    }
                }

                // Rows are added in mSKUs order; the map entry created next is how populateButtons
                // and updateSelected find the row for a SKU.
                panel.addView(btnLayout);

                // Bind view to key
                mSkuViews.put(sku, new SkuViewHolder(btnLayout));

                // The first tap on a row selects it and restyles all rows; a tap on the row that
                // is already selected buys it straight away.
                btnLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Log.d(TAG_LOG, "SkuView clicked");
                        if (mSelectedSku != null && mSelectedSku.equals(sku)) {
                            mBenefitsProvider.doBuy(sku);
                        } else {
                            mSelectedSku = sku;
                            updateSelected();
                        }
                    }
                });
            }
        }

        // Button
        Label buyButton = (Label) findViewById(R.id.confirm);
        // The button buys the only SKU when there is one, otherwise the selected SKU; with several
        // SKUs and nothing selected yet, e.g. before prices load, the tap does nothing.
        buyButton.setText(StringsLocalizer.localize("Continue"));
        buyButton.setBackground(UIUtils.createButtonBackground(getContext()));

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Do buy
                if (mSKUs.size() == 1) {
                    mBenefitsProvider.doBuy(mSKUs.get(0));
                } else if (mSelectedSku != null) {
                    mBenefitsProvider.doBuy(mSelectedSku);
                }
            }
        });

        // Memo actions are forwarded unchanged to the provider's doAction.
        final NataliTaliMemo fold = new NataliTaliMemo(context, getFoldMemo(), new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String action) {
                mBenefitsProvider.doAction(action);
            }
        });
        ((LinearLayout)findViewById(R.id.fold)).addView(fold, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * Runs on the UI thread after prices load. Exactly one priced SKU fills the subtitle with
     * price and terms; any other count, including zero, fills the rows and picks a selection.
     */
    private void populateButtons() {

        if (mSkuInfos.size() == 1) {
            // Populate subtitle with price and payment terms
            SkuInfo info = mSkuInfos.get(0);

            TextView subtitle = (TextView) findViewById(R.id.subtitle);
            String price = info.mPrice;

            // Subscriptions carry an ISO 8601 period; e.g. "P1M" appends "/month", giving
            // "$4.99/month". One-time products have no period and show the bare price, and periods
            // not listed here add nothing.
            if (info.mPeriod != null) {
                String priceLabel = "";
                if (info.mPeriod.contains("P1W")) {
                    priceLabel = StringsLocalizer.localize("/week");
                } else if (info.mPeriod.contains("P1M")) {
                    priceLabel = StringsLocalizer.localize("/month");
                } else if (info.mPeriod.contains("P3M")) {
                    priceLabel = StringsLocalizer.localize("/3 months");
                } else if (info.mPeriod.contains("P6M")) {
                    priceLabel = StringsLocalizer.localize("/6 months");
                } else if (info.mPeriod.contains("P1Y")) {
                    priceLabel = StringsLocalizer.localize("/year");
                }

                // Japanese puts the period label before the price; a failing language lookup keeps
                // the default order.
                boolean reversePriceLabel = false;
                try {
                    if (StringsLocalizer.getLang() != null) {
                        reversePriceLabel = StringsLocalizer.getLang().startsWith("ja");
                    }
                } catch (Exception e) {}

                if (reversePriceLabel) {
                    price = priceLabel + price;
                } else {
                    price = price + priceLabel;
                }
            }

            // The default text is the auto-renew sentence; the one-time SKU instead gets a bold
            // no-renewal line plus a text chosen by origin, where "TO_ONETIME" compares it with
            // the current plan. {PRICE} is replaced by the price wrapped in <r> tags.
            String paymentTerm = StringsLocalizer.localize("Plan auto-renews for {PRICE} until canceled");
            if (info.mKey.equals(SKU_ONETIME)) {
                String text = "<b>" + StringsLocalizer.localize("One-time payment, no auto renewal.") + "</b><br>";
                if (mBenefitsProvider.getOrigin().equals("TO_ONETIME")){
                    text += fixOnetimeLength("A single payment of {PRICE} and that’s it. Valid for 5 years. This is much cheaper than your current plan.");
                } else {
                    text += fixOnetimeLength("A single payment of {PRICE} and that’s it. Valid for 5 years. It’s the best value plan currently offered.");
                }
                paymentTerm = text;
            }

            subtitle.setText(StyleGuide.formatString(getContext(), paymentTerm.replace("{PRICE}", "<r>"+price+"</r>")));
            subtitle.setVisibility(View.VISIBLE);

            // A free trial replaces the button text; e.g. 7 days gives "Try 7 days free" after
            // localization.
            if (info.mFreeTrialDays > 0) {
                String tryForDays = StringsLocalizer.localize("Try {DAYS} days free").replace("{DAYS}", String.valueOf(info.mFreeTrialDays));
                ((Label) findViewById(R.id.confirm)).setText(tryForDays);
            }
        } else {
            // Populate button group
            for (SkuInfo info : mSkuInfos) {
                // Prices may come back for SKUs that have no row; those are logged and skipped.
                SkuViewHolder holder = mSkuViews.get(info.mKey);
                if (holder == null) {
                    Log.w(TAG_LOG, "Got SKU info with no view! " + info.mKey);
                    continue;
                }

                String freeTrial = "";
                // The one-time SKU shows its validity in place of a trial line, and a row with
                // neither text hides its subtitle.
                if (info.mKey.equals(SKU_ONETIME)) {
                    freeTrial = fixOnetimeLength("Valid for 5 years");
                } else if (info.mFreeTrialDays > 0) {
                    freeTrial = StringsLocalizer.localize("Try for {DAYS} days free").replace("{DAYS}", String.valueOf(info.mFreeTrialDays));
                }
                holder.mTitle.setText(info.mTitle);
                holder.mSubtitle.setText(freeTrial);
                holder.mSubtitle.setVisibility(TextUtils.isEmpty(freeTrial) ? View.GONE : View.VISIBLE);

                holder.mPrice.setText(info.mPrice);

                // The popular SKU gets the label, in the small style under a Russian default
                // locale, and becomes the selection, overriding any earlier choice whenever prices
                // are repopulated.
                if (info.mKey.equals(mMostPopularSku)) {
                    holder.mPopularLabel.setText(StringsLocalizer.localize("Most popular"));
                    holder.mPopularLabel.setVisibility(View.VISIBLE);

                    if(Locale.getDefault().getLanguage().equalsIgnoreCase("ru")){
                        holder.mPopularLabel.setStyle(StyleGuide.Style.S);
                    }

                    mSelectedSku = mMostPopularSku;
                }
            }

            // When the popular SKU is not among the results, the first priced SKU, in billing
            // response order, is selected.
            if (mSelectedSku == null && !mSkuInfos.isEmpty()) {
                mSelectedSku = mSkuInfos.get(0).mKey;
            }

            updateSelected();
        }
    }

    /**
     * Restyles every row from mSelectedSku. Selected rows get the filled checkbox icon, the
     * gradient price background, white price text, stronger title and body colours and raised
     * elevation; the rest get the plain icon, a white background, secondary colours and no
     * elevation. It does nothing when there are no rows.
     */
    private void updateSelected() {
        for (HashMap.Entry<String, SkuViewHolder> entry : mSkuViews.entrySet()) {
            boolean isSelected = entry.getKey().equals(mSelectedSku);
            SkuViewHolder holder = entry.getValue();

            int iconColor = isSelected ? StyleGuide.COLOR.PRIMARY : StyleGuide.COLOR.ELEMENT;
            String iconName = isSelected ? "item/controllers/checkbox_select_all_selected" : "item/controllers/checkbox_select_all";
            IconFactory.IconDrawable selectionIcon = IconFactory.getIconDrawable(iconName, iconColor);

            holder.mSelected.setImageDrawable(selectionIcon);
            holder.mPrice.setBackground(getContext().getDrawable(isSelected ? R.drawable.gradient_btn_bg : R.drawable.white_btn_bg));
            holder.mPrice.setColor(isSelected ? Color.WHITE : StyleGuide.COLOR.TEXT_SECONDARY);
            holder.mPrice.setTextColor(isSelected ? Color.WHITE : StyleGuide.COLOR.TEXT_SECONDARY);
            holder.mTitle.setColor(isSelected ? StyleGuide.COLOR.TITLE : StyleGuide.COLOR.TEXT_SECONDARY);
            holder.mSubtitle.setColor(isSelected ? StyleGuide.COLOR.TEXT_BODY : StyleGuide.COLOR.TEXT_SECONDARY);
            holder.mRawView.setElevation(isSelected ? getContext().getResources().getDimension(R.dimen.elevation_dragged) : 0.0f);

            holder.mPrice.invalidate();
            holder.mTitle.invalidate();
            holder.mRawView.invalidate();
        }
    }

    /**
     * Queries prices on a new thread and posts populateButtons to this view's UI thread.
     * Subscriptions are queried first with billing API version 3; in-app products are queried only
     * if that succeeds, and the two lists are merged. If the subscription query fails, mSkuInfos
     * stays empty; any exception is printed and populateButtons isn't posted.
     */
    public void loadPrices(final IInAppBillingService inAppsService) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Cleared so that repeated calls don't accumulate entries.
                    mSkuInfos.clear();

                    Bundle querySkus = new Bundle();
                    querySkus.putStringArrayList("ITEM_ID_LIST", mSKUs);

                    Bundle prices = inAppsService.getSkuDetails(3,
                            getContext().getPackageName(),
                            "subs",
                            querySkus);

                    ArrayList<String> list = null;

                    if (prices.getInt("RESPONSE_CODE") == 0) {
                        list = prices.getStringArrayList("DETAILS_LIST");

                        // Also ask for inapp products
                        prices = inAppsService.getSkuDetails(3,
                                getContext().getPackageName(),
                                "inapp",
                                querySkus);

                        if (prices.getInt("RESPONSE_CODE") == 0) {
                            ArrayList<String> inappList = prices.getStringArrayList("DETAILS_LIST");
                            if (inappList != null) {
                                if (list != null) {
                                    list.addAll(inappList);
                                } else {
                                    list = prices.getStringArrayList("DETAILS_LIST");
                                }
                            }
                        }
                    }

                    if (list != null) {
                        for (String response : list) {
                            JSONObject object = new JSONObject(response);
                            String sku = object.getString("productId");
                            String price = object.getString("price_amount_micros");
                            // Prices come in micro units; e.g. 4990000 becomes 4.99, which is then
                            // formatted in the default locale with the product's currency.
                            double dPrice = Double.parseDouble(price) / 1000000;

                            Currency c = Currency.getInstance(object.getString("price_currency_code"));
                            NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
                            format.setCurrency(c);

                            // Trial periods map to days: P1W to 7, P52W1D to 365 (52×7+1), P4W2D
                            // to 30 (4×7+2) and P3D to 3; any other value counts as no trial.
                            int freeTrialDays = 0;
                            if (!"".equals(object.optString("freeTrialPeriod"))) {
                                String freeTrialPeriod = object.getString("freeTrialPeriod").toUpperCase();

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

                            SkuInfo info = new SkuInfo();
                            info.mFreeTrialDays = freeTrialDays;
                            info.mKey = sku;
                            info.mPrice = format.format(dPrice);

                            // In-app products get the One-time title and no period; subscriptions
                            // take a title from their period, and an unknown period leaves the
                            // title null and is logged.
                            if (object.getString("type").equalsIgnoreCase("inapp")) {
                                info.mTitle = StringsLocalizer.localize("One-time");
                            } else {
                                String period = object.getString("subscriptionPeriod");
                                info.mPeriod = period;
                                if (period.contains("P1W")) {
                                    info.mTitle = StringsLocalizer.localize("Weekly");
                                } else if (period.contains("P1M")) {
                                    info.mTitle = StringsLocalizer.localize("Monthly");
                                } else if (period.contains("P3M")) {
                                    info.mTitle = StringsLocalizer.localize("3 months");
                                } else if (period.contains("P6M")) {
                                    info.mTitle = StringsLocalizer.localize("6 months");
                                } else if (period.contains("P1Y")) {
                                    info.mTitle = StringsLocalizer.localize("Yearly");
                                } else {
                                    Log.w(TAG_LOG, "Unknown period for SKU : " + object.toString(3));
                                }
                            }

                            mSkuInfos.add(info);
                        }
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            populateButtons();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }).start();
    }

    /**
     * Measures once, fixes the screen child's height to this view's measured height and the
     * container's minimum height to two thirds of it, then measures again so the changed params
     * take effect; e.g. 1200 px gives a container of at least 800 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int height = getMeasuredHeight();
        View screen = findViewById(R.id.screen);
        screen.getLayoutParams().height = height;
        ((View) screen.findViewById(R.id.container)).setMinimumHeight(height * 2 / 3);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Price details for one SKU as read from the billing response; mPeriod stays null for in-app
     * products.
     */
    public static class SkuInfo {
        public String mTitle;
        public String mKey;
        public String mPrice;
        public int mFreeTrialDays = 0;
        public String mPeriod;
    }

    /**
     * Origin-specific content: starts the image animation on the given view and supplies the
     * default title text.
     */
    public interface BenefitsAssetsProider {
        void setImagesAnimation(VisibilityAwareImageView view);
        String getTitle();
    }

    /**
     * Caches the views of one inflated row so that their ids are looked up only once.
     */
    private static class SkuViewHolder {

        private View mRawView;
        private ImageView mSelected;
        private Label mTitle;
        private Label mSubtitle;
        private Label mPrice;
        private Label mPopularLabel;

        public SkuViewHolder(View raw) {
            mRawView = raw;
            mSelected = (ImageView) raw.findViewById(R.id.selected);
            mPopularLabel = (Label) raw.findViewById(R.id.popular);
            mTitle = (Label) raw.findViewById(R.id.title);
            mSubtitle = (Label) raw.findViewById(R.id.subtitle);
            mPrice = (Label) raw.findViewById(R.id.price);
        }
    }

    /**
     * Resets the scroll view to the top if it is present.
     */
    public void scrollToTop() {
        ScrollView scroller = (ScrollView)findViewById(R.id.scroll_view);
        if (scroller != null) {
            scroller.scrollTo(0,0);
        }
    }
}
