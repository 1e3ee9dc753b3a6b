package unnamed;

import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import java.util.Locale;

/**
 * Opens a link: web pages and the app's asset pages in the in-app WebViewController, anything
 * else through an outside app.
 */
public final class Links {
    /**
     * Returns true when the page is shown in the app, false when the link went to another app.
     */
    public static boolean open(FragmentActivity activity, String url) {
        EventLogger.logEvent("SHOW_URL", "URL", url);
        if (!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith(WebViewController.excludedUrlPattern)) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return false;
        }
        // Form pages open outside the app as well.
        if (url.contains("typeform")) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return false;
        }
        String page = url;
        // One trailing "/" is removed before any suffix is added.
        if (page.endsWith("/")) {
            page = page.substring(0, page.length() - 1);
        }
        // Terms and privacy pages have a Japanese version.
        if ("ja".equalsIgnoreCase(Locale.getDefault().getLanguage()) && (page.endsWith("terms-of-use") || page.endsWith("privacy-policy"))) {
            page = page + "/ja";
        }
        // The site's own pages are asked for their in-app form, once.
        if ((page.startsWith("https://www.dordanor.com") || page.startsWith("https://dordanor.com")) && !page.contains("?webview=true") && !page.contains("&webview=true")) {
            page = page + (page.contains("?") ? "&" : "?") + "webview=true";
        }
        WebViewController dialog = new WebViewController();
        dialog.url = page;
        dialog.show(activity.getSupportFragmentManager(), "WEBVIEW");
        return true;
    }
}
