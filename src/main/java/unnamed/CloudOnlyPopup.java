package unnamed;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.dordanor.colorize.R;

/**
 * The account settings' "Free up space on this device" offer (RunnableTask2 mode 20 posts it to
 * the UI thread once the savable size is known): "Activate" goes to ExceptionCallback 17 (asks
 * non-subscribers to upgrade, else turns the space saving on and refreshes the page).
 */
public final class CloudOnlyPopup implements Runnable {
    public final String message;
    public final Context context;
    public final RefreshRunnable refresh;
    public final FragmentManager fragmentManager;

    public CloudOnlyPopup(String message, Context context, RefreshRunnable refresh, FragmentManager fragmentManager) {
        this.message = message;
        this.context = context;
        this.refresh = refresh;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public final void run() {
        new PopupFragment(R.drawable.main_cloud_freespace, "Free up space on this device", message, "Activate space saving process",
                "Close", new ExceptionCallback(17, context, refresh), null).showInManager(fragmentManager);
    }
}
