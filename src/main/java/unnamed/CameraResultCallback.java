package unnamed;

import android.net.Uri;

import androidx.activity.result.ActivityResultCallback;

import com.dordanor.CameraNew.CameraXActivity;

import java.util.Collections;
import java.util.List;

/**
 * Results for the camera screen: kind 0 the pictures picked for import (a list), kind 1 the one
 * picture picked in single-shot mode, kind 2 the action of the missing-permission memo (opens the
 * app's settings).
 */
public final class CameraResultCallback implements ActivityResultCallback, AfterDismissCallback {
    public final CameraXActivity activity;
    public final int kind;

    public CameraResultCallback(CameraXActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(Object result) {
        List uris;
        if (kind == 0) {
            uris = (List) result;
        } else {
            uris = result != null ? Collections.singletonList((Uri) result) : null;
        }
        activity.importButton.setEnabled(true);
        // Nothing picked: the camera stays as it was.
        if (uris == null || uris.isEmpty()) {
            return;
        }
        // Copying the pictures may take a while, so it runs off the main thread.
        activity.executor.execute(new DispatchRunnable3(23, activity, uris));
    }

    @Override
    public final void onAction(String action) {
        AppUtils.openAppSettings(activity);
    }
}
