// Stand-in for CameraX (androidx.camera:camera-core): maps view coordinates to metering points.
package androidx.camera.core;

public final class MeteringPointFactory {
    private final float width;
    private final float height;

    public MeteringPointFactory(float width, float height) {
        this.width = width;
        this.height = height;
    }

    /** The point as a fraction of the view, e.g. the centre of a 1000x750 view is (0.5, 0.5). */
    public MeteringPoint createPoint(float x, float y) {
        return new MeteringPoint(width > 0 ? x / width : 0, height > 0 ? y / height : 0);
    }
}
