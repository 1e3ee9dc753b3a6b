package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dordanor.Core.FileUtils;
import com.dordanor.colorize.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Full-screen popup showing a web page, or an asset page for URLs under excludedUrlPattern. A
 * page that can't be reached is swapped for an error message by WebErrorHandlingClient.
 */
public final class WebViewController extends PopupDialogFragment {
    /**
     * Prefix of the app's own asset pages: the rest of the URL is the asset path.
     */
    public static final String excludedUrlPattern = "colorize://assets/";

    public String url;
    public boolean loadFailed;
    public WebControllerBinding binding;

    public WebViewController() {
        this.fullScreen = false;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_controller, container, false);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        WebView webView = view.findViewById(R.id.web_view);
        LinearLayout errorLayout = view.findViewById(R.id.error_layout);
        binding = new WebControllerBinding((LinearLayout) view, toolbar, new WebContentBinding(webView, errorLayout));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebErrorHandlingClient(this, 1));
        return view;
    }

    @Override
    public final void onStart() {
        super.onStart();
        if (url == null) {
            return;
        }
        // Each start loads the page again, after a failure too.
        loadFailed = false;
        WebView webView = binding.webContent.webView;
        webView.setVisibility(View.VISIBLE);
        binding.webContent.errorLayout.setVisibility(View.GONE);
        if (url.startsWith(excludedUrlPattern)) {
            String html = FileUtils.loadStringAsset(url.substring(excludedUrlPattern.length()), requireContext());
            webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Back walks the page history first and closes the popup only when there is none.
     */
    @Override
    public final boolean isFullScreen() {
        WebView webView = binding != null ? binding.webContent.webView : null;
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
