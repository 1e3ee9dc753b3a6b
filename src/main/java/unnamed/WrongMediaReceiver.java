/*
 * Broadcast receiver for a camera screen that reacts when the scanned material is detected as
 * wrong. It reads the detected media type and processing mode from the intent, logs the event, and
 * picks a localized title, message, optional button text and link for the active mode. It then
 * counts the tips shown in preferences and posts a dialog runnable to the activity preview after
 * one second; when no title results, it only logs a warning.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;

public final class WrongMediaReceiver extends BroadcastReceiver {
   public final CameraXActivity activity;

   public WrongMediaReceiver(CameraXActivity activity) {
      this.activity = activity;
   }

   public void onReceive(Context context, Intent intent) {
      // Both extras may be missing. A null media type skips the analytics event and, since
      // equalsIgnoreCase(null) is false, ends with no title.
      String mediaType = intent.getStringExtra(Intent.EXTRA_MIME_TYPES);
      AlgoUtils.PROCESS_MODE mode = (AlgoUtils.PROCESS_MODE)intent.getSerializableExtra("ProcessingMode");
      if (mediaType != null) {
         EventLogger.logEvent("BAKUM_WRONG_MEDIA_DETECTED", "Media", mediaType.toUpperCase());
      }

      Log.d("MediaDetector", "Wrong media! " + mediaType);
      int negativeMode;
      // The two mode flags exclude each other because mode holds a single enum value, so at most
      // one of the branches below fills in the texts.
      if (mode == AlgoUtils.PROCESS_MODE.NEGATIVE) {
         negativeMode = 1;
      } else {
         negativeMode = 0;
      }

      int slideMode;
      if (mode == AlgoUtils.PROCESS_MODE.SLIDE) {
         slideMode = 1;
      } else {
         slideMode = 0;
      }

      String imagePath;
      // Slide mode shows the slides picture; negative mode and every other mode fall back to the
      // negatives picture.
      if (slideMode != 0) {
         imagePath = "Images/slides.png";
      } else {
         imagePath = "Images/negatives.png";
      }

      String downloadMainApp = "Download Albumly";
      String title;
      String message;
      String buttonText;
      String link;
      // In slide mode, film, photo and unknown each get their own texts. For film and photo, the
      // button and link open the matching app when its package is installed and point to a web
      // link otherwise; unknown gets no button or link, and any other type leaves all four values
      // null.
      if (slideMode != 0) {
         BaseApplication.instance.getClass();
         if ("film".equalsIgnoreCase(mediaType)) {
            title = Strings.localize("Seems like you’re scanning film negatives.");
            message = StringUtils.concat(Strings.localize("SlideScan is designed to only scan slides."), " ", Strings.localize("For film negatives, please download FilmBox."));
            if (AppUtils.isPackageInstalled("com.dordanor.filmbox")) {
               buttonText = "Open FilmBox";
            } else {
               buttonText = "Download FilmBox";
            }

            if (AppUtils.isPackageInstalled("com.dordanor.filmbox")) {
               link = "filmbox://";
            } else {
               link = "https://app.adjust.com/FILMBOX_TRACKER_TOKEN?campaign=WRONG_MEDIA";
            }
         } else if ("photo".equalsIgnoreCase(mediaType)) {
            title = Strings.localize("Seems like you’re scanning photos.");
            message = StringUtils.concat(Strings.localize("SlideScan is designed to only scan slides."), " ", Strings.localize("For photos, please download Dordanor."));
            if (AppUtils.isPackageInstalled("com.dordanor")) {
               buttonText = "Open Albumly";
            } else {
               buttonText = "Download Albumly";
            }

            if (AppUtils.isPackageInstalled("com.dordanor")) {
               link = "albumly://";
            } else {
               link = "https://app.adjust.com/MAIN_APP_TRACKER_TOKEN?campaign=WRONG_MEDIA";
            }
         } else if ("unknown".equalsIgnoreCase(mediaType)) {
            title = Strings.localize("Are you scanning slides?");
            message = Strings.localize("SlideScan is designed to only scan slides and won’t work correctly with other materials.");
            buttonText = null;
            link = null;
         } else {
            title = null;
            message = null;
            buttonText = null;
            link = null;
         }
      } else {
         title = null;
         message = null;
         buttonText = null;
         link = null;
      }

      // Negative mode maps slide, photo and unknown the same way. Slide mode is off here, so the
      // values entering this block are all null and the unknown case keeps a null button and link.
      if (negativeMode != 0) {
         BaseApplication.instance.getClass();
         if ("SLIDE".equalsIgnoreCase(mediaType)) {
            title = Strings.localize("Seems like you’re scanning slides.");
            message = StringUtils.concat(Strings.localize("FilmBox is designed to only scan film negatives."), " ", Strings.localize("For slides, please download SlideScan."));
            if (AppUtils.isPackageInstalled("com.dordanor.slidescan")) {
               buttonText = "Open SlideScan";
            } else {
               buttonText = "Download SlideScan";
            }

            if (AppUtils.isPackageInstalled("com.dordanor.slidescan")) {
               link = "slidescan://";
            } else {
               link = "https://app.adjust.com/SLIDESCAN_TRACKER_TOKEN?campaign=WRONG_MEDIA";
            }
         } else if ("photo".equalsIgnoreCase(mediaType)) {
            title = Strings.localize("Seems like you’re scanning photos.");
            message = StringUtils.concat(Strings.localize("FilmBox is designed to only scan film negatives."), " ", Strings.localize("For photos, please download Dordanor."));
            if (AppUtils.isPackageInstalled("com.dordanor")) {
               buttonText = "Open Albumly";
            } else {
               buttonText = downloadMainApp;
            }

            if (AppUtils.isPackageInstalled("com.dordanor")) {
               link = "albumly://";
            } else {
               link = "https://app.adjust.com/MAIN_APP_TRACKER_TOKEN?campaign=WRONG_MEDIA";
            }
         } else if ("unknown".equalsIgnoreCase(mediaType)) {
            title = Strings.localize("Are you scanning film negatives?");
            message = Strings.localize("FilmBox is designed to only scan film negatives and won’t work correctly with other materials.");
         }
      }

      // A null title means no case matched: for example, a slide-mode scan with a type other than
      // film, photo or unknown, or any mode other than slide or negative.
      if (title == null) {
         Log.w("MediaDetector", "Unable to detect wrong media type");
      } else {
         PrefsSection prefs = Prefs.get(null);
         // The counter is stored incremented before the check, so the compared value counts
         // earlier detections only. 0 or 1 gives false, and from the third detection on (2 or
         // more) shownBefore is true.
         int tipCount = prefs.getInt(0, "wrongMediaTipCount");
         prefs.putInt(tipCount + 1, "wrongMediaTipCount");
         BaseApplication.instance.getClass();
         boolean shownBefore;
         if (tipCount >= 2) {
            shownBefore = true;
         } else {
            shownBefore = false;
         }

         CameraXActivity cameraActivity = this.activity;
         Runnable dialogTask = new WrongMediaDialogRunnable(title, message, buttonText, shownBefore, link, cameraActivity, prefs, imagePath);
         // The dialog task gets the prefs section and image path along with the texts, and runs on
         // the activity's preview after a 1000 ms delay.
         cameraActivity.postDelayedOnPreview(dialogTask, 1000L);
      }
   }
}
