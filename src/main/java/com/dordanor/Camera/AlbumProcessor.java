/*
 * Runs shot detection and cropping for an album directory on a background thread that has its own
 * Looper, and reports progress and termination back on the main thread. The constructor starts the
 * worker thread. Once its looper exists, the thread publishes mLooper and mHandler, and fixAlbum
 * does nothing until then. Each fix scans the directory for .jpg shots that have no matching
 * _quads.txt file and passes them to Album.runDetectionForShots together with mProgressListener.
 * terminate stops the looper, after which the thread posts onTerminated through the Callbacks.
 */
package com.dordanor.Camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.dordanor.Application;
import com.dordanor.Content.Album;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.base.R;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AlbumProcessor {

    /**
     * Combines the constructor argument with the shootingJustOne resource, and is passed to
     * detection on every fix.
     */
    private final boolean isJustOneQuadMode;

    public interface Callbacks {
        void onProgress(String msg);
        void onTerminated(File albumFile);
    }

    private static final int MSG_FIX_ALBUM = 1;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Called from the worker thread during detection; it builds a localized status line and hands
     * it to mCallbacks on the main thread through mMainHandler. Stages other than DETECTION and
     * CROPPING keep the generic "Processing..." text.
     */
    private final Album.ProgressListener mProgressListener = new Album.ProgressListener() {
        @Override
        public void onProgress(Album.ProgressListener.ProgressStage stage, float phase) {
            String msg = StringsLocalizer.localize("Processing...");
            // The phase fraction is truncated to a whole percent, so phase 0.457 is shown as 45.
            final String percent = NumberFormat.getNumberInstance().format((int)(phase * 100f));
            switch (stage) {
                case DETECTION: {
                    msg = StringsLocalizer.Localize("Detecting") + " %s%%...";
                    msg = String.format(msg, percent);
                    // Near 0% or 100% the detection message drops the percentage and shows only
                    // the stage name.
                    if (phase > 0.99f || phase < 0.01f) {
                        msg = StringsLocalizer.localize("Detecting");
                    }
                    break;
                }
                case CROPPING: {
                    msg = StringsLocalizer.Localize("Cropping") + " %s%%...";
                    msg = String.format(msg, percent);
                    break;
                }
            }
            final String finalMsg = msg;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onProgress(finalMsg);
                }
            });
        }
        @Override
        public boolean shouldCancel() { return false; }
    };
    private final Thread mThread = new Thread() {
        @Override
        public void run() {
            Looper.prepare();   // The main/UI thread has already set its looper up, need to ensure this has a looper

            final boolean isShootingNegatives = Application.get().getContext().getResources().getBoolean(R.bool.shootingNegative);
            // mLooper is set before mHandler, so once fixAlbum sees a handler, terminate can also
            // reach the looper.
            mLooper = Looper.myLooper();
            mHandler = new Handler(mLooper) {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_FIX_ALBUM: {
                            // Set only while this message runs, so hasPendingFixes reports false
                            // for a fix that is still queued.
                            mIsWorking = true;
                            List<String> shotsToProcess = new ArrayList<>();
                            String[] list;

                            long startTS = System.currentTimeMillis();
                            Set<String> shotsSet = new HashSet<>();
                            // If the directory cannot be listed, the exception is caught and
                            // shotsSet stays empty, so the pass processes nothing.
                            try {
                                list = mAlbumFile.list();
                                for (String s : list) {
                                    shotsSet.add(s);
                                }
                            }
                            catch (Exception x) {}
                            String parentPath = mAlbumFile.getAbsolutePath();
                            if (!parentPath.endsWith("/"))
                                parentPath += "/";
                            for (String filePath : shotsSet) {
                                if (!filePath.endsWith(".jpg"))
                                    continue;
                                // Skips derived images, and skips any shot that already has a
                                // sibling quads file, for example a.jpg with a_quads.txt.
                                if (filePath.contains("inner") ||
                                    filePath.contains("thumb") ||
                                    shotsSet.contains(filePath.replaceAll(".jpg","_quads.txt")))
                                    continue;
                                shotsToProcess.add(parentPath + filePath);
                            }
                            Log.d("omer", String.format("ALBUM TIME look for new shots: %d", System.currentTimeMillis() - startTS));

                            try {
                                startTS = System.currentTimeMillis();
                                Application application = Application.get();
                                Context appContext = application.getContext();
                                Album.runDetectionForShots(appContext, shotsToProcess, isShootingNegatives, isJustOneQuadMode, mProgressListener);
                                Log.d("omer", String.format("ALBUM TIME detect&crop: %d", System.currentTimeMillis() - startTS));
                            }
                            catch (Exception x) {}

                            // Reached even when detection throws, because that exception is caught
                            // just above.
                            mIsWorking = false;
                            break;
                        }
                        default: {
                            // This class only ever sends MSG_FIX_ALBUM.
                            throw new RuntimeException("Received unknown message: " + msg.what);
                        }
                    }
                }
            };
            // Covers terminate being called before mLooper was published: quitting before loop()
            // means loop delivers only messages already due and then returns, instead of waiting
            // forever.
            if (mTerminateRequested) {
                Looper.myLooper().quitSafely();
            }
            Looper.loop();

            // Reached only after the looper quits, so onTerminated arrives once per instance, on
            // the main thread.
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCallbacks.onTerminated(mAlbumFile);
                }
            });
        }
    };
    private final File mAlbumFile;
    private volatile Looper mLooper;
    private volatile Handler mHandler;
    private volatile boolean mIsWorking;
    private volatile boolean mTerminateRequested;
    private final Callbacks mCallbacks;

    /** The app's own mode: one photo per shot when it is shooting just one. */
    public AlbumProcessor(File albumFile, Callbacks callbacks) {
        this(albumFile, callbacks, Application.get().getResources().getBoolean(R.bool.shootingJustOne));
    }

    public AlbumProcessor(File albumFile, Callbacks callbacks, boolean justOneQuadMode) {
        mAlbumFile = albumFile;
        mCallbacks = callbacks;
        // The shootingJustOne resource forces one-quad mode whatever the argument is.
        isJustOneQuadMode = justOneQuadMode || Application.get().getContext().getResources().getBoolean(R.bool.shootingJustOne);
        // Because the thread starts here, the handler may not exist yet when fixAlbum is first
        // called.
        mThread.start();
    }

    public void fixAlbum() {
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_FIX_ALBUM);
        }
    }

    public boolean hasPendingFixes() { return mIsWorking; }

    /**
     * Can be called before the worker has published its looper, because the flag makes the thread
     * quit by itself. Clearing mHandler turns later fixAlbum calls into no-ops.
     */
    public void terminate() {
        mTerminateRequested = true;
        if (mLooper != null) {
            mLooper.quitSafely();
            mLooper = null;
            mHandler = null;
        }
    }

}
