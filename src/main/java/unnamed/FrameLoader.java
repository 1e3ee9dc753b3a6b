/*
 * Runs off the main thread and loads a photo's crop bitmap, falling back to a second file when the
 * first does not exist. A failed read retries through a TaskRunnable after 50 ms. A successful one
 * waits out the view's enhancedWaitUntil, maps the bitmap onto a rotated quad, swaps it into the
 * view's paint and starts a one-second scan. Two seconds later it hands over to a FrameStepTask
 * that shows the next frame.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.os.Handler;
import android.util.Log;

import com.dordanor.Core.Algo;

import java.io.File;
import java.io.Serializable;

/**
 * Loads a found photo's crop (its thumb2, else the full crop) off the main thread for the fancy
 * capture animation, shows it with the enhance line for a second, then the next photo.
 */
public final class FrameLoader implements Runnable {
    public final int kind;
    public final Object source;
    public final Object secondary;
    public final Object target;
    public final int number;
    public final Object owner;

    /**
     * number is the index of the frame being shown, and FrameStepTask later shows number + 1;
     * payload is the QuadRecord passed to the retry.
     */
    public FrameLoader(final FancyAnimationView parent, final File file, final Object fallback, final Serializable payload, final int number, final int kind) {
        this.kind = kind;
        this.source = file;
        this.secondary = fallback;
        this.target = payload;
        this.number = number;
        this.owner = parent;
    }

    @Override
    public final void run() {
                final int number = this.number;
                final File file = (File)this.source;
                final FancyAnimationView animationView = (FancyAnimationView)this.owner;
                final Handler handler = animationView.handler;
                try {
                    Bitmap loadBitmap;
                    if (file.exists()) {
                        loadBitmap = Algo.loadBitmap(file);
                    }
                    else {
                        loadBitmap = Algo.loadBitmap((File)this.secondary);
                    }
                    // Logs how long loading took since the view's loadStartTime, then zeroes it.
                    Log.i("rowan", String.format("waiting for enhanced anim: %d", (int)(System.currentTimeMillis() - animationView.loadStartTime)));
                    animationView.loadStartTime = 0L;
                    if (loadBitmap == null) {
                        // A null bitmap means neither file could be read: a TaskRunnable of kind 2
                        // takes the record and frame number 50 ms later.
                        handler.postDelayed(new TaskRunnable(animationView, (QuadRecord)this.target, number, 2, false), 50L);
                    }
                    else {
                        // Polls every 50 ms until the view's enhancedWaitUntil time has passed, so
                        // the new crop does not arrive early.
                        while (animationView.enhancedWaitUntil > System.currentTimeMillis()) {
                            Thread.sleep(50L);
                        }
                        // Bitmap corners, clockwise from top-left, paired point by point with the
                        // rotated quad for setPolyToPoly. With density 2, the quad lies inside a
                        // rect inset by 40 px.
                        final float[] corners = { 0.0f, 0.0f, loadBitmap.getWidth(), 0.0f, loadBitmap.getWidth(), loadBitmap.getHeight(), 0.0f, loadBitmap.getHeight() };
                        final float[] rotatedQuad = FancyAnimationView.computeRotatedQuad(animationView.getInsetRect((int)(animationView.density * 20.0f)), loadBitmap.getWidth(), loadBitmap.getHeight(), animationView.orientation);
                        animationView.cropMatrix = new Matrix();
                        animationView.cropMatrix.setPolyToPoly(corners, 0, rotatedQuad, 0, 4);
                        animationView.cropEndTime = 0L;
                        // The scan runs for 1000 ms from now, and cropEndTime is reset to 0.
                        animationView.scanEndTime = (animationView.scanStartTime = System.currentTimeMillis()) + 1000L;
                        final Bitmap croppedBitmap = animationView.croppedBitmap;
                        animationView.croppedBitmap = loadBitmap;
                        final Shader.TileMode clamp = Shader.TileMode.CLAMP;
                        // The shader is pointed at the new bitmap before the old one is recycled,
                        // so drawing never uses a recycled bitmap.
                        animationView.bitmapPaint.setShader(new BitmapShader(animationView.croppedBitmap, clamp, clamp));
                        if (croppedBitmap != null) {
                            croppedBitmap.recycle();
                        }
                        // Uses the post variant because this runs on a worker thread.
                        animationView.postInvalidateOnAnimation();
                        // In demo mode, a view that is not shown ends the chain here.
                        if (animationView.isDemoMode && !animationView.isShown()) {
                            return;
                        }
                        // After 2000 ms, FrameStepTask kind 1 shows frame number + 1.
                        handler.postDelayed(new FrameStepTask(number, 1, animationView), 2000L);
                    }
                }
                catch (Exception ex) {
                    // a failed load leaves the animation as it is
                }
                return;
    }
}
