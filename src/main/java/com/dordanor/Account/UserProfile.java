/*
 * Builds and drives the account screens: a settings list, a profile page and a referral code
 * popup. Each screen is a JSON layout string handed to NataliTaliMemo, whose tag callbacks come
 * back into the static handlers here. A settings toggle reads a preference or CloudUploader flag,
 * shows a confirmation dialog, writes the flipped value in the dialog's click listener, then
 * rebuilds the text with getSettingsGUI and calls refreshContent. Profile cards go through
 * doAction into performChangeUserDetails or the place picker, which send changed fields to
 * CloudUploader asynchronously before showing "Saved" and advancing the card. Coupon redemption
 * first updates the email through AccountView, then redeems on a worker thread and posts the
 * outcome back to the UI thread.
 */
package com.dordanor.Account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dd.plist.NSDictionary;
import com.dordanor.Application;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Cloud.Grease;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Core.Algo;
import com.dordanor.Family.FamilyController;
import com.dordanor.GDPRForms;
import com.dordanor.GooglePhotos.GoogleApiProxy;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.Metadata.Controllers.PlacePickerController;
import com.dordanor.PushMessages.MyFirebaseMessagingService;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static and the class keeps no fields, so all state lives in UserPrefs,
 * CloudUploader, the push service and the memo objects passed in by callers.
 */
public class UserProfile {

    /**
     * Returns "-" when the key is absent, otherwise the value's toString run through
     * StringsLocalizer.toLocalDigitis. fillProfileMemo uses it for the PhotosCount and AlbumsCount
     * cells, so a dictionary without AlbumsCount shows "-" in that cell. The dictionary itself
     * must be non-null.
     */
    public static String formatNumber(NSDictionary d, String n)
    {
        // Checking the key first keeps an absent entry from reaching the toString call below.
        if(!d.containsKey(n))
            return "-";

        return StringsLocalizer.toLocalDigitis(d.get(n).toString());
    }


