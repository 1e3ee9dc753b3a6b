/*
 * Plays the crop animation over the camera screen after a shot. It waits for the shot's thumbnail
 * and maps it onto the thumbnail rectangle with a four-point matrix. It then loads the quads
 * stored beside the shot and outlines them. For each quad index it starts a BitmapCropTask thread,
 * then flies the cropped frame from its crop position to a centered, rotated target. Missing files
 * are polled by reposting tasks on the handler. dispatchDraw reads the shared bitmaps, matrices
 * and start/end time pairs on each frame and keeps invalidating while a phase runs. The sequence
 * ends in release, which frees the bitmaps and runs the finish callback.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils.PROCESS_MODE;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.R;

import java.io.File;
import java.util.ArrayList;

public final class FancyAnimationView extends LinearLayout {

    /**
     * listener may be null, which release checks. Stroke widths, dash lengths and text size are
     * all multiplied by screen density, so on density 2 the text is 28 px and the dashes are 20 px
     * on, 20 px off.
     */
    public FancyAnimationView(BaseApplication application, PROCESS_MODE processMode, boolean demoMode, CameraPresenter animationListener) {
        super(application);

        this.listener = animationListener;
        setId(VIEW_ID);

        isDemoMode = demoMode;

        Log.w("SHAY","CameraFancyAnimationView.CameraFancyAnimationView: " + processMode);

        this.processMode = processMode;

        handler = new Handler();
        density = getResources().getDisplayMetrics().density;
        spinnerDrawable = new FancyBladeDrawable(application);
        textBounds = new Rect();
        touchRect = new RectF();

        fillPaint = new Paint();
        fillPaint.setStyle(Paint.Style.FILL);

        textPaint = new Paint();
        textPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_COLOR);
        textPaint.setTextSize(14 * density);
        textPaint.setTypeface(AppFonts.typeface);

        dashPaint = new Paint();
        dashPaint.setColor(Color.WHITE);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(3 * density);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{
                10 * density, 10 * density
        }, 0));
        dashPaint.setStrokeCap(Paint.Cap.ROUND);

        enhanceLinePaint = new Paint();
        enhanceLinePaint.setColor(application.getColor(R.color.fancy_anim_enchance_line));
        enhanceLinePaint.setStyle(Paint.Style.STROKE);
        enhanceLinePaint.setStrokeWidth(4 * density);

        bitmapPaint = new Paint();

        // The nine-element arrays follow the Matrix.getValues layout. startValues and targetValues
        // are the endpoints of the morph and crop animations, and tempValues takes each frame's
        // blend. pathPoints holds four x,y corners and is reused by quadToPath.
        targetValues = new float[9];
        startValues = new float[9];
        tempValues = new float[9];
        pathPoints = new float[8];
        textMatrix = new Matrix();

        roundRectPaint = new Paint();
        roundRectPaint.setAntiAlias(true);
    }

    /**
     * Generated once when the class loads, so every instance carries the same id.
     */
    public static final int VIEW_ID = View.generateViewId();

    public final boolean isDemoMode;
    public final PROCESS_MODE processMode;
    public final Handler handler;
    public final float density;
    public final FancyBladeDrawable spinnerDrawable;
    public final Rect textBounds;
    public final RectF touchRect;
    public final Paint fillPaint;
    public final Paint textPaint;
    public final Paint dashPaint;
    public final Paint enhanceLinePaint;
    public final Paint bitmapPaint;
    public final float[] targetValues;
    public final float[] startValues;
    public final float[] tempValues;
    public final float[] pathPoints;
    public final Matrix textMatrix;
    public final CameraPresenter listener;
    public final Paint roundRectPaint;

    public QuadPostProcessor quadPostProcessor;
    /**
     * When positive, release posts onFinished after this many milliseconds instead of running it
     * at once.
     */
    public long delayMillis = 0;
    /**
     * Set by the first loadImage call while it is still 0; release does not reset it.
     */
    public long loadStartTime = 0;
    /** Until when the enhanced crop waits before it is shown (0: no wait). */
    public long enhancedWaitUntil = 0;
    public Bitmap croppedBitmap;
    /**
     * Placement of the cropped frame before its fly-in; animateStep reads the start values from
     * it.
     */
    public Matrix cropMatrix;
    public Runnable onFinished;
    /**
     * Area the flown-in crop is centered on; its width sets the target scale.
     */
    public Rect viewRect;
    public Rect thumbRect;
    /**
     * While set, this view consumes touches and defers orientation changes; release makes it
     * visible again and clears it.
     */
    public View thumbView;
    public Matrix thumbToScreenMatrix;
    public Matrix screenToThumbMatrix;
    public Bitmap thumbBitmap;
    /**
     * Null while scanning, which makes dispatchDraw show the spinner and makes showFrame call
     * release. Set by loadQuads, cleared again by release.
     */
    public ArrayList<QuadRecord> quads;
    public Rect clipRect;
    /**
     * Rotation in degrees used for drawing; only 0, 90, 180 and 270 get special handling. While
     * thumbView is set it stays fixed, and new requests wait in requestedOrientation.
     */
    public int orientation;
    public Matrix animMatrix;
    public Bitmap fullBitmap;
    /**
     * Each start/end pair marks one animation window. An end time of 0 means that phase is not
     * running. Progress is (now - start) / (end - start).
     */
    public long morphStartTime;
    public long morphEndTime;
    public long cropStartTime;
    public long cropEndTime;
    public long scanStartTime;
    public long scanEndTime;
    /**
     * Origin of the 200 ms fade-in computed by getBgAlpha.
     */
    public long startTime;
    public int bottomInset;
    public int demoStage;
    public int requestedOrientation;

    public void setQuadPostProcessor(QuadPostProcessor quadPostProcessor) {
        this.quadPostProcessor = quadPostProcessor;
    }

    /**
     * Waits for either the full shot or its cropped thumbnail to appear, reposting a TaskRunnable
     * with the same quad and index every 50 ms. Once a file is there, both files go to a
     * FrameLoader running on a new thread.
     */
    public final void loadImage(final QuadRecord quad, final int num) {
        File fullFile = new File(quad.getShotPath());
        // String.replace is literal, so "/x/shot.jpg" becomes "/x/shot_thumb2.jpg"; every ".jpg"
        // in the path is replaced.
        File croppedFile = new File(quad.getShotPath().replace(".jpg", "_thumb2.jpg"));

        if (loadStartTime == 0) {
            loadStartTime = System.currentTimeMillis();
        }

        if (!fullFile.exists() && !croppedFile.exists()) {
            handler.postDelayed(new TaskRunnable(this, quad, num, 2, false), 50);
            return;
        }

        if (isDemoMode) {
            // replace the shot with a bundled demo image

            String file = null;

            // Index 0 uses DemoRes.jpg and any later index uses DemoRes2.jpg. Modes other than
            // NEGATIVE and COLORIZE leave file null, so the real shot is used.
            if (processMode == PROCESS_MODE.NEGATIVE) {
                file = StringUtils.join(
                        DemoAssets.NEGATIVE.getAssetsFolder(),
                        String.format("DemoRes%s.jpg",
                                num == 0 ? "" : "2"));
            } else if (processMode == PROCESS_MODE.COLORIZE) {
                file = StringUtils.join(
                        DemoAssets.DEFAULT.getAssetsFolder(),
                        "DemoColorized.jpg");
            }

            // Both shot files are deleted before the bundled asset is copied to the full-image
            // path, so no cropped file from the real shot remains beside the demo image.
            if (file != null) {
                croppedFile.delete();
                fullFile.delete();
                AssetUtils.copyAssetAtomically(fullFile, file);
            }
        }

        final Runnable frameLoader = new FrameLoader(this, croppedFile, fullFile, quad, num, 0);
        new Thread(frameLoader).start();
    }

    /**
     * Every side is inset, and bottomInset is also taken off the bottom; e.g. a 1080x1920 view
     * with inset 10 and bottomInset 100 gives (10, 10, 1070, 1810).
     */
    public final RectF getInsetRect(int inset) {
        RectF rectF = new RectF();
        rectF.set(inset, inset,
                getWidth() - inset,
                getHeight() - inset - bottomInset);
        return rectF;
    }

    /**
     * A linear ramp over the 200 ms after startTime, clamped to [0, 1] and cubed for a slow start:
     * at 100 ms the alpha is 0.5^3 = 0.125.
     */
    private float getBgAlpha() {
        long time = System.currentTimeMillis();
        float alpha = (float) Math.max(0.0, Math.min(1.0, ((double) time - startTime) / 200.0));
        alpha = (float) Math.pow(alpha, 3);
        return alpha;
    }

    /**
     * Ends the animation. It tells the camera to resume, recycles the three bitmaps, makes the
     * thumbnail view visible again and detaches it, and stops the spinner. It then runs onFinished
     * and applies any orientation requested meanwhile. Each bitmap is nulled after recycling, so a
     * second call does not recycle it again.
     */
    public final void release() {
        // The resume broadcast is skipped only for a demo that is no longer on screen.
        if (isShown() || !isDemoMode) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("CameraUtils.CameraResume"));
        }

        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        if (thumbBitmap != null) {
            thumbBitmap.recycle();
            thumbBitmap = null;
        }

        if (fullBitmap != null) {
            fullBitmap.recycle();
            fullBitmap = null;
        }

        if (thumbView != null) {
            thumbView.setVisibility(View.VISIBLE);
            thumbView = null;
        }

        spinnerDrawable.stop();
        quads = null;
        // With the bitmaps, thumbView and quads cleared, the next draw skips every layer.
        postInvalidateOnAnimation();

        if (onFinished != null) {
            if (delayMillis > 0) {
                postDelayed(onFinished, delayMillis);
            } else {
                onFinished.run();
            }
        }

        if (listener != null) {
            listener.disableBackCallback();
        }

        // Applies the last value passed to setOrientation, which was held back while thumbView was
        // set.
        orientation = requestedOrientation;
    }

    /**
     * Draws in layers: first the thumbnail with quad outlines or the scanning spinner, then the
     * full frame, then the cropped frame. An exception is logged and ends the frame early instead
     * of leaving the draw call.
     */
    @Override
    public final void dispatchDraw(Canvas canvas) {
        setAlpha(getBgAlpha());

        try {
            // Cleared on each frame, so the "don't show again" hit area exists only when that text
            // was drawn in the latest frame.
            touchRect.set(0, 0, 0, 0);

            final long time = System.currentTimeMillis();

            /**  Thumbnail and quads
             *  Thumbnail is drawn once quads are present */

            if (thumbBitmap != null || thumbView != null) {
                canvas.save();

                if (croppedBitmap != null &&
                        cropEndTime > 0) {
                    canvas.clipRect(clipRect);
                }

                // The thumbnail appears only once quads are loaded, over an opaque background that
                // fills clipRect. A local paint is used so the shared fillPaint keeps the color
                // and alpha set by other layers.
                if (thumbBitmap != null &&
                        quads != null) {
                    canvas.clipRect(clipRect);

                    Paint fillPaint = new Paint();
                    fillPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
                    fillPaint.setAlpha(255);
                    canvas.drawRect(clipRect, fillPaint);

                    canvas.drawBitmap(thumbBitmap, thumbToScreenMatrix, bitmapPaint);
                }

                canvas.restore();

                /** Scanning animation */

                if (quads == null) {
                    fillPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
                    canvas.drawRect(0, 0,
                            canvas.getWidth(), canvas.getHeight(), fillPaint);

                    UiUtils.layoutDrawable(0, 0, canvas.getWidth(), canvas.getHeight(), spinnerDrawable, ScaleMode.Center);
                    spinnerDrawable.lineRotation = -orientation;
                    spinnerDrawable.invalidateSelf();

                    canvas.save();

                    textMatrix.reset();

                    // The text is laid out around the origin, so each case moves the origin to the
                    // canvas center. For 90, the pre-translated point (-h/2, w/2) rotated by -90
                    // degrees lands at (w/2, h/2); 270 mirrors this.
                    if (orientation == 0) {
                        textMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);

                        // Only in portrait is the rect from getBounds moved up by half the
                        // spinner's intrinsic height. Other orientations add that half height to
                        // the text baseline instead.
                        Rect drawableBounds = spinnerDrawable.getBounds();
                        drawableBounds.bottom -= spinnerDrawable.getIntrinsicHeight() / 2;
                        drawableBounds.top -= spinnerDrawable.getIntrinsicHeight() / 2;
                    } else if (orientation == 270) {
                        textMatrix.postRotate(-orientation);
                        textMatrix.preTranslate(canvas.getHeight() / 2, -canvas.getWidth() / 2);
                    } else if (orientation == 90) {
                        textMatrix.postRotate(-orientation);
                        textMatrix.preTranslate(-canvas.getHeight() / 2, canvas.getWidth() / 2);
                    } else if (orientation == 180){
                        textMatrix.postRotate(-orientation);
                        textMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
                    }

                    canvas.setMatrix(textMatrix);

                    // Negative, so it lifts the message by 20 dp, and when passed to inset it
                    // grows the touch area by 20 dp on each side.
                    float margin = -20 * density;

                    String text = Strings.getString("Cropping magic in progress...");
                    textPaint.getTextBounds(text, 0, text.length(), textBounds);
                    // Shrinks the text by 20% when the message is wider than the canvas. textPaint
                    // keeps the new size, so a message that is still too wide shrinks again on the
                    // next frame.
                    if (textBounds.width() > canvas.getWidth()) {
                        textPaint.setTextSize(textPaint.getTextSize() * 0.8f);
                        textPaint.getTextBounds(text, 0, text.length(), textBounds);
                    }

                    canvas.drawText(text,
                            -textBounds.width() / 2.0f,
                            40 * density + (orientation == 0 ? 0 : spinnerDrawable.getIntrinsicHeight() / 2) + margin,
                            textPaint);

                    int shotsCount = Prefs.get(null).getInt(0, "ShotsCount");

                    // The opt-out text appears only outside demo mode, in builds where isSDK is
                    // false and allowFancyAnimCancel is true, and once the stored shot count
                    // reaches 4.
                    if (!isDemoMode &&
                            !BaseApplication.instance.getResources().getBoolean(R.bool.isSDK) &&
                            BaseApplication.instance.getResources().getBoolean(R.bool.allowFancyAnimCancel) &&
                            shotsCount >= 4) {
                        text = Strings.getString("Don't show this animation again");
                        textPaint.getTextBounds(text, 0, text.length(), textBounds);

                        float tX = -textBounds.width() / 2.0f;
                        float tY = (canvas.getHeight() / 2 - 80 * density);

                        // Sideways, the rotated text axis spans the canvas width, so the y
                        // position comes from the width.
                        if (orientation == 270 || orientation == 90) {
                            tY = canvas.getWidth() / 2 - 40 * density;
                        }

                        canvas.drawText(text, tX, tY, textPaint);
                        // The hit box is built in text coordinates, mapped through textMatrix to
                        // screen space so onTouchEvent can compare raw touch points, then grown by
                        // the margin.
                        touchRect.set(tX, tY,
                                tX + textBounds.width(),
                                tY + textBounds.height());
                        textMatrix.mapRect(touchRect);
                        touchRect.inset(margin, margin);
                    }

                    canvas.restore();

                    // Drawn after restore, so the spinner uses unrotated canvas coordinates; its
                    // lineRotation handles orientation.
                    spinnerDrawable.draw(canvas);
                    postInvalidateOnAnimation();
                }

                /** Quads */

                if (quads != null) {
                    // Every quad outline, mapped from thumbnail to screen coordinates, is merged
                    // into one path and stroked with the dashed white paint.
                    Path path = new Path();

                    for (QuadRecord quad : quads) {
                        Path quadPath = quadToPath(quad);
                        path.addPath(quadPath);
                    }

                    path.close();

                    canvas.save();
                    path.setFillType(Path.FillType.INVERSE_WINDING);
                    canvas.clipPath(path, Region.Op.INTERSECT);
                    canvas.restore();

                    canvas.drawPath(path, dashPaint);
                }
            }

            /**  Full frame */

            //  init matrix to identity
            if (animMatrix == null) {
                // Stays identity, so the full frame is drawn unscaled until a morph fills in
                // matrix values.
                animMatrix = new Matrix();
            }

            // Nothing below draws until the full-size frame is loaded, even if a cropped bitmap
            // exists.
            if (fullBitmap == null) {
                return;
            }

            // Morph: progress t is clamped to 1, with redraws requested until then, and eased out
            // by (2 - t) * t, so t = 0.5 becomes 0.75. Background alpha rises from 55 to 255 (205
            // at that point), and each matrix value moves the same fraction from startValues to
            // targetValues.
            if (morphEndTime > 0) {
                float t = (float) (time - morphStartTime) / (morphEndTime - morphStartTime);

                if (t > 1) {
                    t = 1;
                } else {
                    postInvalidateOnAnimation();
                }

                t = (2 - t) * t;

                fillPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
                fillPaint.setAlpha((int) (55 + 200 * t));

                for (int i = 0; i < 9; i++) {
                    float target = targetValues[i];
                    float start = startValues[i];
                    tempValues[i] = start + (target - start) * t;
                }

                animMatrix.setValues(tempValues);
            }

            /// draw full frame

            if (cropEndTime == 0) {
                // The full frame and its background show only until the crop fly-in starts.
                canvas.drawRect(0, 0,
                        canvas.getWidth(), canvas.getHeight(), fillPaint);
                canvas.drawBitmap(fullBitmap, animMatrix, bitmapPaint);
            }

            /**  Cropped frame */

            if (croppedBitmap != null) {
                /**  Animate cropped frame */
                if (cropEndTime > 0) {
                    // Fly-in: the eased progress (t - 1)^3 + 1 gives 0.875 at t = 0.5. Background
                    // alpha falls from 255 to 0 while the matrix blends from the crop position to
                    // the centered target that animateStep stored.
                    float t = (float) (time - cropStartTime) / (cropEndTime - cropStartTime);
                    if (t > 1) {
                        t = 1;
                    } else {
                        postInvalidateOnAnimation();
                    }

                    float fillAlpha = (float) Math.pow(t - 1, 3) + 1;

                    fillPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
                    fillPaint.setAlpha((int) ((1 - fillAlpha) * 255));

                    canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), fillPaint);

                    for (int i = 0; i < 9; i++) {
                        float target = targetValues[i];
                        float start = startValues[i];
                        tempValues[i] = start + (target - start) * fillAlpha;
                    }

                    animMatrix.setValues(tempValues);

                    canvas.save();
                    canvas.setMatrix(animMatrix);

                    // Outside demo mode, corners start rounding only in the last tenth of the
                    // motion. The radius grows from 0 at 0.9 to half the longer side at 1, e.g.
                    // 250 px at 0.95 for a 1000x800 crop.
                    int r = 0;
                    if (!isDemoMode && fillAlpha >= 0.9) {
                        r = (int) ((fillAlpha - 0.9) * 10.0 * (Math.max(croppedBitmap.getWidth(), croppedBitmap.getHeight()) / 2));
                    }

                    // Trims the longer side toward a square as the motion completes. For 800x1000,
                    // scrY is 100 and the final rect is (0, 100, 800, 900); for 1000x800, scrY is
                    // -100 and the rect is (100, 0, 900, 800).
                    int scrY = (croppedBitmap.getHeight() - croppedBitmap.getWidth()) / 2;
                    int scY = (int) (scrY * fillAlpha);


                    if (scY >= 0) {
                        RectF rectF = new RectF(0, scY, croppedBitmap.getWidth(), croppedBitmap.getHeight() - scY);
                        canvas.drawRoundRect(rectF, r, r, roundRectPaint);
                    } else {
                        RectF rectF = new RectF(-scY, 0, croppedBitmap.getWidth() + scY, croppedBitmap.getHeight());
                        canvas.drawRoundRect(rectF, r, r, roundRectPaint);
                    }

                    canvas.restore();

                } else {
                    // Before the fly-in the cropped frame sits at cropMatrix, and the view keeps
                    // redrawing on every frame in this state.
                    canvas.save();
                    canvas.setMatrix(cropMatrix);

                    /// enhance line

                    if (scanEndTime > 0) {
                        // Scan reveal: a line moves down the crop and only the rows above it are
                        // drawn; e.g. at q = 0.25 on a 1000 px crop the line is at y 250. Once q
                        // reaches 1 the whole bitmap shows unclipped.
                        float q = (float) (time - scanStartTime) / (scanEndTime - scanStartTime);
                        if (q < 1) {
                            postInvalidateOnAnimation();
                            float y = croppedBitmap.getHeight() * q;
                            canvas.drawLine(0, y, croppedBitmap.getWidth(), y, enhanceLinePaint);
                            canvas.clipRect(0, 0, croppedBitmap.getWidth(), y);
                        }
                    }

                    canvas.drawBitmap(croppedBitmap, 0, 0, bitmapPaint);

                    canvas.restore();
                    postInvalidateOnAnimation();
                }
            }
        }
        catch (Exception e) {
            Log.d("omer", e.toString());
        }
    }

    // Fits a bitmap of the given size into the bounds and returns its corners, shifted by the rotation
    public static float[] computeRotatedQuad(RectF bounds, float bitmapWidth, float bitmapHeight, int rotation) {
        while (rotation >= 360) rotation -= 360;
        while (rotation < 0) rotation += 360;

        // Rotation is first brought into [0, 360), so -90 acts as 270 and 450 acts as 90. A
        // quarter turn swaps width and height before fitting.
        if (rotation == 90 || rotation == 270) {
            float t = bitmapWidth;
            bitmapWidth = bitmapHeight;
            bitmapHeight = t;
        }

        // Aspect fit: a 2000x1000 bitmap in 1000x1000 bounds gets scale 0.5 and a centered
        // 1000x500 box.
        float scale = Math.min(bounds.width() / bitmapWidth, bounds.height() / bitmapHeight);
        bitmapWidth *= scale;
        bitmapHeight *= scale;

        // Corners as x,y pairs in the order top-left, top-right, bottom-right, bottom-left.
        float[] quad = new float[]{
                bounds.centerX() - bitmapWidth / 2, bounds.centerY() - bitmapHeight / 2,
                bounds.centerX() + bitmapWidth / 2, bounds.centerY() - bitmapHeight / 2,
                bounds.centerX() + bitmapWidth / 2, bounds.centerY() + bitmapHeight / 2,
                bounds.centerX() - bitmapWidth / 2, bounds.centerY() + bitmapHeight / 2
        };

        // Rotation changes which corner comes first, so a polyToPoly from the source corners turns
        // the image. 180 gives bottom-right, bottom-left, top-left, top-right.
        if (rotation == 180) {
            float[] rotQuad = new float[8];

            System.arraycopy(quad, 0, rotQuad, 4, 4);
            System.arraycopy(quad, 4, rotQuad, 0, 4);

            return rotQuad;
        } else if (rotation == 90) {
            float[] rotQuad = new float[8];

            // 90 starts at bottom-left: bottom-left, top-left, top-right, bottom-right.
            System.arraycopy(quad, 6, rotQuad, 0, 2);
            System.arraycopy(quad, 0, rotQuad, 2, 2);
            System.arraycopy(quad, 2, rotQuad, 4, 2);
            System.arraycopy(quad, 4, rotQuad, 6, 2);

            return rotQuad;
        } else if (rotation == 270) {
            float[] rotQuad = new float[8];

            // 270 starts at top-right: top-right, bottom-right, bottom-left, top-left.
            System.arraycopy(quad, 2, rotQuad, 0, 6);
            System.arraycopy(quad, 0, rotQuad, 6, 2);

            return rotQuad;
        }

        // 0, and any angle that is not a multiple of 90, returns the unrotated corners.
        return quad;
    }

    /**
     * Needs thumbRect to be set, and returns at once when thumbView is null. It reposts a
     * DelayedTask3 after 100 ms until "shot_thumb.jpg" beside "shot.jpg" exists and decodes. Then
     * it maps the thumbnail's corners onto the rotated fit inside thumbRect and goes on to
     * loadQuads.
     */
    public final void loadThumbnail(final String shotPath) {
        if (thumbView == null) {
            return;
        }

        final String thumbnailPath = shotPath.replaceAll(".jpg", "_thumb.jpg");
        if (!JsonBuilder.fileExists(thumbnailPath)) {
            handler.postDelayed(new DelayedTask3(7, this, shotPath, false), 100);
            return;
        }

        thumbBitmap = Algo.loadBitmap(thumbnailPath);
        if (thumbBitmap == null) {
            handler.postDelayed(new DelayedTask3(5, this, shotPath, false), 100);
            return;
        }

        float[] srcQuad = new float[] {
                0, 0,
                thumbBitmap.getWidth(), 0,
                thumbBitmap.getWidth(), thumbBitmap.getHeight(),
                0, thumbBitmap.getHeight()
        };

        float[] quad = computeRotatedQuad(new RectF(thumbRect.left, thumbRect.top, thumbRect.right, thumbRect.bottom),
                thumbBitmap.getWidth(), thumbBitmap.getHeight(), orientation);

        thumbToScreenMatrix = new Matrix();
        screenToThumbMatrix = new Matrix();
        // Four point pairs give a full perspective mapping; the inverse is kept for turning screen
        // points back into thumbnail points.
        thumbToScreenMatrix.setPolyToPoly(srcQuad, 0, quad, 0, 4);
        thumbToScreenMatrix.invert(screenToThumbMatrix);

        postInvalidateOnAnimation();
        loadQuads(shotPath);
    }

    /**
     * Starts frame num. It resets the crop phase and frees the previous crop. It calls release
     * when quads are missing or num is past the last quad, which is how the sequence ends;
     * otherwise it starts a BitmapCropTask on a new thread.
     */
    public final void showFrame(final int num) {
        cropEndTime = 0; // indicate that cropping is not started

        if (croppedBitmap != null) {
            croppedBitmap.recycle();
            croppedBitmap = null;
        }

        if (quads == null) {
            release();
            return;
        }

        if (num >= quads.size()) {
            release();
            return;
        }

        Runnable rect = new BitmapCropTask(this, num);
        new Thread(rect).start();
    }

    /**
     * pts must hold at least 8 floats. The four corners are written in quad order and mapped in
     * place from thumbnail to screen coordinates, so thumbToScreenMatrix must already exist.
     */
    public final void mapQuadPoints(QuadRecord quad, float[] pts) {
        pts[0] = quad.x1;
        pts[1] = quad.y1;
        pts[2] = quad.x2;
        pts[3] = quad.y2;
        pts[4] = quad.x3;
        pts[5] = quad.y3;
        pts[6] = quad.x4;
        pts[7] = quad.y4;
        thumbToScreenMatrix.mapPoints(pts);
    }

    /**
     * Uses the shared pathPoints scratch array; the Path copies the coordinates, so the next call
     * may overwrite the array.
     */
    public final Path quadToPath(QuadRecord quad) {
        Path path = new Path();
        float[] pts = pathPoints;
        mapQuadPoints(quad, pts);
        path.moveTo(pts[0], pts[1]);
        path.lineTo(pts[2], pts[3]);
        path.lineTo(pts[4], pts[5]);
        path.lineTo(pts[6], pts[7]);
        path.close();
        return path;
    }

    /**
     * Reposts after 100 ms until the "_quads.txt" file beside the shot exists. On success the list
     * replaces quads and frame 0 starts. If reading throws, the error is only logged and quads
     * keeps its previous value.
     */
    public final void loadQuads(String shotPath) {
        String quadsPath = shotPath.replaceAll(".jpg", "_quads.txt");
        if (!JsonBuilder.fileExists(quadsPath)) {
            handler.postDelayed(new DelayedTask3(6, this, shotPath, false), 100);
            return;
        }

        try {
            ArrayList<QuadRecord> results = new ArrayList<>();
            QuadRecord.readQuads(new File(quadsPath), results);
            quads = results;
            postInvalidateOnAnimation();

            showFrame(0);
        } catch (Exception e) {
            Log.d("omer", e.toString());
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (thumbView != null) {
            final float ex = (int) event.getX();
            final float ey = (int) event.getY();

            if (touchRect.contains(ex, ey)) {
                EventLogger.logEvent("FANCY_ANIMATION_DONT_SHOW_AGAIN");
                Prefs.get(null).putBoolean("FancyAnim", false);
                release();
            }

            return true;
        }

        return super.onTouchEvent(event);
    }

    public void setDemoStage(int demoStage) {
        this.demoStage = demoStage;
    }

    @Override
    public void setOrientation(int orientation) {
        // Overrides LinearLayout's orientation setter without calling super; here the value is a
        // rotation in degrees.
        requestedOrientation = orientation;

        // While thumbView is set the rotation is deferred; release applies it.
        if (thumbView != null) {
            return;
        }

        this.orientation = orientation;
    }

    // Starts moving the cropped frame to its final place and schedules the next frame
    public static void animateStep(final FancyAnimationView fancyAnimationView, final int num) {
        // The fly-in lasts 600 ms and starts from the current cropMatrix. croppedBitmap,
        // cropMatrix, viewRect and quads must already be set.
        fancyAnimationView.cropStartTime = System.currentTimeMillis();
        fancyAnimationView.cropEndTime = fancyAnimationView.cropStartTime + 600;
        fancyAnimationView.cropMatrix.getValues(fancyAnimationView.startValues);

        float[] quad = new float[] {
                0, 0,
                fancyAnimationView.croppedBitmap.getWidth(), 0,
                fancyAnimationView.croppedBitmap.getWidth(), fancyAnimationView.croppedBitmap.getHeight(),
                0, fancyAnimationView.croppedBitmap.getHeight()
        };

        // The target size makes the crop's shorter side span viewRect's width: a 1000-wide
        // viewRect with an 800x1200 crop gives scale 1.25 and a centered 1000x1500 box.
        float scale = (float) fancyAnimationView.viewRect.width() / Math.min(fancyAnimationView.croppedBitmap.getWidth(), fancyAnimationView.croppedBitmap.getHeight());
        float k = scale * fancyAnimationView.croppedBitmap.getWidth() / 2;
        float lt = scale * fancyAnimationView.croppedBitmap.getHeight() / 2;

        // Sideways, the half-extents swap so the box matches the rotated frame. computeRotatedQuad
        // then swaps the bitmap sides too and fills the box exactly, e.g. 1500x1000 at scale 1.25.
        if (fancyAnimationView.orientation == 270 || fancyAnimationView.orientation == 90) {
            k = scale * fancyAnimationView.croppedBitmap.getHeight() / 2;
            lt = scale * fancyAnimationView.croppedBitmap.getWidth() / 2;
        }

        RectF rect = new RectF(fancyAnimationView.viewRect.centerX() - k,
                fancyAnimationView.viewRect.centerY() - lt,
                fancyAnimationView.viewRect.centerX() + k,
                fancyAnimationView.viewRect.centerY() + lt);

        float[] targetQuad = computeRotatedQuad(rect, fancyAnimationView.croppedBitmap.getWidth(), fancyAnimationView.croppedBitmap.getHeight(), fancyAnimationView.orientation);

        Matrix quadToTargetQuadMatrix = new Matrix();
        quadToTargetQuadMatrix.setPolyToPoly(quad, 0, targetQuad, 0, 4);
        quadToTargetQuadMatrix.getValues(fancyAnimationView.targetValues);

        fancyAnimationView.postInvalidateOnAnimation();

        // A demo that is no longer visible stops here and schedules no further frames.
        if (fancyAnimationView.isDemoMode && !fancyAnimationView.isShown()) {
            return;
        }

        // The next step is posted after the 600 ms fly-in plus a 1000 ms hold. On the last quad
        // the camera is told to resume now and the hold drops to 300 ms, 900 ms in total.
        int delay = 1000;

        if (num >= fancyAnimationView.quads.size() - 1) {
            LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("CameraUtils.CameraResume"));
            delay = 300;
        }

        fancyAnimationView.handler.postDelayed(new FrameStepTask(num, 1, fancyAnimationView), delay + 600);
    }
}
