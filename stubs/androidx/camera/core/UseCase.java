// Stand-in for CameraX (androidx.camera:camera-core): what a camera is bound for (preview, capture).
package androidx.camera.core;

public abstract class UseCase {
    private Camera camera;

    /** The camera this use case is bound to, or null. */
    public Camera getCamera() {
        return camera;
    }

    /** Called by the camera provider on bind (a camera) and unbind (null). */
    public void bindToCamera(Camera camera) {
        this.camera = camera;
    }
}
