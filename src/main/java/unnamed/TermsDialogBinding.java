/*
 * Holds the root layout, toolbar and web content binding of the terms dialog's view, each set once
 * in the constructor.
 */
package unnamed;

import android.widget.LinearLayout;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * The views of layout terms_and_privacy.
 */
public final class TermsDialogBinding {
    public final LinearLayout root;
    public final MaterialToolbar toolbar;
    /**
     * Pairs the web view with the error layout.
     */
    public final WebContentBinding webContent;

    public TermsDialogBinding(LinearLayout root, MaterialToolbar toolbar, WebContentBinding webContent) {
        this.root = root;
        this.toolbar = toolbar;
        this.webContent = webContent;
    }
}
