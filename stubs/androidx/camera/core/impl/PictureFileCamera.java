// Stand-in for CameraX's camera device: a back camera whose frames are the JPEG file named by the system property colorize.camera.picture.
package androidx.camera.core.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CaptureRequest;
import android.util.SizeF;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class PictureFileCamera implements Camera, CameraInfo, CameraControl {
    /** System property: path of the JPEG file the camera sees. */
    public static final String PICTURE_PROPERTY = "colorize.camera.picture";

    private final MutableLiveData<CameraState> state = new MutableLiveData<>(CameraState.create(CameraState.Type.CLOSED));
    private final Map<CameraCharacteristics.Key<?>, Object> characteristics = new HashMap<>();
    private final Map<CaptureRequest.Key<?>, Object> requestOptions = new HashMap<>();
    private float zoomRatio = 1.0f;

    public PictureFileCamera() {
        characteristics.put(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        characteristics.put(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        characteristics.put(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE, new SizeF(6.4f, 4.8f));
        characteristics.put(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS, new float[]{4.7f});
        characteristics.put(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES,
                new int[]{CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE});
        characteristics.put(CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION,
                CameraCharacteristics.LENS_INFO_FOCUS_DISTANCE_CALIBRATION_UNCALIBRATED);
        characteristics.put(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{CaptureRequest.CONTROL_AF_MODE_AUTO,
                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, CaptureRequest.CONTROL_AF_MODE_MACRO});
    }

    /** The picture file, or null when the property names none. */
    public static File pictureFile() {
        String path = System.getProperty(PICTURE_PROPERTY);
        return path == null || path.isEmpty() ? null : new File(path);
    }

    /** The current frame: the picture file's bytes, or null when it can't be read. */
    public byte[] readFrame() {
        File file = pictureFile();
        try {
            return file == null ? null : Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            return null;
        }
    }

    /** Width and height of the current frame (0, 0 without one). */
    public int[] frameSize() {
        byte[] frame = readFrame();
        return frame == null ? new int[2] : jpegSize(frame);
    }

    /** The current frame as a bitmap for a preview, or null. */
    public Bitmap previewFrame() {
        byte[] frame = readFrame();
        return frame == null ? null : BitmapFactory.decodeByteArray(frame, 0, frame.length);
    }

    /** Width and height from a JPEG's start-of-frame header. */
    public static int[] jpegSize(byte[] jpeg) {
        int i = 2;
        while (i + 9 < jpeg.length) {
            if ((jpeg[i] & 0xFF) != 0xFF) {
                i++;
                continue;
            }
            int marker = jpeg[i + 1] & 0xFF;
            if (marker >= 0xC0 && marker <= 0xCF && marker != 0xC4 && marker != 0xC8 && marker != 0xCC) {
                int height = ((jpeg[i + 5] & 0xFF) << 8) | (jpeg[i + 6] & 0xFF);
                int width = ((jpeg[i + 7] & 0xFF) << 8) | (jpeg[i + 8] & 0xFF);
                return new int[]{width, height};
            }
            i += 2 + (((jpeg[i + 2] & 0xFF) << 8) | (jpeg[i + 3] & 0xFF));
        }
        return new int[2];
    }

    public void open() {
        // State changes only through open() and close(), with no OPENING or CLOSING step as
        // CameraX reports.
        state.setValue(CameraState.create(CameraState.Type.OPEN));
    }

    public void close() {
        state.setValue(CameraState.create(CameraState.Type.CLOSED));
    }

    public String getCameraId() {
        return "0";
    }

    @SuppressWarnings("unchecked")
    public <T> T getCameraCharacteristic(CameraCharacteristics.Key<T> key) {
        return (T) characteristics.get(key);
    }

    public void setCaptureRequestOptions(Map<CaptureRequest.Key<?>, Object> options) {
        requestOptions.clear();
        requestOptions.putAll(options);
    }

    @SuppressWarnings("unchecked")
    public <T> T getCaptureRequestOption(CaptureRequest.Key<T> key) {
        return (T) requestOptions.get(key);
    }

    public float getZoomRatio() {
        return zoomRatio;
    }

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    @Override
    public LiveData<CameraState> getCameraState() {
        return state;
    }

    @Override
    public int getLensFacing() {
        return CameraSelector.LENS_FACING_BACK;
    }

    @Override
    public ListenableFuture<Void> cancelFocusAndMetering() {
        return Futures.immediateFuture(null);
    }

    /** The picture is always in focus. */
    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        return Futures.immediateFuture(new FocusMeteringResult(true));
    }

    @Override
    public ListenableFuture<Void> setZoomRatio(float ratio) {
        // No range check here: CameraX fails the future with IllegalArgumentException for a ratio
        // outside the camera's zoom range.
        zoomRatio = ratio;
        return Futures.immediateFuture(null);
    }
}
