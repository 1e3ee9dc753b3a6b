/*
 * Runs one of many unrelated deferred jobs, chosen by the kind field. Each job reads its arguments
 * from three untyped slots, first, second and third, and run() casts those slots to the classes
 * that its case expects. The constructors shown set kinds 13, 9 and 15. Kind 9 stores the key in
 * first and the analytics core in second, so the order of the slots differs from case to case. The
 * jobs cover loading share lists, showing an animated tooltip, registering camera callbacks,
 * screen flash, focus and metering, crash keys and non-fatal events, fragment transitions, emoji
 * font loading, swapping observers, tracking the playback queue, and reporting finished work. Any
 * kind without its own case goes to the work-completion default branch.
 */
package unnamed;

// Library code that R8 had merged into the app's TaskRunnable2 (CameraX sessions and focus, crashlytics
// keys, fragment transitions, emoji fonts, lifecycle and WorkManager) and kind 3 (share list of favorites), whose caller is lost: TaskRunnable2 keeps the app's kinds
// (0-2, 4, 27); these use classes that exist nowhere in the tree, so this file is left out of the build.
// Kind 8, the "Scan photo back" balloon tooltip that CameraXActivity posts, is reached only in modes
// with back-photo support (scrapbook, documents, photos), which this app's camera (colorize, back
// photo) doesn't open.

import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.Rational;
import android.util.TypedValue;
import android.view.AttachedSurfaceControl;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.camera.core.CameraControl;
import androidx.fragment.app.BackStackRecord;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import io.intercom.android.sdk.overlay.OverlayPresenter;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;
import org.json.JSONObject;

/**
 * One instance is one job: the job is fixed by kind, and its inputs are held in the three slots.
 */
final class TaskRunnable2Library {
    /**
     * Any value that has no case in run(), which is everything except 3, 5 to 26 and 28, falls to
     * the WorkProcessor default branch.
     */
    private int kind;
    private Object first;
    private Object second;
    private Object third;

    public TaskRunnable2Library(SessionOwner owner, SessionRequest request, SessionCompleter completer) {
        this.kind = 13;
        Map map = Collections.EMPTY_MAP;
        this.first = owner;
        this.second = request;
        this.third = completer;
    }

    /**
     * Used by kind 28. If the view has no root surface control yet, it returns without running the
     * runnable at all. Otherwise it puts the root into a new sync group; Assertions.checkState
     * fails if add returns false. The runnable runs only after that, and then a new transaction is
     * applied on the next draw of the root.
     */
    private final void attachSurfaceControl() {
        SurfaceSyncHolder holder = (SurfaceSyncHolder) this.first;
        SurfaceView surfaceView = (SurfaceView) this.second;
        Runnable runnable = (Runnable) this.third;

        AttachedSurfaceControl rootSurfaceControl = surfaceView.getRootSurfaceControl();
        if (rootSurfaceControl == null) {
            return;
        }
        holder.syncGroup = SyncGroups.create();
        Assertions.checkState(holder.syncGroup.add(rootSurfaceControl, new SyncCallback(11)));

        runnable.run();
        SurfaceUtils.applyOnDraw(rootSurfaceControl, Transactions.create());
    }

    /**
     * The key goes into first and the core into second, the reverse of the order of the
     * parameters; case 9 reads them back the same way.
     */
    public TaskRunnable2Library(AnalyticsCore analyticsCore, String key, String value) {
        this.kind = 9;
        this.second = analyticsCore;
        this.first = key;
        this.third = value;
    }

    public TaskRunnable2Library(SurfaceOwner surfaceOwner, SessionRequest request, SessionCompleter completer) {
        this.kind = 15;
        Map map = Collections.EMPTY_MAP;
        this.first = surfaceOwner;
        this.second = request;
        this.third = completer;
    }

