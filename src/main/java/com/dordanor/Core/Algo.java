/*
 * Runs the per-photo pipeline, whose entry point is processPhoto. It decodes the photo, writes a
 * thumbnail JPEG beside it, and finds quads on that thumbnail, either with the native detector or
 * as one quad covering the whole frame. It can then predict each quad's rotation on a two-thread
 * pool, serializes the quads to a text file, and crops every quad from the full-resolution bitmap.
 * The thumbnail, scaling and orientation helpers feed that flow, and the static no-auto-filter
 * flag chooses the color adjuster and is passed to serialization.
 */
package com.dordanor.Core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.os.SystemClock;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class Algo {

    /**
     * Set to true before the libraries load, so if a loadLibrary call throws, later calls still
     * return false and the load is not retried.
     */
    private static boolean sDependenciesLoaded = false;
    private static boolean gNoAutoFilter;
    private static final String TAG = "AlgoJava";
    /**
     * Longest thumbnail side in pixels; for example, a 4000x3000 photo gets a 1000x750 thumbnail.
     */
    public static final int THUMB_SIZE_PHOTO = 1000;

    public static void calcOrientation(Bitmap bitmap, Quad q, boolean inverted) {
        calcExtractedOrientation(bitmap, q, inverted);
    }

    /**
     * Crops the quad, fits the crop into a 96x96 square and stores the network's angle in
     * q._predicted_angle, which processPhoto later passes to the saving step.
     */
    private static void calcExtractedOrientation(Bitmap bitmap, Quad q, boolean inverted) {
        final int size = 192;
        final Bitmap crop = q.cropFromBitmap(bitmap, 0, null, 0, size, 1, inverted);
        final int TARGET_SIZE_LIMIT = 96;
        Bitmap thumb = Bitmap.createBitmap(TARGET_SIZE_LIMIT, TARGET_SIZE_LIMIT, Bitmap.Config.ARGB_8888);
        // Scale the crop so its shorter side fills the square, centered.
        {
            // Scaling by the shorter side makes the longer side overflow, and the canvas clips it;
            // a 192x128 crop gives ratio 0.75, so 144x96 drawn at x = -24, y = 0.
            double ratio = (float) TARGET_SIZE_LIMIT / (float) Math.min(crop.getWidth(), crop.getHeight());
            int newWidth = (int) Math.round(crop.getWidth() * ratio);
            int newHeight = (int) Math.round(crop.getHeight() * ratio);

            int x = (TARGET_SIZE_LIMIT - newWidth) / 2;
            int y = (TARGET_SIZE_LIMIT - newHeight) / 2;

            RectF to = new RectF(x, y, x + newWidth, y + newHeight);
            new Canvas(thumb).drawBitmap(crop, null /* src */, to, null /* paint */);
        }

        long startTime = SystemClock.uptimeMillis();
        int angle = q._predicted_angle = AutoRotateCNN.detectOrientation(thumb, inverted ? 1 : 0);

        Log.i(TAG, String.format("AutoRotate CNN took %.2f. Res: %d",
                (SystemClock.uptimeMillis() - startTime) / 1000.f, angle));
    }

    public static Bitmap createScaledBitmap(Bitmap src, int reqWidth, int reqHeight, boolean thumb) {
        return createScaledBitmap(src, reqWidth, reqHeight, 1, thumb);
    }

    /**
     * Orientation values not handled by the switch leave the matrix unrotated. For 90 and 270 the
     * requested sizes are swapped, because they are computed from the unrotated source; 4000x3000
     * asking for 1000x750 becomes 750x1000, matching the rotated 3000x4000.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int reqWidth, int reqHeight,
            int orientation, boolean thumb) {

        Matrix m = new Matrix();
        // EXIF orientation values
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                m.postScale(-1.f, 1.f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                m.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                m.postScale(1, -1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                m.postRotate(90);
                int temp = reqWidth;
                reqWidth = reqHeight;
                reqHeight = temp;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                m.postRotate(270);
                temp = reqWidth;
                reqWidth = reqHeight;
                reqHeight = temp;
                break;
        }

        float width = src.getWidth();
        float height = src.getHeight();
        if (!thumb) {
            // For non-thumbnails the matrix also scales so the shorter side reaches the smaller
            // request; 3000 shorter side and 750 requested gives 0.25.
            float scale = Math.min(reqWidth, reqHeight) / Math.min(width, height);
            m.postScale(scale, scale);
        }

        Bitmap res = src;
        // With an identity matrix no copy is made, so the result can be the same object as src.
        if (!m.isIdentity()) {
            res = Bitmap.createBitmap(src, 0, 0, (int) width, (int) height, m, true);
        }
        // Thumbnails get only the orientation from the matrix; the resize uses area interpolation
        // and then sharpening, and the intermediate rotated copy is recycled only when it is not
        // src.
        if (thumb) {
            Bitmap tempRes = res;

            res = OpenCV.resize(tempRes, reqWidth, reqHeight, OpenCV.Interpolation.AREA);
            OpenCV.unsharpMask(res, 1);

            if (tempRes != src) {
                tempRes.recycle();
            }
        }
        return res;
    }

    /**
     * The longer side becomes maxSide and the other keeps the ratio, so 4000x3000 with 1000 gives
     * 1000x750; a square takes the else branch and gets maxSide on both sides.
     */
    public static Bitmap createThumbBitmap(Bitmap src, int maxSide, int orientation) {
        float width = src.getWidth();
        float height = src.getHeight();
        if (width > height) {
            int newHeight = Math.round(height * maxSide / width); // keep ratio
            return createScaledBitmap(src, maxSide, newHeight, orientation, true);
        } else {
            int newWidth = Math.round(width * maxSide / height); // keep ratio
            return createScaledBitmap(src, newWidth, maxSide, orientation, true);
        }
    }

    /**
     * The same factor createThumbBitmap applies with THUMB_SIZE_PHOTO, for example 1000/4000 =
     * 0.25; it holds for any orientation because only the longer side matters.
     */
    public static float getThumbScale(Bitmap src) {
        float width = src.getWidth();
        float height = src.getHeight();
        if (width > height) {
            return (float)THUMB_SIZE_PHOTO / width;
        } else {
            return (float)THUMB_SIZE_PHOTO/ height;
        }
    }

    /**
     * Relative files return null without any decode attempt.
     */
    public static Bitmap loadBitmap(File file) {
        if (!file.isAbsolute())
            return null;

        return loadBitmap(file.getAbsolutePath());
    }

    public static Bitmap loadBitmap(String photoPath) {
        Bitmap bmp;
        // The extension check is case-sensitive, so ".JPG" files go through BitmapFactory.
        if (photoPath.endsWith(".jpg") || photoPath.endsWith(".jpeg")) {
            bmp = TurboJpeg.decodeFile(photoPath);
        } else {
            bmp = BitmapFactory.decodeFile(photoPath);
        }
        return bmp;
    }

    /**
     * Returns true only on the call that loads the three libraries, false on every later call.
     */
    public static boolean loadDependenciesIfNeeded()
    {
        if (sDependenciesLoaded)
            return false;

        sDependenciesLoaded = true;

        System.loadLibrary("c++_shared");
        System.loadLibrary("opencv_java4");
        System.loadLibrary("dordanor");

        return true;
    }

    /**
     * Writes basePath + "_thumb.jpg", basePath + "_quads.txt" and one thumb per quad; each failure
     * path recycles the full-resolution bitmap, and an undecodable photo is also deleted.
     */
    public static boolean processPhoto(File photo, AlgoUtils.ProcessingInfo info) {
        String photoPath = photo.getAbsolutePath();
        String basePath = com.dordanor.Core.FileUtils.removeExtension(photoPath);

        String thumbPath = basePath + "_thumb.jpg";

        long startTime = SystemClock.uptimeMillis();
        Log.v(TAG, String.format("Start process shot %s", photo));

        Bitmap origResBmp = loadBitmap(photoPath);
        if (origResBmp == null) {
            // No reason to keep such a file in export dir.
            photo.delete();
            return false;
        }

        int fullResOrientation = info.fullResOrientation;
        String algoPath = info.getAlgoPath();
        AlgoUtils.PROCESS_MODE mode = info.getProcessingMode();
        boolean isNegativeImg = mode == AlgoUtils.PROCESS_MODE.NEGATIVE;

        int maxPhotoSide = THUMB_SIZE_PHOTO;
        Bitmap thumb = createThumbBitmap(origResBmp, maxPhotoSide, fullResOrientation);
        Runtime.getRuntime().runFinalization();
        Runtime.getRuntime().gc();

        final int PHOTO_QUALITY = 80;
        if (thumb == null) {
            origResBmp.recycle();
            return false;
        }

        if (!TurboJpeg.encodeFile(thumb, thumbPath, PHOTO_QUALITY)) {
            origResBmp.recycle();
            return false;
        }

        Log.v(TAG, String.format("Time to save thumb: %.2f", (SystemClock.uptimeMillis() - startTime) / 1000.f));

        String quadsPath = basePath + "_quads.txt";

        Quad[] quads;
        Log.i(TAG, "Starting CNN");
        long cnnStartTime = SystemClock.uptimeMillis();
        // With no model path or a macro lens, a single quad with corners clockwise from the
        // top-left covers the whole thumbnail, so the full frame is treated as one shot.
        if (algoPath == null || info.isMacroLens) {
            int w = thumb.getWidth(), h = thumb.getHeight();
            quads = new Quad[1];
            Quad q = new Quad();
            q.x1 = 0;
            q.x2 = w;
            q.x3 = w;
            q.x4 = 0;
            q.y1 = 0;
            q.y2 = 0;
            q.y3 = h;
            q.y4 = h;
            quads[0] = q;
        } else {
            // Nulls returned by the native detector are dropped, and the mismatch in counts is
            // logged.
            Quad[] quadsArr = QuadsCNN.detectQuads(algoPath, thumb, isNegativeImg ? 1 : 0, info.isDetectOneOnly() ? 1 : 0);
            List<Quad> list = new ArrayList<>();
            for (Quad q: quadsArr) {
                if (q != null)
                    list.add(q);
            }
            if (list.size() != quadsArr.length)
                Log.w("Algo", "Quads from native contains nulls arr/list: " + quadsArr.length + "/" + list.size());
            quads = list.toArray(new Quad[0]);
        }

        info.mQuads = quads;
        // Stored beside the quads, which are in thumbnail coordinates.
        info.thumbArea = thumb.getWidth() * thumb.getHeight();
        long cnnTime = SystemClock.uptimeMillis() - cnnStartTime;
        Log.i(TAG, String.format("CNN run took %.2f. Detected %d quads.", cnnTime / 1000.f, quads.length));
        info.CNNTime = cnnTime;

        long autorotateStart = SystemClock.uptimeMillis();
        if (mode.shouldCalcOrientation()) {
            // One task per quad runs on two threads; shutdown plus awaitTermination blocks up to
            // an hour, so every _predicted_angle is written before serialization, and the
            // thumbnail is recycled only afterwards. An interrupted wait is logged and processing
            // continues.
            ExecutorService threadPool = Executors.newFixedThreadPool(2);
            for (Quad q: quads) {
                threadPool.submit(new Runnable() {
                    @Override
                    public void run() {
                        calcOrientation(thumb, q, isNegativeImg);
                    }
                });
            }
            threadPool.shutdown();
            try {
                threadPool.awaitTermination(1, TimeUnit.HOURS);
            } catch (Exception e) {
                Log.d("dana", "bad");
            }
        }
        Log.i(TAG, String.format("All AutoRotate took %.2f.", (SystemClock.uptimeMillis() - autorotateStart) / 1000.f));

        thumb.recycle();


        // On failure the thumbnail file already written is left on disk.
        if (!Quad.serializeToFile(quads, gNoAutoFilter, new File(quadsPath), mode.toString() + (info.isMacroLens ? AlgoUtils.SUFFIX_LENS : ""))) {
            origResBmp.recycle();
            return false;
        }

        long saveStart = SystemClock.uptimeMillis();
        // With the no-auto-filter flag set, a default ColorAdjuster replaces the mode's adjuster
        // for every quad.
        ColorAdjuster colorAdj = gNoAutoFilter ? new ColorAdjuster() : mode.getColorAdjuster();
        for (Quad quad : quads) {
            String quadPath = basePath + quad.getExtractedShotSuffix() + "_thumb.jpg";
            Log.v(TAG, "Saving " + quadPath + ".");

            // Each crop is cut from the full-resolution bitmap, not the thumbnail, using the photo
            // orientation and the angle predicted above (0 unless orientation was calculated).
            quad.cropAndSaveAllSizes(origResBmp, fullResOrientation, colorAdj, quad._predicted_angle, quadPath, false, isNegativeImg);
        }
        Log.v(TAG, String.format("Saving took %.2f.", (SystemClock.uptimeMillis() - saveStart) / 1000.f));

        origResBmp.recycle();

        return true;
    }

    public static void setNoAutoFilter(boolean noAutoFilter) {
        gNoAutoFilter = noAutoFilter;
    }
}
