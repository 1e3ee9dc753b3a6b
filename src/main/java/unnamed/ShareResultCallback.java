package unnamed;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

/**
 * Result of an activity a share screen started, by kind: 0 the Google sign-in of "Save to
 * Google Photos".
 */
public final class ShareResultCallback implements ActivityResultCallback<ActivityResult> {
    public final int kind;

    public ShareResultCallback(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onActivityResult(ActivityResult result) {
        GooglePhotos.handleLoginResult(result);
    }
}
