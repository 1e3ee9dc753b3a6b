/*
 * Drives a legacy android.hardware.Camera. open picks the first back-facing camera, its largest
 * picture size and a preview size near that picture's aspect ratio, then starts preview on the
 * texture and reports the size. A shot needs focus locked (set by prepareCapture) and a request
 * (set by takePicture); whichever comes second fires it through executeCapture. The JPEG callback
 * writes a temporary file with EXIF orientation, renames it to the listener's file and reports the
 * result. resetCamera restores continuous focus and restarts preview.
 */
package com.dordanor.Camera;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.media.ExifInterface;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;

import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.Promise.Callback;
import com.dordanor.Utilities.Promise.SuccessCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SnapshotTaker1 extends SnapshotTaker {
    /**
     * Largest allowed gap between the width/height ratios of a preview size and the picture size.
     * For example, 4:3 is 1.333 and 16:9 is 1.778; they differ by 0.44, so they do not match.
     */
    private static final float PREVIEW_RATIO_DIFF = 0.1f;


    private boolean mNegative;
    private Handler mHandler = new Handler();

    // Screen rotation
    private final int mDisplayOrientation;
    /**
     * Angle the sensor is mounted at, read from CameraInfo in open and used for the EXIF
     * orientation.
     */
    private int mSensorOrientation;

    private SurfaceTexture mPreviewSurface;
    private Size mFullResSize;

    private Camera mCamera;
    private int mCameraId;
    private boolean mFocusLocked;
    /**
     * Focus lock and capture request are set independently, and a shot is taken only once both are
     * true. Capture in progress makes abortCapture refuse until the JPEG callback resets the
     * camera.
     */
    private boolean mCaptureInProgress, mRequestedCapture;


    private static class CompareSizesByArea implements Comparator<Size> {

        private boolean mAscending;

        public CompareSizesByArea(boolean ascending) {
            mAscending = ascending;
        }

        @Override
        public int compare(Size lhs, Size rhs) {
            // Areas are computed as long so large sizes cannot overflow int, and the sign is
            // flipped for descending order.
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height) * (mAscending ? 1 : -1);
        }
    }

    protected SnapshotTaker1(TextureView textureView, boolean isNegative, Callbacks callbacks) {
        super(textureView, callbacks);


        mPreviewSurface = textureView.getSurfaceTexture();
        mNegative = isNegative;
        // The cast requires the texture view to have an Activity context. The rotation is read
        // once here and kept final, so later rotation changes do not update it.
        int rotationCode = ((Activity) textureView.getContext()).getWindowManager().getDefaultDisplay().getRotation();

        switch (rotationCode) {
            case Surface.ROTATION_0:
                mDisplayOrientation = 0;
                break;
            case Surface.ROTATION_90:
                mDisplayOrientation = 90;
                break;
            case Surface.ROTATION_180:
                mDisplayOrientation = 180;
                break;
            case Surface.ROTATION_270:
                mDisplayOrientation = 270;
                break;
            default:
                mDisplayOrientation = 0;
        }
    }

    private void applyScreenRotation(int cameraId, Camera camera) {
        CameraInfo camInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, camInfo);

        final int rotation = mDisplayOrientation;

        int orientation;
        if (camInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            // Front cameras preview mirrored, so the angle is added and then negated. For example,
            // a front sensor at 270 with the display at 0 gives 270 and then 90, while a back
            // sensor at 90 with the display at 0 gives 90.
            orientation = (camInfo.orientation + rotation) % 360;
            orientation = (360 - orientation) % 360;  // compensate the mirror
        } else {  // back-facing
            orientation = (camInfo.orientation - rotation + 360) % 360;
        }
        camera.setDisplayOrientation(orientation);
    }

    private Size calculatePreviewSizeByRatio(Camera camera) {
        try {
            List<Size> previewSizes = camera.getParameters().getSupportedPreviewSizes();

            // Depends on updateFullResSize having run first.
            float fullResRatio = (float) mFullResSize.width / mFullResSize.height;

            List<Size> sizesWithinRatioDiff = new ArrayList<Size>();
            for (Size s : previewSizes) {
                float previewRatio = (float) s.width / s.height;

                if (Math.abs(fullResRatio - previewRatio) <= PREVIEW_RATIO_DIFF) {
                    sizesWithinRatioDiff.add(s);
                }
            }

            // Largest first, so the loop below takes the biggest size whose area fits in the
            // desired area. For example, with a 4000x3000 picture and a desired 1080x1920
            // (2,073,600), 1920x1080 is dropped by ratio and 1440x1080 (1,555,200) is chosen
            // before 640x480.
            Collections.sort(sizesWithinRatioDiff, new CompareSizesByArea(false));

            int desiredPreviewArea = mDesiredPreviewWidth * mDesiredPreviewHeight;

            Size bestSize = null;
            for (Size size : sizesWithinRatioDiff) {
                if (size.width * size.height <= desiredPreviewArea) {
                    bestSize = size;
                    break;
                }
            }

            // If every matching size is larger than desired, the smallest of them is used. If none
            // matched the ratio, the list is empty, get throws and the method returns null.
            if (bestSize == null) {
                bestSize = sizesWithinRatioDiff.get(sizesWithinRatioDiff.size() - 1);
            }
            return bestSize;
        } catch (Exception ex) {
            return null;
        }
    }


    private void executeCapture() {
        // Both conditions must hold. takePicture and prepareCapture each set one and call this, so
        // the order in which they arrive does not matter.
        if (mFocusLocked && mRequestedCapture) {
            mCaptureInProgress = true;

            try {
                // The shutter notice is forwarded through the handler. The JPEG callback receives
                // the screen rotation as it is at this moment.
                mCamera.takePicture(new ShutterCallback() {
                    @Override
                    public void onShutter() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallbacks.onShutterClick();
                            }
                        });
                    }
                }, null, new JPEGCallback(getScreenRotation()));
            }
            catch (Exception ex) {
                // If takePicture throws, the flags are cleared and preview is restarted so a new
                // capture can be attempted.
                resetCamera();
            }
        }
    }


    private int findBestCameraId() {
        int cameraId = 0;
        // Takes the first back-facing camera, falling back to id 0 when there is none.
        for (int i = 0, numberOfCameras = Camera.getNumberOfCameras(); i < numberOfCameras; ++i) {
            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }

        return cameraId;
    }

    private void resetCamera() {
        // Each camera step is tried separately, so one failing does not skip the rest. While flash
        // is on it is set to torch, and preview is restarted because it stops after a picture is
        // taken.
        mCaptureInProgress = false;

        mFocusLocked = false;
        mRequestedCapture = false;

        try {
            mCamera.cancelAutoFocus();
        }
        catch (Exception ignored) {}

        try {
            Parameters parameters = mCamera.getParameters();
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            parameters.setFlashMode(isFlashOn() ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(parameters);
        }
        catch (Exception ignored) {}

        try {
            mCamera.startPreview();
        }
        catch (Exception ignored) {}
    }

    private boolean updateFullResSize() {
        try {
            List<Size> picSizes = mCamera.getParameters().getSupportedPictureSizes();
            long maxN = 0;
            Size size = null;

            // Chooses the supported picture size with the largest pixel count. mFullResSize is set
            // to null if the list is empty.
            for (Size s : picSizes) {
                long n = s.width * s.height;
                if (n > maxN) {
                    maxN = n;
                    size = s;
                }
            }

            mFullResSize = size;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    @Override
    public boolean abortCapture() {
        // Returns false without touching the camera while a picture is being taken; in that case
        // the JPEG callback resets the state.
        if (!mCaptureInProgress) {
            resetCamera();

            return true;
        }

        return false;
    }

    @Override
    protected void close(CameraError error) {
        // Each step is guarded on its own, so release still runs when an earlier step fails.
        // mCamera is null afterwards until the next open.
        try {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.cancelAutoFocus();
        }
        catch (Exception ignored) {}

        try {
            mCamera.stopPreview();
        }
        catch (Exception ignored) {}

        try {
            mCamera.release();
        }
        catch (Exception ignored) {}

        mCamera = null;
    }

    @Override
    public boolean open(int previewWidth, int previewHeight, CameraPosition position) {
        try {
            // Clears capture state so a request left over from before a pause cannot fire on the
            // new camera.
            mCaptureInProgress = false;

            mFocusLocked = false;
            mRequestedCapture = false;

            mCamera = Camera.open(mCameraId = findBestCameraId());

            CameraInfo info = new CameraInfo();
            Camera.getCameraInfo(mCameraId, info);

            mSensorOrientation = info.orientation;

            // Must run before calculatePreviewSizeByRatio, which reads mFullResSize.
            updateFullResSize();
            Size bestPreviewSize = calculatePreviewSizeByRatio(mCamera);

            mCamera.setPreviewTexture(mPreviewSurface);
            Parameters parameters = mCamera.getParameters();

            // apply settings
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            parameters.setPictureSize(mFullResSize.width, mFullResSize.height);
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            // When the chosen preview is landscape but the desired area is portrait, width and
            // height are swapped before reporting. For example, 1440x1080 with a 1080x1920 target
            // is reported as 1080x1440.
            if (bestPreviewSize.width > bestPreviewSize.height && mDesiredPreviewHeight > mDesiredPreviewWidth) {
                mCallbacks.onPreviewSizeChanged(bestPreviewSize.height, bestPreviewSize.width, 0);
            } else {
                mCallbacks.onPreviewSizeChanged(bestPreviewSize.width, bestPreviewSize.height, 0);
            }

            mCamera.setParameters(parameters);
            mCamera.startPreview();

            // The display orientation is applied after preview has started.
            applyScreenRotation(mCameraId, mCamera);
            mCamera.enableShutterSound(false);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onCaptureStarted();
                }
            });

            return true;
        }
        catch (Exception ignored) {}

        // Any failure in the steps above, including a null preview size, makes open return false.
        return false;
    }

    @Override
    public boolean prepareCapture() {
        try {
            // Negative mode skips autofocus and counts focus as locked at once.
            if (mNegative) {
                mFocusLocked = true;
                executeCapture();
            } else {
                Parameters parameters = mCamera.getParameters();
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                mCamera.setParameters(parameters);

                // The autofocus result is not checked: focus is marked locked even when success is
                // false, and the capture attempt runs on the handler.
                mCamera.autoFocus(new Camera.AutoFocusCallback() {
                    public void onAutoFocus(boolean success, Camera camera) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mFocusLocked = true;
                                executeCapture();
                            }
                        });
                    }
                });
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    @Override
    public void setFlashOn(boolean flashOn) {
        // Only a real change resets the camera, and resetCamera then applies torch or off.
        if (isFlashOn() != flashOn) {
            super.setFlashOn(flashOn);

            resetCamera();
        }
    }

    @Override
    public void takePicture() {
        // If prepareCapture has not yet locked focus, this only records the request; the shot
        // happens when focus locks.
        mRequestedCapture = true;
        executeCapture();
    }

    private class JPEGCallback implements PictureCallback {
        /**
         * Screen rotation taken when the shot started, combined below with the sensor and display
         * angles.
         */
        private int mOrientation;

        public JPEGCallback(int rotation) {
            mOrientation = rotation;
        }

        /**
         * @return which rotation should be written to EXIF
         */
        private int getExifRotation() {
            // For example, sensor 90, display 0 and screen rotation 0 give 90, so ROTATE_90. With
            // display 90 the sum is 360 % 360 = 0, so NORMAL. Any result other than 90, 180 or 270
            // falls through to NORMAL.
            switch ((mSensorOrientation + (360 - mDisplayOrientation) + mOrientation) % 360) {
                case 90:
                    return ExifInterface.ORIENTATION_ROTATE_90;
                case 180:
                    return ExifInterface.ORIENTATION_ROTATE_180;
                case 270:
                    return ExifInterface.ORIENTATION_ROTATE_270;
            }

            return ExifInterface.ORIENTATION_NORMAL;
        }

        @Override
        public void onPictureTaken(final byte[] data, Camera camera) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The target file is requested on the handler; the write runs off it through
                    // Promise.runAsync.
                    final File file = mCallbacks.newPictureFile();

                    Promise.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Writing to a temporary file and then renaming means the target
                                // file receives the picture only after it is written and tagged.
                                File tempFile = FileUtils.tempForFile(file);
                                FileOutputStream fos = new FileOutputStream(tempFile);
                                try {
                                    fos.write(data);
                                } finally {
                                    fos.close();
                                }

                                try {
                                    ExifInterface exif = new ExifInterface(tempFile.getAbsolutePath());
                                    exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(getExifRotation()));
                                    exif.saveAttributes();
                                } catch (Exception ex) {
                                    Log.d("EXIF", "Failed updating EXIF");
                                    ex.printStackTrace();
                                }

                                tempFile.renameTo(file);
                            } catch (Exception ex) {
                                // Wrapped so the checked exception can leave the Runnable.
                                throw new RuntimeException(ex);
                            }
                        }
                    }).onSuccess(new SuccessCallback<Object>() {
                        @Override
                        public void onSuccess(Object result) {
                            mCallbacks.onSnapshotTaken(file);
                        }
                    }).onError(new Callback<Object>() {
                        @Override
                        public void run() {
                            mCallbacks.onError(CameraError.SAVE);
                        }
                    });

                }
            });

            // Runs right after the save is posted, so preview restarts and the capture flags clear
            // without waiting for the file to be written.
            resetCamera();
        }
    }
}
