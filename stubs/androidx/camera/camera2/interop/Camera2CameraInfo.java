// Stand-in for CameraX (androidx.camera:camera-camera2): the camera2 characteristics of the stand-in camera.
package androidx.camera.camera2.interop;

import android.hardware.camera2.CameraCharacteristics;

import androidx.camera.core.CameraInfo;
import androidx.camera.core.impl.PictureFileCamera;

public final class Camera2CameraInfo {
    private final PictureFileCamera camera;

    private Camera2CameraInfo(PictureFileCamera camera) {
        this.camera = camera;
    }

    public static Camera2CameraInfo from(CameraInfo cameraInfo) {
        // Only a PictureFileCamera is accepted here; CameraX accepts any CameraInfo backed by its
        // camera2 implementation.
        if (!(cameraInfo instanceof PictureFileCamera)) {
            throw new IllegalArgumentException("CameraInfo doesn't contain Camera2 implementation.");
        }
        return new Camera2CameraInfo((PictureFileCamera) cameraInfo);
    }

    public <T> T getCameraCharacteristic(CameraCharacteristics.Key<T> key) {
        return camera.getCameraCharacteristic(key);
    }

    public String getCameraId() {
        return camera.getCameraId();
    }
}
