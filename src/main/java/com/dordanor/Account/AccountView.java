/*
 * Hosts the app's account screens (login, sign-up, code entry, profile, settings, old-account
 * recovery and the plans screen) in one FrameLayout. changeState builds each screen as a
 * NataliTaliMemo from a JSON layout string, adds a toolbar from generateToolbar, and taps come
 * back as tag strings to doAction, which dispatches to the login, sign-up and purchase methods.
 * Server calls run on new threads and post results through mMainThreadHandler. doBuy starts Play
 * Billing purchases, onPurchasesUpdated acknowledges them and handlePurchase hands them to
 * afterPurchaseOk. setOrigin must follow construction to show the first screen, while static
 * helpers such as checkLocks need no instance.
 */
package com.dordanor.Account;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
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
import com.appsflyer.AppsFlyerLib;
import com.dd.plist.NSDictionary;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.GDPRForms;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Utilities.iOSTime;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

import java.io.File;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.stream.Collectors;

import org.json.JSONObject;

/**
 * The view is both the BenefitsScreen's provider, so plan taps there come back as doBuy or
 * doBuyWithKey, and the billing client's PurchasesUpdatedListener, registered in
 * initializeBilling. One instance keeps the current screen, the current toolbar and the login data
 * typed so far in its fields, and each changeState call replaces the screen and toolbar together.
 */
public class AccountView extends FrameLayout implements BenefitsScreen.BenefitsProvider, PurchasesUpdatedListener {

    /**
     * Features that checkLocks can block. Each value has its own branch there, and a true result
     * from checkLocks means the feature is locked for this user.
     */
    public enum LockType {
        SAVE,
        FILTERS,
        SHARE,
        ADD_ALBUM,
        SHOW_WATERMARK,
        SEND_ZIP,
        SAVE_FULL_RES,
        SLIDESHOW,
        VIEW_ALBUM,
        COLORIZE
    }
    /**
     * Default shot-count threshold for the regular app, used by checkLocks and isHeavyUser only
     * when the A/B pref SHOTS_COUNT_BLOCKER is 0.
     */
    static int LITE_VERSION_SHOTS_BLOCKER = 10;
    /**
     * Same default threshold for mini-app builds, chosen when Application.isMiniApp() is true and
     * the A/B pref is 0.
     */
    static int MINI_APPS_SHOTS_BLOCKER = 10;
    static int SUPER_HEAVY_USER_SHOTS_COUNT = 40;
    /**
     * Log tag shared by all billing-related log lines, so purchase, acknowledge and consume
     * messages can be filtered together.
     */
    public static final String TAG_BILLING = "DordanorBilling";

    /**
     * Static because showLockedFeaturePopup is static: the timer is created in the dialog's
     * dismiss listener and cancelled either by the OK button or by the timer task itself once the
     * photo count is ready.
     */
    static Timer gNextPopupTimer;
    /**
     * Thumbnail total computed on a background thread by showLockedFeaturePopup, then passed to
     * showAreYouSurePopup; reset to 0 at the start of each popup.
     */
    static int gPhotosScanned;
    /**
     * Set to true by the counting thread only after gPhotosScanned holds the final sum, so the
     * timer task reads the count only when this flag is true.
     */
    static boolean gPhotosScannedCounted;

    /**
     * Rewarded ad filled by loadAds' load callback; set to null before each load, on load failure,
     * on a failed show and after a rewarded dismissal, so a non-null value means an ad ready to
     * show.
     */
    private RewardedAd mRewardedAd;
    /**
     * Timestamp when loadAds last started loading; onBenefitsLater stops waiting for the ad once
     * more than 5 time units have passed since this value.
     */
    private double mLoadingAdTimeout;
    /**
     * True between the start of RewardedAd.load and either load callback; onBenefitsLater keeps
     * polling while it stays true.
     */
    private boolean mLoadingAd;
    /**
     * Set only by the reward callback; checked when the ad is dismissed so that closing the ad
     * before earning the reward does not grant the later option.
     */
    private boolean mRewardedAdGotReward;

    FragmentManager mFragmentManager;
    GoogleSignInClient mGoogleApiClient;
    /**
     * Guard for refreshUserStats, read from doLogout's worker thread while the main thread clears
     * it, hence volatile.
     */
    volatile boolean mRefreshingStats;
    /**
     * Screen currently shown; replaced by changeState at the end of each transition animation, and
     * used by doAction to read text fields by tag.
     */
    NataliTaliMemo mCurView;
    /**
     * Toolbar currently shown on top of mCurView; changeState removes and re-adds it so it stays
     * above the incoming screen during a transition.
     */
    Toolbar mCurBackBtn;
    /**
     * Holds AlbumsCount and PhotosCount filled by refreshUserStats and passed to
     * UserProfile.fillProfileMemo when the profile screen is built.
     */
    NSDictionary mUserStats;
    /**
     * Created in init with the constructing thread's looper; closeProgress compares against this
     * looper to decide whether to run directly or post.
     */
    Handler mMainThreadHandler;
    /**
     * Phone number for the current login attempt, as returned by formatPhoneNumber or requestOTP;
     * sendOTPPassword sets it to null, and a null value makes the code screen and LOGIN_OTP use
     * the mail address instead.
     */
    String mPhone;
    /**
     * Token of the mFB sign-in kind; when non-null it takes precedence over every other credential
     * in completeSignupAfterPay and in the AFTER_SIGNUP event type.
     */
    String mFBToken;
    /**
     * Profile photo URL to store after sign-in; performGoogleSignin also fills it from the Google
     * account's photo.
     */
    String mFBPhoto;
    /**
     * Mail address for the flow in progress; initialised from the stored user mail and overwritten
     * when the user enters a new address.
     */
    String mMail;
    /**
     * Google ID token kept when a Google sign-in did not find an existing account, so
     * completeSignupAfterPay can register it after the purchase.
     */
    String mGoogleToken;
    /**
     * True while a changeState animation runs; several navigation actions ignore taps while it is
     * set, and the scroll listener leaves toolbar elevation unchanged.
     */
    boolean mDoingAnim;
    /**
     * Onboarding mode: toolbars get zero height, screens lose their top padding and background,
     * and successful flows close the tutorial instead of showing the profile.
     */
    boolean mOnBoardMode;
    /**
     * State whose screen is being shown; assigned early in changeState, so code that runs later in
     * that call already sees the new state.
     */
    States mCurState;
    /**
     * Decided by generateToolbar for each screen; when true the left toolbar button closes the
     * whole account popup instead of going back one screen.
     */
    boolean mBackIsClose;
    CloudUploader mCloudUploader;
    private BillingClient mBillingClient;
    /**
     * Cached details of the one-time product for the current origin, loaded by
     * reloadOnetimeProduct and used by doBuyWithKey and startSwitchToOnetime.
     */
    SkuDetails mOnetimeSkuDetails;
    /**
     * Product of the last launched billing flow; afterPurchaseOk, handlePurchase and
     * checkExistingInapps read it to tell one-time, year-extension and subscription purchases
     * apart.
     */
    SkuDetails mLastPurchaseSKU;
    /**
     * Cleared by onDestroy so a disconnect after destruction drops the client instead of
     * reconnecting again.
     */
    private boolean shouldReconnectToBilling = true;

    /**
     * When non-null, doBuy skips the billing flow and passes this string straight to
     * afterPurchaseOk; it is also forwarded to every tryLogin call made here.
     */
    String mSubscriptionPurchaseInfo;

    /**
     * When set, successful login, sign-up, cancel and skip results are reported to this listener
     * instead of moving to the profile or benefits screens, and back navigation returns to
     * BUNDLE_LOGIN.
     */
    private AccountController.BundleLoginListener mBundleLoginListener;

    /**
     * Runnable from setOrigin that doBenefitsLater runs after granting a temporary unlock.
     */
    Runnable mLaterListener;

    /**
     * Benefits screen of the last SHOW_BENEFITS transition; kept so billing setup can load prices
     * into it later and scrollToTop can reach it.
     */
    BenefitsScreen mBenefitsScreen;
    /**
     * Entry point name; it is logged with events and steers which screen setOrigin opens, which
     * toolbar button appears and which products are offered. "ONBOARD" is set automatically in
     * onboarding mode.
     */
    String mOrigin = "UNKNOWN";

    /**
     * Request code for the Google sign-in activity; onActivityResult handles only results carrying
     * this code.
     */
    private static final int INTENT_RESULT_GOOGLE_SIGN_IN = 445;

    /**
     * The context must be a FragmentActivity because of the casts here and in many later calls. No
     * screen is shown until setOrigin is called.
     */
    public AccountView(Activity ctx, boolean onBoardMode, GoogleSignInClient googleApi) {
        super(ctx);

        mCloudUploader = CloudUploader.getInstance();

        mOnBoardMode = onBoardMode;
        mGoogleApiClient = googleApi;
        if (onBoardMode)
            mOrigin = "ONBOARD";
        mFragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
        // init creates the main-thread handler before billing starts, since later callbacks post
        // through it.
        init();
    }

    /**
     * Validates the edited phone and mail on the calling thread, sends changed contact values from
     * a worker thread, then on the main thread reports the first failure or continues with names
     * and password.
     */
    void afterChangeUserDetails(String mail, String fname, String lname,
                                String password, String phone, String countryCode) {
        // An empty phone skips validation; only a non-empty number shorter than five characters is
        // rejected here.
        if (!TextUtils.isEmpty(phone) && !isValidPhone(phone)) {
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(),
                    "Something isn’t quite right with the number you entered. Please try again.");
            return;
        }

        if (!TextUtils.isEmpty(mail) && !isValidEmail(mail)) {
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(),
                    "Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
            return;
        }

        // The loading screen stays up until the posted result handler, or the catch block, calls
        // closeProgress.
        showProgress();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    String finalPhone = "";

                    // The number is combined with the country code first, so the comparison below
                    // is made against the stored number in the same formatted form.
                    if (phone.length() > 0)
                        finalPhone = mCloudUploader.formatPhoneNumber(phone, countryCode);

                    // Both results start as OK, so a mail or phone left unchanged counts as
                    // success without a server call.
                    CloudUploader.ChangeMailResult mailResult = CloudUploader.ChangeMailResult.OK;
                    CloudUploader.ChangePhoneResult phoneResult = CloudUploader.ChangePhoneResult.OK;

                    // A case-insensitive match with the current mail means no change request is
                    // sent.
                    if (mail.length() > 0 && !mail.equalsIgnoreCase(mMail))
                        mailResult = mCloudUploader.tryChangeUserMail(mail);

                    if (finalPhone.length() > 0 &&
                            !finalPhone.equalsIgnoreCase(CloudUploader.getUserPhone())) {
                        phoneResult = mCloudUploader.tryChangeUserPhone(finalPhone);
                    }

                    final CloudUploader.ChangeMailResult changeOkMail = mailResult;
                    final CloudUploader.ChangePhoneResult changeOkPhone = phoneResult;

                    // Results are shown on the main thread; the mail failure is checked first, so
                    // when both fail only the mail message appears.
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();

                            if (changeOkMail != CloudUploader.ChangeMailResult.OK) {
                                PopupMessageDialogFragment.showErrorMessage((Activity) getContext(),
                                        "The e-mail address you provided is already registered. If it's your account you can try to log in with this address.");
                                return;
                            }

                            if (changeOkPhone != CloudUploader.ChangePhoneResult.OK) {
                                PopupMessageDialogFragment.showErrorMessage((Activity) getContext(),
                                        "The phone number you provided is already registered. If it's your account you can try to log in with this number.");
                                return;
                            }

