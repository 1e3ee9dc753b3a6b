/*
 * Abstract camera controller that reports capture events through a Callbacks listener.
 * newSnapshotTaker picks one of two concrete implementations from the negative and reflective
 * flags. A pause counter starts at 1, so an instance is paused until the first resume, which calls
 * open. Nested pause and resume calls close and reopen the camera only at the outermost pair.
 * Flash and screen rotation are plain stored values that subclasses read.
 */
package com.dordanor.Camera;

import android.os.Handler;
import android.view.TextureView;

import java.io.File;

public abstract class SnapshotTaker {

    protected Handler mHandler = new Handler();

    /**
     * Each pause adds one and each resume removes one; the camera is opened only when the count
     * reaches zero.
     */
    private int mPauseCount = 1;

    private boolean mFlashOn;
    private int mScreenRotation = 0;

    protected Callbacks mCallbacks;

    public enum CameraPosition {
        FRONT, BACK, EXTERNAL;

        public int getFacing() {
            switch (this) {
                case FRONT:
                    return 0;
                case BACK:
                    return 1;
                case EXTERNAL:
                    return 2;
            }

            return 1;
        }
    }

    public enum CameraError {
        DEVICE, SAVE
    }

    public interface Callbacks {
        void onShutterClick();

        void onCaptureStarted();

        File newPictureFile();

        void onSnapshotTaken(File snapshotFile);

        void onCaptureEnded();

        void onPreviewSizeChanged(int width, int height, int sensorOrientation);

        void onError(CameraError error);

        void onBacklightDetected();
    }

    /**
     * The basic implementation is used only when both flags are false; any other combination goes
     * to SnapshotTaker2.
     */
    public static SnapshotTaker newSnapshotTaker(TextureView textureView, boolean isNegative, boolean isReflective, Callbacks callbacks) {
        if (!isNegative && !isReflective) {
            return new SnapshotTaker1(textureView, isNegative, callbacks);
        } else {
            return new SnapshotTaker2(textureView, isNegative, isReflective, callbacks);
        }
    }

    protected SnapshotTaker(TextureView textureView, Callbacks callbacks) {
        mCallbacks = callbacks;
    }

    public abstract boolean abortCapture();

    protected abstract void close(CameraError error);

    public int getScreenRotation() {
        return mScreenRotation;
    }

    public boolean isFlashOn() {
        return mFlashOn;
    }

    public boolean isPaused() {
        return mPauseCount > 0;
    }

    protected abstract boolean open(int previewWidth, int previewHeight, SnapshotTaker.CameraPosition position);

    public void pause() {
        // Closes only on the change from 0 to 1, so further pauses on an already paused instance
        // do nothing more.
        if (1 == ++mPauseCount) {
            close(null);
        }
    }

    protected int mDesiredPreviewWidth, mDesiredPreviewHeight;

    public abstract boolean prepareCapture();

    public void resume(int desiredPreviewWidth, int desiredPreviewHeight, SnapshotTaker.CameraPosition position) {
        // The desired size is stored before opening because subclasses read these fields when
        // choosing a preview size.
        mDesiredPreviewWidth = desiredPreviewWidth;
        mDesiredPreviewHeight = desiredPreviewHeight;

        --mPauseCount;

        // More resumes than pauses is reported as an error instead of being clamped.
        if (0 > mPauseCount) {
            throw new RuntimeException("Negative pause count: " + mPauseCount);
        }

        if (0 == mPauseCount) {
            open(desiredPreviewWidth, desiredPreviewHeight, position);
        }
    }

    public void setFlashOn(boolean flashOn) {
        mFlashOn = flashOn;
    }

    public void setScreenRotation(int rotation) {
        mScreenRotation = rotation;
    }

    public abstract void takePicture();
}
