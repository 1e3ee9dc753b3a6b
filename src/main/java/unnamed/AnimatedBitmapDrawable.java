/*
 * Draws the animation's current frame bitmap through a scale matrix, with a FrameDecoder built
 * from an ApngLoader producing the frames. Decoding starts and stops by posting tasks to the
 * decoder's handler and then calling the decoder directly. Visibility changes and the Animatable
 * start and stop calls drive this. setBounds picks a power-of-two sample size for the view size,
 * creates a new frame bitmap when that size changes and rescales the matrix to fill the bounds.
 * Weak references in callbacks let several hosts receive invalidations without this drawable
 * keeping them alive.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

public final class AnimatedBitmapDrawable
extends Drawable
implements Animatable {

    public final Paint paint = new Paint();
    /**
     * Set bits 3 turn on anti-aliasing and bitmap filtering for the canvas, so scaled frames are
     * smoothed when drawn.
     */
    public final PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, 3);
    public final Matrix matrix = new Matrix();
    public Bitmap frame;
    public final HashSet listeners = new HashSet();
    public final WorkerHandler handler = new WorkerHandler(this, Looper.getMainLooper(), 3);
    public final boolean isSynchronous = true;
    public final TaskRunnable4 frameRunnable = new TaskRunnable4(23, this);
    public final FrameDecoder decoder;
    /**
     * Holds weak references to Drawable.Callback hosts besides the one returned by getCallback;
     * setVisible removes entries whose host has been collected.
     */
    public final HashSet callbacks = new HashSet();

    public AnimatedBitmapDrawable(ApngLoader apngLoader) {
        super();
        this.paint.setAntiAlias(true);
        this.decoder = new FrameDecoder(apngLoader, this);
    }

    /**
     * Posts a task to the decoder's handler first, then starts the decoder directly on the calling
     * thread because isSynchronous is set.
     */
    public final void startDecoding() {
        FrameDecoder frameDecoder = this.decoder;
        frameDecoder.handler.post(new TaskRunner2(10, frameDecoder, this, false));
        if (this.isSynchronous) {
            this.decoder.start();
        } else if (!this.decoder.isRunning()) {
            this.decoder.start();
        }
    }

    /**
     * Follows the same order as startDecoding: a task is posted to the decoder's handler, then the
     * decoder is stopped directly.
     */
    public final void stopDecoding() {
        FrameDecoder frameDecoder = this.decoder;
        frameDecoder.handler.post(new DelayedTask3(8, frameDecoder, this, false));
        if (this.isSynchronous) {
            this.decoder.stop();
        } else {
            FrameDecoder frameDecoder2 = this.decoder;
            frameDecoder2.handler.post(new DecoderTask(frameDecoder2, 1));
        }
    }

    public final void draw(Canvas canvas) {
        // Skips drawing while no frame exists or after its bitmap was recycled, since drawing a
        // recycled bitmap throws.
        if (this.frame != null && !this.frame.isRecycled()) {
            canvas.setDrawFilter(this.drawFilter);
            canvas.drawBitmap(this.frame, this.matrix, this.paint);
        }
    }

    public final int getIntrinsicHeight() {
        // Any exception while reading the decoder's frame bounds is reported as a height of 0
        // instead of escaping to layout code.
        try {
            int height = this.decoder.getFrameBounds().height();
            return height;
        }
        catch (Exception exception) {
            return 0;
        }
    }

    public final int getIntrinsicWidth() {
        try {
            int width = this.decoder.getFrameBounds().width();
            return width;
        }
        catch (Exception exception) {
            return 0;
        }
    }

    /**
     * -3 is PixelFormat.TRANSLUCENT, so frames are treated as possibly partly transparent.
     */
    public final int getOpacity() {
        return -3;
    }

    public final void invalidateSelf() {
        super.invalidateSelf();
        // Iterates over a copy so the set may change during the callbacks. Collected references
        // and the primary callback, already notified by super, are skipped.
        Iterator iterator = new HashSet<WeakReference>(this.callbacks).iterator();
        while (iterator.hasNext()) {
            WeakReference weakReference = (WeakReference)iterator.next();
            Drawable.Callback callback = (Drawable.Callback)((Object)weakReference.get());
            if (callback == null || callback == super.getCallback()) continue;
            callback.invalidateDrawable((Drawable)this);
        }
    }

    public final boolean isRunning() {
        return this.decoder.isRunning();
    }

    public final void setAlpha(int alpha) {
        this.paint.setAlpha(alpha);
    }

    public final void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        int width = this.getBounds().width();
        int height = this.getBounds().height();
        FrameDecoder frameDecoder = this.decoder;
        Handler decoderHandler = frameDecoder.handler;
        boolean sampleSizeChanged = true;
        int sampleSize;
        if (width != 0 && height != 0) {
            // Integer division gives how many times the frame fits into the bounds on each axis,
            // and the smaller factor wins. A 400x300 frame in 100x100 bounds gives min(4, 3) = 3,
            // so the loop settles on 2. Bounds larger than the frame give 0 and keep a sample size
            // of 1.
            int maxScale = Math.min(frameDecoder.getFrameBounds().width() / width, frameDecoder.getFrameBounds().height() / height);
            sampleSize = 1;
            // largest power of two that does not exceed the scale-down factor
            while (true) {
                int next = sampleSize * 2;
                if (next > maxScale) {
                    break;
                }
                sampleSize = next;
            }
        } else {
            sampleSize = 1;
        }
        // A new sample size cancels the decoder's pending frame task and posts a SampleSizeTask,
        // which carries whether the decoder was running.
        if (sampleSize != frameDecoder.sampleSize) {
            boolean running = frameDecoder.isRunning();
            decoderHandler.removeCallbacks(frameDecoder.frameTask);
            decoderHandler.post(new SampleSizeTask(frameDecoder, sampleSize, running));
        } else {
            sampleSizeChanged = false;
        }
        // Scales the subsampled bitmap back up to the bounds, using the sample size the decoder
        // holds at this moment. With sample 2, a 400x300 frame and 100x100 bounds, the scales are
        // 100*2/400 = 0.5 and 100*2/300 ≈ 0.667.
        float scaleX = (float)this.getBounds().width() * 1.0f * (float)frameDecoder.sampleSize / (float)frameDecoder.getFrameBounds().width();
        float scaleY = (float)this.getBounds().height() * 1.0f * (float)frameDecoder.sampleSize / (float)frameDecoder.getFrameBounds().height();
        this.matrix.setScale(scaleX, scaleY);
        if (sampleSizeChanged) {
            // A new bitmap is made only when the sample size differs: the frame bounds divided by
            // the decoder's current sample size, for example 200x150 for 400x300 at sample 2.
            this.frame = Bitmap.createBitmap((int)(frameDecoder.getFrameBounds().width() / frameDecoder.sampleSize), (int)(frameDecoder.getFrameBounds().height() / frameDecoder.sampleSize), (Bitmap.Config)Bitmap.Config.ARGB_8888);
        }
    }

    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
    }

    public final boolean setVisible(boolean visible, boolean restart) {
        ArrayList<WeakReference> arrayList = new ArrayList<WeakReference>();
        Drawable.Callback callback = super.getCallback();
        HashSet hashSet = this.callbacks;
        boolean registered = false;
        // Iterates a copy, collects references whose host is gone and removes them after the loop,
        // so the set is never changed mid-iteration. Every other live host except the current
        // callback is invalidated.
        Iterator iterator = new HashSet<WeakReference>(hashSet).iterator();
        while (iterator.hasNext()) {
            WeakReference weakReference = (WeakReference)iterator.next();
            Drawable.Callback callback2 = (Drawable.Callback)((Object)weakReference.get());
            if (callback2 == null) {
                arrayList.add(weakReference);
                continue;
            }
            if (callback2 == callback) {
                registered = true;
                continue;
            }
            callback2.invalidateDrawable((Drawable)this);
        }
        iterator = arrayList.iterator();
        do {
            if (!iterator.hasNext()) break;
            hashSet.remove(iterator.next());
            continue;
        } while (true);
        // Adds the current callback when it is not yet present. A null callback is wrapped as well
        // and removed as a dead entry on a later call.
        if (!registered) {
            hashSet.add(new WeakReference<Drawable.Callback>(callback));
        }
        // Visibility drives decoding: becoming visible starts an idle decoder, and hiding stops a
        // running one.
        if (this.isSynchronous) {
            if (visible) {
                if (!this.decoder.isRunning()) {
                    this.startDecoding();
                }
            } else if (this.decoder.isRunning()) {
                this.stopDecoding();
            }
        }
        return super.setVisible(visible, restart);
    }

    public final void start() {
        FrameDecoder frameDecoder = this.decoder;
        // Restarts from scratch: a running decoder is stopped directly, a DecoderTask is posted,
        // and then decoding starts again.
        if (frameDecoder.isRunning()) {
            frameDecoder.stop();
        }
        frameDecoder.handler.post(new DecoderTask(frameDecoder, 4));
        this.startDecoding();
    }

    public final void stop() {
        this.stopDecoding();
    }
}
