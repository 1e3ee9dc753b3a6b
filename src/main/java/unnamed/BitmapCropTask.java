/*
 * Prepares the morph of one quad of a FancyAnimationView into an inset target frame. It crops the
 * quad from thumbBitmap and builds two polygon-to-polygon matrices whose values become the morph's
 * start and end. It then sets a 600 ms time window, swaps in the cropped bitmap and posts a
 * TaskRunnable to the view's handler. Any exception ends the task silently.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.colorize.ColorizeApplication;

public final class BitmapCropTask implements Runnable {
    public final int index;
    public final FancyAnimationView view;

    public BitmapCropTask(FancyAnimationView fancyAnimationView, int index) {
        this.index = index;
        this.view = fancyAnimationView;
    }

    @Override
    public final void run() {
        int i = this.index;
        FancyAnimationView fancyAnimationView = this.view;
        try {
            QuadRecord photo = fancyAnimationView.quads.get(i);
            // Eight floats hold four corner points as x, y pairs, filled by mapQuadPoints.
            float[] srcTriangle = new float[8];
            fancyAnimationView.mapQuadPoints(photo, srcTriangle);
            Bitmap fullBitmap = fancyAnimationView.thumbBitmap;
            if (fullBitmap != null) {
                Bitmap image = photo.cropFromBitmap(fullBitmap, 0, null, 0, 750, 0, false);
                if (image != null) {
                    // Image corners run clockwise from the top-left. setPolyToPoly pairs them
                    // index by index with each destination array.
                    float[] tmp = {0.0f, 0.0f, image.getWidth(), 0.0f, image.getWidth(), image.getHeight(), 0.0f,
                            image.getHeight()};
                    // The inset is 20 scaled by density, so a density of 2.0 gives 40 px.
                    RectF rect = fancyAnimationView.getInsetRect((int) (fancyAnimationView.density * 20.0f));
                    int rotation = photo.getRotation();
                    if (fancyAnimationView.isDemoMode && fancyAnimationView.demoStage == 1 && i == 0) {
                        ((ColorizeApplication) BaseApplication.instance).getClass();
                        if (AlgoUtils.PROCESS_MODE.COLORIZE == AlgoUtils.PROCESS_MODE.NEGATIVE) {
                            rotation = 270;
                        }
                    }
                    // The target turns by the photo's rotation plus the view orientation, e.g. 90
                    // + 180 = 270.
                    float[] rotatedDst = FancyAnimationView.computeRotatedQuad(rect, image.getWidth(), image.getHeight(), rotation + fancyAnimationView.orientation);
                    Matrix cropMatrix = new Matrix();
                    fancyAnimationView.animMatrix = cropMatrix;
                    cropMatrix.setPolyToPoly(tmp, 0, srcTriangle, 0, 4);
                    fancyAnimationView.animMatrix.getValues(fancyAnimationView.startValues);
                    Matrix rotatedMatrix = new Matrix();
                    rotatedMatrix.setPolyToPoly(tmp, 0, rotatedDst, 0, 4);
                    rotatedMatrix.getValues(fancyAnimationView.targetValues);
                    fancyAnimationView.morphStartTime = System.currentTimeMillis();
                    // The end time is always 600 ms after the start time.
                    fancyAnimationView.morphEndTime = fancyAnimationView.morphStartTime + 600;
                    Bitmap oldFullBitmap = fancyAnimationView.fullBitmap;
                    // The new bitmap is assigned before the old one is recycled, so the fullBitmap
                    // field never holds a recycled bitmap.
                    fancyAnimationView.fullBitmap = image;
                    if (oldFullBitmap != null) {
                        oldFullBitmap.recycle();
                    }
                    fancyAnimationView.handler.post(new TaskRunnable(this, photo, i, 4, false));
                }
            }
        } catch (Exception ignored) {}
    }
}
