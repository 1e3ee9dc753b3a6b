/*
 * Packs many unrelated deferred actions into one Runnable. The kind field picks the branch that
 * run() takes, and payload and target carry the two objects that branch casts and works on. Each
 * constructor decides which argument lands in which field. Kind 17 drains a SequentialExecutor's
 * deque on the calling thread: it marks the executor RUNNING so a second worker returns at once,
 * and marks it IDLE when the deque empties or an Error escapes. Any kind without its own case,
 * such as 1 or 2, falls to the default branch, which stores a conditional property read from a
 * Bundle.
 */
package unnamed;

// Library code that R8 had merged into the app's TaskRunner2 (measurement, appcompat menu and
// recreation, coroutines, WorkManager, GMS api/tasks, billing internals, guava's SequentialExecutor,
// install referrer): TaskRunner2 keeps the app kinds; these use library classes that exist nowhere
// in the tree, so this file is left out of the build.

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.dordanor.Metadata.MultiPhotoDetailsActivity;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.logging.Level;

/**
 * One instance runs one branch of run(), chosen by kind; nothing is checked at construction, so a
 * wrong object for the kind fails with a ClassCastException only when run() executes.
 */
public final class TaskRunner2Library implements Runnable {
    /**
     * Branch selector; cases exist for 0, 3 to 6, 9, 10, 12 and 15 to 28, and every other value
     * goes to the default case.
     */
    public final int kind;
    /**
     * Not final because kinds 12 and 17 overwrite it with the task currently running; kind 17
     * clears it after each task, so toString reports a task only while it runs.
     */
    public Object payload;
    public final Object target;

    /**
     * Kind 27: the referrer service becomes the payload and the first holder becomes the target
     * that case 27 reads.
     */
    public TaskRunner2Library(ServiceHolder serviceConnection, ReferrerService referrerService, ServiceHolder serviceHolder) {
        this.kind = 27;
        this.payload = referrerService;
        this.target = serviceConnection;
    }