                            // Names and password are saved only after both contact changes
                            // succeeded; force is false, so nothing is sent when none of them
                            // changed.
                            performChangeUserDetails(fname, lname, password, false);
                        }
                    });
                } catch (Exception ex){
                    // This path runs on the worker thread; closeProgress reposts itself to the
                    // main thread.
                    closeProgress();
                    PopupMessageDialogFragment.showErrorMessage((Activity)getContext(),
                            ex.getLocalizedMessage());
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Sends the first name, last name and password entered on the USER_DETAILS screen and moves to
     * the completion screen without waiting for the upload.
     */
    void afterFillUserDetails(String mail, String fname, String lname, String password) {
        try {

            JSONObject userDetails = new JSONObject();
            userDetails.put("FirstName", fname);
            userDetails.put("LastName", lname);
            userDetails.put("Password", password);
            // Asynchronous upload, so a failure here is not reported to the user; only exceptions
            // while building the JSON reach the catch block.
            mCloudUploader.updateUserDetailsAsync(userDetails);
            changeState(States.AFTER_SIGNUP, TransitionAnim.PUSH_IN);
        }
        catch (Exception ex) {
            Log.d("AccountView", ex.toString());
        }
    }

    /**
     * Two passes: with a non-empty mail it first runs changeUserMail, whose success callback
     * stores the address and calls this method again with a null mail, so the second pass only
     * uploads the names. If the mail change fails, changeUserMail shows its own message and the
     * names are not sent.
     */
    void afterFillUserDetailsWithPhone(String mail, String fname, String lname) {
        try {

            if (mail != null && mail.length() > 0) {
                changeUserMail((FragmentActivity)getContext(),
                        mail,
                        new Runnable() {
                            @Override
                            public void run() {
                                mMail = mail;
                                afterFillUserDetailsWithPhone(null, fname, lname);
                            }
                        }, null);
                return;
            }

            // Second pass, or no mail entered: names only, then the completion screen.
            JSONObject userDetails = new JSONObject();
            userDetails.put("FirstName", fname);
            userDetails.put("LastName", lname);
            mCloudUploader.updateUserDetailsAsync(userDetails);
            changeState(States.AFTER_SIGNUP, TransitionAnim.PUSH_IN);

        }
        catch (Exception ex) {
            Log.d("AccountView", ex.toString());
        }
    }

    /**
     * Decides what follows a completed purchase. A year extension shows the new validity dates;
     * otherwise the plan is updated and the flow goes to the completion screen after an expired
     * plan, to a cancel-subscription hint for a one-time plan bought while another plan is active,
     * or to completeSignupAfterPay.
     */
    void afterPurchaseOk(String purchaseJSON) {
        // "UNKNOWN" when no billing flow was launched in this view, for example when doBuy took
        // the stored purchase-info path.
        String curSKU = mLastPurchaseSKU == null ? "UNKNOWN" : mLastPurchaseSKU.getSku().toUpperCase(Locale.getDefault());
        // Dates are computed before updatePlanExtension, so d1 is the current expiry. With an
        // expiry value E, d2 is E plus 31536000 seconds (365 × 86400), shown bold in the message.
        if (curSKU.contains("YEAR_EXT")) {
            double curExpiry = iOSTime.dateToDouble(CloudUploader.getBackupPlanExpireDate());
            DateFormat dateFormat = SimpleDateFormat.getDateInstance();
            String d1 = String.format("<b>%s</b>", dateFormat.format(iOSTime.dateFromDouble(curExpiry)));
            String d2 = String.format("<b>%s</b>", dateFormat.format(iOSTime.dateFromDouble(curExpiry + 31536000)));

            // The extension path returns below, so updateUserPlan is not called for extensions.
            mCloudUploader.updatePlanExtension(purchaseJSON);

            EventLogger.logEvent("SUBSCRIBE_EXTENSION_PURCHASE_DONE", "Origin", mOrigin, "SKU", curSKU);
            closeAccountPopup();

            final String msg = StringsLocalizer.localize("Your new plan will begin on {DATE1} and will be valid until {DATE2}.")
                    .replace("{DATE1}", d1)
                    .replace("{DATE2}", d2);

            // Shown one second after closeAccountPopup dismissed the account dialog.
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PopupMessageDialogFragment.show(mFragmentManager, "DIALOG", "main/done", "You added a year to your Membership!", msg, null, "Close", null);
                }
            }, 1000);
            return;
        }

        // Captured before updateUserPlan so it reflects the plan state prior to this purchase.
        boolean hadExpiredPlan = CloudUploader.isLoggedIn() && CloudUploader.isExpired();
        // Minimal JSON when no purchase JSON was given; with no recorded SKU this yields {
        // "productId" : "UNKNOWN" }.
        if (purchaseJSON == null)
            purchaseJSON = "{ \"productId\" : \"" + curSKU + "\" }";

        // Also read before the update: logged in, not expired, and the product bought is a
        // one-time product.
        boolean gotNewOnetimeWhileActive = CloudUploader.isLoggedIn() && ! CloudUploader.isExpired() &&
                isOnetime(mLastPurchaseSKU);

        mCloudUploader.updateUserPlan(purchaseJSON);

        if (hadExpiredPlan) {
            changeState(States.AFTER_SIGNUP, TransitionAnim.PUSH_IN);
        }
        else if (gotNewOnetimeWhileActive) {
            // The positive button opens subscription management so the user can cancel the
            // recurring plan and keep the one-time plan.
            PopupMessageDialogFragment.show(mFragmentManager, "DIALOG",
                    Application.get().getAssetsProvider().getMainAppIcon(),
                    "Here’s what to do next",
                    "Please cancel your recurring subscription (to avoid having multiple plans).<br>Simply go to your subscription management section and cancel your recurring subscription. This will leave you with a single (One-Time) active plan.",
                    "Manage your subscriptions", "Close", new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            DordanorUtils.goToManageSubscription(getContext());
                        }
                    });
            // The profile is shown one second later; the second refresh at five seconds runs only
            // if the user is still on that screen.
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeState(States.SHOW_ACCOUNT, TransitionAnim.FADE);
                }
            }, 1000);
            // Refresh the profile once more after a longer delay
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mCurState == States.SHOW_ACCOUNT)
                        changeState(States.SHOW_ACCOUNT, TransitionAnim.FADE);
                }
            }, 5000);
        }
        else
            completeSignupAfterPay();
    }

    /**
     * False before the billing connection is ready and after onDestroy-triggered disconnects set
     * the client to null; doBuyWithKey returns early in that case.
     */
    public boolean canBuy() {
        return  mBillingClient != null && mBillingClient.isReady();
    }

    /**
     * Used on the benefits screen when a later option is allowed: the right toolbar view becomes a
     * "Watch ad" label and the left close button is removed, so the label is the way out of the
     * screen. The ad starts loading at once so it may be ready when tapped.
     */
    void changeBackToLater(Toolbar tb) {
        loadAds();
        Label txt = new Label(getContext());
        txt.setText(StyleGuide.formatString(StringsLocalizer.Localize("Watch ad"), "regular", Color.WHITE));
        txt.setColor(Color.WHITE);
        // The same 10dp padding is applied on all four sides.
        int yPad = UIUtils.dpToPxi(10, getContext());
        txt.setPadding(yPad, yPad, yPad, yPad);
        txt.setGravity(Gravity.CENTER);

        // The shared rounded drawable is recoloured only when it is a GradientDrawable; its stroke
        // is 1dp wide with colour 0.
        Drawable rounded = ContextCompat.getDrawable(getContext(), R.drawable.rounded_rectangle);
        if (rounded instanceof GradientDrawable) {
            GradientDrawable roundedG = (GradientDrawable) rounded;
            roundedG.setColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
            int borderWidth = UIUtils.dpToPxi(1, getContext());
            roundedG.setStroke(borderWidth, 0);
        }

        txt.setBackground(UIUtils.createRippleBackground(rounded, false));
        txt.setLayoutParams(new Toolbar.OffsetLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        tb.setRightView(txt);
        tb.setLeftView(null);

        // The tap goes to onBenefitsLater, which waits for the ad load, shows the ad if present,
        // then grants the unlock.
        txt.setOnClickListener((View view) -> {
            onBenefitsLater();
        });
    }

    /**
     * Builds the screen and toolbar for newState, then swaps them in with the chosen animation.
     * Most states get a JSON layout filled with localized text and current user values; SETTINGS
     * comes from UserProfile. Any exception is printed and swallowed, which can leave mCurState
     * already changed while the old screen stays visible.
     */
    void changeState(States newState, TransitionAnim anim) {
        try {
            Log.d("AccountView", String.format("change state to: %s", newState.toString()));
            boolean onBoardMode = mOnBoardMode;
            // Built first; generateToolbar also sets mBackIsClose for the new screen.
            final Toolbar newToolbar = generateToolbar(newState);
            // The outgoing memo is told it is being hidden before its replacement is built.
            if (mCurView != null)
                mCurView.setHiding();
            // Set before building the layout, so listeners and the background check further down
            // see the new state.
            mCurState = newState;
            String jsonSettings = "";
            // The unsubscribe layout comes from BenefitsScreen rather than from a local string.
            if (newState == States.UNSUBSCRIBE)
                jsonSettings = BenefitsScreen.fillUnsubscribeMode();

            // The sign-up type is logged with precedence mFBToken, then Google token, then phone,
            // and MAIL otherwise. The Continue button's tag GO_SHOW_ACCOUNT is handled in
            // doAction.
            if (newState == States.AFTER_SIGNUP) {
                String type = "MAIL";
                if (mFBToken != null)
                    type = "FACEBOOK";
                else if (mGoogleToken != null)
                    type = "GOOGLE";
                else if (mPhone != null)
                    type = "PHONE";
                EventLogger.logEvent("SUBSCRIBE_COMPLETE_WITH_ORIGIN", "Origin", mOrigin, "Type", type);
                jsonSettings = String.format("{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"Icon\", \"Icon\" : \"main/done\", \"Color\" : \"PRIMARY\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"<h3>%s</h3><br>%s\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Continue\", \"Tag\" : \"GO_SHOW_ACCOUNT\" }] }",
                                StringsLocalizer.localize("Woo-hoo!"),
                                StringsLocalizer.localize(Application.get().isMiniApp() ? "Thanks for joining" : "Thanks for joining Dordanor. You are now an official Photomyner :)"));
            }

            // The stored mail is reloaded so the field shows the saved value. The password field
            // is added only for logged-in users, and the four %s slots are filled in order with
            // mail, phone, first name and last name.
            if (newState == States.EDIT_USER_DETAILS) {
                mMail = CloudUploader.getUserMail();
                String settingsFormat = "{ \"Scroll\" : [{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Email\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\" },{ \"Type\" : \"SmallSpace\" }," +
                        (CloudUploader.isLoggedIn() ? "{ \"Type\" : \"TextField\", \"Placeholder\" : \"New password\", \"Tag\" : \"PASSWORD\" },{ \"Type\" : \"SmallSpace\" }," : "") +
                        "{ \"Type\" : \"PhoneField\", \"Placeholder\" : \"Your phone number\", \"Text\" : \"%s\", \"Tag\" : \"PHONE\" },{ \"Type\" : \"SmallSpace\" }," +
                        "{ \"Type\" : \"ButtonsTable\", \"BorderColor\" : \"SEPARATOR\", \"Buttons\" : [{ \"Type\" : \"TextField\", \"Align\" : \"LEFT\", \"Placeholder\" : \"Your first name\", \"Text\" : \"%s\", \"Tag\" : \"FIRST_NAME\" },{ \"Type\" : \"TextField\", \"Align\" : \"LEFT\", \"Placeholder\" : \"Your last name\", \"Text\" : \"%s\", \"Tag\" : \"LAST_NAME\" } ] },{ \"Type\" : \"SmallSpace\" }] }";
                jsonSettings = String.format(settingsFormat,
                        mMail,
                        CloudUploader.getUserPhone(),
                        CloudUploader.getUserFirstName(),
                        CloudUploader.getUserLastName());
            }

            // With a stored phone the layout asks for mail and names and finishes through
            // DO_SUBSCRIBE_PHONE; without one the mail is shown read-only with password and name
            // fields, finishing through DO_SUBSCRIBE once all editors are non-empty.
            if (newState == States.USER_DETAILS) {
                EventLogger.logEvent("SUBSCRIBE_GIVE_USER_DETAILS", "Origin", mOrigin );
                if (CloudUploader.getUserPhone().length() > 0) {
                    String settingsFormat = "{ \"Scroll\" : [ {\"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"One last step...\", \"Style\" : \"h3\"},{ \"Type\" : \"Text\", \"Text\" : \"Enter your details to finish registration\" }, {\"Type\" : \"BigSpace\"},{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Email\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"ButtonsTable\", \"Buttons\" : [{ \"Type\" : \"TextField\", \"Placeholder\" : \"Your first name\", \"Text\" : \"%s\", \"Tag\" : \"FIRST_NAME\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Your last name\", \"Text\" : \"%s\", \"Tag\" : \"LAST_NAME\" } ] },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Done\", \"Tag\" : \"DO_SUBSCRIBE_PHONE\" },{ \"Type\" : \"BigSpace\" }] }";
                    jsonSettings = String.format(settingsFormat,
                            mMail,
                            CloudUploader.getUserFirstName(),
                            CloudUploader.getUserLastName());
                }
                else {
                    String settingsFormat = "{ \"Scroll\" : [ {\"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"One last step...\", \"Style\" : \"h3\"},{ \"Type\" : \"Text\", \"Text\" : \"Enter your details to finish registration\" }, {\"Type\" : \"BigSpace\"},{ \"Type\" : \"ActionButton\", \"Text\" : \"Subscribe\", \"Tag\" : \"DO_SUBSCRIBE\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\"   },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Email\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\", \"Editable\" : \"FALSE\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Password\", \"Tag\" : \"PASSWORD\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"First Name\", \"Tag\" : \"FIRST_NAME\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Last Name\", \"Tag\" : \"LAST_NAME\" },{ \"Type\" : \"BigSpace\" }] }";
                    jsonSettings = String.format(settingsFormat,
                            mMail);
                }
            }

            // Password entry for a known mail; the Log in button is enabled only when the editors
            // are non-empty and triggers DO_LOGIN, while the forgot link requests a mail code.
            if (newState == States.GIVE_PASSWORD) {
                EventLogger.logEvent("ACCOUNT_SHOW_LOGIN_GIVEPASSWORD");
                String settingsFormat = "{  \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Log in to Dordanor\", \"Style\" : \"h3\"},{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Email\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\", \"Editable\" : \"FALSE\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Password\", \"Tag\" : \"PASSWORD\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Forgot your password?\", \"Style\" : \"u\", \"Color\" : \"TITLE\", \"Tag\" : \"LOGIN_MAIL_NO_PASSWORD\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Log in\", \"Tag\" : \"DO_LOGIN\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\" }] }";
                jsonSettings = String.format(settingsFormat, mMail);
            }

            // The code destination is the phone when mPhone is set, otherwise the mail passed
            // through NataliTaliMemo.safeString; the hint text follows the same choice. NO_OTP
            // goes back.
            if (newState == States.GIVE_OTP) {
                EventLogger.logEvent("ACCOUNT_SHOW_LOGIN_GIVEOTP");
                String settingsFormat = "{  \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Log in to Dordanor\", \"Style\" : \"h3\"},{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s<br>%s<br>%s\", \"TextColor\" : \"PRIMARY\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"OTPField\", \"Placeholder\" : \"Code\", \"Icon\" : \"navigation/top_bar/continue\", \"Tag\" : \"LOGIN_OTP\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s <u>%s</u>\", \"Tag\" : \"NO_OTP\" }] }";
                jsonSettings = String.format(settingsFormat,
                        StringsLocalizer.localize("A code has been sent to"),
                        mPhone == null ? NataliTaliMemo.safeString(mMail) : mPhone,
                        mPhone != null ? StringsLocalizer.localize("Check your messages app.") : StringsLocalizer.localize("Please check your email and enter your code here."),
                        StringsLocalizer.localize("Didn't get the code?"),
                        StringsLocalizer.localize("Try again"));
            }

            // Social tokens from an earlier attempt are cleared so a fresh login is not logged or
            // completed as a social sign-up.
            if (newState == States.LOGIN) {
                mFBToken = null;
                mGoogleToken = null;
                mFBPhoto = null;

                EventLogger.logEvent("ACCOUNT_SHOW_LOGIN");

                jsonSettings = String.format("{ \"Scroll\" : [{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"Log in to Dordanor\", \"Style\" : \"h3\"},{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"Choose one of the login options below\"},{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"SmallSpace\" },{ \"Type\" : \"PhoneField\", \"Placeholder\" : \"Your phone number\", \"Icon\" : \"navigation/top_bar/continue\", \"Tag\" : \"LOGIN_PHONE\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Seperator\", \"Text\" : \"Or\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Your email\", \"LeftIcon\" : \"menu/mail_share\", \"Icon\" : \"navigation/top_bar/continue\", \"Text\" : \"%s\", \"Tag\" : \"LOGIN_MAIL\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Seperator\", \"Text\" : \"Or\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"GoogleButton\", \"Text\" : \"Sign in with Google\", \"Color\" : \"Title\", \"BgColor\" : \"BACKGROUND_LIGHT\", \"Tag\" : \"LOGIN_GOOGLE\" },{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Don't have an account?<br><a>Join Dordanor now</a>\", \"Tag\" : \"SUBSCRIBE_BANNER\" },{ \"Type\" : \"BigSpace\" }] }",
                        mMail);

                // Mini-app builds replace the whole layout with a Google-only login.
                if (Application.get().isMiniApp()) {
                    jsonSettings = String.format("{ \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"<h3>%s</h3>%s\" },{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"GoogleButton\", \"Text\" : \"Sign in with Google\", \"Color\" : \"Title\", \"BgColor\" : \"WHITE\", \"Tag\" : \"LOGIN_GOOGLE\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s<br><a>%s</a>\", \"Tag\" : \"SUBSCRIBE_BANNER\" },{ \"Type\" : \"BigSpace\" }] }",
                            StringsLocalizer.localize("Log in"),
                            StringsLocalizer.localize("Log into your account from any device"),
                            StringsLocalizer.localize("Don't have an account?"),
                            StringsLocalizer.localize("Join now"));
                }
            }

            // Recovery screen built from the OldAccountInfo JSON in the "Cloud" prefs, with its
            // name, photo count, last launch and device, plus the number of times this popup has
            // been shown.
            if (newState == States.OLD_ACCOUNT_DEFAULT) {
                EventLogger.logEvent("ACCOUNT_SHOW_OLDACCOUNTPOPUP");

                UserPrefs prefs = Library.getDefaultUserPrefs("Cloud");
                JSONObject oldAcc = prefs.getJSONObject("OldAccountInfo");
                int oldPopupCount = prefs.getInt("OldAccountPopupCount");
                int photoCount = oldAcc.optInt("RealExtractedCount");
                long lastLaunch = oldAcc.optLong("LastLaunchDate");
                String device = getOldAccountDevice(oldAcc);
                String firstName = oldAcc.optString("FirstName", "");
                String msg1 = String.format("%s %s %s",
                        StringsLocalizer.localize("We’ve found a {APPNAME} account linked to your Google Play account."),
                        StringsLocalizer.localize("It was last used on {DATE} on {DEVICE} device."),
                        StringsLocalizer.localize("Enter your {APP} account"));

                // Fewer than five photos selects the shorter text; otherwise the count is
                // inserted, so 12 photos becomes "<r>12</r>".
                String msg2 = photoCount < 5 ? msg1 :
                        String.format("%s %s",
                                StringsLocalizer.localize("Your account already contains {NUMBER} photos and was last used on {DATE} on {DEVICE} device.").replace("{NUMBER}", String.format("<r>%d</r>", photoCount)),
                                StringsLocalizer.localize("Enter your {APP} account to view your photos."));
                // The stored long launch date is converted through iOSTime.dateFromDouble and
                // formatted in the default locale's date style.
                msg2 = msg2.replace("{DATE}", String.format("<r>%s</r>", SimpleDateFormat.getDateInstance().format(iOSTime.dateFromDouble(lastLaunch))));
                msg2 = msg2.replace("{DEVICE}", String.format("<r>%s</r>", device));
                msg2 = msg2.replace("{APPNAME}", Application.get().getAppName(true));

                // The greeting also depends on the count: below five it combines a "Hi" line with
                // "You've been here before", otherwise it uses the found-photos sentence; {NAME}
                // is replaced only when a first name exists.
                String hiMsg = firstName.length() > 0 ? "Hi {NAME}, we found your previously scanned photos." : "Hi there, we found your previously scanned photos.";
                String titleMsg = StringsLocalizer.localize(photoCount < 5 ? String.format("%s %s",
                        StringsLocalizer.localize(firstName.length() == 0 ? "Hi there," : "Hi {NAME},"),
                        StringsLocalizer.localize("You’ve been here before")) : hiMsg);
                if (firstName.length() > 0)
                    titleMsg = titleMsg.replace("{NAME}", firstName);

                // A "Don't show this again" link appears from the third showing onward; for
                // SIDEMENU or LOGIN origins a "Skip" link replaces it, because the second
                // assignment overwrites the first.
                String btns = "";
                if (oldPopupCount >= 3)
                    btns = ", { \"Type\" : \"Text\", \"Text\" : \"Don't show this again\", \"Style\" : \"f\", \"Tag\" : \"OLDACCOUNT_DONT_SHOW\" }";
                if (mOrigin.equalsIgnoreCase("SIDEMENU") || mOrigin.equalsIgnoreCase("LOGIN"))
                    btns = ", { \"Type\" : \"Text\", \"Text\" : \"Skip\", \"Style\" : \"f\", \"Tag\" : \"OLDACCOUNT_SKIP\" }";

                // btns starts with a comma, so an empty value leaves the Scroll array valid.
                jsonSettings = String.format("{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"Image\", \"MaxHeight\" : 0.22, \"KeepRatio\" : \"YES\", \"Image\" : \"polaroid_illustration.png\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h2\", \"ExtraSideMargins\" : \"YES\"},{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"ExtraSideMargins\" : \"YES\", \"Text\" : \"%s\", \"TextColor\" : \"TITLE\" },{ \"Type\" : \"HugeSpace\" }, { \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"ENTER_OLD_ACCOUNT\" },{ \"Type\" : \"BigSpace\" } %s ] }",
                        titleMsg, msg2, "Continue", btns);
            }

            // Same texts as OLD_ACCOUNT_DEFAULT, but the secondary link is "Continue without an
            // account" with tag DO_ONBOARD_SKIP, matching its use from onboarding in setOrigin.
            if (newState == States.OLD_ACCOUNT_LOGIN) {
                EventLogger.logEvent("ACCOUNT_SHOW_OLDACCOUNTLOGIN");

                UserPrefs prefs = Library.getDefaultUserPrefs("Cloud");
                JSONObject oldAcc = prefs.getJSONObject("OldAccountInfo");
                String device = getOldAccountDevice(oldAcc);
                int photoCount = oldAcc.optInt("RealExtractedCount");
                String firstName = oldAcc.optString("FirstName", "");
                String msg1 = String.format("%s %s %s",
                        StringsLocalizer.localize("We’ve found a {APPNAME} account linked to your Google Play account."),
                        StringsLocalizer.localize("It was last used on {DATE} on {DEVICE} device."),
                        StringsLocalizer.localize("Enter your {APP} account"));

                String msg2 = photoCount < 5 ? msg1 :
                        String.format("%s %s",
                                StringsLocalizer.localize("Your account already contains {NUMBER} photos and was last used on {DATE} on {DEVICE} device.").replace("{NUMBER}", String.format("<r>%d</r>", photoCount)),
                                StringsLocalizer.localize("Enter your {APP} account to view your photos."));
                long lastLaunch = oldAcc.optLong("LastLaunchDate");
                msg2 = msg2.replace("{DATE}", String.format("<r>%s</r>", SimpleDateFormat.getDateInstance().format(iOSTime.dateFromDouble(lastLaunch))));
                msg2 = msg2.replace("{DEVICE}", String.format("<r>%s</r>", device));
                msg2 = msg2.replace("{APPNAME}", Application.get().getAppName(true));

                String hiMsg = firstName.length() > 0 ? "Hi {NAME}, we found your previously scanned photos." : "Hi there, we found your previously scanned photos.";
                String titleMsg = StringsLocalizer.localize(photoCount < 5 ? String.format("%s %s",
                        StringsLocalizer.localize(firstName.length() == 0 ? "Hi there," : "Hi {NAME},"),
                        StringsLocalizer.localize("You’ve been here before")) : hiMsg);
                if (firstName.length() > 0)
                    titleMsg = titleMsg.replace("{NAME}", firstName);
                String settingsFormat = "{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"Image\", \"MaxHeight\" : 0.22, \"KeepRatio\" : \"YES\", \"Image\" : \"polaroid_illustration.png\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h2\", \"ExtraSideMargins\" : \"YES\"},{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"ExtraSideMargins\" : \"YES\", \"Text\" : \"%s\", \"TextColor\" : \"TITLE\" },{ \"Type\" : \"HugeSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Continue\", \"Tag\" : \"ENTER_OLD_ACCOUNT\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Continue without an account\", \"Style\" : \"f\", \"Tag\" : \"DO_ONBOARD_SKIP\" } ] }";
                jsonSettings = String.format(settingsFormat, titleMsg, msg2);
            }

            // Login for users of the bundled suite: phone and mail entry plus a link that closes
            // the flow through CLOSE_BUNDLE_LOGIN.
            if (newState == States.BUNDLE_LOGIN) {
                EventLogger.logEvent("ACCOUNT_SHOW_BUNDLE_LOGIN");

                String settingsFormat = "{ \"Scroll\" : [{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"<h3>%s</h3><br>%s\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"PhoneField\", \"Placeholder\" : \"Your phone number\", \"Icon\" : \"navigation/top_bar/continue\", \"Tag\" : \"LOGIN_PHONE\" },{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"Seperator\", \"Text\" : \"Or\" }, { \"Type\" : \"BigSpace\" },{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Your email\", \"LeftBanner\" : \"menu/mail_share\", \"Icon\" : \"navigation/top_bar/continue\", \"Text\" : \"\", \"Tag\" : \"BUNDLE_LOGIN_MAIL\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s<br><u>%s</u>\", \"Tag\" : \"CLOSE_BUNDLE_LOGIN\" },{ \"Type\" : \"BigSpace\" }] }";
                jsonSettings = String.format(settingsFormat,
                        StringsLocalizer.localize("Got the scanning suite?"),
                        StringsLocalizer.localize("Log in with the same information with which you signed up."),
                        StringsLocalizer.localize("Don't have the suite?"),
                        StringsLocalizer.localize("Enter without an account"));
            }

            // Social tokens are cleared as in LOGIN; the mail field is prefilled with mMail, and
            // mini-app builds offer only Google sign-up.
            if (newState == States.SIGNUP) {
                mFBToken = null;
                mGoogleToken = null;
                mFBPhoto = null;

                String settingsFormat = "{ \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Finish registration\", \"Style\" : \"h3\"},{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Please choose a login method to continue\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"PhoneField\", \"Placeholder\" : \"Your phone number\", \"Icon\" : \"navigation/top_bar/continue\", \"Text\" : \"\", \"Tag\" : \"SIGNUP_PHONE\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Seperator\", \"Text\" : \"Or\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Your email\", \"LeftIcon\" : \"menu/mail_share\", \"Icon\" : \"navigation/top_bar/continue\", \"Text\" : \"%s\", \"Tag\" : \"SIGNUP_MAIL\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Seperator\", \"Text\" : \"Or\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"GoogleButton\", \"Text\" : \"Sign up with Google\", \"Tag\" : \"LOGIN_GOOGLE\" },{ \"Type\" : \"BigSpace\" } ] }";
                jsonSettings = String.format(settingsFormat, mMail);

                if (Application.get().isMiniApp()) {
                    jsonSettings = "{ \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Finish registration\", \"Style\" : \"h3\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"GoogleButton\", \"Text\" : \"Sign up with Google\", \"Tag\" : \"LOGIN_GOOGLE\" },{ \"Type\" : \"BigSpace\" } ] }";
                }
            }

            NataliTaliMemo newView;
            // Settings come ready-made from UserProfile; every other state uses the JSON built
            // above, with SHOW_ACCOUNT built from the current stats so a refresh shows updated
            // counts.
            if (newState == States.SETTINGS)
                newView = UserProfile.createSettingsMemo(mFragmentManager, getContext());
            else {
                if (newState == States.SHOW_ACCOUNT)
                    jsonSettings = UserProfile.fillProfileMemo(mCloudUploader, mUserStats);

                // Every tag tapped in this memo is routed to doAction.
                newView = new NataliTaliMemo(getContext(), jsonSettings, new NataliTaliMemo.OnActionListener() {
                    @Override
                    public void onAction(String action) {
                        doAction(action);
                    }
                });
            }

            // The toolbar gets a shadow (elevation 20) only while the content is scrolled away
            // from the top; during animations it is left as is.
            newView.setOnScrollListener(new OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    if (mCurBackBtn != null && !mDoingAnim)
                        mCurBackBtn.setElevation(v.canScrollVertically(-1) ? 20.0F : 0.0F);
                }
            });

            // The benefits event is logged only outside onboarding. fillSKUsList fills braws with
            // product ids and returns the number of yearly plans.
            if (newState == States.SHOW_BENEFITS) {
                if (!mOnBoardMode) {
                    boolean allowLater = shouldAllowLaterOption(mOrigin);
                    EventLogger.logEvent("SUBSCRIBE_SHOW_BENEFITS", "Origin", mOrigin, "HeavyUser", isHeavyUser() ? 1 : 0, "WithLater", allowLater ? 1 : 0);
                }

                ArrayList<String> braws = new ArrayList<>();
                int nYearPlans = Application.get().fillSKUsList(mOrigin, mOnBoardMode, braws);
                mBenefitsScreen = new BenefitsScreen((FragmentActivity)getContext(), this, braws, nYearPlans);
                mBenefitsScreen.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                newView.addView(mBenefitsScreen);

                // Prices load now only if billing is ready; otherwise onBillingSetupFinished loads
                // them into this screen once connected.
                if (mBillingClient != null && mBillingClient.isReady()) {
                    reloadOnetimeProduct();
                    mBenefitsScreen.loadPrices(mBillingClient);
                }
            }

            // mCurState already equals newState here, so the old-account screens get a white
            // background and onboarding screens a transparent one.
            if (mCurState == States.OLD_ACCOUNT_LOGIN || mCurState == States.OLD_ACCOUNT_DEFAULT)
                newView.setBackgroundColor(Color.WHITE);
            else if (onBoardMode)
                newView.setBackground(null);

            // Content starts below the 56dp toolbar except in onboarding, where the toolbar has
            // zero height, and on the benefits screen, which draws under a transparent toolbar.
            int toolbarHeight = UIUtils.dpToPxi(56, getContext());
            newView.setPadding(0, (onBoardMode || (newState == States.SHOW_BENEFITS)) ? 0 : toolbarHeight, 0, 0);

            // First screen: nothing to animate, so both views are added directly.
            if (mCurView == null) {
                addView(newView);
                addView(newToolbar);

                mCurView = newView;
                mCurBackBtn = newToolbar;
            } else {
                // The old toolbar is removed and re-added after the new screen, so it stays above
                // the incoming view during the animation, and the new toolbar is added last, on
                // top.
                removeView(mCurBackBtn);

                // The new toolbar fades in over 250ms unless the transition is NONE.
                if (anim != TransitionAnim.NONE) {
                    newToolbar.setAlpha(0);
                    newToolbar.animate().alpha(1).setDuration(250);
                } else
                    newToolbar.setAlpha(1);
                mDoingAnim = true;

                if (mCurBackBtn != null)
                    mCurBackBtn.setElevation(0);

                // NONE swaps at once; the old views are removed right after the new ones are
                // added.
                if (anim == TransitionAnim.NONE) {
                    addView(newView);
                    addView(mCurBackBtn);
                    addView(newToolbar);

                    removeView(mCurView);
                    removeView(mCurBackBtn);

                    mCurView = newView;
                    mCurBackBtn = newToolbar;
                    mDoingAnim = false;
                } else if (anim == TransitionAnim.FADE) {
                    // FADE: the new screen fades in over 400ms above the old one, which is removed
                    // when the fade ends.
                    addView(newView);
                    addView(mCurBackBtn);
                    addView(newToolbar);

                    newView.setAlpha(0);
                    newView.animate().alpha(1).setDuration(400).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(mCurView);
                            removeView(mCurBackBtn);

                            mCurView = newView;
                            mCurBackBtn = newToolbar;
                            mDoingAnim = false;
                        }
                    });
                } else if (anim == TransitionAnim.PUSH_IN) {
                    // PUSH_IN: the new screen starts one width to the right and slides to 0 while
                    // the old one drifts left by a quarter width. With a 1080px width the new view
                    // starts at 1080 and the old one ends at -270.
                    addView(newView);
                    addView(mCurBackBtn);
                    addView(newToolbar);

                    newView.setTranslationX(mCurView.getWidth());
                    mCurView.animate().translationX(-mCurView.getWidth()/4).setDuration(250);
                    newView.animate().translationX(0).setDuration(250).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(mCurView);
                            removeView(mCurBackBtn);

                            mCurView = newView;
                            mCurBackBtn = newToolbar;
                            mDoingAnim = false;
                        }
                    });
                } else if (anim == TransitionAnim.POP_OUT) {
                    // POP_OUT: the new screen is inserted beneath the old one at a quarter width
                    // to the left, and the old screen slides off to the right.
                    addView(newView, 0);
                    addView(mCurBackBtn);
                    addView(newToolbar);

                    newView.setTranslationX(-mCurView.getWidth()/4);
                    newView.animate().translationX(0).setDuration(250);
                    mCurView.animate().translationX(mCurView.getWidth()).setDuration(250).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            removeView(mCurView);
                            removeView(mCurBackBtn);

                            mCurView = newView;
                            mCurBackBtn = newToolbar;
                            mDoingAnim = false;
                        }
                    });
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Restores a purchase the store reports as already owned: it queries purchases of the same
     * type as mLastPurchaseSKU, takes the first purchased item containing that SKU, acknowledges
     * it if needed and passes it to handlePurchase. Callers must ensure mLastPurchaseSKU is not
     * null, as onPurchasesUpdated does.
     */
    void checkExistingInapps() {
        try {
            // One-time and year-extension products are in-app items; every other product is
            // queried as a subscription.
            boolean isOnetime = isOnetime(mLastPurchaseSKU) || isYearExtension(mLastPurchaseSKU);
            Log.d("AccountBilling", "checkExistingInapps isOnetimeSKU="+isOnetime + " mLastPurchaseSKU="+ mLastPurchaseSKU);
            mBillingClient.queryPurchasesAsync(isOnetime ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                    int code = billingResult.getResponseCode();
                    Log.d(TAG_BILLING, "queryPurchasesAsync code: "+code);
                    if (code == BillingClient.BillingResponseCode.OK) {
                        // The result is processed on the view's thread through post().
                        post(() -> {
                            // Handle the first purchased item whose SKUs include the last purchased SKU
                            sl:
                            for (Purchase p : list) {
                                // Pending or other non-purchased states are skipped.
                                if (p.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                                    continue;
                                for (String sku : p.getSkus()) {
                                    if (sku.equals(mLastPurchaseSKU.getSku())) {
                                        EventLogger.logEvent("SUBSCRIPTION_RESTORED");
                                        EventLogger.logEvent("SUBSCRIPTION_RESTORED_ACK", "Acknowledged", p.isAcknowledged());
                                        // handlePurchase runs after the acknowledge response
                                        // whether it succeeded or not; the result is only logged.
                                        if (!p.isAcknowledged()) {
                                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                                    AcknowledgePurchaseParams.newBuilder()
                                                            .setPurchaseToken(p.getPurchaseToken())
                                                            .build();

                                            try {
                                                String concatenatedSkus = p.getSkus().stream().collect(Collectors.joining(","));
                                                EventLogger.logEvent("PURCHASE_ACK", "product_sku", concatenatedSkus, "source", "Restore", "token", p.getPurchaseToken());
                                            } catch (Exception e) { }

                                            mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                                @Override
                                                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                                    int responseCode = billingResult.getResponseCode();
                                                    try {
                                                        if (responseCode != BillingClient.BillingResponseCode.OK) {
                                                            EventLogger.logEvent("PURCHASE_ACK_FAILED", "ResponseCode", billingResult.getResponseCode(), "Message", billingResult.getDebugMessage(), "source", "Restore");
                                                        } else {
                                                            EventLogger.logEvent("PURCHASE_ACK_SUCCESS", "ResponseCode", billingResult.getResponseCode(), "Message", billingResult.getDebugMessage(), "source", "Restore");
                                                        }
                                                    } catch (Exception e) { }

                                                    handlePurchase(p);
                                                }
                                            });
                                        }
                                        else
                                            handlePurchase(p);
                                        // The labelled break leaves both loops, so at most one
                                        // purchase is handled per query.
                                        break sl;
                                    }
                                }
                            }
                        });
                    }
                }
            });
        } catch (Exception ex){
            Log.d("AccountView", ex.toString());
        }

        // This event is logged on every call, including those that go on to restore a purchase,
        // because it runs right after the asynchronous query is started.
        EventLogger.logEvent("SUBSCRIPTION_FAILED_RESTORE");
    }

    /**
     * The account UI lives in a DialogFragment tagged "ACCOUNT"; dismissAllowingStateLoss lets it
     * close even after the activity saved its state. Nothing happens when no such dialog is found.
     */
    public void closeAccountPopup() {
        DialogFragment curDialog = (DialogFragment) mFragmentManager.findFragmentByTag("ACCOUNT");
        if (curDialog != null) {
            curDialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Closes the loading screen from any thread: runs directly when already on the handler's
     * looper, otherwise posts.
     */
    public void closeProgress() {
        if (mMainThreadHandler.getLooper() == Looper.myLooper())
            actualCloseProgress();
        else {
            mMainThreadHandler.post(new Runnable() {
                @Override
                public void run() {
                    actualCloseProgress();
                }
            });
        }
    }

    private void actualCloseProgress() {
        LoadingFragment.closeLoading(mFragmentManager);
    }

    /**
     * Picks the step after a purchase or an accepted contact. Onboarding closes the tutorial.
     * Otherwise the first known credential wins: mFBToken is uploaded with the photo, a Google
     * token is registered, a mail leads to USER_DETAILS (mini-app straight to AFTER_SIGNUP), a
     * phone leads to USER_DETAILS, and with none the user is sent to SIGNUP.
     */
    void completeSignupAfterPay() {
        if (mOnBoardMode)
            ((BaseMainActivity)getContext()).closeTutorial();
        else {
            if (mFBToken != null) {
                JSONObject userDetails = new JSONObject();
                try {
                    // A failure to put the token is ignored and the object is still uploaded.
                    userDetails.put("FBBusinessToken", mFBToken);
                } catch (Exception ex) {}

                if (mFBPhoto != null)
                    mCloudUploader.setUserPhoto(mFBPhoto);

                mCloudUploader.updateUserDetailsAsync(userDetails);
                changeState(States.AFTER_SIGNUP, TransitionAnim.PUSH_IN);
            }
            else if (mGoogleToken != null) {
                if (mFBPhoto != null)
                    mCloudUploader.setUserPhoto(mFBPhoto);

                mCloudUploader.registerGoogleToken(mGoogleToken);
                changeState(States.AFTER_SIGNUP, TransitionAnim.PUSH_IN);
            }
            else if (CloudUploader.getUserMail().length() > 0 || CloudUploader.getGoogleMail().length() > 0) {
                if (Application.get().isMiniApp())
                    changeState(States.AFTER_SIGNUP, TransitionAnim.PUSH_IN);
                else
                    changeState(States.USER_DETAILS, TransitionAnim.PUSH_IN);
            }
            else if (CloudUploader.getUserPhone().length() > 0)
                changeState(States.USER_DETAILS, TransitionAnim.PUSH_IN);
            else
                changeState(States.SIGNUP, TransitionAnim.PUSH_IN);
        }
    }

    /**
     * Short form: no separate no-mail callback, not forced, with loading screen.
     */
    public static void changeUserMail(FragmentActivity ctx, final String mail, Runnable afterListener, String origin) {
        changeUserMail(ctx, mail, afterListener, null, origin, false, true);
    }

    /**
     * Validates the address, then tries to register it on a worker thread and reports on the UI
     * thread. Without force a rejected change runs afterNoEmail, or shows a message: mini-app
     * builds close MAIL_PROMPT and show a "Great!" confirmation, others show the
     * already-registered error. On success, or when force is set, afterListener runs.
     */
    public static void changeUserMail(FragmentActivity ctx, final String mail, Runnable afterListener, Runnable afterNoEmail, String origin, boolean force, boolean showLoading) {
        if (!isValidEmail(mail)) {
            PopupMessageDialogFragment.showErrorMessage(ctx, "Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
            return;
        }

        // When loading is shown, both result paths below close it again.
        if (showLoading)
            LoadingFragment.showLoading(ctx.getSupportFragmentManager());

        Runnable r = new Runnable() {
            @Override
            public void run() {
                try {
                    // Read before the change so the event below fires only when the address
                    // actually changed.
                    String oldMail = CloudUploader.getUserMail();
                    CloudUploader.ChangeMailResult changeOk = CloudUploader.getInstance().tryChangeUserMail(mail);
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (showLoading)
                                LoadingFragment.closeLoading(ctx.getSupportFragmentManager());
                            if (changeOk != CloudUploader.ChangeMailResult.OK && !force) {
                                if (afterNoEmail != null)
                                    afterNoEmail.run();
                                else {
                                    if (Application.get().isMiniApp()) {
                                        PopupMessageDialogFragment.dismiss(ctx.getSupportFragmentManager(), "MAIL_PROMPT");
                                        PopupMessageDialogFragment.show(ctx.getSupportFragmentManager(), "main/email", "Great!", "We’ll email you special updates (only when it matters).", null, "Close", null);
                                    }
                                    else
                                        PopupMessageDialogFragment.showErrorMessage(ctx, "The e-mail address you provided is already registered. If it's your account you can try to log in with this address.");
                                }
                            }
                            else {
                                try {
                                    // MAIL_REGISTERED needs an OK result and an origin; forced
                                    // runs with a failed change skip the event but still run
                                    // afterListener.
                                    if (changeOk == CloudUploader.ChangeMailResult.OK && origin != null) {
                                        if (oldMail != null && !oldMail.equalsIgnoreCase(mail))
                                            EventLogger.logEvent("MAIL_REGISTERED", "Origin", origin);
                                    }
                                } catch (Exception ex) {}
                                afterListener.run();
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    ctx.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (showLoading)
                                LoadingFragment.closeLoading(ctx.getSupportFragmentManager());
                            PopupMessageDialogFragment.showErrorMessage(ctx, ex.getLocalizedMessage());
                        }
                    });
                }
            }
        };
        new Thread(r).start();
    }

    /**
     * Kept for older callers; the context argument is ignored and the call goes to
     * checkLocks(LockType).
     */
    @Deprecated
    public static boolean checkLocks(LockType lt, Context context) {
        return checkLocks(lt);
    }

    /**
     * Connects only when a client exists and is not yet ready. On disconnect it reconnects through
     * the same method unless onDestroy cleared shouldReconnectToBilling, in which case the client
     * is dropped and canBuy becomes false.
     */
    private void connectToBillingService() {
        if (mBillingClient != null && !mBillingClient.isReady()) {
            BillingClientStateListener stateListener = new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                    Log.i(TAG_BILLING, "onBillingServiceDisconnected reconnect=" + shouldReconnectToBilling);
                    if (shouldReconnectToBilling)
                        connectToBillingService();
                    else {
                        mBillingClient = null;
                    }
                }

                @Override
                public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                    // Setup completion reloads the one-time product and benefits prices whatever
                    // the result code.
                    Log.i(TAG_BILLING, "onBillingSetupFinished with result "+billingResult.getResponseCode());
                    reloadOnetimeProduct();
                    if (mBenefitsScreen != null)
                        mBenefitsScreen.loadPrices(mBillingClient);
                }
            };
            mBillingClient.startConnection(stateListener);
        }
    }

    /**
     * Builds the toolbar for newState: left button (close or back), centre title or app logo, an
     * optional right view, and background. It also stores mBackIsClose, which decides what the
     * left button does through onBackButton.
     */
    private Toolbar generateToolbar(States newState) {
        Toolbar toolbar = new Toolbar(getContext());

        // These states, and any screen in onboarding mode, close the popup instead of going back.
        boolean isBackCloseButton = newState == States.SIGNUP ||
                newState == States.AFTER_SIGNUP ||
                mOnBoardMode ||
                newState == States.SHOW_ACCOUNT || newState == States.BUNDLE_LOGIN || newState == States.OLD_ACCOUNT_DEFAULT;
        // Benefits also close unless opened from the TAB origin or as part of a bundle login;
        // SETTINGS closes when it was the entry point.
        if (newState == States.SHOW_BENEFITS && !mOrigin.equalsIgnoreCase("TAB") && mBundleLoginListener == null)
            isBackCloseButton = true;
        if (newState == States.SETTINGS && mOrigin.equalsIgnoreCase("SETTINGS"))
            isBackCloseButton = true;
        mBackIsClose = isBackCloseButton;

        // The close icon is used for closing screens except SETTINGS, which keeps the back arrow
        // even when it closes.
        String closeBtnPath = "navigation/back";
        if (isBackCloseButton && (newState != States.SETTINGS))
            closeBtnPath = "navigation/close";
        DrawableView closeBtn = new DrawableView(getContext());
        // White icon on the benefits screen, which is drawn under a transparent toolbar.
        closeBtn.setDrawable(IconFactory.getIconDrawable(closeBtnPath, newState == States.SHOW_BENEFITS ? Color.WHITE : StyleGuide.COLOR.TITLE, 1));

        int closeBtnPad = UIUtils.dpToPxi(4, getContext());
        closeBtn.setPadding(closeBtnPad, closeBtnPad, closeBtnPad, closeBtnPad);
        toolbar.setLeftView(closeBtn);

        // A null header selects the app logo in the centre; an empty string gives an empty title
        // instead.
        String header = null;
        int headerColor = StyleGuide.COLOR.TITLE;
        if (newState == States.SETTINGS) {
            headerColor = StyleGuide.COLOR.PRIMARY;
            header = "Settings";
        } else if (newState == States.SHOW_BENEFITS) {
            // Benefits use circle icons on a translucent circle, chosen by mBackIsClose.
            closeBtn.setDrawable(IconFactory.getIconDrawable(mBackIsClose ? "navigation/close_circle" : "navigation/back_circle", 0xFFFFFFFF, 1));
            closeBtn.addCircleAround(StyleGuide.COLOR.BLACK_TRANSPARENT);
            header = "";
        } else if (newState == States.EDIT_USER_DETAILS) {

            // The save icon triggers the same SAVE action that doAction handles only in
            // EDIT_USER_DETAILS.
            DrawableView saveBtn = DrawableView.createWithIcon(getContext(), "navigation/top_bar/done_stroke", StyleGuide.COLOR.TITLE);
            toolbar.setRightView(saveBtn);
            saveBtn.setClickable(true);
            saveBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    doAction("SAVE");
                }
            });

            header = "Your details";
        }
        else if (newState == States.SHOW_ACCOUNT) {
            // The right button on the profile gets text and a click handler only for users who are
            // logged out or expired; otherwise it stays an empty transparent button.
            Button logInOut = new Button(getContext());
            logInOut.setAllCaps(false);
            logInOut.setBackgroundColor(Color.TRANSPARENT);
            logInOut.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            logInOut.setPadding(0, 0, 0, 0);
            logInOut.setLayoutParams(new Toolbar.OffsetLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
            toolbar.setRightView(logInOut);
            logInOut.setClickable(true);
            if (!CloudUploader.isLoggedIn() || CloudUploader.isExpired()) {
                logInOut.setText(StyleGuide.formatString(StringsLocalizer.localize("Log in"), "", StyleGuide.COLOR.PRIMARY));
                logInOut.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps during a running transition are ignored.
                        if (!mDoingAnim)
                            changeState(States.LOGIN, TransitionAnim.PUSH_IN);
                    }
                });
            }

            header = "Profile";
        }
        else if (newState == States.BUNDLE_LOGIN) {
            // "Skip" on the bundle login leaves the flow through skipBundleLogin.
            Button nothingBtn = new Button(getContext());
            nothingBtn.setAllCaps(false);
            nothingBtn.setBackgroundColor(Color.TRANSPARENT);
            nothingBtn.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            nothingBtn.setPadding(0, 0, 0, 0);
            nothingBtn.setLayoutParams(new Toolbar.OffsetLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
            toolbar.setRightView(nothingBtn);
            nothingBtn.setClickable(true);

            nothingBtn.setText(StyleGuide.formatString(StringsLocalizer.localize("Skip"), "u", StyleGuide.COLOR.TITLE));
            nothingBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    skipBundleLogin();
                }
            });
        }


        if (header != null) {
            TextView title = new TextView(getContext());
            title.setText(StyleGuide.formatString(StringsLocalizer.localize(header), "item", headerColor));
            toolbar.setCenterView(title);
        }
        else {
            ImageView scannerLogo = new ImageView(getContext());
            scannerLogo.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.drawable.app_logo));
            scannerLogo.setLayoutParams(new Toolbar.OffsetLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0, 0));
            toolbar.setCenterView(scannerLogo);
        }

        toolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

        // Full-bleed screens get a transparent toolbar.
        if (newState == States.SHOW_BENEFITS || newState == States.OLD_ACCOUNT_DEFAULT || newState == States.OLD_ACCOUNT_LOGIN) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        }

        // This runs after the left button was set, so changeBackToLater's removal of the left view
        // takes effect.
        if (newState == States.SHOW_BENEFITS && shouldAllowLaterOption(mOrigin))
            changeBackToLater(toolbar);

        closeBtn.setClickable(true);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackButton();
            }
        });

        // Zero height in onboarding, 56dp otherwise, matching the top padding set in changeState.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mOnBoardMode ? 0 : UIUtils.dpToPxi(56, getContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        toolbar.setPadding(toolbar.getPaddingLeft(), 0, toolbar.getPaddingRight(), 0);
        toolbar.setLayoutParams(lp);

        toolbar.setElevation(0);
        // Shadow display is enabled; the actual elevation is driven by the scroll listener in
        // changeState.
        toolbar.setShouldDisplayElevationShadow(true);

        return toolbar;
    }

    /**
     * Opens the store page of this package only when the context is an Activity; otherwise does
     * nothing.
     */
    public static void goToPlayStore(Context context) {
        if (context instanceof Activity) {
            Utils.openAppOnPlayStore((Activity) context, context.getPackageName());
        }
    }

    /**
     * Processes a purchased item: posts afterPurchaseOk with its JSON, logs a purchase value of 1
     * USD to analytics four seconds later, sends events to the event logger, AppsFlyer and Adjust,
     * and consumes one-time products. The product type comes from mLastPurchaseSKU, not from the
     * purchase; if that field is null, getSku throws, the outer catch logs a warning and no
     * tracking or consuming happens.
     */
    private void handlePurchase(Purchase purchase) {

        Log.d(TAG_BILLING, "Handling purchase "+purchase);
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                afterPurchaseOk(purchase.getOriginalJson());
            }
        });
        // A failure of the analytics call is logged and does not affect the purchase flow.
        mMainThreadHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (EventLogger.getAnalytics() != null) {
                        EventLogger.getAnalytics().logPurchase(BigDecimal.ONE, Currency.getInstance("USD"));
                    }
                } catch (Exception ex) {
                    Log.w(TAG_BILLING, "handlePurchase: Unable to log to Facebook - " + ex.getMessage());
                    ex.printStackTrace();
                }
            }
        }, 4000);

        try {
            int yearsToProLicense = 0;
            boolean isOnetime = isOnetime(mLastPurchaseSKU);
            if (isOnetime) {
                // The length comes from BenefitsScreen; with 5 the event name becomes
                // ONETIME_PLAN_5.
                yearsToProLicense = BenefitsScreen.getOnetimeLength();
                EventLogger.logEvent(String.format("ONETIME_PLAN_%d", yearsToProLicense));
            }

            EventLogger.logEvent("SUBSCRIBE_PURCHASE_DONE",
                    "Origin", mOrigin,
                    "SKU", mLastPurchaseSKU.getSku(),
                    "HeavyUser", isHeavyUser() ? 1 : 0,
                    "IsOnetime", isOnetime,
                    "OnetimeLength", yearsToProLicense);

            AppsFlyerLib.getInstance().logEvent(
                    getContext(),
                    "SUBSCRIBE_PURCHASE_DONE",
                    null);
            Adjust.trackEvent(new AdjustEvent(Application.get().getAdjustSubscribeEventToken()));


            // Only one-time products are consumed, which lets the same product be bought again;
            // year extensions and subscriptions are left as they are.
            if (isOnetime)
            try {
                String purchaseToken = purchase.getPurchaseToken();
                // An empty token skips consuming; the consume result is only logged.
                if (!TextUtils.isEmpty(purchaseToken)) {
                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                            .setPurchaseToken(purchaseToken)
                            .build();

                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                        @Override
                        public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String s) {
                            Log.i(TAG_BILLING, "Consumed purchase (" + billingResult.getResponseCode() + ")");
                        }
                    });
                }
            }
            catch (Exception ex) {
                Log.w(TAG_BILLING, "Error consuming purchase: "+ex.getMessage());
            }
        } catch (Exception ex2) {
            Log.w(TAG_BILLING, "Error Logging purchase: "+ex2.getMessage());
        }
    }

    /**
     * Uses the application context, this view as purchase listener and pending purchases enabled,
     * then starts the connection.
     */
    private void initializeBilling() {
        mBillingClient = BillingClient.newBuilder(Application.get())
                .setListener(this)
                .enablePendingPurchases()
                .build();
        connectToBillingService();
    }

    /**
     * True when either the AppsFlyer campaign or the campaign attribution stored in the "Cloud"
     * prefs contains "no_onboard", compared case-insensitively; any exception yields false.
     */
    public static boolean isAffiliateUser() {
        try {
            UserPrefs prefs = Library.getDefaultUserPrefs("Cloud");
            String campaign = prefs.getString("AppsFlyerCampaign", "");
            String teamAttr = prefs.getString("CampaignAttribution", "");

            if (campaign.toLowerCase().contains("no_onboard"))
                return true;

            if (teamAttr.toLowerCase().contains("no_onboard"))
                return true;
        }
        catch (Exception ex) {}
        return false;
    }

    /**
     * True once ShotsCount reaches the threshold. With the A/B pref at 0 and a regular build the
     * threshold is 10, so 9 shots gives false and 10 gives true.
     */
    public static boolean isHeavyUser() {
        UserPrefs prefs = Library.getDefaultUserPrefs();
        int shotsCount = prefs.getInt("ShotsCount", 0);
        int blocker = Library.getABTestsPrefs().getInt("SHOTS_COUNT_BLOCKER", 0);
        if (blocker == 0)
            blocker = Application.get().isMiniApp() ? MINI_APPS_SHOTS_BLOCKER : LITE_VERSION_SHOTS_BLOCKER;

        return shotsCount >= blocker;
    }

    /**
     * True only for in-app products whose SKU, upper-cased in the default locale, contains
     * "ONETIME"; null gives false.
     */
    private static boolean isOnetime(SkuDetails sku) {
        if (sku == null)
            return false;
        return sku.getType().equals(BillingClient.SkuType.INAPP) && sku.getSku().toUpperCase(Locale.getDefault()).contains("ONETIME");
    }

    public static boolean isUserSignupComplete() {
        //If mini-app - need google
        if (Application.get().isMiniApp()) {
            // Mini-app builds count sign-up as complete only with a Google mail.
            return CloudUploader.getGoogleMail().length() > 0;
        }


        // Otherwise any one of mail, phone or Google mail is enough, and an mFB name counts only
        // from two characters on, so a one-character name does not.
        if (CloudUploader.getUserMail().length() == 0 &&
            CloudUploader.getUserPhone().length() == 0 &&
            CloudUploader.getUserFBName().length() <= 1 &&
            CloudUploader.getGoogleMail().length() == 0) {
            return false;
        }

        return true;
    }

    /**
     * Checks that the text is a non-empty e-mail address.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Only presence and a length of at least five characters are checked: "1234" fails and "12345"
     * passes, with no check on the characters themselves.
     */
    public static final boolean isValidPhone(CharSequence target) {
        return !TextUtils.isEmpty(target) && target.length() >= 5;
    }

    /**
     * True only for in-app products whose upper-cased SKU contains "YEAR_EXT"; null gives false.
     */
    private static boolean isYearExtension(SkuDetails sku) {
        if (sku == null)
            return false;
        return sku.getType().equals(BillingClient.SkuType.INAPP) && sku.getSku().toUpperCase(Locale.getDefault()).contains("YEAR_EXT");
    }

    /**
     * Logs in with the Google ID token on a worker thread. On the LOGIN screen an unknown Google
     * ID stops with an error; otherwise the names are saved and the token registered. A known
     * account leads to the logged-in path, while anything else keeps the token and continues as a
     * sign-up: bundle listener, completeSignupAfterPay when already logged in, or the benefits
     * screen.
     */
    private void performGoogleSignin(final GoogleSignInAccount account) {
        final String mail = account.getEmail();
        final String token = account.getIdToken();


        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CloudUploader.LoginResult loginRes = mCloudUploader.tryLogin(mail, null, null, token, null, null,
                            mSubscriptionPurchaseInfo, null, null);

                    // Only the LOGIN screen rejects unknown Google IDs; from sign-up screens the
                    // same result continues as a new account.
                    if (mCurState == States.LOGIN && loginRes == CloudUploader.LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID) {
                        closeProgress();
                        PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), Application.get().isMiniApp() ? "We looked everywhere and couldn't find any accounts associated with this Google account." : "We looked everywhere and couldn't find any accounts associated with this Google account. Please double-check the account or try another method to sign up like your email or phone number? Try that.");
                        return;
                    }

                    // A missing photo URL throws here, and mFBPhoto keeps its previous value.
                    try {
                        mFBPhoto = account.getPhotoUrl().toString();
                    } catch (Exception e) {
                    }


                    final JSONObject accountDetails = new JSONObject();
                    accountDetails.put("FirstName", account.getGivenName());
                    accountDetails.put("LastName", account.getFamilyName());
                    // For a new Google user the mail is attached to the account and stored as
                    // GoogleMail.
                    if (mail != null && loginRes == CloudUploader.LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID) {
                        mCloudUploader.tryChangeUserMail(mail);
                        accountDetails.put("GoogleMail", mail);
                    }

                    mCloudUploader.updateUserDetails(accountDetails);

                    mCloudUploader.registerGoogleToken(token);

                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {

                            closeProgress();
                            // LOGIN_ERROR_NO_CLOUD is handled like a successful login.
                            if (loginRes == CloudUploader.LoginResult.LOGIN_OK || loginRes == CloudUploader.LoginResult.LOGIN_ERROR_NO_CLOUD) {
                                if (mFBPhoto != null)
                                    mCloudUploader.setUserPhoto(mFBPhoto);
                                if (mBundleLoginListener != null)
                                    mBundleLoginListener.afterLogin();
                                else if (Application.get().isMiniApp())
                                    closeAccountPopup();
                                else
                                    changeState(States.SHOW_ACCOUNT, TransitionAnim.FADE);
                            } else {
                                // Kept so completeSignupAfterPay and the AFTER_SIGNUP event take
                                // the Google branch later.
                                mGoogleToken = token;

                                if (mBundleLoginListener != null)
                                    mBundleLoginListener.afterSignup();
                                else {
                                    if (CloudUploader.isLoggedIn())
                                        completeSignupAfterPay();
                                    else
                                        changeState(States.SHOW_BENEFITS, TransitionAnim.PUSH_IN);
                                }
                            }
                        }
                    });
                } catch (Exception ex) {
                    Log.d("AccountView", String.format("exception: %s", ex.toString()));
                    try {
                        // The error path waits 500ms on the worker thread before closing the
                        // loading screen and showing the message.
                        Thread.sleep(500);
                        closeProgress();
                        PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                    } catch (InterruptedException iex) {
                    }
                }
            }
        });
        t.start();
    }

    // Whether the benefits screen may offer a "later" option for the given origin.
    public static boolean shouldAllowLaterOption(String origin) {
        // The later option needs a positive A/B limit FFU_BENEFITS_COUNT and a BenefitsCount
        // strictly above it. With limit 3 a count of 4 qualifies and 3 does not, and a limit of 0
        // disables the option entirely.
        int benefitsCount = Library.getDefaultUserPrefs().getInt("BenefitsCount", 0);
        int blocker = Library.getABTestsPrefs().getInt("FFU_BENEFITS_COUNT", 0);

        // Even past the limit, only the listed origins, compared case-insensitively, allow it;
        // "share" qualifies while "TAB" does not.
        if (benefitsCount > blocker && blocker > 0) {
            //Make sure origin is in a scanning function.
            if (origin.equalsIgnoreCase("NEWALBUM") ||
                    origin.equalsIgnoreCase("VIEWALBUM") ||
                    origin.equalsIgnoreCase("SHARE") ||
                    origin.equalsIgnoreCase("CAMERAROLL") ||
                    origin.equalsIgnoreCase("COLORIZE") ||
                    origin.equalsIgnoreCase("SAVEBEST") ||
                    origin.equalsIgnoreCase("FREESPACE") ||
                    origin.equalsIgnoreCase("SCREENSHOT") ||
                    origin.equalsIgnoreCase("WATERMARK")||
                    origin.equalsIgnoreCase("SHARPY")) {
                        return true;
            }

            return false;
        }

        return false;
    }

    /**
     * Follow-up popup after a locked-feature popup. Nothing is shown when no photos were counted.
     * The renew text inserts the first launch date from the "Cloud" prefs (now when missing) and
     * the count, e.g. 42 becomes "<b>42</b>". The OK button opens the benefits screen for the same
     * origin.
     */
    public static void showAreYouSurePopup(FragmentActivity context, int photosScanned, BenefitsScreen.ORIGIN_STRINGS or, boolean showRenew, Runnable laterListener) {
        if (photosScanned == 0)
            return;

        String msg = showRenew ?
            String.format("%s %s",
                    StringsLocalizer.localize("You have been with {APP} since {DATE} and have {NUMBER} photos."),
                    StringsLocalizer.localize("Renew your plan to keep your Membership active and secure your photos.")) :
                "If you leave now, your scanned photos will be lost and you won't be able to continue scanning.";

        msg = msg.replace("{NUMBER}", String.format("<b>%d</b>", photosScanned));
        UserPrefs cPrefs = Library.getDefaultUserPrefs("Cloud");
        double firstLaunch = cPrefs.getDouble("FirstLaunchDate", iOSTime.getTimestampDouble());
        msg = msg.replace("{DATE}", String.format("<b>%s</b>", SimpleDateFormat.getDateInstance().format(iOSTime.dateFromDouble(firstLaunch))));

        String okMsg = showRenew ? "Renew your Membership" : "Continue";
        // The event name carries the origin in upper case, e.g. USER_LOCKED2_SHARE.
        EventLogger.logEvent(String.format("USER_LOCKED2_%s", or.name().toUpperCase()));
        PopupMessageDialogFragment.show(context.getSupportFragmentManager(),  Application.get().getAssetsProvider().getMainAppIcon(), "Are you sure?", msg, okMsg, "Close", new OnClickListener() {
            @Override
            public void onClick(View v) {
                Application.showBenefits(context, or, laterListener);
            }
        });
    }

    /**
     * Shows the locked-feature popup. With a later listener and an allowed later option it opens
     * benefits directly. Otherwise a background thread counts all thumbnails while the popup is
     * shown; dismissing the popup schedules a single check 300ms later that shows
     * showAreYouSurePopup only if the count had finished by then.
     */
    public static void showLockedFeaturePopup(FragmentActivity context, BenefitsScreen.ORIGIN_STRINGS or, Runnable laterListener) {
        // Reset before each popup so a count from an earlier call is not reused.
        gPhotosScanned = 0;
        gPhotosScannedCounted = false;

        // The enum name serves as the origin for the later-option check.
        if (laterListener != null && shouldAllowLaterOption(or.name())) {
            Application.showBenefits(context, or, laterListener);
            return;
        }

        Thread t2 = new Thread(new Runnable() {
            @Override
            public void run() {
                Library lib = Library.getDefault();
                int photosScanned = 0;
                File[] albums = lib.listAlbums(false);
                // A null album list leaves the count at 0, which makes showAreYouSurePopup show
                // nothing.
                if (albums != null)
                for (int i = 0; i < albums.length; i++) {
                    photosScanned += Album.listThumbnails(albums[i]).size();
                }

                gPhotosScanned = photosScanned;
                gPhotosScannedCounted = true;
            }
        });
        t2.start();

        // Any logged-in user reaching this popup gets the renewal wording, and the same flag
        // selects the renew text of the follow-up popup.
        boolean showNotTheFirstTime = CloudUploader.isLoggedIn();
        String title = showNotTheFirstTime ? "Your Membership has expired" : "Become a {APP} Member";
        String desc = showNotTheFirstTime ? "Renew it today to view your photos and enjoy premium features again." : "Sign up for a {APP} Membership to continue viewing your photos and to keep on scanning.";
        String okMsg = showNotTheFirstTime ? "Renew your Membership" : "Learn more";

        EventLogger.logEvent(String.format("USER_LOCKED_%s", or.name().toUpperCase()));
        PopupMessageDialogFragment dlg = PopupMessageDialogFragment.show(context.getSupportFragmentManager(), Application.get().getAssetsProvider().getMainAppIcon(), title, desc, okMsg, null, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing OK cancels a pending follow-up check before opening benefits.
                if (gNextPopupTimer != null) {
                    gNextPopupTimer.cancel();
                    gNextPopupTimer = null;
                }
                Application.showBenefits(context, or, laterListener);
            }
        });

        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Timer.schedule with a delay runs once, so this is one check, not a repeating
                // poll.
                gNextPopupTimer = new Timer();
                gNextPopupTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (gPhotosScannedCounted) {
                                    try {
                                        gNextPopupTimer.cancel();
                                        gNextPopupTimer = null;
                                    } catch (Exception ex) {
                                    }
                                    showAreYouSurePopup(context, gPhotosScanned, or, showNotTheFirstTime, laterListener);
                                }
                            }
                        });
                    }
                }, 300);
            }
        });
    }

    /**
     * Returns true when the feature is locked. Read-only builds lock nothing. Heavy-use milestones
     * are logged once each, and after USER_REACHED_HEAVY has ever been recorded the count is
     * treated as above the threshold for good. Upgraded users and logged-in users with an
     * unexpired plan are never locked; remaining cases use per-feature rules.
     */
    public static boolean checkLocks(LockType lt) {
        if (Application.get().isReadOnly())
            return false;

        CloudUploader.getInstance();
        UserPrefs prefs = Library.getDefaultUserPrefs();
        int shotsCount = prefs.getInt("ShotsCount", 0);
        // The threshold comes from the A/B prefs, falling back to 10 for either build type when it
        // is 0.
        int blocker = Library.getABTestsPrefs().getInt("SHOTS_COUNT_BLOCKER", 0);
        if (blocker == 0)
            blocker = Application.get().isMiniApp() ? MINI_APPS_SHOTS_BLOCKER : LITE_VERSION_SHOTS_BLOCKER;

        if (shotsCount >= blocker) {
            // The reached event and the ad-platform cart event are logged only the first time.
            if (!CloudUploader.eventOccuredToUser("USER_REACHED_HEAVY")) {
                EventLogger.logEvent("USER_REACHED_HEAVY");
                if (EventLogger.getAnalytics() != null)
                    EventLogger.getAnalytics().logEvent("fb_mobile_add_to_cart");
            }
        }
        else if (shotsCount > (blocker * 0.75)) {
            // Approaching means more than three quarters of the threshold: with 10 that is 8 or 9
            // shots.
            if (!CloudUploader.eventOccuredToUser("USER_APPROACH_HEAVY")) {
                EventLogger.logEvent("USER_APPROACH_HEAVY");
            }
        }

        // Once reached is recorded, a lower current count still locks, since the count becomes
        // blocker + 1.
        if (CloudUploader.eventOccuredToUser("USER_REACHED_HEAVY"))
            shotsCount = blocker + 1;

        if (CloudUploader.isUpgraded())
            return false;

        if (CloudUploader.isLoggedIn() && !CloudUploader.isExpired())
            return false;

        // The watermark stays on for every non-member.
        if (lt == LockType.SHOW_WATERMARK)
            return true;

        // Full-resolution saving is locked except in mini-app builds; filters are never locked.
        if (lt == LockType.SAVE_FULL_RES)
            return !Application.get().isMiniApp();

        if (lt == LockType.FILTERS)
            return false;

        // Days since the earliest recorded first launch
        double timestamp = iOSTime.getTimestampDouble();
        UserPrefs defPrefs = Library.getDefaultUserPrefs();
        double firstLaunch = defPrefs.getDouble("FirstLaunchDate", timestamp);
        UserPrefs cloudPrefs = Library.getDefaultUserPrefs("Cloud");
        double cloudFirstLaunch = cloudPrefs.getDouble("FirstLaunchDate", timestamp);
        // The earlier of the two recorded first launches is used; a missing pref defaults to now,
        // which gives 0 days.
        firstLaunch = Math.min(firstLaunch, cloudFirstLaunch);

        // Timestamps are in seconds: a difference of 259200 gives 3 days.
        double days = (timestamp - firstLaunch) / (60 * 60 * 24);

        // Adding albums: mini-app builds lock on shots alone. The A/B value -1000 does the same
        // for other builds; a positive N locks only after more than N days and at or above the
        // threshold, and 0 never locks.
        if (lt == LockType.ADD_ALBUM) {
            if (Application.get().isMiniApp()) {
                return shotsCount >= blocker;
            }
            int blocked_days = Library.getABTestsPrefs().getInt("LOCK_ADD_AFTER_DAYS", 0);
            if (blocked_days == -1000) {
                return shotsCount >= blocker;
            }

            return blocked_days > 0 && days > blocked_days && shotsCount >= blocker;
        }
        // Zip export and slideshow are locked for every non-member, share and save only at or
        // above the threshold.
        if (lt == LockType.SEND_ZIP)
            return true;

        if (lt == LockType.SHARE || lt == LockType.SAVE)
            return shotsCount >= blocker;

        if (lt == LockType.SLIDESHOW)
            return true;

        // Viewing albums locks only with a positive day limit, after that many days and at or
        // above the threshold.
        if (lt == LockType.VIEW_ALBUM) {
            int blocked_days = Library.getABTestsPrefs().getInt("LOCK_VIEW_ALBUM_AFTER_DAYS", 0);
            return blocked_days > 0 && days > blocked_days && shotsCount >= blocker;
        }

        if (lt == LockType.COLORIZE)
            return shotsCount >= blocker;

        // Reached only for values without a branch above.
        return false;
    }

    /**
     * Shorter form: no dismiss listener and not forced.
     */
    public static void showMailPromptPopup(FragmentActivity ctx, final CloudUploader cloudUploader, String icon, final String title, String msg, String cls, final Runnable afterNoMail, String origin) {
        showMailPromptPopup(ctx, cloudUploader, icon, title, msg, cls, afterNoMail, null, origin, false);
    }

    /**
     * Form with a dismiss listener; not forced.
     */
    public static void showMailPromptPopup(FragmentActivity ctx, final CloudUploader cloudUploader, String icon, final String title, String msg, String cls, final Runnable afterNoMail, DialogInterface.OnDismissListener onDismiss, String origin) {
        showMailPromptPopup(ctx, cloudUploader, icon, title, msg, cls, afterNoMail, onDismiss, origin, false);
    }

    /**
     * Shows a mail prompt in a popup tagged MAIL_PROMPT, prefilled with the stored user mail. The
     * MAIL action passes the entered address to changeUserMail with afterNoMail as its success
     * callback, CANCEL dismisses the popup, and any other tag runs afterNoMail directly.
     */
    public static void showMailPromptPopup(FragmentActivity ctx, final CloudUploader cloudUploader, String icon, final String title, String msg, String cls, final Runnable afterNoMail, DialogInterface.OnDismissListener onDismiss, String origin, boolean force) {
        // A null icon falls back to "main/share".
        if (icon == null)
            icon = "main/share";

        String closePart = String.format("{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" },", cls);
        // Without a cancel label the cancel link is replaced by plain space.
        if (cls == null)
            closePart = "{ \"Type\" : \"BigSpace\" },";
        String actFormat = "{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" }, { \"Type\" : \"Icon\", \"Icon\" : \"%s\", \"Color\" : \"POPUP_ICON\"  },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Style\" : \"h3\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Padding\" : \"YES\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Email\", \"Icon\" : \"navigation/top_bar/continue\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\" },%s { \"Type\" : \"BigSpace\" } ] }";
        String settings = String.format(actFormat, icon, title, msg, CloudUploader.getUserMail(), closePart);

        final String finalOrigin = origin;
        final boolean finalForce = force;
        NataliTaliMemo memo = new NataliTaliMemo(ctx, settings, new NataliTaliMemo.OnActionListenerWithData() {
            @Override
            public void doActionWithData(NataliTaliMemo memo, String tag) {
                // Tags are compared case-insensitively.
                if (tag.compareToIgnoreCase("MAIL") == 0) {
                    changeUserMail(ctx, memo.getTextFromTextField("MAIL"), afterNoMail, null, finalOrigin, finalForce, true);
                }
                else if (tag.compareToIgnoreCase("CANCEL") == 0) {
                    PopupMessageDialogFragment.dismiss(ctx.getSupportFragmentManager(), "MAIL_PROMPT");
                }
                else
                    afterNoMail.run();
            }
        });
        // The dismiss listener is attached only when given.
        PopupMessageDialogFragment f = PopupMessageDialogFragment.showWithMemo(ctx.getSupportFragmentManager(), memo, "MAIL_PROMPT");
        if (onDismiss != null)
            f.setOnDismissListener(onDismiss);
    }

    /**
     * Shows the subscription terms full screen under the tag "TERMS"; any action from the memo
     * looks up that tag and dismisses it.
     */
    public static void showTerms(FragmentActivity ctx) {
        EventLogger.logEvent("SUBSCRIBE_SHOW_TERMS");

        String settings2 = "%s %s";
        String msg = String.format(settings2,
                StringsLocalizer.localize("The Dordanor account offers the added features above through an auto-renewing subscription. The subscription will be charged to your credit card through your iTunes account. Your subscription will automatically renew unless canceled at least 24-hours before the end of the current period. Account will be charged for renewal within 24-hours prior to the end of the current period. You will not be able to cancel a subscription during the active period. Manage your subscriptions in your account."),
                StringsLocalizer.localize("If offered, if you choose to use our free trial, any unused portion of the free trial period will be forfeited when you purchase a subscription to that publication, where applicable."));
        String settings = String.format("{ \"Title\" : { \"Text\" : \"Terms\", \"ShowClose\" : \"YES\" }, \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"%s\", \"Align\" : \"Left\"},{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"Seperator\" },{ \"Type\" : \"Button\", \"Style\" : \"item\", \"Color\" : \"TEXT_BODY\", \"Text\" : \"Privacy Policy\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"menu/privacy\", \"Link\" : \"https://www.app.example/privacy-policy\" },{ \"Type\" : \"Button\", \"Style\" : \"item\", \"Color\" : \"TEXT_BODY\", \"Text\" : \"Terms of Use\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"menu/terms\", \"Link\" : \"https://www.app.example/terms-of-use\" } ] }",
                msg);

        NataliTaliMemo memo = new NataliTaliMemo(ctx, settings, new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String tag) {
                DialogFragment f = (DialogFragment) ctx.getSupportFragmentManager().findFragmentByTag("TERMS");
                f.dismiss();
            }
        });
        PopupMessageDialogFragment.showFullScreen(ctx.getSupportFragmentManager(), memo, "TERMS");
    }

    /**
     * Leaves the bundle login: closes the account dialog and, if a bundle listener is set, reports
     * a cancel to it.
     */
    private void skipBundleLogin() {
        EventLogger.logEvent("BUNDLE_LOGIN_SKIP");
        closeAccountPopup();
        if (mBundleLoginListener != null)
            mBundleLoginListener.afterCancel();
    }

    /**
     * Dispatches memo and toolbar tags, compared case-insensitively. Each check is a separate if,
     * so every matching branch runs, and on the profile screen every action is also forwarded to
     * UserProfile.doAction at the end. Field values are read from mCurView by their layout tags.
     */
    @Override
    public void doAction(String action) {
        Log.d("AccountView", "action:" + action);

        // SAVE acts only on the edit-details screen.
        if (action.equalsIgnoreCase("SAVE") && mCurState == States.EDIT_USER_DETAILS) {
            afterChangeUserDetails(mCurView.getTextFromTextField("MAIL"),
                    mCurView.getTextFromTextField("FIRST_NAME"),
                    mCurView.getTextFromTextField("LAST_NAME"),
                    mCurView.getTextFromTextField("PASSWORD"),
                    mCurView.getTextFromTextField("PHONE"),
                    mCurView.getSelectedCountryCode());
        }

        if (action.equalsIgnoreCase("DO_UNSUBSCRIBE")) {
            goToPlayStore(getContext());
        }

        if (action.equalsIgnoreCase("SUPPORT")) {
            DordanorUtils.sendMailToSupport((BaseMainActivity)getContext());
        }

        // Onboarding login and skip are routed through the activity's deep-link handler using the
        // app's scheme.
        if (action.equalsIgnoreCase("DO_ONBOARD_LOGIN")) {
            ((BaseMainActivity)getContext()).handleDeepLink(Application.getDeeplinkScheme() +"login");
            EventLogger.logEvent("ONBOARD_LOGIN");
        }
        if (action.equalsIgnoreCase("CLOSE_BUNDLE_LOGIN"))
            skipBundleLogin();

        if (action.equalsIgnoreCase("FINISH_REG")) {
            EventLogger.logEvent("ACCOUNT_FIX_MISSING_INFO");
            changeState(States.SIGNUP, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("DO_ONBOARD_SKIP")) {
            ((BaseMainActivity) getContext()).handleDeepLink(Application.getDeeplinkScheme()+"onboardpurchaseskip");
        }

        // Navigation actions guarded by mDoingAnim ignore taps while a transition runs.
        if (action.equalsIgnoreCase("DO_SETTINGS")) {
            if (!mDoingAnim)
                changeState(States.SETTINGS, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("DO_UPGRADE")) {
            changeState(States.SHOW_BENEFITS, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("TERMS")) {
            showTerms((FragmentActivity)getContext());
        }

        if (action.equalsIgnoreCase("DO_SWITCH_ONETIME")) {
            startSwitchToOnetime();
        }

        if (action.equalsIgnoreCase("SIGNUP_PHONE")) {
            gotPhoneNumber(mCurView.getTextFromTextField("SIGNUP_PHONE"), mCurView.getSelectedCountryCode());
        }

        if (action.equalsIgnoreCase("LOGIN_PHONE")) {
            loginWithPhone(mCurView.getTextFromTextField("LOGIN_PHONE"), mCurView.getSelectedCountryCode());
        }

        if (action.equalsIgnoreCase("LOGIN_MAIL")) {
            loginWithMail(mCurView.getTextFromTextField("LOGIN_MAIL"));
        }

        if (action.equalsIgnoreCase("SIGNUP_MAIL")) {
            gotMailAddress(mCurView.getTextFromTextField("SIGNUP_MAIL"));
        }

        // A non-null address from the field replaces mMail before the code is sent by mail.
        if (action.equalsIgnoreCase("BUNDLE_LOGIN_MAIL")) {
            String mail = mCurView.getTextFromTextField("BUNDLE_LOGIN_MAIL");
            if (mail != null)
                mMail = mail;
            sendOTPPassword();
        }

        if (action.equalsIgnoreCase("LOGIN_MAIL_NO_PASSWORD"))
            sendOTPPassword();

        if (action.equalsIgnoreCase("GO_SHOW_ACCOUNT")) {
            changeState(States.SHOW_ACCOUNT, TransitionAnim.FADE);
        }

        if (action.equalsIgnoreCase("GO_LOGIN")) {
            if (!mDoingAnim)
                changeState(States.LOGIN, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("SUBSCRIBE_BANNER"))
            changeState(States.SHOW_BENEFITS, TransitionAnim.PUSH_IN);

        if (action.equalsIgnoreCase("DO_VIEW_SUBSCRIPTION")) {
            if (!mDoingAnim)
                changeState(States.UNSUBSCRIBE, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("DO_LOGIN")) {
            doLogin(mCurView.getTextFromTextField("MAIL"), mCurView.getTextFromTextField("PASSWORD"),
                    null, null,
                    null, null, mSubscriptionPurchaseInfo, null);
        }

        // The code is checked against the stored mMail and mPhone; a null mPhone selects the
        // mail-code path.
        if (action.equalsIgnoreCase("LOGIN_OTP"))
            doLogin(mMail, null, null, null, mPhone, mCurView.getTextFromTextField("LOGIN_OTP"), mSubscriptionPurchaseInfo, null);

        if (action.equalsIgnoreCase("ENTER_OLD_ACCOUNT")) {
            doLoginOldAccount();
        }

        if (action.equalsIgnoreCase("OLDACCOUNT_SKIP")) {
            EventLogger.logEvent("OLDACCOUNT_SKIP");
            if (mOrigin.equalsIgnoreCase("LOGIN"))
                changeState(States.LOGIN, TransitionAnim.PUSH_IN);
            else
                changeState(States.SHOW_BENEFITS, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("OLDACCOUNT_DONT_SHOW")) {
            closeAccountPopup();
            EventLogger.logEvent("OLDACCOUNT_DONT_SHOW");
        }

        if (action.equalsIgnoreCase("LOGIN_GOOGLE")) {
            doLoginGoogle();
        }

        // The mail argument is read but the upload in afterFillUserDetails sends only names and
        // password.
        if (action.equalsIgnoreCase("DO_SUBSCRIBE"))
            afterFillUserDetails(mCurView.getTextFromTextField("MAIL"),
                    mCurView.getTextFromTextField("FIRST_NAME"),
                    mCurView.getTextFromTextField("LAST_NAME"),
                    mCurView.getTextFromTextField("PASSWORD"));

        if (action.equalsIgnoreCase("DO_SUBSCRIBE_PHONE"))
            afterFillUserDetailsWithPhone(mCurView.getTextFromTextField("MAIL"),
                    mCurView.getTextFromTextField("FIRST_NAME"),
                    mCurView.getTextFromTextField("LAST_NAME"));

        if (action.equalsIgnoreCase("DO_LOG_OUT")) {
            logout();
        }

        if (action.equalsIgnoreCase("DO_EDIT_PROFILE")) {
            if (!mDoingAnim)
                changeState(States.EDIT_USER_DETAILS, TransitionAnim.PUSH_IN);
        }

        if (action.equalsIgnoreCase("DO_BENEFITS_SKIP"))
            closeAccountPopup();

        // A missing code goes back to LOGIN or BUNDLE_LOGIN through onBack.
        if (action.equalsIgnoreCase("NO_OTP"))
            onBack();

        if (mCurState == States.SHOW_ACCOUNT)
            UserProfile.doAction((AppCompatActivity) getContext(), action, mCurView);
    }

    /**
     * Grants a one-time unlock for the later option: 20 when an ad was watched, 10 otherwise,
     * passed to CloudUploader.unlockOnceForSeconds. The later listener runs only if one was given,
     * and the screen is then left through onBackButton, closing or going back as mBackIsClose
     * says.
     */
    void doBenefitsLater(boolean withAd) {
        if (mOrigin != null) {
            EventLogger.logEvent("SUBSCRIBE_BENEFITS2_TAP_LATER",
                    "Origin", mOrigin,
                    "WatchedAd", withAd ? "YES" : "NO");
        }
        if (mLaterListener != null) {
            double time = withAd ? 20 : 10;
            CloudUploader.unlockOnceForSeconds(time);
            mLaterListener.run();
        }
        onBackButton();
    }

    /**
     * Starts buying a product. A pending GDPR form is shown first and retries doBuy after it.
     * Stored purchase info short-cuts straight to afterPurchaseOk. Otherwise the billing flow is
     * launched, and its outcome arrives later in onPurchasesUpdated.
     */
    @Override
    public void doBuy(SkuDetails skuDetails) {
        try {
            if (GDPRForms.needToShowGDPRForm()) {
                GDPRForms.showGDPRForm((BaseActivity) getContext(), true, new Runnable() {
                    @Override
                    public void run() {
                        doBuy(skuDetails);
                    }
                });
                return;
            }

            if (mSubscriptionPurchaseInfo != null) {
                EventLogger.logEvent("SUBSCRIBE_RESTORE_PURCHASE", "Origin", mOrigin);
                afterPurchaseOk(mSubscriptionPurchaseInfo);
                return;
            }
            EventLogger.logEvent("SUBSCRIPTION_START_PURCHASE", "Origin", mOrigin, "ProductSKU", skuDetails.getSku());
            // Onboarding purchases log an extra event and an ad-platform wishlist event.
            if (mOrigin.equals("ONBOARD")) {
                EventLogger.logEvent("DORDANOR_POWER_EVENT");
                if (EventLogger.getAnalytics() != null) {
                    EventLogger.getAnalytics().logEvent("fb_mobile_add_to_wishlist");
                }
            }

            BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
            builder.setSkuDetails(skuDetails);

            // The flow needs the hosting Activity; exceptions from it end in an error popup.
            BillingResult launchResult = mBillingClient.launchBillingFlow((Activity)getContext(), builder.build());
            Log.d(TAG_BILLING, "launchBillingFlow result "+launchResult.getResponseCode()+" / "+launchResult.getDebugMessage());
            // Recorded whatever the launch result, so later callbacks know which product the
            // purchase was for.
            mLastPurchaseSKU = skuDetails;
        }
        catch (Exception ex) {
            Log.w(TAG_BILLING, "Unable to launch billing flow : "+ex.getMessage());
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
        }
    }

    /**
     * Buys by product id: a cached one-time product with the same id (case-insensitive) is bought
     * directly; otherwise the id is queried as an in-app product and then, if not found, as a
     * subscription. The first match is bought, and nothing happens when neither query finds it.
     */
    @Override
    public void doBuyWithKey(String productSKU) {
        // Returns silently when billing is not ready.
        if (!canBuy())
            return;
        if (mOnetimeSkuDetails != null && mOnetimeSkuDetails.getSku().equalsIgnoreCase(productSKU)) {
            doBuy(mOnetimeSkuDetails);
            return;
        }
        List<String> skuList = new ArrayList<>();
        skuList.add(productSKU);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null && skuDetailsList.size() > 0) {
                            doBuy(skuDetailsList.get(0));
                            return;
                        }
                        // Not found as an in-app product, query it as a subscription
                        ArrayList<String> skuList = new ArrayList<>();
                        skuList.add(productSKU);

                        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                        mBillingClient.querySkuDetailsAsync(params.build(),
                                new SkuDetailsResponseListener() {
                                    @Override
                                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                                     List<SkuDetails> skuDetailsList) {

                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                                skuDetailsList != null && skuDetailsList.size() > 0) {
                                            doBuy(skuDetailsList.get(0));
                                        }
                                    }
                                });
                    }
                });
    }

    /**
     * Logs in with whichever credentials are non-null on a worker thread. Success (including
     * LOGIN_ERROR_NO_CLOUD) removes saved old-account info when that was used, then notifies the
     * bundle listener, closes the tutorial in onboarding, or shows the profile and refreshes
     * stats. Bad password, bad code and blocked results show messages; any other result only
     * closes the loading screen.
     */
    void doLogin(final String mail,
                 final String password,
                 final String fbToken,
                 final String gToken,
                 final String phone,
                 final String otp,
                 final String skuPurchaseInfo,
                 final JSONObject oldAccount) {
        showProgress();
        // Focus is cleared and the keyboard hidden so the loading screen is not covered by it.
        mCurView.clearFocus();
        ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);

        EventLogger.logEvent(oldAccount != null ? "OLDACCOUNT_LOGIN_ATTEMPT" : "ACCOUNT_LOGIN_ATTEMPT" );

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject accountDetails = new JSONObject();

                    // A fresh empty JSON object is passed to tryLogin as the account-details
                    // argument.
                    final CloudUploader.LoginResult loginResult = mCloudUploader.tryLogin(mail, password,
                            fbToken, gToken,
                            phone, otp, skuPurchaseInfo,
                            accountDetails, oldAccount);

                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            if (loginResult == CloudUploader.LoginResult.LOGIN_OK || loginResult == CloudUploader.LoginResult.LOGIN_ERROR_NO_CLOUD) {
                                // Removing and flushing OldAccountInfo stops setOrigin from
                                // offering the recovery screens again.
                                if (oldAccount != null) {
                                    EventLogger.logEvent("OLDACCOUNT_LOGIN_OK");
                                    UserPrefs cloudPrefs = Library.getDefaultUserPrefs("Cloud");
                                    cloudPrefs.remove("OldAccountInfo");
                                    cloudPrefs.flush();
                                }

                                if (mBundleLoginListener != null) {
                                    closeAccountPopup();
                                    mBundleLoginListener.afterLogin();
                                }
                                else if (mOnBoardMode)
                                    ((BaseMainActivity) getContext()).closeTutorial();
                                else {
                                    changeState(States.SHOW_ACCOUNT, TransitionAnim.FADE);
                                    refreshUserStats();
                                }
                            } else if (loginResult == CloudUploader.LoginResult.LOGIN_ERROR_BAD_PASSWORD) {
                                EventLogger.logEvent("ACCOUNT_LOGIN_INCORRECT_PASSWORD");
                                PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "Incorrect password");
                            }
                            else if (loginResult == CloudUploader.LoginResult.LOGIN_ERROR_BAD_OTP) {
                                EventLogger.logEvent("ACCOUNT_LOGIN_INCORRECT_OTP");
                                PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "This doesn’t match the code we just sent you. Please re-check the code in your messages app.");
                            }
                            else if (loginResult == CloudUploader.LoginResult.LOGIN_ERROR_BLOCKED) {
                                EventLogger.logEvent("ACCOUNT_LOGIN_BLOCKED");
                                PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "User locked. Too many failed login attempts. Please contact Dordanor support");
                            }
                        }
                    });
                } catch (Exception ex) {
                    closeProgress();
                    PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                }
            }
        });
        t.start();
    }

    /**
     * Signs the client out first so the sign-in intent does not reuse the previously chosen
     * account; the result comes back through onActivityResult with INTENT_RESULT_GOOGLE_SIGN_IN,
     * which requires the host activity to forward it.
     */
    public void doLoginGoogle() {
        EventLogger.logEvent("LOGIN_GOOGLE");
        mGoogleApiClient.signOut();
        Intent signInIntent = mGoogleApiClient.getSignInIntent();
        ((BaseActivity)getContext()).startActivityForResult(signInIntent, INTENT_RESULT_GOOGLE_SIGN_IN);
    }

    /**
     * Logs in with the saved old-account JSON alone; every other credential is null.
     */
    void doLoginOldAccount() {
        UserPrefs cloudPrefs = Library.getDefaultUserPrefs("Cloud");
        JSONObject old = cloudPrefs.getJSONObject("OldAccountInfo");
        doLogin(null, null, null, null, null, null, null, old);
    }

    /**
     * Logs out on a worker thread after any stats refresh has finished, polling every 100ms, then
     * refreshes stats, clears the mail and shows LOGIN. Errors close the loading screen and show
     * the message.
     */
    void doLogout() {
        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (mRefreshingStats)
                        Thread.sleep(100);
                    mCloudUploader.logout();
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            refreshUserStats();
                            mMail = "";
                            changeState(States.LOGIN, TransitionAnim.FADE);
                        }
                    });
                }
                catch (Exception ex) {
                    Log.d("AccountView", ex.toString());
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Turns the saved device name into a display brand from its first word after lower-casing and
     * replacing underscores with spaces: "xiaomi_redmi" becomes "Xiaomi". Unrecognised or empty
     * names give the localized "a different".
     */
    String getOldAccountDevice(JSONObject oldAcc) {
        String oldAccDevice = oldAcc.optString("Device");
        if (oldAccDevice == null)
            return StringsLocalizer.localize("a different");
        try {
            oldAccDevice = oldAccDevice.toLowerCase().replace("_", " ");
            String parts[] = oldAccDevice.split(" ");
            if (parts.length > 0) {
                if (parts[0].equalsIgnoreCase("samsung"))
                    return "Samsung";
                if (parts[0].equalsIgnoreCase("HUAWEI"))
                    return "HUAWEI";
                if (parts[0].equalsIgnoreCase("Xiaomi"))
                    return "Xiaomi";
            }
        }
        catch (Exception ex) {}

        return StringsLocalizer.localize("a different");
    }

    @Override
    public String getOrigin() {
        return mOrigin;
    }

    /**
     * Sign-up by mail. A valid address is stored in mMail and sent to the server on a worker
     * thread. OK continues to completeSignupAfterPay when logged in or to benefits otherwise; an
     * address with a password goes to password entry; the no-password and mFB-linked results both
     * show the no-password message.
     */
    void gotMailAddress(String mail) {
        if (!isValidEmail(mail)) {
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
            return;
        }

        mMail = mail;

        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final CloudUploader.ChangeMailResult changeRes = mCloudUploader.tryChangeUserMail(mMail);
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            if (changeRes == CloudUploader.ChangeMailResult.OK) {
                                if (CloudUploader.isLoggedIn())
                                    completeSignupAfterPay();
                                else
                                    changeState(States.SHOW_BENEFITS, TransitionAnim.FADE);
                            }
                            else if (changeRes == CloudUploader.ChangeMailResult.MAIL_EXISTS_WITH_PASSWORD)
                                changeState(States.GIVE_PASSWORD, TransitionAnim.FADE);
                            else if (changeRes == CloudUploader.ChangeMailResult.MAIL_EXISTS_NO_PASSWORD)
                                showNoPasswordPopup(mail);
                            else if (changeRes == CloudUploader.ChangeMailResult.MAIL_ASSOCIATED_WITH_FB)
                                showNoPasswordPopup(mail);
                        }
                    });
                }
                catch (Exception ex) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Sign-up by phone. The formatted number is stored in mPhone and sent; OK continues like the
     * mail path, an existing number requests a code and opens the code screen, and any other
     * result only closes the loading screen.
     */
    void gotPhoneNumber(String phone, String countryCode) {

        if (!isValidPhone(phone)) {
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "Something isn’t quite right with the number you entered. Please try again.");
            return;
        }

        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String finalPhone = mCloudUploader.formatPhoneNumber(phone, countryCode);
                    mPhone = finalPhone;
                    final CloudUploader.ChangePhoneResult changeRes = mCloudUploader.tryChangeUserPhone(finalPhone);
                    if (changeRes == CloudUploader.ChangePhoneResult.OK) {
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeProgress();
                                if (CloudUploader.isLoggedIn())
                                    completeSignupAfterPay();
                                else
                                    changeState(States.SHOW_BENEFITS, TransitionAnim.FADE);
                            }
                        });
                    } else if (changeRes == CloudUploader.ChangePhoneResult.PHONE_EXISTS) {
                        // The code request gets the raw number and country code; formatting is
                        // left to requestOTP.
                        mCloudUploader.requestOTP(phone, countryCode);
                        mMainThreadHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                closeProgress();
                                changeState(States.GIVE_OTP, TransitionAnim.FADE);
                            }
                        });
                    } else
                        closeProgress();
                } catch (Exception ex) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Must run on the main thread because new Handler() binds to the calling thread's looper.
     * Billing starts here, so prices may already be available when benefits first appear.
     */
    void init() {
        mMainThreadHandler = new Handler();
        mMail = CloudUploader.getUserMail();
        super.setClickable(true);

        mUserStats = new NSDictionary();
        initializeBilling();
    }

    /**
     * Loads one rewarded ad, the production unit when CloudUploader.isRealDb() is true and the
     * test unit otherwise; mLoadingAd and mLoadingAdTimeout let onBenefitsLater wait for it.
     */
    void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedAd = null;
        mLoadingAd = true;
        mLoadingAdTimeout = iOSTime.getTimestampDouble();

        String adUnit = CloudUploader.isRealDb() ? Application.get().getString(R.string.google_ad_unit) : Application.get().getString(R.string.google_test_ad_unit);
        RewardedAd.load(getContext(), adUnit,
                adRequest, new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        Log.d("AccountView-ads", loadAdError.toString());
                        mRewardedAd = null;
                        mLoadingAd = false;
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        mRewardedAd = rewardedAd;
                        mLoadingAd = false;
                        Log.d("AccountView-ads", "Ad was loaded.");
                    }
                });
    }

    /**
     * Login by mail. When the address equals the mail already stored on the device, the user is
     * offered activation through the benefits screen instead of a login. Otherwise the server is
     * asked whether the address exists: yes opens password entry, no shows an error.
     */
    void loginWithMail(String mail) {
        if (!isValidEmail(mail)) {
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "Looks like the email you entered isn’t valid. Please make sure it includes (@) and (.com) etc.");
            return;
        }

        if (CloudUploader.getUserMail().equalsIgnoreCase(mail)) {
            FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
            OnClickListener cb = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeState(States.SHOW_BENEFITS, TransitionAnim.PUSH_IN);
                }
            };
            PopupMessageDialogFragment.show(fm, "AccountExpired", "main/cloud_backup", "Activate your account", "Your account has expired. You would need to upgrade to an account in order to continue.", "Upgrade & activate account", "No thanks, maybe later", cb);
            return;
        }

        mMail = mail;

        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final boolean mailExists = mCloudUploader.checkEmailExists(mail);
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            if (mailExists)
                                changeState(States.GIVE_PASSWORD, TransitionAnim.FADE);
                            else
                                PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "We looked everywhere and couldn't find any accounts associated with this email. Please double check the address or maybe you used another method to sign up like your phone number or Facebook account? Try that.");
                        }
                    });
                }
                catch (Exception ex) {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Login by phone: requestOTP returns the number the code was sent to, or null. Null in bundle
     * login leaves the flow; elsewhere it shows a not-found message. The finally block closes the
     * loading screen on every path.
     */
    void loginWithPhone(String phone, String countryCode) {

        if (!isValidPhone(phone)) {
            PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "Something isn’t quite right with the number you entered. Please try again.");
            return;
        }

        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    EventLogger.logEvent("ACCOUNT_REQUEST_OTP", "Country", countryCode);
                    mPhone = mCloudUploader.requestOTP(phone, countryCode);
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mPhone != null)
                                changeState(States.GIVE_OTP, TransitionAnim.FADE);
                            else {
                                if (mCurState ==  States.BUNDLE_LOGIN)
                                    skipBundleLogin();
                                else
                                    PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "We looked everywhere and couldn't find any accounts associated with this phone number. Please double check the number or maybe you used another method to sign up like your email or Facebook account? Try that.");
                            }
                        }
                    });
                }
                catch (Exception ex) {
                    PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                }
                finally {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Asks for confirmation before logging out; a non-null BytesLeft in the upload status means a
     * backup is still running and switches to a warning text. Both variants reach doLogout through
     * cb.
     */
    void logout() {
        final JSONObject uploadStatus = mCloudUploader.getUploadStatus();
        OnClickListener cb = new OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogout();
            }
        };
        if (uploadStatus.isNull("BytesLeft"))
            PopupMessageDialogFragment.show(mFragmentManager, "DIALOG", "main/log_out", "Log out?", "If you log out all Dordanor photos on your device will be cleared.<br><br><b>But don’t worry:</b> your photos are secure. You’ll be able to restore them next time you log in to Dordanor.", "OK, log me out", "Close", cb);
        else
            PopupMessageDialogFragment.show(mFragmentManager, "DIALOG", "main/log_out", "Log out?", "Backup is still in progress. If you log out now you may lose all your Dordanor photos for good.<br><br>Since logging out clears all Dordanor photos from your device, we recommend waiting until backup is complete.", "Wait until backup is complete", "Log me out anyway", null, cb);
    }

    /**
     * Only the Google sign-in result is handled. A result with an account continues in
     * performGoogleSignin; a failed or empty result is logged and, in bundle login, reported as a
     * cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INTENT_RESULT_GOOGLE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result != null && result.getSignInAccount() != null) {
                EventLogger.logEvent("LOGIN_GOOGLE_SUCCESS");
                Log.d("AccountView", String.format("Google login: %s", result.getSignInAccount().getEmail()));
                performGoogleSignin(result.getSignInAccount());
            } else {
                EventLogger.logEvent("LOGIN_GOOGLE_FAILED", "Result", result == null ? "Null" : result.getStatus().toString());
                Log.d("AccountView", String.format("Google login failed: %s", result == null ? "Result=null" : result.getStatus().toString()));
                if (mBundleLoginListener != null)
                    mBundleLoginListener.afterCancel();
            }
        }
    }

    /**
     * Maps each screen to its parent: login, settings, user details, benefits, unsubscribe and
     * edit details return to the profile (benefits return to BUNDLE_LOGIN with a bundle listener),
     * and password or code entry return to LOGIN or BUNDLE_LOGIN. Returns false only on the
     * profile itself; other screens return true even when they do not move.
     */
    boolean onBack() {
        if (mCurState == States.LOGIN)
            changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);
        else if (mCurState == States.SHOW_ACCOUNT)
            return false;
        else if (mCurState == States.SETTINGS)
            changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);
        else if (mCurState == States.GIVE_PASSWORD || mCurState == States.GIVE_OTP) {
            if (mBundleLoginListener != null)
                changeState(States.BUNDLE_LOGIN, TransitionAnim.FADE);
            else
                changeState(States.LOGIN, TransitionAnim.FADE);
        } else if (mCurState == States.USER_DETAILS)
            changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);
        else if (mCurState == States.SHOW_BENEFITS) {
            if (mBundleLoginListener != null)
                changeState(States.BUNDLE_LOGIN, TransitionAnim.POP_OUT);
            else
                changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);
        } else if (mCurState == States.UNSUBSCRIBE) {
            changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);
        } else if (mCurState == States.EDIT_USER_DETAILS)
            changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);
        return true;
    }

    /**
     * A closing toolbar closes the whole account popup; otherwise it delegates to onBack.
     */
    public boolean onBackButton() {
        if (mBackIsClose) {
            closeAccountPopup();
            return true;
        }
        return onBack();
    }

    /**
     * Waits for a pending ad load, polling every 500ms behind the loading screen, but gives up
     * five time units after the load started: a load begun at 100 stops being awaited after 105.
     * Then it shows the ad if one is loaded, or proceeds without it.
     */
    void onBenefitsLater() {

        if (iOSTime.getTimestampDouble() - mLoadingAdTimeout > 5) {
            mLoadingAd = false;
        }

        if (mLoadingAd) {
            showProgress();
            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onBenefitsLater();
                }
            }, 500);
            return;
        }
        closeProgress();

        // Reset before each show so an earlier reward does not carry over.
        mRewardedAdGotReward = false;
        if (mRewardedAd != null) {
            mRewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                    Log.e("AccountView-ads", "Ad failed to show fullscreen content.");
                    mRewardedAd = null;
                    doBenefitsLater(false);
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    // Once rewarded, drop the ad so it isn't shown a second time.
                    Log.e("AccountView-ads", "Ad dismissed.");
                    // Dismissing without a reward leaves the user on the benefits screen; only a
                    // rewarded dismissal grants the longer unlock.
                    if (mRewardedAdGotReward) {
                        mRewardedAd = null;
                        doBenefitsLater(true);
                    }
                }
            });

            mRewardedAd.show((FragmentActivity) getContext(), new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                    mRewardedAdGotReward = true;
                    Log.d("AccountView-ads", "The user earned the reward.");
                }
            });
        } else {
            Log.d("AccountView-ads", "The rewarded ad wasn't ready yet.");
            // No ad available: the shorter unlock is granted straight away.
            doBenefitsLater(false);
        }
    }

    /**
     * Stops the reconnect loop before ending the connection, so the disconnect callback drops the
     * client instead.
     */
    public void onDestroy() {
        shouldReconnectToBilling = false;
        if (mBillingClient != null) {
            mBillingClient.endConnection();
        }
    }

    /**
     * Billing purchase listener. On OK each purchased, unacknowledged item is acknowledged and
     * then passed to handlePurchase; purchased items that are already acknowledged are only
     * logged. A cancel is logged, an already-owned product with a known last SKU is restored
     * through checkExistingInapps, and any other code is logged as a failure.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        Log.d("AccountView", "activity result:"+responseCode+":"+purchases);
        Log.i(TAG_BILLING, "onPurchasesUpdated result:"+responseCode+":"+purchases);

        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            EventLogger.logEvent("SUBSCRIPTION_PURCHASED");
            for (Purchase purchase : purchases) {
                Log.d(TAG_BILLING, purchase + " Purchased("+ (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)+") Acknowledged("+purchase.isAcknowledged()+")");
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams =
                            AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();
                    try {
                        String concatenatedSkus = purchase.getSkus().stream().collect(Collectors.joining(","));
                        EventLogger.logEvent("PURCHASE_ACK", "product_sku", concatenatedSkus, "source", "Purchase", "token", purchase.getPurchaseToken());
                    } catch (Exception e) { }

                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                            int responseCode = billingResult.getResponseCode();
                            try {
                                if (responseCode != BillingClient.BillingResponseCode.OK) {
                                    EventLogger.logEvent("PURCHASE_ACK_FAILED", "ResponseCode", billingResult.getResponseCode(), "Message", billingResult.getDebugMessage(), "source", "Purchase");
                                } else {
                                    EventLogger.logEvent("PURCHASE_ACK_SUCCESS", "ResponseCode", billingResult.getResponseCode(), "Message", billingResult.getDebugMessage(), "source", "Purchase");
                                }
                            } catch (Exception e) { }

                            // handlePurchase runs whether or not the acknowledgement succeeded;
                            // the result is only logged.
                            handlePurchase(purchase);
                        }
                    });
                }
            }
        }
        else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            EventLogger.logEvent("SUBSCRIPTION_CANCEL");
        }
        else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && mLastPurchaseSKU != null) {
            // This SKU was already purchased. Try to re-assign the purchase.
            checkExistingInapps();
        }
        else {
            EventLogger.logEvent("SUBSCRIPTION_FAILED", "Code", responseCode);
        }
    }

    /**
     * Uploads only fields that changed: names are compared case-insensitively with the stored
     * values, so "anna" against "Anna" is not sent, and a password is sent whenever it is
     * non-empty. force uploads even an empty object. The screen returns to the profile at once,
     * and 100ms later the loading screen closes and "Saved" appears if anything was sent.
     */
    void performChangeUserDetails(String fname, String lname, String password, boolean force) {

        try {
            JSONObject userDetails = new JSONObject();
            if (!TextUtils.isEmpty(fname) && !fname.equalsIgnoreCase(CloudUploader.getUserFirstName()))
                userDetails.put("FirstName", fname);
            if (!TextUtils.isEmpty(lname) && !lname.equalsIgnoreCase(CloudUploader.getUserLastName()))
                userDetails.put("LastName", lname);
            if (!TextUtils.isEmpty(password))
                userDetails.put("Password", password);
            boolean updated = force || userDetails.length() > 0;
            if (updated)
                mCloudUploader.updateUserDetailsAsync(userDetails);

            changeState(States.SHOW_ACCOUNT, TransitionAnim.POP_OUT);

            mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actualCloseProgress();
                    if (updated)
                        PopupMessageDialogFragment.showAutoDisappearingMessage((AppCompatActivity)getContext(),"main/done", "Saved");
                }
            }, 100);
        }
        catch (Exception ex) {
            Log.d("AccountView", ex.toString());

        }
    }

    /**
     * Recounts albums and thumbnails on a worker thread and rebuilds the profile if it is still
     * shown; a call while a refresh is running returns at once. The old counts are removed first,
     * and the flag is cleared on the main thread after the new counts are stored.
     */
    public void refreshUserStats() {
        if (mRefreshingStats)
            return;
        mRefreshingStats = true;

        mUserStats.remove("AlbumsCount");
        mUserStats.remove("PhotosCount");
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Library lib = Library.getDefault();
                int photosScanned = 0;
                int albumsScanned = 0;
                File[] albums = lib.listAlbums(false);
                // A null album list leaves both counts at 0.
                if (albums != null)
                for (int i = 0; i < albums.length; i++) {
                    albumsScanned++;
                    photosScanned += Album.listThumbnails(albums[i]).size();
                }

                final int finalAlbumsScanned = albumsScanned;
                final int finalPhotosScanned = photosScanned;
                mMainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mUserStats.put("AlbumsCount", new Integer(finalAlbumsScanned));
                        mUserStats.put("PhotosCount", new Integer(finalPhotosScanned));
                        try {
                            if (mCurState == States.SHOW_ACCOUNT)
                                changeState(States.SHOW_ACCOUNT, TransitionAnim.FADE);
                        }
                        catch (Exception ex) {}
                        mRefreshingStats = false;
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Keeps mOnetimeSkuDetails in line with the one-time SKU configured for the current origin: a
     * cached entry for another SKU is dropped, a null or empty configured SKU clears it, and
     * otherwise the SKU is queried as an in-app product. Results arrive asynchronously, so the
     * cache may still be empty right after this call.
     */
    public void reloadOnetimeProduct() {
        String sku = Application.get().onetimeProductSKU(mOrigin, mOnBoardMode);
        if (mOnetimeSkuDetails != null && mOnetimeSkuDetails.getSku().compareToIgnoreCase(sku) != 0) {
            mOnetimeSkuDetails = null;
        }
        if (mOnetimeSkuDetails != null)
            return;
        if (sku == null)  {
            mOnetimeSkuDetails = null;
            return;
        }
        if (sku.length() == 0) {
            mOnetimeSkuDetails = null;
            return;
        }

        List<String> skuList = new ArrayList<>();
        skuList.add(sku);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null) {
                            // The last returned item that passes isOnetime is kept; items that
                            // fail it are ignored.
                            for (SkuDetails curSkuDetails : skuDetailsList) {
                                if (isOnetime(curSkuDetails))
                                    mOnetimeSkuDetails = curSkuDetails;
                            }
                        }
                    }
                });
    }

    /**
     * On the benefits screen the inner BenefitsScreen is scrolled when present; otherwise the
     * current memo scrolls.
     */
    public void scrollToTop() {
        if (mCurState == States.SHOW_BENEFITS) {
            if (mBenefitsScreen != null) {
                mBenefitsScreen.scrollToTop();
                return;
            }
        }
        if (mCurView != null)
            mCurView.scrollToTop();
    }

    /**
     * Requests a login code by mail for mMail on a worker thread. OTP_OK opens the code screen;
     * other results leave the bundle login or show an error. The finally block closes the loading
     * screen.
     */
    void sendOTPPassword() {
        showProgress();
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Clearing mPhone makes the code screen show the mail and LOGIN_OTP use the
                    // mail path.
                    mPhone = null;
                    final CloudUploader.OTPResult res = mCloudUploader.requestOTPByMail(mMail);
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (res == CloudUploader.OTPResult.OTP_OK)
                                changeState(States.GIVE_OTP, TransitionAnim.FADE);
                            else {
                                if (mCurState == States.BUNDLE_LOGIN)
                                    skipBundleLogin();
                                else
                                    PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "It looks like this email address is already associated with another app by Dordanor. Try another email address or contact Support.");
                            }
                        }
                    });
                } catch (Exception ex) {
                    PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), ex.getLocalizedMessage());
                } finally {
                    mMainThreadHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgress();
                        }
                    });
                }
            }
        });
        t.start();
    }

    /**
     * Must be set before setOrigin to make BUNDLE_LOGIN flows report to the listener.
     */
    public void setBundleLoginListener(AccountController.BundleLoginListener lis) {
        mBundleLoginListener = lis;
    }

    /**
     * Chooses the first screen for an entry point. When saved old-account info exists and the user
     * is logged out or expired, a recovery screen comes first: in onboarding with the later
     * option, from DEFAULT_SCREEN with the later option, more than five photos and no earlier
     * "don't show", from SIDEMENU with the later option, or when showOldAccount is set.
     */
    public void setOrigin(String s, boolean withLaterOption, boolean showOldAccount, Runnable lis) {
        mOrigin = s;
        mMail = CloudUploader.getUserMail();
        mLaterListener = lis;

        UserPrefs cloudPrefs = Library.getDefaultUserPrefs("Cloud");
        JSONObject old = cloudPrefs.getJSONObject("OldAccountInfo");
        if (old != null && (!CloudUploader.isLoggedIn() || CloudUploader.isExpired())) {
            int oldCount = old.optInt("RealExtractedCount");
            if (mOnBoardMode && withLaterOption) {
                changeState(States.OLD_ACCOUNT_LOGIN, TransitionAnim.NONE);
                return;
            }
            else if (mOrigin.equalsIgnoreCase("DEFAULT_SCREEN") && withLaterOption && oldCount > 5 && !CloudUploader.eventOccuredToUser("OLDACCOUNT_DONT_SHOW")) {
                // Counted only on this path; OLD_ACCOUNT_DEFAULT shows its "don't show again" link
                // from the third showing. Six photos qualify here; five do not.
                cloudPrefs.put("OldAccountPopupCount", cloudPrefs.getInt("OldAccountPopupCount") + 1);
                cloudPrefs.flush();
                changeState(States.OLD_ACCOUNT_DEFAULT, TransitionAnim.NONE);
                return;
            }
            else if (mOrigin.equalsIgnoreCase("SIDEMENU") && withLaterOption) {
                changeState(States.OLD_ACCOUNT_DEFAULT, TransitionAnim.NONE);
                return;
            }
            else if (showOldAccount) {
                changeState(States.OLD_ACCOUNT_DEFAULT, TransitionAnim.NONE);
                return;
            }
        }

        // Without a recovery screen: onboarding shows benefits, BUNDLE_LOGIN and SETTINGS open
        // their screens, and ONBOARD_COMPLETE opens login for logged-in users.
        if (mOnBoardMode) {
            changeState(States.SHOW_BENEFITS, TransitionAnim.NONE);
        }
        else if (mOrigin.equalsIgnoreCase("BUNDLE_LOGIN"))
            changeState(States.BUNDLE_LOGIN, TransitionAnim.NONE);
        else if (mOrigin.equalsIgnoreCase("SETTINGS")) {
            changeState(States.SETTINGS, TransitionAnim.NONE);
        } else if (mOrigin.equalsIgnoreCase("ONBOARD_COMPLETE") && CloudUploader.isLoggedIn()) {
            changeState(States.LOGIN, TransitionAnim.NONE);
        } else {
            // Other origins: showOldAccount opens login, and the later option opens benefits for
            // logged-out or expired users and for TO_ONETIME or ADD_EXTENSION origins.
            if (showOldAccount)
                changeState(States.LOGIN, TransitionAnim.NONE);
            else if (withLaterOption && (!CloudUploader.isLoggedIn() || CloudUploader.isExpired())) // Expired -> Upgrade
                changeState(States.SHOW_BENEFITS, TransitionAnim.NONE);
            else if (withLaterOption && mOrigin.contains("TO_ONETIME"))
                changeState(States.SHOW_BENEFITS, TransitionAnim.NONE);
            else if (withLaterOption && mOrigin.contains("ADD_EXTENSION"))
                changeState(States.SHOW_BENEFITS, TransitionAnim.NONE);
            else {
                // Otherwise the profile is shown after starting a stats refresh, except that a
                // logged-in, unexpired user with incomplete sign-up arriving from TAB is sent to
                // SIGNUP.
                refreshUserStats();

                if (CloudUploader.isLoggedIn() && !CloudUploader.isExpired() && !isUserSignupComplete() && mOrigin.equalsIgnoreCase("TAB"))
                    changeState(States.SIGNUP, TransitionAnim.NONE);
                else
                    changeState(States.SHOW_ACCOUNT, TransitionAnim.NONE);
            }
        }
    }

    /**
     * Logs the no-password case and shows the same message for both no-password and mFB-linked
     * addresses.
     */
    void showNoPasswordPopup(String mail) {
        EventLogger.logEvent("ACCOUNT_EMAIL_EXIST_NO_PASSWORD");
        PopupMessageDialogFragment.showErrorMessage((Activity) getContext(), "It looks like this email address is already associated with another app by Dordanor. Try another email address or contact support.");
    }

    /**
     * Always posts, even from the main thread, so the loading screen appears on the next loop
     * pass.
     */
    public void showProgress() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                LoadingFragment.showLoading(mFragmentManager);
            }
        });
    }

    /**
     * Offers switching to the cached one-time product; without cached details it only logs the
     * event. The price is micros divided by 1,000,000 and formatted in the default locale with the
     * product's currency, so 49990000 becomes 49.99 in that currency; any error leaves "-".
     */
    void startSwitchToOnetime() {
        EventLogger.logEvent("SUBSCRIBE_START_SWITCH_TO_ONETIME");
        if (mOnetimeSkuDetails == null)
            return;

        String onetimeMsg = NataliTaliMemo.safeString(StringsLocalizer.localize("Switch to One-Time for {PRICE}"));

        String priceStr = "-";

        try {
            double prc = mOnetimeSkuDetails.getPriceAmountMicros() / 1000000.0;
            String iso = mOnetimeSkuDetails.getPriceCurrencyCode();
            Currency currency = Currency.getInstance(iso);
            NumberFormat nf = NumberFormat.getCurrencyInstance(Locale.getDefault());
            nf.setCurrency(currency);
            priceStr = nf.format(prc);
        }
        catch (Exception ex) { }

        // Digits are converted to the local digit form before insertion into the button text.
        onetimeMsg = onetimeMsg.replace("{PRICE}", StringsLocalizer.toLocalDigitis(priceStr));

        String msg = StringsLocalizer.localize(Application.get().getAssetsProvider().getSwitchToOneTimeString()) + "<brs>";
        String pre = "This plan is <b>valid for 5 years</b>, and supports up to <b>20k photos</b>.";
        // The plan description is adjusted by PurchaseDialog.fixOnetimeLength, and <bs> tags
        // become <b> so they render bold.
        msg = (msg + PurchaseDialog.fixOnetimeLength(pre)).replace("<bs>", "<b>").replace("</bs>", "</b>");

        // The confirm button buys the cached one-time product through doBuy.
        PopupMessageDialogFragment.show(mFragmentManager, "DIALOG", Application.get().getAssetsProvider().getMainAppIcon(), "One-time", msg, onetimeMsg, "Close", new OnClickListener() {
            @Override
            public void onClick(View view) {
                doBuy(mOnetimeSkuDetails);
            }
        });
    }

    /**
     * Screens changeState can build; onBack and generateToolbar branch on the same values.
     */
    enum States {
        SHOW_BENEFITS,
        LOGIN,
        BUNDLE_LOGIN,
        SIGNUP,
        USER_DETAILS,
        GIVE_PASSWORD,
        SETTINGS,
        GIVE_OTP,
        AFTER_SIGNUP,
        SHOW_ACCOUNT,
        EDIT_USER_DETAILS,
        UNSUBSCRIBE,
        OLD_ACCOUNT_LOGIN,
        OLD_ACCOUNT_DEFAULT
    }

    /**
     * Transitions changeState can play when swapping screens; NONE swaps without animation.
     */
    enum TransitionAnim {
        FADE,
        PUSH_IN,
        POP_OUT,
        NONE
    }
}
