/*
 * Static camera helpers: they pick the back camera through CameraUtils, write the processing mode
 * into a saved image's EXIF description, and switch a colour-inverting filter on and off for the
 * camera preview. The preview is looked up by the class-wide previewViewId inside the layout's
 * preview_container, so the PreviewView has to be given that id when it is added.
 */
package unnamed;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.util.Log;
import android.view.View;

import androidx.camera.core.CameraSelector;
import androidx.camera.view.PreviewView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.dordanor.CameraNew.CameraUtils;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.colorize.ColorizeApplication;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.IOException;

public abstract class MediaUtils {
    /**
     * Generated once per process, so the id stays fixed while the class is loaded but may differ
     * from one run to the next.
     */
    public static final int previewViewId = View.generateViewId();

    /**
     * The back camera that CameraUtils finds best (most pixels with the narrowest field).
     */
    public static CameraSelector buildTransformations() {
        return CameraUtils.getBestCamera();
    }

    public static void writeExifDescription(File file, AlgoUtils.PROCESS_MODE process_mode) {
        String name;
        if (process_mode != null && process_mode == AlgoUtils.PROCESS_MODE.PHOTOS) {
            ((ColorizeApplication) BaseApplication.instance).getClass();
            // Two distinct enum constants are never equal, so PHOTOS also ends up using its own
            // name.
            name = AlgoUtils.PROCESS_MODE.PHOTOS == AlgoUtils.PROCESS_MODE.COLORIZE ? null : process_mode.name();
        } else {
            name = process_mode != null ? process_mode.name() : null;
        }
        // A null mode writes nothing and logs no timing.
        if (name == null) {
            return;
        }
        // The finally block logs the elapsed time whether or not the save worked. An IOException
        // is only logged as a warning, so callers never see the failure.
        long currentTimeMillis = System.currentTimeMillis();
        try {
            try {
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute("ImageDescription", name);
                exif.saveAttributes();
            } catch (IOException e) {
                Log.w("CameraXActivity", "Unable to save exif : " + e.getMessage());
            }
        } finally {
            EventLogger.logDebug("EXIF_SAVE_TIMING", "total", System.currentTimeMillis() - currentTimeMillis, "name", name);
        }
    }

    public static void setInvertedColors(ConstraintLayout constraintLayout, boolean inverted) {
        View previewView = constraintLayout.findViewById(R.id.preview_container).findViewById(previewViewId);
        // Nothing happens if the id resolves to no view or to a view that is not a PreviewView.
        if (previewView instanceof PreviewView) {
            if (inverted) {
                // Negative colour matrix drawn through a hardware layer
                Paint paint = new Paint();
                // Row by row: R' = 255 − R, G' = 255 − G, B' = 205 − B, with alpha unchanged. For
                // example, white (255,255,255) becomes (0,0,0) because blue's −50 is clamped to 0.
                ColorMatrix colorMatrix = new ColorMatrix(new float[]{-1.0f, 0.0f, 0.0f, 0.0f, 255.0f, 0.0f, -1.0f, 0.0f, 0.0f, 255.0f, 0.0f, 0.0f, -1.0f, 0.0f, 205.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f});
                paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
                // The paint's colour filter applies to the whole layer.
                previewView.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
                return;
            }
            // Dropping the layer also drops the filter.
            previewView.setLayerType(View.LAYER_TYPE_NONE, null);
        }
    }
}
