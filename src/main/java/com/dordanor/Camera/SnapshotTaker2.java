/*
 * Runs still-photo capture through the Camera2 API: it picks a camera, sizes a full-resolution
 * JPEG output and a preview of matching aspect ratio, opens the device and streams a
 * center-cropped preview onto the given TextureView. Setup is a chain of callbacks: open requests
 * the device, CameraCallbacks.onOpened builds the ImageReader and preview request and creates the
 * session, and SessionStateCallbacks.onConfigured starts the repeating preview. takePicture sends
 * a still request whose JPEG arrives in the ImageReader listener and is written to a file on a
 * small executor before the callbacks are told. An atomic counter of outstanding stills, read by
 * prepareCapture, caps how many are in flight, and the volatile mPrecaptureStarted flag decides
 * whether arriving images are saved or dropped.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SizeF;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;

import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.Promise;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/********************* Image capture using Camera2 API ***********************/
public class SnapshotTaker2 extends SnapshotTaker {
    /**
     * Largest allowed gap between width/height ratios. With a 4000x3000 capture (1.333), a
     * 1440x1080 preview (1.333) passes, but 1920x1080 (1.778, gap 0.444) is rejected.
     */
    private static final float PREVIEW_RATIO_DIFF = 0.1f; // difference allowed for preview ratio and capture size ratio

    /**
     * Created in open with CAPTURE_BUF_COUNT threads to write JPEG files off the listener thread;
     * close shuts it down and drops the reference.
     */
    private ExecutorService mCaptureExecutor;

    private CameraCallbacks mCameraCallbacks = new CameraCallbacks();
    private SessionStateCallbacks mSessionStateCallbacks = new SessionStateCallbacks();
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CaptureCallback();

    private boolean mIsSlides;
    private boolean mNegative;

    private Context mContext;

    private Surface mPreviewSurface;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    /**
     * Set by executeCapture and cleared by abortCapture and activatePreview; while false, the
     * image listener closes arriving images unsaved. Volatile because it is written and read on
     * different threads.
     */
    private volatile boolean mPrecaptureStarted;

    /**
     * Background thread and handler are created in setupCaptureRequests; session callbacks and
     * still-capture callbacks run on it, and close quits it.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private Size mFullResSize;
    private Size mPreviewSize;
    private ImageReader mImageReader;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    /**
     * Marks that the preview size was already swapped after one failed session setup, so the
     * swap-and-retry happens once per open; open resets it.
     */
    private boolean mSwappedDimensions;
    /**
     * Still requests submitted but not yet completed or failed; executeCapture increments it,
     * CaptureCallback or a submit exception decrements it.
     */
    private AtomicInteger mCaptureRequestsCounter = new AtomicInteger(0);
    /**
     * Used both as the ImageReader's maximum image count and as the executor's thread count.
     */
    private static final int CAPTURE_BUF_COUNT = 2;

    /**
     * The preview Surface is built once here from the TextureView's SurfaceTexture and reused as
     * the target of every preview request and session.
     */
    protected SnapshotTaker2(TextureView texturePreview, boolean isNegative, boolean isSlides, Callbacks callbacks) {
        super(texturePreview, callbacks);
        mNegative = isNegative;
        mIsSlides = isSlides;
        mContext = texturePreview.getContext();
        mPreviewSurface = new Surface(texturePreview.getSurfaceTexture());
    }


    /**
     * Only clears the flag, so stills still in flight are discarded by the image listener when
     * they arrive; submitted requests are not cancelled and the counter is still decremented by
     * their callbacks.
     */
    @Override
    public boolean abortCapture() {
        mPrecaptureStarted = false;
        return true;
    }

