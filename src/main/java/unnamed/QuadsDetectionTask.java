/*
 * Runnable with two jobs, chosen by which constructor built it. Mode 0 handles one photo unless
 * the listener is cancelled: it parses the photo's EXIF, loads the needed network from local
 * assets or an asset pack, and processes the photo. It then counts the photo, reports progress and
 * sends a local broadcast. This work happens only while generation equals
 * AlbumProcessor.detectionStartMillis, so a task from an earlier run stops early. Mode 1 forwards
 * a capture-sequence-completed event to a wrapped camera callback.
 */
package unnamed;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Intent;
import android.hardware.camera2.CameraCaptureSession;
import android.text.TextUtils;
import android.util.Log;

import com.dordanor.Core.Algo;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.QuadsCNN;
import com.dordanor.colorize.ColorizeApplication;
import com.google.android.play.core.assetpacks.AssetPackLocation;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.File;

public final class QuadsDetectionTask implements Runnable {
    /**
     * 0 from the photo constructor, 1 from the camera constructor; run switches on it.
     */
    public final int mode;
    /**
     * The ProgressCallback in mode 0, the CaptureCallbackWrapper in mode 1.
     */
    public final Object target;
    /**
     * The photo File in mode 0, the CameraCaptureSession in mode 1.
     */
    public final Object payload;
    /**
     * In mode 0, the run stamp compared with AlbumProcessor.detectionStartMillis; in mode 1, the
     * latest frame number.
     */
    public final long generation;
    /**
     * In mode 0, the divisor for progress; in mode 1, the capture sequence id.
     */
    public final int totalPhotos;

    public QuadsDetectionTask(ProgressCallback target, File payload, long generation, int totalPhotos) {
        this.mode = 0;
        this.target = target;
        this.payload = payload;
        this.generation = generation;
        this.totalPhotos = totalPhotos;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                ProgressCallback listener = (ProgressCallback) target;
                File photoFile = (File) payload;
                try {
                    // A null listener skips the cancellation check, and the photo is still
                    // processed.
                    if (listener == null || !listener.isCancelled()) {
                        ColorizeApplication application = (ColorizeApplication) BaseApplication.instance;
                        application.getClass();
                        AlgoUtils.ProcessingInfo processingInfo =
                                AlgoUtils.parseExifForProcessing(photoFile, AlgoUtils.PROCESS_MODE.COLORIZE);
                        // An empty algorithm path skips network loading, but the photo is still
                        // processed below if the generation matches.
                        if (!TextUtils.isEmpty(processingInfo.getAlgoPath())) {
                            AlgoUtils.PROCESS_MODE processMode = processingInfo.getProcessingMode();
                            BaseApplication appContext = BaseApplication.instance;
                            appContext.getClass();
                            boolean isLocalAsset = processMode.isFromLocalAssets(appContext);
                            AssetPackLocation asset = null;
                            String assetPath = null;
                            // A network that isn't in local assets comes from an asset pack. If
                            // the pack is unavailable, the miss is logged and the photo is dropped
                            // without counting toward progress or being broadcast.
                            if (!isLocalAsset) {
                                asset = AssetUtils.getQuadNetworks();
                                if (asset == null) {
                                    EventLogger.logDebug(
                                            "DEBUG_MISSING_ASSET",
                                            "Name",
                                            processingInfo.getProcessingMode().toString()
                                    );
                                    return;
                                }
                                assetPath = asset.assetsPath();
                            }
                            BaseApplication processingScope = BaseApplication.instance;
                            processingScope.getClass();
                            QuadsCNN.loadNetworkIfNeeded(processingScope, processingInfo.getAlgoPath(), assetPath);
                        }
                        // Checked before the costly processing and again after it, because a new
                        // run can start while processPhoto works. A stale task then neither counts
                        // nor broadcasts.
                        if (generation == AlbumProcessor.detectionStartMillis) {
                            Algo.processPhoto(photoFile, processingInfo);
                            // CNNTime is divided by 1000 before logging, e.g. 1500 becomes 1.5.
                            EventLogger.logValue(processingInfo.CNNTime / 1000.0, "CNN_TIME");
                            if (generation == AlbumProcessor.detectionStartMillis) {
                                if (processingInfo.mQuads == null) {
                                    Log.w("Algo", "Quads==null for " + photoFile.getAbsolutePath());
                                }
                                int count;
                                // Locking on the class gives parallel tasks distinct counts, so
                                // progress rises in whole steps.
                                synchronized (AlbumProcessor.class) {
                                    count = ++AlbumProcessor.detectionCount;
                                }
                                if (listener != null && !listener.isCancelled()) {
                                    SaveState saveState = SaveState.DETECTION;
                                    // E.g. the 3rd finished photo of 10 gives 0.3.
                                    float progress = (float) count / totalPhotos;
                                    listener.onProgress(saveState, progress);
                                }
                                // Tells in-app receivers which photo finished, by absolute path,
                                // along with its processing info.
                                Intent intent = new Intent("com.dordanor.quad_detection_completed");
                                intent.putExtra("com.dordanor.photo_filename", photoFile.getAbsolutePath());
                                intent.putExtra("com.dordanor.thumbSize", processingInfo);
                                BaseApplication appCtx = BaseApplication.instance;
                                appCtx.getClass();
                                LocalBroadcastManager actionDispatcher = LocalBroadcastManager.getInstance(appCtx);
                                actionDispatcher.sendBroadcast(intent);
                            }
                        }
                    }
                } catch (Exception exception) {
                    // Any failure, from EXIF parsing to broadcasting, is recorded with Crashlytics
                    // rather than thrown to the thread running the task.
                    FirebaseCrashlytics tracker = FirebaseCrashlytics.getInstance();
                    tracker.recordException(exception);
                }
                break;
            default:
                // Mode 1: totalPhotos carries the sequence id and generation the frame number,
                // passed on in the order the callback expects.
                CaptureCallbackWrapper helper = (CaptureCallbackWrapper) target;
                CameraCaptureSession session = (CameraCaptureSession) payload;
                ((CameraCaptureSession.CaptureCallback) helper.callback).onCaptureSequenceCompleted(
                        session, totalPhotos, generation);
        }
    }

    /**
     * Reuses the mode-0 fields: sequenceId goes into totalPhotos and latestFrameNumber into
     * generation.
     */
    public QuadsDetectionTask(CaptureCallbackWrapper helper, CameraCaptureSession session, int sequenceId, long latestFrameNumber) {
        mode = 1;
        target = helper;
        payload = session;
        totalPhotos = sequenceId;
        generation = latestFrameNumber;
    }
}
