// Stand-in for ML Kit's FaceDetector: finds faces with the platform's android.media.FaceDetector (eye
// positions), or where that finds none (it can't run off a device) with a plain eye-pair finder (two
// dark round blobs side by side in a lighter area), and builds the eye and nose contours from them;
// the task is finished when returned.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

public class FaceDetector implements Closeable {
    private final FaceDetectorOptions options;

    FaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<Face>> process(InputImage image) {
        List<Face> faces = new ArrayList<>();
        try {
            Bitmap source = image.getBitmapInternal();
            // The platform detector wants RGB_565 and an even width.
            int width = source.getWidth() & ~1;
            Bitmap rgb = Bitmap.createBitmap(width, source.getHeight(), Bitmap.Config.RGB_565);
            new Canvas(rgb).drawBitmap(source, 0.0F, 0.0F, null);
            android.media.FaceDetector.Face[] found = new android.media.FaceDetector.Face[8];
            int count = new android.media.FaceDetector(width, source.getHeight(), found.length).findFaces(rgb, found);
            List<float[]> eyes = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                PointF mid = new PointF();
                found[i].getMidPoint(mid);
                eyes.add(new float[]{mid.x, mid.y, found[i].eyesDistance()});
            }
            if (eyes.isEmpty()) {
                eyes = EyePairFinder.find(source);
            }
            for (float[] pair : eyes) {
                PointF mid = new PointF(pair[0], pair[1]);
                float d = pair[2];
                if (2.0F * d < options.minFaceSize * source.getWidth()) {
                    continue;
                }
                Face face = new Face(new Rect(Math.round(mid.x - d), Math.round(mid.y - d), Math.round(mid.x + d), Math.round(mid.y + 1.5F * d)));
                if (options.contourMode == FaceDetectorOptions.CONTOUR_MODE_ALL) {
                    // The image's right eye: point 8 its outer corner, point 0 the inner one.
                    face.addContour(new FaceContour(FaceContour.RIGHT_EYE, eye(mid.x + d / 2.0F, mid.y, d, 1)));
                    face.addContour(new FaceContour(FaceContour.LEFT_EYE, eye(mid.x - d / 2.0F, mid.y, d, -1)));
                    List<PointF> nose = new ArrayList<>();
                    nose.add(new PointF(mid.x - 0.3F * d, mid.y + 0.7F * d));
                    nose.add(new PointF(mid.x, mid.y + 0.75F * d));
                    nose.add(new PointF(mid.x + 0.3F * d, mid.y + 0.7F * d));
                    face.addContour(new FaceContour(FaceContour.NOSE_BOTTOM, nose));
                }
                faces.add(face);
            }
            rgb.recycle();
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(faces);
    }

    // 16 points on an ellipse around the eye centre, starting at the inner corner.
    private static List<PointF> eye(float cx, float cy, float d, int outward) {
        List<PointF> points = new ArrayList<>(16);
        float rx = 0.25F * d;
        float ry = 0.12F * d;
        for (int i = 0; i < 16; i++) {
            double angle = Math.PI * i / 8.0;
            points.add(new PointF(cx - outward * rx * (float) Math.cos(angle), cy - ry * (float) Math.sin(angle)));
        }
        return points;
    }

    @Override
    public void close() {
    }
}
