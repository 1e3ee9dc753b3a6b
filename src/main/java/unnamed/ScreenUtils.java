package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window helpers.
 */
public final class ScreenUtils {

    /** Keeps the window out of screenshots and the recent-apps preview while on. */
    public static void setSecureFlag(Activity activity, boolean secure) {
        if (secure) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
