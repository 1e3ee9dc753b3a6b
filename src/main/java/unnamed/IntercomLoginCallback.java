package unnamed;

import android.util.Log;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;

/**
 * Kind 11: once the user is logged into the support chat, its messenger opens.
 * Kind 8: the cleanup of DrawableViews that manage their bitmap reference: the data (an
 * ImageHolder) they stop showing is released.
 */
public final class IntercomLoginCallback implements IntercomStatusCallback, CleanupHandler {
    public final int kind;

    public IntercomLoginCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onSuccess() {
        if (this.kind == 11) {
            Intercom.client().displayMessenger();
        }
    }

    @Override
    public final void onFailure(IntercomError error) {
        Log.w("Intercom", "login failed: " + error.getErrorMessage());
    }

    @Override
    public final void cleanup(Object data) {
        if (this.kind == 8 && data instanceof ImageHolder) {
            ((ImageHolder) data).release();
        }
    }
}
