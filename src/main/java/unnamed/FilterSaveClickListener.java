package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * "Save" of the filter picker: the picked filter is written into the photo and the picker closes,
 * back to the edit mode.
 */
public final class FilterSaveClickListener implements View.OnClickListener {
    public final int kind;
    public final SinglePhotoActivity activity;
    public final View closeButton;

    public FilterSaveClickListener(SinglePhotoActivity activity, View closeButton, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.closeButton = closeButton;
    }

    @Override
    public final void onClick(View view) {
        if (activity.pendingAdjuster != null) {
            EventLogger.logEvent("FILTER_SAVED");
            activity.saveEdits(false);
        }
        closePicker(activity, closeButton);
    }

    /** Takes the picker and its close button away; "Done" ends the edit mode again. */
    public static void closePicker(SinglePhotoActivity activity, View closeButton) {
        activity.rootLayout.removeView(closeButton);
        if (activity.editOverlay != null) {
            activity.rootLayout.removeView(activity.editOverlay);
            activity.editOverlay = null;
        }
        activity.doneLabel.setText(StringsLocalizer.localize("Done"));
        activity.doneLabel.setOnClickListener(new SinglePhotoClickListener(activity, 1));
        activity.frameGroup.setVisibility(View.VISIBLE);
    }
}
