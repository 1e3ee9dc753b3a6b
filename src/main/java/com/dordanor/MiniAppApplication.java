/*
 * Checks a freshly saved scan against the kind of media the app is built for, slides or film
 * negatives, and tells the user when they differ. runBakumIfNeeded classifies the thumbnail with
 * BakumCNN and, on a mismatch, sends the local broadcast "com.dordanor.wrong_media" carrying the
 * detected type name. The receiver from getWrongMediaBroadcastReceiver turns that broadcast into a
 * popup memo that can link to the matching app. Both sides share user prefs: "blockMediaCheck" is
 * set from the popup and stops later checks, "ShotsCount" caps checking at ten shots, and
 * "wrongMediaTipCount" counts popups.
 */
package com.dordanor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.EventLogger;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Core.BakumCNN;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;

import java.io.File;

import com.dordanor.base.R;

/**
 * Abstract base for the single-media apps; the fixed flags below switch off family sharing and
 * video effects and turn on the Amazon link.
 */
public abstract class MiniAppApplication extends Application {

    @Override
    public boolean isMiniApp() {
        return true;
    }

    @Override
    public boolean supportsFamilyShare() {
        return false;
    }

    @Override
    public boolean appHasAmazonLink() {
        return true;
    }

    @Override
    public boolean appHasVideoEffects() {
        return false;
    }

    @Override
    public void runBakumIfNeeded(File file) {
        long now0 = System.currentTimeMillis();
        // The network is loaded before the opt-out and shot-count checks, so it is loaded even
        // when no check follows.
        BakumCNN.loadNetworkIfNeeded(this);
        Log.d("Bakum", "runBakumIfNeeded: network load took " + (System.currentTimeMillis() - now0));
        String path = file.getAbsolutePath();
        UserPrefs userPrefs = Library.getDefaultUserPrefs();
        int shotsCount = userPrefs.getInt("ShotsCount", 0);
        // Checking stops once the user chose "Don't show this again" (blockMediaCheck 1) or after
        // ten shots; a missing ShotsCount counts as 0.
        if (userPrefs.getInt("blockMediaCheck") == 1 || shotsCount >= 10)
            return;
        // Classifies the "_thumb" file, named the same way as in getBaseQuadFileList, rather than
        // the full image.
        String mediaFileName = path.replace(".jpg", "_thumb.jpg");
        float[] outScores = new float[3];
        long now = System.currentTimeMillis();
        // mediaScore is used as a 1-based index into BAKUM_TYPES, with 0 or less meaning no type;
        // outScores receives three per-type scores.
        int mediaScore = BakumCNN.runBakumAlgo(mediaFileName, outScores);
        EventLogger.logEvent("BAKUM_DETECT", System.currentTimeMillis() - now);
        boolean shootingNegative = getResources().getBoolean(R.bool.shootingNegative);
        boolean shootingSlides = getResources().getBoolean(R.bool.shootingSlides);
        // Report when the detected media does not match what this app is meant to scan
        if ((shootingSlides && mediaScore > 0 && mediaScore != 3) ||
                (shootingNegative && mediaScore > 0 && mediaScore != 1) ||
                (shootingNegative && outScores[0] < 0.1) ||
                (shootingSlides && outScores[2] < 0.3)) {

            String mediaType = "UNKNOWN";
            if (mediaScore > 0) {
                // Score 2 maps to BAKUM_TYPES[1]; any score of 0 or below is reported as
                // "UNKNOWN".
                mediaType = BakumCNN.BAKUM_TYPES[mediaScore - 1];
            }
            Log.d("Bakum", "Sending wrong media broadcast : " + mediaType);
            // Intent.EXTRA_MIME_TYPES is reused to carry the type name, not a MIME type list. Only
            // receivers registered with LocalBroadcastManager in this process get it.
            LocalBroadcastManager.getInstance(MiniAppApplication.this).sendBroadcast(
                    new Intent("com.dordanor.wrong_media")
                            .putExtra(Intent.EXTRA_MIME_TYPES, mediaType));
        }
    }

