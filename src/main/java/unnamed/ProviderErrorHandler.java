package unnamed;

import android.content.DialogInterface;

import com.dordanor.CameraNew.CameraXActivity;

/**
 * OK on the "camera unavailable" message: the camera screen closes.
 */
public final class ProviderErrorHandler implements DialogInterface.OnClickListener {
    public final CameraXActivity activity;

    public ProviderErrorHandler(CameraXActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
