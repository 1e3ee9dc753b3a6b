package unnamed;

import android.webkit.WebView;
import android.widget.LinearLayout;

/**
 * The web page and its error message (layout web_content).
 */
public final class WebContentBinding {
    public final WebView webView;
    public final LinearLayout errorLayout;

    public WebContentBinding(WebView webView, LinearLayout errorLayout) {
        this.webView = webView;
        this.errorLayout = errorLayout;
    }
}
