/*
 * Runs the account, login and subscription flow inside a full-screen FrameLayout. start picks the
 * first ScreenState from the origin string, the onboarding flag, stored old-account info and
 * subscription status. changeState then builds that screen, usually as a JSON form description
 * handed to FormLayout, and swaps it in with a fresh toolbar and an optional animation. The tag
 * strings of form elements come back through handleAction, which validates input, starts worker
 * threads or moves to another state. BillingProxy callbacks feed product details into the benefits
 * screen and record finished purchases. The fields origin, state, currentScreen, toolbar and
 * transitioning are shared by all of these paths, and changeState ignores new states while
 * transitioning is set.
 */
package unnamed;





import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.core.content.ContextCompat;
import androidx.viewbinding.ViewBindings;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.dd.plist.NSDictionary;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public final class AccountView extends FrameLayout implements BillingErrorListener {
    public static final int DEFAULT_FLAGS;
    /**
     * Cached account counters used to build the SHOW_ACCOUNT page through
     * AccountScreens.buildAccountPage. loadAccountInfo removes AlbumsCount and PhotosCount before
     * it starts its reload thread.
     */
    public final NSDictionary accountStats;
    /**
     * Created in the constructor with this view as its listener. endBilling ends its client
     * connection and clears the client. purchaseProduct and changeState check isReady before they
     * use it.
     */
    public final BillingProxy billingProxy;
    /**
     * The address shown in the password, OTP and registration forms. The constructor and start
     * seed it from CloudUploader.getUserMail. The LOGIN_MAIL and SIGNUP_MAIL actions overwrite it,
     * but only after the typed address passes isValidEmail.
     */
    public String email;
    public final FragmentActivity activity;
    /**
     * Guard for loadAccountInfo. Once it is set, later calls return at once, and nothing in this
     * class clears it.
     */
    public boolean accountLoading;
    /**
     * When true, dismissAccount fires the accept-terms deep link once and then clears the flag.
     * The VIP branch of changeState clears it before dismissing, so that path never fires the
     * link.
     */
    public boolean acceptTermsPending;
    /**
     * A non-null value marks a phone login. The OTP screen then shows this number instead of the
     * email, and AFTER_SIGNUP reports PHONE unless googleToken is also set.
     */
    public String phoneNumber;
    /**
     * Set by a Google sign-in. It makes AFTER_SIGNUP report GOOGLE and makes advanceOnboarding
     * register the token and skip the address check. The LOGIN and SIGNUP screens clear it,
     * together with facebookPhotoId.
     */
    public String googleToken;
    public String facebookPhotoId;
    /**
     * Switches the FORCELOGIN screen from the email field to the sent-code text and PIN field.
     * FORCELOGIN_SEND_AGAIN resets it so the email field returns.
     */
    public boolean otpSent;
    public boolean otpRetry;
    /**
     * The screen currently shown. changeState sets it just before building the new layout.
     * handleBack and the final SHOW_ACCOUNT check in handleAction read it.
     */
    public ScreenState state;
    public AccountToolbarBinding toolbar;
    /**
     * Null until the first changeState call. That first call adds the form and toolbar directly
     * with no animation, and every later call animates from this screen.
     */
    public FormLayout currentScreen;
    /**
     * Set by start whenever old-account info exists for a user who is not subscribed, whichever
     * screen is chosen afterwards.
     */
    public boolean oldAccountChecked = false;
    public final FragmentManager fragmentManager;
    /**
     * Rebuilt each time SHOW_BENEFITS is entered and left in place afterwards. Billing callbacks
     * null-check it before loading SKUs or reporting failures.
     */
    public BenefitScreen benefitsView;
    /**
     * Registered for the refresh_menu broadcast while the view is attached and unregistered on
     * detach.
     */
    public final AnalyticsReceiver refreshReceiver = new AnalyticsReceiver(1, this);
    public final CloudUploader userStore = CloudUploader.instance;
    /**
     * The one-time product for the current origin and onboarding mode. reloadOnetimeProduct clears
     * it when the SKU changes, and reloadProducts sets it only to products that
     * BillingProxy.isOneTimeInApp accepts.
     */
    public PendingProduct pendingProduct;
    /**
     * The routing key for nearly every decision here. It is matched case-insensitively with
     * equalsIgnoreCase in some places and by case-sensitive contains in others, so DEFAULT_SCREEN
     * also matches contains("DEFAULT"). It starts as UNKNOWN, or ONBOARD in onboarding, and start
     * or DO_ADD_EXTENSION replace it.
     */
    public String origin = "UNKNOWN";
    public Runnable pendingCallback;
    /**
     * Set while an animated screen swap runs. changeState returns early while it is set, and
     * TransitionEndAction receives the swap.
     */
    public boolean transitioning;
    public final GoogleSignInClient googleSignIn;
    public final boolean onboarding;
    /**
     * Records whether createToolbar chose the close icon over the back arrow. The force-login
     * benefits case resets it to false after hiding the button.
     */
    public boolean closeButtonShown;
    /**
     * Created in the constructor, so it is bound to the looper of the constructing thread.
     * hideDialogsIfNeeded compares that looper with the current thread's looper.
     */
    public final Handler handler;
    public BundleLoginListener bundleLoginListener;
    /** Set once an account view was started in this run of the app. */
    public static boolean shown;

    static {
        DEFAULT_FLAGS = 0;
    }

    /**
     * Builds an empty view, and nothing is shown until start calls changeState. The fragment
     * manager is read through getContext(), so the context must be the FragmentActivity passed in.
     * The BillingProxy is created last, with this view passed in, and its callbacks arrive through
     * the BillingErrorListener methods below.
     */
    public AccountView(final FragmentActivity activity, final boolean onboarding, final GoogleSignInClient googleSignIn) {
        super(activity);
        this.onboarding = onboarding;
        this.googleSignIn = googleSignIn;
        this.activity = activity;
        if (onboarding) {
            this.origin = "ONBOARD";
        }
        this.fragmentManager = ((FragmentActivity)this.getContext()).getSupportFragmentManager();
        // Only the non-onboarding view gets inset padding. The onboarding view also gets no
        // toolbar-height padding in changeState.
        if (!onboarding) {
            UiUtils.applyInsetPadding(this, 519);
        }
        this.setBackgroundColor(activity.getColor(R.color.background_light));
        this.handler = new Handler();
        this.email = CloudUploader.getUserMail();
        this.setClickable(true);
        this.accountStats = new NSDictionary();
        this.billingProxy = new BillingProxy(this, true);
    }

    /**
     * DEFAULT is a substring test, so DEFAULT_SCREEN also qualifies, while the other four origins
     * must match exactly apart from case. The result decides the "Ads are okay" toolbar button and
     * the WithLater flag of the benefits event.
     */
    public static boolean isBenefitsLockOrigin(final String origin) {
        return origin.contains("DEFAULT") || origin.equalsIgnoreCase("NEWALBUM") || origin.equalsIgnoreCase("VIEWALBUM") || origin.equalsIgnoreCase("COLORIZE") || origin.equalsIgnoreCase("SHARPY");
    }

    /**
     * True when the BackupStart date is under 60 ReferenceDateClock seconds before now. It decides whether the
     * address form offers "Later" and whether the back button is hidden on it.
     */
    public static boolean isBackupRecent() {
        // When BackupStart is missing, the default date is now, so the gap is about zero and the
        // result is true. A start stored 120 seconds ago gives 120, which is not below 60, so the
        // result is false.
        return Prefs.get("Cloud").getDate("BackupStart", ReferenceDateClock.toDate(ReferenceDateClock.now())) != null && ReferenceDateClock.now() - ReferenceDateClock.toSeconds(Prefs.get("Cloud").getDate("BackupStart", ReferenceDateClock.toDate(ReferenceDateClock.now()))) < 60.0;
    }

    /**
     * The email is validated before any loading dialog is shown, so an invalid address produces
     * only the error popup. showLoading chooses whether the loading dialog is shown.
     */
    public static void loginWithEmail(final FragmentActivity activity, final Runnable onSuccess, final Runnable onMailTaken, final String mail, final String origin, final boolean force, final boolean showLoading) {
        if (!isValidEmail(mail)) {
            PopupFragment.showErrorDialog(activity, "Looks like the email you entered isn\u2019t valid. Please make sure it includes (@) and (.com) etc.");
            return;
        }
        if (showLoading) {
            LoadingDialogFragment.showLoading(activity.getSupportFragmentManager());
        }
        // The worker thread gets the activity, both callbacks unchanged, the mail, the origin and
        // both flags. No login step runs on the calling thread.
        new Thread(new LoginTask(activity, onSuccess, onMailTaken, mail, origin, showLoading, force)).start();
    }

    /**
     * Decides whether a feature sits behind the paywall and logs heavy-usage events along the way.
     * The threshold is the SHOTS_COUNT_BLOCKER A/B value, or 10 when it is unset. With a threshold
     * of 10, a count of 10 or more logs USER_REACHED_HEAVY and a count of 8 or 9 logs
     * USER_APPROACH_HEAVY, since both are above 7.5. Each event is logged only while CloudUploader
     * does not report it as enabled.
     */
    public static boolean isFeatureLocked(final Feature feature) {
        int shotsCount = Prefs.get(null).getInt(0, "ShotsCount");
        int blocker = Prefs.get("ABTests").getInt(0, "SHOTS_COUNT_BLOCKER");
        if (blocker == 0) {
            blocker = 10;
        }
        if (shotsCount >= blocker) {
            if (!CloudUploader.isEventEnabled("USER_REACHED_HEAVY")) {
                EventLogger.logEvent("USER_REACHED_HEAVY");
                if (EventLogger.getAnalytics() != null) {
                    final AppEventsLogger tracker = EventLogger.getAnalytics();
                    {
                        try {
                            tracker.logEvent("fb_mobile_add_to_cart");
                        }
                        catch (Throwable t) {
                            FirebaseCrashlytics.getInstance().recordException(t);
                        }
                    }
                }
            }
        }
        else if (shotsCount > blocker * 0.75 && !CloudUploader.isEventEnabled("USER_APPROACH_HEAVY")) {
            EventLogger.logEvent("USER_APPROACH_HEAVY");
        }
        // Once the reached event is on record, the count is forced above the threshold. A later
        // lower ShotsCount or a raised threshold therefore still keeps the counted features
        // locked.
        if (CloudUploader.isEventEnabled("USER_REACHED_HEAVY")) {
            shotsCount = blocker + 1;
        }
        // SHARE_LINK is locked for everyone who is not subscribed, including unlocked users. Every
        // other feature is open to subscribed or unlocked users.
        if (feature != Feature.SHARE_LINK || CloudUploader.isSubscribed()) {
            if (!CloudUploader.isUnlocked() && !CloudUploader.isSubscribed()) {
                final Feature viewAlbum = Feature.VIEW_ALBUM;
                if (feature == viewAlbum) {
                    final double now = ReferenceDateClock.now();
                    final PrefsSection prefs = Prefs.get(null);
                    // The stored times are in ReferenceDateClock seconds and the differences are turned into
                    // hours. VIEW_ALBUM stays open for 1 hour after a view-album unlock, or 0.083
                    // h (about 5 minutes) after a scan unlock. A missing pref reads as 0.0, which
                    // gives a huge gap and so no grace.
                    final double hoursSinceAlbumUnlock = (now - prefs.getDouble(0.0, "LastViewAlbumUnlock")) / 3600.0;
                    final double hoursSinceScanUnlock = (now - prefs.getDouble(0.0, "LastScanUnlock")) / 3600.0;
                    if (hoursSinceAlbumUnlock <= 1.0 || hoursSinceScanUnlock <= 0.083) {
                        return false;
                    }
                }
                // Full-resolution saving is never locked here, even for heavy users.
                if (feature == Feature.SAVE_FULL_RES) {
                    return false;
                }
                // Example with a threshold of 10, a ShotsCount of 12 and no unlock: SHARE returns
                // true, while any feature outside this list returns false.
                if ((feature == Feature.SHARE || feature == Feature.SAVE || feature == Feature.ADD_ALBUM || feature == Feature.COLORIZE || feature == viewAlbum) && shotsCount >= blocker) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Adds the stored ForceLoginType to force-login origins for analytics. Origin FORCELOGIN with
     * type NEWUSER gives FORCELOGIN_NEWUSER, while an empty type or any other origin is returned
     * unchanged.
     */
    private String getFullOrigin() {
        final String origin = this.origin;
        String s;
        try {
            if (origin.toUpperCase(Locale.ROOT).contains("FORCELOGIN")) {
                final String string = Prefs.get(null).getString("ForceLoginType", "");
                if (string.length() > 0) {
                    return origin + "_" + string;
                }
                return origin;
            }
            else {
                s = origin;
            }
        }
        catch (Exception ex) {
            s = origin;
        }
        return s;
    }

    /**
     * Turns the Device value of stored old-account info into a brand name for the old-account
     * text. The value is lowercased, underscores become spaces and only the first word is
     * compared, so samsung_SM-G991 gives Samsung. org.json optString returns an empty string for a
     * missing key, so that case reaches the fallback through an unmatched first word.
     */
    public static String getDeviceBrand(final JSONObject jsonObject) {
        final String optString = jsonObject.optString("Device");
        if (optString == null) {
            return Strings.localize("a different");
        }
        try {
            final String[] split = optString.toLowerCase().replace("_", " ").split(" ");
            if (split.length > 0) {
                if (split[0].equalsIgnoreCase("samsung")) {
                    return "Samsung";
                }
                if (split[0].equalsIgnoreCase("HUAWEI")) {
                    return "HUAWEI";
                }
                if (split[0].equalsIgnoreCase("Xiaomi")) {
                    return "Xiaomi";
                }
            }
        }
        catch (Exception ex) {}
        return Strings.localize("a different");
    }

    /**
     * Returns a comma-joined run of FormLayout elements, ending with a trailing comma, to be
     * spliced inside a Scroll array. Gift types 2, 3 and 4 have their own icon, and any other
     * value uses the mount icon. The tags FIRST_NAME, LAST_NAME, MAIL, ADDRESS_FIELD and
     * ADDRESS_COUNTRY are the keys handleAction reads for DO_ENTER_SHIPPING_ADDRESS.
     */
    public static String buildGiftSection(final int giftType) {
        String icon;
        if (giftType == 2) {
            icon = "gift_lightpad.png";
        }
        else if (giftType == 3) {
            icon = "gift_clicker.png";
        }
        else if (giftType == 4) {
            icon = "gift_scanpad.png";
        }
        else {
            icon = "gift_mount.png";
        }
        final String firstName = CloudUploader.getFirstName();
        final String lastName = CloudUploader.getLastName();
        final String userMail = CloudUploader.getUserMail();
        final String localize = Strings.localize("Shipping address");
        final StringBuilder items = new StringBuilder();
        items.append("{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Icon\", \"Icon\" : \"");
        items.append(icon);
        items.append("\" },{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"SmallSpace\" },{ \"Type\" : \"ButtonsTable\", \"BorderColor\" : \"Seperator\", \"Buttons\" : [{ \"Type\" : \"TextField\", \"Placeholder\" : \"First Name\", \"Align\" : \"LEFT\", \"Text\" : \"");
        items.append(firstName);
        items.append("\", \"Tag\" : \"FIRST_NAME\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Last Name\", \"Align\" : \"LEFT\", \"Text\" : \"");
        items.append(lastName);
        items.append("\", \"Tag\" : \"LAST_NAME\" } ] },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Email\", \"Text\" : \"");
        items.append(userMail);
        items.append("\", \"Tag\" : \"MAIL\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"");
        items.append(localize);
        items.append("\", \"ReturnIsDone\" : \"YES\", \"MultiLine\" : \"YES\", \"Text\" : \"\", \"Tag\" : \"ADDRESS_FIELD\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"ComboBox\", \"Placeholder\" : \"Country\", \"Options\" : [ \"United States\", \"Canada\" ] , \"Tag\" : \"ADDRESS_COUNTRY\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Color\" : \"text_secondary\", \"Text\" : \"Please note that the gift will be sent exclusively to users who have continued beyond the free trial period and have opted for our yearly plan.\" },");
        return items.toString();
    }

    /**
     * Uses the same threshold rule as isFeatureLocked, a default of 10, but compares the raw
     * ShotsCount with no forced count.
     */
    public static boolean isHeavyUser() {
        final int shotsCount = Prefs.get(null).getInt(0, "ShotsCount");
        int blocker = Prefs.get("ABTests").getInt(0, "SHOTS_COUNT_BLOCKER");
        if (blocker == 0) {
            blocker = 10;
        }
        return shotsCount >= blocker;
    }

    /**
     * True once an account view was started in this run of the app.
     */
    public static boolean wasShown() {
        return shown;
    }

    public static boolean hasGoogleAccount() {
        // Any non-empty GoogleMail in the Cloud prefs counts as a linked Google account.
        return Prefs.get("Cloud").getString("GoogleMail", "").length() > 0;
    }

    public static final boolean isValidEmail(final CharSequence charSequence) {
        // Null or empty input is false. Otherwise the whole string must match the Android email
        // pattern, and a partial match is not enough.
        return !TextUtils.isEmpty(charSequence) && Patterns.EMAIL_ADDRESS.matcher(charSequence).matches();
    }

    /**
     * Clears retrying before it ends the client connection. It then nulls the client, so a second
     * call skips endConnection.
     */
    public final void endBilling() {
        final BillingProxy billingProxy = this.billingProxy;
        Log.d("SnapvaultBilling", "AccountView.onDestroy: " + billingProxy);
        if (billingProxy != null) {
            billingProxy.retrying = false;
            final BillingClient billingClient = billingProxy.billingClient;
            if (billingClient != null) {
                billingClient.endConnection();
            }
            Log.d("SnapvaultBillingProxy", "SnapvaultBillingProxy.endConnection");
            billingProxy.billingClient = null;
        }
    }

    public void setBundleLoginListener(BundleLoginListener listener) {
        this.bundleLoginListener = listener;
    }

    /**
     * Drops the cached album and photo counts, then starts BenefitsTask mode 3 on a new thread.
     * The accountLoading guard keeps repeat calls from starting a second thread.
     */
    public final void loadAccountInfo() {
        if (this.accountLoading) {
            return;
        }
        this.accountLoading = true;
        this.accountStats.remove("AlbumsCount");
        this.accountStats.remove("PhotosCount");
        new Thread(new BenefitsTask(this, 3)).start();
    }

    /**
     * Keeps pendingProduct in step with the one-time SKU for the current origin. No SKU clears it,
     * and a product whose id differs from the SKU (ignoring case) is dropped. A matching product
     * is kept and no query is made. Otherwise the SKU is queried as an in-app product, and the
     * result goes through TaskRunner4 together with the proxy's error listener.
     */
    public final void reloadOnetimeProduct() {
        final String onetimeSku = BaseApplication.instance.findOnetimeSku(this.origin, this.onboarding);
        Log.d("SnapvaultBilling", "AccountView.reloadOnetimeProduct: " + onetimeSku);
        if (TextUtils.isEmpty(onetimeSku)) {
            this.pendingProduct = null;
            return;
        }
        final PendingProduct pendingProduct = this.pendingProduct;
        if (pendingProduct != null && pendingProduct.details.getProductId().compareToIgnoreCase(onetimeSku) != 0) {
            this.pendingProduct = null;
        }
        if (this.pendingProduct != null) {
            return;
        }
        final List list = Collections.singletonList(onetimeSku);
        final BillingProxy billingProxy = this.billingProxy;
        final BillingErrorListener listener = billingProxy.errorListener;
        billingProxy.queryProductDetails(list, "inapp", new TaskRunner4(20, listener));
    }

    /**
     * Entry point each time the view is shown, and the order of the checks matters. BUNDLE_LOGIN
     * goes straight to LOGIN. Next, old-account info for a user who is not subscribed can lead to
     * an old-account screen. Then onboarding, SETTINGS, FILL_ADDRESS, the force-login origins,
     * ONBOARD_COMPLETE, a requested login and the upsell origins are tried in turn. Whatever is
     * left loads account info and shows the profile, or SIGNUP for a subscriber with no Google
     * account who came from TAB or DEFAULT.
     */
    public final void start(final String origin, final boolean allowUpsell, final boolean loginRequested, final Runnable pendingCallback, final boolean acceptTermsPending) {
        this.origin = origin;
        shown = true;
        this.email = CloudUploader.getUserMail();
        this.pendingCallback = pendingCallback;
        this.acceptTermsPending = acceptTermsPending;
        if (origin.equalsIgnoreCase("BUNDLE_LOGIN")) {
            this.changeState(ScreenState.LOGIN, ScreenTransition.NONE);
            return;
        }
        final PrefsSection value = Prefs.get("Cloud");
        final JSONObject oldAccountInfo = value.getOldAccountInfo();
        final boolean onboarding = this.onboarding;
        if (oldAccountInfo != null && !CloudUploader.isSubscribed()) {
            final int optInt = oldAccountInfo.optInt("RealExtractedCount");
            this.oldAccountChecked = true;
            // Onboarding with upsell allowed always shows the restore screen, before any origin is
            // checked.
            if (onboarding && allowUpsell) {
                this.changeState(ScreenState.OLD_ACCOUNT_LOGIN, ScreenTransition.NONE);
                return;
            }
            // DEFAULT_SCREEN shows the popup only when more than 5 photos were extracted and
            // OLDACCOUNT_DONT_SHOW is not enabled. Each showing increments and flushes
            // OldAccountPopupCount.
            if (this.origin.equalsIgnoreCase("DEFAULT_SCREEN") && allowUpsell && optInt > 5 && !CloudUploader.isEventEnabled("OLDACCOUNT_DONT_SHOW")) {
                value.putInt(value.getInt(0, "OldAccountPopupCount") + 1, "OldAccountPopupCount");
                value.flush();
                this.changeState(ScreenState.OLD_ACCOUNT_DEFAULT, ScreenTransition.NONE);
                return;
            }
            if (this.origin.equalsIgnoreCase("SIDEMENU") && allowUpsell) {
                this.changeState(ScreenState.OLD_ACCOUNT_DEFAULT, ScreenTransition.NONE);
                return;
            }
            // A requested login with old-account info shows the old-account popup instead of the
            // plain login screen.
            if (loginRequested) {
                this.changeState(ScreenState.OLD_ACCOUNT_DEFAULT, ScreenTransition.NONE);
                return;
            }
        }
        if (onboarding) {
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.NONE);
            return;
        }
        if (origin.equalsIgnoreCase("SETTINGS")) {
            this.changeState(ScreenState.SETTINGS, ScreenTransition.NONE);
            return;
        }
        if (origin.equalsIgnoreCase("FILL_ADDRESS")) {
            this.changeState(ScreenState.USER_DETAILS, ScreenTransition.NONE);
            return;
        }
        // VIP_FORCELOGIN shows the force-login screen only for subscribers. Other users fall
        // through to the checks below.
        if (origin.equalsIgnoreCase("VIP_FORCELOGIN") && CloudUploader.isSubscribed()) {
            this.changeState(ScreenState.FORCELOGIN, ScreenTransition.NONE);
            return;
        }
        if (origin.equalsIgnoreCase("FORCELOGIN")) {
            this.changeState(ScreenState.FORCELOGIN, ScreenTransition.NONE);
            return;
        }
        if (origin.equalsIgnoreCase("ONBOARD_COMPLETE") && CloudUploader.hasBackupPlan()) {
            this.changeState(ScreenState.SIGNUP, ScreenTransition.NONE);
            return;
        }
        if (loginRequested) {
            this.changeState(ScreenState.LOGIN, ScreenTransition.NONE);
            return;
        }
        // Users who are not subscribed always see benefits when upsell is allowed. Subscribers see
        // them only for TO_ONETIME or ADD_EXTENSION origins.
        if (allowUpsell && !CloudUploader.isSubscribed()) {
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.NONE);
            return;
        }
        if (allowUpsell && origin.contains("TO_ONETIME")) {
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.NONE);
            return;
        }
        if (allowUpsell && origin.contains("ADD_EXTENSION")) {
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.NONE);
            return;
        }
        // Account info is requested before the last two outcomes, so the counts start reloading
        // for both SIGNUP and SHOW_ACCOUNT.
        this.loadAccountInfo();
        if (CloudUploader.isSubscribed() && !hasGoogleAccount() && (this.origin.equalsIgnoreCase("TAB") || this.origin.equalsIgnoreCase("DEFAULT"))) {
            this.changeState(ScreenState.SIGNUP, ScreenTransition.NONE);
            return;
        }
        this.changeState(ScreenState.SHOW_ACCOUNT, ScreenTransition.NONE);
    }

    public final void dismissDialogs() {
        // Posts BenefitsTask mode 1 to the handler instead of running it, so it runs on the
        // handler's thread after the current call. handleAction and login call this before they
        // start worker threads.
        final BenefitsTask task = new BenefitsTask(this, 1);
        this.handler.post(task);
    }

    /**
     * Without an email, only the names are saved asynchronously and the flow moves to
     * AFTER_SIGNUP. With an email, loginWithEmail validates it and shows loading, and SignupTask
     * with the names runs on success. Origin and the mail-taken callback are passed as null. JSON
     * or cast failures are only logged.
     */
    public final void submitSignup(final String email, final String firstName, final String lastName) {
        try {
            if (email == null || email.length() <= 0) {
                final JSONObject value = new JSONObject();
                value.put("FirstName", firstName);
                value.put("LastName", lastName);
                this.userStore.updateUserDetailsAsync(value);
                this.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
                return;
            }
            loginWithEmail((FragmentActivity)this.getContext(), new SignupTask(this, email, firstName, lastName, 1), null, email, null, false, true);
        }
        catch (Exception value2) {
            Log.d("devlog", value2.toString());
        }
    }

    /**
     * Runs whatever the response code is. It reloads the one-time product and lets an open
     * benefits screen load its SKUs. changeState does the same when the proxy is already ready, so
     * SKUs load whichever happens first.
     */
    @Override
    public final void onBillingSetupFinished(final BillingResult billingResult) {
        Log.i("SnapvaultBilling", "onBillingSetupFinished with result " + billingResult.getResponseCode());
        this.reloadOnetimeProduct();
        final BenefitScreen benefitsView = this.benefitsView;
        if (benefitsView != null) {
            benefitsView.loadSkus(this.billingProxy);
        }
    }

    /**
     * Builds and shows the screen for screenState. Most states produce a JSON form string for
     * FormLayout. SETTINGS uses a prebuilt layout, SHOW_ACCOUNT takes its JSON from accountStats,
     * and SHOW_BENEFITS places a BenefitScreen inside the form. A new toolbar is created on every
     * call. Any exception while building is printed and swallowed.
     */
    public final void changeState(final ScreenState screenState, final ScreenTransition screenTransition) {
        try {
            // A VIP origin never shows benefits. The request closes the account dialog instead,
            // after clearing acceptTermsPending so that dismissAccount does not fire the terms
            // deep link.
            if (screenState == ScreenState.SHOW_BENEFITS && this.origin.contains("VIP")) {
                this.acceptTermsPending = false;
                this.dismissAccount();
                return;
            }
        }
        catch (Exception ex) {}
        if (this.transitioning) {
            AppUtils.logAccountDebug("changing state to " + screenState + " while in the middle of transition.");
            return;
        }
        try {
            Log.d("devlog", "change state to: " + screenState.toString());
            boolean needsAddress;
            // A user who has a gift but no shipping address needs the address form, unless the
            // origin is DEFAULT. FILL_ADDRESS forces the form even without a gift.
            if (!CloudUploader.hasShippingAddress() && CloudUploader.hasGift()) {
                needsAddress = true;
            }
            else {
                needsAddress = false;
            }
            if (this.origin.equalsIgnoreCase("DEFAULT")) {
                needsAddress = false;
            }
            if (this.origin.equalsIgnoreCase("FILL_ADDRESS")) {
                needsAddress = true;
            }
            // A gift type of 0 falls back to the ad-hoc gift type saved in the Cloud prefs.
            int giftType = CloudUploader.getGiftType();
            if (giftType == 0) {
                giftType = Prefs.get("Cloud").getInt(0, "AdHocGiftType");
            }
            final AccountToolbarBinding newToolbar = this.createToolbar(screenState, needsAddress);
            final FormLayout previousScreen = this.currentScreen;
            // Hides the keyboard of the outgoing form before the new one is built, so it does not
            // stay open over the next screen.
            if (previousScreen != null) {
                previousScreen.hideKeyboard();
            }
            this.state = screenState;
            // Only UNSUBSCRIBE starts with prebuilt JSON. States without a branch below, such as
            // SHOW_BENEFITS, keep the empty string.
            String json = screenState == ScreenState.UNSUBSCRIBE ? BenefitScreen.buildScreenJson() : "";
            if (screenState == ScreenState.AFTER_SIGNUP) {
                // A Google token wins over a phone number, and a phone number wins over mail.
                final String signupType = this.googleToken != null ? "GOOGLE" : this.phoneNumber != null ? "PHONE" : "MAIL";
                EventLogger.logEvent("SUBSCRIBE_COMPLETE_WITH_ORIGIN", "Origin", this.origin, "Type", signupType);
                // The delivery note appears only when both a shipping address and a gift exist.
                // Its {GIFT} placeholder takes the localized gift name.
                final String giftNote = CloudUploader.hasShippingAddress() && CloudUploader.hasGift()
                        ? ("<brs><brs>" + Strings.localize("Your {GIFT} will arrive as a package from Amazon. We'll update you as soon as it's on its way."))
                        .replace("{GIFT}", StringsLocalizer.localize(CloudUploader.getGiftName(giftType))) : "";
                json = "{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"Icon\", \"Icon\" : \"main/done\", \"Color\" : \"PRIMARY\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"<h3>"
                        + Strings.localize("Thanks for joining!") + "</h3><br>"
                        + Strings.localize("Every photo you preserve helps keep your family\u2019s story alive - for today and for the years ahead.")
                        + giftNote
                        + "\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Continue\", \"Tag\" : \"AFTER_WOO_HOO\" }] }";
            }
            if (screenState == ScreenState.FORCELOGIN) {
                final String userMail = CloudUploader.getUserMail();
                final String forceLoginType = Prefs.get("Cloud").getString("ForceLoginType", "");
                final boolean isNewUser = forceLoginType.equalsIgnoreCase("NEWUSER");
                // HasMail is 1 when a stored email exists and 0 otherwise. The stored email also
                // prefills the FORCELOGIN_NEW_MAIL field.
                EventLogger.logEvent("ACCOUNT_SHOW_FORCELOGIN", "HasMail", userMail.length() > 0 ? 1 : 0, "ForceLoginType", forceLoginType);
                String mailSection = "{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"EmailField\", \"Placeholder\" : \"Your email\", \"LeftBanner\" : \"Menu/mail_share_menu\", \"Icon\" : \"navigation/top_bar/continue\", \"Text\" : \""
                        + userMail + "\", \"Tag\" : \"FORCELOGIN_NEW_MAIL\" }, { \"Type\" : \"BigSpace\" }, ";
                // After a code is sent, the email field is replaced by the sent-to text, the
                // CHECK_FORCELOGIN_OTP PIN field and the FORCELOGIN_SEND_AGAIN link.
                if (this.otpSent) {
                    final String sentTo = String.format(Strings.localize("A login code was sent to %@."), "<u>" + userMail + "</u>");
                    final String checkInbox = Strings.localize("Please check your email inbox and enter the code here.") + " "
                            + Strings.localize("Check your Spam folder in case you don\u2019t see it in your inbox.");
                    mailSection = String.format("{ \"Type\" : \"Text\", \"Text\" : \"" + sentTo
                            + "\", \"Padding\" : \"YES\"},{ \"Type\" : \"Text\", \"Text\" : \"" + checkInbox
                            + "\", \"Padding\" : \"YES\"},{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"PINField\",\"Tag\" : \"CHECK_FORCELOGIN_OTP\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Color\" : \"text_body\", \"Text\" : \"%s <u>%s</u>\", \"Tag\" : \"FORCELOGIN_SEND_AGAIN\" },",
                            Strings.localize("Didn't get the code?"), Strings.localize("Try again"));
                }
                // A NEWUSER force-login type gets a welcome-back heading, and any other type gets
                // the session-expired heading.
                json = "{ \"Scroll\" : [{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Icon\", \"Icon\" : \"force_login.png\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + (isNewUser ? Strings.localize("Welcome back!") : Strings.localize("Your session has expired.")) + "<br>"
                        + Strings.localize("Please log in to access your account.")
                        + "\", \"Style\" : \"h3\"}, { \"Type\" : \"BigSpace\" }," + mailSection
                        + " { \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Color\" : \"text_body\", \"Style\" : \"u\", \"Text\" : \"Contact support\", \"Tag\" : \"SUPPORT\" }] }";
            }
            if (screenState == ScreenState.USER_DETAILS) {
                EventLogger.logEvent("SUBSCRIBE_GIVE_USER_DETAILS", "Origin", this.origin);
                // When the shipping-address event is already enabled, the address counts as given.
                // A thank-you popup shows the stored address with semicolons turned into spaces,
                // and a FILL_ADDRESS origin also closes the dialog. needsAddress is then cleared,
                // so the registration form below is built instead of the address form.
                if (needsAddress && CloudUploader.isEventEnabled("ENTER_SHIPPING_ADDRESS")) {
                    if (this.origin.equalsIgnoreCase("FILL_ADDRESS")) {
                        this.dismissAccount();
                    }
                    final String address = CloudUploader.getShippingAddress().replace(";", " ");
                    final String message = FormLayout.escapeQuotes(Strings.localize("Your gift will arrive as a package from Amazon to:") + " <b>" + address + "</b>");
                    new PopupFragment("Thanks for filling in your shipping address!", R.drawable.main_shipping_address, message, "").showInManager(this.fragmentManager);
                    needsAddress = false;
                }
                // The address form shares buildGiftSection with SIGNUP. It offers "Later" only
                // while isBackupRecent is true.
                if (needsAddress) {
                    json = "{ \"Scroll\" : [ {\"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"" + ("<h3>"
                            + Strings.localize("Don't miss your gift") + "</h3><brs>"
                            + Strings.localize("Please fill in your shipping address to receive the free {GIFT}, delivered to your door, from Amazon."))
                            .replace("{GIFT}", StringsLocalizer.localize(CloudUploader.getGiftName(giftType))) + "\"}, " + buildGiftSection(giftType)
                            + "{ \"Type\" : \"BigSpace\"},{ \"Type\" : \"ActionButton\", \"Text\" : \"Done\", \"Tag\" : \"DO_ENTER_SHIPPING_ADDRESS\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\"   }, "
                            + (isBackupRecent()
                            ? "{ \"Type\" : \"MidSpace\"}, { \"Type\" : \"Button\", \"Align\" : \"CENTER\", \"Color\" : \"TEXT_SECONDARY\", \"Text\" : \"Later\", \"Style\" : \"u\", \"Tag\" : \"SHIPPING_LATER\" },"
                            : "") + "{ \"Type\" : \"BigSpace\" } ] }";
                }
                else {
                    // Users with a phone number get editable email and name fields submitted by
                    // DO_SUBSCRIBE_PHONE. Everyone else gets the fixed email plus password and
                    // name fields, submitted by DO_SUBSCRIBE.
                    final int phoneLength = CloudUploader.getUserPhone().length();
                    final String email = this.email;
                    json = phoneLength > 0
                            ? "{ \"Scroll\" : [ {\"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"One last step...\", \"Style\" : \"h3\"},{ \"Type\" : \"Text\", \"Text\" : \"Enter your details to finish registration\" }, {\"Type\" : \"BigSpace\"},{ \"Type\" : \"EmailField\", \"Placeholder\" : \"Email\", \"Text\" : \""
                            + email
                            + "\", \"Tag\" : \"MAIL\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"ButtonsTable\", \"Buttons\" : [{ \"Type\" : \"TextField\", \"Placeholder\" : \"Your first name\", \"Text\" : \""
                            + CloudUploader.getFirstName()
                            + "\", \"Tag\" : \"FIRST_NAME\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Your last name\", \"Text\" : \""
                            + CloudUploader.getLastName()
                            + "\", \"Tag\" : \"LAST_NAME\" } ] },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Done\", \"Tag\" : \"DO_SUBSCRIBE_PHONE\" },{ \"Type\" : \"BigSpace\" }] }"
                            : "{ \"Scroll\" : [ {\"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"One last step...\", \"Style\" : \"h3\"},{ \"Type\" : \"Text\", \"Text\" : \"Enter your details to finish registration\" }, {\"Type\" : \"BigSpace\"},{ \"Type\" : \"ActionButton\", \"Text\" : \"Subscribe\", \"Tag\" : \"DO_SUBSCRIBE\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\"   },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Email\", \"Text\" : \""
                            + email
                            + "\", \"Tag\" : \"MAIL\", \"Editable\" : \"FALSE\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Password\", \"Tag\" : \"PASSWORD\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"First Name\", \"Tag\" : \"FIRST_NAME\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Last Name\", \"Tag\" : \"LAST_NAME\" },{ \"Type\" : \"BigSpace\" }] }";
                }
            }
            if (screenState == ScreenState.GIVE_PASSWORD) {
                EventLogger.logEvent("ACCOUNT_SHOW_LOGIN_GIVEPASSWORD");
                // The email field is read-only and prefilled from the email field of this view.
                // DO_LOGIN reads it back together with PASSWORD.
                json = "{  \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Log in to Snapvault\", \"Style\" : \"h3\"},{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Email\", \"Text\" : \""
                        + this.email
                        + "\", \"Tag\" : \"MAIL\", \"Editable\" : \"FALSE\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"TextField\", \"Placeholder\" : \"Password\", \"Tag\" : \"PASSWORD\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Forgot your password?\", \"Style\" : \"u\", \"Color\" : \"TITLE\", \"Tag\" : \"LOGIN_MAIL_NO_PASSWORD\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"SmallSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Log in\", \"Tag\" : \"DO_LOGIN\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\" }] }";
            }
            if (screenState == ScreenState.GIVE_OTP) {
                EventLogger.logEvent("ACCOUNT_SHOW_LOGIN_GIVEOTP");
                final String sentTo = Strings.localize("A code has been sent to");
                // The phone number is shown when it is set, and the quote-escaped email otherwise.
                // The hint text follows the same choice.
                String destination = this.phoneNumber;
                if (destination == null) {
                    destination = FormLayout.escapeQuotes(this.email);
                }
                String hint;
                if (this.phoneNumber != null) {
                    hint = Strings.localize("Check your messages app.");
                }
                else {
                    hint = Strings.localize("Please check your email and enter your code here.");
                }
                json = "{  \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Log in to Snapvault\", \"Style\" : \"h3\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + sentTo + "<br>" + destination + "<br>" + hint
                        + "\", \"TextColor\" : \"TEXT_BODY\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"PINField\", \"Tag\" : \"LOGIN_OTP\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + Strings.localize("Didn't get the code?") + " <u>" + Strings.localize("Try again")
                        + "</u>\", \"Tag\" : \"NO_OTP\" }] }";
            }
            // Clearing the Google token and photo id means a later AFTER_SIGNUP reports a fresh
            // method, not an earlier Google attempt.
            if (screenState == ScreenState.LOGIN) {
                this.googleToken = null;
                this.facebookPhotoId = null;
                EventLogger.logEvent("ACCOUNT_SHOW_LOGIN");
                final String noAccount = Strings.localize("Don't have an account?");
                final String joinNow = Strings.localize("Join now");
                new StringBuilder(", { \"Type\" : \"Text\", \"Text\" : \"").append(noAccount).append("<br><u>").append(joinNow)
                        .append("</u>\", \"Tag\" : \"SUBSCRIBE_BANNER\" }, { \"Type\" : \"BigSpace\" }");
                this.origin.contains("BUNDLE_LOGIN");
                json = "{ \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"<h3>"
                        + Strings.localize("Log in") + "</h3>" + Strings.localize("Log into your account from any device")
                        + "\" },{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"GoogleButton\", \"Text\" : \"Sign in with Google\", \"Color\" : \"Title\", \"BgColor\" : \"WHITE\", \"Tag\" : \"LOGIN_GOOGLE\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + Strings.localize("Don't have an account?") + "<br><a>" + Strings.localize("Join now")
                        + "</a>\", \"Tag\" : \"SUBSCRIBE_BANNER\" },{ \"Type\" : \"BigSpace\" }] }";
            }
            if (screenState == ScreenState.OLD_ACCOUNT_DEFAULT) {
                EventLogger.logEvent("ACCOUNT_SHOW_OLDACCOUNTPOPUP");
                final PrefsSection cloudPrefs = Prefs.get("Cloud");
                final JSONObject oldAccountInfo = cloudPrefs.getOldAccountInfo();
                final int oldAccountPopupCount = cloudPrefs.getOldAccountPopupCount();
                // start only picks this state when old-account info is non-null, and these reads
                // rely on that.
                final int extractedCount = oldAccountInfo.optInt("RealExtractedCount");
                final long lastLaunchDate = oldAccountInfo.optLong("LastLaunchDate");
                final String deviceBrand = getDeviceBrand(oldAccountInfo);
                final String firstName = oldAccountInfo.optString("FirstName", "");
                final String foundAccount = Strings.localize("We\u2019ve found a {APPNAME} account linked to your Google Play account.") + " "
                        + Strings.localize("It was last used on {DATE} on {DEVICE} device.") + " "
                        + Strings.localize("Enter your {APP} account");
                // Five or more extracted photos give the sentence with the count. For example, 12
                // becomes <r>12</r>, and fewer photos give the generic found-account sentence.
                // {DATE} comes from LastLaunchDate through ReferenceDateClock and is formatted
                // with the default date format. {DEVICE} and {APPNAME} are filled the same way.
                final String details = (extractedCount >= 5
                        ? Strings.localize("Your account already contains {NUMBER} photos and was last used on {DATE} on {DEVICE} device.")
                        .replace("{NUMBER}", String.format("<r>%d</r>", Integer.valueOf(extractedCount))) + " "
                        + Strings.localize("Enter your {APP} account to view your photos.") : foundAccount)
                        .replace("{DATE}", "<r>" + DateFormat.getDateInstance().format(ReferenceDateClock.toDate(lastLaunchDate)) + "</r>")
                        .replace("{DEVICE}", "<r>" + deviceBrand + "</r>").replace("{APPNAME}", BaseApplication.instance.getAppLabel());
                final String foundPhotos = firstName.length() > 0 ? "Hi {NAME}, we found your previously scanned photos."
                        : "Hi there, we found your previously scanned photos.";
                final String greeting = Strings.localize(extractedCount < 5
                        ? Strings.localize(firstName.length() == 0 ? "Hi there," : "Hi {NAME},") + " "
                        + Strings.localize("You\u2019ve been here before") : foundPhotos);
                final String title = firstName.length() > 0 ? greeting.replace("{NAME}", firstName) : greeting;
                // The don't-show link appears once the popup count reaches 3. For SIDEMENU or
                // LOGIN origins it is replaced by a Skip link.
                final String dontShow = oldAccountPopupCount >= 3
                        ? ", { \"Type\" : \"Text\", \"Text\" : \"Don't show this again\", \"Style\" : \"f\", \"Tag\" : \"OLDACCOUNT_DONT_SHOW\" }"
                        : "";
                json = "{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"Image\", \"MaxHeight\" : 0.22, \"KeepRatio\" : \"YES\", \"Image\" : \"fatboy.png\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + title
                        + "\", \"Style\" : \"h2\", \"ExtraSideMargins\" : \"YES\"},{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"ExtraSideMargins\" : \"YES\", \"Text\" : \""
                        + details
                        + "\", \"TextColor\" : \"TITLE\" },{ \"Type\" : \"HugeSpace\" }, { \"Type\" : \"ActionButton\", \"Text\" : \"Continue\", \"Tag\" : \"ENTER_OLD_ACCOUNT\" },{ \"Type\" : \"BigSpace\" } "
                        + (this.origin.equalsIgnoreCase("SIDEMENU") || this.origin.equalsIgnoreCase("LOGIN")
                        ? ", { \"Type\" : \"Text\", \"Text\" : \"Skip\", \"Style\" : \"f\", \"Tag\" : \"OLDACCOUNT_SKIP\" }"
                        : dontShow) + " ] }";
            }
            if (screenState == ScreenState.OLD_ACCOUNT_LOGIN) {
                EventLogger.logEvent("ACCOUNT_SHOW_OLDACCOUNTLOGIN");
                final JSONObject oldAccountInfo = Prefs.get("Cloud").getOldAccountInfo();
                final int extractedCount = oldAccountInfo.optInt("RealExtractedCount");
                final String firstName = oldAccountInfo.optString("FirstName", "");
                String greeting = Strings.localize(firstName.length() == 0 ? "Hi there," : "Hi {NAME},");
                final String restoreHint = Strings.localize("Click below to restore your account on this device.");
                // The greeting names the photo count only above 5. Exactly 5 gives just the name
                // greeting.
                if (extractedCount > 5) {
                    greeting = greeting + " "
                            + String.format(Strings.localize("we found %d photos belonging to you."), Integer.valueOf(extractedCount));
                }
                json = "{ \"CenterVertically\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"Image\", \"MaxHeight\" : 0.22, \"KeepRatio\" : \"YES\", \"Image\" : \"fatboy.png\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + FormLayout.escapeQuotes(firstName.length() > 0 ? greeting.replace("{NAME}", firstName) : greeting)
                        + "\", \"Style\" : \"h3\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \""
                        + restoreHint
                        + "\", \"ExtraSideMargins\" : \"YES\", \"Style\" : \"item\" },{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"MidSpace\" },{ \"Type\" : \"ActionButton\", \"Text\" : \"Continue\", \"Tag\" : \"ENTER_OLD_ACCOUNT\" },{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"BigSpace\" }, { \"Type\" : \"BigSpace\" }, { \"Type\" : \"BigSpace\" }, { \"Type\" : \"BigSpace\" } ] }";
            }
            if (screenState == ScreenState.SIGNUP) {
                this.googleToken = null;
                this.facebookPhotoId = null;
                json = "{ \"Scroll\" : [{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Finish registration\", \"Style\" : \"h3\"},{ \"Type\" : \"BigSpace\" },{ \"Type\" : \"GoogleButton\", \"Text\" : \"Sign up with Google\", \"Tag\" : \"LOGIN_GOOGLE\" },{ \"Type\" : \"BigSpace\" } ] }";
                // With a gift address pending, the Google signup form is replaced by the same
                // address form as USER_DETAILS.
                if (needsAddress) {
                    json = "{ \"Scroll\" : [ {\"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"" + ("<h3>"
                            + Strings.localize("Don't miss your gift") + "</h3><brs>"
                            + Strings.localize("Please fill in your shipping address to receive the free {GIFT}, delivered to your door, from Amazon."))
                            .replace("{GIFT}", StringsLocalizer.localize(CloudUploader.getGiftName(giftType))) + "\"}, " + buildGiftSection(giftType)
                            + "{ \"Type\" : \"BigSpace\"},{ \"Type\" : \"ActionButton\", \"Text\" : \"Done\", \"Tag\" : \"DO_ENTER_SHIPPING_ADDRESS\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\" },"
                            + (isBackupRecent()
                            ? "{ \"Type\" : \"MidSpace\"}, { \"Type\" : \"Button\", \"Align\" : \"CENTER\", \"Color\" : \"TEXT_SECONDARY\", \"Text\" : \"Later\", \"Style\" : \"u\", \"Tag\" : \"SHIPPING_LATER\" },"
                            : "") + " { \"Type\" : \"BigSpace\" }] }";
                }
            }
            FormLayout formLayout;
            // SETTINGS is the only state whose layout is not built from JSON.
            if (screenState == ScreenState.SETTINGS) {
                formLayout = AccountScreens.createAccountSettings(this.fragmentManager, this.getContext());
            }
            else {
                final String content = screenState == ScreenState.SHOW_ACCOUNT ? AccountScreens.buildAccountPage(this.accountStats) : json;
                formLayout = new FormLayout(this.getContext(), content, new TaggedHolder(5, this));
            }
            // The profile gets the album background and a check badge added by AccountScreens.
            if (screenState == ScreenState.SHOW_ACCOUNT) {
                formLayout.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_ALBUM_VIEW);
                AccountScreens.addCheckBadge(formLayout, this, activity);
            }
            final ScreenState showBenefits = ScreenState.SHOW_BENEFITS;
            final boolean onboarding = this.onboarding;
            // The benefits event is logged only outside onboarding. loadSkuList fills the list and
            // returns the default selection index. SKUs are loaded here only when billing is
            // already ready, and otherwise onBillingSetupFinished does it.
            if (screenState == showBenefits) {
                if (!onboarding) {
                    EventLogger.logEvent("SUBSCRIBE_SHOW_BENEFITS", "Origin", this.getFullOrigin(), "HeavyUser", isHeavyUser() ? 1 : 0, "WithLater", isBenefitsLockOrigin(this.origin) ? 1 : 0);
                }
                final ArrayList list = new ArrayList<>();
                final int defaultIndex = BaseApplication.instance.loadSkuList(this.origin, onboarding, list);
                (this.benefitsView = new BenefitScreen((FragmentActivity)this.getContext(), this, list, defaultIndex))
                        .setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                formLayout.addView(this.benefitsView);
                final BillingProxy billingProxy = this.billingProxy;
                if (billingProxy != null && billingProxy.isReady()) {
                    this.reloadOnetimeProduct();
                    this.benefitsView.loadSkus(billingProxy);
                }
            }
            // The old-account popup is drawn on white. Onboarding screens get no background at
            // all.
            if (screenState == ScreenState.OLD_ACCOUNT_DEFAULT) {
                formLayout.setBackgroundColor(Color.WHITE);
            }
            else if (onboarding) {
                formLayout.setBackground(null);
            }
            // Top padding of one toolbar height keeps the form below the toolbar. Onboarding and
            // benefits screens get none, so the toolbar lies over them, and createToolbar makes it
            // transparent for benefits.
            formLayout.setPadding(0, !onboarding && screenState != showBenefits ? BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height) : 0, 0, 0);
            // First screen: the views are added directly and transitioning is never set.
            if (this.currentScreen == null) {
                this.addView(formLayout);
                this.addView(newToolbar.getView());
                this.currentScreen = formLayout;
                this.toolbar = newToolbar;
                return;
            }
            // The old toolbar is re-added after the new form so it stays drawn above that form.
            // The new toolbar goes on top and fades in over 250 ms when the change is animated.
            this.removeView(this.toolbar.getView());
            if (screenTransition != ScreenTransition.NONE) {
                newToolbar.getView().setAlpha(0.0f);
                newToolbar.getView().animate().alpha(1.0f).setDuration(250L);
            }
            else {
                newToolbar.getView().setAlpha(1.0f);
            }
            this.transitioning = true;
            // Without animation, the old screen and toolbar are removed at once and transitioning
            // is cleared here. The animated branches below leave it set and hand the swap to
            // TransitionEndAction.
            if (screenTransition == ScreenTransition.NONE) {
                this.addView(formLayout);
                this.addView(this.toolbar.getView());
                this.addView(newToolbar.getView());
                this.removeView(this.currentScreen);
                this.removeView(this.toolbar.getView());
                this.currentScreen = formLayout;
                this.toolbar = newToolbar;
                this.transitioning = false;
                return;
            }
            if (screenTransition == ScreenTransition.FADE) {
                this.addView(formLayout);
                this.addView(this.toolbar.getView());
                this.addView(newToolbar.getView());
                formLayout.setAlpha(0.0f);
                // FADE stacks the new form on top and fades it in over 400 ms.
                formLayout.animate().alpha(1.0f).setDuration(400L).withEndAction(new TransitionEndAction(this, formLayout, newToolbar, 0));
                return;
            }
            if (screenTransition == ScreenTransition.PUSH_IN) {
                this.addView(formLayout);
                this.addView(this.toolbar.getView());
                this.addView(newToolbar.getView());
                // PUSH_IN starts the new form one width to the right while the old one slides a
                // quarter width left, both over 250 ms. On a 1080 px wide screen, the new form
                // starts at 1080 and the old one ends at -270.
                formLayout.setTranslationX(this.currentScreen.getWidth());
                this.currentScreen.animate().translationX(-this.currentScreen.getWidth() / 4).setDuration(250L);
                formLayout.animate().translationX(0.0f).setDuration(250L).withEndAction(new TransitionEndAction(this, formLayout, newToolbar, 1));
                return;
            }
            if (screenTransition == ScreenTransition.POP_OUT) {
                // POP_OUT inserts the new form at index 0, beneath the old one. It slides the new
                // form in from a quarter width left and pushes the old form out to the right.
                this.addView(formLayout, 0);
                this.addView(this.toolbar.getView());
                this.addView(newToolbar.getView());
                formLayout.setTranslationX(-this.currentScreen.getWidth() / 4);
                formLayout.animate().translationX(0.0f).setDuration(250L);
                this.currentScreen.animate().translationX(this.currentScreen.getWidth()).setDuration(250L)
                        .withEndAction(new TransitionEndAction(this, formLayout, newToolbar, 2));
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    @Override
    public final void reloadProducts() {
        // Keeps the product for the current one-time SKU only if the proxy reports it as one-time
        // in-app, and otherwise keeps the previous pendingProduct. An open benefits screen is then
        // updated through runOnUiThread.
        final String onetimeSku = BaseApplication.instance.findOnetimeSku(this.origin, this.onboarding);
        final PendingProduct product = this.billingProxy.getProduct(onetimeSku);
        if (BillingProxy.isOneTimeInApp(product)) {
            this.pendingProduct = product;
        }
        if (this.benefitsView != null) {
            final BenefitsTask task = new BenefitsTask(this, 4);
            this.activity.runOnUiThread(task);
        }
    }

    /**
     * Closes the dialog fragment tagged ACCOUNT, if one is present. For force-login origins it
     * clears both in-force-login prefs and logs a skip unless the origin contains VIP. A pending
     * terms acceptance is then handed to the host activity as a deep link and cleared. Exceptions
     * after the dismiss are swallowed.
     */
    public final void dismissAccount() {
        final DialogFragment dialog = (DialogFragment)this.fragmentManager.findFragmentByTag("ACCOUNT");
        if (dialog != null) {
            dialog.dismiss();
        }
        try {
            if (this.origin.toUpperCase(Locale.ROOT).contains("FORCELOGIN")) {
                final PrefsSection value = Prefs.get(null);
                value.remove("InForceLogin");
                value.remove("InVipForceLogin");
                value.flush();
                if (!this.origin.contains("VIP")) {
                    EventLogger.logEvent("FORCELOGIN_SKIP");
                }
            }
            if (this.acceptTermsPending) {
                final ColorizeMainActivity context = (ColorizeMainActivity)this.getContext();
                BaseApplication.requireInstance();
                context.handleDeepLink("colorize://acceptterms");
                this.acceptTermsPending = false;
            }
        }
        catch (Exception ex) {}
    }

    /**
     * Builds the "Ads are okay" label shown in the benefits toolbar. It has a full big-space gap
     * on the left, half of that on the right and before the arrow, and a rounded background with a
     * ripple.
     */
    public View getContinueWithAdsButton() {
        BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height);
        BaseApplication.getDimensionPixels(R.dimen.toolbar_icon_padding_vertical);
        final Context context = this.activity;
        final Label label = new Label(context, null);
        label.setColor(Color.WHITE);
        final int bigSpace = (int)context.getResources().getDimension(R.dimen.big_space);
        final int n = bigSpace / 2;
        label.setPadding(bigSpace, 0, n, 0);
        label.setGravity(Gravity.CENTER);
        final Drawable drawable = context.getDrawable(R.drawable.rounded_rectangle);
        // The tint and 1 dp stroke apply only when the drawable is a GradientDrawable. Stroke
        // color 0 is fully transparent.
        if (drawable instanceof GradientDrawable) {
            final GradientDrawable gradientDrawable = (GradientDrawable)drawable;
            gradientDrawable.setColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
            gradientDrawable.setStroke(Math.round(UiUtils.dipToPx(1.0f, context)), 0);
        }
        label.setBackground(UiUtils.createRippleDrawable(drawable, null, false));
        label.setText(StyledTextFormatter.formatText(Color.WHITE, Strings.localizeFormatted("Ads are okay"), "regular"));
        label.setCompoundDrawablesWithIntrinsicBounds(null, null, UiUtils.getTintedDrawable(R.drawable.action_arrow_right, Color.WHITE), null);
        label.setCompoundDrawablePadding(n);
        return label;
    }

    public String getOrigin() {
        return this.origin;
    }

    /**
     * On the handler's own thread the loading dialog closes immediately. From any other thread
     * BenefitsTask mode 2 is posted, so a worker thread can call this method.
     */
    public final void hideDialogsIfNeeded() {
        if (this.handler.getLooper() == Looper.myLooper()) {
            LoadingDialogFragment.dismissLoading(this.fragmentManager);
            return;
        }
        this.handler.post(new BenefitsTask(this, 2));
    }

    @Override
    public final void onPurchaseFailed(final int n, final int n2) {
        // Logs both failure codes as they are, with no retry or message.
        EventLogger.logEvent("SUBSCRIPTION_FAILED", "Code", n, "SubCode", n2);
    }

    /**
     * Moves on after a completed purchase or step. In onboarding, overlay fragments are removed,
     * and a free-trial popup is shown when the proxy's pending product has a trial period and no
     * gift applies. Outside onboarding, a Google token is registered and the flow goes to
     * AFTER_SIGNUP. With no mail, Google mail or phone it goes to SIGNUP, with a gift address
     * still missing it goes to USER_DETAILS, and otherwise to AFTER_SIGNUP.
     */
    public final void advanceOnboarding() {
        final boolean onboarding = this.onboarding;
        final boolean b = false;
        if (onboarding) {
            ((ColorizeMainActivity)this.getContext()).removeOverlayFragments();
            final PendingProduct product = this.billingProxy.pendingProduct;
            if (product != null && !"".equals(product.getTrialPeriod()) && !CloudUploader.hasGift()) {
                // The trial length is formatted as a plain number with the default locale, so 7
                // days gives "7".
                final String replace = Strings.localize("Access without limits for {DAYS} days free and see all that {APP} has to offer.").replace("{DAYS}", String.format(Locale.getDefault(), "%d", Integer.valueOf(product.getTrialDays())));
                BaseApplication.instance.getStore();
                new PopupFragment(R.drawable.main_slider, "You\u2019re about to start your free trial", replace, "Continue", null, null, 112).showInManager(this.fragmentManager);
            }
            return;
        }
        if (this.googleToken != null) {
            final String facebookPhotoId = this.facebookPhotoId;
            if (facebookPhotoId != null) {
                Prefs.get("Cloud").putString("UserFBPhoto", facebookPhotoId);
            }
            // The token is registered on a thread named RegisterGoogleToken. This path skips the
            // shipping-address check.
            new Thread(new TokenRegistrationTask(this.googleToken, 0), "RegisterGoogleToken").start();
            this.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
            return;
        }
        if (CloudUploader.getUserMail().length() <= 0 && Prefs.get("Cloud").getString("GoogleMail", "").length() <= 0 && CloudUploader.getUserPhone().length() <= 0) {
            this.changeState(ScreenState.SIGNUP, ScreenTransition.PUSH_IN);
            return;
        }
        // Uses the same address rule as changeState, with DEFAULT suppressing it, but without the
        // FILL_ADDRESS override.
        boolean b2 = b;
        if (!CloudUploader.hasShippingAddress()) {
            b2 = b;
            if (CloudUploader.hasGift()) {
                b2 = true;
            }
        }
        boolean b3 = b2;
        if (this.origin.equalsIgnoreCase("DEFAULT")) {
            b3 = false;
        }
        if (b3) {
            this.changeState(ScreenState.USER_DETAILS, ScreenTransition.PUSH_IN);
            return;
        }
        this.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
    }

    /**
     * Dispatches the tag strings from form elements. The checks are separate ifs compared without
     * case, not one else chain, so the code after a matching branch still runs. Only INHERITORS
     * and DO_VIP_SETTINGS share an if/else. The final SHOW_ACCOUNT check reads state after any
     * branch has changed it.
     */
    public final void handleAction(final String action) {
        Log.d("devlog", "action:" + action);
        if (action.equalsIgnoreCase("DO_ENTER_SHIPPING_ADDRESS")) {
            // These five keys are the tags that buildGiftSection places in the address form. A
            // worker thread submits the values after dismissDialogs.
            final String mail = this.currentScreen.getFieldValue("MAIL");
            final String firstName = this.currentScreen.getFieldValue("FIRST_NAME");
            final String lastName = this.currentScreen.getFieldValue("LAST_NAME");
            final String country = this.currentScreen.getFieldValue("ADDRESS_COUNTRY");
            final String address = this.currentScreen.getFieldValue("ADDRESS_FIELD");
            this.dismissDialogs();
            new Thread(new BackgroundTask(this, address, country, firstName, lastName, mail, 0)).start();
        }
        if (action.equalsIgnoreCase("SHIPPING_LATER")) {
            EventLogger.logEvent("ACCOUNT_SHIPPING_LATER");
            this.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("DO_UNSUBSCRIBE")) {
            this.dismissAccount();
            PromptUtils.showManageSubscription((FragmentActivity)this.getContext());
        }
        if (action.equalsIgnoreCase("SUPPORT")) {
            PromptUtils.sendSupportEmail((ColorizeMainActivity)this.getContext(), false);
        }
        // Hands login to the host activity through a deep link and marks the tutorial as shown.
        if (action.equalsIgnoreCase("DO_ONBOARD_LOGIN")) {
            final ColorizeMainActivity context = (ColorizeMainActivity)this.getContext();
            BaseApplication.requireInstance();
            context.handleDeepLink("colorize://login");
            EventLogger.logEvent("ONBOARD_LOGIN");
            OnBoardFragment.markTutorialShown();
        }
        if (action.equalsIgnoreCase("FINISH_REG")) {
            EventLogger.logEvent("ACCOUNT_FIX_MISSING_INFO");
            this.changeState(ScreenState.SIGNUP, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("DO_ONBOARD_SKIP")) {
            final ColorizeMainActivity context = (ColorizeMainActivity)this.getContext();
            BaseApplication.requireInstance();
            context.handleDeepLink("colorize://onboardpurchaseskip");
        }
        // DO_SETTINGS, GO_LOGIN and DO_VIEW_SUBSCRIPTION are ignored during an animated swap, as
        // changeState would ignore them anyway.
        if (action.equalsIgnoreCase("DO_SETTINGS") && !this.transitioning) {
            this.changeState(ScreenState.SETTINGS, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("DO_UPGRADE")) {
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("INHERITORS")) {
            final InheritorsDialog dialog = new InheritorsDialog();
            dialog.billing = this.billingProxy;
            // Product details are fetched only when neither the inheritors nor the VIP purchase is
            // recorded. The dialog opens either way.
            if (!CloudUploader.isEventEnabled("ACCOUNT_INHERITORS_PURCHASED") && !CloudUploader.isEventEnabled("SUBSCRIBE_VIP_PURCHASE_DONE")) {
                dialog.billing.queryProductDetails(Collections.singletonList("android_lite_inheritors"), "inapp", new TaskRunner4(9, dialog));
            }
            dialog.show(((FragmentActivity)this.getContext()).getSupportFragmentManager(), "Inheritors");
        }
        else if (action.equalsIgnoreCase("DO_VIP_SETTINGS")) {
            final ColorizeMainActivity context = (ColorizeMainActivity)this.getContext();
            BaseApplication.requireInstance();
            context.handleDeepLink("colorize://vipsettings");
        }
        if (action.equalsIgnoreCase("TERMS")) {
            final FragmentActivity hostActivity = (FragmentActivity)this.getContext();
            EventLogger.logEvent("SUBSCRIBE_SHOW_TERMS");
            new TermsAndPrivacyDialog().show(hostActivity.getSupportFragmentManager(), "TERMS");
        }
        if (action.equalsIgnoreCase("LOGIN_PHONE")) {
            final String phone = this.currentScreen.getFieldValue("LOGIN_PHONE");
            final String selectedCountryCode = this.currentScreen.getSelectedCountryCode();
            // Numbers shorter than 5 characters are rejected before any work starts. For example,
            // "1234" only shows the error.
            if (TextUtils.isEmpty(phone) || phone.length() < 5) {
                PopupFragment.showErrorDialog((Activity)this.getContext(), "Something isn\u2019t quite right with the number you entered. Please try again.");
            }
            else {
                this.dismissDialogs();
                new Thread(new RunnableTask2(this, selectedCountryCode, phone, 1)).start();
            }
        }
        if (action.equalsIgnoreCase("LOGIN_MAIL")) {
            final String loginMail = this.currentScreen.getFieldValue("LOGIN_MAIL");
            if (!isValidEmail(loginMail)) {
                PopupFragment.showErrorDialog((Activity)this.getContext(), "Looks like the email you entered isn\u2019t valid. Please make sure it includes (@) and (.com) etc.");
            }
            else {
                // The email is stored before the check runs, so the password and OTP screens that
                // may follow display it.
                this.email = loginMail;
                this.dismissDialogs();
                new Thread(new EmailCheckTask(this, loginMail, 0)).start();
            }
        }
        if (action.equalsIgnoreCase("SIGNUP_MAIL")) {
            final String signupMail = this.currentScreen.getFieldValue("SIGNUP_MAIL");
            if (!isValidEmail(signupMail)) {
                PopupFragment.showErrorDialog((Activity)this.getContext(), "Looks like the email you entered isn\u2019t valid. Please make sure it includes (@) and (.com) etc.");
            }
            else {
                this.email = signupMail;
                this.dismissDialogs();
                new Thread(new TaskRunner2(2, this, signupMail, false)).start();
            }
        }
        if (action.equalsIgnoreCase("LOGIN_MAIL_NO_PASSWORD")) {
            this.dismissDialogs();
            new Thread(new BenefitsTask(this, 0)).start();
        }
        if (action.equalsIgnoreCase("AFTER_WOO_HOO")) {
            this.dismissAccount();
        }
        if (action.equalsIgnoreCase("GO_LOGIN") && !this.transitioning) {
            this.changeState(ScreenState.LOGIN, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("SUBSCRIBE_BANNER")) {
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("DO_VIEW_SUBSCRIPTION") && !this.transitioning) {
            this.changeState(ScreenState.UNSUBSCRIBE, ScreenTransition.PUSH_IN);
        }
        if (action.equalsIgnoreCase("DO_LOGIN")) {
            // The MAIL field here is the read-only copy of the email on the GIVE_PASSWORD screen.
            this.login(this.currentScreen.getFieldValue("MAIL"), this.currentScreen.getFieldValue("PASSWORD"), null, null, null);
        }
        if (action.equalsIgnoreCase("FORCELOGIN_SEND_AGAIN")) {
            // Clearing otpSent makes the rebuilt FORCELOGIN screen show the email field again. The
            // FADE transition replaces the PIN screen in place.
            this.otpSent = false;
            this.otpRetry = true;
            this.changeState(ScreenState.FORCELOGIN, ScreenTransition.FADE);
        }
        if (action.equalsIgnoreCase("FORCELOGIN_NEW_MAIL")) {
            final String newMail = this.currentScreen.getFieldValue("FORCELOGIN_NEW_MAIL");
            final BenefitsTask onSuccess = new BenefitsTask(this, 6);
            final BenefitsTask onFailure = new BenefitsTask(this, 7);
            // Reuses the static email login with loading shown and force off. BenefitsTask mode 6
            // runs on success and mode 7 runs when the mail is taken.
            loginWithEmail(this.activity, onSuccess, onFailure, newMail, "FORCELOGIN", false, true);
        }
        if (action.equalsIgnoreCase("CHECK_FORCELOGIN_OTP")) {
            final String otp = this.currentScreen.getFieldValue("CHECK_FORCELOGIN_OTP");
            final Activity activity = (Activity)this.getContext();
            this.dismissDialogs();
            new Thread(new RunnableTask2(this, otp, activity, 5)).start();
        }
        if (action.equalsIgnoreCase("LOGIN_OTP")) {
            // Passes both the email and the phone number with the code, and a null password.
            this.login(this.email, null, this.phoneNumber, this.currentScreen.getFieldValue("LOGIN_OTP"), null);
        }
        if (action.equalsIgnoreCase("ENTER_OLD_ACCOUNT")) {
            // Only the stored old-account info is passed, which switches login to the old-account
            // path.
            this.login(null, null, null, null, Prefs.get("Cloud").getOldAccountInfo());
        }
        if (action.equalsIgnoreCase("OLDACCOUNT_SKIP")) {
            EventLogger.logEvent("OLDACCOUNT_SKIP");
            // Skipping returns to LOGIN for a LOGIN origin, and to the benefits screen otherwise.
            if (this.origin.equalsIgnoreCase("LOGIN")) {
                this.changeState(ScreenState.LOGIN, ScreenTransition.PUSH_IN);
            }
            else {
                this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
            }
        }
        if (action.equalsIgnoreCase("OLDACCOUNT_DONT_SHOW")) {
            this.dismissAccount();
            EventLogger.logEvent("OLDACCOUNT_DONT_SHOW");
        }
        if (action.equalsIgnoreCase("LOGIN_GOOGLE")) {
            EventLogger.logEvent("LOGIN_GOOGLE");
            // Signing out first clears the cached Google account, so the sign-in intent offers a
            // choice again. Request code 445 is the one handleActivityResult accepts.
            final GoogleSignInClient googleSignIn = this.googleSignIn;
            googleSignIn.signOut();
            final Intent signInIntent = googleSignIn.getSignInIntent();
            ((BaseActivity)this.getContext()).startActivityForResult(signInIntent, 445);
        }
        if (action.equalsIgnoreCase("DO_SUBSCRIBE")) {
            this.currentScreen.getFieldValue("MAIL");
            // Saves the names and password asynchronously and moves to AFTER_SIGNUP without
            // waiting for the result.
            final String firstName = this.currentScreen.getFieldValue("FIRST_NAME");
            final String lastName = this.currentScreen.getFieldValue("LAST_NAME");
            final String password = this.currentScreen.getFieldValue("PASSWORD");
            try {
                final JSONObject value = new JSONObject();
                value.put("FirstName", firstName);
                value.put("LastName", lastName);
                value.put("Password", password);
                this.userStore.updateUserDetailsAsync(value);
                this.changeState(ScreenState.AFTER_SIGNUP, ScreenTransition.PUSH_IN);
            }
            catch (Exception arg) {
                Log.d("devlog", arg.toString());
            }
        }
        if (action.equalsIgnoreCase("DO_SUBSCRIBE_PHONE")) {
            this.submitSignup(this.currentScreen.getFieldValue("MAIL"), this.currentScreen.getFieldValue("FIRST_NAME"), this.currentScreen.getFieldValue("LAST_NAME"));
        }
        if (action.equalsIgnoreCase("DO_BENEFITS_SKIP")) {
            this.dismissAccount();
        }
        if (action.equalsIgnoreCase("NO_OTP")) {
            // handleBack from GIVE_OTP fades back to LOGIN. Called from another state, it follows
            // the rules of that state.
            this.otpRetry = true;
            this.handleBack();
        }
        if (action.equalsIgnoreCase("DO_ADD_EXTENSION")) {
            // The origin is replaced before the state change, so the SKU list and the benefits
            // event use ADD_EXTENSION.
            this.origin = "ADD_EXTENSION";
            this.changeState(ScreenState.SHOW_BENEFITS, ScreenTransition.PUSH_IN);
        }
        // Change-password is honored only while the profile screen is showing, and failures are
        // ignored.
        if (this.state == ScreenState.SHOW_ACCOUNT) {
            final BaseActivity baseActivity = (BaseActivity)this.getContext();
            try {
                if (action.equalsIgnoreCase("CHANGE_PASSWORD")) {
                    AccountScreens.showChangePasswordDialog(baseActivity);
                }
            }
            catch (Exception ex) {}
        }
    }

    public final void launchPurchase(final PendingProduct pendingProduct) {
        try {
            // The gift code of the product is stored before the purchase starts, under
            // LastPurchaseSKUWithGift2. ONBOARD purchases also log the power event and an
            // app-events call, whose own failures go to Crashlytics.
            Prefs.get(null).putInt(pendingProduct.getGiftCode(), "LastPurchaseSKUWithGift2");
            EventLogger.logEvent("SUBSCRIPTION_START_PURCHASE", "Origin", this.origin, "ProductSKU", pendingProduct.details.getProductId());
            if (this.origin.equals("ONBOARD")) {
                EventLogger.logEvent("DORDANOR_POWER_EVENT");
                if (EventLogger.getAnalytics() != null) {
                    final AppEventsLogger tracker = EventLogger.getAnalytics();
                    {
                        try {
                            tracker.logEvent("fb_mobile_add_to_wishlist");
                        }
                        catch (Throwable t) {
                            FirebaseCrashlytics.getInstance().recordException(t);
                        }
                    }
                }
            }
            this.launchBillingFlow(pendingProduct);
        }
        catch (Exception ex) {
            Log.w("SnapvaultBilling", "Unable to launch billing flow ", ex);
            PopupFragment.showErrorDialog((Activity)this.getContext(), ex.getLocalizedMessage());
        }
    }

    /**
     * Does nothing unless billing is ready. It looks up the product in order: the current
     * pendingProduct when its id matches the SKU (ignoring case), then the proxy's cached product,
     * then a fresh query with EmailCheckTask mode 1 as the callback for that SKU.
     */
    public final void purchaseProduct(final String s) {
        final BillingProxy billingProxy = this.billingProxy;
        if (billingProxy != null && billingProxy.isReady()) {
            final PendingProduct pendingProduct = this.pendingProduct;
            if (pendingProduct != null && pendingProduct.details.getProductId().equalsIgnoreCase(s)) {
                this.launchPurchase(this.pendingProduct);
                return;
            }
            final PendingProduct product = billingProxy.getProduct(s);
            if (product != null) {
                this.launchPurchase(product);
                return;
            }
            final List list = Collections.singletonList(s);
            final EmailCheckTask callback = new EmailCheckTask(this, s, 1);
            Log.d("SnapvaultBillingProxy", "SnapvaultBillingProxy.loadProductDetailsAllTypes");
            // Tries subscriptions first, then falls back to the other product types
            billingProxy.queryProductDetails(list, "subs", new TaskRunnable2(billingProxy, list, callback, 27));
        }
    }

    public final void launchBillingFlow(final PendingProduct pendingProduct) {
        // Any response code other than 0 shows an error popup with the full result text. No retry
        // is made.
        final BillingResult result = this.billingProxy.launchBillingFlow((Activity)this.getContext(), pendingProduct, null);
        Log.d("SnapvaultBilling", "launchBillingFlow result " + result.getResponseCode() + " / " + result.getDebugMessage());
        if (result.getResponseCode() != 0) {
            PopupFragment.showErrorDialog((Activity)this.getContext(), "Error launching purchase: " + result.toString());
        }
    }

    /**
     * A non-null oldAccount marks an old-account login. It changes only the event name here and is
     * passed through to AccountLoginTask.
     */
    public final void login(final String mail, final String password, final String phone, final String otp, final JSONObject oldAccount) {
        // Loading is handled and the keyboard is hidden before the login thread starts. The event
        // name shows whether this is an old-account login.
        this.dismissDialogs();
        this.currentScreen.clearFocus();
        ((InputMethodManager)this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.getWindowToken(), 0);
        EventLogger.logEvent((oldAccount != null) ? "OLDACCOUNT_LOGIN_ATTEMPT" : "ACCOUNT_LOGIN_ATTEMPT", "Origin", this.origin);
        // LoginTask gets this view and all five values unchanged. Exactly which of them are null
        // tells it the login kind.
        new Thread(new LoginTask(this, mail, password, phone, otp, oldAccount)).start();
    }

    @Override
    public final void onAttachedToWindow() {
        // The receiver is registered only while the view is attached, matching the unregister in
        // onDetachedFromWindow.
        super.onAttachedToWindow();
        final LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(this.getContext());
        final IntentFilter filter = new IntentFilter("com.dordanor.refresh_menu");
        dispatcher.registerReceiver(this.refreshReceiver, filter);
    }

    @Override
    public final void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(this.getContext()).unregisterReceiver(this.refreshReceiver);
        super.onDetachedFromWindow();
    }

    /**
     * Inflates the toolbar and binds its back, center and right children. missingId tracks which
     * child is being looked up, so a layout without the right container fails with a message
     * naming that id. It then picks the close or back icon, the title or logo, the extra buttons
     * and the visibility for the given state.
     */
    public final AccountToolbarBinding createToolbar(final ScreenState screenState, final boolean needsAddress) {
        final View inflate = LayoutInflater.from(this.getContext()).inflate(R.layout.account_view_toolbar, null, false);
        int missingId = R.id.back;
        final ImageView backButton = (ImageView)ViewBindings.findChildViewById(inflate, R.id.back);
        if (backButton != null) {
            missingId = R.id.center;
            final FrameLayout centerContainer = (FrameLayout)ViewBindings.findChildViewById(inflate, R.id.center);
            if (centerContainer != null) {
                missingId = R.id.right;
                final FrameLayout rightContainer = (FrameLayout)ViewBindings.findChildViewById(inflate, R.id.right);
                if (rightContainer != null) {
                    final View root = (ConstraintLayout)inflate;
                    final AccountToolbarBinding binding = new AccountToolbarBinding();
                    binding.root = root;
                    binding.backButton = backButton;
                    binding.rightContainer = rightContainer;
                    final ScreenState signup = ScreenState.SIGNUP;
                    final boolean onboarding = this.onboarding;
                    boolean closeButton;
                    // Signup, after-signup, onboarding, profile and old-account popup screens
                    // close the dialog. Other states start with the back arrow, and the checks
                    // below can still switch to close.
                    if (screenState != signup && screenState != ScreenState.AFTER_SIGNUP && !onboarding && screenState != ScreenState.SHOW_ACCOUNT && screenState != ScreenState.OLD_ACCOUNT_DEFAULT) {
                        closeButton = false;
                    }
                    else {
                        closeButton = true;
                    }
                    final ScreenState login = ScreenState.LOGIN;
                    if (screenState == login && this.origin.contains("BUNDLE_LOGIN")) {
                        closeButton = true;
                    }
                    final ScreenState showBenefits = ScreenState.SHOW_BENEFITS;
                    String addressTitle = null;
                    // Benefits screens close unless the origin is TAB or a bundle-login listener
                    // is set.
                    if (screenState == showBenefits && !this.origin.equalsIgnoreCase("TAB") && this.bundleLoginListener == null) {
                        closeButton = true;
                    }
                    final ScreenState settings = ScreenState.SETTINGS;
                    if (screenState == settings && this.origin.equalsIgnoreCase("SETTINGS")) {
                        closeButton = true;
                    }
                    if (needsAddress && (screenState == ScreenState.USER_DETAILS || screenState == signup) && this.origin.equalsIgnoreCase("FILL_ADDRESS")) {
                        closeButton = true;
                    }
                    this.closeButtonShown = closeButton;
                    // SETTINGS always shows the back arrow, even when closeButtonShown is true for
                    // a SETTINGS origin.
                    backButton.setImageResource(screenState != settings && closeButton ? R.drawable.navigation_close : R.drawable.navigation_back);
                    backButton.setImageTintList(ColorStateList.valueOf(screenState == showBenefits ? Color.WHITE : StyleGuide.COLOR.TITLE));
                    int titleColor = StyleGuide.COLOR.TITLE;
                    final ScreenState forceLogin = ScreenState.FORCELOGIN;
                    // INVISIBLE hides the back button on force-login but keeps its space, so the
                    // title stays centered.
                    if (screenState == forceLogin) {
                        backButton.setVisibility(View.INVISIBLE);
                    }
                    // null title shows the logo instead of a text title
                    String title = "";
                    // Address forms get an empty text title instead of the logo. While a backup
                    // started recently, their back button is hidden unless the origin is
                    // FILL_ADDRESS.
                    if (needsAddress && (screenState == ScreenState.USER_DETAILS || screenState == signup)) {
                        if (!this.origin.equalsIgnoreCase("FILL_ADDRESS") && isBackupRecent()) {
                            backButton.setVisibility(View.INVISIBLE);
                        }
                        addressTitle = "";
                    }
                    if (screenState == settings) {
                        titleColor = StyleGuide.COLOR.TEXT_BODY;
                        title = "Settings";
                    }
                    else if (screenState == showBenefits) {
                        backButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                        backButton.setBackgroundResource(R.drawable.icon_bg_cirlce);
                    }
                    else if (screenState == ScreenState.SHOW_ACCOUNT) {
                        titleColor = StyleGuide.COLOR.TEXT_BODY;
                        title = "Profile";
                    }
                    else if (screenState != forceLogin) {
                        // Bundle login adds an underlined Skip button on the right, and
                        // NavClickListener mode 1 handles it.
                        if (screenState == login && this.origin.contains("BUNDLE_LOGIN")) {
                            final Button button = new Button(this.getContext());
                            button.setAllCaps(false);
                            button.setBackgroundColor(Color.TRANSPARENT);
                            button.setPadding(0, 0, 0, 0);
                            rightContainer.addView(button);
                            rightContainer.setVisibility(View.VISIBLE);
                            button.setClickable(true);
                            button.setText(StyledTextFormatter.formatText(titleColor, Strings.localize("Skip"), "u"));
                            button.setOnClickListener(new NavClickListener(this, 1));
                        }
                        title = addressTitle;
                    }
                    // Force-login benefits hide the close button and mark it as not shown. A
                    // ToolbarHideTask is posted to run 60 seconds later.
                    if (screenState == showBenefits && this.origin.contains("FORCELOGIN")) {
                        backButton.setVisibility(View.INVISIBLE);
                        backButton.setImageResource(R.drawable.navigation_close);
                        backButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                        this.closeButtonShown = false;
                        backButton.postDelayed(new ToolbarHideTask(binding, 0), 60000L);
                    }
                    if (title != null) {
                        final TextView textView = new TextView(this.getContext());
                        textView.setText(Strings.localize(title));
                        textView.setTextAppearance(R.style.textItem);
                        textView.setTextColor(titleColor);
                        textView.setGravity(Gravity.CENTER);
                        centerContainer.addView(textView);
                        centerContainer.setVisibility(View.VISIBLE);
                    }
                    else {
                        final ImageView logoView = new ImageView(this.getContext());
                        logoView.setImageDrawable(ContextCompat.getDrawable(this.getContext(), 2131230894));
                        logoView.setScaleType(ImageView.ScaleType.CENTER);
                        centerContainer.addView(logoView);
                        centerContainer.setVisibility(View.VISIBLE);
                    }
                    // These screens draw their own backgrounds, so the toolbar lets them show
                    // through.
                    if (screenState == showBenefits || screenState == ScreenState.OLD_ACCOUNT_DEFAULT || screenState == ScreenState.OLD_ACCOUNT_LOGIN) {
                        root.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Lock origins show the "Ads are okay" button in place of anything else on the
                    // right. The back button is removed with GONE unless the origin is exactly the
                    // name of CAMERAROLL, VIEWALBUM, SHARE or COLORIZE.
                    if (screenState == showBenefits && isBenefitsLockOrigin(this.origin)) {
                        final View continueWithAdsButton = this.getContinueWithAdsButton();
                        rightContainer.removeAllViews();
                        rightContainer.addView(continueWithAdsButton);
                        rightContainer.setVisibility(View.VISIBLE);
                        final String origin = this.origin;
                        if (origin != null && !origin.equals(ScreenVariant.CAMERAROLL.name()) && !this.origin.equals(ScreenVariant.VIEWALBUM.name())
                                && !this.origin.equals(ScreenVariant.SHARE.name()) && !this.origin.equals(ScreenVariant.COLORIZE.name())) {
                            backButton.setVisibility(View.GONE);
                        }
                        continueWithAdsButton.setOnClickListener(new NavClickListener(this, 0));
                        // The delay in seconds comes from A/B prefs: the DEFAULT value for DEFAULT
                        // origins and the LOCKS value for the four album and tool origins. A delay
                        // of 5 hides the button and posts ToolbarHideTask mode 1 after 5000 ms,
                        // while 0 shows it at once.
                        int delaySeconds;
                        if (this.origin.contains("DEFAULT")) {
                            delaySeconds = Prefs.get("ABTests").getInt(0, "DEFAULT_BENEFITS_DELAY_SKIP");
                        }
                        else if (!this.origin.equalsIgnoreCase("NEWALBUM") && !this.origin.equalsIgnoreCase("VIEWALBUM")
                                && !this.origin.equalsIgnoreCase("COLORIZE") && !this.origin.equalsIgnoreCase("SHARPY")) {
                            delaySeconds = 0;
                        }
                        else {
                            delaySeconds = Prefs.get("ABTests").getInt(0, "LOCKS_BENEFITS_DELAY_SKIP");
                        }
                        if (delaySeconds > 0) {
                            rightContainer.setVisibility(View.INVISIBLE);
                            rightContainer.postDelayed(new ToolbarHideTask(binding, 1), delaySeconds * 1000);
                        }
                    }
                    // The toolbar stays in the layout but is hidden on the restore screen and
                    // during onboarding.
                    if (screenState == ScreenState.OLD_ACCOUNT_LOGIN || onboarding) {
                        root.setVisibility(View.INVISIBLE);
                    }
                    // The click listener captures the state this toolbar was built for, not
                    // whatever state is current when it is clicked.
                    backButton.setOnClickListener(new ActionClickListener2(0, this, screenState));
                    root.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, BaseApplication.getDimensionPixels(R.dimen.toolbar_default_height)));
                    return binding;
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(missingId)));
    }

    /**
     * A purchase whose products do not include the pending product's id is recorded in Crashlytics
     * as a non-fatal exception, and handling continues. DispatchRunnable3 is posted at once and
     * DelayedRunnable 4 seconds later.
     */
    @Override
    public final void onPurchaseCompleted(final Purchase purchase) {
        final BillingProxy billingProxy = this.billingProxy;
        final PendingProduct pendingProduct = billingProxy.pendingProduct;
        if (pendingProduct == null || !purchase.getProducts().contains(pendingProduct.details.getProductId())) {
            final FirebaseCrashlytics tracker = FirebaseCrashlytics.getInstance();
            final RuntimeException ex = new RuntimeException("Invalid LastPurchase data");
            final HashMap<String, String> customData = new HashMap<>();
            customData.put("ProductId", pendingProduct != null ? pendingProduct.details.getProductId() : "Null");
            customData.put("PurchaseIds", String.join(",", purchase.getProducts()));
            tracker.recordException(ex);
        }
        Log.d("SnapvaultBilling", "Handling purchase " + purchase);
        int onetimeLength = 0;
        final DispatchRunnable3 task = new DispatchRunnable3(0, this, purchase);
        final Handler handler = this.handler;
        handler.post(task);
        handler.postDelayed(new DelayedRunnable(1), 4000L);
        try {
            // A one-time purchase logs ONETIME_PLAN_ followed by the parsed length, so
            // ONETIME_PLAN_3 when the parser returns 3. Year extensions skip the purchase-done and
            // Adjust events. Both one-time and year-extension purchases are consumed, and a
            // failure there is only logged.
            final boolean oneTimeInApp = BillingProxy.isOneTimeInApp(billingProxy.pendingProduct);
            final boolean yearExt = BillingProxy.isYearExt(billingProxy.pendingProduct);
            if (oneTimeInApp) {
                onetimeLength = BillingProxy.parseSubscriptionYears(billingProxy.pendingProduct.details.getProductId());
                final Locale locale = Locale.ROOT;
                EventLogger.logEvent("ONETIME_PLAN_" + onetimeLength);
            }
            if (!yearExt) {
                EventLogger.logEvent("SUBSCRIBE_PURCHASE_DONE", "Origin", this.getFullOrigin(), "SKU", billingProxy.pendingProduct.details.getProductId(), "HeavyUser", isHeavyUser() ? 1 : 0,
                        "IsOnetime", oneTimeInApp, "OnetimeLength", onetimeLength);
                Adjust.trackEvent(new AdjustEvent("ADJUST_EVENT_TOKEN"));
            }
            if (oneTimeInApp || yearExt) {
                try {
                    billingProxy.consumePurchase(purchase);
                }
                catch (Exception ex2) {
                    Log.w("SnapvaultBilling", "Error consuming purchase: " + ex2.getMessage());
                }
            }
        }
        catch (Exception obj) {
            Log.w("SnapvaultBilling", "Error Logging purchase: " + obj.getMessage());
            FirebaseCrashlytics.getInstance().recordException(obj);
        }
    }

    @Override
    public final void onProductLoadFailed(final BillingResult billingResult) {
        // Does nothing when no benefits screen is open. Otherwise it logs SKU_LOAD_FAILED with the
        // response code and debug message, then rewires the confirm button to ButtonClickListener
        // mode 2. BenefitScreenTask mode 2 is posted only when some SKUs did load.
        final BenefitScreen benefitsView = this.benefitsView;
        if (benefitsView != null) {
            final Object[] params = new Object[4];
            params[0] = "Response";
            final int responseCode = billingResult.getResponseCode();
            Log.w("BenefitScreen", "Unable to load SKU info " + responseCode);
            try {
                params[1] = responseCode;
                params[2] = "Message";
                params[3] = billingResult.getDebugMessage();
                EventLogger.logEvent("SKU_LOAD_FAILED", params);
            }
            catch (Exception e) {}
            benefitsView.confirmButton.setOnClickListener(new ButtonClickListener(benefitsView, 2));
            benefitsView.post(new BenefitScreenTask(benefitsView, 1));
            if (!benefitsView.skus.isEmpty()) {
                benefitsView.post(new BenefitScreenTask(benefitsView, 2));
            }
        }
    }

    public final void handleActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // Only the Google sign-in request code 445 is handled. Other results are ignored here.
        if (requestCode == 445) {
            final GoogleSignInResult parse = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
            final Status status = parse.getStatus();
            final GoogleSignInAccount account = parse.getSignInAccount();
            // Without an account, the status is logged and status code 7 shows the connection
            // message. A bundle-login listener is told the login was cancelled.
            if (account == null) {
                EventLogger.logEvent("LOGIN_GOOGLE_FAILED", "Result", status.toString());
                Log.d("devlog", "Google login failed: " + status.toString());
                if (status.getStatusCode() == 7) {
                    PopupFragment.showErrorDialog(this.activity, "Check your internet connection and try again.");
                }
                final BundleLoginListener bundleLoginListener = this.bundleLoginListener;
                if (bundleLoginListener != null) {
                    bundleLoginListener.onCancelled();
                }
            }
            else {
                // On success the email, ID token and account go to BackgroundTask4 on a new
                // thread, after loading is handled.
                final String mail = account.getEmail();
                EventLogger.logEvent("LOGIN_GOOGLE_SUCCESS");
                Log.d("devlog", "Google login: " + mail);
                final String idToken = account.getIdToken();
                this.dismissDialogs();
                new Thread(new BackgroundTask4(this, mail, idToken, account, 0)).start();
            }
        }
    }

    /**
     * Returns false only on the profile screen, so the caller can close the dialog. FORCELOGIN,
     * and benefits opened with a FORCELOGIN origin, swallow back by returning true and doing
     * nothing. The password and OTP screens fade back to LOGIN. Settings, details, benefits and
     * unsubscribe pop out to the profile, or benefits pop out to LOGIN for bundle login. Any other
     * state returns true without changing.
     */
    public final boolean handleBack() {
        final ScreenState state = this.state;
        final ScreenState login = ScreenState.LOGIN;
        if (state == login) {
            // Leaving LOGIN hides any loading dialog left by a login after 500 ms, then pops back
            // to the profile screen.
            this.postDelayed(new BenefitsTask(this, 2), 500L);
            this.changeState(ScreenState.SHOW_ACCOUNT, ScreenTransition.POP_OUT);
            return true;
        }
        if (state != ScreenState.FORCELOGIN) {
            final ScreenState showBenefits = ScreenState.SHOW_BENEFITS;
            if (state != showBenefits || !this.origin.equalsIgnoreCase("FORCELOGIN")) {
                final ScreenState current = this.state;
                final ScreenState showAccount = ScreenState.SHOW_ACCOUNT;
                if (current == showAccount) {
                    return false;
                }
                if (current == ScreenState.SETTINGS) {
                    this.changeState(showAccount, ScreenTransition.POP_OUT);
                    return true;
                }
                if (current != ScreenState.GIVE_PASSWORD && current != ScreenState.GIVE_OTP) {
                    if (current == ScreenState.USER_DETAILS) {
                        this.changeState(showAccount, ScreenTransition.POP_OUT);
                        return true;
                    }
                    if (current == showBenefits) {
                        if (this.origin.contains("BUNDLE_LOGIN")) {
                            this.changeState(login, ScreenTransition.POP_OUT);
                            return true;
                        }
                        this.changeState(showAccount, ScreenTransition.POP_OUT);
                        return true;
                    }
                    if (current == ScreenState.UNSUBSCRIBE) {
                        this.changeState(showAccount, ScreenTransition.POP_OUT);
                        return true;
                    }
                }
                else {
                    this.changeState(login, ScreenTransition.FADE);
                }
            }
        }
        return true;
    }

    @Override
    public final void onPurchaseCanceled() {
        // A cancel only logs an event, and the benefits screen stays open.
        EventLogger.logEvent("SUBSCRIPTION_CANCEL");
    }
}
