package unnamed;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * One face of the face-enhancement demo photo: its place in the photo and its picture before and
 * after sharpening; the demo's compare animation shows it as a before/after pair (image1, image2).
 */
public final class DemoFace extends ComparisonImages {
    public final RectF bounds;
    public final Drawable original;
    public final Drawable sharpened;

    public DemoFace(RectF bounds, Drawable original, Drawable sharpened) {
        super(original, sharpened);
        this.bounds = bounds;
        this.original = original;
        this.sharpened = sharpened;
    }
}
