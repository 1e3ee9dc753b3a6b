/*
 * Runs one captured quad through an overlay flow. A processing view is shown, then the quad's
 * image file is polled until it exists and decodes. Subclass work then runs on a background
 * thread, and the result is reported on the main thread. Subclasses supply the views and the work;
 * callers get overlay changes, completion and errors through the listener. The margins from the
 * latest call stay in a field that subclasses can read.
 */
package com.dordanor.Camera;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import unnamed.BaseApplication;
import unnamed.QuadRecord;
import com.dordanor.Core.Algo;
import com.dordanor.Utilities.StringsLocalizer;

import java.io.File;
import java.util.Arrays;

public abstract class QuadPostProcessor {

    /**
     * Bound to the main looper, so retries and result delivery run on the UI thread whichever
     * thread posts them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    protected final QuadProcessingListener mQuadProcessingListener;
    private final boolean mShouldShowPostProcessingView;
    /**
     * Replaced on every processQuad call and null when no margins were passed; subclasses read it
     * during processInternal, which runs on a worker thread.
     */
    protected int[] mPhotoMargins;

    public QuadPostProcessor(QuadProcessingListener quadProcessingListener, boolean showPostProcessingView) {
        mShouldShowPostProcessingView = showPostProcessingView;
        mQuadProcessingListener = quadProcessingListener;
    }

    public void processQuad(final QuadRecord quad, final QuadRecord originalQuad, boolean shouldRotateProgressBar) {
        processQuad(quad, null, originalQuad, shouldRotateProgressBar);
    }

    public void processQuad(final QuadRecord quad, int[] photoMargins, final QuadRecord originalQuad, boolean showProgressBarAnimation) {
        if (photoMargins != null) {
            Log.i("QuadPostProcessor", "Processing quad with margins : " + Arrays.toString(photoMargins));
        }
        mPhotoMargins = photoMargins;

        // The processing view is built and handed to the listener on the calling thread before any
        // file check, so the overlay appears while the image may still be being written.
        View processingView = getProcessingView(showProgressBarAnimation);
        mQuadProcessingListener.setOverlayView(processingView);

        actuallyProcessQuad(quad, originalQuad);
    }

    private void actuallyProcessQuad(final QuadRecord quad, final QuadRecord originalQuad) {
        final File extractedFile = new File(quad.getShotPath());
        // The thumbnail path comes from text replacement, e.g. "/a/shot.jpg" becomes
        // "/a/shot_thumb2.jpg"; a path without ".jpg" gives the same file twice.
        final File extractedFileThumb = new File(quad.getShotPath().replace(".jpg","_thumb2.jpg"));
        // Wait until the extracted image has been written to disk
        if (!extractedFile.exists() && !extractedFileThumb.exists()) {
            // Polls every 50 ms through the main handler with no attempt limit; processing starts
            // as soon as either file exists.
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    actuallyProcessQuad(quad, originalQuad);
                }
            }, 50);
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                // The thumbnail is preferred when present; the decoded bitmap only confirms a file
                // is readable and is not passed on.
                if (extractedFileThumb.exists())
                    bitmap = Algo.loadBitmap(extractedFileThumb);
                else
                    bitmap = Algo.loadBitmap(extractedFile);
                if (bitmap == null) {
                    // A null decode is treated like a missing file, and the whole check is retried
                    // after 50 ms.
                    mMainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actuallyProcessQuad(quad, originalQuad);
                        }
                    }, 50);
                    return;
                }

                // Runs on this worker thread, so implementations must not touch views.
                final boolean processSuccess = processInternal(quad);

                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Sent before success or failure is handled, so receivers of this action
                        // resume in both cases.
                        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("CameraFancyAnimationView.CameraResume"));

                        if (!processSuccess) {
                            mQuadProcessingListener.setOverlayView(null);
                            mQuadProcessingListener.showError(originalQuad);
                        } else {
                            if (mShouldShowPostProcessingView) {
                                View postProcessingView = getPostProcessedView(quad);

                                mQuadProcessingListener.setOverlayView(postProcessingView);

                                // A subclass may return null to skip the post-processing view;
                                // completion is then reported at once.
                                if (postProcessingView == null) {
                                    mQuadProcessingListener.onPostProcessingCompleted(true);
                                }
                            } else {
                                mQuadProcessingListener.onPostProcessingCompleted(true);
                                mQuadProcessingListener.setOverlayView(null);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public static void showGenericError(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(StringsLocalizer.localize("Something went wrong, please try again later."))
                .setPositiveButton(StringsLocalizer.Localize("OK"), null)
                .show();
    }

    protected abstract View getProcessingView(boolean showProgressBarAnimation);
    protected abstract boolean processInternal(QuadRecord quad);
    protected abstract View getPostProcessedView(QuadRecord quad);

    /**
     * Result callbacks arrive on the main thread; setOverlayView is also called from processQuad
     * on the caller's thread, and null removes the overlay.
     */
    public interface QuadProcessingListener {
        void onPostProcessingCompleted(boolean restoreListener);
        void setOverlayView(View overlayView);
        void showError(QuadRecord quad);
    }
}
