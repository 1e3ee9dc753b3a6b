/*
 * Holds the root layout, toolbar and nested web content views that WebViewController builds once
 * in onCreateView, so onStart and back handling reach them without lookups.
 */
package unnamed;

import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * The views of layout web_view_controller.
 */
public final class WebControllerBinding {
    public final LinearLayout root;
    public final MaterialToolbar toolbar;
    /**
     * The web view and error layout are reached through this, as binding.webContent.webView.
     */
    public final WebContentBinding webContent;

    public WebControllerBinding(LinearLayout root, MaterialToolbar toolbar, WebContentBinding webContent) {
        this.root = root;
        this.toolbar = toolbar;
        this.webContent = webContent;
    }
}
