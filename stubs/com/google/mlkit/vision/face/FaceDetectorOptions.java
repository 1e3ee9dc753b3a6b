// Stand-in for ML Kit's FaceDetectorOptions: which face details a detector reports.
package com.google.mlkit.vision.face;

public class FaceDetectorOptions {
    public static final int PERFORMANCE_MODE_FAST = 1;
    public static final int PERFORMANCE_MODE_ACCURATE = 2;
    public static final int CONTOUR_MODE_NONE = 1;
    public static final int CONTOUR_MODE_ALL = 2;

    /**
     * Stored but never read by this stub's FaceDetector, so both modes detect alike, unlike ML
     * Kit.
     */
    final int performanceMode;
    final int contourMode;
    /** Smallest face reported, as a part of the image width (0.1 = a tenth). */
    float minFaceSize = 0.1f;

    private FaceDetectorOptions(int performanceMode, int contourMode) {
        this.performanceMode = performanceMode;
        this.contourMode = contourMode;
    }

    public static class Builder {
        private int performanceMode = PERFORMANCE_MODE_FAST;
        private int contourMode = CONTOUR_MODE_NONE;
        private float minFaceSize = 0.1f;

        public Builder setPerformanceMode(int mode) {
            performanceMode = mode;
            return this;
        }

        public Builder setContourMode(int mode) {
            contourMode = mode;
            return this;
        }

        public Builder setMinFaceSize(float size) {
            minFaceSize = size;
            return this;
        }

        public FaceDetectorOptions build() {
            FaceDetectorOptions options = new FaceDetectorOptions(performanceMode, contourMode);
            options.minFaceSize = minFaceSize;
            return options;
        }
    }
}
