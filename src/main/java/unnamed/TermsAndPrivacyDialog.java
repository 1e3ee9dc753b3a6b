/*
 * Shows a popup whose web view loads the given page, with a toolbar whose navigation button closes
 * the popup. A WebErrorHandlingClient attached to the web view handles its page loads, and the
 * inflated views are kept together in a TermsDialogBinding.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dordanor.colorize.R;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * Popup showing the terms of use or the privacy policy page. A page that can't be reached is
 * swapped for an error message by WebErrorHandlingClient.
 */
public final class TermsAndPrivacyDialog extends PopupDialogFragment {
    /**
     * Page to load; when null the web view stays empty.
     */
    public final String url;
    public boolean loadFailed;
    /**
     * Set in onCreateView and null until the view has been created.
     */
    public TermsDialogBinding binding;

    public TermsAndPrivacyDialog(String url) {
        this.url = url;
    }

    /**
     * No-argument constructor for the framework to recreate the fragment; it leaves url null, so
     * nothing is loaded.
     */
    public TermsAndPrivacyDialog() {
        this(null);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.terms_and_privacy, container, false);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        WebView webView = view.findViewById(R.id.web_view);
        LinearLayout errorLayout = view.findViewById(R.id.error_layout);
        binding = new TermsDialogBinding((LinearLayout) view, toolbar, new WebContentBinding(webView, errorLayout));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The client is attached before loadUrl so it already handles the first load.
        webView.setWebViewClient(new WebErrorHandlingClient(this, 0));
        if (url != null) {
            webView.loadUrl(url);
        }
        return view;
    }
}
