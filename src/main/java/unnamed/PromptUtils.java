/*
 * Builds and shows the app's user prompts (rate-us, contact email, QR reader, subscription
 * management) and wires support channels: a support email intent and an Intercom login built from
 * stored cloud preferences. The time-gated prompts compare the current time with millisecond
 * timestamps kept in preference sections; shouldShowRateUs only reads them, while
 * showContactUsPrompt reads and rewrites its own. The subscription screen parses a JSON map of
 * active plans stored under the "Cloud" preferences and turns each entry into a formatted text
 * row. Every method is static, and the ones that show UI host their dialogs in the given
 * FragmentActivity's fragment manager.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.card.MaterialCardView;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

public abstract class PromptUtils {
    /**
     * Both callbacks are queued after the loader has been started: the success one before the
     * failure one.
     */
    public static void downloadLinkData(String uri) {
        Analytics.logDebug("downloadInstallData", uri);
        Log.d("kim", "Downloading link data from " + uri);
        // Both callbacks get the same uri; each one's first constructor argument (1 or 2) matches
        // the value passed alongside it to addCallback.
        AlbumLoader loader = new AlbumLoader(1, uri);
        loader.start();
        loader.addCallback(new InstallDataCallback(1, uri), 1, false);
        loader.addCallback(new InstallDataCallback(2, uri), 2, false);
    }

    public static void showRateUsDialog(FragmentActivity activity, String origin) {
        Analytics.logEvent("RATE_US_SHOWN", "Origin", origin, "Mode", "Acme");
        PrefsSection prefs = Prefs.getPrefs(null);
        PopupFragment fragment = new PopupFragment(R.drawable.main_rate, "Like the app?", "Recommend us to others by rating the app on the Play Store", null, null, null, null);
        View rootView = LayoutInflater.from(activity).inflate(R.layout.rate_us_buttons, null, false);
        // id holds the ID currently being looked up, so the error at the end names whichever
        // button is missing: R.id.no if the first lookup fails, R.id.yes if the second one does.
        int id = R.id.no;
        LocalizedTextView no = (LocalizedTextView) ViewBindings.findChildViewById(rootView, R.id.no);
        if (no != null) {
            id = R.id.yes;
            LocalizedTextView yes = (LocalizedTextView) ViewBindings.findChildViewById(rootView, R.id.yes);
            if (yes != null) {
                // The layout root is cast directly and becomes the fragment's media view, so
                // rate_us_buttons must have a MaterialCardView as its root.
                MaterialCardView materialCardView = (MaterialCardView) rootView;
                // The last argument tells the shared listener class which button it serves, 0 for
                // no and 1 for yes; both listeners share the same fragment, prefs and activity.
                no.setOnClickListener(new RateUsClickListener(fragment, prefs, activity, 0));
                yes.setOnClickListener(new RateUsClickListener(fragment, prefs, activity, 1));
                fragment.mediaView = materialCardView;
                if (activity != null) {
                    fragment.show(activity.getSupportFragmentManager(), "RATEUS");
                    return;
                }
                return;
            }
        }
        // Reached only when a button lookup returned null; the message carries the resource name
        // of the missing ID.
        ThrowHelpers.error("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
    }

    public static boolean isDebuggable() {
        // Tests only the FLAG_DEBUGGABLE bit; other bits set in flags do not affect the result.
        return (BaseApplication.instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void loginIntercomUser() {
        PrefsSection prefs = Prefs.getPrefs("Cloud");
        // userId may be null if it was never stored; the same value identifies the user in both
        // the attributes and the registration.
        String userId = prefs.getString("UserId", null);
        String userMail = CloudUploader.getUserMail();
        String packageName = BaseApplication.instance.getPackageName();
        String version = null;
        try {
            // If the package lookup fails, version stays null and "version" is sent as null.
            version = BaseApplication.instance.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        PrefsSection cloudPrefs = Prefs.getPrefs("Cloud");
        PrefsSection appPrefs = Prefs.getPrefs(null);
        // Custom attributes for Intercom; each value may be null when its preference was never
        // written.
        HashMap hashMap = new HashMap();
        hashMap.put("FirstName", cloudPrefs.getString("FirstName", null));
        hashMap.put("LastName", cloudPrefs.getString("LastName", null));
        hashMap.put("BackupPlan", cloudPrefs.getString("BackupPlan", null));
        hashMap.put("BackupSKU", cloudPrefs.getString("BackupSKU", null));
        hashMap.put("BackupExpired", Boolean.valueOf(CloudUploader.isBackupExpired()));
        hashMap.put("Upgraded", Boolean.valueOf(CloudUploader.isUnlocked()));
        Date date = appPrefs.getDate("FirstLaunchDate", null);
        // Uses the default locale's short date-time format and stays null when no first launch
        // date is stored.
        String firstLaunchDate = date != null ? DateFormat.getInstance().format(date) : null;
        hashMap.put("FirstLaunchDate", firstLaunchDate);
        UserAttributes.Builder withUserId = new UserAttributes.Builder().withUserId(userId);
        UserAttributes userAttributes = withUserId.withCustomAttribute("app", "Colorize Android").withCustomAttribute("version", version).withCustomAttributes(hashMap).build();
        IntercomLoginCallback intercomLoginCallback = new IntercomLoginCallback(11);
        Registration registration = Registration.create().withUserId(userId);
        // The email is attached only when non-empty, so a user with no stored address is
        // registered by user ID alone.
        if (!TextUtils.isEmpty(userMail)) {
            registration = registration.withEmail(userMail);
        }
        Registration withUserAttributes = registration.withUserAttributes(userAttributes);
        Log.d("lee", "intercom: before login");
        // The login result is delivered to intercomLoginCallback rather than returned here.
        Intercom.client().loginIdentifiedUser(withUserAttributes, intercomLoginCallback);
    }

    public static void sendSupportEmail(FragmentActivity activity, boolean isDeleteEmail) {
        String userId = Prefs.getPrefs("Cloud").getString("UserId", null);
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that handle email messages.
        intent.setType("message/rfc822");
        String locale = "";
        String version = "";
        // Any failure while reading the version or locale is swallowed, and the value stays an
        // empty string in the body.
        try {
            String packageName = activity.getPackageName();
            version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            locale = activity.getResources().getConfiguration().getLocales().get(0).toString();
        } catch (Exception unused) {
        }
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"Acme support <support+android@acme.example>"});
        if (isDeleteEmail) {
            intent.putExtra(Intent.EXTRA_SUBJECT, "[Acme] Please delete my account");
        } else {
            intent.putExtra(Intent.EXTRA_SUBJECT, "[Acme]");
        }
        // The body is one bracketed, space-separated diagnostic line of locale, device model, OS
        // release, user ID and app version, for example "[en_US <model> <release> u123
        // <version>]"; a null userId is appended as the text "null".
        StringBuilder sb = new StringBuilder("[");
        sb.append(locale);
        sb.append(" ");
        sb.append(Build.MODEL);
        sb.append(" ");
        sb.append(Build.VERSION.RELEASE);
        sb.append(" ");
        sb.append(userId);
        sb.append(" ");
        sb.append(version);
        sb.append("]");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        activity.startActivity(Intent.createChooser(intent, "Send Email"));
    }

    public static void showContactUsPrompt(FragmentActivity activity) {
        String userMail = CloudUploader.getUserMail();
        // The action is told whether an email is already known: true when userMail is non-empty.
        SupportMailAction supportMailAction = new SupportMailAction(true ^ TextUtils.isEmpty(userMail));
        // Defaults to 0 when the prompt was never shown, so the first call always passes the
        // one-hour check below.
        long lastPopupTime = Prefs.getPrefs("Cloud").getLong("LastContactUsMailRegistrationPopup", 0);
        long currentTimeMillis = System.currentTimeMillis();
        PrefsSection prefs = Prefs.getPrefs("Cloud");
        // The current time is saved before the check, so every call, even one that skips the
        // prompt, restarts the one-hour window.
        prefs.putLong(currentTimeMillis, "LastContactUsMailRegistrationPopup");
        prefs.flush();
        // 3600000 ms is one hour. The prompt appears when an hour has passed since the previous
        // call or when no email is stored; a call 30 minutes after the last one, with an email
        // stored, goes straight to loginIntercomUser.
        if (currentTimeMillis - lastPopupTime >= 3600000 || TextUtils.isEmpty(userMail)) {
            BaseApplication.instance.getClass();
            // Only the confirm callback carries supportMailAction; the dismiss callback receives
            // null.
            MailPromptCallback onConfirm = new MailPromptCallback(12, supportMailAction);
            MailPromptCallback onDismiss = new MailPromptCallback(28, null);
            EmailPromptDialog emailPromptDialog = new EmailPromptDialog(R.drawable.main_slider, "We'd love to help", "In order to offer you fast and efficient assistance, please enter your email and tap the red arrow button to send it.", null, "SUPPORT", onConfirm, onDismiss);
            // Prefills the dialog with the stored email, which may be empty.
            emailPromptDialog.email = CloudUploader.getUserMail();
            View inflate = LayoutInflater.from(activity).inflate(R.layout.intercom_footer, null, false);
            if (inflate != null) {
                // The intercom_footer root is cast directly, so it must be a LocalizedTextView.
                emailPromptDialog.mediaView = (LocalizedTextView) inflate;
                emailPromptDialog.show(activity.getSupportFragmentManager(), "MAIL_PROMPT");
                Analytics.logEvent("CHAT_POPUP_SHOW");
                return;
            }
            ThrowHelpers.error("rootView");
        } else {
            loginIntercomUser();
        }
    }

    public static boolean shouldShowRateUs() {
        PrefsSection prefs = Prefs.getPrefs(null);
        // 86400000 ms is 24 hours since the prompt was last shown, and 604800000 ms is 7 days
        // since the last response; both must have elapsed. With neither key stored, the defaults
        // of 0 give large differences and the method returns true, while a stored time later than
        // now gives a negative difference and returns false.
        if (System.currentTimeMillis() - prefs.getLong("LastRateUs", 0) < 86400000) {
            return false;
        }
        if (System.currentTimeMillis() - prefs.getLong("LastRateUsResponse", 0) < 604800000) {
            return false;
        }
        return true;
    }

    public static void showQrReaderPrompt(FragmentActivity activity, boolean promptToInstall) {
        // The same SwitchDelegate is handed to whichever dialog is shown.
        SwitchDelegate switchDelegate = new SwitchDelegate(10, activity);
        // Without promptToInstall, ComputerAccessFragment is shown instead of the QR reader
        // dialog.
        if (!promptToInstall) {
            new ComputerAccessFragment(switchDelegate).show(activity.getSupportFragmentManager(), "QR_READER_PROMPT");
            return;
        }
        QrReaderDialog qrReaderDialog = new QrReaderDialog();
        qrReaderDialog.barcodeScanner = switchDelegate;
        qrReaderDialog.show(activity.getSupportFragmentManager(), "QRReader");
    }

    public static void showManageSubscription(FragmentActivity activity) {
        // Non-subscribers get one informational popup, and none of the plan parsing below runs.
        if (!CloudUploader.isSubscribed()) {
            new PopupFragment("You have Dordanor Basic", 0, "You are now using a free Dordanor plan and don’t have an active paid membership, so - no need to cancel.", null).showInManager(activity.getSupportFragmentManager());
            return;
        }
        Analytics.logEvent("MANAGE_SUBSCRIPTION_SHOW");
        if (CloudUploader.hasBundleSku()) {
            Analytics.logEvent("MANAGE_SUBSCRIPTION_SHOW_BUNDLE");
        }
        // The current plan ID, upper-cased for comparison with plan keys; an absent plan becomes
        // an empty string.
        String string = Prefs.getPrefs("Cloud").getString("BackupPlan", null);
        String str = string == null ? "" : string;
        String upperCase = str.toUpperCase();
        // A vertical container that collects one text row per plan and becomes the popup's media
        // view at the end.
        LinearLayout scrollView = new LinearLayout(activity);
        scrollView.setOrientation(LinearLayout.VERTICAL);
        if (CloudUploader.isSubscribed()) {
            String string2 = Prefs.getPrefs("Cloud").getString("BackupActivePlansInfo", "");
            JSONObject jSONObject = new JSONObject();
            try {
                // The stored JSON maps each plan key to an object with optional Cancelled and
                // ExpireDate fields; if it fails to parse, the empty object leaves both loops
                // below with nothing to iterate.
                jSONObject = new JSONObject(string2);
            } catch (Exception unused) {
            }
            Iterator keys = jSONObject.keys();
            // d ends as the largest ExpireDate among the plans this loop shows, and the second
            // loop uses it as the start date of year extensions.
            double d = 0.0d;
            while (keys.hasNext()) {
                String str2 = (String) keys.next();
                String upperCase2 = str2.toUpperCase(Locale.ROOT);
                boolean optBoolean = ((JSONObject) jSONObject.opt(str2)).optBoolean("Cancelled", false);
                double optDouble2 = ((JSONObject) jSONObject.opt(str2)).optDouble("ExpireDate", 0.0d);
                boolean contains = upperCase2.contains("YEAR_EXT");
                String str3 = "{DATE}";
                // Year extensions and maintenance plans are skipped unless they are the current plan
                if ((!contains || upperCase2.equalsIgnoreCase(upperCase)) && (!upperCase2.contains("MAINTANANCE") || upperCase2.equalsIgnoreCase(upperCase))) {
                    // d is updated before the fallback below, so a plan with no ExpireDate never
                    // raises d through the backup expiry date.
                    if (optDouble2 > d) {
                        d = optDouble2;
                    }
                    // A missing ExpireDate falls back to the account's backup expiry date,
                    // converted by ReferenceDateClock; if that is also absent the value stays 0
                    // and the date reads "Unknown".
                    if (optDouble2 == 0.0d) {
                        Date backupExpireDate = CloudUploader.getBackupExpireDate();
                        optDouble2 = backupExpireDate != null ? (double) ReferenceDateClock.toTimestamp(backupExpireDate) : 0.0d;
                    }
                    DateFormat dateInstance = DateFormat.getDateInstance();
                    String surround = StringUtils.surround("<b>", optDouble2 != 0.0d ? dateInstance.format(ReferenceDateClock.fromTimestamp(optDouble2)) : "Unknown", "</b>");
                    // Upgrades, one-time purchases and year extensions are handled like cancelled
                    // plans, so they get the expiry wording.
                    if (upperCase2.contains("UPGRADE_TO_FULL") || upperCase2.contains("ONETIME") || upperCase2.contains("ONE_TIME") || upperCase2.contains("YEAR_EXT")) {
                        optBoolean = true;
                    }
                    // The wording goes by priority: renewal by default, trial wording when a trial
                    // is active and this is the current plan, and expiry wording for cancelled
                    // plans, which overrides the trial text.
                    String str4 = "Your plan will renew on {DATE}.";
                    String localize = Strings.localize(str4);
                    if (CloudUploader.isBackupTrial() && upperCase2.equalsIgnoreCase(upperCase)) {
                        localize = Strings.localize("Your free trial ends on {DATE}.");
                    }
                    if (optBoolean) {
                        localize = Strings.localize("Your plan will expire on {DATE}.");
                    }
                    String replace = localize.replace(str3, surround);
                    // The first matching branch builds the row: cancelled plans get a plain
                    // membership line, and otherwise the key's marker decides, with PADDLE checked
                    // before WEB_, then ANDROID or CLOUD_, and any other key described as an App
                    // Store purchase.
                    if (optBoolean) {
                        String join = StringUtils.join(Strings.localize("You have a Dordanor Membership."), " ", replace);
                        LocalizedTextView localizedTextView = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
                        localizedTextView.setFormattedText(join);
                        scrollView.addView(localizedTextView);
                    } else if (upperCase2.contains("PADDLE")) {
                        String join2 = StringUtils.join(Strings.localize("You have an auto-renew membership purchased online."), " ", replace);
                        // <brs> and <a> are markup read by setFormattedText; the whole row is
                        // clickable, with listener mode 0, while the Google Play row uses mode 1.
                        String linkify = StringUtils.concat(join2, "<brs><a>", StringsLocalizer.localize("Cancel it here"), "</a>");
                        LocalizedTextView localizedTextView2 = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
                        localizedTextView2.setFormattedText(linkify);
                        localizedTextView2.setOnClickListener(new ManageSubscriptionClickListener(activity, 0));
                        localizedTextView2.setBackgroundResource(R.drawable.dark_ripple);
                        scrollView.addView(localizedTextView2);
                    } else if (upperCase2.contains("WEB_")) {
                        String join3 = StringUtils.join(Strings.localize("You have an auto-renew membership purchased online."), " ", replace);
                        LocalizedTextView localizedTextView3 = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
                        // Web purchases get instructions only, and this row has no click listener.
                        localizedTextView3.setFormattedText(StringUtils.join(join3, "<brs>", Strings.localize("Log in on the Dordanor website to manage your Membership.")));
                        scrollView.addView(localizedTextView3);
                    } else if (upperCase2.contains("ANDROID") || upperCase2.contains("CLOUD_")) {
                        String join4 = StringUtils.join(Strings.localize("You have an auto-renew membership purchased on Google Play."), " ", replace);
                        String linkify2 = StringUtils.concat(join4, "<brs><a>", StringsLocalizer.localize("Cancel subscription"), "</a>");
                        LocalizedTextView localizedTextView4 = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
                        localizedTextView4.setFormattedText(linkify2);
                        localizedTextView4.setOnClickListener(new ManageSubscriptionClickListener(activity, 1));
                        localizedTextView4.setBackgroundResource(R.drawable.dark_ripple);
                        scrollView.addView(localizedTextView4);
                    } else {
                        String join5 = StringUtils.join(Strings.localize("You have an auto-renew membership purchased on the App Store."), " ", replace);
                        // The App Store row uses a <g> tag instead of <a> and has no click
                        // listener.
                        String linkify3 = StringUtils.concat(join5, "<brs><g>", StringsLocalizer.localize("Manage on the App Store"), "</g>");
                        LocalizedTextView localizedTextView5 = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
                        localizedTextView5.setFormattedText(linkify3);
                        scrollView.addView(localizedTextView5);
                    }
                }
            }
            // A second pass lists the year extensions that are not the current plan, which the
            // first loop skipped.
            Iterator keys7 = jSONObject.keys();
            while (keys7.hasNext()) {
                String upperCase3 = ((String) keys7.next()).toUpperCase(Locale.ROOT);
                if (upperCase3.contains("YEAR_EXT") && !upperCase3.equalsIgnoreCase(upperCase)) {
                    String localize2 = Strings.localize("You have a one-year membership extension.");
                    // Keys containing 2YEAR or 10YEAR get that count, and any other YEAR_EXT key
                    // reads as one year; a 10YEAR key produces "You have a 10-year membership
                    // extension.".
                    if (upperCase3.contains("2YEAR")) {
                        localize2 = String.format(Strings.localize("You have a %d-year membership extension."), new Object[]{Integer.valueOf(2)});
                    } else if (upperCase3.contains("10YEAR")) {
                        localize2 = String.format(Strings.localize("You have a %d-year membership extension."), new Object[]{Integer.valueOf(10)});
                    }
                    // The start date is d from the first loop, so an extension is shown taking
                    // effect when the latest listed plan expires; if no shown plan had an
                    // ExpireDate, d is 0 and that timestamp is what gets formatted.
                    String replace2 = StringUtils.join(localize2, " ", Strings.localizeRaw("It will go into effect on {DATE}.")).replace("{DATE}", "<b>" + DateFormat.getDateInstance().format(ReferenceDateClock.fromTimestamp(d)) + "</b>");
                    LocalizedTextView localizedTextView6 = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
                    localizedTextView6.setFormattedText(replace2);
                    scrollView.addView(localizedTextView6);
                }
            }
        }
        String str5 = "Manage account";
        if (CloudUploader.hasBundleSku()) {
            LocalizedTextView localizedTextView7 = (LocalizedTextView) LayoutInflater.from(activity).inflate(R.layout.popup_textview, scrollView, false);
            localizedTextView7.setFormattedText("Access to this app is unlimited on this device.");
            // Inserted at index 0 so the bundle notice sits above every plan row; the popup title
            // changes with it.
            scrollView.addView(localizedTextView7, 0);
            str5 = "You have a Dordanor Scanning Suite Membership";
        }
        // Bundle holders get the celebrate image and everyone else the account image; "Close" is
        // the only button label given.
        PopupFragment popupFragment = new PopupFragment(CloudUploader.hasBundleSku() ? R.drawable.main_celebrate : R.drawable.main_account_delete, str5, null, null, "Close", null, null);
        popupFragment.mediaView = scrollView;
        PendingAction pendingAction = new PendingAction(12);
        // The pending action is queued on the popup before it is shown.
        popupFragment.pendingActions.add(pendingAction);
        popupFragment.show(activity.getSupportFragmentManager(), "MANAGE_SUBSCRIPTION");
    }
}
