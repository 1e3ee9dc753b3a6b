/*
 * Runs one of nineteen small tasks chosen by an integer kind, so a single Runnable type can be
 * posted for many unrelated jobs. The constructor stores the kind and two untyped arguments, and
 * run() casts both to the types that kind expects before doing the work. The jobs include swapping
 * a photo view with a cross-fade, switching a player's video surface, finishing a camera capture,
 * rescheduling and sending view-index requests, tagging views and relaying cancellation between
 * futures. No state is kept between runs beyond the three final fields.
 */
package unnamed;

import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;

import androidx.camera.core.ImageCaptureException;

import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.SingleShot.SinglePhotoActivity;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashSet;
import java.util.Objects;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

public final class DispatchRunnable2 implements Runnable {
    /**
     * Picks the branch in run(). Values 0 to 18 each have their own case, and any other value
     * falls to the default branch.
     */
    public final int taskKind;
    /**
     * Its required type depends on taskKind, and a mismatch throws ClassCastException when run()
     * casts it.
     */
    public final Object firstArg;
    public final Object secondArg;

    public DispatchRunnable2(int kind, Object first, Object second) {
        this.taskKind = kind;
        this.firstArg = first;
        this.secondArg = second;
    }

    @Override
    public final void run() {
        int kind = this.taskKind;
        switch (kind) {
            case 0: {
                SinglePhotoActivity owner = (SinglePhotoActivity) this.firstArg;
                ImageView target = (ImageView) this.secondArg;
                int unused = SinglePhotoActivity.DEFAULT_VALUE;
                // The image view is handed to the activity, which does all the work for this kind.
                owner.onImageViewReady(target);
                return;
            }
            case 1: {
                PhotoSwapCallback callback = (PhotoSwapCallback) this.firstArg;
                Bitmap bitmap = (Bitmap) this.secondArg;
                SinglePhotoActivity activity = callback.activity;
                // Builds a second view that copies photoView's layout params, position and fitted
                // matrix, but shows the new bitmap.
                ImageView fakeView = new ImageView(activity);
                fakeView.setId(View.generateViewId());
                fakeView.setLayoutParams(activity.photoView.getLayoutParams());
                fakeView.setX(activity.photoView.getX());
                fakeView.setY(activity.photoView.getY());
                fakeView.setImageBitmap(bitmap);
                // The matrix is stored before setImageMatrix so the new view is drawn with the fit
                // computed for this bitmap and text state.
                activity.targetMatrix.set(activity.computeFitMatrix(bitmap, activity.hasText));
                fakeView.setScaleType(ImageView.ScaleType.MATRIX);
                fakeView.setImageMatrix(activity.targetMatrix);
                // Index 0 puts the new view first among the root's children, so it is drawn
                // beneath the existing photo view.
                activity.rootLayout.addView(fakeView, 0);
                // Fades photoView's image alpha to 0 over 300 ms, which uncovers the new view
                // underneath; the listener gets the callback, payload, bitmap, new view and
                // completion to finish the swap.
                ObjectAnimator fadeOut = ObjectAnimator.ofObject(
                        activity.photoView, "imageAlpha", new IntEvaluator(), 0);
                fadeOut.setDuration(300L);
                fadeOut.addListener(new RecreateAnimatorListener(callback, callback.payload, bitmap, fakeView, callback.completion));
                fadeOut.start();
                return;
            }
            case 2: {
                VideoSurfaceHost session = (VideoSurfaceHost) this.firstArg;
                SurfaceTexture newTexture = (SurfaceTexture) this.secondArg;
                SurfaceTexture oldTexture = session.surfaceTexture;
                Surface oldSurface = session.surface;
                // The new surface is built and stored on the host before any player is switched,
                // so listeners read a consistent pair.
                Surface newSurface = new Surface(newTexture);
                session.surfaceTexture = newTexture;
                session.surface = newSurface;
                for (PlayerComponentListener listener : (CopyOnWriteArrayList<PlayerComponentListener>) session.listeners) {
                    listener.player.setVideoOutput(newSurface);
                }
                // The old texture and surface are released only after every listener's player has
                // been pointed at the new surface, so no player is left writing to a released one.
                // Both can be null on the first swap.
                if (oldTexture != null) {
                    oldTexture.release();
                }
                if (oldSurface != null) {
                    oldSurface.release();
                }
                return;
            }
            case 3: {
                StateSource session = (StateSource) this.firstArg;
                AtomicReference callbackRef = (AtomicReference) this.secondArg;
                ((SnapshotConsumer) callbackRef.get()).accept(new StateSnapshot(session));
                return;
            }
            case 4: {
                ObserverRegistry session = (ObserverRegistry) this.firstArg;
                RegisteredObserver measurement = (RegisteredObserver) this.secondArg;
                session.observers.remove(measurement);
                return;
            }
            case 5: {
                CaptureCallbackRelay handler = (CaptureCallbackRelay) this.firstArg;
                ImageCaptureException error = (ImageCaptureException) this.secondArg;
                CaptureRequestCallback callbackHolder = handler.callback;
                // If no callback is set, the error is logged and then dropped.
                if (callbackHolder != null) {
                    callbackHolder.onError(error);
                } else {
                    ThrowHelpers.logError("One and only one callback is allowed.");
                }
                return;
            }
            case 6: {
                CaptureCallbackRelay handler = (CaptureCallbackRelay) this.firstArg;
                CapturedImage image = (CapturedImage) this.secondArg;
                CaptureRequestCallback holder = handler.callback;
                Objects.requireNonNull(holder);
                Objects.requireNonNull(image);
                AlgoUtils.PROCESS_MODE mode = holder.mode;
                long startMs = holder.startTimeMs;
                CameraXActivity activity = holder.activity;
                // If the capture start time no longer matches the activity's latest capture, the
                // image belongs to an older request. It is closed and ignored.
                if (startMs != activity.lastCaptureTime) {
                    image.close();
                    return;
                }
                ShutterController shutter = activity.focusTask;
                // Stops any pending focus task and clears the field, so it is not stopped twice.
                if (shutter != null) {
                    shutter.stop();
                    activity.focusTask = null;
                }
                if (mode == AlgoUtils.PROCESS_MODE.PHOTOS) {
                    // The count lives in the activity's private preferences and goes up once per
                    // PHOTOS-mode capture. updateCpp fires only on exactly the tenth: a stored 9
                    // becomes 10 and triggers it, while a stored 10 becomes 11 and does not.
                    SharedPreferences prefs = activity.getPreferences(0);
                    int shots = prefs.getInt("PhotosModeShotCount", 0) + 1;
                    if (shots == 10) {
                        CloudUploader.updateCpp("Removed");
                    }
                    activity.getPreferences(0).edit().putInt("PhotosModeShotCount", shots).apply();
                    int unused = CameraXActivity.containerViewId;
                    DordanorUtils.logDebug("CameraXActivity", "Shots taken in PHOTOS mode " + shots, null);
                }
                long now = System.currentTimeMillis();
                // Both durations end at the same instant: total runs from the capture start, and
                // focus runs from the focus time stored on the holder.
                long totalMs = now - startMs;
                long focusMs = now - holder.focusTimeMs;
                EventLogger.logDebug("CAMX_CAPTURE_TIME", new Object[]{"Total", totalMs, "Focus", focusMs});
                File photoFile = activity.createPhotoFile();
                // The image is handed to the save task rather than closed here. The two callbacks
                // are registered before submit, so they are in place before the task can finish.
                Downloader task = new SaveImageTask(holder, image, photoFile, mode);
                task.addCallback(new SaveCompleteCallback(holder, photoFile), 1, false);
                task.addCallback(new CaptureStepListener(0), 2, false);
                activity.executor.submit(task);
                return;
            }
            case 7: {
                ListenerSession session = (ListenerSession) this.firstArg;
                SessionListener listener = (SessionListener) this.secondArg;
                // The active listener and its state are cleared only if the listener being removed
                // is that exact instance.
                if (session.activeListener != null && session.activeListener == listener) {
                    session.activeListener = null;
                    session.activeState = null;
                }
                CancellationHandle cancellation = session.pendingCancellation;
                // Any pending cancellation is cancelled and dropped whether or not the listener
                // matched.
                if (cancellation != null) {
                    cancellation.cancel();
                    session.pendingCancellation = null;
                    return;
                }
                return;
            }
            case 8: {
                RequestDispatcher session = (RequestDispatcher) this.firstArg;
                ProcessRequest request = (ProcessRequest) this.secondArg;
                ((RequestProcessor) session.target).process(request, 3);
                return;
            }
            case 9: {
                Runnable task = (Runnable) this.firstArg;
                TaskCounter counter = (TaskCounter) this.secondArg;
                try {
                    task.run();
                    return;
                } finally {
                    counter.release();
                }
            }
            case 10: {
                ShareTarget s = (ShareTarget) this.firstArg;
                VideoSizeInfo newFormat = (VideoSizeInfo) this.secondArg;
                PlayerComponentListener listener = (PlayerComponentListener) s.second;
                int i = ArrayUtils2.sdkInt;
                PlayerImpl videoImpl = listener.player;
                // The size is stored on the player before event 25 goes out, so listeners that
                // read videoSize during the event see the new value.
                videoImpl.videoSize = newFormat;
                videoImpl.listeners.sendEvent(25, new VideoSizeChangedEvent(newFormat));
                return;
            }
            case 11: {
                ShareTarget s = (ShareTarget) this.firstArg;
                DecoderStats ref = (DecoderStats) this.secondArg;
                synchronized (ref) {
                }
                PlayerComponentListener listener = (PlayerComponentListener) s.second;
                int i2 = ArrayUtils2.sdkInt;
                PlayerAnalytics analytics = listener.player.analyticsCollector;
                // The event time is built for the period the tracker is currently reading, and
                // event 1020 carries the decoder stats.
                AnalyticsEventTime eventBuilder = analytics.generateEventTime((MediaPeriodKey) analytics.periodTracker.readingPeriodId);
                analytics.sendEvent(eventBuilder, 1020, new AnalyticsEventDispatch(eventBuilder, ref, 16));
                return;
            }
            case 12: {
                ViewIndexScheduler session = (ViewIndexScheduler) this.firstArg;
                IndexingTask task = (IndexingTask) this.secondArg;
                // While this class is disabled in the crash reporter, the task returns without
                // doing anything.
                if (CrashReporter.disabledClasses.contains(ViewIndexScheduler.class)) return;
                try {
                    try {
                        Timer oldTimer = session.indexingTimer;
                        if (oldTimer != null) {
                            oldTimer.cancel();
                        }
                        // Clearing the stored digest makes the next payload be sent even if it
                        // matches the last one sent.
                        session.previousDigest = null;
                        Timer newTimer = new Timer();
                        // The new timer runs the task at once and then every 1000 ms. It replaces
                        // the old timer, which is cancelled first, so only one schedule is active.
                        newTimer.scheduleAtFixedRate(task, 0L, 1000L);
                        session.indexingTimer = newTimer;
                    } catch (Exception e) {
                        Log.e(ViewIndexScheduler.TAG, "Error scheduling indexing job", e);
                    }
                } catch (Throwable th) {
                    CrashReporter.report(th, ViewIndexScheduler.class);
                }
                return;
            }
            case 13: {
                String data = (String) this.firstArg;
                ViewIndexScheduler instance = (ViewIndexScheduler) this.secondArg;
                if (CrashReporter.disabledClasses.contains(ViewIndexScheduler.class)) return;
                try {
                    byte[] dataBytes = data.getBytes(TextCharsets.DEFAULT_CHARSET);
                    dataBytes.getClass();
                    String fingerprint;
                    try {
                        MessageDigest digest = MessageDigest.getInstance("MD5");
                        digest.getClass();
                        digest.update(dataBytes);
                        byte[] result = digest.digest();
                        StringBuilder hex = new StringBuilder();
                        result.getClass();
                        // Each byte becomes two lowercase hex digits, high nibble first. For
                        // example, byte 0xA3 (-93) gives (b >> 4) & 0xF = 10 and b & 0xF = 3,
                        // which is "a3". A 16-byte MD5 digest gives 32 characters.
                        for (byte b : result) {
                            hex.append(Integer.toHexString((b >> 4) & 0xF));
                            hex.append(Integer.toHexString(b & 0xF));
                        }
                        fingerprint = hex.toString();
                    } catch (NoSuchAlgorithmException e) {
                        fingerprint = null;
                    }
                    Date date = SessionToken.REFERENCE_DATE;
                    SessionToken accessToken = TokenProvider.getCurrentToken();
                    // A request is sent when the payload's fingerprint differs from the last one,
                    // or when no fingerprint could be computed, so unchanged payloads are skipped.
                    if (fingerprint == null || !fingerprint.equals(instance.previousDigest)) {
                        String tag = ViewIndexScheduler.TAG;
                        instance.sendRequest(IndexingRequest.build(data, accessToken, AppSettings.getApplicationId()), fingerprint);
                    }
                } catch (Throwable th) {
                    CrashReporter.report(th, ViewIndexScheduler.class);
                }
                return;
            }
            case 14: {
                String data = (String) this.firstArg;
                String kBSession = (String) this.secondArg;
                // Throws NullPointerException for a null second argument before any file is
                // deleted.
                kBSession.getClass();
                HashSet hashSet = EventRegistry.registeredKeys;
                FileDeleter.deleteFiles(data, kBSession, new float[0]);
                return;
            }
            case 15: {
                ViewTagger s = (ViewTagger) this.firstArg;
                View[] views = (View[]) this.secondArg;
                // A tag id of -1 turns that step off. Each view gets its own nanoTime reading, so
                // the values can differ slightly across views.
                if (s.timestampTagId != -1) {
                    for (View child : views) {
                        child.setTag(s.timestampTagId, Long.valueOf(System.nanoTime()));
                    }
                }
                // The clearing step runs after the timestamp step, so if both ids are the same the
                // tag ends up null.
                if (s.clearTagId != -1) {
                    for (View child : views) {
                        child.setTag(s.clearTagId, null);
                    }
                }
                return;
            }
            case 16: {
                VoiceRecordingView view = (VoiceRecordingView) this.firstArg;
                String query = (String) this.secondArg;
                int i3 = VoiceRecordingView.DEFAULT_VALUE;
                // Downloads the query through the shared uploader, with a FlowStep wrapping this
                // view as the completion.
                CloudUploader.instance.download(query, new FlowStep(19, view));
                return;
            }
            case 17: {
                FlowStep s = (FlowStep) this.firstArg;
                String query = (String) this.secondArg;
                VoiceRecordingView view = (VoiceRecordingView) s.target;
                int i4 = VoiceRecordingView.DEFAULT_VALUE;
                // Plays the query on the view that the FlowStep carries as its target.
                view.playAudio(query);
                return;
            }
            case 18: {
                ForegroundInfoTask s = (ForegroundInfoTask) this.firstArg;
                SettableResult future = (SettableResult) this.secondArg;
                // If the owner's result future already holds the cancelled marker, the given
                // future is cancelled. Otherwise it is chained to the worker's foreground-info
                // future.
                if (s.resultFuture.value instanceof CancelledMarker) {
                    future.cancel(true);
                    return;
                } else {
                    future.setFuture(s.worker.getForegroundInfoAsync());
                    return;
                }
            }
            default: {
                WorkRunner s = (WorkRunner) this.firstArg;
                Future listenableFuture = (ObservableFuture) this.secondArg;
                // Cancellation of the runner's result future is passed on to the given future. If
                // it was not cancelled, nothing happens.
                if (s.resultFuture.value instanceof CancelledMarker) {
                    listenableFuture.cancel(true);
                }
                return;
            }
        }
    }
}
