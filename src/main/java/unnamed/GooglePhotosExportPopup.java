/*
 * Runs when a Google Photos export finishes. It stops the timed loading dialog, logs the exported
 * count, and shows a popup tagged POPUP: a warning for zero photos, a success message otherwise.
 */
package unnamed;

import com.dordanor.colorize.R;

import androidx.fragment.app.FragmentActivity;

public final class GooglePhotosExportPopup implements Runnable {
   public final LoadingDialogFragment.TimedLoadingDialogFragment callback;
   public final int result;
   public final FragmentActivity activity;

   public GooglePhotosExportPopup(LoadingDialogFragment.TimedLoadingDialogFragment callback, int result, FragmentActivity activity) {
      this.callback = callback;
      this.result = result;
      this.activity = activity;
   }

   @Override
   public final void run() {
      this.callback.cancelTimerAndDismiss();
      int count = this.result;
      Analytics.logValue(count, "GOOGLE_PHOTOS_EXPORTED");
      FragmentActivity activity = this.activity;
      PopupDialogFragment popup;
      if (count == 0) {
         popup = new PopupFragment.MessagePopupFragment(R.drawable.main_warning, "Unable to save to Google Photos");
         popup.show(activity.getSupportFragmentManager(), "POPUP");
      } else {
         String message;
         // A count of exactly one uses a fixed sentence. Any other nonzero count, negative ones
         // included, fills {NUMBER} in the translated template, so 3 gives "3 photos were saved to
         // Google Photos successfully!".
         if (count == 1) {
            message = "1 photo was saved to Google Photos successfully!";
         } else {
            message = Strings.translate("{NUMBER} photos were saved to Google Photos successfully!");
            message = message.replace("{NUMBER}", String.valueOf(count));
         }

         popup = new PopupFragment.MessagePopupFragment(R.drawable.main_done, message);
         popup.show(activity.getSupportFragmentManager(), "POPUP");
      }
   }
}
