/*
 * Runs one of many unrelated jobs, chosen by the integer mode, against the single sink object that
 * the branch casts to the type it expects. The branches cover delivering a player message and
 * marking it processed, loading emoji font metadata and reporting it to a callback, gathering quad
 * files into a list handed to the UI thread, resubmitting a queued request, sizing a text view to
 * its tallest loading message, starting a particle burst animation, and sending lifecycle pause
 * and stop events. The sink must match the mode or the cast fails, and many branches just forward
 * to one method on the sink.
 */
package unnamed;

// Kinds of TaskRunner4 that nothing constructs (library code R8 had merged into it: media3 player
// messages, emoji2 font metadata, fragment internals, intercom, material button/time picker, lifecycle
// resume tracking; and the app kinds 5, 8, 14, 17, 18, 21, 24-28 that no caller creates). TaskRunner4
// keeps the kinds its callers construct (kind 11's caller, MagicMotionVideoFragment, is not built yet);
// these use classes that exist nowhere in the tree, so this file
// is left out of the build.

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Trace;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import androidx.media3.exoplayer.ExoPlaybackException;
import com.dd.plist.NSDictionary;
import com.google.android.material.button.MaterialButton;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;
import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.NexusWrapper;
import java.io.File;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class TaskRunner4Library implements Runnable {
    /**
     * Selects the branch that run takes; each value pairs with one sink type.
     */
    public final int mode;
    /**
     * Object the chosen branch casts and acts on; a sink of the wrong type for the mode throws
     * ClassCastException in run.
     */
    public final Object sink;

    /**
     * Sets mode 0 so run delivers this player message; the first argument is not stored.
     */
    public TaskRunner4Library(PlayerInternal ignored, PlayerMessage sink) {
        this.mode = 0;
        this.sink = sink;
    }


    // Builds the emoji metadata from the fetched font and reports the result to the loader's callback.
    private final void loadFontMetadata() {
        FontMetadataLoader loader = (FontMetadataLoader) this.sink;
        synchronized (loader.lock) {
            // With no callback registered there is nobody to report to, so the load is skipped
            // entirely.
            if (loader.callback == null) {
                return;
            }
        }
        try {
            FontFetchResult font = loader.retrieveFontInfo();
            int resultCode = font.resultCode;
            if (resultCode == 2) {
                synchronized (loader.lock) {
                }
            }
            // Any non-zero result code becomes an exception, which the outer catch turns into
            // onFailed followed by cleanUp.
            if (resultCode != 0) {
                throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
            }
            MetadataStore repo;
            try {
                // Each beginSection is paired with an endSection in a finally, so the trace stack
                // stays balanced even when building the typeface or reading the metadata throws.
                Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                Context context = loader.context;
                FontFetchResult[] fonts = new FontFetchResult[]{font};
                Trace.beginSection(TraceNames.sectionName("TypefaceCompat.createFromFontInfo"));
                Typeface typeface;
                try {
                    typeface = TypefaceFactory.IMPL.createFromFontInfo(context, fonts, 0);
                } finally {
                    Trace.endSection();
                }
                // The font file is memory-mapped for the metadata reader; both the mapping and the
                // typeface are needed, so a null from either fails the load.
                MappedByteBuffer buffer = FontFiles.mmap(loader.context, font.uri);
                if (buffer == null || typeface == null) {
                    throw new RuntimeException("Unable to open file.");
                }
                try {
                    Trace.beginSection("EmojiCompat.MetadataRepo.create");
                    repo = new MetadataStore(typeface, MetadataReader.read(buffer));
                } finally {
                    Trace.endSection();
                }
            } finally {
                Trace.endSection();
            }
            // The callback is read again under the lock, so a callback cleared since the first
            // check gets no onLoaded.
            synchronized (loader.lock) {
                MetadataCallback callback = loader.callback;
                if (callback != null) {
                    callback.onLoaded(repo);
                }
            }
            // cleanUp runs after reporting on both the success and the failure path.
            loader.cleanUp();
        } catch (Throwable error) {
            synchronized (loader.lock) {
                MetadataCallback callback = loader.callback;
                if (callback != null) {
                    callback.onFailed(error);
                }
            }
            loader.cleanUp();
        }
    }

    /**
     * Each branch casts sink to the type its mode was created with, does its job and returns.
     */
    public final void run() {
        final int i = 0;
        switch (this.mode) {
            case 0:
                PlayerMessage playerMessage = (PlayerMessage) this.sink;
                try {
                    if (false) {
                        throw (ExoPlaybackException) null;
                    }
                    synchronized (playerMessage) {
                    }
                    // markAsProcessed(true) sits in a finally so the message counts as processed
                    // even if the target's handler throws.
                    try {
                        playerMessage.target.handleMessage(playerMessage.type, playerMessage.payload);
                    } finally {
                        playerMessage.markAsProcessed(true);
                    }
                } catch (ExoPlaybackException e) {
                    Logger4.error("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
                    ErrorReporter.report(e);
                }
                return;
            case 1:
                ValueDispatch dispatch = (ValueDispatch) this.sink;
                // The stored value passes through ValueMapper.map before the observer sees it.
                dispatch.observer.onChanged(ValueMapper.map(dispatch.value));
                return;
            case 2:
                loadFontMetadata();
                return;
            case 3:
                Iterator pending = ((androidx.fragment.app.y) this.sink).o.iterator();
                // This branch expects o to be empty; the first remaining element is turned into an
                // exception by JsonBuilder.unexpectedElement and thrown.
                if (pending.hasNext()) {
                    throw JsonBuilder.unexpectedElement(pending);
                }
                return;
            case 5:
                final ColorizeMainActivity activity = (ColorizeMainActivity) this.sink;
                // listAlbums(false) yields album directories whose files are scanned below; a
                // directory that can't be listed returns null and is skipped.
                File[] fList = Prefs.instance.listAlbums(false);
                final ArrayList quads = new ArrayList<>();
                try {
                    NSDictionary fileRecord = new NSDictionary();
                    for (int i3 = 0; i3 < fList.length; i3++) {
                        File[] fFiles = fList[i3].listFiles();
                        if (fFiles != null) {
                            for (File f : fFiles) {
                                // Only files ending in "_quads.txt" whose name lacks "potential"
                                // are kept, keyed by file name, so the same name in two albums
                                // keeps the path seen last.
                                if (f.getName().endsWith("_quads.txt") && !f.getName().contains("potential")) {
                                    fileRecord.put(f.getName(), f.getAbsolutePath());
                                }
                            }
                        }
                    }
                    // Keys are sorted ascending and walked from the end, so files are read in
                    // descending name order until more than 100 quads are collected; three files
                    // of 40 quads each stop after the third, with 120.
                    String[] keys = fileRecord.allKeys();
                    Arrays.sort(keys);
                    for (int i4 = keys.length - 1; i4 >= 0; i4--) {
                        QuadRecord.readQuads(new File(fileRecord.get(keys[i4]).toString()), quads);
                        if (quads.size() > 100) {
                            break;
                        }
                    }
                } catch (Exception e2) {
                }
                // The collected quads go to the activity on its UI thread.
                activity.runOnUiThread(new QuadsReadyTask(activity, quads));
                return;
            case 8:
                RequestDispatcher dispatcher = (RequestDispatcher) this.sink;
                // Under the dispatcher lock the pending task is cleared, and a queued request, if
                // any, is taken off and submitted, so one run moves at most one queued request on.
                synchronized (dispatcher.lock) {
                    dispatcher.pendingTask = null;
                    QueuedRequest queued = dispatcher.queuedRequest;
                    if (queued != null) {
                        dispatcher.queuedRequest = null;
                        dispatcher.submit(queued);
                    }
                }
                return;
            case 10:
                Intercom.a((Intercom) this.sink);
                return;
            case 11:
                VideoViewBinding videoViewBinding = ((MagicMotionVideoFragment) this.sink).binding;
                LocalizedTextView fullTextView = (LocalizedTextView) videoViewBinding.fullTextView;
                // Width is fixed at the view's current width (EXACTLY) and height is left
                // UNSPECIFIED, so each message is measured at its natural height for that width.
                int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(fullTextView.getWidth(), 1073741824);
                Iterator<String> it = ((List<String>) MagicMotionVideoFragment.loadingMessages).iterator();
                int maxH = 0;
                while (it.hasNext()) {
                    fullTextView.setFormattedText(it.next());
                    fullTextView.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, 0));
                    maxH = Math.max(maxH, fullTextView.getMeasuredHeight());
                }
                // Minimum height becomes the tallest message; heights 40, 60 and 52 give 60, so
                // switching between messages does not resize the view.
                fullTextView.setMinHeight(maxH);
                return;
            case 12:
                MaterialButton.a((MaterialButton) this.sink);
                return;
            case 13:
                TimePickerPresenter presenter = ((com.google.android.material.timepicker.e) this.sink).x0;
                // Only an h presenter gets d called; any other presenter, or null, does nothing.
                if (presenter instanceof com.google.android.material.timepicker.h) {
                    ((com.google.android.material.timepicker.h) presenter).d();
                    return;
                }
                return;
            case 14:
                TargetRef targetRef = (TargetRef) this.sink;
                // Any exception from updateSyncStatus is discarded, so nothing propagates from
                // this branch.
                try {
                    QuadSyncService.updateSyncStatus((QuadSyncService) targetRef.target);
                    return;
                } catch (Exception e3) {
                    return;
                }
            case 16:
                NexusWrapper.b((NexusWrapper) this.sink);
                return;
            case 17:
                ((LoadingDialogFragment) this.sink).dismissLoading();
                return;
            case 18:
                BurstView burstView = (BurstView) this.sink;
                float density = burstView.getResources().getDisplayMetrics().density;
                List list = ListUtils.toList(SharpyUtils.colorByLevel.values());
                // One particle per particleCount, each starting at radius along its angle and
                // moving outward along the same unit direction.
                ArrayList particles = new ArrayList(burstView.particleCount);
                for (int i5 = 0; i5 < burstView.particleCount; i5++) {
                    // Angles are spread evenly around the circle with a jitter in [-0.125, 0.125)
                    // rad; with 12 particles, particle 3 sits near π/2.
                    double angle = ((6.283185307179586d * i5) / ((double) burstView.particleCount)) + ((Math.random() - 0.5d) * 0.25d);
                    float dx = burstView.radius * ((float) Math.cos(angle));
                    float dy = burstView.radius * ((float) Math.sin(angle));
                    float velocityX = (float) Math.cos(angle);
                    float velocityY = (float) Math.sin(angle);
                    // Size runs from 5 up to 15 and decay speed from 2 up to 4, both scaled by
                    // screen density.
                    float size = (((float) (Math.random() * 10.0d)) + 5.0f) * density;
                    float decaySpeed = (((float) (Math.random() * 2.0d)) + 2.0f) * density;
                    // Colors cycle through the level colors by index, so with 4 colors particle 5
                    // gets the second.
                    Object object = list.get(i5 % list.size());
                    particles.add(new Particle(dx, dy, velocityX, velocityY, size, decaySpeed, ((Number) object).intValue()));
                }
                burstView.particles = particles;
                // A 1.5 s decelerating animator from 0 to 1 drives the burst, with listeners on
                // the burst view for each frame and for the end.
                ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                animator.setDuration(1500L);
                animator.setInterpolator(new DecelerateInterpolator(1.5f));
                animator.addUpdateListener(new FadeUpdateListener(5, burstView));
                animator.addListener(new AnimatorEndListener(11, burstView));
                animator.start();
                return;
            case 21:
                DeferredAction.execute((DeferredAction) this.sink);
                return;
            case 24:
                ((EditText) this.sink).selectAll();
                return;
            case 25:
                LoadingDialogFragment.showLoading(((PlaceSearchFragment) ((TargetRef) this.sink).target).getParentFragmentManager());
                return;
            case 26:
                ((RefreshScheduler) this.sink).refresh();
                return;
            case 27:
                ((OverlayView) this.sink).invalidate();
                return;
            case 28:
                ((StateUpdater) this.sink).update();
                return;
            default:
                // If nothing is resumed, firstResume is set and ON_PAUSE sent; then, if nothing is
                // started and firstResume is set, ON_STOP follows and firstStart is set. With both
                // counts at 0, one run sends ON_PAUSE then ON_STOP.
                ResumeTracker resumeTracker = (ResumeTracker) this.sink;
                LifecycleStateRegistry lifecycleRegistry = resumeTracker.registry;
                if (resumeTracker.resumedCount == 0) {
                    resumeTracker.firstResume = true;
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_PAUSE);
                }
                // firstResume is not cleared here, so one set by an earlier run also lets ON_STOP
                // through.
                if (resumeTracker.startedCount == 0 && resumeTracker.firstResume) {
                    lifecycleRegistry.handleEvent(LifecycleEvent.ON_STOP);
                    resumeTracker.firstStart = true;
                    return;
                }
                return;
        }
    }
}
