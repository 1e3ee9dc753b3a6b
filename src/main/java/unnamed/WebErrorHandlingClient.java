/*
 * WebViewClient shared by two owners chosen by mode: 0 for TermsAndPrivacyDialog, any other value
 * for WebViewController. A link whose scheme is not http or https is handed to an external app,
 * and the owner is dismissed when that app opens. In controller mode, links that start with the
 * excluded pattern are first left alone. A main-frame load failure with one of three listed error
 * codes marks the owner as failed and swaps the WebView for its error layout.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;

public final class WebErrorHandlingClient extends WebViewClient {
    /**
     * Fixes which owner cast each callback makes. A mode that doesn't match the owner's class
     * throws ClassCastException at that cast.
     */
    public final int mode;
    public final PopupDialogFragment owner;

    public WebErrorHandlingClient(PopupDialogFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        int mode = this.mode;
        switch (mode) {
            case 0:
                Object owner = this.owner;
                // getClass() throws NullPointerException on a null view or request before any work
                // is done.
                view.getClass();
                request.getClass();
                Uri url = request.getUrl();
                if (url != null) {
                    String scheme = request.getUrl().getScheme();
                    // The comparison is case-sensitive. Links using http or https, and links with
                    // no scheme, stay in the WebView through the default handling.
                    if (scheme != null && !scheme.equals("http") && !scheme.equals("https")) {
                        Intent intent;
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, url);
                            // If no activity can open the link, this throws; the catch then leaves
                            // the dialog open and falls back to the default handling.
                            view.getContext().startActivity(intent);
                            ((TermsAndPrivacyDialog) owner).dismiss();
                            // true tells the WebView not to load the link itself.
                            return true;
                        } catch (Exception ignored) {
                            // no app handles the link; fall back to the default handling
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            default:
                owner = this.owner;
                view.getClass();
                request.getClass();
                url = request.getUrl();
                if (url != null) {
                    String scheme = request.getUrl().getScheme();
                    if (scheme != null && !scheme.equals("http") && !scheme.equals("https")) {
                        String link = url.toString();
                        link.getClass();
                        Intent intent;
                        // Links that begin with the excluded pattern (matched case-sensitively)
                        // skip the external launch and go to the default handling.
                        if (!StringsKt.startsWith(link, WebViewController.excludedUrlPattern, false)) {
                            try {
                                intent = new Intent(Intent.ACTION_VIEW, url);
                                view.getContext().startActivity(intent);
                                ((WebViewController) owner).dismiss();
                                return true;
                            } catch (Exception ignored) {
                                // no app handles the link; fall back to the default handling
                            }
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
        }
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        int mode = this.mode;
        switch (mode) {
            case 0:
                TermsAndPrivacyDialog dialog = (TermsAndPrivacyDialog) this.owner;
                view.getClass();
                request.getClass();
                error.getClass();
                // The main-frame flag, URL, code and description are logged for every error,
                // including ones ignored below.
                boolean forMainFrame = request.isForMainFrame();
                Uri url = request.getUrl();
                int errorCode = error.getErrorCode();
                CharSequence errorDescription = error.getDescription();
                Log.w("TermsAndPrivacyDialog", "TermsAndPrivacyDialog.onReceivedError : " + forMainFrame + " / " + url + " / " + errorCode + " / " + errorDescription);
                // Only failures of the page itself count; errors on subresources such as images
                // are logged and otherwise ignored. Both sides of & are always evaluated.
                if (request.isForMainFrame() & CollectionsKt.listOf(new Integer[]{-2, -6, -8}).contains(error.getErrorCode())) {
                    // Set before the view swap, so the failure is recorded even when the binding
                    // is missing and the exception below fires.
                    dialog.loadFailed = true;
                    TermsDialogBinding binding = dialog.binding;
                    if (binding != null) {
                        ((WebView) ((WebContentBinding) binding.webContent).webView).setVisibility(View.GONE);
                        binding = dialog.binding;
                        if (binding != null) {
                            ((LinearLayout) ((WebContentBinding) binding.webContent).errorLayout).setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Reached only when the binding is null at either check; it throws naming the
                    // property "mBinding".
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                break;
            default:
                WebViewController controller = (WebViewController) this.owner;
                view.getClass();
                request.getClass();
                error.getClass();
                boolean errorForMainFrame = request.isForMainFrame();
                url = request.getUrl();
                errorCode = error.getErrorCode();
                errorDescription = error.getDescription();
                Log.w("WebViewController", "TermsAndPrivacyDialog.onReceivedError : " + errorForMainFrame + " / " + url + " / " + errorCode + " / " + errorDescription);
                // Same rule as the dialog branch: only a main-frame failure with one of the three
                // listed codes.
                if (request.isForMainFrame() & CollectionsKt.listOf(new Integer[]{-2, -6, -8}).contains(error.getErrorCode())) {
                    // Recorded before the views change, so it holds even if the binding check
                    // fails.
                    controller.loadFailed = true;
                    WebControllerBinding binding = controller.binding;
                    if (binding != null) {
                        ((WebView) ((WebContentBinding) binding.webContent).webView).setVisibility(View.GONE);
                        binding = controller.binding;
                        if (binding != null) {
                            ((LinearLayout) ((WebContentBinding) binding.webContent).errorLayout).setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Reached only when the controller's binding is null; it throws naming
                    // "mBinding".
                    Intrinsics.throwUninitializedPropertyAccessException("mBinding");
                    throw null;
                }
                break;
        }
    }
}
