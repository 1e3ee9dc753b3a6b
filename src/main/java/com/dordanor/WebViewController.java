/*
 * Shows a URL in a dialog fragment with a WebView under a toolbar, or hands it to another app when
 * the in-app view should not open it. The static showUrl overloads filter and rewrite the URL,
 * store it on a new or supplied controller and show the dialog; onStart then loads it, reading
 * bundled assets directly for URLs under ASSETS_PREFIX. The inner ContentView builds the toolbar,
 * the WebView and a thin progress bar and lays them out by hand. Links with non-web schemes tapped
 * inside the page open through an ACTION_VIEW intent and close the dialog, and the back key walks
 * the WebView history before closing.
 */
package com.dordanor;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import unnamed.EventLogger;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.DordanorUtils;
import com.dordanor.Views.AbsoluteLayout;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.DordanorDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;

import java.util.Locale;

public class WebViewController extends DordanorDialogFragment {

    /**
     * The app's deep-link scheme followed by "assets/"; a URL with this prefix names a bundled
     * asset file, not a web page.
     */
    private static final String ASSETS_PREFIX = Application.getDeeplinkScheme() + "assets/";
    /**
     * Optional right-side toolbar button; ContentView reads it when the view is built, and
     * setConfirmBtn places it in a toolbar that already exists.
     */
    private View mConfirmBtn;
    private String mUrl;

    public static boolean showUrl(FragmentActivity activity, String url) {

        return showUrl(activity, url, null, null);
    }

    public static boolean showUrl(FragmentActivity activity, String url, View confirmBtn, View.OnClickListener listener) {

        return showUrl(null, activity, url, confirmBtn, listener);
    }

    /**
     * Returns false when the URL is sent to another app and true when the dialog is shown. URLs
     * that are not http, https or asset URLs, and any containing the excluded name checked below,
     * open through ACTION_VIEW instead.
     */
    public static boolean showUrl(WebViewController wc, FragmentActivity activity, String url, View confirmBtn, View.OnClickListener listener) {

        EventLogger.logEvent("SHOW_URL", "URL", url);

        if ((!url.startsWith("http://") && !url.startsWith("https://") && !url.startsWith(ASSETS_PREFIX)) ||
                url.contains("typeform")){
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
            return false;
        }

        String lang = Locale.getDefault().getLanguage();
        // The localized legal pages are chosen only when the default locale's language is
        // Japanese.
        final boolean shouldUseVbaseUrl = (lang != null && lang.equalsIgnoreCase("ja"));

        // Removing one trailing slash lets the endsWith checks match, so a URL ending in
        // "privacy-policy/" becomes "privacy-policy" and, under a Japanese locale,
        // "privacy-policy/ja".
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        if (shouldUseVbaseUrl &&
                (url.endsWith("terms-of-use") || url.endsWith("privacy-policy")))
            url += "/ja";


        // For pages on the two listed hosts the webview=true parameter is added once, joined with
        // "&" if a query exists: a path "help?x=1" becomes "help?x=1&webview=true", and "help"
        // becomes "help?webview=true".
        if ((url.startsWith("https://www.dordanor.com") || url.startsWith("https://dordanor.com")) &&
                !url.contains("?webview=true") && !url.contains("&webview=true"))
            url = url + (url.contains("?") ? "&" : "?") + "webview=true";

        // Passing an existing controller reuses that fragment instead of creating a new one.
        WebViewController wvc = wc == null ? new WebViewController() : wc;
        wvc.setUrl(url);

        if (confirmBtn != null)
            wvc.setConfirmBtn(confirmBtn, listener);

        wvc.show(activity.getSupportFragmentManager(), "WEBVIEW");

        return true;
    }

    /**
     * Non-static so it can read mConfirmBtn and call the enclosing fragment's dismiss and
     * getActivity; children are placed by recalculateFrames.
     */
    private final class ContentView extends AbsoluteLayout {

        private final View mProgressView;
        /**
         * Load progress from 0 to 1, set by the chrome client and used as the progress bar's width
         * fraction.
         */
        private float mProgress = 0;

        public final Toolbar mToolbar;
        public final WebView mWebView;

        public ContentView(@NonNull Context context) {
            this(context, null);
        }

        public ContentView(@NonNull Context context, @Nullable AttributeSet attrs) {
            this(context, attrs, 0);
        }

        public ContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
            this(context, attrs, defStyleAttr, 0);
        }

