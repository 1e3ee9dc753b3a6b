package unnamed;

import android.content.Context;
import android.view.View;

import com.google.android.material.imageview.ShapeableImageView;

/**
 * The shadow drawn under a photo view; it is turned with the photo (RotationUpdateListener kind 8).
 */
public final class ShadowImageView extends ShapeableImageView {
    public final View photoView;

    public ShadowImageView(Context context, View photoView) {
        super(context);
        this.photoView = photoView;
    }
}
