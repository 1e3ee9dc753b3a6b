// Stand-in for ML Kit's Face: a detected face, its box and contours.
package com.google.mlkit.vision.face;

import android.graphics.Rect;
import android.util.SparseArray;

public class Face {
    private final Rect boundingBox;
    private final SparseArray<FaceContour> contours = new SparseArray<>();

    Face(Rect boundingBox) {
        this.boundingBox = boundingBox;
    }

    void addContour(FaceContour contour) {
        contours.put(contour.getFaceContourType(), contour);
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }

    public FaceContour getContour(int contourType) {
        return contours.get(contourType);
    }
}
