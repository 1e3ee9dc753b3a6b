/*
 * Runs one of many unrelated jobs picked by a mode number, with up to three operands held as plain
 * Objects and cast to the types that mode needs inside run(). Each constructor fixes the mode and
 * decides which argument lands in which operand field. Some modes hand results on to another
 * thread: mode 18 waits and then schedules mode 17 on the UI thread, mode 16 posts its result to a
 * handler, mode 12 delivers a bitmap on the UI thread, and mode 11 reposts itself each animation
 * frame. Modes 18 and 15 block the thread that runs them with sleeps, so that thread must be
 * allowed to wait.
 */
package unnamed;

// Library code that R8 had merged into the app's RunnableTask2 (balloon, WorkManager, material
// AppBarLayout, crashlytics, play-core asset packs, FCM, measurement, Facebook publish form), and
// app modes whose callers and classes are lost (12, 13, 17, 18, 21): RunnableTask2 keeps the rest,
// mode 20 (the settings' free-space popup) among them;
// these use classes that exist nowhere in the tree, so this file is left out of the build.


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.OverScroller;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.work.impl.background.systemalarm.ConstraintProxy;
import androidx.work.impl.background.systemalarm.ConstraintProxyUpdateReceiver;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.play.core.common.LocalTestingException;
import com.dordanor.Cloud.Grease;
import com.dordanor.Core.Algo;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;
import com.skydoves.balloon.radius.RadiusLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public final class RunnableTask2Library
        implements Runnable {
    /**
     * Fixed at construction and read once per run(); any value without its own case goes to the
     * default branch.
     */
    public final int mode;
    /**
     * The three operands carry different types in each mode, so a mismatched constructor call only
     * fails at the cast inside run().
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * Builds mode 19 directly, with the dispatcher, event and target already in the field order
     * that case 19 reads.
     */
    public RunnableTask2Library(PendingDispatcher dispatcher, DispatchEvent event, DispatchTarget target) {
        this.mode = 19;
        this.first = dispatcher;
        this.second = event;
        this.third = target;
    }

    @Override
    public final void run() {
        int n = this.mode;
        switch (n) {
            // Reached by every mode without its own case: the service is made ready first, then
            // whether the settings' source yields null picks handleMissing or handleExisting for
            // the same settings and key.
            default: {
                MeasurementService service = ((MeasurementTask) this.third).service;
                service.ensureReady();
                SessionSettings2 settings = (SessionSettings2) this.first;
                Object value = settings.source.zza();
                SessionKey key = (SessionKey) this.second;
                if (value == null) {
                    service.handleMissing(settings, key);
                } else {
                    service.handleExisting(settings, key);
                }
                return;
            }
            case 28: {
                CloudMessage message = (CloudMessage) this.second;
                Intent intent = message.intent;
                String messageId = intent.getStringExtra("google.message_id");
                ObservableTask observableTask;
                // The id is read from the prefixed extra first, falling back to the plain one;
                // with neither present, or an empty value, nothing is sent and a task already
                // finished with null stands in, so the latch still gets a listener.
                if (TextUtils.isEmpty(messageId == null ? intent.getStringExtra("message_id") : messageId)) {
                    observableTask = TaskWaiter.forResult(null);
                } else {
                    Bundle bundle = new Bundle();
                    Intent idIntent = message.intent;
                    String id = idIntent.getStringExtra("google.message_id");
                    bundle.putString("google.message_id",
                            id == null ? idIntent.getStringExtra("message_id") : id);
                    Intent productIntent = message.intent;
                    Integer productId = null;
                    // hasExtra is checked first because getIntExtra returns its default 0 for a
                    // missing extra, which would not tell an absent id from a real zero.
                    if (productIntent.hasExtra("google.product_id")) {
                        productId = productIntent.getIntExtra("google.product_id", 0);
                    }
                    if (productId != null) {
                        bundle.putInt("google.product_id", productId);
                    }
                    Context context = (Context) this.first;
                    bundle.putBoolean("supports_message_handled", true);
                    MessengerClient client = MessengerClient.getInstance(context);
                    int requestId;
                    // Taking the id under the client's lock gives concurrent senders distinct ids,
                    // e.g. with nextId at 5 this request gets 5 and the next caller 6.
                    synchronized (client) {
                        requestId = client.nextId++;
                    }
                    observableTask = client.send(new MessengerRequest(requestId, 2, bundle, 0));
                }
                CountDownLatch latch = (CountDownLatch) this.third;
                // The DIRECT executor runs LatchListener on whichever thread completes the task,
                // without any hop through a handler.
                observableTask.addListener(TaskExecutors.DIRECT, new LatchListener(latch));
                return;
            }
            // Modes 25 to 27 only forward their three operands to FlowController's static
            // handlers, in the order the handler takes them.
            case 27: {
                FlowController.dispatchFailure((FlowController) this.first, (AssetFailureCallback) this.second, (ClickBinding) this.third);
                return;
            }
            case 26: {
                FlowController.notifyFailure((FlowController) this.first, (AssetFailureCallback) this.second, (FailureListener) this.third);
                return;
            }
            case 25: {
                FlowController.dispatchStep((FlowController) this.first, (FlowStep) this.second, (ClickBinding) this.third);
                return;
            }
            case 24: {
                LocalTestingService service = (LocalTestingService) this.first;
                ArrayList<String> packNames = (ArrayList<String>) this.second;
                ResultSink sink = (ResultSink) this.third;
                HashMap<String, com.google.android.play.core.assetpacks.bs> states = new HashMap<>();
                int count = packNames.size();
                long totalBytes = 0L;
                // First pass: every pack's state is queried before any status is reported, so one
                // failing query means no session is reported for any pack.
                for (int index = 0; index < count; ++index) {
                    String name = packNames.get(index);
                    com.google.android.play.core.assetpacks.bs state;
                    try {
                        state = service.queryState(1, name);
                    }
                    catch (LocalTestingException localTestingException) {
                        // The sink receives the first failure and the method returns, so complete
                        // is never called after fail.
                        sink.fail(localTestingException);
                        return;
                    }
                    // The byte total adds each pack's e value, e.g. packs of 100 and 50 give 150.
                    totalBytes += state.e;
                    states.put(name, state);
                }
                int secondCount = packNames.size();
                // Second pass: each pack gets its own session id from the shared counter and
                // reports statuses 1, 2 and 3 in that order under that id.
                for (int index = 0; index < secondCount; ++index) {
                    String name = packNames.get(index);
                    try {
                        int sessionId = LocalTestingService.sessionCounter.getAndIncrement();
                        service.reportStatus(name, sessionId, 1);
                        service.reportStatus(name, sessionId, 2);
                        service.reportStatus(name, sessionId, 3);
                    }
                    catch (LocalTestingException localTestingException) {
                        sink.fail(localTestingException);
                        return;
                    }
                }
                sink.complete(new PackStates(totalBytes, states));
                return;
            }
            case 23: {
                AssetPackExtractor extractor = (AssetPackExtractor) this.first;
                Bundle bundle = (Bundle) this.second;
                com.google.android.play.core.assetpacks.bs state = (com.google.android.play.core.assetpacks.bs) this.third;
                SessionStore store = extractor.sessionStore;
                // The notifier task and the module start happen only when the transaction returns
                // true; a false result leaves both out.
                if ((Boolean) store.runInTransaction(new TaggedDispatcher(9, store, bundle, false))) {
                    StateNotifier notifier = extractor.notifier;
                    RunnableTask task = new RunnableTask(notifier, state, 21);
                    notifier.handler.post(task);
                    ((TestingModule) extractor.moduleProvider.get()).start();
                }
                return;
            }
            case 22: {
                AssetPackService service = (AssetPackService) this.first;
                Bundle bundle = (Bundle) this.second;
                com.google.android.play.core.assetpacks.bs state = (com.google.android.play.core.assetpacks.bs) this.third;
                SessionStore store = service.sessionStore;
                if ((Boolean) store.runInTransaction(new TaggedDispatcher(9, store, bundle, false))) {
                    // Same flow as mode 23, but the follow-up RunnableTask is mode 20 and is
                    // posted on the service's main handler.
                    service.mainHandler.post(new RunnableTask(service, state, 20));
                    ((TestingModule) service.moduleProvider.get()).start();
                }
                return;
            }
            case 21: {
                FragmentActivity activity = (FragmentActivity) this.first;
                List<File> files = (LinkedList<File>) this.second;
                ArrayList<String> selectedFiles = (ArrayList<String>) this.third;
                Intent intent = new Intent();
                intent.setAction("com.dordanor.action.IMPORT");
                intent.setPackage("com.dordanor");
                // The component is set explicitly, so the intent resolves only to that service in
                // that package rather than to any handler of the action.
                intent.setComponent(ComponentName.createRelative("com.dordanor", ".PhotoImportService"));
                ClipData clipData = ClipData.newPlainText("AppName", "Colorize");
                for (File file : files) {
                    Uri uri = FileProvider.getUriForFile(activity,
                            activity.getApplicationContext().getPackageName() + ".provider", file);
                    clipData.addItem(new ClipData.Item(uri));
                }
                intent.putExtra("android.intent.extra.TITLE", "Colorize");
                intent.putStringArrayListExtra("com.dordanor.selectedFiles", selectedFiles);
                intent.addFlags(1);
                intent.setClipData(clipData);
                ImportServiceConnection connection = new ImportServiceConnection(activity, intent);
                Handler handler = new Handler();
                ShareResultReceiver resultReceiver = new ShareResultReceiver(handler, activity, connection);
                // The class loader is set before the receiver is added. The receiver is sent as a
                // plain ResultReceiver that forwards to it, which the other process can unparcel.
                intent.setExtrasClassLoader(ShareResultReceiver.class.getClassLoader());
                // Writing the receiver into a parcel and reading it back through the base CREATOR
                // yields a plain ResultReceiver; the position must go back to 0 before reading, or
                // createFromParcel would start after the written data.
                android.os.Parcel parcel = android.os.Parcel.obtain();
                resultReceiver.writeToParcel(parcel, 0);
                parcel.setDataPosition(0);
                intent.putExtra("android.intent.extra.RESULT_RECEIVER", android.os.ResultReceiver.CREATOR.createFromParcel(parcel));
                parcel.recycle();
                // The connection also holds the intent, so the request is made when the bind
                // connects, not here.
                activity.bindService(intent, connection, 1);
                return;
            }
            case 19: {
                ((PendingDispatcher) this.first).dispatch((DispatchEvent) this.second, (DispatchTarget) this.third);
                return;
            }
            case 18: {
                // Runs on a worker thread: it always sleeps 500 ms first, then polls every 500 ms
                // while the activity reports processing, and only then checks for the file.
                File file = (File) this.first;
                SinglePhotoActivity activity = (SinglePhotoActivity) this.third;
                // wait until the activity is idle and the original shot has been written
                try {
                    Thread.sleep(500L);
                }
                catch (InterruptedException interruptedException) {
                    // keep waiting
                }
                while (activity.isProcessing) {
                    try {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException interruptedException) {
                        // keep waiting
                    }
                }
                // At most ten 500 ms waits, so a file that never appears costs about 5 s more
                // before giving up.
                for (int attempt = 0; attempt < 10 && !file.exists(); attempt++) {
                    try {
                        Thread.sleep(500L);
                    }
                    catch (InterruptedException interruptedException) {
                        // keep waiting
                    }
                }
                OriginalShotAction action = (OriginalShotAction) this.second;
                // Through the (third, first, second, mode) constructor, the new mode-17 task gets
                // this task as third, the file as first and the action as second.
                activity.runOnUiThread(new RunnableTask2Library(this, file, action, 17));
                return;
            }
            case 17: {
                // Following that trace, this.third is the mode-18 task and its third is the
                // activity, so both steps share one activity without a fourth field.
                FragmentActivity activity = (SinglePhotoActivity) ((RunnableTask2Library) this.third).third;
                LoadingDialogFragment.dismissFrom(activity.getSupportFragmentManager());
                // The loading dialog is dismissed first in both outcomes; the action only runs
                // when the file now exists, otherwise an error popup shows.
                if (!((File) this.first).exists()) {
                    PopupFragment.showErrorDialog(activity, "Unable to retrieve original shot");
                } else {
                    ((OriginalShotAction) this.second).run();
                }
                return;
            }
            case 16: {
                Object result = null;
                try {
                    // Any exception from the callable becomes a null result, so the consumer
                    // always gets a call and cannot tell failure from a real null.
                    result = ((ResultCallable) this.first).call();
                }
                catch (Exception exception) {
                    // a failed call delivers a null result
                }
                ResultConsumer consumer = (ResultConsumer) this.second;
                ((Handler) this.third).post(new DelayedTask3(14, consumer, result));
                return;
            }
            case 15: {
                Object[] formatArgs = new Object[1];
                ReportQueue queue = (ReportQueue) this.third;
                CrashReport report = (CrashReport) this.first;
                queue.sendReport(report, (ResultSink) this.second);
                ((AtomicInteger) queue.sentCounter.count).set(0);
                double perReport = 60000.0 / queue.ratePerMinute;
                // The delay in ms is base raised to the attempt count times the per-report
                // spacing, capped at 3.6E06 ms (one hour); e.g. 10 per minute gives 6000 ms, and
                // base 2 with 3 attempts gives 8 × 6000 = 48000 ms, logged as "Delay for: 48.00
                // s".
                double delay = Math.min(3.6E06, Math.pow(queue.base, queue.attempts()) * perReport);
                StringBuilder builder = new StringBuilder("Delay for: ");
                Locale locale = Locale.US;
                formatArgs[0] = delay / 1000.0;
                String logMessage = builder.append(String.format(locale, "%.2f", formatArgs)).append(" s for report: ").append(report.identifier)
                        .toString();
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", logMessage, null);
                }
                try {
                    // Sleeping after the send holds this thread, spacing consecutive reports by
                    // the computed delay.
                    Thread.sleep((long) delay);
                }
                catch (InterruptedException interruptedException) {
                    // waking early just sends sooner
                }
                return;
            }
            case 13: {
                ((QuadCallback) this.third).onQuads((QuadRecord) this.first, (QuadRecord) this.second);
                return;
            }
            case 12: {
                // The file is decoded on the current thread; the bitmap, possibly null, goes to
                // the target as a mode-11 DelayedTask3 on the activity's UI thread.
                Bitmap bitmap = Algo.loadBitmap((File) this.first);
                Activity activity = ((BitmapLoader) this.third).activity;
                BitmapTarget target = (BitmapTarget) this.second;
                activity.runOnUiThread(new DelayedTask3(11, target, bitmap));
                return;
            }
            case 11: {
                CoordinatorLayout parent = (CoordinatorLayout) this.first;
                FlingHeaderBehavior behavior = (FlingHeaderBehavior) this.third;
                View child = (View) this.second;
                // With no child or no scroller the branch does nothing, which ends the animation
                // chain.
                if (child != null) {
                    OverScroller scroller = behavior.scroller;
                    if (scroller != null) {
                        // While the scroller is still moving, the child's offset follows its
                        // current Y and this task reposts itself for the next frame; each frame
                        // advances the fling once.
                        if (scroller.computeScrollOffset()) {
                            behavior.setOffset(parent, child, behavior.scroller.getCurrY());
                            child.postOnAnimation(this);
                        } else {
                            // Once the scroller has finished, the post chain stops and the closing
                            // calls on the behaviour and app bar run a single time.
                            AppBarLayout.BaseBehavior baseBehavior = (AppBarLayout.BaseBehavior) behavior;
                            AppBarLayout appBarLayout = (AppBarLayout) child;
                            baseBehavior.G(parent, appBarLayout);
                            if (appBarLayout.m0) {
                                appBarLayout.e(appBarLayout.f(AppBarLayout.BaseBehavior.D(parent)));
                            }
                        }
                    }
                }
                return;
            }
            case 10: {
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) this.third;
                Context context = (Context) this.second;
                Intent intent = (Intent) this.first;
                try {
                    // Each proxy flag falls back to false when its extra is missing, so an intent
                    // without extras disables all four proxies.
                    boolean bl11 = intent.getBooleanExtra("KEY_BATTERY_NOT_LOW_PROXY_ENABLED", false);
                    boolean bl4 = intent.getBooleanExtra("KEY_BATTERY_CHARGING_PROXY_ENABLED", false);
                    boolean bl5 = intent.getBooleanExtra("KEY_STORAGE_NOT_LOW_PROXY_ENABLED", false);
                    boolean bl6 = intent.getBooleanExtra("KEY_NETWORK_STATE_PROXY_ENABLED", false);
                    String message = "Updating proxies: (BatteryNotLowProxy (" + bl11
                            + "), BatteryChargingProxy (" + bl4 + "), StorageNotLowProxy ("
                            + bl5 + "), NetworkStateProxy (" + bl6 + "), ";
                    AppLogger.getInstance().debug(ConstraintProxyUpdateReceiver.a, message);
                    ComponentSwitcher.setEnabled(context, ConstraintProxy.BatteryNotLowProxy.class, bl11);
                    ComponentSwitcher.setEnabled(context, ConstraintProxy.BatteryChargingProxy.class, bl4);
                    ComponentSwitcher.setEnabled(context, ConstraintProxy.StorageNotLowProxy.class, bl5);
                    ComponentSwitcher.setEnabled(context, ConstraintProxy.NetworkStateProxy.class, bl6);
                }
                finally {
                    // finish() sits in finally so the pending broadcast is closed even when
                    // logging or a component switch throws.
                    pendingResult.finish();
                }
                return;
            }
            case 7: {
                View arrow = (AppCompatImageView) this.first;
                ViewHolder balloon = (ViewHolder) this.second;
                BalloonViewBinding binding = balloon.binding;
                View anchor = (View) this.third;
                BalloonConfig config = balloon.config;
                // flip the arrow when the balloon ends up on the other side of the anchor
                if (config.arrowAlignment != ArrowAlignment.ALIGN_FIXED) {
                    Rect rect = new Rect();
                    anchor.getGlobalVisibleRect(rect);
                    int[] location = {0, 0};
                    balloon.bodyWindow.getContentView().getLocationOnScreen(location);
                    Edge edge = config.arrowEdge;
                    // Edge and position are checked together: with the arrow meant for TOP but the
                    // balloon's content starting above the anchor's bottom, the arrow moves to
                    // BOTTOM; refreshLayout then runs with the new edge.
                    if (edge == Edge.TOP && location[1] < rect.bottom) {
                        config.arrowEdge = Edge.BOTTOM;
                    } else if (edge == Edge.BOTTOM && location[1] > rect.top) {
                        config.arrowEdge = Edge.TOP;
                    }
                    balloon.refreshLayout();
                }
                RadiusLayout card = (RadiusLayout) binding.radiusLayout;
                // The arrow is rotated to point at the anchor and overlaps the card by one pixel
                // on the chosen side, e.g. for BOTTOM its Y is the card's bottom minus 1.
                switch (config.arrowEdge) {
                    case BOTTOM: {
                        arrow.setRotation(180.0f);
                        arrow.setX(ViewHolder.arrowX(balloon, anchor));
                        arrow.setY(card.getY() + card.getHeight() - 1.0f);
                        arrow.setElevation(0.0f);
                        break;
                    }
                    case TOP: {
                        arrow.setRotation(0.0f);
                        arrow.setX(ViewHolder.arrowX(balloon, anchor));
                        arrow.setY(card.getY() - config.arrowSize + 1.0f);
                        break;
                    }
                    case LEFT: {
                        arrow.setRotation(-90.0f);
                        arrow.setX(card.getX() - config.arrowSize + 1.0f);
                        arrow.setY(ViewHolder.arrowY(balloon, anchor));
                        break;
                    }
                    case RIGHT: {
                        arrow.setRotation(90.0f);
                        arrow.setX(card.getX() + card.getWidth() - 1.0f);
                        arrow.setY(ViewHolder.arrowY(balloon, anchor));
                        break;
                    }
                    default: {
                        ThrowHelpers.throwNoBranchMatched();
                        return;
                    }
                }
                // The arrow is positioned even when hidden; arrowVisible only decides whether it
                // is shown.
                arrow.setVisibility(!config.arrowVisible ? 8 : 0);
                return;
            }
            case 6: {
                // A task already listed among crashed tasks does nothing, and a failure is handed
                // to the reporter with this task instead of being thrown.
                if (CrashReporter.crashedTasks.contains(this)) return;
                try {
                    PublishFormBinding.apply((Context) this.first, (String) this.second, (PublishFormData) this.third);
                }
                catch (Throwable throwable) {
                    CrashReporter.report(throwable, this);
                }
                return;
            }
        }
    }

    /**
     * The boolean is accepted but not stored; the operands keep the order they are passed in.
     */
    public RunnableTask2Library(int mode, Object first, Object second, Object third, boolean flag) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Stores the account view as third and the string as second; the mode comes from the caller.
     */
    public RunnableTask2Library(AccountView accountView, String string, Object first, int mode) {
        this.mode = mode;
        this.second = string;
        this.first = first;
        this.third = accountView;
    }

    /**
     * The first argument goes to third, so callers list the operands as (third, first, second), as
     * the mode-18 step does.
     */
    public RunnableTask2Library(Object third, Object first, Object second, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Creates a mode-16 task with all three operands null.
     */
    public RunnableTask2Library() {
        this.mode = 16;
    }

    /**
     * Fixes mode 9 and keeps the dialog, the first record and the job as first, second and third.
     */
    public RunnableTask2Library(ColorizeJob job, LoadingDialogFragment loadingDialogFragment, QuadRecord quadRecord, QuadRecord quadRecord2, Bitmap bitmap) {
        this.mode = 9;
        this.first = loadingDialogFragment;
        this.second = quadRecord;
        this.third = job;
    }
}
