package unnamed;

import com.facebook.applinks.AppLinkData;

import android.util.Log;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.IntercomError;
import io.intercom.android.sdk.IntercomStatusCallback;

/**
 * Kind 11: once the user is logged into the support chat, its messenger opens.
 * Kind 5: the install's deferred app link arrived: the launcher opens it.
 * Kind 8: the cleanup of DrawableViews that manage their bitmap reference: the data (an
 * ImageHolder) they stop showing is released.
 */
public final class IntercomLoginCallback implements IntercomStatusCallback, CleanupHandler, AppLinkData.CompletionHandler {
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

    @Override
    public final void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
        if (this.kind == 5 && appLinkData != null && appLinkData.getTargetUri() != null) {
            BaseApplication.instance.openMainActivity(BaseApplication.instance, appLinkData.getTargetUri().toString(), true);
        }
    }
}
