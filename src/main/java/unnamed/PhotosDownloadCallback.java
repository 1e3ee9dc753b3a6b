package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;

import java.util.List;

/**
 * GooglePhotos.uploadPhotos: once the photos' missing files are downloaded, closes the loading
 * dialog and uploads the photos; if any file could not be fetched, says so instead (as the old
 * GoogleApiProxy did).
 */
public final class PhotosDownloadCallback implements DownloadAllCallback {
    public final LoadingDialogFragment.TimedLoadingDialogFragment dialog;
    public final FragmentActivity activity;
    public final List<QuadRecord> records;
    public final int expected;

    public PhotosDownloadCallback(LoadingDialogFragment.TimedLoadingDialogFragment dialog, FragmentActivity activity,
            List<QuadRecord> records, int expected) {
        this.dialog = dialog;
        this.activity = activity;
        this.records = records;
        this.expected = expected;
    }

    @Override
    public final void afterDownload(List<String> downloadedPaths) {
        new Handler(Looper.getMainLooper()).post(() -> {
            dialog.cancelTimerAndDismiss();
            if (downloadedPaths != null && downloadedPaths.size() == expected) {
                GooglePhotos.startUpload(activity, records);
            } else {
                new PopupFragment.MessagePopupFragment(R.drawable.main_warning, "Unable to save to Google Photos").showIn(activity);
            }
        });
    }
}
