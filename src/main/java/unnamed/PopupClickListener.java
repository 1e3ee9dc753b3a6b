package unnamed;

import android.view.View;

/**
 * Clicks in a PopupFragment: 0 the body text (opens its link), 1 the OK button, 2 the link below
 * it, 3 the close icon.
 */
public final class PopupClickListener implements View.OnClickListener {
    public final PopupFragment popup;
    public final int kind;

    public PopupClickListener(PopupFragment popup, int kind) {
        this.popup = popup;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        PopupFragment popup = this.popup;
        switch (this.kind) {
            case 0:
                Links.open(popup.requireActivity(), popup.secondaryButtonText);
                return;
            case 1:
                // A popup that keeps itself open on OK (cancelable false) is closed by its callback.
                if (popup.cancelable) {
                    popup.dismiss();
                }
                if (popup.primaryCallback != null) {
                    popup.primaryCallback.invoke();
                }
                return;
            case 2:
                popup.dismiss();
                if (popup.secondaryCallback != null) {
                    popup.secondaryCallback.invoke();
                }
                return;
            default:
                popup.dismiss();
                return;
        }
    }
}
