/*
 * Builds the share-sheet actions for a set of selected photos and carries out whichever share or
 * save the user picks. createShareActionItems assembles action items whose listeners either run
 * their action at once or hand it to the benefits screen when a lock applies. Those actions end in
 * shareToApp, savePhotos or the copy popup. shareToApp defers to a ShareProvider when one is
 * given; otherwise it checks the selection and calls performShare, which attaches up to five
 * photos as files and, for larger selections, builds a link on a background thread before opening
 * a chooser. Both chooser paths pass an IntentSender for IntentChosenBroadcast, so the picked
 * target is logged and a local success broadcast is sent.
 */
package com.dordanor.Utilities;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Application;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.GDPRForms;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.UIUtils;
import com.dordanor.Views.ActionGridView;
import com.dordanor.Views.ActionGridView.ActionItem;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ShareUtils {
    /**
     * Preference key that saveSharedOnPrefs sets to true each time a share or save begins.
     */
    public static final String PREF_SHARED = "SharedPicture";
    /**
     * Selections of up to this many photos are sent as attached files; larger ones go through a
     * generated link. For example, 5 photos are attached directly and 6 take the link path.
     * getShareTitleView uses the same threshold to decide whether to show the link-access note.
     */
    public static final int MAX_PHOTOS_FOR_DIRECT_SHARE = 5;
    /**
     * Sentinel packageAction rather than a package name: when it matches (ignoring case), the
     * share intents get an empty EXTRA_EMAIL and an rfc822 type instead of a setPackage call.
     */
    public static final String PACKAGE_EMAIL = "send_as_email";
    /**
     * Limit on distinct album ids in one share, checked in shareToApp; the 11th distinct album
     * triggers the refusal dialog.
     */
    private static final int MAX_ALBUMS_PER_SHARE = 10;

    private ShareUtils() {
    }

    /**
     * Lets a caller take over saving, sharing and the title text. Wherever a null provider is
     * passed, the static defaults in this class are used instead.
     */
    public interface ShareProvider {
        void save(List<AnnotatedQuad> selectedAQs);

        boolean isSaveAllowed();

        void shareToApp(String packageAction, boolean html, String type, String category);

        String getShareTitle(int length);

        boolean allowCopyToDordanor();

        boolean allowFamilyShareInvite();
    }

    /**
     * Receives the chooser callback once the user picks a target; both shareUsingIntent and
     * directShare register it through a PendingIntent.
     */
    public static class IntentChosenBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String target = "Unknown";
            try {
                // A missing extra makes the cast yield null and getPackageName throw; the catch
                // then leaves the logged target as "Unknown".
                target = ((ComponentName) intent.getParcelableExtra("android.intent.extra.CHOSEN_COMPONENT")).getPackageName();
            } catch (Exception e) {
            }
            EventLogger.logEvent(getEventName(), "Target", target);
            // The broadcast is sent from the main thread and carries isShare=true, so receivers of
            // the export action can tell that a share caused it.
            Promise.inMainThread(new Runnable() {
                @Override
                public void run() {
                    Intent notifiactionIntent = new Intent("CloudUploader.SUCCESSFUL_EXPORT");
                    notifiactionIntent.putExtra("isShare", true);
                    LocalBroadcastManager.getInstance(Application.get()).sendBroadcast(notifiactionIntent);
                }
            });
        }

        /**
         * Subclasses can override this to log the chosen target under another event name.
         */
        protected String getEventName() {
            return "SHARE_PHOTOS";
        }
    }

    /**
     * Items come out in a fixed order: Save, Email, copy (mini app only), More, collage and
     * slideshow, then invite. With handleLocks each share or save item carries its lock type, and
     * a tap while the lock is active passes the action to the benefits screen instead of running
     * it. Each listener uses the list it is given at tap time, not the one present when the items
     * were built.
     */
    public static List<ActionItem> createShareActionItems(final FragmentActivity activity, final Album currentAlbum, final ShareProvider shareProvider, boolean allowCreativeUtilities, boolean handleLocks) {
        List<ActionItem> actionItems = new LinkedList<>();

        // A null provider means the defaults apply: Save is offered, and so is Copy to Dordanor
        // in the mini app.
        if (shareProvider == null || shareProvider.isSaveAllowed()) {
            actionItems.add(createSaveAction(activity, shareProvider, handleLocks));
        }

        // Email is offered only when some activity answers an rfc822 SEND intent.
        if (isMailClientPresent(activity)) {
            actionItems.add(new ActionItem(StringsLocalizer.localize("Email"), "mail_share", new ActionGridView.ActionItemClickListener() {
                @Override
                public void performAction(final List<AnnotatedQuad> list) {
                    final Runnable shareAction = new Runnable() {
                        @Override
                        public void run() {
                            shareToApp(shareProvider, activity, currentAlbum, list, PACKAGE_EMAIL, false, null, null);
                            EventLogger.logEvent("SHARE_MAIL", list.size());
                        }
                    };
                    if (handleLocks && AccountView.checkLocks(AccountView.LockType.SHARE)) {
                        Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.SHARE, shareAction);
                    } else {
                        shareAction.run();
                    }
                }
            }, handleLocks ? AccountView.LockType.SHARE : null, true));
        }

        if (Application.get().isMiniApp()) {
            if (shareProvider == null || shareProvider.allowCopyToDordanor())
                actionItems.add(createCopyToDordanorAction(activity));
        }

        // Always added. Its null packageAction leaves the chooser unfiltered, so every app that
        // handles the intent is listed.
        actionItems.add(new ActionItem(StringsLocalizer.localize("More"), "more", new ActionGridView.ActionItemClickListener() {
            @Override
            public void performAction(final List<AnnotatedQuad> list) {

                Runnable shareAction = new Runnable() {
                    @Override
                    public void run() {
                        shareToApp(shareProvider, activity, currentAlbum, list, null, false, null, null);
                        EventLogger.logEvent("SHARE_UNKNOWN", list.size());
                    }
                };
                if (handleLocks && AccountView.checkLocks(AccountView.LockType.SHARE)) {
                    Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.SHARE, shareAction);
                } else {
                    shareAction.run();
                }
            }
        }, handleLocks ? AccountView.LockType.SHARE : null, true));

        // Collage needs a BaseMainActivity host; the video slideshow is left out of the mini app.
        if (allowCreativeUtilities) {
            if (activity instanceof BaseMainActivity) {
                actionItems.add(ActionGridView.createCollageAction((BaseMainActivity) activity));
            }
            if (!Application.get().isMiniApp())
                actionItems.add(ActionGridView.createVideoSlideshowAction(activity));
        }

        // A provider decides for itself; without one, app-wide family share support decides.
        if (shareProvider != null ? shareProvider.allowFamilyShareInvite() : Application.get().supportsFamilyShare()) {
            actionItems.add(ActionGridView.createInviteAction(activity));
        }
        return actionItems;
    }


    /**
     * The shared flag is written before dispatch, so it is set on the provider path as well as on
     * the default one.
     */
    public static void shareToApp(final ShareProvider shareProvider, final FragmentActivity activity, final Album currentAlbum,
                                  final List<AnnotatedQuad> list, final String packageAction, final boolean byHtml,
                                  final String type, final String category) {
        saveSharedOnPrefs();
        if (shareProvider != null) {
            shareProvider.shareToApp(packageAction, byHtml, type, category);
        } else {
            shareToApp(activity, currentAlbum, list, packageAction, byHtml, type, category);
        }

    }

    /**
     * A descriptive Title of the Share list.
     *
     * @param numberOfChosenPhotos   Number of photos that will need to be shared.
     * @return Localized String decribing the action.
     */
    public static String getShareTitle(int numberOfChosenPhotos) {
        // Trace: 3 gives "Share %d photos via" filled with 3, 1 gives "Share photo via", and 0 or
        // any negative count gives "Choose how to share".
        return numberOfChosenPhotos > 1
                ? StringsLocalizer.localize("Share %d photos via", numberOfChosenPhotos)
                : numberOfChosenPhotos > 0
                ? StringsLocalizer.Localize("Share photo via")
                : StringsLocalizer.Localize("Choose how to share");
    }

    /**
     * Builds the header as a JSON-shaped string passed to NataliTaliMemo. The head opens an object
     * holding a "Scroll" array with the header text item, and the tail either closes that array
     * and object or first appends a second Text item that carries the terms link.
     */
    public static View getShareTitleView(ShareProvider shareProvider, Context context, int numberOfChosenPhotos) {
        String headerText = shareProvider != null ? shareProvider.getShareTitle(numberOfChosenPhotos) : getShareTitle(numberOfChosenPhotos);
        String nataliTaliMemoBlockStrings = "";
        // For example, 6 photos in a GDPR country add the note, while 5 do not; the note is shown
        // only when the share will use a link.
        if (GDPRForms.isGDPRCountry(context) && numberOfChosenPhotos > MAX_PHOTOS_FOR_DIRECT_SHARE) {
            // The "Learn more" part is wrapped in <u> so it shows underlined next to the notice.
            nataliTaliMemoBlockStrings = String.format("%s <u>%s</u>", StringsLocalizer.localize("Please note: Anyone with your shared photos link will be able to access and view your photos."),
                    StringsLocalizer.localize("Learn more"));

            // Users in GDPR countries get a warning about link access
            nataliTaliMemoBlockStrings = String.format(",  { \"Type\" : \"Text\", \"Text\" : \"" +
                            nataliTaliMemoBlockStrings + "\", \"Link\" : \"%s\", \"Style\" : \"s\" } ] }"
                    , Utils.GDPR_TERMS_LINK);
        } else {
            // Only closes the array and object opened in the string built below.
            nataliTaliMemoBlockStrings = "] }";
        }

        // Without the note the result reads { "Scroll" : [ { header item } ] }; with it, the note
        // item follows the header item inside the same array.
        String nataliTaliMemoStrings = ("{ \"Scroll\" : [ { \"Type\" : \"Text\", \"Text\" : \"") +
                headerText +
                "\", \"Style\" : \"item\", \"TextColor\" : \"PRIMARY\" } " +
                nataliTaliMemoBlockStrings;


        NataliTaliMemo mMemo = new NataliTaliMemo(context, nataliTaliMemoStrings, null);
        mMemo.setBackgroundColor(Color.WHITE);
        return mMemo;
    }


    /**
     * Tapping with a null or empty list shows the no-selection alert. A read-only app saves
     * straight away, and otherwise the email prompt may come first. The lock check uses the SAVE
     * lock type and the camera-roll origin rather than the share ones.
     */
    public static ActionItem createSaveAction(final FragmentActivity activity, final ShareProvider shareProvider, final boolean handleLocks) {
        return new ActionItem(StringsLocalizer.localize("Save"), "save", new ActionGridView.ActionItemClickListener() {
            @Override
            public void performAction(final List<AnnotatedQuad> list) {
                Runnable saveAction = new Runnable() {
                    @Override
                    public void run() {
                        if (list != null && list.size() > 0) {
                            // The flag is written before saving, even if the email prompt delays
                            // the save itself.
                            saveSharedOnPrefs();
                            if (Application.get().isReadOnly()) {
                                savePhotos(shareProvider, list, activity);
                            } else {
                                askForEmailBeforeSave(shareProvider, list, activity);
                            }
                        } else {
                            showNoSelectionAlert(activity);
                        }
                    }
                };
                if (handleLocks && AccountView.checkLocks(AccountView.LockType.SAVE)) {
                    Application.showBenefits(activity, BenefitsScreen.ORIGIN_STRINGS.CAMERAROLL, saveAction);
                } else {
                    saveAction.run();
                }
            }
        }, handleLocks ? AccountView.LockType.SAVE : null, true);
    }

    /**
     * Carries no lock type and no lock check. The message counts list.size(), so the list passed
     * in must not be null.
     */
    public static ActionItem createCopyToDordanorAction(final FragmentActivity activity) {
        return new ActionItem(StringsLocalizer.Localize("Dordanor"), "dordanor_logo", new ActionGridView.ActionItemClickListener() {
            @Override
            public void performAction(final List<AnnotatedQuad> list) {
                String message = StringsLocalizer.localize("Copy %d photos to Dordanor", list.size());
                Intent i = new Intent();
                i.setAction("com.dordanor.action.IMPORT");
                i.setPackage("com.dordanor");
                // Explicit component in the target package, so the query below matches only that
                // one service.
                i.setComponent(ComponentName.createRelative("com.dordanor", ".PhotoImportService"));
                // Dordanor counts as installed when its explicit PhotoImportService component
                // resolves. The result is read once when the item is tapped and reused by the
                // button.
                boolean dordanorInstalled = activity.getPackageManager().queryIntentServices(i, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
                String buttonText;
                if (dordanorInstalled) {
                    buttonText = "Copy to Dordanor";
                } else {
                    buttonText = "Get the app";
                }
                PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "main/dordanor", message, "Copying photos to the Dordanor app makes it possible to organize photos in albums and add details to photos.",
                        buttonText, "Close", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dordanorInstalled) {
                                    Utils.copyToDordanor(activity, list);
                                } else {
                                    Utils.openDordanorOnPlayStore(activity);
                                }
                            }
                        });
            }
        });
    }

    /**
     * put only stages the value; flush writes it to storage.
     */
    public static void saveSharedOnPrefs() {
        Library.getDefaultUserPrefs().put(PREF_SHARED, true);
        Library.getDefaultUserPrefs().flush();
    }

    /**
     * Sends the generated link. With html it shares the spanned email body as rfc822. Otherwise it
     * uses the plain share text, appends the link after a blank line when the JSON has one, and
     * falls back to text/plain. jsonObject is non-null here, because performShare calls doShare
     * only on a non-null result.
     */
    private static void shareUsingIntent(Activity activity, JSONObject jsonObject, Spanned html, String packageAction, String type, String category) {
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_SUBJECT, StringsLocalizer.Localize("Invite to my Dordanor moments"));
        if (html != null) {
            share.putExtra(Intent.EXTRA_TEXT, html);
            share.setType("message/rfc822");
        } else {
            String shareText = Application.get().getAssetsProvider().getShareText(false);
            // optString returns an empty string when "URL" is missing, so the text is then shared
            // without a link.
            String shareLink = jsonObject.optString("URL");
            if (!TextUtils.isEmpty(shareLink)) {
                shareText = shareText.concat("\n\n" + shareLink);
            }
            share.putExtra(Intent.EXTRA_TEXT, shareText);

            share.setType(type != null ? type : "text/plain");
        }
        // The email sentinel sets an empty recipient list and an rfc822 type. Any other non-null
        // value limits the intent to that package, and null leaves the chooser open to all
        // handlers.
        if (packageAction != null) {
            if (packageAction.equalsIgnoreCase(PACKAGE_EMAIL)) {
                share.setData(Uri.parse("mailto:"));
                share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                share.setType("message/rfc822");
            } else
                share.setPackage(packageAction);
        }
        if (category != null) {
            share.addCategory(category);
        }

        // Request code 0 together with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
        // share. FLAG_MUTABLE lets the chooser add the chosen component and satisfies the
        // mutability flag that recent Android versions require on PendingIntents.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

        // The chooser fires this IntentSender once a target is picked, which runs
        // IntentChosenBroadcast.
        PendingIntent pi = PendingIntent.getBroadcast(activity,
                0, new Intent(activity, IntentChosenBroadcast.class), flag);
        activity.startActivity(Intent.createChooser(share, null, pi.getIntentSender()));
    }

    /**
     * Called on the main thread with the generated share JSON and, for email shares, the parsed
     * HTML (null otherwise).
     */
    private interface SharePerformer {
        void doShare(JSONObject jsonObject, Spanned html);
    }

    /**
     * Chooses between attaching files and building a link. Five or fewer photos skip the network
     * step entirely; six or more show a cancellable loading screen while the link is generated.
     */
    private static void performShare(FragmentActivity activity, Album currentAlbum, AnnotatedQuad[] aQs, boolean byHtml, SharePerformer sharePerformer, String packageAction) {
        if (aQs.length <= MAX_PHOTOS_FOR_DIRECT_SHARE) {
            onDirectSharePhotos(activity, aQs, packageAction);
        } else {
            // new Handler() binds to the calling thread's Looper, so this must be called on a
            // thread that has one (normally the main thread), and results are posted back there.
            Handler handler = new Handler();
            final LoadingFragment loadingFragment = new LoadingFragment();
            // A local holder object because the anonymous classes below can only capture
            // effectively final locals, yet the back listener must change the flag.
            final class State {
                boolean cancelled = false;
            }
            ;
            final State state = new State();
            Thread shareThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    // A blocking call made off the main thread; a null result means generation
                    // failed and leads to the failure toast.
                    final JSONObject jsonObject = CloudUploader.getInstance().generateShare(currentAlbum, aQs, byHtml);
                    Spanned html = null;
                    if (jsonObject != null) {
                        if (byHtml) {
                            String htmlForEmail = jsonObject.optString("HTML");
                            html = UIUtils.htmlToSpanned(htmlForEmail);
                        }
                    }

                    // A back press interrupts this thread, and when the flag is seen here nothing
                    // is posted, so no chooser opens. If the interrupt comes after this check,
                    // state.cancelled only suppresses the failure toast.
                    if (!Thread.interrupted()) {
                        final Spanned finalHtml = html;
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadingFragment.dismissAllowingStateLoss();
                                if (jsonObject != null) {
                                    sharePerformer.doShare(jsonObject, finalHtml);
                                } else {
                                    if (!state.cancelled) {
                                        Toast.makeText(activity, StringsLocalizer.Localize("Share failed"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        });

                    }
                }
            }, "ShareThread");
            // A daemon thread does not keep the process alive on its own.
            shareThread.setDaemon(true);
            loadingFragment.setText(StringsLocalizer.Localize("Preparing a link with your photos..."));
            // Back must stay enabled, since pressing it is the only way offered to cancel the link
            // generation.
            loadingFragment.setBackDisabled(false);
            loadingFragment.setBackListener(new LoadingFragment.BackListener() {
                @Override
                public void onBack() {
                    state.cancelled = true;
                    shareThread.interrupt();
                }
            });
            loadingFragment.show(activity.getSupportFragmentManager(), "PREPARING");
            // Started last, after the back listener is wired, so a cancel is possible for the
            // whole time the thread runs.
            shareThread.start();
        }
    }


    /**
     * Collects each photo's extracted path and asks CloudUploader to download them all. After the
     * download, each photo falls back in order to its full file, then its second thumbnail, then
     * its thumbnail path, keeping the selection order.
     */
    private static void onDirectSharePhotos(final FragmentActivity activity, final AnnotatedQuad aQs[], final String packageAction) {
        ArrayList<String> files = new ArrayList<String>();
        boolean shouldLoad = false;
        for (AnnotatedQuad aQ : aQs) {
            String filePath = aQ.getExtractedPath();
            files.add(filePath);
            if (!new File(filePath).exists()) {
                shouldLoad = true;
            }
        }
        // The loading screen is shown only when some file is missing, yet closeLoading runs after
        // every download callback.
        if (shouldLoad) LoadingFragment.showLoading(activity.getSupportFragmentManager());
        CloudUploader.getInstance().downloadAllFiles(files, new CloudUploader.MultiFileDownloadCallback() {
            @Override
            public void afterDownload(List<String> list) {
                LoadingFragment.closeLoading(activity.getSupportFragmentManager());

                ArrayList<String> paths = new ArrayList<String>();

                // Existence is checked again here instead of relying on the callback's list, so a
                // failed download quietly falls back to a thumbnail.
                for (AnnotatedQuad aQ : aQs) {
                    if ((new File(aQ.getExtractedPath()).exists())) {
                        paths.add(aQ.getExtractedPath());
                    } else if (new File(aQ.getExtractedThumb2File()).exists()) {
                        paths.add(aQ.getExtractedThumb2File());
                    } else {
                        paths.add(aQ.getExtractedThumbPath());
                    }
                }
                directShare(activity, paths, packageAction);
            }
        });
    }


    /**
     * Attaches the files as content URIs from the FileProvider authority "<package>.provider" and
     * grants read access. Any exception, such as FileProvider's IllegalArgumentException for a
     * path outside its configured roots, is only logged, and no chooser opens.
     */
    private static void directShare(Activity activity, List<String> paths, String packageAction) {
        Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE);
        try {
            ArrayList<Uri> uris = new ArrayList<Uri>();
            String shareText = Application.get().getAssetsProvider().getShareText(true);

            for (String filePath : paths) {
                Uri fileUri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(filePath));
                uris.add(fileUri);
            }

            share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.putExtra(Intent.EXTRA_SUBJECT, Application.get().getLocalizedString(R.string.share_subject));
            share.putExtra(Intent.EXTRA_TEXT, shareText);
            // Every attachment is labelled image/jpeg, whichever file the fallback picked.
            share.setType("image/jpeg");

            if (packageAction != null) {
                if (packageAction.equalsIgnoreCase(PACKAGE_EMAIL)) {
                    share.setData(Uri.parse("mailto:"));
                    share.putExtra(Intent.EXTRA_EMAIL, new String[]{});
                    share.setType("message/rfc822");
                } else
                    share.setPackage(packageAction);
            }

            int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE;

            PendingIntent pi = PendingIntent.getBroadcast(activity,
                    0, new Intent(activity, IntentChosenBroadcast.class),
                    flag);

            activity.startActivity(Intent.createChooser(share, null, pi.getIntentSender()));
        } catch (Exception e) {
            Log.w("ShareUtils", "Error sharing: " + e.getMessage());
        }
    }

    /**
     * Default share path when no provider handles the share. An empty or null list shows the
     * no-selection alert. Otherwise distinct album ids are counted: 12 photos from 3 albums go
     * ahead, while 12 photos from 11 albums get the limit dialog.
     */
    public static void shareToApp(final FragmentActivity activity, Album currentAlbum, List<AnnotatedQuad> list, String packageAction, final boolean byHtml,
                                  final String type, final String category) {
        if (list != null && list.size() > 0) {
            Set<String> albumsIds = new HashSet<>();
            for (AnnotatedQuad aQ : list) {
                // The set removes duplicate ids, so many photos from one album count once.
                albumsIds.add(aQ.getAlbumId());
            }
            if (albumsIds.size() > MAX_ALBUMS_PER_SHARE) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(StringsLocalizer.localize("Too much of a good thing"));
                builder.setMessage(StringsLocalizer.Localize("You can share from up to 10 albums at a time."));
                builder.setPositiveButton(StringsLocalizer.Localize("OK"), null);
                builder.create().show();
            } else {
                // packageAction is not a final parameter, so a final copy is needed for the
                // anonymous SharePerformer to capture.
                final String finalPackageAction = packageAction;
                performShare(activity, currentAlbum, list.toArray(new AnnotatedQuad[0]), byHtml, new SharePerformer() {
                    @Override
                    public void doShare(JSONObject jsonObject, Spanned html) {
                        shareUsingIntent(activity, jsonObject, html, finalPackageAction, type, category);
                    }
                }, finalPackageAction);
            }
        } else {
            showNoSelectionAlert(activity);
        }

    }

    private static void showNoSelectionAlert(Activity activity) {
        AlertDialog.Builder dlgAlert = new AlertDialog.Builder(activity);
        dlgAlert.setMessage(StringsLocalizer.Localize("Please select the photos you\u2019d like to share first"));
        dlgAlert.setPositiveButton(StringsLocalizer.Localize("OK"), null);
        dlgAlert.create().show();
    }

    /**
     * Prompts for an email only when none is on record and the user has not skipped before.
     * Skipping stores EmailGivenForSave, so later saves go straight through; both the skip
     * runnable and the dismiss listener end by saving the photos.
     */
    public static void askForEmailBeforeSave(final ShareProvider shareProvider, final List<AnnotatedQuad> selectedAQs, final FragmentActivity activity) {
        boolean emailGivenForSave = Library.getDefaultUserPrefs().getBoolean("EmailGivenForSave", false);
        String currentEmail = CloudUploader.getUserMail();
        if (TextUtils.isEmpty(currentEmail) && !emailGivenForSave) {
            AccountView.showMailPromptPopup(activity, CloudUploader.getInstance(), "main/mail_register", "Save your photo(s)", "Access your photos on your computer, too. Enter your email to continue.",
                    "Skip", new Runnable() {
                        @Override
                        public void run() {
                            Library.getDefaultUserPrefs().put("EmailGivenForSave", true);
                            Library.getDefaultUserPrefs().flush();
                            PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "MAIL_PROMPT");
                            savePhotos(shareProvider, selectedAQs, activity);
                        }
                    }, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "MAIL_PROMPT");
                            savePhotos(shareProvider, selectedAQs, activity);
                        }
                    }, "CAMERAROLL", true);
        } else {
            savePhotos(shareProvider, selectedAQs, activity);
        }
    }

    /**
     * A provider's save replaces the default PhotoUtils save rather than adding to it.
     */
    private static void savePhotos(ShareProvider shareProvider, List<AnnotatedQuad> allSelected, FragmentActivity activity) {
        if (shareProvider != null)
            shareProvider.save(allSelected);
        else
            PhotoUtils.savePhotos(activity, allSelected);
    }

    /**
     * Returns true when at least one activity resolves a SEND intent of type message/rfc822.
     */
    public static boolean isMailClientPresent(Activity activity) {
        Intent testIntent = new Intent("android.intent.action.SEND");
        testIntent.setType("message/rfc822");
        PackageManager packageManager = activity.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(testIntent, 0);
        if (list.size() == 0) {
            return false;
        } else {
            return true;
        }

    }
}
