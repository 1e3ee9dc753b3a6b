// Stand-in for CameraX (androidx.camera:camera-core): takes a picture from the bound stand-in camera (a JPEG file's bytes).
package androidx.camera.core;

import android.graphics.ImageFormat;
import android.os.SystemClock;

import androidx.camera.core.impl.PictureFileCamera;
import androidx.camera.core.resolutionselector.ResolutionSelector;

import java.nio.ByteBuffer;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;

    private final int captureMode;
    private final ResolutionSelector resolutionSelector;

    ImageCapture(int captureMode, ResolutionSelector resolutionSelector) {
        this.captureMode = captureMode;
        this.resolutionSelector = resolutionSelector;
    }

    public int getCaptureMode() {
        return captureMode;
    }

    public ResolutionSelector getResolutionSelector() {
        return resolutionSelector;
    }

    /** Delivers the camera's current frame (JPEG) or the error on the executor. */
    public void takePicture(Executor executor, OnImageCapturedCallback callback) {
        Camera camera = getCamera();
        if (!(camera instanceof PictureFileCamera)) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_INVALID_CAMERA, "Not bound to a valid Camera [" + this + "]", null)));
            return;
        }
        // The capture mode and resolution selector are ignored: the result is the picture file's
        // bytes at their own size.
        byte[] jpeg = ((PictureFileCamera) camera).readFrame();
        if (jpeg == null) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_CAPTURE_FAILED, "The camera gave no frame", null)));
            return;
        }
        int[] size = PictureFileCamera.jpegSize(jpeg);
        long timestamp = SystemClock.elapsedRealtimeNanos();
        executor.execute(() -> callback.onCaptureSuccess(new JpegImage(jpeg, size[0], size[1], timestamp)));
    }

    public abstract static class OnImageCapturedCallback {
        public void onCaptureSuccess(ImageProxy image) {
        }

        public void onError(ImageCaptureException exception) {
        }
    }

    public static final class Builder {
        private int captureMode = CAPTURE_MODE_MINIMIZE_LATENCY;
        private ResolutionSelector resolutionSelector;

        public Builder setCaptureMode(int captureMode) {
            this.captureMode = captureMode;
            return this;
        }

        public Builder setResolutionSelector(ResolutionSelector resolutionSelector) {
            this.resolutionSelector = resolutionSelector;
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(captureMode, resolutionSelector);
        }
    }

    /** A JPEG frame: one plane holding the whole file. */
    private static final class JpegImage implements ImageProxy, ImageInfo, ImageProxy.PlaneProxy {
        private final byte[] jpeg;
        private final int width;
        private final int height;
        private final long timestamp;

        JpegImage(byte[] jpeg, int width, int height, long timestamp) {
            this.jpeg = jpeg;
            this.width = width;
            this.height = height;
            this.timestamp = timestamp;
        }

        /**
         * Does nothing here; closing a CameraX capture image frees its buffer for later captures.
         */
        @Override
        public void close() {
        }

        @Override
        public int getFormat() {
            return ImageFormat.JPEG;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return new PlaneProxy[]{this};
        }

        @Override
        public ImageInfo getImageInfo() {
            return this;
        }

        @Override
        public int getRotationDegrees() {
            // Always 0; CameraX reports the rotation derived from the target rotation.
            return 0;
        }

        @Override
        public long getTimestamp() {
            return timestamp;
        }

        @Override
        public int getRowStride() {
            return 0;
        }

        @Override
        public int getPixelStride() {
            return 0;
        }

        @Override
        public ByteBuffer getBuffer() {
            return ByteBuffer.wrap(jpeg);
        }
    }
}
