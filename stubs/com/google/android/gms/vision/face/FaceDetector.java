// Stand-in for the Play services vision FaceDetector: finds faces with the platform's
// android.media.FaceDetector (eyes midpoint and eye distance give the face box), or where that finds
// none (it can't run off a device) with the ML Kit stand-in's eye-pair finder.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;
import com.google.mlkit.vision.face.EyePairFinder;

import java.util.ArrayList;
import java.util.List;

public class FaceDetector {
    private static final int MAX_FACES = 10;

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> result = new SparseArray<>();
        Bitmap source = frame.getBitmap();
        if (source == null) {
            return result;
        }
        List<float[]> eyes = new ArrayList<>();
        try {
            // The platform detector wants RGB_565 and an even width.
            int width = source.getWidth() & ~1;
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, source.getHeight()).copy(Bitmap.Config.RGB_565, false);
            android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[MAX_FACES];
            int found = new android.media.FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
            for (int i = 0; i < found; i++) {
                PointF mid = new PointF();
                faces[i].getMidPoint(mid);
                eyes.add(new float[]{mid.x, mid.y, faces[i].eyesDistance()});
            }
            bitmap.recycle();
        } catch (Throwable e) {
            // No platform detector here.
        }
        if (eyes.isEmpty()) {
            eyes = EyePairFinder.find(source);
        }
        for (float[] pair : eyes) {
            // A face is about two eye distances wide and three high around the eyes.
            result.put(result.size(), new Face(new PointF(pair[0] - pair[2], pair[1] - pair[2]), 2 * pair[2], 3 * pair[2]));
        }
        return result;
    }

    public void release() {
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public FaceDetector build() {
            return new FaceDetector();
        }
    }
}
