/*
 * Builds the account screens: a change-password popup, the settings form and the account page. The
 * settings and account page are written as JSON-style strings of typed elements (Type, Text, Tag,
 * Action…), and tags such as DO_UPGRADE, PUSH or FIRST_NAME name each element. Content comes from
 * CloudUploader subscription state, Prefs sections and the stats dictionary. addCheckBadge needs a
 * FormLayout whose named views include the "INFO_TITLE" frame that buildAccountPage's string
 * defines. One static receiver is shared across calls, so each createAccountSettings call replaces
 * the previous registration.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;

import com.dd.plist.NSDictionary;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.Dictionary;
import java.util.HashMap;

public abstract class AccountScreens {

    /**
     * Receiver registered by the most recent createAccountSettings call. It is static so the next
     * call can unregister it first, keeping at most one receiver registered through this field.
     */
    private static BroadcastReceiver googleConnectReceiver;
    
    /**
     * Shows a popup holding a single centered text field in a horizontal row. The EditText itself
     * is passed to the ExceptionCallback built with code 16, and the popup is shown under the tag
     * "PASSWORD".
     */
    public static void showChangePasswordDialog(BaseActivity activity) {
        // Density turns dp into pixels: at density 2.0 the 20dp top padding becomes 40px and the
        // 50dp field height becomes 100px.
        double scale = activity.getResources().getDisplayMetrics().density;

        LinearLayout linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setPadding(0, (int)(20 * scale), 0, 0);

        EditText editText = new EditText(activity);
        editText.setBackground(BorderDrawable.create(activity, Color.WHITE, StyleGuide.COLOR.SEPARATOR, 32));
        editText.setSingleLine();

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(50 * scale));
        editText.setLayoutParams(layoutParams);
        editText.setText(StyledTextFormatter.formatText(StyleGuide.COLOR.TEXT_ACCENT, "", ""));
        editText.setClickable(true);

        editText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setTypeface(AppFonts.defaultTypeface);
        // Size is given in dip and scaled by StyledTextFormatter.scale; at a scale of 1.0 this is
        // 13dip.
        editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP , StyledTextFormatter.scale * 13);
        editText.setGravity(Gravity.CENTER);
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.setHint(Strings.localize("New password"));
        linearLayout.addView(editText);

        PopupFragment fragment = new PopupFragment(0, "Change your password", "", "Save new password", "Cancel", new ExceptionCallback(16, editText, activity), null);
        // The row is attached as the popup's media view before show() is called on the next line.
        fragment.mediaView = linearLayout;
        fragment.show(activity.getSupportFragmentManager(), "PASSWORD");

    }

    /**
     * Logs ACCOUNT_SHOW_SETTINGS and builds the form from buildSettingsJson, with a
     * SettingsActionHandler holding the fragment manager. It then binds a fresh receiver to this
     * new form for the "com.dordanor.google_connect" local broadcast. That receiver stays
     * registered until a later call replaces it.
     */
    public static FormLayout createAccountSettings(FragmentManager mainActivityFragment, Context context) {
        
        EventLogger.logEvent("ACCOUNT_SHOW_SETTINGS");
        FormLayout formLayout = new FormLayout(context, buildSettingsJson(), new SettingsActionHandler( mainActivityFragment, context));
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        // The old receiver is removed first. Otherwise every call would leave one more receiver
        // registered, each tied to an older form.
        if (googleConnectReceiver != null) manager.unregisterReceiver(googleConnectReceiver);
        googleConnectReceiver = new AnalyticsReceiver(12, formLayout);
        manager.registerReceiver(googleConnectReceiver, new IntentFilter("com.dordanor.google_connect"));
        return formLayout;

    }

    /**
     * Returns the account page as one object with a "Scroll" array. In order it holds an optional
     * gift or login frame, the header (profile icon, clear-photo link, membership section), an
     * Elite Club or legacy transfer frame, the personal info frame and a stats table. A stats
     * dictionary lacking PhotosCount shows "-".
     */
    public static String buildAccountPage(NSDictionary stats) {
        String appName;
        
        appName = Strings.localize("the free app");
        String adsText = Strings.localize("Enjoy {APP} and watch ads to unlock premium features. Upgrade and become a {APP} Member to access every feature ad-free.");
        // Default membership section for non-subscribers: "You have: the free app", the ads text
        // and an upgrade button tagged DO_UPGRADE. Later branches replace it for subscribers and
        // for expired backup plans. Like every section, it ends in a comma that the final cleanup
        // removes before "]".
        String wentPremiumSection = "{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"" + Strings.localize("You have:") + " <b>" + appName + "</b>\" }, { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"" + adsText + "\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"ActionButton\", \"Color\" : \"PRIMARY\", \"FullWidth\" : \"YES\", \"Text\" : \"" + Strings.localize("Upgrade") + "\", \"Tag\" : \"DO_UPGRADE\" },";
        boolean isSubscribed = CloudUploader.isSubscribed();
        if (isSubscribed)
        {
            // Subscribers get the section rebuilt from empty, so the upgrade button is gone.
            wentPremiumSection = "";
            boolean isTrial = CloudUploader.instance.isBackupTrial();
            Date expireDate = CloudUploader.getBackupExpireDate();
            String accountType = "an active account";
            // The English phrase is chosen before localizing, so localize receives either "a free
            // trial account" or "an active account".
            if (isTrial == true) accountType = "a free trial account";
            wentPremiumSection += "{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"" + Strings.localize("You have:") + " <b>" + Strings.localize(accountType) + "</b>\", \"Tag\" : \"\" }, ";
            if (expireDate != null) {
                Date that = CloudUploader.getBackupExpireDate();
                boolean isTrialExpire = CloudUploader.instance.isBackupTrial();
                String tx;
                if (that == null) {
                    tx = "";
                } else {

                    // The default locale's date format is wrapped in <bs> tags and substituted for
                    // %@ in the chosen message.
                    String expireDateStr = "<bs>" + DateFormat.getDateInstance().format(that) + "</bs>";
                    // Each later check overwrites tx, so the last match wins. A one-time or
                    // year-extension SKU beats cancellation, which beats trial, which beats
                    // billing retry, which beats the renewal default. Example: a trial on a backup
                    // plan with BackupCancelled = 1 and no SKU shows the "will expire … unless you
                    // renew" text.
                    tx = Strings.localize("Please note: Your account will renew on %@", expireDateStr);
                    if (CloudUploader.instance.hasBackupPlan() && Prefs.get("Cloud").getInt(0, "BackupIsInBillingRetry") == 1) {
                        tx = Strings.localize("Please note: We tried to renew your subscription on %@, but your payment didn\u2019t go through.", expireDateStr);
                    }
                    if (isTrialExpire == true) {
                        tx = Strings.localize("Please note: Your free trial ends on %@", expireDateStr);
                    }
                    if (CloudUploader.instance.hasBackupPlan() && Prefs.get("Cloud").getInt(0, "BackupCancelled") == 1) {
                        tx = Strings.localize("Please note: Your account will expire on %@ unless you renew it.", expireDateStr);
                    }
                    if (CloudUploader.instance.hasOneTimeSku() == true || CloudUploader.instance.hasYearExtSku() == true) {
                        tx = Strings.localize("Please note: Your account is active until %@.", expireDateStr);
                    }
                }
                wentPremiumSection += " { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Style\" : \"s\", \"Text\" : \"" + tx + "\", \"Align\" : \"CENTER\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Style\" : \"u\", \"Text\" : \"" + Strings.localize("Membership details") + " >\", \"Align\" : \"CENTER\", \"Tag\" : \"DO_VIEW_SUBSCRIPTION\" }, { \"Type\" : \"MidSpace\" },";
            } else
                wentPremiumSection += " { \"Type\" : \"BigSpace\" },";


        }
        // An expired backup plan with a known expiry date replaces whatever the branch above
        // built, whether or not the user is subscribed. The free-app text is shown with the expiry
        // line and a renew button tagged DO_UPGRADE.
        if (CloudUploader.instance.hasBackupPlan() && CloudUploader.isBackupExpired()) {
            Date expireDate = CloudUploader.getBackupExpireDate();
            if (expireDate != null)
            {
                String expiredDate = "<bs>" + DateFormat.getDateInstance().format(expireDate) + "</bs>";
                String tx = Strings.localize("Your account expired on %@", expiredDate);
                String freeTrial = "You have:";
                String adsText2 = "Enjoy {APP} and watch ads to unlock premium features. Upgrade and become a {APP} Member to access every feature ad-free.";
                String backup_title = "Renew your account";
                wentPremiumSection =  "{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"" + Strings.localize(freeTrial) + " <b>" + appName + "</b><brs>" +  Strings.localize(adsText2) + "\" },{ \"Type\" : \"Text\", \"Color\" : \"PRIMARY\", \"Text\" : \"" +  tx + "\" },  { \"Type\" : \"MidSpace\" },{ \"Type\" : \"ActionButton\", \"FullWidth\" : \"YES\", \"Text\" : \"" + Strings.localize(backup_title)+ "\", \"Tag\" : \"DO_UPGRADE\" },";

            }
        }
        // Image precedence: "main/member" by default, "main/expired" when isBackupPaid is true,
        // and a non-empty stored UserFBPhoto overrides both.
        String profileImage = "main/member";
        if (CloudUploader.isBackupPaid() == true) {
            profileImage = "main/expired";
        }
        boolean hasFbPhoto = false;
        String fbImage = Prefs.get("Cloud").getString("UserFBPhoto", "");
        if (fbImage.length() > 0) {
            profileImage = Prefs.get("Cloud").getString("UserFBPhoto", "");
            hasFbPhoto = true;
        }
        String iconColor = "TITLE";
        // Subscribed or paid users get a white icon. The circle is white behind a stored photo,
        // PRIMARY for subscribed or paid users, and otherwise #FFDADA.
        if (CloudUploader.isSubscribed() == true || CloudUploader.isBackupPaid() == true) iconColor = "WHITE";
        String circleColor = "#FFDADA";
        if (hasFbPhoto == true) circleColor = "WHITE";
        else {
            if (CloudUploader.isSubscribed() == true || CloudUploader.isBackupPaid() == true) circleColor = "PRIMARY";
        }
        String clearPhotoButton = "";
        // The CLEAR_PHOTO link appears only when a stored photo is shown.
        if (hasFbPhoto) {
            clearPhotoButton = "{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"text_secondary\", \"Style\" : \"u\", \"Text\" : \"Clear photo\", \"Tag\" : \"CLEAR_PHOTO\" },";
        }
        String headerFrame = "{ \"Type\" : \"Icon\", \"Color\" : \"" + iconColor + "\", \"IconRefSize\" : 58, \"CircleColor\" : \"" + circleColor + "\", \"MaxCircleSize\" : 58, \"Icon\" : \"" + profileImage + "\" }, { \"Type\" : \"SmallSpace\" }, " + clearPhotoButton + " " + wentPremiumSection;
        String stampFrame = "";

        // Active Elite Club members get a club frame with its validity date. Everyone else gets
        // the legacy transfer frame loaded from the "memos/legacy_transfer_frame" asset, with
        // {TEXT} and {BUTTON} replaced.
        if (EliteClub.isActive() == true) {
           
            Date date;
            String expireDateMsg = Strings.localize("Your access to Dordanor's Elite Club is valid until {DATE} or until your Dordanor Membership ends.");
            // {DATE} in the message is replaced by the bold, locale-formatted valid-until date.
            date = EliteClub.getValidUntil().getTime();
            String eliteDate = "<b>" + DateFormat.getDateInstance().format(date) + "</b>";
            expireDateMsg = expireDateMsg.replace("{DATE}", eliteDate);
            
            stampFrame = "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"BigSpace\" }, { \"Type\" : \"Icon\", \"CircleColor\" : \"BLACK\", \"IconRefSize\" : 58, \"MaxCircleSize\" : 58, \"Icon\" : \"vip_upgrade.png\" }, { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"<h3>" + Strings.localize("Elite Club") + "</h3><brs>" + expireDateMsg + "\" },{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"" + Strings.localize("Manage club settings") + " >\",  \"Style\" : \"u\", \"Tag\" : \"DO_VIP_SETTINGS\" }, { \"Type\" : \"MidSpace\" }, ] },";
        } else {
            HashMap<String, String> args = new HashMap<String, String>();
            // Either purchase event switches the frame to managing existing contacts with an
            // "Edit" button. Otherwise it offers the transfer with a localized "Continue >".
            if (CloudUploader.instance.isEventEnabled("ACCOUNT_INHERITORS_PURCHASED") == true || CloudUploader.instance.isEventEnabled("SUBSCRIBE_VIP_PURCHASE_DONE") == true) {
                args.put("{TEXT}", "Manage your trusted contacts list. Update or remove contacts at any time.");
                args.put("{BUTTON}", "Edit");
            } else {
                args.put("{TEXT}", "Securely pass on your scanned collection to a loved one. Ensure your memories live on.");
                args.put("{BUTTON}", Strings.localize("Continue") + " >");
            }
            stampFrame = AssetUtils.loadJsonWithReplacements(BaseApplication.instance, "memos/legacy_transfer_frame", args);
        }

        String statsFrame;
        String numberOfPhotos = getDictionaryCount(stats, "PhotosCount");
        String photosLabel = Strings.localize("Photos");
        String numberOfAlbums = getDictionaryCount(stats, "AlbumsCount");
        String albumsLabel = Strings.localize("Albums");
        String dataRating = String.format("%d", Prefs.get("Cloud").getInt(0, "DataRating"));
        String detailsLabel = Strings.localize("Details");
        String photosScanTitle = "Photos scanned";
        BaseApplication app = BaseApplication.instance;
        // The stats table shows only the photo count. Its caption reads "Photos colorized" when
        // the R.bool.isColorize resource is true, and "Photos scanned" otherwise.
        if (app.getResources().getBoolean(R.bool.isColorize) == true) photosScanTitle = "Photos colorized";

        statsFrame = "{ \"Type\" : \"ButtonsTable\", \"BorderColor\" : \"SEPERATOR\", \"IconOnTop\" : \"YES\", \"BorderPartial\" : \"YES\", \"Buttons\" : [ { \"Type\" : \"Button\", \"Text\" : \" <br><h3>" + numberOfPhotos + "</h3>" + Strings.localize(photosScanTitle) + "\", \"Color\" : \"TEXT_SECONDARY\", \"BgColor\" : \"WHITE\" } ] }";
        // hasGift is 1 only when no shipping address is stored and a gift is pending.
        int hasGift = 0;
        if (CloudUploader.instance.hasShippingAddress() != true) {
            if (CloudUploader.instance.hasGift() != false) hasGift = 1;
        }


        String giftMissing = "";
        // Subscribers without a Google account get an incomplete-login frame tagged FINISH_REG. A
        // pending gift replaces it with the gift frame. Example: subscribed, no Google account and
        // a pending gift shows only the gift frame.
        if (isSubscribed && AccountView.hasGoogleAccount() == false)
            giftMissing = "{ \"Type\" : \"Frame\", \"FrameColor\" : \"TEXT_SECONDARY\", \"Frame\" : [ { \"Type\" : \"SmallSpace\" },{ \"Type\" : \"Button\", \"Tag\" : \"FINISH_REG\", \"Text\" : \"" +
                   Strings.localize("Your login info is incomplete") + "<brs><a>" + Strings.localize("Fix it now") + "</a>\", \"Align\" : \"CENTER\", \"Icon\" : \"menu/attention\" }, { \"Type\" : \"SmallSpace\" } ] },{ \"Type\" : \"MidSpace\" }, ";
        String giftFrame = giftMissing;
        if ((isSubscribed == true) && (hasGift != 0))
            giftFrame = "{ \"Type\" : \"Frame\", \"FrameWidth\" : 1, \"FrameColor\" : \"#BBA041\", \"Frame\" : [ { \"Type\" : \"MidSpace\" },{ \"Type\" : \"Button\", \"Tag\" : \"FINISH_REG\", \"Text\" : \"" +
                    Strings.localize("To receive your gift, please fill in your shipping address") + "<brs><color=title><u>" + Strings.localize("Fill in your address") + "</u></color>\", \"Align\" : \"CENTER\", \"Icon\" : \"menu/gift\", \"IconColor\" : \"#BBA041\" }, { \"Type\" : \"MidSpace\" } ] }, { \"Type\" : \"MidSpace\" }, ";
        // Name and email pass through FormLayout.escapeQuotes because each is embedded inside a
        // quoted Text value.
        String firstName = FormLayout.escapeQuotes(CloudUploader.instance.getFirstName());
        String lastName = FormLayout.escapeQuotes(CloudUploader.instance.getLastName());
        String email = FormLayout.escapeQuotes(CloudUploader.instance.getUserMail());

        // The "INFO_TITLE" frame is looked up by tag in addCheckBadge.
        String detailsFrame = "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Frame\",  \"Tag\" : \"INFO_TITLE\", \"Frame\" : [ { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Align\" : \"Left\", \"Style\" : \"b\", \"Text\" : \"Personal Info\" }, { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"ButtonsTable\", \"LooksNotInFrame\" : \"YES\", \"BorderColor\" : \"Seperator\", \"Buttons\" : [" +
                "{ \"Type\" : \"TextField\", \"Placeholder\" : \"Your first name\", \"Text\" : \"" + firstName + "\", \"Tag\" : \"FIRST_NAME\" }," +
                "{ \"Type\" : \"TextField\", \"ReturnIsDone\" : \"YES\", \"Placeholder\" : \"Your last name\", \"Text\" : \"" +lastName+ "\", \"Tag\" : \"LAST_NAME\" }" +
                " ] }, { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"TextField\", \"LooksNotInFrame\" : \"YES\", \"Placeholder\" : \"Email\", \"Text\" : \"" +
                email + "\", \"Tag\" : \"DETAILS_MAIL\" }," +
                "{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"BigSpace\" } ] },";


        // All parts are joined here. Each part ends with a comma, which leaves ", ]" sequences
        // before closing brackets.
        String scrollFrame = "{  \"StandaloneTextEditors\" : \"YES\", \"Scroll\" : [{ \"Type\" : \"MidSpace\" }, " + giftFrame + "{ \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"BigSpace\" }, " + headerFrame + " ] }, " +
                stampFrame + " " + detailsFrame + " { \"Type\" : \"MidSpace\" },{ \"Type\" : \"Frame\", \"Frame\" : [ " + statsFrame + "] }, { \"Type\" : \"BigSpace\" } ] }";
        // Drop trailing commas left before closing brackets.
        scrollFrame = scrollFrame.replace(", ]", "]");
        // This second pass catches a comma directly followed by "]" with no space between.
        scrollFrame = scrollFrame.replace(",]", "]");
        
        return scrollFrame;
    }

    /**
     * Adds a white check badge on a TITLE-colored rounded rectangle to the top-right of the
     * INFO_TITLE frame. The badge starts invisible, with a click listener bound to the view and
     * form, and a BadgeRestoreCallback is registered to run after the keyboard is dismissed. Any
     * exception is logged and the badge is skipped; a missing INFO_TITLE frame or null namedViews
     * leaves frameLayout null, so addView throws.
     */
    public static void addCheckBadge(FormLayout formLayout, AccountView accountView, Activity activity) {
        try {
            ImageView imageView = new ImageView(activity);
            double scale = activity.getResources().getDisplayMetrics().density;
            imageView.setImageDrawable(UiUtils.getTintedDrawable(R.drawable.elements_check, Color.WHITE));
            Drawable rrd = activity.getDrawable(R.drawable.rounded_rectangle);
            // Fill and 1dp stroke are set only when the drawable is a GradientDrawable; otherwise
            // it is used unchanged as the ripple's content.
            if ((rrd instanceof GradientDrawable) == true) {
                GradientDrawable gradientDrawable = (GradientDrawable) rrd;
                int color = StyleGuide.COLOR.TITLE;
                gradientDrawable.setColor(color);
                ((GradientDrawable) rrd).setStroke(Math.round(UiUtils.dipToPx(1.0f, activity)), color);
            }
            imageView.setBackground(UiUtils.createRippleDrawable(rrd, null, false));
            int padding = (int) (7 * scale);
            // Padding is 7dp vertically and 21dp horizontally: at density 3.0 that is 21px and
            // 63px.
            imageView.setPadding(padding * 3, padding, padding * 3, padding);
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            // Places the badge in the frame's top-right corner.
            layoutParams.gravity = Gravity.TOP | Gravity.RIGHT;

            // Margins are 8dp from the frame's top and 15dp from its right edge.
            layoutParams.setMargins(0, (int) (8 * scale), (int) (15 * scale), 0);
            imageView.setLayoutParams(layoutParams);
            Dictionary<String, View> contents = formLayout.namedViews;
            FrameLayout frameLayout = contents != null ? (FrameLayout) contents.get("INFO_TITLE") : null;
            frameLayout.addView(imageView);
            imageView.setOnClickListener(new BadgeClickListener(imageView, accountView, formLayout));
            imageView.setVisibility(View.INVISIBLE);
            formLayout.setAfterDismissKeyboardCallback(new BadgeRestoreCallback(9, imageView));
        } catch (Exception e) {
            Log.d("JANE", e.toString());
            return;
        }
    }

    /**
     * Returns "-" when the key is absent; otherwise the value's string form is localized as a
     * number. A null dictionary is not handled.
     */
    public static String getDictionaryCount(NSDictionary dictionary, String value) {
        if (dictionary.containsKey(value) == false) {
            return "-";
        }
        String tx = Strings.localizeNumber(dictionary.get(value).toString());
        return tx;
    }

    /**
     * Fills a template whose eight "%s" Action placeholders are set in order. The GenAIConsent
     * button has its action written in directly, and the GooglePhotos footer is added after the
     * array closes. The trailing "}" closes the object before String.format runs.
     */
    public static String buildSettingsJson() {
        String push;
        boolean anim = Prefs.get(null).getBoolean("FancyAnim", false);
        String filters = "On";
        String addmeta = "On";
        String isCloudOnly = "Off";
        // The filter is Off only when NoAutoFilter is exactly 1, while any nonzero
        // AlwaysSaveWithMeta turns meta saving Off.
        if (Prefs.get(null).getInt(0, "NoAutoFilter") == 1) {
            filters = "Off";
        }
        if (Prefs.get(null).getInt(0, "AlwaysSaveWithMeta") != 0) {
            addmeta = "Off";
        }
        if (CloudUploader.instance.isCloudOnly() == true) {
            isCloudOnly = "On";
        }
        String sortBy = Prefs.getAlbumsSort().getDisplayText();
        String firstPart = "{ \"Scroll\" : [ { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Push notifications\", \"Action\" : \"%s\", \"Tag\" : \"PUSH\" }, { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Use cellular data to back up your photos.\", \"Action\" : \"%s\", \"Tag\" : \"CELL_DATA\" }, { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Photo cropping animation\", \"Action\" : \"%s\", \"Tag\" : \"ANIM\" }, { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Photo sharpening animation\", \"Action\" : \"%s\", \"Tag\" : \"SHARPY_ANIM\" }, { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Automatic photo filter\", \"Action\" : \"%s\", \"Tag\" : \"FILTER\" }, { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Saving photo details\", \"Action\" : \"%s\", \"Tag\" : \"ADDMETA\" }, { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Free up space on this device\", \"Action\" : \"%s\", \"Tag\" : \"CLOUDONLY\" },{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Sort albums by\", \"Action\" : \"%s\", \"Tag\" : \"SORT\" }";
        // The generative-AI row appears only once the GenAIConsent key exists in the Cloud prefs;
        // its value is read only in that case.
        int GenAIConsentExist = Prefs.get("Cloud").contains("GenAIConsent") ? 1 : 0;
        boolean GenAIConsentValue = false;
        String genaiConsentSetting = "";
        if (GenAIConsentExist == 1)
            GenAIConsentValue = Prefs.get("Cloud").getBoolean("GenAIConsent", false);
        if (GenAIConsentExist == 1) {
            genaiConsentSetting = new StringBuilder()
                    .append(", { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", ").append("\"Color\" : \"" + "TITLE" + "\", ")
                    .append("\"ExtraHigh\" : \"YES\", ")
                    .append("\"Style\" : \"item\", ")
                    .append("\"Text\" : \"Use of generative AI\", ")
                    .append("\"Action\" : \"" + (GenAIConsentValue ? "On" : "Off") + "\", ")
                    .append("\"Tag\" : \"GenAIConsent\" } ")
                    .toString();
        }
        String append = firstPart + genaiConsentSetting;
        append += "] ";
        String userDefaultsDescriptionString = append + GooglePhotos.getAccountFooter();
        String descriptionString = userDefaultsDescriptionString + "}";
        // Push shows On unless PushDisabled is true; a missing key counts as enabled.
        if (!Prefs.get(null).getBoolean("PushDisabled", false)) {
            push = "On";
        } else {
            push = "Off";
        }
        String cellularDataBackup = "Off";
        if (CloudUploader.isBackupOnCell() == true) {
            cellularDataBackup = "On";
        }
        String cropAnim = "Off";
        if (anim == true) {
            cropAnim = "On";
        }
        String sharpyAnim = "Off";
        // SharpySmallAnim at 0, which is also the default when the key is missing, means the
        // animation is On.
        if (Prefs.get(null).getInt(0, "SharpySmallAnim") == 0) {
            sharpyAnim = "On";
        }
        // Arguments follow the order of the "%s" actions in the button list.
        return String.format( descriptionString, push, cellularDataBackup, cropAnim, sharpyAnim, filters, addmeta, isCloudOnly, sortBy);
    }

    /**
     * Maps "NAME" and "TIME" to their modes and any other value to SORT_YEAR. It stores the mode's
     * ordinal under AlbumsSort and flushes before refreshing and dismissing. Because the ordinal
     * is stored, reordering SortMode constants changes the meaning of saved values. The logged
     * event uses the raw value, e.g. ALBUMS_SORT_NAME.
     */
    public static void setAlbumsSort(PopupFragment popup, String value, RefreshRunnable refreshRunnable) {
        SortMode sort = SortMode.SORT_YEAR;
        if (value.equals("NAME") == true) {
            sort = SortMode.SORT_NAME;
        } else if (value.equals("TIME") == true) {
            sort = SortMode.SORT_TIME;
        }
        EventLogger.logEvent("ALBUMS_SORT_" + value);
        PrefsSection prefs = Prefs.get(null);
        prefs.putInt(sort.ordinal(), "AlbumsSort");
        prefs.flush();
        refreshRunnable.run();
        popup.dismiss();
    }
}
