package unnamed;

import android.graphics.drawable.Drawable;

/** A photo before (image1) and after (image2), for a compare view. */
public class ComparisonImages {
    public final Drawable image1;
    public final Drawable image2;

    public ComparisonImages(Drawable image1, Drawable image2) {
        this.image1 = image1;
        this.image2 = image2;
    }
}
