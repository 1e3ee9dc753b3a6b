// Stand-in for CameraX (androidx.camera:camera-core): a source of cameras.
package androidx.camera.core;

public interface CameraProvider {
    boolean hasCamera(CameraSelector cameraSelector);
}