    /**
     * Each case returns right after its work, so no case falls through to the next.
     */
    public final void run() {
        // index serves two uses: it is the constant 0 in kind 20's AF check and the loop counter
        // over listeners in the default branch.
        int index = 0;
        switch (this.kind) {
            // Fills the share screen with either favorites or the shot paths of a folder. The
            // favorites branch uses only whatever stats are loaded at this moment, so a first call
            // may find none while the background load it starts is still running.
            case 3: {
                BaseShareSelectionActivity baseShareSelectionActivity = (BaseShareSelectionActivity) this.first;
                ShareSource shareSource = (ShareSource) this.second;
                File folder = (File) this.third;
                List result = null;
                if (shareSource.favorites) {
                    AtomicBoolean loading = Prefs.loadingFavorites;
                    Collection favoriteStats;
                    // The null check, the possible start of a loader thread and the read of the
                    // stats all happen under the loadingFavorites lock.
                    synchronized (loading) {
                        AppUtils.logDebug("Library", "loadingFaroriteStats : " + loading.get() + " / " + Prefs.favoriteStats, null);
                        if (Prefs.favoriteStats == null && !loading.get()) {
                            BackgroundTask2 loader = new BackgroundTask2(2);
                            new Thread(loader).start();
                        }
                        favoriteStats = Prefs.favoriteStats;
                    }
                    // Stats may still be loading in the background
                    if (favoriteStats != null) {
                        // Each favorite stat is mapped through FileMapper(1), and the results are
                        // collected into a new list.
                        result = (List) favoriteStats.stream().map(new FileMapper(1)).collect(Collectors.toList());
                    }
                } else if (folder != null) {
                    // Loads the folder's quad records, then gathers the shot path of each one into
                    // a list presized from the quad count, or 10 by default.
                    ArrayList quads = FileDeleter.loadQuads(folder, FileDeleter.listQuadFiles(folder, true));
                    int capacity = CollectionUtils2.sizeOrDefault(quads, 10);
                    ArrayList shotPaths = new ArrayList<>(capacity);
                    result = shotPaths;
                    int size = quads.size();
                    int quadIndex = 0;
                    while (quadIndex < size) {
                        Object quad = quads.get(quadIndex);
                        quadIndex++;
                        shotPaths.add(((QuadRecord) quad).getShotPath());
                    }
                }
                // A null or empty result leaves the activity's current items and adapter contents
                // unchanged.
                if (result != null && !result.isEmpty()) {
                    baseShareSelectionActivity.items = result;
                    baseShareSelectionActivity.adapter.submit(result);
                }
                return;
            }
            // Builds a tooltip on the given anchor view, using the "Side" and "Title" entries of
            // the map, makes it bob toward the anchor, and stores it in the activity.
            case 8: {
                CameraXActivity cameraXActivity = (CameraXActivity) this.first;
                View view = (View) this.second;
                Map map = (Map) this.third;
                int containerId = CameraXActivity.containerViewId;
                Edge side = (Edge) map.get("Side");
                String title = (String) map.get("Title");
                int uiValue = UiUtils.cachedValue;
                Edge bottom = Edge.BOTTOM;
                // Nudge the tooltip back and forth toward its anchor
                float dx;
                // A side of TOP or BOTTOM moves the tooltip vertically (dx 0, dy 10). Any other
                // side, LEFT or RIGHT, moves it horizontally (dx -10, dy 0).
                if (side != bottom && side != Edge.TOP) {
                    dx = -10.0F;
                } else {
                    dx = 0.0F;
                }
                float dy;
                if (dx == 0.0F) {
                    dy = 10.0F;
                } else {
                    dy = 0.0F;
                }
                Animation animation = new TranslateAnimation(0.0F, dx, 0.0F, dy);
                animation.setDuration(500L);
                // Repeat mode 2 is Animation.REVERSE. Ten repeats give 11 runs of 500 ms each, so
                // the tooltip moves back and forth for about 5.5 seconds.
                animation.setRepeatCount(10);
                animation.setRepeatMode(2);
                animation.setInterpolator(new LinearInterpolator());
                RevealAnimation reveal = RevealAnimation.FADE;
                Context context = view.getContext();
                TooltipBuilder builder = new TooltipBuilder();
                Resources system = Resources.getSystem();
                int widthPixels = system.getDisplayMetrics().widthPixels;
                system = Resources.getSystem();
                int heightPixels = system.getDisplayMetrics().heightPixels;
                // The tooltip's width is set to the full screen width in pixels.
                builder.width = new Point(widthPixels, heightPixels).x;
                builder.height = Integer.MIN_VALUE;
                builder.arrowVisible = true;
                builder.arrowColor = Integer.MIN_VALUE;
                system = Resources.getSystem();
                // Unit 1 is dp. For example, 12 dp at a display density of 3 becomes 36 px, and
                // the other dimension values below are converted the same way.
                builder.arrowSize = MathUtils.roundToInt(TypedValue.applyDimension(1, 12.0F, system.getDisplayMetrics()));
                builder.arrowPosition = 0.5F;
                BalloonAlignment positionRule = builder.arrowPositionRule = BalloonAlignment.ALIGN_BALLOON;
                AnchorAlignment orientationRule = AnchorAlignment.ALIGN_ANCHOR;
                builder.arrowOrientationRule = orientationRule;
                builder.arrowOrientation = bottom;
                builder.arrowAlignPaddingRatio = 2.5F;
                builder.backgroundColor = -16777216;
                system = Resources.getSystem();
                builder.cornerRadius = TypedValue.applyDimension(1, 5.0F, system.getDisplayMetrics());
                builder.text = "";
                builder.textColor = -1;
                builder.textSize = 12.0F;
                builder.textGravity = 17;
                builder.iconGravity = IconPlacement.START;
                system = Resources.getSystem();
                MathUtils.roundToInt(TypedValue.applyDimension(1, 28.0F, system.getDisplayMetrics()));
                system = Resources.getSystem();
                MathUtils.roundToInt(TypedValue.applyDimension(1, 28.0F, system.getDisplayMetrics()));
                system = Resources.getSystem();
                MathUtils.roundToInt(TypedValue.applyDimension(1, 8.0F, system.getDisplayMetrics()));
                builder.alpha = 1.0F;
                system = Resources.getSystem();
                builder.elevation = TypedValue.applyDimension(1, 2.0F, system.getDisplayMetrics());
                builder.dismissOnClickOutside = true;
                builder.dismissOnClick = true;
                builder.autoDismissDuration = -1L;
                builder.animationStyle = Integer.MIN_VALUE;
                builder.overlayAnimationStyle = Integer.MIN_VALUE;
                builder.animation = reveal;
                builder.overlayAnimation = OverlayAnimation.FADE;
                builder.circularDuration = 500L;
                builder.highlightAnimation = HighlightAnimation.NONE;
                builder.highlightAnimationStyle = Integer.MIN_VALUE;
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                boolean rtl;
                // Layout direction 1 is right-to-left. rtlSign becomes -1 there, for mirroring
                // positions.
                if (configuration.getLayoutDirection() == 1) {
                    rtl = true;
                } else {
                    rtl = false;
                }
                builder.rtl = rtl;
                builder.rtlSign = rtl ? -1 : 1;
                // The assignments from here on override the defaults above: auto-dismiss after
                // 5000 ms instead of never, no dismissal on an outside click, not focusable, the
                // title as text at size 13, and the app's primary color.
                builder.dismissWhenPaused = true;
                builder.dismissWhenOverlayClicked = true;
                builder.autoDismissDuration = 5000L;
                builder.dismissOnClickOutside = false;
                builder.focusable = false;
                builder.text = title;
                builder.textSize = 13.0F;
                Typeface typeface = AppFonts.regular;
                builder.typeface = typeface;
                builder.textColor = -1;
                BaseApplication application = BaseApplication.instance;
                // The 2 is first scaled by UiUtils for the application and rounded, then converted
                // again as dp into pixels for each side.
                float padding = Math.round(UiUtils.scaleSize(2.0F, application));
                system = Resources.getSystem();
                builder.paddingLeft = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.paddingTop = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.paddingRight = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.paddingBottom = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                // getDimension returns pixels; the value is truncated and then converted as dp
                // once more. For example, 4 px at density 2 ends up as 8 px of margin.
                float margin = (int) view.getContext().getResources().getDimension(R.dimen.margin_tiny);
                system = Resources.getSystem();
                builder.marginLeft = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.marginTop = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.marginRight = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.marginBottom = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                BaseApplication application2 = BaseApplication.instance;
                float radius = Math.round(UiUtils.scaleSize(2.0F, application2));
                system = Resources.getSystem();
                builder.cornerRadius = TypedValue.applyDimension(1, radius, system.getDisplayMetrics());
                builder.backgroundColor = StyleGuide.COLOR.PRIMARY;
                builder.animation = reveal;
                if (reveal == RevealAnimation.CIRCULAR) {
                    builder.focusable = false;
                }
                builder.arrowOrientation = side;
                builder.arrowOrientationRule = orientationRule;
                // A vertical bob, which means side TOP or BOTTOM, aligns the arrow to the anchor;
                // a horizontal one keeps it aligned to the balloon.
                if (dy != 0.0F) {
                    positionRule = BalloonAlignment.ALIGN_ANCHOR;
                }
                builder.arrowPositionRule = positionRule;
                builder.arrowPosition = 0.5F;
                ViewHolder tooltip = new ViewHolder(context, builder);
                PopupWindow popupWindow = tooltip.popupWindow;
                // A map without "Side" makes this enum switch throw NullPointerException. Each
                // side posts the show task with its own code: top 0, right 1, left 2, bottom 3.
                switch (side) {
                    case TOP:
                        // The show is posted only when the tooltip is neither showing nor
                        // destroyed, the activity is not finishing, the content view has no
                        // parent, and the anchor is attached to a window.
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    // Posting to the view defers the show until the view's message
                                    // queue reaches it, after the current work on the UI thread.
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 0));
                                }
                            }
                        }
                        break;
                    case LEFT:
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 2));
                                }
                            }
                        }
                        break;
                    case BOTTOM:
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 3));
                                }
                            }
                        }
                        break;
                    case RIGHT:
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 1));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The bobbing animation starts on the content view even when no show was posted.
                popupWindow.getContentView().startAnimation(animation);
                cameraXActivity.focusTask = tooltip;
                return;
            }
            // Registers the listener and the executor it is called on; the HashSet ignores a
            // listener that is already present, while the map entry is replaced.
            case 5: {
                CameraControlCore cameraControl = (CameraControlCore) this.first;
                Executor executor = (Executor) this.second;
                CaptureResultListener listener = (CaptureResultListener) this.third;
                CallbackRegistry registry = cameraControl.callbackRegistry;
                ((HashSet) registry.callbacks).add(listener);
                ((ArrayMap) registry.executors).put(listener, executor);
                return;
            }
            case 6: {
                ScreenFlashStep screenFlashStep = (ScreenFlashStep) this.first;
                AtomicReference listenerRef = (AtomicReference) this.second;
                SessionCompleter completer = (SessionCompleter) this.third;
                Logger3.debug("Camera2CapturePipeline", "ScreenFlashTask#preCapture: invoking applyScreenFlashUi");
                // The UI is given a deadline 3000 ms from now. The completer is set right after
                // apply returns; it does not wait for the listener.
                screenFlashStep.screenFlash.apply(System.currentTimeMillis() + 3000L, (ScreenFlashListener) listenerRef.get());
                completer.set(null);
                return;
            }
            case 7: {
                SessionCallbackForwarder forwarder = (SessionCallbackForwarder) this.first;
                CameraCaptureSession session = (CameraCaptureSession) this.second;
                Surface surface = (Surface) this.third;
                forwarder.callback.onSurfacePrepared(session, surface);
                return;
            }
            case 9: {
                AnalyticsCore analyticsCore = (AnalyticsCore) this.second;
                String key = (String) this.first;
                String value = (String) this.third;
                CrashController controller = analyticsCore.controller;
                try {
                    ((UserMetadataStore) controller.metadataHolder.metadata).setCustomKey(key, value);
                } catch (IllegalArgumentException illegalArgumentException) {
                    Context context = controller.context;
                    // Debuggable builds surface the error instead of ignoring it
                    if (context != null && (context.getApplicationInfo().flags & 2) != 0) {
                        throw illegalArgumentException;
                    }
                    // On non-debuggable builds the bad key is logged and the call ends without
                    // setting anything.
                    Log.e("FirebaseCrashlytics", "Attempting to set custom attribute with null key, ignoring.", null);
                }
                return;
            }
            case 10: {
                AnalyticsCore analyticsCore = (AnalyticsCore) this.first;
                Exception exception = (Exception) this.second;
                Map attributes = (Map) this.third;
                CrashController controller = analyticsCore.controller;
                Thread thread = Thread.currentThread();
                long currentTimeMillis = System.currentTimeMillis();
                CrashHandler crashHandler = controller.crashHandler;
                // Records a non-fatal exception unless the crash handler is handling a crash at
                // the moment, in which case the event is dropped silently.
                if (crashHandler == null || !crashHandler.handling.get()) {
                    // Milliseconds are floored to seconds; for example, 12,345 ms gives 12.
                    long timestampSeconds = currentTimeMillis / 1000L;
                    String sessionId = controller.currentSessionId();
                    // With no open session, the event is logged as a warning and dropped.
                    if (sessionId == null) {
                        Log.w("FirebaseCrashlytics", "Tried to write a non-fatal exception while no session was open.", null);
                    } else {
                        NonFatalEventInfo eventInfo = new NonFatalEventInfo(attributes, sessionId, timestampSeconds);
                        ReportWriter reportWriter = controller.reportWriter;
                        String message = "Persisting non-fatal event for session ".concat(sessionId);
                        // Level 2 is VERBOSE, so the message appears only when verbose logging is
                        // enabled for the tag.
                        if (Log.isLoggable("FirebaseCrashlytics", 2)) {
                            Log.v("FirebaseCrashlytics", message, null);
                        }
                        reportWriter.persistEvent(exception, thread, "error", eventInfo, false);
                    }
                }
                return;
            }
            case 11: {
                ViewGroup viewGroup = (ViewGroup) this.first;
                View view = (View) this.second;
                androidx.fragment.app.c c2 = (androidx.fragment.app.c) this.third;
                // The view transition is ended before the operation completion is reported, so the
                // view is no longer held as transitioning when that step runs.
                viewGroup.endViewTransition(view);
                c2.c.a.c(c2);
                return;
            }
            case 12: {
                androidx.fragment.app.g0 firstOperation = (androidx.fragment.app.g0) this.first;
                androidx.fragment.app.g0 secondOperation = (androidx.fragment.app.g0) this.second;
                androidx.fragment.app.g g2 = (androidx.fragment.app.g) this.third;
                Fragment firstFragment = firstOperation.c;
                Fragment secondFragment = secondOperation.c;
                boolean pop = g2.o;
                TransitionAdapter transitionAdapter = TransitionSupport.impl;
                // A pop asks the second operation's fragment for its enter transition callback;
                // otherwise the first one's is used. The returned value is not kept.
                if (pop) {
                    secondFragment.getEnterTransitionCallback();
                } else {
                    firstFragment.getEnterTransitionCallback();
                }
                return;
            }
            case 13: {
                SessionOwner sessionOwner = (SessionOwner) this.first;
                SessionRequest request = (SessionRequest) this.second;
                Map map = Collections.EMPTY_MAP;
                SessionCompleter completer = (SessionCompleter) this.third;
                // A successful apply completes with null. A RuntimeException goes to the completer
                // instead of propagating; errors and checked throwables are not caught.
                try {
                    sessionOwner.handler.apply(request);
                    completer.set(null);
                } catch (RuntimeException runtimeException) {
                    completer.setException(runtimeException);
                }
                return;
            }
            case 14: {
                SessionOwner sessionOwner = (SessionOwner) this.first;
                Runnable runnable = (Runnable) this.second;
                Runnable runnable2 = (Runnable) this.third;
                // Runs exactly one of the two runnables: the first when the owner is ready, the
                // second otherwise.
                if (sessionOwner.ready) {
                    runnable.run();
                } else {
                    runnable2.run();
                }
                return;
            }
            case 15: {
                SurfaceOwner surfaceOwner = (SurfaceOwner) this.first;
                SessionRequest request = (SessionRequest) this.second;
                Map map = Collections.EMPTY_MAP;
                SessionCompleter completer = (SessionCompleter) this.third;
                try {
                    surfaceOwner.handler.apply(request);
                    completer.set(null);
                } catch (RuntimeException runtimeException) {
                    completer.setException(runtimeException);
                }
                return;
            }
            case 16: {
                SurfaceOwner surfaceOwner = (SurfaceOwner) this.first;
                Runnable runnable = (Runnable) this.second;
                Runnable runnable2 = (Runnable) this.third;
                if (surfaceOwner.ready) {
                    runnable.run();
                } else {
                    runnable2.run();
                }
                return;
            }
            case 17: {
                EmojiFontLoader emojiFontLoader = (EmojiFontLoader) this.first;
                LoadCallback callback = (LoadCallback) this.second;
                ThreadPoolExecutor executor = (ThreadPoolExecutor) this.third;
                try {
                    // A null config throws inside the try, so it reaches the same failure path as
                    // a load error.
                    EmojiConfig config = EmojiConfigFactory.create(emojiFontLoader.context);
                    if (config == null) {
                        throw new RuntimeException("EmojiCompat font provider not available on this device.");
                    }
                    FontMetadataLoader fontLoader = (FontMetadataLoader) config.metadataLoader;
                    // The executor is stored under the loader's lock before load is called, so the
                    // metadata loader already has it when loading starts.
                    synchronized (fontLoader.lock) {
                        fontLoader.executor = executor;
                    }
                    ((MetadataLoader) config.metadataLoader).load(new LoaderCallbackBridge(callback, executor));
                } catch (Throwable throwable) {
                    // On any failure the callback is told and the executor is shut down, so it no
                    // longer accepts tasks.
                    callback.onFailed(throwable);
                    executor.shutdown();
                }
                return;
            }
            case 18: {
                IntentHandler intentHandler = (IntentHandler) this.first;
                Intent intent = (Intent) this.second;
                ResultSink resultSink = (ResultSink) this.third;
                try {
                    intentHandler.handleIntent(intent);
                } finally {
                    // The result sink gets null even when handleIntent throws, and that exception
                    // still propagates after the finally block.
                    resultSink.setResult(null);
                }
                return;
            }
            case 19: {
                ViewGroup container = (LabelContainer) this.first;
                TextView label = (TextView) this.second;
                HorizontalScrollView scrollView = (HorizontalScrollView) this.third;
                // Swaps the label for the scroll view in the same container; the label is removed
                // before the scroll view is added.
                container.removeView(label);
                container.addView(scrollView);
                return;
            }
            // Starts a focus and metering request. It fails with OperationCanceledException if the
            // camera is not active, and with IllegalArgumentException if none of the AF, AE or AWB
            // points can be mapped. Otherwise it cancels any earlier focus, cancel-focus or
            // timeout in progress, installs the new regions and completer, refreshes the session,
            // and schedules a 5000 ms timeout plus an optional auto-cancel.
            case 20: {
                FocusMeteringManager focusMeteringManager = (FocusMeteringManager) this.first;
                SessionCompleter completer = (SessionCompleter) this.second;
                MeteringRequest meteringRequest = (MeteringRequest) this.third;
                if (!focusMeteringManager.active) {
                    completer.setException(new CameraControl.OperationCanceledException("Camera is not active."));
                } else {
                    Rect cropRegion = ((CropRegionSource) focusMeteringManager.cameraControl.zoomState.cropSource).getCropRegion();
                    Rational aspectRatio;
                    // Without a preview aspect ratio, the ratio comes from the crop region; a
                    // 4000×3000 crop gives 4/3.
                    if (focusMeteringManager.previewAspectRatio != null) {
                        aspectRatio = focusMeteringManager.previewAspectRatio;
                    } else {
                        Rect rect = ((CropRegionSource) focusMeteringManager.cameraControl.zoomState.cropSource).getCropRegion();
                        int width = rect.width();
                        int height = rect.height();
                        aspectRatio = new Rational(width, height);
                    }
                    List afPoints = (List) meteringRequest.afPoints;
                    Integer maxAfRegions = (Integer) focusMeteringManager.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
                    // A null max-regions value counts as 0. The final argument of 1, 2 or 4 tells
                    // toMeteringRectangles whether it is building AF, AE or AWB regions.
                    List afRects = focusMeteringManager.toMeteringRectangles(afPoints, maxAfRegions == null ? 0 : maxAfRegions.intValue(), aspectRatio, cropRegion, 1);
                    List aePoints = (List) meteringRequest.aePoints;
                    Integer maxAeRegions = (Integer) focusMeteringManager.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
                    List aeRects = focusMeteringManager.toMeteringRectangles(aePoints, maxAeRegions == null ? 0 : maxAeRegions.intValue(), aspectRatio, cropRegion, 2);
                    List awbPoints = (List) meteringRequest.awbPoints;
                    Integer maxAwbRegions = (Integer) focusMeteringManager.cameraControl.characteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AWB);
                    List awbRects = focusMeteringManager.toMeteringRectangles(awbPoints, maxAwbRegions == null ? 0 : maxAwbRegions.intValue(), aspectRatio, cropRegion, 4);
                    // The request is rejected only when all three lists are empty; one supported
                    // kind of region is enough to proceed.
                    if (afRects.isEmpty() && aeRects.isEmpty() && awbRects.isEmpty()) {
                        completer.setException(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
                    } else {
                        CameraControlCore cameraControl = focusMeteringManager.cameraControl;
                        FocusResultListener sessionListener = focusMeteringManager.sessionListener;
                        ((HashSet) cameraControl.sessionCallbacks.listeners).remove(sessionListener);
                        SessionCompleter runningFocus = focusMeteringManager.runningFocusCompleter;
                        if (runningFocus != null) {
                            // An earlier focus request still pending is failed rather than left
                            // waiting, and the field is cleared before the new completer takes its
                            // place.
                            runningFocus.setException(new CameraControl.OperationCanceledException("Cancelled by another startFocusAndMetering()"));
                            focusMeteringManager.runningFocusCompleter = null;
                        }
                        CameraControlCore cameraControl2 = focusMeteringManager.cameraControl;
                        CancelResultListener cancelListener = focusMeteringManager.cancelListener;
                        ((HashSet) cameraControl2.sessionCallbacks.listeners).remove(cancelListener);
                        SessionCompleter runningCancel = focusMeteringManager.runningCancelCompleter;
                        if (runningCancel != null) {
                            runningCancel.setException(new CameraControl.OperationCanceledException("Cancelled by another startFocusAndMetering()"));
                            focusMeteringManager.runningCancelCompleter = null;
                        }
                        Future autoCancel = focusMeteringManager.autoCancelHandle;
                        if (autoCancel != null) {
                            autoCancel.cancel(true);
                            focusMeteringManager.autoCancelHandle = null;
                        }
                        // The new completer is stored here; the session listener or a timeout task
                        // completes it later.
                        focusMeteringManager.runningFocusCompleter = completer;
                        MeteringRectangle[] emptyRectangles = FocusMeteringManager.EMPTY_RECTANGLES;
                        MeteringRectangle[] afRectangles = (MeteringRectangle[]) afRects.toArray(emptyRectangles);
                        MeteringRectangle[] aeRectangles = (MeteringRectangle[]) aeRects.toArray(emptyRectangles);
                        MeteringRectangle[] awbRectangles = (MeteringRectangle[]) awbRects.toArray(emptyRectangles);
                        CameraScheduler scheduler = focusMeteringManager.scheduler;
                        CameraControlCore cameraControl3 = focusMeteringManager.cameraControl;
                        FocusResultListener previousListener = focusMeteringManager.sessionListener;
                        ((HashSet) cameraControl3.sessionCallbacks.listeners).remove(previousListener);
                        Future autoCancel2 = focusMeteringManager.autoCancelHandle;
                        if (autoCancel2 != null) {
                            autoCancel2.cancel(true);
                            focusMeteringManager.autoCancelHandle = null;
                        }
                        Future focusTimeout = focusMeteringManager.focusTimeoutHandle;
                        if (focusTimeout != null) {
                            focusTimeout.cancel(true);
                            focusMeteringManager.focusTimeoutHandle = null;
                        }
                        focusMeteringManager.afRegions = afRectangles;
                        focusMeteringManager.aeRegions = aeRectangles;
                        focusMeteringManager.awbRegions = awbRectangles;
                        long sessionUpdateId;
                        // With AF regions, focus starts as incomplete and an AF trigger is sent
                        // after the session refresh. Without them, focus counts as completed but
                        // not successful, and no trigger is sent.
                        if (afRectangles.length > 0) {
                            focusMeteringManager.isInAfAutoMode = true;
                            focusMeteringManager.isFocusCompleted = false;
                            focusMeteringManager.isFocusSuccessful = false;
                            sessionUpdateId = cameraControl3.refreshSession();
                            focusMeteringManager.triggerAf(true);
                        } else {
                            focusMeteringManager.isInAfAutoMode = false;
                            focusMeteringManager.isFocusCompleted = true;
                            focusMeteringManager.isFocusSuccessful = false;
                            sessionUpdateId = cameraControl3.refreshSession();
                        }
                        focusMeteringManager.pendingUpdates = 0;
                        // AF auto counts as supported only when getSupportedAfMode(1) returns 1
                        // itself.
                        int afAutoSupported = cameraControl3.getSupportedAfMode(1) == 1 ? 1 : index;
                        // The new listener is created with the id of the session update that
                        // applied these regions, and is kept in sessionListener so the next
                        // request can remove it.
                        cameraControl3.addSessionListener(focusMeteringManager.sessionListener = new FocusResultListener(focusMeteringManager, afAutoSupported != 0, sessionUpdateId));
                        // Each request raises the counter, and both of its tasks carry the new
                        // value. For example, a counter of 7 becomes 8, so the timeout and
                        // auto-cancel tasks both carry id 8.
                        long timeoutId = focusMeteringManager.focusTimeoutCounter + 1L;
                        focusMeteringManager.focusTimeoutCounter = timeoutId;
                        FocusTimeoutTask timeoutTask = new FocusTimeoutTask(3, timeoutId, focusMeteringManager);
                        TimeUnit unit = TimeUnit.MILLISECONDS;
                        focusMeteringManager.focusTimeoutHandle = scheduler.schedule(timeoutTask, 5000L, unit);
                        long autoCancelDuration = meteringRequest.autoCancelDurationMs;
                        // An auto-cancel duration of 0 or less schedules no auto-cancel.
                        if (autoCancelDuration > 0L) {
                            focusMeteringManager.autoCancelHandle = scheduler.schedule(new FocusTimeoutTask(1, timeoutId, focusMeteringManager), autoCancelDuration, unit);
                        }
                    }
                }
                return;
            }
            case 21:
                ((CameraStateHub) this.first).registerCallback((Executor) this.second, (CameraStateCallback) this.third);
                return;
            case 22: {
                ObjectPair objectPair = (ObjectPair) this.first;
                SourceObserver previousObserver = (SourceObserver) this.second;
                SourceObserver nextObserver = (SourceObserver) this.third;
                ObservableSource source = (MediatorSource) objectPair.first;
                // A null previous observer means this is the first attachment. Otherwise the old
                // observer is detached before the new one is attached, so the source never holds
                // both.
                if (previousObserver != null) {
                    source.detach(previousObserver);
                }
                source.attach(nextObserver);
                return;
            }
            case 23: {
                QueueUpdateRelay relay = (QueueUpdateRelay) this.first;
                QueueSource queueSource = (QueueSource) this.second;
                PeriodId readingPeriod = (PeriodId) this.third;
                EventCollector collector = relay.collector;
                PeriodList queue = queueSource.getQueue();
                PeriodQueueTracker tracker = collector.queueTracker;
                PlaybackSource player = collector.player;
                tracker.queue = ImmutablePeriods.copyOf(queue);
                // An empty queue leaves the playing and reading periods as they were, while the
                // stored queue still becomes the empty copy.
                if (!queue.isEmpty()) {
                    tracker.playingPeriod = (PeriodId) queue.get(0);
                    tracker.readingPeriod = readingPeriod;
                }
                // The current period is worked out only when none is set yet; an existing one is
                // kept.
                if ((PeriodId) tracker.currentPeriod == null) {
                    tracker.currentPeriod = PeriodQueueTracker.findCurrentPeriod(player, (ImmutablePeriods) tracker.queue, (PeriodId) tracker.playingPeriod, (PeriodInfo) tracker.period);
                }
                tracker.updateTimelines(((BasePlaybackSource) player).getCurrentTimeline());
                return;
            }
            case 24: {
                EventTarget eventTarget = (EventTarget) this.first;
                EventSink eventSink = (EventSink) this.second;
                LoadEvent loadEvent = (LoadEvent) this.third;
                eventSink.onEvent(eventTarget.windowIndex, eventTarget.periodId, loadEvent);
                return;
            }
            case 25: {
                ObjectPair objectPair = (ObjectPair) this.first;
                Pair pair = (Pair) this.second;
                LoadEvent loadEvent = (LoadEvent) this.third;
                ((EventCollector) ((SourceHost) objectPair.second).collector).dispatch((Integer) pair.first, (PeriodId) pair.second, loadEvent);
                return;
            }
            case 26:
                OverlayPresenter.e((OverlayPresenter) this.first, (ViewGroup) this.second, (Integer) this.third);
                return;
            case 28:
                attachSurfaceControl();
                return;
            // Reports a finished work runner. Its Boolean result decides whether the work is
            // rescheduled, and an interrupted or failed get leaves it at true.
            default: {
                WorkProcessor workProcessor = (WorkProcessor) this.first;
                Future future = (ResultFuture) this.second;
                WorkRunner workRunner = (WorkRunner) this.third;
                boolean reschedule = true;
                try {
                    reschedule = (Boolean) future.get();
                } catch (InterruptedException | ExecutionException exception) {
                    // keeps the default of rescheduling
                }
                synchronized (workProcessor.lock) {
                    WorkId workId = WorkIds.from(workRunner.spec);
                    String workSpecId = workId.workSpecId;
                    // The runner is removed only if it is still the one registered for this work
                    // spec id; a different runner registered under the same id is left in place.
                    if (workProcessor.findRunner(workSpecId) == workRunner) {
                        workProcessor.removeRunner(workSpecId);
                    }
                    AppLogger.getInstance().debug(WorkProcessor.TAG, WorkProcessor.class.getSimpleName() + " " + workSpecId + " executed; reschedule = " + reschedule);
                    ArrayList listeners = workProcessor.listeners;
                    int size = listeners.size();
                    // Every execution listener is called in list order while workProcessor.lock is
                    // still held, each with the work id and the reschedule flag.
                    while (index < size) {
                        Object listener = listeners.get(index);
                        index++;
                        ((ExecutionListener) listener).onExecuted(workId, reschedule);
                    }
                }
                return;
            }
        }
    }
}
