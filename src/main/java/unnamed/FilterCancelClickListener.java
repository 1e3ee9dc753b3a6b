package unnamed;

import android.graphics.Bitmap;
import android.view.View;

import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;

/**
 * The close button of the filter picker: the photo goes back to the bitmap and adjustment it had
 * before the picker opened, and the picker closes.
 */
public final class FilterCancelClickListener implements View.OnClickListener {
    public final int kind;
    public final SinglePhotoActivity activity;
    public final View closeButton;
    public final ColorAdjuster adjuster;
    public final Bitmap bitmap;

    public FilterCancelClickListener(SinglePhotoActivity activity, View closeButton, ColorAdjuster adjuster, Bitmap bitmap, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.closeButton = closeButton;
        this.adjuster = adjuster;
        this.bitmap = bitmap;
    }

    @Override
    public final void onClick(View view) {
        SinglePhotoActivity activity = this.activity;
        activity.pendingAdjuster = null;
        activity.adjusterBase = null;
        activity.currentQuad.colorAdjuster = adjuster;
        activity.currentBitmap = bitmap;
        activity.photoView.setImageBitmap(bitmap);
        FilterSaveClickListener.closePicker(activity, closeButton);
    }
}
