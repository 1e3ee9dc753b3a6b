/*
 * Handles a click on one of two buttons of an ArrangePopupFragment. isCopy picks the branch: log a
 * copy click and run the popup's copyAction, or log a download click and open a store page through
 * AppUtils. Both branches then dismiss the popup with animation.
 */
package unnamed;

import android.view.View;

public final class ArrangePopupClickListener implements View.OnClickListener {
    public final ArrangePopupFragment popup;
    public final boolean isCopy;

    public ArrangePopupClickListener(boolean isCopy, ArrangePopupFragment popup) {
        this.isCopy = isCopy;
        this.popup = popup;
    }

    @Override
    public final void onClick(View v) {
        if (this.isCopy) {
            EventLogger.logEvent("ARRANGE_POPUP_CLICK_COPY");
            Runnable runnable = popup.copyAction;

            // copyAction may be unset; the click is then only logged and the popup dismissed.
            if (runnable != null) {
                runnable.run();
            }
        } else {
            EventLogger.logEvent("ARRANGE_POPUP_CLICK_DOWNLOAD");
            AppUtils.openPlayStore(this.popup.getActivity(), "com.example.app");
        }
        this.popup.dismissAnimated();
    }
}