    @Override
    public BroadcastReceiver getWrongMediaBroadcastReceiver(AppCompatActivity activity) {

        // The receiver keeps the given activity to start the deep link and to show and dismiss the
        // dialog.
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String mediaType = intent.getStringExtra(Intent.EXTRA_MIME_TYPES);
                if (mediaType != null)
                    EventLogger.logEvent("BAKUM_WRONG_MEDIA_DETECTED", "Media", mediaType.toUpperCase());
                Log.d("MediaDetector", "Wrong media! " + mediaType);
                // Both flags are read again here; if both were true, the negatives branch could
                // overwrite what the slides branch set.
                boolean shootingNegative = Application.get().getResources().getBoolean(R.bool.shootingNegative);
                boolean shootingSlides = Application.get().getResources().getBoolean(R.bool.shootingSlides);

                String headline = null;
                String body = null;
                String btn = null;
                // The image falls back to the negatives picture whenever the app is not set to
                // slides.
                String image = shootingSlides ? "Images/slides.png" : "Images/negatives.png";
                String deepLink = null;

                if (shootingSlides) {
                    // Only "film", "photo", "SLIDE" and "unknown" (any case) produce a message;
                    // any other name, or a null one, leaves headline null.
                    if ("film".equalsIgnoreCase(mediaType)) {
                        headline = "Seems like you’re scanning film negatives.";
                        body = String.format("%s %s", StringsLocalizer.localize("SlideScan is designed to only scan slides."),
                                StringsLocalizer.localize("For film negatives, please download FilmBox."));
                        // The button opens the other app by its URI scheme when its package is
                        // installed, otherwise it points to a web download link.
                        btn = Utils.isPackageInstalled("com.dordanor.filmbox") ? "Open FilmBox" : "Download FilmBox";
                        deepLink = Utils.isPackageInstalled("com.dordanor.filmbox") ? "filmbox://" : "https://app.adjust.com/t75sqh8?campaign=WRONG_MEDIA";

                    } else if ("photo".equalsIgnoreCase(mediaType)) {
                        headline = "Seems like you’re scanning photos.";
                        body = String.format("%s %s", StringsLocalizer.localize("SlideScan is designed to only scan slides."),
                                StringsLocalizer.localize("For photos, please download Dordanor."));
                        btn = Utils.isPackageInstalled("com.dordanor") ? "Open Dordanor" : "Download Dordanor";
                        deepLink = Utils.isPackageInstalled("com.dordanor") ? "dordanor://" : "https://app.adjust.com/xzk86fk?campaign=WRONG_MEDIA";
                    } else if ("unknown".equalsIgnoreCase(mediaType)) {
                        // The "unknown" branches leave btn and deepLink null, so the memo gets no
                        // action button.
                        headline = "Are you scanning slides?";
                        body = "SlideScan is designed to only scan slides and won’t work correctly with other materials.";
                    }
                }

                if (shootingNegative) {
                    if ("SLIDE".equalsIgnoreCase(mediaType)) {
                        headline = "Seems like you’re scanning slides.";
                        body = String.format("%s %s", StringsLocalizer.localize("FilmBox is designed to only scan film negatives."),
                                StringsLocalizer.localize("For slides, please download SlideScan."));
                        btn = Utils.isPackageInstalled("com.dordanor.slidescan") ? "Open SlideScan" : "Download SlideScan";
                        deepLink = Utils.isPackageInstalled("com.dordanor.slidescan") ? "slidescan://" : "https://app.adjust.com/k9ccpra?campaign=WRONG_MEDIA";
                    } else if ("photo".equalsIgnoreCase(mediaType)) {
                        headline = "Seems like you’re scanning photos.";
                        body = String.format("%s %s", StringsLocalizer.localize("FilmBox is designed to only scan film negatives."),
                                StringsLocalizer.localize("For photos, please download Dordanor."));
                        btn = Utils.isPackageInstalled("com.dordanor") ? "Open Dordanor" : "Download Dordanor";
                        deepLink = Utils.isPackageInstalled("com.dordanor") ? "dordanor://" : "https://app.adjust.com/xzk86fk?campaign=WRONG_MEDIA";
                    } else if ("unknown".equalsIgnoreCase(mediaType)) {
                        headline = "Are you scanning film negatives?";
                        body = "FilmBox is designed to only scan film negatives and won’t work correctly with other materials.";
                    }
                }
                if (headline == null) {
                    Log.w("MediaDetector", "Unable to detect wrong media type");
                    return;
                }

                UserPrefs default_user_prefs = Library.getDefaultUserPrefs();
                // The count is read before it is incremented, so the first two popups (counts 0
                // and 1) offer "Close" and the third onward (count 2) offers "Don't show this
                // again".
                int shownTipCount = default_user_prefs.getInt("wrongMediaTipCount");

                default_user_prefs.put("wrongMediaTipCount", shownTipCount + 1);

                boolean showDontAgain = shownTipCount >= 2;

                // The template receives headline, body, image, the optional button fragment and
                // the close label, in that order. The fragment carries its own trailing comma and
                // a MidSpace entry, and is an empty string when there is no button.
                final String jsonMemo = AssetsUtils.loadJsonFromAssets(context, "memos/wrong_media.json",
                        headline,
                        body,
                        image,
                        btn != null ?
                                String.format("{ \"Type\" : \"ActionButton\", \"Text\" : \"%s\", \"Tag\" : \"OK\" },{ \"Type\" : \"MidSpace\" },", btn)
                                : "",
                        showDontAgain ? "Don't show this again" : "Close");
                // Effectively final copies, so the anonymous listener below can capture them.
                String finalDeepLink = deepLink;
                boolean finalShowDontAgain = showDontAgain;
                final NataliTaliMemo memo = new NataliTaliMemo(context, jsonMemo, new NataliTaliMemo.OnActionListener() {
                    @Override
                    public void onAction(String action) {
                        // "OK" is the Tag of the inserted action button; with no deep link it only
                        // logs and dismisses.
                        if (action.equalsIgnoreCase("OK")) {
                            EventLogger.logEvent("BAKUM_GO_TO_APP");
                            if (finalDeepLink != null) {
                                Intent launchIntent = new Intent(Intent.ACTION_VIEW);
                                launchIntent.setData(Uri.parse(finalDeepLink));
                                activity.startActivity(launchIntent);
                            }
                        } else if (action.equalsIgnoreCase("CANCEL") && finalShowDontAgain) {
                            EventLogger.logEvent("BAKUM_DONT_SHOW_AGAIN");
                            default_user_prefs.put("blockMediaCheck", 1);
                        }
                        PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "WRONG_MEDIA");
                    }
                });

                // The popup is posted to the main thread and shown after a one second delay.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PopupMessageDialogFragment.showWithMemo(activity.getSupportFragmentManager(), memo, "WRONG_MEDIA");
                    }
                }, 1000);
            }
        };
    }
}
