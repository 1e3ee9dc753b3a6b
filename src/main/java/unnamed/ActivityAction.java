package unnamed;

import android.os.Handler;
import android.util.Size;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.colorize.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Actions of the action grid that work on the host activity, by kind: 3 "Collage" puts 2 to 6
 * selected photos into one picture (after fetching any that are only in the cloud) and opens the
 * share screen with it.
 */
public final class ActivityAction implements ItemsCallback, DownloadAllCallback {
    public static final int MIN_PHOTOS = 2;
    public static final int MAX_PHOTOS = 6;

    public final int kind;
    public final FragmentActivity activity;
    public ArrayList<String> paths;

    public ActivityAction(int kind, FragmentActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onItemsReady(List items) {
        if (items.size() < MIN_PHOTOS || items.size() > MAX_PHOTOS) {
            String message = String.format(StringsLocalizer.localize("Please select %d-%d photos for collages"), MIN_PHOTOS, MAX_PHOTOS);
            new PopupFragment("Photo collage", R.drawable.main_photos, message, "Close").show(activity.getSupportFragmentManager(), "POPUP");
            return;
        }
        paths = new ArrayList<>(items.size());
        for (Object item : items) {
            paths.add(((QuadRecord) item).getShotPath());
        }
        LoadingDialogFragment.showLoading(activity.getSupportFragmentManager());
        CloudUploader.instance.downloadAll(paths, this);
    }

    @Override
    public final void afterDownload(List<String> downloadedPaths) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // Rendering and face finding are too heavy for the main thread.
        new Thread(new CollageTask(activity, paths, new Size(1000, 700), null, new Handler(), fm, "COLLAGE"), "Collage").start();
    }
}