    /**
     * Creates the settings memo from getSettingsGUI and routes each tapped row's tag to its
     * handler. It also keeps the memo current while it is on screen by listening for the
     * google_connect local broadcast. The caller is responsible for showing the returned memo.
     */
    public static NataliTaliMemo createSettingsMemo(FragmentManager fragmentManager, Context c)
    {
        // Logged once per created settings memo, not per display.
        EventLogger.logEvent("ACCOUNT_SHOW_SETTINGS");

        final NataliTaliMemo memo = new NataliTaliMemo(c, getSettingsGUI(), new NataliTaliMemo.OnActionListenerWithData() {
            @Override
            public void doActionWithData(NataliTaliMemo me, String tag) {
                // Tags are compared case-insensitively against the "Tag" values written by
                // getSettingsGUI and the Google footer JSON; a tag matching none of the branches
                // falls through and nothing happens.
                if(tag.equalsIgnoreCase("ANIM"))
                    switchFancyAnimOnOff(fragmentManager, me);
                else if(tag.equalsIgnoreCase("ADDMETA"))
                    switchShowMetaPopupOnOff(fragmentManager, me);
                else if(tag.equalsIgnoreCase("FILTER"))
                    switchAutoFilterOnOff(fragmentManager, me);
                else if(tag.equalsIgnoreCase("PUSH"))
                    switchPushOnOff(fragmentManager, me);
                else if(tag.equalsIgnoreCase("CELL_DATA"))
                        switchCellDataOnOff(fragmentManager, me);
                else if(tag.equalsIgnoreCase("CLOUDONLY"))
                        cloudOnly(fragmentManager, me, c);
                else if(tag.equalsIgnoreCase("SORT"))
                    onAlbumsSort(c, me);
                else if(tag.equalsIgnoreCase("LOGOUT_GOOGLE_PHOTOS"))
                    GoogleApiProxy.revokePhotosAccessAndLogOut();
                else if(tag.equalsIgnoreCase("LOGIN_GOOGLE_PHOTOS")) {
                    // The scope request launcher is a field of BaseMainActivity, so Google login
                    // works only when this memo was created with such an activity as its Context;
                    // any other Context only logs an error.
                    if (c instanceof BaseMainActivity) {
                        BaseMainActivity mainActivity = (BaseMainActivity) c;
                        GoogleApiProxy.requestPhotosAccess(mainActivity.mGoogleScopeRequestLauncher);
                    } else
                    {
                        Log.e("UserProfile", "Login to Google failed, unknown Context: " + String.valueOf(c));
                    }
                }
            }
        });

        // Refreshes the open settings memo when a google_connect broadcast arrives. The receiver
        // is unregistered when the memo leaves the window, and registered again if it returns.
        final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The receiver is registered at creation, before the memo is attached, so a
                // broadcast that arrives before attachment lands in the else branch and
                // unregisters it; onViewAttachedToWindow then registers it again.
                if (memo.isAttachedToWindow()) {
                    memo.refreshContent(getSettingsGUI());
                } else {
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }
            }
        };
        // Initial registration with the creating Context; every later register and unregister call
        // below uses the same Context c.
        LocalBroadcastManager.getInstance(c).registerReceiver(
                receiver, new IntentFilter("com.dordanor.google_connect"));
        memo.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Unregistering first matters because LocalBroadcastManager adds a new record on
                // each registerReceiver call, so registering the same receiver twice would deliver
                // each broadcast twice. Unregistering a receiver that is not registered does
                // nothing.
                LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver);
                LocalBroadcastManager.getInstance(c).registerReceiver(
                        receiver, new IntentFilter("com.dordanor.google_connect"));
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Detaching stops refreshes for a memo that is no longer visible, and lets the
                // receiver go once the memo is closed.
                LocalBroadcastManager.getInstance(c).unregisterReceiver(receiver);
            }
        });

        return memo;
    }

    /**
     * Reads the current state of each setting from UserPrefs, CloudUploader and the push service
     * and turns it into "On"/"Off" text, or the sort method's display text. It then fills the
     * seven %s slots of the row template. The argument order in the String.format call must follow
     * the row order: PUSH, CELL_DATA, ANIM, FILTER, ADDMETA, CLOUDONLY, SORT.
     */
    private static String getSettingsGUI()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs();
        boolean fancyAnim = prefs.getBoolean("FancyAnim", false);
        String cellDataSetting = "Off";
        String autoFilterSetting = "On";
        String alwaysSaveWithMetaSetting = "On";
        String cloudOnlySetting = "Off";
        String albumsSort = Library.getDefault().getSortMethod().getDisplayText();
        String pushNotificationsSetting = !MyFirebaseMessagingService.getPushDisabled() ? "On" : "Off";

        // NoAutoFilter holds 1 when the filter is disabled, so only 1 shows "Off"; the default 0,
        // and any other value, shows "On".
        if (Library.getDefaultUserPrefs().getInt("NoAutoFilter", 0) == 1) {
            autoFilterSetting = "Off";
        }

        // Any non-zero AlwaysSaveWithMeta shows "Off" and 0 or a missing key shows "On".
        // switchShowMetaPopupOnOff uses the same mapping: its button reads "Turn on" when the
        // stored value is 1.
        if (Library.getDefaultUserPrefs().getInt("AlwaysSaveWithMeta", 0) != 0) {
            alwaysSaveWithMetaSetting = "Off";
        }

        if (CloudUploader.getCloudOnly())
        {
            cloudOnlySetting = "On";
        }

        if(CloudUploader.getBackupOnCell())
            cellDataSetting = "On";

        String common = "{ \"Scroll\" : [ { \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Push notifications\", \"Action\" : \"%s\", \"Tag\" : \"PUSH\" }, ";
        common += "{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Use cellular data to back up your photos.\", \"Action\" : \"%s\", \"Tag\" : \"CELL_DATA\" }, ";
        common += "{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Photo cropping animation\", \"Action\" : \"%s\", \"Tag\" : \"ANIM\" }, ";
        common += "{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Automatic photo filter\", \"Action\" : \"%s\", \"Tag\" : \"FILTER\" }, ";
        common += "{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Saving photo details\", \"Action\" : \"%s\", \"Tag\" : \"ADDMETA\" }, ";
        common += "{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Free up space on this device\", \"Action\" : \"%s\", \"Tag\" : \"CLOUDONLY\" },";
        common += "{ \"Type\" : \"Button\", \"ExtraSideMargins\" : \"YES\", \"Color\" : \"TITLE\", \"ExtraHigh\" : \"YES\", \"Style\" : \"item\", \"Text\" : \"Sort albums by\", \"Action\" : \"%s\", \"Tag\" : \"SORT\" }] ";
        // The footer text is inserted between the Scroll array and the final brace before
        // String.format runs, so any percent sign inside it is read as a format specifier.
        common += GoogleApiProxy.getSettingsFotterJson() + "}";
        common = String.format(common, pushNotificationsSetting,
                            cellDataSetting,
                            fancyAnim ? "On" : "Off",
                            autoFilterSetting,
                            alwaysSaveWithMetaSetting,
                            cloudOnlySetting,
                            albumsSort);

        return common;
    }

    /**
     * Captures the current FancyAnim value when the dialog opens. The confirm button stores its
     * negation: false shows "Turn on" and stores true on tap.
     */
    private static void switchFancyAnimOnOff(FragmentManager fragmentManager, final NataliTaliMemo memo)
    {
        final UserPrefs prefs = Library.getDefaultUserPrefs();
        final boolean fancyAnim = prefs.getBoolean("FancyAnim", false);

        PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                "main/photo_cropping_animation", "Live-action cropping animation",
                "Photo cropping animation shows photo detection and cropping in real-time.",
                fancyAnim ? "Turn off" : "Turn on", "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writes the negation of the value captured when the dialog opened, not a fresh
                // read, then rebuilds the settings text so the row shows the new state.
                Library.getDefaultUserPrefs().put("FancyAnim", !fancyAnim);
                memo.refreshContent(getSettingsGUI());
            }
        });
    }

    /**
     * pushOn is the inverse of the disabled flag, and the confirm button passes it straight to
     * setPushDisabled. With push on, the flag becomes true (disabled); with push off, it becomes
     * false.
     */
    private static void switchPushOnOff(FragmentManager fragmentManager, final NataliTaliMemo memo)
    {
        boolean noPush = MyFirebaseMessagingService.getPushDisabled();
        final boolean pushOn = !noPush;

        PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                "main/megaphone", "Dordanor notifications",
                "Get instant tips, updates and special offers for the best Dordanor experience.",
                noPush ? "Turn on" : "Turn off", "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyFirebaseMessagingService.setPushDisabled(pushOn);
                memo.refreshContent(getSettingsGUI());
            }
        });
    }

    /**
     * noCellData and cellDataOn are inverses of the uploader flag. Confirming stores !cellDataOn:
     * backup on cell true shows "Turn off" and stores false.
     */
    private static void switchCellDataOnOff(FragmentManager fragmentManager, final NataliTaliMemo memo)
    {
        boolean noCellData = !CloudUploader.getBackupOnCell();
        final  boolean cellDataOn = !noCellData;

        PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                "main/device", "Cellular data backup",
                "Use cellular data to back up your photos.",
                noCellData ? "Turn on" : "Turn off", "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CloudUploader.setBackupOnCell(!cellDataOn);
                memo.refreshContent(getSettingsGUI());
            }
        });
    }

    /**
     * When cloud-only mode is already active, shows an information popup with only a Close button
     * and returns. Otherwise it computes the possible saving on a worker thread and offers an
     * activation dialog. c must be an Activity for runOnUiThread, and an AppCompatActivity for the
     * benefits screen branch.
     */
    public static void cloudOnly(final FragmentManager fragmentManager, final NataliTaliMemo memo, final Context c)
    {
        if(CloudUploader.getCloudOnly())
        {
            String smsg = "The space saving process has been activated on this device, and is working in the background. Please note that deleting a photo in the app will result in the deletion of its backup copy as well.";
            PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                    "main/cloud_freespace", "Free up space on this device",
                    smsg, null, "Close", null);
            // Returning here means an active cloud-only mode can't be switched off from this row.
            return;
        }

        // The spinner goes up on the calling thread before the worker starts, because
        // calcCloudOnlyStorageSaving runs off the UI thread.
        LoadingFragment.showLoading(fragmentManager);
        new Thread(new Runnable() {
            public void run() {
                // The result is divided by 1,048,576 and shown as MB. Integer division drops the
                // remainder, so 5,767,168 becomes 5.
                long saving = Library.getDefault().calcCloudOnlyStorageSaving() / (1024 * 1024);
                final String text = String.format("%s<br><br>%s", StringsLocalizer.localize("Photos are compressed to reduce storage use on this device. They remain backed up in full size on the cloud. Deleting a photo in the app will result in the deletion of its backup copy as well."),
                        StringsLocalizer.localize("You can save: %dMB", saving));


                // The 500 ms pause holds the spinner on screen at least that long after the
                // calculation; an interruption during the sleep is ignored.
                try {Thread.sleep(500);} catch(Exception e) {};
                LoadingFragment.closeLoading(fragmentManager);
                ((Activity)c).runOnUiThread(new Runnable() {
                    public void run() {
                        PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                                "main/cloud_freespace", "Free up space on this device",
                                text, "Activate space saving process", "Close", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Login and expiry are checked again at tap time rather than when
                                // the dialog was built, since the dialog can stay open while the
                                // account state changes.
                                if(CloudUploader.isLoggedIn() && !CloudUploader.isExpired()) {
                                    CloudUploader.getInstance().activateCloudOnly();
                                    memo.refreshContent(getSettingsGUI());
                                    EventLogger.logEvent("ACCOUNT_CLOUD_ONLY");
                                }
                                else
                                    Application.showBenefits((AppCompatActivity)c, BenefitsScreen.ORIGIN_STRINGS.FREESPACE, null);
                            }
                        });
                    }
                });

            }
        }).start();

    }

    /**
     * useFilter holds the stored NoAutoFilter value, where 1 means the filter is disabled. With 0
     * or 1 stored, 1 - useFilter flips it: 0 becomes 1 and 1 becomes 0. Only the 0 to 1 change is
     * logged.
     */
    private static void switchAutoFilterOnOff(FragmentManager fragmentManager, final NataliTaliMemo memo)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs();
        final int useFilter = prefs.getInt("NoAutoFilter", 0);
        PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                "main/filter", "Automatic photo filter",
                "By default, the app applies an enhancement filter to your scanned photos. Choose this option if you want to disable this automatic setting.",
                useFilter == 1 ? "Turn on" : "Turn off", "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (useFilter == 0) {
                    EventLogger.logEvent("ACCOUNT_TURN_OFF_AUTO_FILTER");
                }

                Library.getDefaultUserPrefs().put("NoAutoFilter", 1 - useFilter);
                memo.refreshContent(getSettingsGUI());
                // Algo's flag is set from the value just written, read back from prefs, so the
                // running filter and the stored setting agree.
                Algo.setNoAutoFilter(Library.getDefaultUserPrefs().getInt("NoAutoFilter", 0) == 1);
            }
        }, null);
    }

    /**
     * addMeta is true only when AlwaysSaveWithMeta is exactly 1. Confirming stores 0 when it was
     * 1, and 1 for any other stored value.
     */
    private static void switchShowMetaPopupOnOff(FragmentManager fragmentManager, final NataliTaliMemo memo)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs();
        final boolean addMeta = prefs.getInt("AlwaysSaveWithMeta", 0) == 1;

        PopupMessageDialogFragment.show(fragmentManager, "DIALOG",
                "main/save_with_metadata", "Saving photos with details",
                "Turn this on if you want to manually control this setting each time you save photos. Turn this off" +
                        " if you want the app to automatically save photos with their details.",
                addMeta ? "Turn on" : "Turn off", "Close", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Library.getDefaultUserPrefs().put("AlwaysSaveWithMeta", 1 - (addMeta ? 1 : 0));
                memo.refreshContent(getSettingsGUI());
            }
        }, null);
    }

    /**
     * Shows the album sort popup from an asset template with the current method's checkbox ticked.
     * A tap dismisses the popup, maps the tag to a SortMethod, stores it and refreshes the albums
     * and the settings memo. context must be a FragmentActivity.
     */
    public static void onAlbumsSort(Context context, final NataliTaliMemo memo) {
        final FragmentActivity activity = (FragmentActivity) context;

        final UserPrefs.SortMethod method = Library.getDefault().getSortMethod();

        String popup = AssetsUtils.loadJsonFromAssets(context, "memos/album_sort_popup.json");
        // A missing or unreadable asset only logs a warning, and no popup appears.
        if (popup == null) {
            Log.w("MyAlbumsController", "Unable to load json for album sorting");
            return;
        }

        // The template must hold exactly five %s slots in this order: year, name, an empty slot,
        // time, an empty slot.
        popup = String.format(popup,
                method == UserPrefs.SortMethod.SORT_YEAR     ? "item/controllers/checkbox_on":"item/controllers/checkbox_off",
                method == UserPrefs.SortMethod.SORT_NAME     ? "item/controllers/checkbox_on":"item/controllers/checkbox_off",
                "",
                method == UserPrefs.SortMethod.SORT_TIME     ? "item/controllers/checkbox_on":"item/controllers/checkbox_off",
                "");

        NataliTaliMemo memo1 = new NataliTaliMemo(context, popup, new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(final String tag) {
                PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "SORT");

                // The Runnable is invoked with run() directly, so its body executes synchronously
                // on the calling thread rather than being posted.
                new Runnable() {
                    public void run() {
                        // Any tag other than YEAR, NAME or TIME (matched case-sensitively) falls
                        // back to SORT_YEAR, which is still stored and logged under "ALBUMS_SORT_"
                        // plus the raw tag.
                        UserPrefs.SortMethod newMethod = UserPrefs.SortMethod.SORT_YEAR;

                        if (tag.equals("YEAR"))
                            newMethod = UserPrefs.SortMethod.SORT_YEAR;
                        else if (tag.equals("NAME"))
                            newMethod = UserPrefs.SortMethod.SORT_NAME;
                        else if (tag.equals("TIME"))
                            newMethod = UserPrefs.SortMethod.SORT_TIME;

                        EventLogger.logEvent("ALBUMS_SORT_" + tag);

                        UserPrefs prefs = Library.getDefaultUserPrefs();
                        // The sort is stored as the enum ordinal, so reordering SortMethod
                        // constants would change what already stored values mean.
                        prefs.put("AlbumsSort", newMethod.ordinal());
                        // flush is called before the refresh broadcast is sent and before the
                        // settings text is rebuilt with the new sort name.
                        prefs.flush();

                        LocalBroadcastManager.getInstance(Application.get()).sendBroadcast(new Intent("CloudUploader.REFRESH_ALBUMS"));

                        memo.refreshContent(getSettingsGUI());
                    }
                }.run();
            }
        });

        PopupMessageDialogFragment.showWithMemo(activity.getSupportFragmentManager(), memo1, "SORT");

        EventLogger.logEvent("ALBUMS_SORT_SHOW");
    }

    /**
     * Assembles the profile page JSON in this order: an optional finish-registration banner,
     * avatar plus account summary, the QR frame, family share, the settings/details frame, the
     * profile card deck and a statistics table. The account summary starts as the free-app text,
     * is replaced for valid logged-in accounts, and again for expired ones with a known date. The
     * mini app variant drops the family share frame, the settings frame and the deck, and shows a
     * single statistics cell.
     */
    public static String fillProfileMemo(CloudUploader uploader, NSDictionary data)
    {
        UserPrefs userPrefs = Library.getDefaultUserPrefs("Cloud");


        String name = String.format(StringsLocalizer.localize("Hi %@"), NataliTaliMemo.safeString(CloudUploader.getUserDisplayName()));
        // Display names of length 0 or 1 are replaced by a plain "Hello"; getUserDisplayName must
        // return non-null here.
        if (CloudUploader.getUserDisplayName().length() <= 1)
        {
            name = StringsLocalizer.localize("Hello");
        }


        String app = StringsLocalizer.localize("the free app");

        // The default summary stays in place for users who are not logged in. It also stays for
        // expired users whose expiry date is null, since neither replacement below runs for them.
        String accountSummary = String.format("{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s\", \"Style\" : \"h3\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s <b>%s</b>\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"ActionButton\", \"FullWidth\" : \"YES\", \"Text\" : \"%s\", \"Tag\" : \"DO_UPGRADE\" },", name,
                StringsLocalizer.localize("You have:"),
                app,
                StringsLocalizer.localize("This is a limited version of the app’s utility on one device. Use this basic version before deciding if you want to upgrade."),
                StringsLocalizer.localize("Upgrade now to full service"));


        String cont = String.format("{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"Text\" : \"Settings\", \"Style\" : \"item\", \"TextColor\" : \"TITLE\", \"Tag\" : \"DO_SETTINGS\", \"Arrow\" : \"YES\" }, { \"Type\" : \"Seperator\", \"Padding\" : \"NO\", \"Margins\" : \"YES\" }, { \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"Text\" : \"Your details\", \"Style\" : \"item\", \"TextColor\" : \"TITLE\", \"Tag\" : \"DO_EDIT_PROFILE\", \"Arrow\" : \"YES\" },");

        // The photo website row is appended to the frame only when
        // FamilyController.photoSiteCreated reports true for unnamed.CloudUploader.instance.
        if (FamilyController.photoSiteCreated(unnamed.CloudUploader.instance))
        {
            cont = String.format("%s { \"Type\" : \"Seperator\", \"Padding\" : \"NO\", \"Margins\" : \"YES\" }, { \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"Text\" : \"%s\",  \"Style\" : \"item\", \"TextColor\" : \"TITLE\", \"Tag\" : \"PHOTOSITE\", \"Arrow\" : \"YES\" },", cont, "Your photo website");
        }
        // Each row fragment ends in a comma, so wrapping them in "[ %s ]" leaves ", ]"; the
        // replace near the end of this method removes it.
        cont = String.format("{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Frame\", \"Frame\" : [ %s ] },", cont);


        // The mini app shows no settings/details frame at all.
        if (Application.get().isMiniApp())
            cont = "";

        // Expired accounts count as not logged in here; they are handled separately further down.
        boolean isLoggedIn = CloudUploader.isLoggedIn() && !CloudUploader.isExpired();

        String finishRegistration = "";
        // The banner appears only for valid logged-in accounts whose signup AccountView reports as
        // incomplete.
        if (isLoggedIn && !AccountView.isUserSignupComplete()) {
            finishRegistration = String.format("{ \"Type\" : \"Frame\", \"FrameColor\" : \"TEXT_SECONDARY\", \"Frame\" : " +
                    "[ { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Button\", \"Tag\" : \"FINISH_REG\", \"Text\" : \"%s<brs><a>%s</a>\", \"Align\" : \"CENTER\", \"Icon\" : \"menu/attention\" }, { \"Type\" : \"MidSpace\" } ] }, { \"Type\" : \"MidSpace\" }, ",
                    StringsLocalizer.localize("Your login info is incomplete"),
                    StringsLocalizer.localize("Fix it now"));
        }

        String familyShareFrame = "";
        if (!Application.get().isMiniApp()) {
            familyShareFrame =
                    String.format("{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"Button\", \"Tag\" : \"FAMILY_SHARE\", \"Text\" : \"<h5>%s</h5><brs>%s\", \"IconBgColor\" : \"#FDEFB5\", \"Align\" : \"LEFT\", \"Icon\" : \"family_share_profile.png\" } ] },",
                            StringsLocalizer.localize("Share your Dordanor library"),
                            StringsLocalizer.localize("Invite your family and friends to view your scanned photos"));
        }

        String qrFrame = String.format("{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"Button\", \"Tag\" : \"QR_SCAN\", \"Text\" : \"<h5>%s</h5><brs>%s\", \"IconBgColor\" : \"#FFC4D6E7\", \"Align\" : \"LEFT\", \"Icon\" : \"QR.png\" } ] },",
                StringsLocalizer.localize("Access photos on your computer"),
                StringsLocalizer.localize("Enter your email to receive an access link to your photos on your computer."));

        // The date format follows the device's default locale and style, and is shared by the
        // active and expired branches.
        DateFormat df = SimpleDateFormat.getDateInstance();
        // The avatar starts as koala, becomes panda or bear for active accounts, returns to koala
        // for expired ones, and is finally overridden by any non-empty user photo.
        String avatar = "koala.png";

        if (isLoggedIn) {
            boolean isFreeTrial = uploader.isFreeTrial();
            Date expDate = CloudUploader.getBackupPlanExpireDate();


            String bl = "{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Seperator\", \"Text\" : \"this includes\" }, ";
            String[] list_of_benefits = Application.get().getAssetsProvider().getBenefitsList();
            // Show at most four entries; the fourth links to the full list
            for (int i = 0; i < list_of_benefits.length; ++i) {
                // With six benefits, entries 0 to 2 appear as they are, entry 3 becomes the "See
                // full list" link and the loop stops. With three or fewer benefits, every entry
                // appears and there is no link.
                String benefitFrase = list_of_benefits[i];
                if (i == 3) benefitFrase = String.format("<u>%s</u>", StringsLocalizer.localize("See full list"));
                bl = String.format("%s { \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Align\" : \"LEFT\", \"IconColor\" : \"PRIMARY\", \"Icon\" : \"elements/bullet\", \"Text\" : \"%s\", \"Color\" : \"TEXT_BODY\", \"Tag\" : \"DO_VIEW_SUBSCRIPTION\" },", bl, benefitFrase);
                if (i == 3) break;
            }

            String text = bl;
            avatar = isFreeTrial ? "panda.png" : "bear.png";
            String accountType = isFreeTrial ? "a free trial account" : "an active account";
            // If isBundlePlan throws, the exception is discarded and the free trial or active
            // wording stays.
            try {
                if (CloudUploader.isBundlePlan())
                    accountType = "a Scanning Suite account";
            } catch (Exception e) {}

            String bodyString = String.format("{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s\", \"Style\" : \"h3\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s <b>%s</b>\" }, %s",
                    name,
                    StringsLocalizer.localize("You have:"),
                    StringsLocalizer.localize(accountType),
                    text);

            // Each later check overwrites msg, so the last matching case wins: one-time or
            // extension plans, then cancelled, then free trial, then billing issue, then the
            // renewal text. A cancelled free trial, for example, shows the "will expire" text.
            if (expDate != null) {
                // The formatted date is wrapped in <bs> markup before being inserted into each
                // message variant.
                String bu = String.format("<bs>%s</bs>", df.format(expDate));
                String msg = String.format(StringsLocalizer.localize("Please note: Your account will renew on %@"), bu);
                if (uploader.isBackupBillingIssue()) {
                    msg = String.format(StringsLocalizer.localize("Please note: We tried to renew your subscription on %@, but your payment didn’t go through."), bu);
                }
                if (isFreeTrial) {
                    msg = String.format(StringsLocalizer.localize("Please note: Your free trial ends on %@"), bu);
                }
                if (CloudUploader.isBackupCancelled())
                    msg = String.format(StringsLocalizer.localize("Please note: Your account will expire on %@ unless you renew it."), bu);

                if (CloudUploader.isOnetimePlan() || CloudUploader.isExtensionPlan()) {
                    msg = String.format(StringsLocalizer.localize("Please note: Your account is active until %@."), bu);
                }

                // A non-null expiry date adds the notice row, linked to DO_VIEW_SUBSCRIPTION.
                // Without a date, only a BigSpace follows the benefits list.
                bodyString = String.format("%s { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"<s>%s <u>%s</u></s>\", \"Align\" : \"LEFT\", \"Tag\" : \"DO_VIEW_SUBSCRIPTION\" }, { \"Type\" : \"BigSpace\" },", bodyString, msg, StringsLocalizer.localize("More info"));
            } else {
                bodyString = String.format("%s { \"Type\" : \"BigSpace\" },", bodyString);
            }

            boolean isWebPlan = CloudUploader.isWebPlan();
            // The one-time plan button is added only when the plan is none of one-time, extension
            // or web.
            if (!CloudUploader.isOnetimePlan() && !CloudUploader.isExtensionPlan() && !isWebPlan)
                bodyString = String.format("%s %s", bodyString, String.format("{ \"Type\" : \"ActionButton\", \"FullWidth\" : \"YES\", \"Text\" : \"Learn about our one-time plan\",  \"Tag\" : \"DO_SWITCH_ONETIME\" },"));
            accountSummary = bodyString;
        }

        // This branch needs a non-null expiry date. Without one, an expired user keeps the default
        // summary and the koala avatar.
        if (CloudUploader.isLoggedIn() && CloudUploader.isExpired()) {
            Date expDate = CloudUploader.getBackupPlanExpireDate();
            if (expDate != null) {
                String bu = df.format(expDate);

                String msg = String.format(StringsLocalizer.localize("Your Dordanor account expired on %@"), bu);
                accountSummary = String.format("{ \"Type\" : \"SmallSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s\", \"Style\" : \"h3\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"TITLE\", \"Text\" : \"%s <b>%s</b>\" }, { \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Color\" : \"PRIMARY\", \"Text\" : \"%s\" },  { \"Type\" : \"BigSpace\" },"

                        + "{ \"Type\" : \"ActionButton\", \"FullWidth\" : \"YES\", \"Text\" : \"%s\", \"Tag\" : \"DO_UPGRADE\" },", name, StringsLocalizer.localize("You have:"), app, msg, StringsLocalizer.localize("Renew your account"));


                avatar = "koala.png";
            }
        }


        // A non-empty user photo overrides whichever animal avatar was chosen above. It also
        // switches CircleColor from PRIMARY to WHITE in the next statement.
        if (CloudUploader.getUserPhoto().length() > 0)
            avatar = CloudUploader.getUserPhoto();

        // The Icon element is followed directly by the account summary, and both end up inside the
        // same frame in the final layout.
        avatar = String.format("{ \"Type\" : \"Icon\", \"IconRefSize\" : 45, \"Tag\" : \"DO_PICK_PHOTO\", \"CircleColor\" : \"%s\", \"Icon\" : \"%s\", \"SideIcon\" : \"Actions/edit_profile_pic\",  \"SideIconColor\" : \"title\" }, %s",
                CloudUploader.getUserPhoto().length() > 0?"WHITE":"PRIMARY",
                avatar,
                accountSummary);

        ArrayList<String> list = new ArrayList<String>();

        // Name and mail cards take their text from CloudUploader. The place cards read
        // PROFILE_<CARD>_NAME from the Cloud prefs, the same keys showPlacePickerForType builds
        // from the card name.
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What’s your first name?<br>So we don’t sound too formal in messages\", \"Placeholder\" : \"Enter your first name\", \"BackgroundColor\" : \"#77cdd9\", \"TextIcon\" : \"balloon\", \"BottomIcon\" : \"balloon_bottom\", \"Tag\" : \"CARD_FIRST_NAME\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(CloudUploader.getUserFirstName())));
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What’s your last name?<br>Make your profile more complete\", \"Placeholder\" : \"Enter your last name\", \"BackgroundColor\" : \"#77cdd9\", \"TextIcon\" : \"balloon\", \"BottomIcon\" : \"balloon_bottom\", \"Tag\" : \"CARD_LAST_NAME\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(CloudUploader.getUserLastName())));
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What’s your email address?<br>To make sure you receive important info\", \"Placeholder\" : \"Enter your e-mail\", \"BackgroundColor\" : \"#77c3c0\", \"TextIcon\" : \"email\", \"Tag\" : \"CARD_MAIL\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(CloudUploader.getUserMail())));

        // Place cards are marked PreventEditing; their text is set only through the place picker
        // that doAction opens when the card is empty.
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What high school did you go to?<br>So we can show photos from there\", \"Placeholder\" : \"Enter school name\", \"BackgroundColor\" : \"#2b536c\", \"TextIcon\" : \"books\", \"Tag\" : \"CARD_HIGHSCHOOL\", \"PreventEditing\" : \"YES\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(userPrefs.getString("PROFILE_HIGHSCHOOL_NAME", ""))));
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What college/university did you go to?<br>So we can show you photos from there\", \"Placeholder\" : \"Enter college/university name\", \"BackgroundColor\" : \"#2b536c\", \"TextIcon\" : \"books\", \"Tag\" : \"CARD_UNIVERSITY\", \"PreventEditing\" : \"YES\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(userPrefs.getString("PROFILE_UNIVERSITY_NAME", ""))));
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What is your hometown?<br>So we can show photos from there\", \"Placeholder\" : \"Enter city name\", \"BackgroundColor\" : \"#8fb1da\", \"TextIcon\" : \"moon\", \"Tag\" : \"CARD_HOMETOWN\", \"BottomIcon\" : \"neighborhood\", \"PreventEditing\" : \"YES\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(userPrefs.getString("PROFILE_HOMETOWN_NAME", ""))));
        list.add(String.format("{ \"Type\" : \"Card\", \"Text\" : \"What is your current city or town?<br>So we can show photos from there\", \"Placeholder\" : \"Enter city name\", \"BackgroundColor\" : \"#8fb1da\", \"TextIcon\" : \"moon\", \"Tag\" : \"CARD_CURRENT_TOWN\", \"BottomIcon\" : \"neighborhood\", \"PreventEditing\" : \"YES\", \"EditorText\" : \"%s\" }", NataliTaliMemo.safeString(userPrefs.getString("PROFILE_CURRENT_TOWN_NAME", ""))));


        // The list always holds eight cards, so get(0) is safe. Joining with ", " between entries
        // leaves no trailing comma.
        String cards = list.get(0);
        for (int i = 1; i < list.size(); ++i) {
            cards = String.format("%s, %s", cards, list.get(i));
        }

        String deck = String.format("{ \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"Deck\", \"InnerShadow\" : \"NO\", \"Cards\" : [ %s ] } ] }, { \"Type\" : \"MidSpace\" },", cards);

        if (Application.get().isMiniApp())
            deck = "";

        // Fills the eight slots in order: banner, avatar with summary, QR frame, family share
        // frame, settings frame, deck, then the statistics table. In the mini app it has one
        // button; otherwise it has photos and albums buttons.
        String tssting = String.format("{  \"Scroll\" : [{ \"Type\" : \"MidSpace\" }, %s{ \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"BigSpace\" }, %s ] }, %s %s %s{ \"Type\" : \"MidSpace\" }, %s{ \"Type\" : \"Frame\", \"Frame\" : [ { \"Type\" : \"MidSpace\" }, %s, { \"Type\" : \"MidSpace\" } ] }, { \"Type\" : \"BigSpace\" } ] }", finishRegistration, avatar,
                qrFrame,
                familyShareFrame, cont, deck,
                Application.get().isMiniApp() ? String.format("{ \"Type\" : \"ButtonsTable\", \"BorderColor\" : \"SEPARATOR\", \"IconOnTop\" : \"YES\", \"NoSideMargins\" : \"YES\", \"BorderPartial\" : \"YES\", \"Buttons\" : [ { \"Type\" : \"Button\", \"Text\" : \"<h3>%s</h3><color=text_secondary>%s</color>\", \"BgColor\" : \"WHITE\" } ] }",
                        formatNumber(data, "PhotosCount"), StyleGuide.formatString(StringsLocalizer.localize("Photos scanned"), StyleGuide.COLOR.PRIMARY)) : String.format("{ \"Type\" : \"ButtonsTable\", \"BorderColor\" : \"SEPARATOR\", \"IconOnTop\" : \"YES\", \"NoSideMargins\" : \"YES\", \"BorderPartial\" : \"YES\", \"Buttons\" : [ { \"Type\" : \"Button\", \"Text\" : \"<h3>%s</h3><color=text_secondary>%s</color>\", \"BgColor\" : \"WHITE\" },{ \"Type\" : \"Button\", \"Text\" : \"<h3>%s</h3><color=text_secondary>%s</color>\", \"BgColor\" : \"WHITE\" } ] }",
                formatNumber(data, "PhotosCount"), StyleGuide.formatString(StringsLocalizer.localize("Photos scanned"), StyleGuide.COLOR.PRIMARY), formatNumber(data, "AlbumsCount"), StringsLocalizer.localize("Albums created"))
        );

        // Only the exact text ", ]" is collapsed. A fragment ending in "}," placed before " ]"
        // becomes "}]", which fixes the trailing commas left by the frame and summary fragments.
        tssting = tssting.replace(", ]", "]");
        return tssting;
    }

    /**
     * Hides the keyboard, posts the "Saved" message, and advances the memo to its next card 2500
     * ms later. new Handler() binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the UI thread.
     */
    static void showSavedAndMoveToNext(final AppCompatActivity c, final NataliTaliMemo memo, boolean isModifiedMail)
    {
        InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(memo.getWindowToken(), 0);

        Handler localHandler = new Handler();
        localHandler.post(new Runnable() {
            public void run() {
                PopupMessageDialogFragment.showAutoDisappearingMessage(c,"main/done", "Saved");
            }
        });

        Handler localHandler1 = new Handler();
        // The delay lets the "Saved" message show before the card changes underneath it.
        localHandler1.postDelayed(new Runnable() {
            public void run() {
                memo.moveToNextCard();
            }
        }, 2500);
    }

    /**
     * Opens the place picker for one card. A selection counts only when one of the place's "types"
     * equals the requested type, compared case-insensitively. A verified place closes the picker,
     * fills CARD_<cardName> and saves PROFILE_<cardName>_NAME and PROFILE_<cardName>_ID through
     * performChangeUserDetails. With cardName "HOMETOWN", those keys are PROFILE_HOMETOWN_NAME and
     * PROFILE_HOMETOWN_ID.
     */
    static void showPlacePickerForType(final AppCompatActivity activity, final String type, final String error, final String cardName, final NataliTaliMemo memo )
    {
        final PlacePickerController controller = new PlacePickerController();
        controller.show(activity.getSupportFragmentManager(), type);
        controller.setModel(new NSDictionary(), true);
        controller.setPlaceSelectionListener(new PlacePickerController.PlaceSelectionListener() {

            @Override
            public void onPlaceSelection(JSONObject place) {
                try {
                    JSONObject details = new JSONObject();
                    JSONArray types = place.getJSONArray("types");
                    boolean verified = false;
                    for(int i=0; i<types.length(); ++i)
                    {
                        String type_string = types.getString(i);
                        // Every entry is checked and the loop keeps going after a match, so a
                        // place typed ["point_of_interest", "school"] verifies for "school".
                        if(type_string.equalsIgnoreCase(type))
                        {
                            verified = true;
                        }
                    }

                    if (verified) {
                        String name = place.getString("name");

                        controller.dismiss();

                        memo.setTextOnTextField("CARD_"+cardName, name);

                        String place_id = String.format("PROFILE_%s_ID", cardName);
                        String place_name = String.format("PROFILE_%s_NAME", cardName);
                        details.put(place_name, name);
                        details.put(place_id, place.getString("place_id"));
                        performChangeUserDetails(activity, details, memo);
                    } else {
                        // An unverified place leaves the picker open and returns before the event
                        // log, so rejected picks are not logged.
                        PopupMessageDialogFragment.showErrorMessage(activity, error);
                        return;
                    }
                } catch (Exception e) {

                }

                EventLogger.logEvent("ACCOUNT_PROFILE_FILL_CARD", "Card", cardName);
            }
        });

    }

    /**
     * Sends only the fields that changed to CloudUploader and reports whether anything was sent.
     * If the GDPR form is needed, the form is shown and this same call is repeated from its
     * completion Runnable; false is returned at once, so doAction advances the card before the
     * retry saves. false is also returned when nothing changed.
     */
    static boolean performChangeUserDetails(final AppCompatActivity c, final JSONObject details, final NataliTaliMemo memo)
    {
        if (GDPRForms.needToShowGDPRForm()) {
            GDPRForms.showGDPRForm(c, true, new Runnable() {
                @Override
                public void run() {
                    performChangeUserDetails(c, details, memo);
                }
            });
            return false;
        }

        CloudUploader uploader = CloudUploader.getInstance();
        InputMethodManager imm = (InputMethodManager)c.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(memo.getWindowToken(), 0);

        boolean updated = false;
        UserPrefs userPrefs= Library.getDefaultUserPrefs("Cloud");

        JSONObject updatedDetails = new JSONObject();
        String fname = details.optString("FirstName", "");
        String lname = details.optString("LastName", "");

        try {
            // Names are compared case-insensitively, so "anna" against a stored "Anna" is not
            // sent. An empty name is never sent. updated is set only when a non-empty first name
            // is being replaced.
            if (fname.length() > 0 && !fname.equalsIgnoreCase(CloudUploader.getUserFirstName() )) {
                if (CloudUploader.getUserFirstName().length() > 0)
                    updated = true;
                updatedDetails.put("FirstName", fname);
            }

            if (lname.length() > 0 && !lname.equalsIgnoreCase(CloudUploader.getUserLastName() )) {
                updatedDetails.put("LastName", lname);
            }

            Iterator<String> keys = details.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every PROFILE_ key is copied without comparing values. It marks updated only
                // when the Cloud prefs already hold that key, meaning an existing place is being
                // replaced.
                if (key.startsWith("PROFILE_")) {
                    updatedDetails.put(key, details.get(key));

                    if (userPrefs.contains(key))
                        updated = true;
                }
            }
        } catch(Exception e) {}

        // With nothing to send, no request, keyboard dismissal of the saved message or card
        // advance happens here; callers advance the card themselves on false.
        if (!updatedDetails.keys().hasNext())
            return false;

        uploader.updateUserDetailsAsync(updatedDetails);
        // updated goes into the isModifiedMail parameter, and the saved message and card advance
        // follow the asynchronous request without waiting for its result.
        showSavedAndMoveToNext(c, memo, updated);

        return true;
    }

    /**
     * Shows the referral code popup with the code prefilled from the install attribution. The text
     * after the first "coupon_" is uppercased and cut at its first non-alphanumeric character:
     * "coupon_spring24&x" gives "SPRING24". A missing attribution, or one without the marker,
     * leaves the field empty.
     */
    public static void showRedeemCouponPopup(FragmentActivity context)
    {
        final FragmentActivity activity = context;
        final CloudUploader u = CloudUploader.getInstance();
        String coupon = "";

        String ia = u.getInstallAttribution();
        try {
            if (ia != null) {
                int pos = ia.indexOf("coupon_");
                if (pos >= 0) {
                    pos += "coupon_".length();
                    coupon = ia.substring(pos);
                    coupon = coupon.toUpperCase();

                    // Cut the code at the first non-alphanumeric character
                    Pattern pattern = Pattern.compile("[^a-zA-Z0-9]");
                    Matcher matcher = pattern.matcher(coupon);
                    if (matcher.find()) {
                        coupon = coupon.substring(0, matcher.start());
                    }
                }
            }
        } catch(Exception e) {}

        String json = "{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" }, { \"Type\" : \"Icon\", \"Icon\" : \"main/coupon\" }," +
                "{ \"Type\" : \"SmallSpace\" }," +
                "{ \"Type\" : \"Text\", \"Text\" : \"Referral code\", \"Style\" : \"h5\" }," +
                "{ \"Type\" : \"SmallSpace\" }," +
                "{ \"Type\" : \"Text\", \"Text\" : \"If you have a referral code, please enter it along with your email below. (Codes won’t apply if you have a subscription account).\" }," +
                "{ \"Type\" : \"BigSpace\" }," +
                "{ \"Type\" : \"TextField\", \"Align\" : \"CENTER\", \"Placeholder\" : \"Enter referral code\", \"Text\" : \"%s\", \"Tag\" : \"COUPON\" }," +
                "{ \"Type\" : \"SmallSpace\" }," +
                "{ \"Type\" : \"TextField\", \"Align\" : \"CENTER\", \"Placeholder\" : \"Enter your email\", \"Text\" : \"%s\", \"Tag\" : \"MAIL\" }," +
                "{ \"Type\" : \"BigSpace\" }, " +
                "{ \"Type\" : \"ActionButton\", \"Text\" : \"Continue\", \"EnabledOnlyWhenEditorsNotEmpty\" : \"YES\", \"Tag\" : \"OK\" }," +
                "{ \"Type\" : \"MidSpace\" }, " +
                "{ \"Type\" : \"Text\", \"Text\" : \"Cancel\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" }," +
                "{ \"Type\" : \"BigSpace\" } ] }";
        // The template's two %s slots take the coupon and then the email.
        json = String.format(json, coupon, NataliTaliMemo.safeString(CloudUploader.getUserMail()));

        EventLogger.logEvent("COUPON_SHOW_POPUP");
        NataliTaliMemo memo = new NataliTaliMemo(activity, json, new NataliTaliMemo.OnActionListenerWithData() {
            @Override
            public void doActionWithData(NataliTaliMemo memo, String action) {
                // OK reads both fields and starts redemption, leaving the popup open. Any other
                // tag, including CANCEL, dismisses the popup.
                if(action.equalsIgnoreCase("OK")) {
                    final String mail = memo.getTextFromTextField("MAIL");
                    final String coupon = memo.getTextFromTextField("COUPON");

                    doRedeemCoupon(activity, u, coupon, mail);
                } else {
                    PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "COUPON_POPUP");
                }
            }
        });

        PopupMessageDialogFragment.showWithMemo(activity.getSupportFragmentManager(), memo, "COUPON_POPUP");
    }

    /**
     * An empty code returns with the popup still open. Otherwise the email change goes first,
     * through AccountView.changeUserMail, which receives cont as the Runnable to continue with.
     * cont shows the spinner and calls redeemCoupon on a new thread. Success and failure both
     * close the spinner back on the UI thread.
     */
    private static void doRedeemCoupon(final FragmentActivity activity, final CloudUploader u, final String coupon, final String mail)
    {
        if (coupon.length() == 0) {
            return;
        }

        Runnable cont = new Runnable() {
            @Override
            public void run() {
                LoadingFragment.showLoading(activity.getSupportFragmentManager());
                EventLogger.logEvent("COUPON_TRY_REDEEM", "Code", coupon);

                Thread t = new Thread(new Runnable() {
                    public void run() {
                        try {
                            final String type = CloudUploader.getInstance().redeemCoupon(coupon);
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingFragment.closeLoading(activity.getSupportFragmentManager());

                                    PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "COUPON_POPUP");
                                    PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "COUPON_SUCCESS_POPUP", "main/coupon", "",
                                            "Code applied successfully!", "Done", null, new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // FREE_TRIAL_YEAR and DISCOUNT match whole and
                                                    // case-insensitively, and open the account
                                                    // controller with true. Any type containing
                                                    // FREE_SUBSCRIPTION, matched case-sensitively, opens
                                                    // it with false. Other types are only logged. type
                                                    // must be non-null when Done is tapped.
                                                    if(type.equalsIgnoreCase("FREE_TRIAL_YEAR") ||
                                                        type.equalsIgnoreCase("DISCOUNT")) {
                                                        Application.showAccountController(activity, true,
                                                                BenefitsScreen.ORIGIN_STRINGS.COUPON, null);
                                                    } else if (type.contains("FREE_SUBSCRIPTION")) {
                                                        Application.showAccountController(activity, false,
                                                                BenefitsScreen.ORIGIN_STRINGS.COUPON, null);
                                                    } else {
                                                        Log.d("UserProfile", "Coupon type (no account view): " + type);
                                                    }
                                                }
                                            }, null, null);

                                    EventLogger.logEvent("COUPON_REDEEM_SUCCESS", "Code", coupon);

                                    // refresh account status
                                    LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.dordanor.refresh_locks"));
                                }
                            });
                        } catch (final Exception e) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    LoadingFragment.closeLoading(activity.getSupportFragmentManager());
                                    // The spinner is closed before the error popup so the two
                                    // don't stack.
                                    handleCouponError(activity, e, coupon);
                                }
                            });
                        }
                    }
                });
                t.start();
            }
        };

        AccountView.changeUserMail(activity, mail, cont, null, "COUPON", true, true);
    }

    /**
     * The reason is read from Details.Reason in the GreaseException's response JSON. Any other
     * exception, or a missing object along that path, leaves the reason as UNKNOWN. Known reasons
     * get fixed messages, and ALREADY_SUBSCRIBED offers to open the app's store page. Every other
     * reason shows the exception's localized message.
     */
    private static void handleCouponError(FragmentActivity activity, Exception e, String coupon)
    {
        String reason = "UNKNOWN";

        if (e instanceof Grease.GreaseException) {
            JSONObject json = ((Grease.GreaseException)e).getResJSON();
            if (json != null) {
                JSONObject details = json.optJSONObject("Details");
                if (details != null) {
                    reason = details.optString("Reason", "UNKNOWN");
                }
            }
        }

        // The failure is logged with the code and the resolved reason before any message is shown.
        EventLogger.logEvent("COUPON_REDEEM_FAILED", "Code", coupon, "Reason", reason);

        if (reason.equalsIgnoreCase("INVALID_COUPON")) {
            PopupMessageDialogFragment.showErrorMessage(activity,
                    "The code you entered is invalid. Please double-check its spelling.");
        } else if (reason.equalsIgnoreCase("COUPON_FINISHED")) {
            PopupMessageDialogFragment.showErrorMessage(activity, "Looks like this code has expired. Sorry.");
        } else if (reason.equalsIgnoreCase("ALREADY_USED_BY_USER")) {
            PopupMessageDialogFragment.showErrorMessage(activity, "This code has already been used on this device.");
        } else if (reason.equalsIgnoreCase("ALREADY_SUBSCRIBED")) {
            PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "DIALOG",
                    "main/coupon", "Subscribed by accident?",
                    "Looks like you already have a subscription account, so codes won't apply. If you subscribed by accident"
                            + " and still wish to use a code, cancel your subscription first and then apply the code here again.",
                    "Manage my subscription", "Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.openAppOnPlayStore(activity, Application.get().getPackageName());
                        }
                    });
        } else {
            PopupMessageDialogFragment.showErrorMessage(activity, e.getLocalizedMessage());
        }
    }

    /**
     * Handles the profile page taps. Each tag is tested by its own if, so one call can pass
     * through several blocks. An empty place card is rewritten to its _FIELD form to open the
     * picker, while a filled one just advances. Exceptions are swallowed, and true is returned for
     * every action, handled or not.
     */
    public static boolean doAction(final AppCompatActivity c, final String action, final NataliTaliMemo memo)
    {
        try {
            if(action.equalsIgnoreCase("QR_SCAN"))
            {
                Utils.openQRReader(c, false);
            }

            if(action.equalsIgnoreCase("FAMILY_SHARE"))
            {
                Application.get().startDeepLink(c, Application.getDeeplinkScheme() + "familyshare?PROFILE");
            }


            if(action.equalsIgnoreCase("PHOTOSITE"))
            {
                FamilyController.createPhotosite(c);


            }

            String a = action;

            // An empty place card opens the place picker
            if (action.equalsIgnoreCase("CARD_HIGHSCHOOL") ||
                action.equalsIgnoreCase("CARD_HOMETOWN") ||
                action.equalsIgnoreCase("CARD_CURRENT_TOWN") ||
                action.equalsIgnoreCase("CARD_UNIVERSITY")) {

                // A filled place card only advances here; changing it requires clearing the text
                // first, since PreventEditing blocks typing and only an empty card opens the
                // picker.
                String text = memo.getTextFromTextField(action);
                if (text.length() == 0) {
                    a = action + "_FIELD";
                } else {
                    memo.moveToNextCard();
                }
            }

            if (a.equalsIgnoreCase("CARD_UNIVERSITY_FIELD")) {
                showPlacePickerForType(c,"university", "Sorry, that’s not a college or university name. Try adding the word ‘college’ or ‘university’ in your search.", "UNIVERSITY", memo);
            }

            if (a.equalsIgnoreCase("CARD_HIGHSCHOOL_FIELD")) {
                showPlacePickerForType(c,"school", "Sorry, that’s not a school name. Try adding the word ‘school’ in your search.", "HIGHSCHOOL", memo);
            }


            if (a.equalsIgnoreCase("CARD_HOMETOWN_FIELD")) {
                showPlacePickerForType(c,"locality", "Sorry, that’s not a city", "HOMETOWN", memo);
            }
            if (a.equalsIgnoreCase("CARD_CURRENT_TOWN_FIELD")) {
                showPlacePickerForType(c,"locality", "Sorry, that’s not a city", "CURRENT_TOWN", memo);
            }


            if(action.equalsIgnoreCase("CARD_FIRST_NAME"))
            {
                JSONObject details = new JSONObject();
                details.put("FirstName", memo.getTextFromTextField("CARD_FIRST_NAME"));

                // A true result logs the fill; the card then advances through
                // showSavedAndMoveToNext after its delay. False (no change, an empty name, or the
                // GDPR form pending) advances immediately.
                if (performChangeUserDetails(c, details, memo))
                    EventLogger.logEvent("ACCOUNT_PROFILE_FILL_CARD", "Card", "FIRST_NAME");
                else
                    memo.moveToNextCard();
            }

            if(action.equalsIgnoreCase("CARD_LAST_NAME"))
            {
                JSONObject details = new JSONObject();
                details.put("LastName", memo.getTextFromTextField("CARD_LAST_NAME"));

                if (performChangeUserDetails(c, details, memo))
                    EventLogger.logEvent("ACCOUNT_PROFILE_FILL_CARD", "Card", "LAST_NAME");
                else
                    memo.moveToNextCard();
            }

            if(action.equalsIgnoreCase("CARD_MAIL"))
            {
                String mail = memo.getTextFromTextField("CARD_MAIL");
                // hadEmail is captured before the change and later passed as the modified flag, so
                // a first-time email reports false and a replaced one reports true.
                boolean hadEmail = CloudUploader.getUserMail().length() > 0;
                if(mail != null) {

                    // A non-empty address that differs case-insensitively goes through
                    // AccountView.changeUserMail, whose continuation shows "Saved" and logs. An
                    // unchanged or empty address just advances, and a null one does nothing.
                    if(mail.length() > 0 && !mail.equalsIgnoreCase(CloudUploader.getUserMail())) {
                        final boolean modified = hadEmail;
                        AccountView.changeUserMail(c, mail, new Runnable() {
                            @Override
                            public void run() {

                                UserProfile.showSavedAndMoveToNext(c, memo, modified);
                                EventLogger.logEvent("ACCOUNT_PROFILE_FILL_CARD", "Card", "MAIL");
                            }
                        }, null);
                    } else {
                        memo.moveToNextCard();
                    }
                }
            }
        } catch(Exception e) {

        }

        // The result does not depend on which tag arrived or whether a block threw.
        return true;
    }
}
