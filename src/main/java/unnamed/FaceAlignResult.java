package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A face aligned onto the 256x256 template (FaceAlignTransform.alignFace) and the matrix that
 * takes a 512x512 result of it back onto the original crop.
 */
public final class FaceAlignResult {
    public final Bitmap alignedBitmap;
    public final Matrix inverseTransform;

    public FaceAlignResult(Bitmap alignedBitmap, Matrix inverseTransform) {
        this.alignedBitmap = alignedBitmap;
        this.inverseTransform = inverseTransform;
    }
}
