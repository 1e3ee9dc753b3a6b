/*
 * Aligns a face to a fixed 256-pixel template and later pastes an edited face back.
 * detectLandmarks runs a shared ML Kit detector, and extractLandmarks turns the first face's eye
 * and nose contours into five x,y pairs. alignFace fits a similarity transform from those pairs
 * onto TEMPLATE_LANDMARKS, draws the aligned crop and keeps an inverse mapping. applyMask feathers
 * a replacement face and draws it through that inverse onto a copy of the original image. The
 * landmark array order must match the template order, since points are paired by index.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceContour;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class FaceAlignTransform {
    /**
     * Every detectLandmarks call shares this one client; getValue returns the same instance each
     * time.
     */
    public static final Lazy DETECTOR;
    // Reference landmark positions in the aligned face bitmap
    public static final List TEMPLATE_LANDMARKS;

    static {
        // Five points in aligned-bitmap pixels, paired by index with extractLandmarks output: two
        // right-eye contour points, two left-eye points, then one nose-bottom point.
        TEMPLATE_LANDMARKS = CollectionsKt.listOf(new PointF[]{
                new PointF(171.69307f, 122.15594f),
                new PointF(146.69307f, 123.39851f),
                new PointF(84.47772f, 122.096535f),
                new PointF(109.487625f, 123.378716f),
                new PointF(128.39604f, 169.62624f)
        });

        // The face detector is made on first use: accurate, with contours (eyes, nose).
        DETECTOR = LazyKt.lazy(new Function0() {
            @Override
            public Object invoke() {
                return FaceDetection.getClient(new FaceDetectorOptions.Builder()
                        .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE)
                        .setContourMode(FaceDetectorOptions.CONTOUR_MODE_ALL)
                        .build());
            }
        });
    }

    /**
     * Expects at least ten floats as x,y pairs. Returns null when the points are too degenerate to
     * fit a transform, for example all five at the same spot.
     */
    public static FaceAlignResult alignFace(Bitmap bitmap, float[] landmarks) {
        IntRange range = RangesKt.until(0, 5);
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(range, 10));
        IntIterator it = range.iterator();
        while (it.hasNext()) {
            int landmark = it.nextInt();
            // Landmark i reads floats 2i and 2i+1.
            arrayList.add(new PointF(landmarks[landmark * 2], landmarks[(landmark * 2) + 1]));
        }
        Matrix matrix = null;
        List template = TEMPLATE_LANDMARKS;
        template.getClass();
        double size = arrayList.size();
        double cross = 0.0;
        double dot = 0.0;
        double sumDstY = 0.0;
        double sumDstX = 0.0;
        double sumSq = 0.0;
        double sumSrcX = 0.0;
        double sumSrcY = 0.0;
        // Least-squares similarity transform from the detected points onto the template
        for (int i = 0; i < arrayList.size(); i++) {
            double srcX = ((PointF) arrayList.get(i)).x;
            double srcY = ((PointF) arrayList.get(i)).y;
            double dstX = ((PointF) template.get(i)).x;
            double dstY = ((PointF) template.get(i)).y;
            sumSq += (srcX * srcX) + (srcY * srcY);
            sumSrcX += srcX;
            sumSrcY += srcY;
            sumDstX += dstX;
            sumDstY += dstY;
            dot += (srcX * dstX) + (srcY * dstY);
            cross += (srcX * dstY) - (srcY * dstX);
        }
        // det = n·Σ(x²+y²) − (Σx)² − (Σy)², which equals n times the summed squared distance of
        // the source points from their mean. It nears zero only when the points nearly coincide.
        double partialDet = (size * sumSq) - (sumSrcX * sumSrcX);
        double det = partialDet - (sumSrcY * sumSrcY);
        if (Math.abs(det) >= 1.0E-6d) {
            // scaleCos and scaleSin are s·cosθ and s·sinθ of the fitted rotation and scale. If the
            // detected points already equal the template, the scaleCos numerator equals det and
            // the scaleSin numerator is zero, giving 1, 0 and zero translation, i.e. the identity.
            double scaleCos = (((dot * size) - (sumSrcX * sumDstX)) - (sumSrcY * sumDstY)) / det;
            double scaleSin = ((cross * size) + (sumSrcY * sumDstX) - (sumSrcX * sumDstY)) / det;
            Matrix transform = new Matrix();
            // Row-major 3x3 matrix [a, −b, tx; b, a, ty; 0, 0, 1]. The translation is the mean
            // template point minus the rotated, scaled mean source point.
            transform.setValues(new float[]{(float) scaleCos, (float) (-scaleSin), (float) (((scaleSin * sumSrcY) + (sumDstX - (scaleCos * sumSrcX))) / size), (float) scaleSin, (float) scaleCos, (float) (((sumDstY - (sumSrcX * scaleSin)) - (sumSrcY * scaleCos)) / size), 0.0f, 0.0f, 1.0f});
            matrix = transform;
        }
        if (matrix == null) {
            return null;
        }
        // Source pixels mapped outside the 256x256 target are clipped, and the filter flag smooths
        // the resampling.
        Bitmap aligned = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(aligned);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, matrix, paint);
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        // preScale applies the halving before the inverse. A point in a 512-pixel face is first
        // scaled into the 256-pixel aligned space and then mapped back to the source image, which
        // is the space applyMask's 512 mask works in.
        inverse.preScale(0.5f, 0.5f);
        return new FaceAlignResult(aligned, inverse);
    }

    /**
     * Works on mutable copies, so background and newFace are left untouched. The mask is a white
     * square inset 26 pixels on each side of a 512 canvas, blurred by 40. DST_IN therefore keeps
     * the face fully inside that square and fades it toward the edges.
     */
    public static Bitmap applyMask(Bitmap newFace, Bitmap background, FaceAlignResult faceAlignResult) {
        Bitmap.Config config = Bitmap.Config.ARGB_8888;
        Bitmap result = background.copy(config, true);
        Bitmap mask = Bitmap.createBitmap(512, 512, config);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setMaskFilter(new BlurMaskFilter(40.0f, BlurMaskFilter.Blur.NORMAL));
        new Canvas(mask).drawRect(26.0f, 26.0f, 486.0f, 486.0f, paint);
        Bitmap maskedFace = newFace.copy(config, true);
        Canvas canvas = new Canvas(maskedFace);
        Paint paint2 = new Paint();
        paint2.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0.0f, 0.0f, paint2);
        maskedFace.getClass();
        // The mask is recycled right after it is applied, and the masked face right after it is
        // drawn, so neither bitmap may be used afterwards.
        mask.recycle();
        new Canvas(result).drawBitmap(maskedFace, faceAlignResult.inverseTransform, new Paint(Paint.FILTER_BITMAP_FLAG));
        maskedFace.recycle();
        result.getClass();
        return result;
    }

    /**
     * Blocks for up to ten seconds waiting for the detector. Any exception, timeout included, is
     * logged and yields null, as does an image with no face. Only the first face in the result
     * list is used.
     */
    public static float[] detectLandmarks(Bitmap bitmap) {
        bitmap.getClass();
        try {
            FaceDetector faceDetector = (FaceDetector) DETECTOR.getValue();
            InputImage imageFrame = InputImage.fromBitmap(bitmap, 0);
            List list = (List) Tasks.await(faceDetector.process(imageFrame), 10L, TimeUnit.SECONDS);
            list.getClass();
            Face face = (Face) CollectionsKt.firstOrNull(list);
            if (face != null) {
                return extractLandmarks(face);
            }
            return null;
        } catch (Exception e) {
            Log.w("SharpyFaceTransform", "Landmark detection failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns null if any of the three contours is absent. Otherwise returns ten floats: right-eye
     * contour points 8 and 0, left-eye points 8 and 0, then nose-bottom point 1, each as x then y.
     */
    public static float[] extractLandmarks(Face faceResult) {
        FaceContour firstContour = faceResult.getContour(FaceContour.RIGHT_EYE);
        if (firstContour == null) {
            return null;
        }
        List firstPoints = firstContour.getPoints();
        float x1 = ((PointF) firstPoints.get(8)).x;
        float y1 = ((PointF) firstPoints.get(8)).y;
        float x2 = ((PointF) firstPoints.get(0)).x;
        float y2 = ((PointF) firstPoints.get(0)).y;
        FaceContour secondContour = faceResult.getContour(FaceContour.LEFT_EYE);
        if (secondContour == null) {
            return null;
        }
        List secondPoints = secondContour.getPoints();
        float x3 = ((PointF) secondPoints.get(8)).x;
        float y3 = ((PointF) secondPoints.get(8)).y;
        float x4 = ((PointF) secondPoints.get(0)).x;
        float y4 = ((PointF) secondPoints.get(0)).y;
        FaceContour thirdContour = faceResult.getContour(FaceContour.NOSE_BOTTOM);
        if (thirdContour == null) {
            return null;
        }
        List thirdPoints = thirdContour.getPoints();
        return new float[]{x1, y1, x2, y2, x3, y3, x4, y4, ((PointF) thirdPoints.get(1)).x, ((PointF) thirdPoints.get(1)).y};
    }
}
