/*
 * When the popup closes, removes the given global layout listener from the owner's anchor view, so
 * it stops running after dismissal.
 */
package unnamed;

import android.view.ViewTreeObserver;

public final class PopupDismissListener implements android.widget.PopupWindow.OnDismissListener {

    public final PopupOwner clickView;
    public final LayoutListener layoutApi34;
    
    public PopupDismissListener(PopupOwner view, LayoutListener l) {
        this.clickView = view;
        this.layoutApi34 = l;
    }
    
    @Override
    public final void onDismiss() {
        // A null observer skips the removal. The deprecated call removes the same listener as
        // removeOnGlobalLayoutListener.
        ViewTreeObserver viewTreeObserver = this.clickView.anchorView.getViewTreeObserver();
        if (viewTreeObserver != null) {
            // noinspection deprecation
            viewTreeObserver.removeGlobalOnLayoutListener(this.layoutApi34);
        }
    }
}
