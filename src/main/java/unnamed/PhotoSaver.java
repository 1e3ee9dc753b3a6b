/*
 * Saves a batch of photo records and first asks whether to include their details when needed.
 * saveMedia shows a popup when finished is false, the AlwaysSaveWithMeta preference is not 1 and
 * any record has details. The popup's two buttons hand the records to ShareMetaClickListener with
 * choice 0 or 1. Otherwise it starts one ImageExportTask per record and joins them into one
 * SyncFuture. It then shows a non-cancelable loading dialog and attaches listeners that act on the
 * joined result.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.dd.plist.NSDictionary;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public final class PhotoSaver {

  public boolean pendingFinish;
  public boolean finished;
  public Object host;

  /**
   * Returns true when info is non-null and has at least one of the Title, Year, Place or Friends
   * keys; a null dictionary gives false.
   */
  public static boolean hasDetails(NSDictionary info) {
    return info != null && (info.containsKey("Title") || info.containsKey("Year") || info.containsKey("Place") || info.containsKey("Friends"));
  }

  public void saveMedia(List records) {
    FragmentActivity activity = (FragmentActivity) this.host;

    if (!finished) {
      // A stored value of 1 skips the prompt, sets pendingFinish and goes straight to saving.
      int prefs = Prefs.getInstance(null).getInt(0, "AlwaysSaveWithMeta");
      if (prefs == 1) {
        pendingFinish = true;
      } else {
        for (Object record : records) {
          QuadRecord quadRecord = (QuadRecord) record;
          if (hasDetails(quadRecord.getInfo())) {
            // Set before the popup is shown, so a later call goes straight to saving without
            // asking again.
            finished = true;
            PopupFragment popup = new PopupFragment(R.drawable.main_save, "How photos with details should be saved?", null, null, "Close", null, null);
            View addExif = LayoutInflater.from(activity).inflate(R.layout.photo_metadata_options, null, false);

            // missingId follows the lookup in progress, so the error names whichever view was not
            // found.
            int missingId = R.id.with;
            View withView = ViewBindings.findChildViewById(addExif, R.id.with);
            if (withView != null) {
              LocalizedTextView with = (LocalizedTextView) withView;
              missingId = R.id.without;
              View withoutView = ViewBindings.findChildViewById(addExif, R.id.without);
              if (withoutView != null) {
                LocalizedTextView without = (LocalizedTextView) withoutView;
                LinearLayout root = (LinearLayout) addExif;
                with.setLeadingIcon(R.drawable.item_metadata);
                without.setLeadingIcon(R.drawable.item_no_metadata);
                with.setFormattedText("Save with added details");
                with.setOnClickListener(new ShareMetaClickListener(this, popup, records, 0));
                without.setFormattedText("Save without details");
                without.setOnClickListener(new ShareMetaClickListener(this, popup, records, 1));
                popup.mediaView = root;
                popup.show(activity.getSupportFragmentManager(), "ADD_METADATA");
                EventLogger.logEvent("SHARE_SAVEMETA_POPUP");
                return;
              }
            }
            ThrowHelpers.reportMissingView("Missing required view with ID: ".concat(addExif.getResources().getResourceName(missingId)));
            return;
          }
        }
      }
    }

    ArrayList<Downloader> downloaders = new ArrayList<>();
    for (Object item : records) {
      QuadRecord record = (QuadRecord) item;

      Downloader d = new ImageExportTask(this, record);
      d.start();

      downloaders.add(d);
    }

    ExecutorService promise = Downloader.EXECUTOR;
    SyncFuture result;

    Downloader[] downloaderArray = downloaders.toArray(new Downloader[0]);
    // Each task gets its own AllDoneListener. All of them share one counter, starting at 0 with
    // success true, and the combined allDone future.
    if (downloaderArray != null && downloaderArray.length != 0) {
      CompletionCounter counter = new CompletionCounter();
      counter.count = 0;
      counter.success = true;
      SyncFuture allDone = new SyncFuture(0, 1);
      for (Downloader downloader : downloaderArray) {
        downloader.addCallback(new AllDoneListener(counter, downloaderArray, allDone), 4, false);
      }
      result = allDone;
    } else {
      // With no records, the result is a future already completed with FALSE.
      SyncFuture noneToSave = new SyncFuture(0, 2);
      noneToSave.complete(0, 1, Boolean.FALSE, null);
      result = noneToSave;
    }

    result.addCallback(new Callback(4, records), 1, false);

    LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
    String message = Strings.localize("Saving...");
    String successMessage = Strings.localize("Saved");
    loadingDialog.setMessage(message, true);
    loadingDialog.cancelable = false;
    // The dialog's listener is built around the result future.
    DynamicRangeProfileHolder cancelRunnable = new DynamicRangeProfileHolder(20, result);
    loadingDialog.listener = cancelRunnable;

    // The start time is captured before the dialog is shown and is passed to SaveDoneListener.
    long saveStartTime = System.currentTimeMillis();

    // Showing a dialog fragment after the activity's state is saved makes the fragment transaction
    // throw. In that case the dialog is skipped while saving continues.
    if (!activity.getSupportFragmentManager().isStateSaved()) {
      loadingDialog.show(activity.getSupportFragmentManager(), "SAVING");
    }

    result.addCallback(new SaveDoneListener(this, saveStartTime, loadingDialog, successMessage), 4, false);
  }
}