        public ContentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);

            setBackgroundColor(Color.WHITE);

            mWebView = new WebView(context);
            mWebView.getSettings().setJavaScriptEnabled(true);

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // Progress updates are ignored while the fragment is not visible.
                    if (!isVisible())
                        return;

                    // For example newProgress 40 gives 0.4, so the bar spans 40% of the width; at
                    // 100 the bar fades to alpha 0, and below 100 it is shown again.
                    mProgress = ((float) newProgress) / 100.0f;

                    recalculateFrames();

                    mProgressView.animate().alpha(mProgress == 1.0f ? 0.0f : 1.0f);
                }
            });

            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    // Each load error shows a short toast with the WebView's error description.
                    Toast.makeText(getContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
                }

                @SuppressWarnings("deprecation")
                @RequiresApi(Build.VERSION_CODES.N)
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    Uri uri = request.getUrl();

                    if (uri != null) {
                        String scheme = request.getUrl().getScheme();
                        // Schemes other than http and https, outside the asset prefix, are opened
                        // by another app and the dialog closes; if starting that activity throws,
                        // the link falls through to the default handling.
                        if (scheme != null && !scheme.equals("http") && !scheme.equals("https") && !uri.toString().startsWith(ASSETS_PREFIX)) {
                            try {
                                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, uri));
                                dismissAllowingStateLoss();
                                return true;
                            } catch (Exception ex){}
                        }
                    }

                    return super.shouldOverrideUrlLoading(view, request);
                }
            });

            addView(mWebView);

            mToolbar = new Toolbar(context);
            mToolbar.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_LIGHT);

            View closeBtn = DrawableView.createCloseButton(getContext(), StyleGuide.COLOR.TITLE);
            closeBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            mToolbar.setLeftView(closeBtn);

            // The confirm button takes the right slot if it was set before creation; otherwise a
            // chat icon whose click calls a DordanorUtils helper.
            if (mConfirmBtn != null)
                mToolbar.setRightView(mConfirmBtn);
            else {
                DrawableView chatBtn = DrawableView.createIconButton(getActivity(), false, "menu/chat");
                chatBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DordanorUtils.openIntercom();
                    }
                });

                mToolbar.setRightView(chatBtn);
            }

            addView(mToolbar);

            mProgressView = new View(context);
            mProgressView.setWillNotDraw(true);
            mProgressView.setBackgroundColor(Color.WHITE);
            // Raised above the toolbar with no outline so the bar draws over the toolbar's lower
            // edge without a shadow.
            mProgressView.setZ(mToolbar.getZ() + 1.0f);
            mProgressView.setOutlineProvider(null);
            addView(mProgressView);
        }

        @Override
        protected void recalculateFrames(int width, int height) {

            // The toolbar spans the full width at its default height, and the WebView and progress
            // bar are placed relative to its bottom edge.
            setFrame(mToolbar,
                0,
                0,
                width,
                mToolbar.getDefaultHeight());
            mToolbar.setDefaultPadding(false);

            // The WebView starts under the toolbar and its lower bound is the height minus the
            // navigation bar height.
            setFrame(mWebView,
                0,
                mToolbar.getBottom(),
                width,
                height - UIUtils.getNavBarHeight(getActivity()));

            // A 2 dp strip ending at the toolbar's bottom whose width scales with progress: width
            // 1080 px at progress 0.5 gives 540 px.
            setFrame(mProgressView,
                0,
                mToolbar.getBottom() - UIUtils.dpToPxi(2.0f, getContext()),
                (int)(width * mProgress),
                mToolbar.getBottom());
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each created view reads mConfirmBtn at that moment, so a button set afterwards must go
        // through setConfirmBtn.
        return new ContentView(inflater.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Same status bar treatment as the other dialogs: no translucency, light background color.
        Window window = getDialog().getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
    }

    public Toolbar getToolbar() {

        // The cast needs the view to exist; getWebView has the same requirement.
        return ( (ContentView) getView()).mToolbar;
    }

    public String getUrl() {
        return mUrl;
    }

    public WebView getWebView() {

        return ( (ContentView) getView()).mWebView;
    }

    @Override
    public void onStart() {

        super.onStart();

        // The URL is loaded on every start. An asset URL such as the prefix plus "help.html" loads
        // the text of asset "help.html" as HTML with a null base URL; anything else goes to
        // loadUrl.
        if (mUrl != null) {

            if (mUrl.startsWith(ASSETS_PREFIX)) {

                String assetsUrl = mUrl.substring(ASSETS_PREFIX.length());
                String html = FileUtils.loadStringAsset(assetsUrl, getActivity());

                getWebView().loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else {

                getWebView().loadUrl(mUrl);
            }
        }
    }

    /**
     * The click closes the dialog before running listener, which may be null; with a view present
     * the button goes into the toolbar now, otherwise ContentView picks it up later.
     */
    public void setConfirmBtn(View btn, View.OnClickListener listener) {

        mConfirmBtn = btn;

        if (getView() != null)
            getToolbar().setRightView(mConfirmBtn);

        mConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    public void setUrl(String url) {

        mUrl = url;
    }

    @Override
    public void onStop() {

        super.onStop();

        // Because onStart loads mUrl again, returning to the dialog starts the stored URL afresh.
        getWebView().stopLoading();
    }

    @Override
    public boolean onBack() {

        // Back steps through the WebView history first and falls to the base behavior only on the
        // first page.
        WebView wv = getWebView();
        if (wv.canGoBack()) {

            wv.goBack();
            return true;
        }

        return super.onBack();
    }
}
