// Stand-in for the Play services vision FaceDetector: finds faces with the platform's
// android.media.FaceDetector (eyes midpoint and eye distance give the face box); none where the
// platform detector can't run.
package com.google.android.gms.vision.face;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.SparseArray;

import com.google.android.gms.vision.Frame;

public class FaceDetector {
    private static final int MAX_FACES = 10;

    public SparseArray<Face> detect(Frame frame) {
        SparseArray<Face> result = new SparseArray<>();
        Bitmap source = frame.getBitmap();
        if (source == null) {
            return result;
        }
        try {
            // The platform detector wants RGB_565 and an even width.
            int width = source.getWidth() & ~1;
            Bitmap bitmap = Bitmap.createBitmap(source, 0, 0, width, source.getHeight()).copy(Bitmap.Config.RGB_565, false);
            android.media.FaceDetector.Face[] faces = new android.media.FaceDetector.Face[MAX_FACES];
            int found = new android.media.FaceDetector(width, bitmap.getHeight(), MAX_FACES).findFaces(bitmap, faces);
            for (int i = 0; i < found; i++) {
                PointF mid = new PointF();
                faces[i].getMidPoint(mid);
                float eyes = faces[i].eyesDistance();
                // A face is about two eye distances wide and three high around the eyes.
                result.put(i, new Face(new PointF(mid.x - eyes, mid.y - eyes), 2 * eyes, 3 * eyes));
            }
            bitmap.recycle();
        } catch (Throwable e) {
            // No platform detector here: no faces.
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
