package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

import com.dordanor.Core.ColorAdjuster;

/**
 * The filter picker of the single photo edit mode: a row of previews of the photo under each
 * preset colour adjustment (filled by FilterThumbnailLoader); a tap hands the preset to callback.
 */
public final class FilterPickerView extends FrameLayout {
    public QuadRecord quad;
    public SinglePhotoCallback callback;
    public boolean isNegative;
    public ColorAdjuster[] adjusters;

    public FilterPickerView(Context context) {
        super(context);
    }
}
