package unnamed;

import android.animation.ObjectAnimator;
import android.animation.TypeEvaluator;
import android.graphics.Matrix;
import android.widget.ImageView;

/**
 * Matrix helpers of the single photo screen: a shared scratch array for Matrix.getValues (UI thread
 * only) and an animator that moves an ImageView's image matrix to a target.
 */
public final class MatrixScratch {
    // Scratch for Matrix.getValues; shared, so read it right after filling it.
    public static final float[] values = new float[9];

    /**
     * Animates the "imageMatrix" property of view from its current matrix to target, entry by
     * entry. The view should use ScaleType.MATRIX.
     */
    public static ObjectAnimator animateMatrix(ImageView view, Matrix target) {
        return ObjectAnimator.ofObject(view, "imageMatrix", new MatrixEvaluator(),
                new Matrix(view.getImageMatrix()), new Matrix(target));
    }

    /**
     * The length of the mapped x unit vector: the scale of a matrix that may also rotate.
     */
    public static float getMatrixScale(Matrix matrix) {
        float[] v = new float[9];
        matrix.getValues(v);
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    public static final class MatrixEvaluator implements TypeEvaluator<Matrix> {
        private final float[] start = new float[9];
        private final float[] end = new float[9];

        @Override
        public Matrix evaluate(float fraction, Matrix startValue, Matrix endValue) {
            startValue.getValues(start);
            endValue.getValues(end);
            for (int i = 0; i < 9; i++) {
                end[i] = start[i] + (end[i] - start[i]) * fraction;
            }
            // A new matrix each frame: listeners may keep the animated value.
            Matrix result = new Matrix();
            result.setValues(end);
            return result;
        }
    }
}
