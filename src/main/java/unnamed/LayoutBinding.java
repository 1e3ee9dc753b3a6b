/*
 * Holds the views of one inflated layout together with a kind number. The eleven-argument
 * constructor fills the named fields of the terms layout. The four-argument one leaves those
 * fields null and fills primaryView and secondaryView instead.
 */
package unnamed;

import android.view.View;

/**
 * The views of layout genai_terms (kind 1).
 */
public final class LayoutBinding {
    public final View root;
    public final View acceptButton;
    public final View buttonsContainer;
    public final View closeIcon;
    public final View declineButton;
    public final View notice;
    public final View privacy;
    public final View contentLayout;
    public final View scrollView;
    public final View terms;
    /**
     * Tells which layout this binding was made from, so callers know which fields are set.
     */
    public final int kind;

    public LayoutBinding(View root, View acceptButton, View buttonsContainer, View closeIcon, View declineButton,
                         View notice, View privacy, View contentLayout, View scrollView, View terms, int kind) {
        this.root = root;
        this.acceptButton = acceptButton;
        this.buttonsContainer = buttonsContainer;
        this.closeIcon = closeIcon;
        this.declineButton = declineButton;
        this.notice = notice;
        this.privacy = privacy;
        this.contentLayout = contentLayout;
        this.scrollView = scrollView;
        this.terms = terms;
        this.kind = kind;
    }

    /** Kind 16, layout recycler_and_toolbar (BaseShareSelectionActivity): the list and the toolbar. */
    public View primaryView;
    public View secondaryView;

    public LayoutBinding(View root, View primaryView, View secondaryView, int kind) {
        // Chaining through the full constructor sets every named view to null for this layout.
        this(root, null, null, null, null, null, null, null, null, null, kind);
        // These fields are not final, so they can be set after the chained constructor has run.
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
    }
}
