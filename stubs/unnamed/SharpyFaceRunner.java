// Stand-in for the face enhancement network (a LiteRT model on the device): doubles the aligned face to 512 px and sharpens it
// with the app's own unsharp mask (Core/OpenCV), stronger for higher levels.
package unnamed;

import android.graphics.Bitmap;

import com.dordanor.Core.OpenCV;

public final class SharpyFaceRunner {
    public SharpyFaceRunner() {
    }

    /** The face enhanced at level (0..1), 512x512; null when there is no face bitmap. */
    public Bitmap enhance(Bitmap face, float level) {
        if (face == null) {
            return null;
        }
        Bitmap out = Bitmap.createScaledBitmap(face, 512, 512, true).copy(Bitmap.Config.ARGB_8888, true);
        OpenCV.unsharpMask(out, Math.round(level * 100.0F));
        return out;
    }

    public void close() {
    }
}
