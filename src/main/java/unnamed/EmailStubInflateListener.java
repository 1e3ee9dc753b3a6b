package unnamed;

import android.view.View;
import android.view.ViewStub;

/**
 * Binds EmailPromptDialog's e-mail row once the popup's stub is inflated.
 */
public final class EmailStubInflateListener implements ViewStub.OnInflateListener {
    public final EmailPromptDialog dialog;

    public EmailStubInflateListener(EmailPromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onInflate(ViewStub stub, View inflated) {
        this.dialog.emailBinding = EmailFieldBinding.bind(inflated);
    }
}
