package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.dordanor.Core.Algo;

import java.io.File;

/**
 * Loads a found photo's crop (its thumb2, else the full crop) off the main thread for the fancy
 * capture animation, then starts moving it to its place (kind 0).
 */
public final class FrameLoader implements Runnable {
    public final FancyAnimationView view;
    public final File croppedFile;
    public final File fullFile;
    public final QuadRecord quad;
    public final int num;
    public final int kind;

    public FrameLoader(FancyAnimationView view, File croppedFile, File fullFile, QuadRecord quad, int num, int kind) {
        this.view = view;
        this.croppedFile = croppedFile;
        this.fullFile = fullFile;
        this.quad = quad;
        this.num = num;
        this.kind = kind;
    }

    @Override
    public final void run() {
        final Bitmap bitmap = Algo.loadBitmap(croppedFile.exists() ? croppedFile : fullFile);
        view.handler.post(new Runnable() {
            @Override
            public void run() {
                if (bitmap == null) {
                    view.showFrame(num + 1);
                    return;
                }
                view.croppedBitmap = bitmap;
                view.cropMatrix = new Matrix(view.animMatrix);
                FancyAnimationView.animateStep(view, num);
            }
        });
    }
}
