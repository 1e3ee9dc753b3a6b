/*
 * Runs one of several unrelated deferred actions, picked by an integer kind fixed at construction,
 * with two untyped arguments whose meaning depends on that kind. The kinds finish a purchase in
 * the account screen, react to an OTP result, delete selected album items, import picked photos
 * into the camera, show camera tips, log HDR extension support, and handle a processed-shot
 * broadcast. The camera kinds chain together. Kind 26 adds each shot's processing info to
 * captureQueue. Unless it shows a popup or reports wrong media, it then reposts a kind-24 instance
 * 300 ms later, which reads that queue to decide on a quality tip.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import androidx.camera.extensions.ExtensionMode;
import androidx.camera.extensions.ExtensionsManager;
import androidx.core.content.ContextCompat;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.BakumCNN;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.Label;
import com.dordanor.colorize.R;


import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * The only state is the three final fields, so an instance can be posted to a handler, executor or
 * thread and run later; each run repeats all side effects of its branch.
 */
public final class DispatchRunnable3 implements Runnable
{
    /**
     * Selects the branch in run; a value with no case, such as 2, makes run do nothing.
     */
    public final int kind;
    /**
     * Cast in run to whatever type the chosen kind expects, such as AccountView for kind 0 or
     * CameraXActivity for kinds 23 to 25; a mismatch throws ClassCastException at run time.
     */
    public final Object first;
    public final Object second;

