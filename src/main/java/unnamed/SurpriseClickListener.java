/*
 * Handles a tap on the camera toolbar button by logging the event and then showing a popup with
 * the title and text it was built with.
 */
package unnamed;

import android.view.View;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;

/**
 * The camera toolbar's surprise button (kind 0): shows its message popup.
 */
public final class SurpriseClickListener implements View.OnClickListener {
    public final String title;
    public final String text;
    public final CameraXActivity activity;
    public final int kind;

    public SurpriseClickListener(String title, String text, CameraXActivity activity, int kind) {
        this.title = title;
        this.text = text;
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        EventLogger.logEvent("CAMERA_SURPRISE");
        // The popup uses the main_photos drawable and "Close" as its one given label, and the
        // remaining slots are null.
        PopupFragment popup = new PopupFragment(R.drawable.main_photos, title, text, null, "Close", null, null);
        popup.show(activity.getSupportFragmentManager(), "CameraPopupTip");
    }
}