    /**
     * Clears the flag first, so any still that arrives afterwards is dropped, then restarts the
     * repeating preview. A failed preview frame reissues the whole request; an exception here,
     * such as a missing session, closes the camera with a DEVICE error.
     */
    private void activatePreview() {
        try
        {
            mPrecaptureStarted = false;
            mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                }

                @Override
                public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                    super.onCaptureFailed(session, request, failure);
                    Log.w("SnapshotTaker2", "Preview capture failed!");
                    activatePreview();
                }
            }, mHandler);
        }
        catch (Exception e) {
            Log.w("SnapshotTaker2", "Activate preview error " + e.getMessage());
            close(CameraError.DEVICE);
        }
    }

    /**
     * Needs mDesiredPreviewWidth/Height already set. It computes the full JPEG size first because
     * the preview is chosen by that size's ratio. The sensor orientation falls back to 0 if it
     * cannot be read, and the size change is posted so the callback runs on mHandler.
     */
    private boolean calculatePreviewSize(final String cameraId) {
        if(!updateFullResSize(cameraId)) {
            return false;
        }

        Size previewSize = calculatePreviewSizeByRatio(cameraId);
        if(previewSize == null)
            return false;

        int sensorOrientation = 0;
        try {
            sensorOrientation = getCameraManager().getCameraCharacteristics(cameraId).get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        catch (Exception e){

        }
        mPreviewSize = previewSize;
        final int orientation = sensorOrientation;

        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onPreviewSizeChanged(mPreviewSize.getWidth(), mPreviewSize.getHeight(), orientation);
            }
        });
        return true;
    }

    /**
     * Keeps stream sizes whose ratio is within PREVIEW_RATIO_DIFF of the full size, sorts them
     * largest first and takes the first whose area fits the desired one. For a desired 1280x720
     * (921600) and candidates 1440x1080, 1280x960 and 960x720, it picks 960x720. If no candidate
     * matches the ratio, get(-1) throws and the method returns null.
     */
    private Size calculatePreviewSizeByRatio(String cameraId) {
        try {
            CameraManager cameraManager = getCameraManager();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = cameraCharacteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);

            float capturedWidth = mFullResSize.getWidth();
            float capturedHeight = mFullResSize.getHeight();
            float capturedRatio = capturedWidth / capturedHeight;

            ArrayList<Size> similarSizes = new ArrayList<>();
            for (Size size : previewSizes) {
                float previewWidth = size.getWidth();
                float previewHeight = size.getHeight();
                float previewRatio = previewWidth / previewHeight;
                if (Math.abs(capturedRatio - previewRatio) <= PREVIEW_RATIO_DIFF)
                    similarSizes.add(size);
            }
            Collections.sort(similarSizes, new CompareSizesByArea(false));
            int sizeRequired = mDesiredPreviewWidth * mDesiredPreviewHeight;
            Size previewSize = null;
            // choose largest size not bigger than the needed one, else the smallest available
            for (Size size : similarSizes)
                if (size.getWidth() * size.getHeight() <= sizeRequired) {
                    previewSize = size;
                    break;
                }
            if (previewSize == null)
                previewSize = similarSizes.get(similarSizes.size() - 1);
            return previewSize;
        }
        catch (Exception e) {
            return null;
        }
    }

    /**
     * Tears down in order: executor, session, reader, device, thread. Null fields are tolerated
     * because each close sits in its own try. onCaptureEnded is reported when a device is held,
     * otherwise the error if one is given. After a first call nulls mCameraDevice, a later
     * close(null) from onClosed reports nothing.
     */
    @Override
    protected void close(CameraError error) {
        if(mCaptureExecutor != null) {
            mCaptureExecutor.shutdown();
            mCaptureExecutor = null;
        }

        if(mCameraDevice!=null) {
            mCallbacks.onCaptureEnded();
        }
        else if(error!=null)
            mCallbacks.onError(error);

        try {
            mCaptureSession.close();
        } catch (Exception e) {
        }
        mCaptureSession = null;

        try {
            mImageReader.close();
        } catch (Exception e) {
        }
        mImageReader = null;

        try {
            mCameraDevice.close();
        } catch (Exception e) {
        }
        mCameraDevice = null;

        if(mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
        }
    }

    /**
     * True while fewer than CAPTURE_BUF_COUNT stills are outstanding; with a count of 2, that
     * means zero or one.
     */
    @Override
    public boolean prepareCapture() {
        mCaptureRequestsCounter.get();
        return mCaptureRequestsCounter.get() < CAPTURE_BUF_COUNT;
    }

    /**
     * Returns true as soon as openCamera is requested; the rest of the setup happens later in
     * CameraCallbacks.onOpened on mHandler. Errors here are posted through reportError, so onError
     * arrives asynchronously. The executor is created even when no camera is found.
     */
    @Override
    protected boolean open(int width, int height, CameraPosition position) {
        String cameraId = findBestCamera(position);

        mCaptureExecutor = Executors.newFixedThreadPool(CAPTURE_BUF_COUNT);
        mSwappedDimensions = false;

        if(cameraId==null) {
            reportError(CameraError.DEVICE);
            return false;
        }
        try {
            mDesiredPreviewWidth = width;
            mDesiredPreviewHeight = height;
            if(calculatePreviewSize(cameraId)) {
                getCameraManager().openCamera(cameraId, mCameraCallbacks, mHandler);
                return true;
            }
            else {
                reportError(CameraError.DEVICE);
            }
        } catch (SecurityException e) {
            reportError(CameraError.DEVICE);
        }
        catch (java.lang.Exception e) {
            reportError(CameraError.DEVICE);
        }
        return false;
    }

    /**
     * Does not consult prepareCapture; callers check capacity first.
     */
    public void takePicture() {
        executeCapture();
    }

    /**
     * The counter is raised before the try so that the catch can undo it when submission fails.
     * The still copies the preview's crop region and AF mode so its framing and focus match the
     * preview, and it targets only the ImageReader. Its result arrives on the background handler.
     */
    private void executeCapture() {
        mCaptureRequestsCounter.incrementAndGet();
        try {
            mPrecaptureStarted = true;
            final CaptureRequest.Builder captureRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            CameraManager cameraManager = getCameraManager();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(mCameraDevice.getId());
            captureRequestBuilder.set(CaptureRequest.JPEG_QUALITY, (byte) 100);
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE));
            captureRequestBuilder.addTarget(mImageReader.getSurface());
            int rotation = getScreenRotation();
            captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(cameraCharacteristics, rotation));
            mCaptureSession.capture(captureRequestBuilder.build(), mCaptureCallback, mBackgroundHandler);
        }
        catch (Exception e) {
            mCaptureRequestsCounter.decrementAndGet();
            Log.e("SnapshotTaker2", "Exception while capturing " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Considers cameras facing the requested way, or with no facing reported. The first match is
     * always taken while bestRes is 0. A later camera replaces it only if it has both a larger
     * active array and a smaller angle from getHFOV (&& binds before ||). For example, A at
     * 4000x3000 and 1.2 rad loses to B at 4608x3456 and 0.9 rad. Any exception yields null.
     */
    private String findBestCamera(CameraPosition position) {
        try {
            CameraManager cameraManager = getCameraManager();
            long bestRes = 0;
            float cameraFraction = 100;
            String bestCamera = null;
            for (String id: cameraManager.getCameraIdList()) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(id);
                Integer cameraId = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (cameraId == null || cameraId == position.getFacing()) {
                    Rect sensorActiveSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
                    long currentRes = sensorActiveSize.width() * sensorActiveSize.height();
                    float fov = getHFOV(cameraCharacteristics);
                    Log.d("dbg", String.format("camera %s: %dx%d field:%f", id, sensorActiveSize.width(), sensorActiveSize.height(), fov));
                    if (bestRes==0 || currentRes > bestRes && fov < cameraFraction) {
                        bestRes = currentRes;
                        bestCamera = id;
                        cameraFraction = fov;
                    }
                }
            }
            return bestCamera;
        }
        catch (Exception e) {
            return null;
        }
    }

    private CameraManager getCameraManager() {
        return (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * Returns 2*atan(sensorWidth/(2*focalLength)) in radians, using the first listed focal length.
     * For example, a 6.4 mm width and 4.0 mm focal length give a fraction of 0.8, atan of 0.6747
     * and a result of 1.349. With no focal lengths it uses 1.1.
     */
    private float getHFOV(CameraCharacteristics cameraCharacteristics) {
        SizeF sensorSize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        float focalLength;
        float verticalAngle;
        float[] focalLengths = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        float fraction;
        if (focalLengths!=null && focalLengths.length>0) {
            focalLength = focalLengths[0];
            fraction = sensorSize.getWidth() / (2 * focalLength);
            verticalAngle = (float)(2 * Math.atan( fraction));
        }
        else {
            // assume a typical field of view
            verticalAngle = 1.1f;
        }
        return verticalAngle;
    }

    /**
     * Rounds the rotation to a multiple of 90 with integer division, negates it for front cameras,
     * and adds it to the sensor orientation modulo 360. With a sensor at 90 and a rotation of 100:
     * (100+45)/90*90 = 90, so a back camera gets 180 and a front camera gets (90-90+360)%360 = 0.
     * An unknown rotation gives 0.
     */
    private int getJpegOrientation(CameraCharacteristics c, int joRotation) {
        if (joRotation == OrientationEventListener.ORIENTATION_UNKNOWN) return 0;
        int sensorOrientation = c.get(CameraCharacteristics.SENSOR_ORIENTATION);

        // Round device orientation to a multiple of 90
        joRotation = (joRotation + 45) / 90 * 90;

        // Reverse device orientation for front facing cameras
        boolean facingFront = c.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
        if (facingFront) joRotation = -joRotation;

        // Calculate desired JPEG orientation relative to camera orientation to make
        // the image upright relative to the device orientation
        int jpegOrientation = (sensorOrientation + joRotation + 360) % 360;

        return jpegOrientation;
    }

    /**
     * Posting makes onError run on mHandler's thread, whichever thread reports it.
     */
    private void reportError(CameraError error) {
        final CameraError err = error;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallbacks.onError(err);
            }
        });
    }

    /**
     * Builds the preview request on the preview surface only and starts the background thread,
     * which must exist before setupCaptureSession passes its handler. If the device has
     * MANUAL_SENSOR capability, autofocus is turned off and the lens is set to its minimum focus
     * distance, its nearest focus. Any exception returns false, so onOpened closes.
     */
    private boolean setupCaptureRequests(CameraDevice cameraDevice) {
        try {
            mPreviewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(mPreviewSurface);
            mBackgroundThread = new HandlerThread("HandlerThread");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());

            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_MODE,
                    CaptureRequest.CONTROL_MODE_AUTO);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                    CaptureRequest.CONTROL_AE_MODE_ON);
            CameraManager cameraManager = getCameraManager();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraDevice.getId());
            boolean hasLensFocus = false;
            for (int i : cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES))
                if (i == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR)
                    hasLensFocus = true;
            if (hasLensFocus) {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
                float lensFocusDistance = cameraCharacteristics.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
                mPreviewRequestBuilder.set(CaptureRequest.LENS_FOCUS_DISTANCE, lensFocusDistance);
            }
            Rect sensorArraySize = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
            // The crop is a centered half-width, half-height rectangle, which is 2x zoom. A
            // 4000x3000 array gives the Rect (1000, 750, 3000, 2250).
            int resizedClientHeight = Math.round(0.5f * sensorArraySize.height());
            int resizedClientWidth = Math.round(0.5f * sensorArraySize.width());

            android.graphics.Rect zoomRect = new android.graphics.Rect((sensorArraySize.width() - resizedClientWidth) / 2,
                    (sensorArraySize.height() - resizedClientHeight) / 2,
                    (sensorArraySize.width() + resizedClientWidth) / 2,
                    (sensorArraySize.height() + resizedClientHeight) / 2);
            mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Registers the reader and preview surfaces together so stills and preview share one session,
     * with state callbacks on the background handler. onConfigureFailed calls this again after
     * swapping the size.
     */
    private void setupCaptureSession() {
        try {
            List<Surface> surfaces = new ArrayList<Surface>();
            surfaces.add(mImageReader.getSurface());
            surfaces.add(mPreviewSurface);
            mCameraDevice.createCaptureSession(surfaces, mSessionStateCallbacks, mBackgroundHandler);
        }
        catch (Exception e) {
            close(CameraError.DEVICE);
        }
    }

    /**
     * The reader holds up to CAPTURE_BUF_COUNT full-size JPEGs, and its listener runs on mHandler.
     * Each saved image's bytes from plane 0 are written on the executor, then onShutterClick and
     * onSnapshotTaken follow on success; a failure only prints the stack trace.
     */
    private boolean setupImageReader(String cameraId) {
        mImageReader = ImageReader.newInstance(mFullResSize.getWidth(), mFullResSize.getHeight(), ImageFormat.JPEG, CAPTURE_BUF_COUNT);
        mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                // The image is acquired before the flag check so that dropped frames are still
                // closed and returned to the reader, which would otherwise fill at maxImages.
                final Image img = reader.acquireNextImage();
                if(!mPrecaptureStarted) {
                    if(img!=null) // discard unanticipated captures
                        img.close();
                    return;
                }
                // The target file is chosen on the listener thread before the job is queued.
                final File targetFile = mCallbacks.newPictureFile();
                Promise<File> job = new Promise<File>() {
                    @Override
                    protected File execute() {
                        try {
                            Log.d("dbg", String.format("new capture %d %d", img.getWidth(), img.getHeight()));
                            // The flag stays set so further pending stills are kept; abortCapture
                            // or activatePreview clears it.
                            targetFile.getParentFile().mkdirs();
                            ByteBuffer buffer = img.getPlanes()[0].getBuffer();
                            byte[] bytes = new byte[buffer.remaining()];
                            buffer.get(bytes);
                            FileUtils.atomicWriteFile(bytes, targetFile);
                        } finally {
                            // Closing in finally returns the buffer to the reader even when the
                            // write throws.
                            img.close();
                        }
                        return targetFile;
                    }
                }.onSuccess(new Promise.SuccessCallback<File>() {
                    @Override
                    public void onSuccess(File picturePath) {
                        mCallbacks.onShutterClick();
                        mCallbacks.onSnapshotTaken(targetFile);
                    }
                }).onError(new Promise.Callback<File>() {
                    @Override
                    public void run() {
                        getPromise().getError().printStackTrace();
                    }
                });

                mCaptureExecutor.submit(job);
            }
        }, mHandler);
        return true;
    }

    /**
     * Picks the JPEG output size with the largest area; for example, 4032x3024 (12192768) wins
     * over 4000x3000 (12000000). An exception returns false after printing the trace.
     */
    private boolean updateFullResSize(String cameraId) {
        try {
            CameraManager cameraManager = getCameraManager();
            CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = cameraCharacteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);

            long bestRes = 0;
            Size largestSize = null;
            for (Size size : map.getOutputSizes(ImageFormat.JPEG)) {
                long currentRes = size.getHeight() * size.getWidth();
                if (currentRes > bestRes) {
                    bestRes = currentRes;
                    largestSize = size;
                }
            }
            mFullResSize = new Size(largestSize.getWidth(), largestSize.getHeight());
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * With ascending false, larger areas sort first; the areas are widened to long before
     * multiplying.
     */
    private static class CompareSizesByArea implements Comparator<Size> {

        private boolean mAscending;

        public CompareSizesByArea(boolean ascending) {
            mAscending = ascending;
        }

        @Override
        public int compare(Size size, Size size1) {
            long a = (long) size.getWidth() * size.getHeight();
            long b = (long) size1.getWidth() * size1.getHeight();
            return Long.signum(a - b) * ( mAscending?1:-1);
        }
    }

    /**
     * Runs on mHandler, as passed to openCamera. mCameraDevice is assigned only after the reader,
     * preview size and requests all succeed.
     */
    private class CameraCallbacks extends CameraDevice.StateCallback {
        @Override
        public void onOpened(CameraDevice camera) {
            String cameraId = camera.getId();
            if( setupImageReader(cameraId) &&
                calculatePreviewSize(cameraId) &&
                setupCaptureRequests(camera))  {
                mCameraDevice = camera;
                setupCaptureSession();
            }
            else {
                // mCameraDevice is still null here, so close reports the DEVICE error, and the
                // device has to be closed directly because close does not hold it.
                close(CameraError.DEVICE);
                camera.close();
            }
        }

        @Override
        public void onClosed(CameraDevice cameraDevice) {
            // Releases whatever close has not already released, without reporting an error.
            close(null);
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            close(CameraError.DEVICE);
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            // Nulled first so that close reports a DEVICE error instead of onCaptureEnded; the
            // device is then closed directly.
            mCameraDevice = null;
            close(CameraError.DEVICE);
            camera.close();
        }
    }

    private class SessionStateCallbacks extends CameraCaptureSession.StateCallback {
        @Override
        public void onConfigured(CameraCaptureSession session) {
            // Stored for executeCapture, activatePreview and close.
            mCaptureSession = session;
            activatePreview();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            // On the first failure, the preview width and height are swapped, the listener is
            // told, and session creation is retried in a post on the current thread's looper. A
            // second failure closes with a DEVICE error.
            if(!mSwappedDimensions) {
                mSwappedDimensions = true;
                mPreviewSize = new Size(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        mCallbacks.onPreviewSizeChanged(mPreviewSize.getWidth(), mPreviewSize.getHeight(), 0);
                        setupCaptureSession();
                    }
                });
            }
            else {
                mCaptureSession = session;
                close(CameraError.DEVICE);
            }
        }

        @Override
        public void onActive(CameraCaptureSession session) {
            // Reports that capture has started once the session is actively processing requests.
            mCallbacks.onCaptureStarted();
        }
    }

    /**
     * Receives still-capture results on the background handler; each completion or failure
     * releases one slot of the counter.
     */
    private class CaptureCallback extends CameraCaptureSession.CaptureCallback {
        @Override
        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
            mCaptureRequestsCounter.decrementAndGet();
        }

        @Override
        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
            try {
                mCaptureRequestsCounter.decrementAndGet();
                // Only REASON_ERROR aborts all pending captures and restarts the preview; other
                // reasons, such as flushed requests, just release the slot.
                if(failure.getReason()==CaptureFailure.REASON_ERROR) {
                    Log.w("SnapshotTaker2", "Capture failed. aborting all captures");
                    mCaptureSession.abortCaptures();
                    activatePreview();
                }
            } catch (CameraAccessException e) {
                Log.w("SnapshotTaker2", "AbortCaptures exception " + e.getMessage());
                e.printStackTrace();
            }
         }
    }
}