    public DispatchRunnable3(int kind, Object first, Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run()
    {
        switch ( kind ) {
            case 0: {
                AccountView accountView = (AccountView) this.first;
                // The purchase's original JSON is the receipt handed to the background thread
                // below and, on the new-plan path, the token given to updatePlan.
                String receiptData = ((Purchase) this.second).getOriginalJson();

                BillingProxy billingProxy = accountView.billingProxy;
                PendingProduct pendingProductDetails = billingProxy.pendingProduct;
                // Without a pending product the SKU is UNKNOWN, which matches neither year check,
                // so monthDuration stays 1.
                String productSku = (pendingProductDetails == null ?
                        "UNKNOWN" :
                        pendingProductDetails.details.getProductId().toUpperCase(Locale.ROOT));

                Log.d("AppBilling", "AccountView.afterPurchaseOk: " + productSku);

                // A year extension moves the backup plan's dates forward; any other purchase
                // records a new plan and continues onboarding instead.
                boolean forceUpdate = BillingProxy.isYearExt(pendingProductDetails);
                BillingProxy.isOneTimeInApp(pendingProductDetails);

                Context applicationContext = accountView.getContext();
                // Every successful purchase starts TaskRunnable2 with the receipt on its own
                // thread, before the extension or new-plan split.
                new Thread(new TaskRunnable2(receiptData, applicationContext,pendingProductDetails, 0)).start();

                CloudUploader userStore = accountView.userStore;
                // Despite its name this counts years, since it is added with Calendar.YEAR below.
                int monthDuration = 1;
                if (forceUpdate) {
                    Date startDate = CloudUploader.getBackupExpireDate();

                    // The new period starts at the current backup expiry, or now when none is
                    // known.
                    if (startDate == null) startDate = new Date();

                    if (productSku.toUpperCase().contains("2YEAR"))
                        monthDuration = 2;

                    // Checked after the 2YEAR test so a 10YEAR SKU ends at 10; for example SKU
                    // PLAN_10YEAR gives an end date ten years after the start date.
                    if (productSku.toUpperCase().contains("10YEAR"))
                        monthDuration = 10;

                    // Both dates are wrapped in <b> tags for the popup's HTML-styled text.
                    String startDateStr = StringUtils.join("<b>", DateFormat.getDateInstance().format(startDate), "</b>");

                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(startDate);
                    calendar.add(Calendar.YEAR, monthDuration);
                    String endDateStr = String.format("<b>%s</b>", DateFormat.getDateInstance().format(calendar.getTime()));

                    try {
                        JSONObject extensionData = new JSONObject();
                        extensionData.put("AndroidExtensionPurchaseData", receiptData);
                        // new Handler() binds to the calling thread's Looper; if there is none it
                        // throws, the catch only logs it, and no plan upload starts.
                        Handler handler = new Handler();
                        new Thread(new CloudUploaderTask(userStore, extensionData, handler, 0), "UpdatePlanThread").start();
                    } catch (Exception e) {
                        Log.d("PlanLog", "Error updating plan extension: " + e);
                    }
                    EventLogger.logEvent("SUBSCRIBE_EXTENSION_PURCHASE_DONE", "Origin", accountView.origin, "SKU", productSku);
                    // Read before being cleared so the delayed action still learns whether terms
                    // acceptance was pending.
                    final boolean showUpgraded = accountView.acceptTermsPending;

                    accountView.acceptTermsPending = false;
                    accountView.dismissAccount();

                    String popupMessage = StringsLocalizer.localize("Your new plan will begin on {DATE1} and will be valid until {DATE2}.").replace("{DATE1}", startDateStr).replace("{DATE2}", endDateStr);
                    // Renewable plans get an empty message, so AccountDelayedAction receives no
                    // date text.
                    if (CloudUploader.isRenewable()) popupMessage = "";

                    // Runs one second later on the view's handler, after the account screen has
                    // been dismissed.
                    accountView.handler.postDelayed(new AccountDelayedAction(accountView,monthDuration, popupMessage, showUpgraded), 1000);
                } else {
                    PrefsSection applicationPrefs = Prefs.get(null);
                    // A stored value of 1 to 4 selects one purchase event; 0 or any other value
                    // logs none but is still passed to updatePlan.
                    int purchaseSkuIdentifier = applicationPrefs.getInt(0, "LastPurchaseSKUWithGift2");
                    applicationPrefs.remove("InForceLogin");
                    applicationPrefs.flush();

                    if (purchaseSkuIdentifier > 0) {
                        if (purchaseSkuIdentifier == 1)      EventLogger.logEvent("SUBSCRIBE_PURCHASE_PLAN_WITH_MOUNT");
                        else if (purchaseSkuIdentifier == 3) EventLogger.logEvent("SUBSCRIBE_PURCHASE_PLAN_WITH_CLICKER");
                        else if (purchaseSkuIdentifier == 2) EventLogger.logEvent("SUBSCRIBE_PURCHASE_PLAN_WITH_LIGHTPAD");
                        else if (purchaseSkuIdentifier == 4) EventLogger.logEvent("SUBSCRIBE_PURCHASE_PLAN_WITH_SCANPAD");
                    }

                    // With no receipt, a minimal JSON holding only the upper-cased productId is
                    // built, e.g. { "productId" : "UNKNOWN" } when no product was pending.
                    String purchaseToken = receiptData == null ? StringUtils.join("{ \"productId\" : \"", productSku, "\" }") :receiptData;
                    userStore.updatePlan(purchaseSkuIdentifier, purchaseToken);
                    accountView.advanceOnboarding();
                }
            }
            break;

            case 1: {
                BenefitsTask benefitsTask = (BenefitsTask) this.first;
                OtpResult transformedEntity = (OtpResult) this.second;
                OtpResult otpOk = OtpResult.OTP_OK;
                // Reference comparison against the OTP_OK constant; every other result, null
                // included, shows the email-conflict error.
                if (transformedEntity == otpOk) {
                    //SUCCESS OTP=OK
                    benefitsTask.owner.changeState(ScreenState.GIVE_OTP, ScreenTransition.FADE);
                } else {
                    //User Trying to change billing email but it is already associated with another user
                    PopupFragment.showErrorDialog((Activity)benefitsTask.owner.getContext(),"It looks like this email address is already associated with another app by Example Apps. Try another email address or contact Support.");
                }
            }
            break;

            case 13: {
                BaseAlbumFragment albumViewFragment = (BaseAlbumFragment) this.first;
                List selected = (List) this.second;

                long n = (long) selected.size();
                // The count of selected items is logged before they are deleted.
                EventLogger.logValue(n, "DELETE_EXTRACTED");

                File storageDir = Prefs.instance.getDirectory();
                FileDeleter.deleteAll(selected);
                Prefs.reset(null);

                // After files are deleted and Prefs.reset runs, the adapter drops the deleted
                // items and its selection and is flagged changed; only then is the album
                // reprocessed and reloaded.
                albumViewFragment.adapter.items.removeAll(selected);
                AlbumAdapter albumAdapter = albumViewFragment.adapter;
                albumAdapter.changed = true;
                albumAdapter.selectedItems.clear();
                AlbumProcessor.processAlbum(albumViewFragment.albumFile, null);

                albumViewFragment.loadAlbum();
                new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Deleted").showIn(albumViewFragment.getActivity());
            }
            break;

            case 23: {
                CameraXActivity cameraActivity = (CameraXActivity) this.first;
                List<Uri> imageUris = (List<Uri>) this.second;
                File importedFile = null;

                // Each Uri is imported separately; a failing one is sent to Crashlytics and
                // skipped, so totalShots and shotFiles grow only for successful imports.
                for (Uri currentUri : imageUris) {
                    try {
                        importedFile = cameraActivity.importPhoto(currentUri);
                        cameraActivity.totalShots++;
                        cameraActivity.shotFiles.add(importedFile);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.w("CameraXActivity", "Import failed for Uri : " + currentUri, e);
                    }
                }

                // The follow-up action with code 2 goes through the activity's main executor, so
                // it runs on the main thread whatever thread ran the import loop.
                Executor executor = ContextCompat.getMainExecutor(cameraActivity);
                Runnable actionRunnable = new CameraXActionRunnable(cameraActivity, 2);
                executor.execute(actionRunnable);
            }
            break;

            case 24: {
                CameraXActivity cameraActivity = (CameraXActivity) this.first;
                String fileName = (String) this.second;
                LinkedList<AlgoUtils.ProcessingInfo> processingQueue = cameraActivity.captureQueue;
                boolean parameterN = cameraActivity.isNegativeOrSlide();

                // Backlight detection applies only when isNegativeOrSlide is true and the tip has
                // been shown at most 1000 times.
                if (parameterN) {
                    int backlightPopupCount = cameraActivity.getPreferences(Context.MODE_PRIVATE).getInt("PopupCount_Backlight", 0);
                    if (backlightPopupCount <= 1000) {
                        int iso = 0;
                        try {
                            // ISO comes from the EXIF PhotographicSensitivity tag of the saved
                            // shot; a missing tag yields 0 and read errors are swallowed, both
                            // skipping the popup. For example ISO 640 passes the 500 threshold.
                            iso = new ExifInterface(fileName)
                                    .getAttributeInt("PhotographicSensitivity", 0);
                            Log.d("CameraXActivity", "detectBacklight: ISO detected is " + iso);
                            if (iso > 500) {

                                EventLogger.logEvent("BACKLIGHT_POPUP", "Mode", cameraActivity.processMode, "Value", iso);
                                // Negative mode gets the film image; any other mode reaching here
                                // gets the slides image.
                                String backlightMedia = (cameraActivity.processMode == AlgoUtils.PROCESS_MODE.NEGATIVE ? "use_backlight_film.jpg" : "use_backlight_slides.jpg");
                                PopupFragment popup = new PopupFragment(R.drawable.main_backlight, "Oops! You forgot a backlight", "Scan slides / negatives with a backlight for the best results. Use a light pad or go to app.example/backlight on a computer.", null, "Close", null, null);
                                popup.showMedia(cameraActivity, backlightMedia, true, 0.3F);
                                popup.show(cameraActivity.getSupportFragmentManager(), "CameraPopupTip");
                                // The counter is bumped, then break leaves the whole switch, so a
                                // backlight tip is never followed by the quality tip.
                                cameraActivity.getPreferences(Context.MODE_PRIVATE).edit().putInt("PopupCount_Backlight", backlightPopupCount + 1).apply();
                                break;
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                // Requires exactly two queued shots, both scoring below 0.33, and no popup already
                // showing; once a third shot is queued the size test fails and this tip no longer
                // appears.
                if (processingQueue.size() == 2 && ScoreUtils.scoreOf(processingQueue.get(0)) < 0.33 && ScoreUtils.scoreOf(processingQueue.get(1)) < 0.33 && !PopupFragment.isPopupVisible(cameraActivity.getSupportFragmentManager())) {
                    // Slide and negative modes get their own image and text; every other mode
                    // shares the generic photo tip.
                    switch (cameraActivity.processMode) {
                        case SLIDE:
                            final PopupFragment popupFragment = new PopupFragment(R.drawable.main_slide, "Get higher-quality scans", "Take the closest possible shot of the image in the slide (leave small margins).", null, "Close", null, null);
                            popupFragment.showMedia(cameraActivity, "get_better_results_slide.jpg", false, 0.3F);
                            popupFragment.show(cameraActivity.getSupportFragmentManager(), "CameraPopupTip");
                            break;
                        case NEGATIVE:
                            final PopupFragment popupFragment2 = new PopupFragment(R.drawable.main_film, "Get higher-quality scans", "Hold your device close to the photo so it fits within the frame with limited space for maximum photo resolution.", null, "Close", null, null);
                            popupFragment2.showMedia(cameraActivity, "get_better_results_film.jpg", false, 0.3F);
                            popupFragment2.show(cameraActivity.getSupportFragmentManager(), "CameraPopupTip");
                            break;
                            default:
                                final PopupFragment popupFragment3 = new PopupFragment(R.drawable.main_photos, "Get higher-quality scans", "Hold your device close to the photo so it fits within the frame with limited space for maximum photo resolution.", null, "Close", null, null);
                                popupFragment3.showMedia(cameraActivity, "get_better_results.jpg", false, 0.3F);
                                popupFragment3.show(cameraActivity.getSupportFragmentManager(), "CameraPopupTip");
                                break;
                    }
                }
            }
            break;

            case 25: {
                // A label/value pair for the event: Supported followed by the boxed Boolean from
                // isExtensionAvailable.
                Object[] cleanEventDataArray = new Object[2];
                String label = "Supported";
                cleanEventDataArray[0] = label; //Label line for value
                CameraXActivity cameraActivity = (CameraXActivity) this.first;
                Future future = (Future) this.second;
                try {
                    // future.get blocks until the ExtensionsManager is ready; an execution failure
                    // or interrupt is ignored and no event is logged.
                    Object cValue = ((ExtensionsManager) future.get()).isExtensionAvailable(cameraActivity.cameraSelector, ExtensionMode.HDR);
                    cleanEventDataArray[1] = cValue;
                    EventLogger.logEvent("HDR_EXTENSION", cleanEventDataArray);
                } catch (ExecutionException | InterruptedException ignored) {}
            }
            break;

            case 26: {
                CameraEventReceiver extractionHandler = (CameraEventReceiver) this.first;
                Intent processingIntent = (Intent) this.second;
                CameraXActivity cameraActivity = extractionHandler.activity;
                ArrayList<File> shotFile = cameraActivity.shotFiles;
                Log.d("AppSDK", "Processing detection...");
                String photoFilename = processingIntent.getStringExtra("com.dordanor.photo_filename");
                AlgoUtils.ProcessingInfo info = (AlgoUtils.ProcessingInfo) processingIntent.getSerializableExtra("com.dordanor.thumbSize");
                // captureQueue is what the kind-24 quality-tip check later reads.
                cameraActivity.captureQueue.add(info);
                AlgoUtils.PROCESS_MODE processMode = info.getProcessingMode();
                SharedPreferences preferences = cameraActivity.getPreferences(Context.MODE_PRIVATE);
                StringBuilder sb = new StringBuilder();
                sb.append("ShotsCount_");
                sb.append(processMode);
                // Per-mode counter keyed as ShotsCount_ plus the mode's string form, e.g.
                // ShotsCount_NEGATIVE; a stored 4 is written back as 5.
                int shotsCount = preferences.getInt(sb.toString(), 0);
                Log.d("CameraXActivity", "CameraXActivity.processDetectionIntent: Number of shots for mode " + processMode + " = " + shotsCount);
                SharedPreferences preferences2 = cameraActivity.getPreferences(Context.MODE_PRIVATE);
                String str2 = "ShotsCount_";
                SharedPreferences.Editor editor = preferences2.edit().putInt(str2 + processMode, shotsCount + 1);

                // apply writes to disk asynchronously but updates the in-memory preferences at
                // once, so the later reads of this key already see the incremented count.
                editor.apply();

                boolean backPhotoExists = false;
                boolean backsideScanned = cameraActivity.getResources().getBoolean(R.bool.showBackScanButton);

                if (backsideScanned) {
                    // A back photo is recognised only when the mode supports it, shotFiles is
                    // non-empty, and this photo's path ends with the name of the file
                    // JsonBuilder.getItem(1, shotFile) returns.
                    if (processMode.isBackPhotoSupported() && !shotFile.isEmpty()
                            && photoFilename.endsWith(((File) JsonBuilder.getItem(1, shotFile)).getName())) {
                        // The quads file is named from the photo with _quads.txt in place of .jpg;
                        // exactly one recorded quad is required, and it becomes the back-photo
                        // view's tag.
                        String quadsFilename = StringUtils.replaceSuffix(photoFilename, ".jpg", "_quads.txt");
                        ArrayList quadRecords = new ArrayList<>();
                        QuadRecord.readQuads(new File(quadsFilename), quadRecords);

                        if (quadRecords.size() == 1) {
                            ((ImageView) cameraActivity.toolbarViews.backPhoto).setTag(quadRecords.get(0));
                            backPhotoExists = true;
                        }
                    }
                    // Action 4 is posted to the UI thread whether or not a back photo was found,
                    // carrying that result.
                    cameraActivity.runOnUiThread(new DeferredActionRunnable(4, cameraActivity, backPhotoExists));
                }

                // When the isSDK resource is true, none of the tips or media checks below run.
                if (!cameraActivity.getResources().getBoolean(R.bool.isSDK)) {
                    // Scrapbook shows its intro for the first three shots: the counter was already
                    // incremented, so stored values 1 to 3 pass.
                    if (processMode == AlgoUtils.PROCESS_MODE.SCRAPBOOK &&
                            cameraActivity.getPreferences(Context.MODE_PRIVATE).getInt(str2 + processMode, 0) <= 3) {
                        cameraActivity.postDelayedOnPreview(new CameraXActionRunnable(cameraActivity, 0), 500L);
                    } else {
                        if (processMode == AlgoUtils.PROCESS_MODE.TEXT) {
                            int textShotsCount = cameraActivity.getPreferences(Context.MODE_PRIVATE).getInt("ShotsCount_" + processMode, 0);
                            // The text-mode popup repeats until its preference is turned off; from
                            // the fourth shot its button offers to stop it. Returning skips the
                            // delayed kind-24 dispatch.
                            if (cameraActivity.getPreferences(Context.MODE_PRIVATE).getBoolean("SHOW_TEXT_BAKUM_POPUP", true)) {
                                String buttonString = (textShotsCount <= 3 ? "Close" : "Don't show this again");
                                cameraActivity.postDelayedOnPreview(new BindTask(buttonString, textShotsCount, cameraActivity, 5), 500L);
                                return;
                            }
                        }
                        if (processMode == AlgoUtils.PROCESS_MODE.NEGATIVE || processMode == AlgoUtils.PROCESS_MODE.SLIDE) {
                            long currentTimeMillis = System.currentTimeMillis();
                            BakumCNN.loadNetworkIfNeeded(BaseApplication.instance);
                            PrefsSection applicationPrefs = Prefs.get(null);
                            Log.d("Bakum", "runBakumIfNeeded: network load took " + (System.currentTimeMillis() - currentTimeMillis) + " / " + applicationPrefs.getInt(0, "blockMediaCheck"));
                            // This reads the unsuffixed ShotsCount key through PrefsSection, not the
                            // per-mode ShotsCount_ keys written above. The network check runs only
                            // while it is below 10 and blockMediaCheck is not 1.
                            int specificNumberOfShots = applicationPrefs.getInt(0, "ShotsCount");
                            if (applicationPrefs.getInt(0, "blockMediaCheck") != 1) {
                                if (specificNumberOfShots < 10) {
                                    // The classifier reads the thumbnail, named by replacing .jpg
                                    // with _thumb.jpg, e.g. shot.jpg becomes shot_thumb.jpg, and
                                    // fills three scores into confidenceOfTypes.
                                    String sampleName = photoFilename.replace(".jpg", "_thumb.jpg");
                                    float[] confidenceOfTypes = new float[3];
                                    long millis = System.currentTimeMillis();
                                    int iBakumNetResult = BakumCNN.runBakumAlgo(sampleName, confidenceOfTypes);
                                    EventLogger.logValue(System.currentTimeMillis() - millis, "BAKUM_DETECT");
                                    boolean isNegativeMode = (processMode == AlgoUtils.PROCESS_MODE.NEGATIVE);
                                    boolean isSlideMode = (processMode == AlgoUtils.PROCESS_MODE.SLIDE);
                                    // Wrong media is reported when a positive result disagrees
                                    // with the mode (slide accepts only 3, negative only 1) or
                                    // when a score is low: index 0 below 0.1 for negatives, index
                                    // 2 below 0.3 for slides. For example a slide with result 3
                                    // but score 0.2 still reports.
                                    if ((isSlideMode && iBakumNetResult > 0 && iBakumNetResult != 3 || isNegativeMode && iBakumNetResult > 0 && iBakumNetResult != 1 || isNegativeMode && confidenceOfTypes[0] < 0.1) || (isSlideMode && confidenceOfTypes[2] < 0.3)) {
                                        // Result r names BAKUM_TYPES[r - 1], so result 2 gives
                                        // BAKUM_TYPES[1]; zero or negative gives UNKNOWN.
                                        String mimeDetectorObj = iBakumNetResult > 0 ? BakumCNN.BAKUM_TYPES[iBakumNetResult - 1] : "UNKNOWN";
                                        Log.d("Bakum", "Sending wrong media broadcast : " + mimeDetectorObj);
                                        // Sent through LocalBroadcastManager, so only receivers in
                                        // this process get it; returning skips the tip dispatch.
                                        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("com.dordanor.wrong_media").putExtra("android.intent.extra.MIME_TYPES", mimeDetectorObj).putExtra("ProcessingMode", processMode));
                                        return;
                                    }
                                }
                            }
                        } else {
                            Log.d("Bakum", "No need to run bakum net for " + processMode.name());
                        }

                        // Reached by scrapbook after three shots, text with its popup off, modes
                        // other than negative and slide, and negative or slide shots that passed
                        // or skipped the check. It reruns this class as kind 24 after 300 ms to
                        // check backlight and quality tips.
                        cameraActivity.postDelayedOnPreview(new DispatchRunnable3(24, cameraActivity, photoFilename), 300L);
                    }
                }
            }
            break;

        }
    }
}
