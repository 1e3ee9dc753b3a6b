/*
 * Holds the views of one inflated popup_dialog layout, all handed in through the constructor and
 * fixed for the binding's life.
 */
package unnamed;

import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

/**
 * The views of layout popup_dialog.
 */
public final class PopupDialogBinding {
    public final FrameLayout root;
    public final LocalizedTextView close;
    public final ImageView closeIcon;
    public final FrameLayout custom;
    public final FrameLayout footer;
    public final ImageView iconView;
    public final ActionButton okBtn;
    /**
     * As a ViewStub it holds no content until inflated, and after inflation the stub leaves the
     * hierarchy, so this reference no longer names the shown view.
     */
    public final ViewStub stubEmail;
    public final LocalizedTextView textView;
    public final LocalizedTextView title;

    /**
     * Arguments are taken in field order; several share a type, so swapped views compile without
     * error.
     */
    public PopupDialogBinding(FrameLayout root, LocalizedTextView close, ImageView closeIcon, FrameLayout custom,
                              FrameLayout footer, ImageView iconView, ActionButton okBtn, ViewStub stubEmail,
                              LocalizedTextView textView, LocalizedTextView title) {
        this.root = root;
        this.close = close;
        this.closeIcon = closeIcon;
        this.custom = custom;
        this.footer = footer;
        this.iconView = iconView;
        this.okBtn = okBtn;
        this.stubEmail = stubEmail;
        this.textView = textView;
        this.title = title;
    }
}
