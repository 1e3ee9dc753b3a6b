// Stand-in for CameraX (androidx.camera:camera-core): the preview use case; it hands its surface provider a request once bound.
package androidx.camera.core;

import android.util.Size;

import androidx.camera.core.impl.PictureFileCamera;

public final class Preview extends UseCase {
    private SurfaceProvider surfaceProvider;

    Preview() {
    }

    public void setSurfaceProvider(SurfaceProvider surfaceProvider) {
        this.surfaceProvider = surfaceProvider;
        requestSurface();
    }

    @Override
    public void bindToCamera(Camera camera) {
        super.bindToCamera(camera);
        requestSurface();
    }

    private void requestSurface() {
        Camera camera = getCamera();
        if (surfaceProvider != null && camera instanceof PictureFileCamera) {
            int[] size = ((PictureFileCamera) camera).frameSize();
            // Called synchronously with the picture's size; CameraX calls on the main thread and
            // awaits a Surface.
            surfaceProvider.onSurfaceRequested(new SurfaceRequest(new Size(size[0], size[1]), camera));
        }
    }

    public interface SurfaceProvider {
        void onSurfaceRequested(SurfaceRequest request);
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
