package unnamed;

import android.view.View;

import com.dordanor.colorize.ColorizeMainActivity;

/**
 * The close icon of the launcher's terms-of-use popup (ClickHandler kind 4, moved here unchanged):
 * subscribers may close it without accepting.
 */
public final class TermsPopupCloseListener implements View.OnClickListener {
    public final ColorizeMainActivity obj;

    public TermsPopupCloseListener(ColorizeMainActivity obj) {
        this.obj = obj;
    }

    @Override
    public final void onClick(View view) {
        {
                ColorizeMainActivity mainActivity = (ColorizeMainActivity) obj;
                // The flag is cleared on every click, but the popup is dismissed only for
                // subscribers.
                mainActivity.termsPopupShown = false;
                if (CloudUploader.isSubscribed()) {
                    EventLogger.logEvent("TERMS_OF_USE_DISMISS");
                    PopupFragment.dismissPopupByTag(mainActivity.getSupportFragmentManager(), "TERMS_POPUP");
                }
        }
    }
}
