// Stand-in for CameraX (androidx.camera:camera-core): a point of the camera's view (0..1 each way) to focus on.
package androidx.camera.core;

public final class MeteringPoint {
    private final float x;
    private final float y;

    public MeteringPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