    // Runs queued tasks one after another until the queue is empty or another worker is already running.
    public void drainQueue() {
        // Records whether any task left the thread interrupted, so the flag can be restored once
        // after the loop.
        boolean wasInterrupted = false;
        boolean started = false;
        try {
            while (true) {
                ArrayDeque<Runnable> arrayDeque = ((SequentialExecutor) this.target).b;

                // The poll, the state field c and the counter d are all touched under the deque's
                // lock, so code that locks the same deque never sees them half updated.
                synchronized (arrayDeque) {
                    // Only the first pass claims the executor; if another worker already set
                    // RUNNING, this one returns without polling or counting.
                    if (!started) {
                        WorkerState workerState = ((SequentialExecutor) this.target).c;
                        WorkerState workerState2 = WorkerState.RUNNING;
                        if (workerState == workerState2) {
                            return;
                        }
                        ((SequentialExecutor) this.target).d++;
                        ((SequentialExecutor) this.target).c = workerState2;
                        started = true;
                    }
                    // poll returns null on an empty deque; the result is also stored in payload so
                    // toString can name the running task.
                    Runnable next = (Runnable) ((SequentialExecutor) this.target).b.poll();
                    this.payload = next;
                    // The state returns to IDLE inside the same lock as the empty poll, so the two
                    // happen together for any code that locks the deque.
                    if (next == null) {
                        ((SequentialExecutor) this.target).c = WorkerState.IDLE;
                        return;
                    }
                }
                // Thread.interrupted reads and clears the flag, so each task starts uninterrupted;
                // the OR keeps whether any interrupt was seen across all tasks.
                wasInterrupted |= Thread.interrupted();
                try {
                    ((Runnable) this.payload).run();
                } catch (RuntimeException e) {
                    // A RuntimeException is logged and the loop moves on to the next task; an
                    // Error is not caught here and leaves through case 17.
                    SequentialExecutor.f.log(Level.SEVERE, "Exception while executing runnable " + ((Runnable) this.payload), (Throwable) e);
                } finally {
                    // Cleared in finally so a finished or failed task no longer shows in toString.
                    this.payload = null;
                }
            }
        } finally {
            // Restores the interrupt that was swallowed by Thread.interrupted, so the caller of
            // run() still sees it.
            if (wasInterrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Kind 0 waits on the registration future; success resets the logger's registration
            // flags and then processes pending work, and failure goes to binding.onFailure.
            case 0:
                FieldBinding binding = (FieldBinding) this.target;
                ListenableFuture registration = (ListenableFuture) this.payload;
                // An ExecutionException is unwrapped to its cause before reaching onFailure; any
                // other throwable from the wait is passed as is.
                try {
                    FutureUtils.await(registration);
                } catch (ExecutionException e) {
                    binding.onFailure(e.getCause());
                    return;
                } catch (Throwable t) {
                    binding.onFailure(t);
                    return;
                }
                // Order on success: thread check, onSuccess, registering cleared, attempts reset
                // to 1, log the trigger URI, then processPending.
                EventLogger2 eventLogger = (EventLogger2) binding.owner;
                eventLogger.checkOnWorker();
                binding.onSuccess();
                eventLogger.registering = false;
                eventLogger.attempts = 1;
                ServiceLogger triggerLog = ((AppMeasurementProvider) eventLogger.provider).log;
                AppMeasurementProvider.checkInitialized(triggerLog);
                triggerLog.verbose.log("Successfully registered trigger URI", ((ParcelableRecord) binding.trigger).value);
                eventLogger.processPending();
                return;
            // Kind 3 notifies the menu callback, then shows or records the overflow popup;
            // pendingOpen is cleared on every path.
            case 3:
                OverflowPopup popup = (OverflowPopup) this.payload;
                OverflowPresenter presenter = (OverflowPresenter) this.target;
                MenuModel menu = presenter.menu;
                MenuCallback menuCallback;
                if (menu != null && (menuCallback = menu.callback) != null) {
                    menuCallback.onMenuChanged(menu);
                }
                View menuView = (View) presenter.menuView;
                // A null window token means the menu view is not attached, so the popup is neither
                // shown nor recorded.
                if (menuView != null && menuView.getWindowToken() != null) {
                    if (!popup.isShowing()) {
                        // A popup without an anchor view is not shown and is not stored as the
                        // presenter's popup.
                        if (popup.anchorView != null) {
                            popup.show(0, 0, false, false);
                            presenter.overflowPopup = popup;
                        }
                    } else {
                        presenter.overflowPopup = popup;
                    }
                }
                presenter.pendingOpen = null;
                return;
            // Kind 4 stops an activity by reflection, preferring the method that takes a reason
            // string and falling back to the plain one.
            case 4:
                Object token = this.target;
                Object receiver = this.payload;
                try {
                    Method stopMethod = RecreationHelper.performStopWithReason;
                    if (stopMethod != null) {
                        stopMethod.invoke(receiver, token, Boolean.FALSE, "AppCompat recreation");
                    } else {
                        RecreationHelper.performStop.invoke(receiver, token, Boolean.FALSE);
                    }
                    return;
                } catch (RuntimeException e) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; other RuntimeExceptions are dropped silently, and all other
                    // throwables are logged.
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null && e.getMessage().startsWith("Unable to stop")) {
                        throw e;
                    }
                    return;
                } catch (Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                    return;
                }
            // Kind 5 posts a DispatchTask with one code per name; for two names the codes are {0,
            // 0}.
            case 5:
                String[] names = (String[]) this.payload;
                int[] codes = new int[names.length];
                for (int i3 = 0; i3 < names.length; i3++) {
                    codes[i3] = 0;
                }
                Downloader.post(new DispatchTask((TaggedHolder) this.target, names, codes));
                return;
            // Kind 6 hands the typeface to the callback if one is set; a null callback means the
            // result is dropped.
            case 6:
                AppComponentHolder appComponentHolder = (AppComponentHolder) this.payload;
                Typeface typeface = (Typeface) this.target;
                TypefaceRequestCallback typefaceRequestCallback = (TypefaceRequestCallback) appComponentHolder.callback;
                if (typefaceRequestCallback != null) {
                    typefaceRequestCallback.onFontRetrieved(typeface);
                    return;
                }
                return;
            // Kind 9 starts the change animations: the old view slides toward the new position
            // while fading out, and the new view slides back to zero offset while fading in.
            case 9:
                ChangeAnimator changeAnimator = (ChangeAnimator) this.target;
                ArrayList changes = (ArrayList) this.payload;
                for (int index = 0; index < changes.size(); index++) {
                    ChangeInfo changeInfo = (ChangeInfo) changes.get(index);
                    ArrayList running = changeAnimator.changeAnimations;
                    long changeDuration = changeAnimator.changeDuration;
                    View newView = null;
                    RecyclerView.ViewHolder oldHolder = changeInfo.oldHolder;
                    View oldView = oldHolder == null ? null : oldHolder.itemView;
                    RecyclerView.ViewHolder newHolder = changeInfo.newHolder;
                    if (newHolder != null) {
                        newView = newHolder.itemView;
                    }
                    if (oldView != null) {
                        ViewPropertyAnimator oldAnimator = oldView.animate().setDuration(changeDuration);
                        // Each holder is added to changeAnimations before its animation starts, so
                        // the listener can find it when the animation ends.
                        running.add(changeInfo.oldHolder);
                        // The offset is the distance between positions; for example fromX 10 and
                        // toX 50 move the old view by 40 pixels to the right.
                        oldAnimator.translationX(changeInfo.toX - changeInfo.fromX);
                        oldAnimator.translationY(changeInfo.toY - changeInfo.fromY);
                        oldAnimator.alpha(0.0f).setListener(new ChangeAnimatorListener(changeAnimator, changeInfo, oldAnimator, oldView, 0)).start();
                    }
                    if (newView != null) {
                        ViewPropertyAnimator newAnimator = newView.animate();
                        running.add(changeInfo.newHolder);
                        newAnimator.translationX(0.0f).translationY(0.0f).setDuration(changeDuration).alpha(1.0f).setListener(new ChangeAnimatorListener(changeAnimator, changeInfo, newAnimator, newView, 1)).start();
                    }
                }
                // The batch is emptied and then removed from changesList, so it is not animated a
                // second time.
                changes.clear();
                changeAnimator.changesList.remove(changes);
                return;
            case 10:
                ((AnimatedDrawableSet) this.target).drawables.add((AnimatedBitmapDrawable) this.payload);
                return;
            // Kind 12 runs the payload task and then pulls further tasks from the dispatched task
            // until none remain.
            case 12:
                DispatchedTask dispatchedTask = (DispatchedTask) this.target;
                CoroutineDispatcher coroutineDispatcher = dispatchedTask.d;
                int runs = 0;
                // After 16 tasks in a row, hand the worker back to the dispatcher if it asks for it.
                do {
                    try {
                        ((Runnable) this.payload).run();
                    } catch (Throwable t) {
                        // A throwing task is reported and the loop still goes on to fetch the next
                        // task.
                        ExceptionDispatch.handle(EmptyCoroutineContext.a, t);
                    }
                    Runnable nextTask = dispatchedTask.p0();
                    if (nextTask == null) {
                        return;
                    }
                    this.payload = nextTask;
                } while (++runs < 16 || !coroutineDispatcher.n0(dispatchedTask));
                coroutineDispatcher.f0(dispatchedTask, this);
                return;
            case 15:
                ((CallbackTarget) this.payload).deliver((CallRequest) this.target, Unit.a);
                return;
            // Kind 16 runs the payload, then unlinks the target's next reference.
            case 16:
                ((ChainedTask) this.payload).run();
                ((ChainedTask) this.target).next = null;
                return;
            // Kind 17 drains the executor's queue; an Error resets the state to IDLE under the
            // deque's lock before rethrowing, so the executor is not left RUNNING with no worker.
            case 17:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    synchronized (((SequentialExecutor) this.target).b) {
                        ((SequentialExecutor) this.target).c = WorkerState.IDLE;
                    }
                    throw e;
                }
            // Kind 18 queues the action when the activity has an action queue, and otherwise runs
            // it at once on the current thread.
            case 18:
                ActionQueue actionQueue = ((SinglePhotoActivity) this.target).actionQueue;
                PendingAction pendingAction = (PendingAction) this.payload;
                if (actionQueue != null) {
                    actionQueue.enqueue(pendingAction);
                    return;
                } else {
                    pendingAction.run();
                    return;
                }
            // Kind 19 looks up the running work's spec under the processor's lock, then starts
            // constraint tracking only for specs that have constraints.
            case 19:
                WorkProcessor processor = ((ConstraintsMonitor) this.target).workContext.processor;
                String workId = (String) this.payload;
                WorkSpecRecord spec = null;
                Object processorLock = processor.lock;
                synchronized (processorLock) {
                    WorkRunner runner = processor.findRunner(workId);
                    if (runner != null) {
                        spec = runner.spec;
                    }
                }
                if (spec != null && spec.hasConstraints()) {
                    Object monitorLock = ((ConstraintsMonitor) this.target).lock;
                    synchronized (monitorLock) {
                        ((ConstraintsMonitor) this.target).trackedSpecs.put(WorkIds.idOf(spec), spec);
                        TrackingJob job = ConstraintTracking.track(((ConstraintsMonitor) this.target).constraintsTracker, spec, ((TaskExecutorHolder) ((ConstraintsMonitor) this.target).taskExecutor).dispatcher, (ConstraintsMonitor) this.target);
                        ((ConstraintsMonitor) this.target).trackingJobs.put(WorkIds.idOf(spec), job);
                    }
                    return;
                }
                return;
            // Kind 20 does nothing if the result future is already cancelled; otherwise it waits
            // on the payload future and then chains the worker's startWork into the result.
            case 20:
                if (!(((WorkRunner) this.target).resultFuture.state instanceof CancelledState)) {
                    try {
                        ((ListenableFuture) this.payload).get();
                        AppLogger.getInstance().debug(WorkRunner.TAG, "Starting work for " + ((WorkRunner) this.target).spec.workerClassName);
                        WorkRunner workRunner = (WorkRunner) this.target;
                        workRunner.resultFuture.setFuture(workRunner.worker.startWork());
                        return;
                    } catch (Throwable t) {
                        ((WorkRunner) this.target).resultFuture.setException(t);
                        return;
                    }
                }
                return;
            // Kind 21 passes the target intent to the relay's receiver.
            case 21:
                ((IntentRelay) this.payload).receiver.handle((Intent) this.target);
                return;
            // Kind 22 finishes a connection attempt; if the manager no longer holds a connection
            // for the key, nothing happens.
            case 22:
                ConnectionResult connectionResult = (ConnectionResult) this.payload;
                ConnectionAttempt attempt = (ConnectionAttempt) this.target;
                ApiClient apiClient = (ApiClient) attempt.client;
                ApiConnection connection = (ApiConnection) ((ApiManager) attempt.manager).connections.get((ApiKey) attempt.apiKey);
                if (connection == null) {
                    return;
                }
                // When m0 is true the attempt is marked connected; clients that need sign-in fetch
                // the service only if an account accessor is present.
                if (connectionResult.m0()) {
                    attempt.connected = true;
                    if (apiClient.requiresSignIn()) {
                        AccountAccessor accountAccessor;
                        if (attempt.connected && (accountAccessor = (AccountAccessor) attempt.accountAccessor) != null) {
                            apiClient.getRemoteService(accountAccessor, (Set) attempt.scopes);
                            return;
                        }
                        return;
                    }
                    try {
                        apiClient.getRemoteService(null, apiClient.getScopes());
                        return;
                    } catch (SecurityException e) {
                        Log.e("GoogleApiManager", "Failed to get service from broker. ", e);
                        apiClient.disconnect("Failed to get service from broker.");
                        connection.onConnectionFailed(new ConnectionResult(10, null, null), null);
                        return;
                    }
                }
                // Reached only when m0 is false; the original result is passed on as the failure.
                connection.onConnectionFailed(connectionResult, null);
                return;
            // Kind 23 reports a service timeout to the billing client and then gives the listener
            // that timeout with an empty list.
            case 23:
                BillingClient billingClient = (BillingClient) this.payload;
                PurchaseListener purchaseListener = (PurchaseListener) this.target;
                FailureReason reason = FailureReason.EXECUTE_ASYNC_TIMEOUT;
                BillingResponse timeout = BillingResponses.SERVICE_TIMEOUT;
                billingClient.u(9, timeout, reason);
                LogLevel logLevel = BillingLogConfig.DEFAULT;
                purchaseListener.onResult(timeout, EmptyLists.EMPTY);
                return;
            // Kind 24 resets the check; while Palette.m() is true it reposts itself to the
            // scheduler instead of firing.
            case 24:
                ScheduledCheck check = (ScheduledCheck) this.payload;
                check.reset();
                if (Palette.m()) {
                    check.getScheduler().post(this);
                    return;
                }
                DelayedTask delayedTask = (DelayedTask) this.target;
                // scheduledAt is cleared before fire, so a second run without a new schedule does
                // not fire again; zero means nothing is scheduled.
                boolean wasScheduled = delayedTask.scheduledAt != 0;
                delayedTask.scheduledAt = 0L;
                if (wasScheduled) {
                    delayedTask.fire();
                    return;
                }
                return;
            // Kind 25 cancels a still-pending future, interrupting it, logs a warning, and then
            // runs the optional fallback runnable.
            case 25:
                Future future = (Future) this.payload;
                if (future.isDone() || future.isCancelled()) {
                    return;
                }
                Runnable runnable = (Runnable) this.target;
                future.cancel(true);
                BillingLog.warn("BillingClient", "Async task is taking too long, cancel it!");
                if (runnable != null) {
                    runnable.run();
                    return;
                }
                return;
            // Kind 26 completes the continuation's result: cancelled when the source task was
            // cancelled, otherwise the value or the exception from then().
            case 26:
                boolean canceled = ((TaskState) ((BaseTask) this.payload)).canceled;
                ContinuationRunner continuationRunner = (ContinuationRunner) this.target;
                if (canceled) {
                    continuationRunner.result.setCanceled();
                    return;
                }
                Object value;
                try {
                    value = continuationRunner.continuation.then((BaseTask) this.payload);
                } catch (RuntimeExecutionException e) {
                    // A RuntimeExecutionException is unwrapped when its cause is an Exception;
                    // otherwise the wrapper itself is stored.
                    boolean causeIsException = e.getCause() instanceof Exception;
                    TaskState resultState = ((ContinuationRunner) this.target).result;
                    if (causeIsException) {
                        resultState.setException((Exception) e.getCause());
                        return;
                    } else {
                        resultState.setException(e);
                        return;
                    }
                } catch (Exception e) {
                    ((ContinuationRunner) this.target).result.setException(e);
                    return;
                }
                ((ContinuationRunner) this.target).result.setResult(value);
                return;
            // Kind 27 must run on the measurement worker; it sends the package name in a Bundle
            // with transaction code 1 and reads a Bundle back.
            case 27:
                ServiceHolder serviceHolder = (ServiceHolder) this.target;
                AppMeasurementProvider measurementProvider = ((MeasurementComponent) serviceHolder.host).provider;
                WorkerQueue workerQueue = measurementProvider.worker;
                AppMeasurementProvider.checkInitialized(workerQueue);
                workerQueue.checkOnWorker();
                Bundle bundle = new Bundle();
                bundle.putString("package_name", (String) serviceHolder.packageName);
                ReferrerService referrerService = (ReferrerService) this.payload;
                try {
                    BinderProxyBase proxy = (ReferrerPoll) referrerService;
                    Parcel request = proxy.obtainData();
                    ParcelCodec.write(request, bundle);
                    Parcel reply = proxy.transact(request, 1);
                    Bundle response = (Bundle) ParcelCodec.read(reply, Bundle.CREATOR);
                    // The reply parcel is recycled after its Bundle has been read.
                    reply.recycle();
                    // A null reply is logged as a warning, and any exception during the call is
                    // logged with its message.
                    if (response == null) {
                        ServiceLogger referrerLog = measurementProvider.log;
                        AppMeasurementProvider.checkInitialized(referrerLog);
                        referrerLog.warn.log("Install Referrer Service returned a null response");
                    }
                } catch (Exception e) {
                    ServiceLogger errorLog = measurementProvider.log;
                    AppMeasurementProvider.checkInitialized(errorLog);
                    errorLog.warn.log("Exception occurred while retrieving the Install Referrer", e.getMessage());
                }
                WorkerQueue workerQueue2 = measurementProvider.worker;
                AppMeasurementProvider.checkInitialized(workerQueue2);
                workerQueue2.checkOnWorker();
                throw new IllegalStateException("Unexpected call on client side");
            // Kind 28 runs under the connector's lock: a null binder or a RemoteException fails
            // the connector, and otherwise the service is stored and state is set to 2.
            case 28:
                ServiceConnector serviceConnector = (ServiceConnector) this.payload;
                IBinder binder = (IBinder) this.target;
                synchronized (serviceConnector) {
                    if (binder == null) {
                        serviceConnector.fail("Null service connection");
                        return;
                    }
                    try {
                        serviceConnector.service = new TaggedDispatcher(binder);
                    } catch (RemoteException e) {
                        serviceConnector.fail(e.getMessage());
                        return;
                    }
                    serviceConnector.state = 2;
                    ((ScheduledExecutorService) serviceConnector.executors.executor).execute(new ConnectorTask(serviceConnector, 0));
                    return;
                }
            // The default kind stores a conditional user property: name and origin must be
            // non-empty and value non-null, and nothing is stored while measurement is disabled.
            default:
                EventLogger2 eventLogger2 = (EventLogger2) this.target;
                eventLogger2.checkOnWorker();
                eventLogger2.checkActive();
                Bundle bundle2 = (Bundle) this.payload;
                String string = bundle2.getString("name");
                String string2 = bundle2.getString("origin");
                Checks.requireNonEmpty(string);
                Checks.requireNonEmpty(string2);
                Checks.requireNonNull(bundle2.get("value"));
                AppMeasurementProvider appMeasurementProvider = (AppMeasurementProvider) eventLogger2.provider;
                if (!appMeasurementProvider.isEnabled()) {
                    ServiceLogger conditionalLog = appMeasurementProvider.log;
                    AppMeasurementProvider.checkInitialized(conditionalLog);
                    conditionalLog.debug.log("Conditional property not set since app measurement is disabled");
                    return;
                }
                // The record pairs the triggered timestamp and value with the property name and
                // origin.
                RecordBatch record = new RecordBatch(bundle2.getLong("triggered_timestamp"), bundle2.get("value"), string, string2);
                MessageEnvelope triggeredEvent;
                MessageEnvelope timedOutEvent;
                MessageEnvelope expiredEvent;
                try {
                    EventParser eventParser = appMeasurementProvider.eventParser;
                    AppMeasurementProvider.checkReady(eventParser);
                    bundle2.getString("app_id");
                    // Three events are built from their name and params keys with the same origin;
                    // a failure in any of them stops the whole branch.
                    triggeredEvent = eventParser.buildEvent(bundle2.getString("triggered_event_name"), bundle2.getBundle("triggered_event_params"), string2, 0L, true);
                    AppMeasurementProvider.checkReady(eventParser);
                    bundle2.getString("app_id");
                    timedOutEvent = eventParser.buildEvent(bundle2.getString("timed_out_event_name"), bundle2.getBundle("timed_out_event_params"), string2, 0L, true);
                    bundle2.getString("app_id");
                    expiredEvent = eventParser.buildEvent(bundle2.getString("expired_event_name"), bundle2.getBundle("expired_event_params"), string2, 0L, true);
                } catch (IllegalArgumentException ignored) {
                    return;
                }
                // Creation timestamp, trigger timeout and time to live come from the Bundle's long
                // values, which are 0 when their keys are missing.
                SessionSettings2 settings = new SessionSettings2(bundle2.getString("app_id"), string2, record, bundle2.getLong("creation_timestamp"), false, bundle2.getString("trigger_event_name"), timedOutEvent, bundle2.getLong("trigger_timeout"), triggeredEvent, bundle2.getLong("time_to_live"), expiredEvent);
                appMeasurementProvider.controller().storeConditionalProperty(settings);
                return;
        }
    }

    /**
     * Kind 17 reports the running task or, when idle, the executor state; kind 0 reports its
     * binding; every other kind uses Object.toString.
     */
    @Override
    public String toString() {
        Runnable runnable;
        int i = this.kind;
        if (i == 17) {
            runnable = (Runnable) this.payload;
            if (runnable != null) {
                return "SequentialExecutorWorker{running=" + runnable + "}";
            }
            return "SequentialExecutorWorker{state=" + ((SequentialExecutor) this.target).c + "}";
        }
        if (i == 0) {
            DescriptionBuilder builder = new DescriptionBuilder(TaskRunner2Library.class.getSimpleName(), 5);
            FieldBinding binding = (FieldBinding) this.target;
            // Appends one entry holding the binding to the builder's chain and makes it the new
            // last entry before rendering.
            SyncTask entry = new SyncTask(20);
            ((SyncTask) builder.last).next = entry;
            builder.last = entry;
            entry.value = binding;
            return builder.toString();
        }
        return super.toString();
    }

    /**
     * Here the first object becomes the target and the second the payload, the reverse of the
     * three-argument constructor below.
     */
    public TaskRunner2Library(int i, Object obj, Object obj2, boolean z) {
        this.kind = i;
        this.payload = obj2;
        this.target = obj;
    }

    /**
     * The first object becomes the payload and the second the target.
     */
    public TaskRunner2Library(int i, Object obj, Object obj2) {
        this.kind = i;
        this.payload = obj;
        this.target = obj2;
    }

    /**
     * Kind 17 starts with a null payload; drainQueue fills it with each task as that task runs.
     */
    public TaskRunner2Library(SequentialExecutor sequentialExecutor) {
        this.kind = 17;
        this.target = sequentialExecutor;
    }
}
