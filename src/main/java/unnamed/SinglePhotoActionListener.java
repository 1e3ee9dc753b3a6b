package unnamed;

import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * The middle of the description bar (kind 0): the back of the photo, shown when it was scanned,
 * else offered for scanning.
 */
public final class SinglePhotoActionListener implements View.OnClickListener {
    public final int kind;
    public final SinglePhotoActivity activity;

    public SinglePhotoActionListener(SinglePhotoActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.showBackPhotoPrompt();
    }
}
