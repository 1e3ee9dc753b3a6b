// Stand-in for CameraX (androidx.camera:camera-camera2): applies camera2 request settings to the stand-in camera.
package androidx.camera.camera2.interop;

import androidx.camera.core.CameraControl;
import androidx.camera.core.impl.PictureFileCamera;
import androidx.camera.core.impl.utils.futures.Futures;

import com.google.common.util.concurrent.ListenableFuture;

public final class Camera2CameraControl {
    private final PictureFileCamera camera;

    private Camera2CameraControl(PictureFileCamera camera) {
        this.camera = camera;
    }

    public static Camera2CameraControl from(CameraControl cameraControl) {
        if (!(cameraControl instanceof PictureFileCamera)) {
            throw new IllegalArgumentException("CameraControl doesn't contain Camera2 implementation.");
        }
        return new Camera2CameraControl((PictureFileCamera) cameraControl);
    }

    public ListenableFuture<Void> setCaptureRequestOptions(CaptureRequestOptions bundle) {
        camera.setCaptureRequestOptions(bundle.getOptions());
        // Already done here; CameraX completes it only once the capture session has applied the
        // options.
        return Futures.immediateFuture(null);
    }
}
