package unnamed;

import android.view.View;

import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * A result handed back to the single photo screen, picked by kind: 1 a filter was picked in the
 * filter picker (value is its ColorAdjuster), 3 the face enhancement overlay finished fading out.
 */
public final class SinglePhotoCallback {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoCallback(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public final void onResult(Object value) {
        switch (kind) {
            case 1:
                EventLogger.logEvent("PHOTO_EDIT_COLORS");
                activity.previewAdjuster((ColorAdjuster) value);
                return;
            default:
                activity.sharpyOverlay.setVisibility(View.GONE);
                return;
        }
    }
}
