/*
 * Packs many unrelated deferred actions into one Runnable. A constructor stores an id and two
 * argument objects, and run() switches on the id, casts obj and state1 to the types that case
 * expects, and carries out the action. The actions range from billing and permission callbacks and
 * account-flow steps to future completion, list item move animations, loader result delivery, Play
 * services error resolution, and analytics session and consent handling. A caller must pair each
 * id with objects of the types its case casts to, or run() throws ClassCastException. Ids 0
 * through 28 have their own cases, and any other id falls through to the DMA consent update in the
 * default branch.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.work.Worker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiActivity;
import com.google.android.material.behavior.SwipeDismissBehavior;
import com.google.mlkit.common.MlKitException;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.VisibilityAwareImageView;

import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.locks.LockSupport;

/**
 * Instances are immutable once built, so the same object can be posted or run more than once; case
 * 18 relies on this when it re-posts itself.
 */
public final class DispatchTask implements Runnable {
  // Selects which of the tasks below this runnable performs.
  public final int id;
  /**
   * Main argument of the selected case. Its type depends on id, and the constructors decide which
   * caller argument lands here.
   */
  public final Object obj;
  /**
   * Second argument of the selected case, usually the owner or receiver of the action, such as a
   * callback, loader or service component.
   */
  public final Object state1;

  /**
   * Builds the id 28 task that answers a session id request. The receiver becomes obj and the
   * frontend becomes state1.
   */
  public DispatchTask(AnalyticsFrontend frontend, ResultReceiver receiver) {
    id = 28;
    this.obj = receiver;
    // A null frontend fails here with NullPointerException rather than later, inside run().
    Objects.requireNonNull(frontend);
    this.state1 = frontend;
  }

  @Override
  public final void run() {
    // Each case ends in return, so exactly one action runs per call.
    switch (id) {
      case 0: {
        BillingOverrideCallback callback = (BillingOverrideCallback) state1;
        // Completion handler for a billing override future. It checks for a recorded failure first
        // and otherwise expects a finished future.
        Future future = (ListenableTask) obj;
        // A failure recorded on the future short-circuits straight to onFailure, without calling
        // get().
        if (future instanceof InternalFailureFuture) {
          Throwable failure = ((InternalFailureFuture) future).getFailure();
          if (failure != null) {
            callback.onFailure(failure);
            return;
          }
        }
        Object result;
        try {
          // Calling on an unfinished future is a precondition error. The IllegalStateException
          // thrown here is caught below and reported through onFailure, never to the caller.
          if (!future.isDone()) {
            throw new IllegalStateException(TextFormat.format("Future was expected to be done: %s", future));
          }
          // Wait for the value without giving up on interrupts, then restore the interrupt flag.
          boolean interrupted = false;
          try {
            while (true) {
              try {
                result = future.get();
                break;
              } catch (InterruptedException e) {
                interrupted = true;
              }
            }
          } finally {
            if (interrupted) {
              Thread.currentThread().interrupt();
            }
          }
        } catch (ExecutionException e) {
          callback.onFailure(e.getCause());
          return;
        } catch (Throwable e) {
          callback.onFailure(e);
          return;
        }
        // An override of 3, for example, makes a result with code 3, logs it with the license
        // tester reason and hands it to the consumer. An override of 0 or less runs the fallback
        // instead.
        Integer overrideValue = (Integer) result;
        int value = overrideValue;
        BillingLogger logger = (BillingLogger) callback.logger;
        if (value > 0) {
          int logType = callback.logType;
          int overrideCode = overrideValue;
          BillingResultInfo billingResult = BillingResults.create(overrideCode, "Billing override value was set by a license tester.");
          logger.logResult(logType, billingResult, BillingReason.LICENSE_TESTER_BILLING_OVERRIDE);
          ((ResultConsumer) callback.consumer).accept(billingResult);
        } else {
          ((Runnable) callback.fallback).run();
        }
        return;
      }
      case 1: {
        // Result handler for the email check in the account flow. The progress indicator is hidden
        // first, so it disappears whatever the outcome.
        AccountView view = (AccountView) ((CallbackRunnable) state1).target;
        view.hideProgress();
        EmailCheckResult result = (EmailCheckResult) obj;
        // An OK result either finishes the flow or advances to the benefits step, depending on
        // whether the account state is already complete.
        if (result == EmailCheckResult.OK) {
          if (AccountState.isComplete()) {
            view.finishFlow();
          } else {
            view.showStep(AccountStep.SHOW_BENEFITS, StepTransition.FADE);
          }
        } else if (result == EmailCheckResult.MAIL_EXISTS_WITH_PASSWORD) {
          view.showStep(AccountStep.GIVE_PASSWORD, StepTransition.FADE);
        } else if (result == EmailCheckResult.MAIL_EXISTS_NO_PASSWORD) {
          Analytics.logEvent("ACCOUNT_EMAIL_EXIST_NO_PASSWORD");
          Dialogs.showMessage((Activity) view.getContext(),
                  "It looks like this email address is already associated with another app by Acme Studio. Try another email address or contact support.");
        } else if (result == EmailCheckResult.MAIL_ASSOCIATED_WITH_FB) {
          Analytics.logEvent("ACCOUNT_EMAIL_EXIST_NO_PASSWORD");
          Dialogs.showMessage((Activity) view.getContext(),
                  "It looks like this email address is already associated with another app by Acme Studio. Try another email address or contact support.");
        }
        return;
      }
      case 2: {
        // Reports a failed email check by showing the exception's localized message, after the
        // progress indicator is hidden.
        AccountView view = ((EmailErrorHandler) state1).accountView;
        view.hideProgress();
        Dialogs.showMessage((Activity) view.getContext(), ((Exception) obj).getLocalizedMessage());
        return;
      }
      case 3:
        ((Application) obj).unregisterActivityLifecycleCallbacks((LifecycleTracker) state1);
        return;
      case 4: {
        // Permission result delivery. The request carries the callback, and state1 holds the
        // per-permission grant codes.
        PermissionRequest request = (PermissionRequest) obj;
        int[] grantResults = (int[]) state1;
        PermissionCallback callback = (PermissionCallback) request.callback;
        // A single nonzero code denies the whole request. For example, {0, -1} stops at index 1
        // with onDenied. An empty array reaches onGranted.
        for (int i = 0; i < grantResults.length; i++) {
          if (grantResults[i] != 0) {
            callback.onDenied();
            return;
          }
        }
        callback.onGranted();
        return;
      }
      case 5:
        ((VisibilityAwareImageView) obj).setImageBitmap((Bitmap) state1);
        return;
      case 6:
        ((TextReceiver) state1).onText((String) obj);
        return;
      case 7: {
        try {
          // Copies the outcome of an already finished pending result into the chained future's
          // completer. Value, cancellation and failure each map to their own path.
          BaseFuture future = (ChainedFuture) state1;
          Object value = FutureUtils.getDone((PendingResult) obj);
          Completer completer = future.completer;
          // The completer may be null, in which case a successful value is dropped silently.
          if (completer != null) {
            completer.set(value);
          }
        } catch (CancellationException e) {
          ((ChainedFuture) state1).cancel(false);
        } catch (ExecutionException e) {
          // The ExecutionException is unwrapped, so the completer sees the original cause.
          BaseFuture future = (ChainedFuture) state1;
          Throwable cause = e.getCause();
          Completer completer = future.completer;
          if (completer != null) {
            completer.setException(cause);
          }
        } finally {
          ((ChainedFuture) state1).pending = null;
        }
        return;
      }
      case 8: {
        // Starts the queued move animations for one batch of list items, then drops that batch
        // from the animator's list.
        ListItemAnimator animator = (ListItemAnimator) state1;
        ArrayList moves = (ArrayList) obj;
        int size = moves.size();
        int index = 0;
        while (index < size) {
          Object item = moves.get(index);
          index++;
          ItemMove move = (ItemMove) item;
          androidx.recyclerview.widget.g holder = move.holder;
          int fromX = move.fromX;
          int fromY = move.fromY;
          int toX = move.toX;
          int toY = move.toY;
          View itemView = holder.itemView;
          // A move from (10, 20) to (10, 50) gives deltaX 0 and deltaY 30, so only translationY is
          // animated back to 0.
          int deltaX = toX - fromX;
          int deltaY = toY - fromY;
          if (deltaX != 0) {
            itemView.animate().translationX(0.0F);
          }
          if (deltaY != 0) {
            itemView.animate().translationY(0.0F);
          }
          ViewPropertyAnimator propertyAnimator = itemView.animate();
          // The holder is registered as moving before its animation starts. The listener receives
          // both deltas and the view so it can act when the animation ends.
          animator.moveAnimations.add(holder);
          propertyAnimator.setDuration(animator.moveDuration)
                  .setListener(new MoveAnimationListener(animator, holder, deltaX, itemView, deltaY, propertyAnimator))
                  .start();
        }
        // The batch is emptied and unlinked after all its animations have started, so it is never
        // processed twice.
        moves.clear();
        animator.movesList.remove(moves);
        return;
      }
      case 9: {
        // Logs the spec id, then hands the spec to the wrapped scheduler.
        WorkLogger logger = WorkLogger.get();
        String tag = DelayedScheduler.TAG;
        WorkSpecEntry spec = (WorkSpecEntry) obj;
        logger.debug(tag, "Scheduling work " + spec.id);
        ((DelayedScheduler) state1).scheduler.schedule(spec);
        return;
      }
      case 10: {
        try {
          // Decoding runs only while no result has been stored. A loader that already holds a
          // result just wakes the waiting thread.
          if (((FrameLoader) state1).result == null) {
            FrameLoader loader = (FrameLoader) state1;
            DecoderHolder holder = loader.decoderHolder;
            // The first run creates the decoder holder from the source. Later runs reuse it after
            // reset(), which avoids building a new decoder each time.
            if (holder == null) {
              Decoder decoder = loader.source.createDecoder();
              DecoderHolder created = new DecoderHolder();
              created.decoder = decoder;
              loader.decoderHolder = created;
            } else {
              holder.decoder.reset();
            }
            FrameLoader current = (FrameLoader) state1;
            current.setResult(current.decode(current.decoderHolder));
          }
        } catch (Exception e) {
          // Any decode failure stores ERROR_RESULT, so a waiter reading the result sees an error
          // marker rather than null.
          e.printStackTrace();
          ((FrameLoader) state1).result = FrameLoader.ERROR_RESULT;
        } finally {
          // The thread stored in obj is unparked in every outcome, so a thread parked waiting for
          // this decode is not left blocked.
          LockSupport.unpark((Thread) obj);
        }
        return;
      }
      case 11:
        ((EventSink) obj).post((StatusEvent) state1);
        return;
      case 12: {
        // Delivers a background load result to the loader that started the task.
        LoadTask task = (LoadTask) state1;
        Object data = obj;
        boolean cancelled = task.cancelled.get();
        AsyncLoader loader = task.loader;
        // A cancelled task, or one the loader no longer treats as current, delivers nothing. If it
        // was the task being cancelled, the loader clears it and starts any pending task.
        if (cancelled) {
          if (loader.cancellingTask == task) {
            SystemClock.uptimeMillis();
            loader.cancellingTask = null;
            loader.executePendingTask();
          }
        } else if (loader.currentTask != task) {
          if (loader.cancellingTask == task) {
            SystemClock.uptimeMillis();
            loader.cancellingTask = null;
            loader.executePendingTask();
          }
        } else if (!loader.abandoned) {
          SystemClock.uptimeMillis();
          loader.currentTask = null;
          ResultLiveData observer = loader.observer;
          if (observer != null) {
            // LiveData.setValue may only be called on the main thread, so other threads use
            // postValue, which hands the value to the main thread.
            if (Looper.myLooper() == Looper.getMainLooper()) {
              observer.setValue(data);
            } else {
              observer.postValue(data);
            }
          }
        }
        // The task is marked FINISHED on every path, including the cancelled and stale ones.
        task.status = TaskStatus.FINISHED;
        return;
      }
      case 13: {
        ((ImageView) obj).setImageBitmap((Bitmap) state1);
        Log.d("dana", "end load");
        return;
      }
      case 14: {
        // Shows a bitmap in a target view. The background is cleared first so it doesn't show
        // around the image.
        Bitmap bitmap = (Bitmap) state1;
        View target = (View) obj;
        target.setBackground(null);
        // The DrawableView branch is tested first, so a view matching both types takes it. Views
        // of any other type only lose their background.
        if (target instanceof DrawableView) {
          DrawableView view = (DrawableView) target;
          view.setBitmap(bitmap);
          view.setScaleType(ScaleMode.AspectFill);
        } else if (target instanceof ImageView) {
          ImageView view = (ImageView) target;
          view.setImageBitmap(bitmap);
          view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return;
      }
      case 15: {
        // Stores the result on the poster, then posts a follow-up runnable to the poster's
        // handler, so delivery happens on that handler's thread.
        ResultPoster poster = (ResultPoster) obj;
        poster.result = (ResultData) state1;
        poster.handler.post(new CallbackRunnable(16, poster, poster, false));
        return;
      }
      case 16:
        ((EventSink) state1).post((DataEvent) obj);
        return;
      case 17: {
        // Installs the new color adjuster in the edit state before refreshing, so the preview is
        // redrawn with it.
        SinglePhotoActivity activity = (SinglePhotoActivity) state1;
        activity.editState.colorAdjuster = (ColorAdjuster) obj;
        activity.refreshPreview(null, false);
        return;
      }
      case 18: {
        // Settle-animation step. While the drag helper keeps settling, this same runnable is
        // posted again for the next animation frame on the view in obj.
        DragHelper dragHelper = ((SwipeDismissBehavior) state1).a;
        // The loop ends once the helper is null or continueSettling() returns false.
        if (dragHelper != null && dragHelper.continueSettling()) {
          ((View) obj).postOnAnimation(this);
        }
        return;
      }
      case 19: {
        // Runs the worker's method and settles the future with its return value. Any Throwable,
        // including errors, goes to setException instead.
        SettableResult future = (SettableResult) obj;
        try {
          future.set(((Worker) state1).c());
        } catch (Throwable e) {
          future.setException(e);
        }
        return;
      }
      case 20: {
        ConsentHandler handler = (ConsentHandler) obj;
        Bundle bundle = (Bundle) state1;
        SettingsStore store = handler.store;
        // The store applies the bundle through a MultiTask, and the listener is notified only when
        // that call returns true.
        if ((Boolean) store.call(new MultiTask(9, store, bundle))) {
          handler.listener.notifyChanged();
        }
        return;
      }
      case 21: {
        // Unpacks the event record and passes its source, payload and label to the forwarder's
        // receiver.
        EventForwarder forwarder = (EventForwarder) obj;
        EventRecord record = (EventRecord) state1;
        EventReceiver receiver = forwarder.receiver;
        String label = (String) record.label;
        receiver.onEvent(record.source, record.payload, label);
        return;
      }
      case 22: {
        // Error resolution for a failed connection. Nothing happens unless the helper has been
        // started.
        if (((ErrorResolutionHelper) state1).started) {
          ConnectionResult result = ((FailedConnection) obj).result;
          boolean hasResolution = result.b != 0 && result.c != null;
          ErrorResolutionHelper helper = (ErrorResolutionHelper) state1;
          if (hasResolution) {
            androidx.fragment.app.o fragment = helper.lifecycleFragment;
            Activity activity = helper.getActivity();
            PendingIntent resolution = result.c;
            Checks.notNull(resolution);
            int clientId = ((FailedConnection) obj).clientId;
            int unused = GoogleApiActivity.b;
            // The resolution's pending intent and the failing client id travel to
            // GoogleApiActivity as extras. It is launched for result with request code 1 from the
            // lifecycle fragment.
            Intent intent = new Intent(activity, GoogleApiActivity.class);
            intent.putExtra("pending_intent", resolution);
            intent.putExtra("failing_client_id", clientId);
            intent.putExtra("notify_manager", false);
            fragment.startActivityForResult(intent, 1);
          } else {
            Activity activity = helper.getActivity();
            int errorCode = result.b;
            // If no resolution intent exists for the error code, the update-in-progress case and
            // plain failure reporting are handled below.
            if (helper.availability.getErrorResolutionIntent(null, errorCode, activity) != null) {
              ErrorResolutionHelper current = (ErrorResolutionHelper) state1;
              Activity currentActivity = current.getActivity();
              LifecycleHost host = current.lifecycleFragment;
              int code = result.b;
              ErrorResolutionHelper listener = (ErrorResolutionHelper) state1;
              // The helper itself is passed as the dialog's listener.
              current.availability.showErrorDialog(currentActivity, host, code, listener);
            } else {
              int code = result.b;
              ErrorResolutionHelper current = (ErrorResolutionHelper) state1;
              if (code == 18) {
                // Play services are being updated: show a progress dialog until the package is added again.
                Activity currentActivity = current.getActivity();
                // An indeterminate large spinner is the dialog's only content besides the message.
                ProgressBar bar = new ProgressBar(currentActivity, null, android.R.attr.progressBarStyleLarge);
                bar.setIndeterminate(true);
                bar.setVisibility(0);
                AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);
                builder.setView(bar);
                builder.setMessage(ErrorStrings.getMessage(currentActivity, 18));
                builder.setPositiveButton("", null);
                AlertDialog dialog = builder.create();
                PlayServicesAvailability.showDialogFragment(currentActivity, dialog, "GooglePlayServicesUpdatingDialog", current);
                ErrorResolutionHelper latest = (ErrorResolutionHelper) state1;
                Context applicationContext = latest.getActivity().getApplicationContext();
                // The task built here from this runnable and the dialog is what the package
                // receiver runs once a package is added.
                DelegateTask onUpdated = new DelegateTask(11, this, dialog);
                // The package scheme is required for ACTION_PACKAGE_ADDED broadcasts to match the
                // filter.
                IntentFilter filter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
                filter.addDataScheme("package");
                PackageAddedReceiver receiver = new PackageAddedReceiver(onUpdated);
                // From API 33 the receiver is registered with an explicit flag argument, and
                // earlier releases use the two-argument call.
                int sdk = Build.VERSION.SDK_INT;
                if (sdk >= 33) {
                  applicationContext.registerReceiver(receiver, filter, sdk < 33 ? 0 : 2);
                } else {
                  applicationContext.registerReceiver(receiver, filter);
                }
                // The receiver keeps the context it was registered with so it can unregister
                // itself later.
                receiver.context = applicationContext;
                // If the update has already ended by this point, the state is cleared at once: the
                // failing result is reset, message 3 goes to the API manager's handler, the dialog
                // is dismissed and the receiver is unregistered.
                if (!PlayServicesUtil.isUpdating(applicationContext)) {
                  ErrorResolutionHelper owner = (ErrorResolutionHelper) state1;
                  owner.failingResult.set(null);
                  Handler handler = owner.apiManager.handler;
                  handler.sendMessage(handler.obtainMessage(3));
                  if (dialog.isShowing()) {
                    dialog.dismiss();
                  }
                  // Unregistering and nulling the context under the receiver's lock ensures it is
                  // unregistered at most once, even if its own callback races with this code.
                  synchronized (receiver) {
                    Context registered = receiver.context;
                    if (registered != null) {
                      registered.unregisterReceiver(receiver);
                    }
                    receiver.context = null;
                  }
                }
              } else {
                // Any other error code clears the pending failure and reports the result and
                // client id to the API manager.
                int clientId = ((FailedConnection) obj).clientId;
                current.failingResult.set(null);
                current.apiManager.reportFailure(result, clientId);
              }
            }
          }
        }
        return;
      }
      case 23: {
        // Timeout path for an async billing call. The timeout is recorded on the connection with
        // code 3 and the EXECUTE_ASYNC_TIMEOUT reason, then the same result goes to the listener.
        BillingConnection connection = (BillingConnection) obj;
        BillingListener listener = (BillingListener) state1;
        BillingReason reason = BillingReason.EXECUTE_ASYNC_TIMEOUT;
        BillingResultInfo timeout = BillingResults.SERVICE_TIMEOUT;
        connection.reportResult(3, timeout, reason);
        listener.onResult(timeout);
        return;
      }
      case 24: {
        ErrorResolutionHelper helper = (ErrorResolutionHelper) obj;
        LifecycleState state = (LifecycleState) state1;
        // Replays the lifecycle up to state.stage. For example, stage 3 gives onCreate, then
        // onStart with started set, then onResume. Stage 4 adds onStop, stage 5 onDestroy. Stage 0
        // does nothing.
        if (state.stage > 0) {
          Bundle saved = (Bundle) state.savedState;
          // Saved state is read from the helper's own sub-bundle. When no state was saved,
          // onCreate receives null.
          helper.onCreate(saved != null ? saved.getBundle("ConnectionlessLifecycleHelper") : null);
        }
        if (state.stage >= 2) {
          helper.started = true;
          helper.onStart();
        }
        if (state.stage >= 3) {
          helper.onResume();
        }
        if (state.stage >= 4) {
          helper.onStop();
        }
        if (state.stage >= 5) {
          helper.onDestroy();
        }
        return;
      }
      case 25: {
        DelegateTask task = (DelegateTask) obj;
        BillingResultInfo result = (BillingResultInfo) state1;
        // Any Throwable from the setup listener is caught and logged, so a faulty listener cannot
        // break the thread running this task.
        try {
          ((BillingConnection) task.target).setupListener.onSetupFinished(result);
        } catch (Throwable e) {
          BillingLog.warn("BillingClient", "Exception calling onBillingSetupFinished.", e);
        }
        return;
      }
      case 26: {
        Callable callable = (Callable) obj;
        TaskCompletion completion = (TaskCompletion) state1;
        Object result;
        try {
          // Runs the callable and settles the completion exactly once, with the result or with an
          // exception.
          result = callable.call();
        } catch (MlKitException e) {
          completion.setException(e);
          return;
        } catch (Exception e) {
          // Non-ML Kit exceptions are wrapped in an MlKitException with code 13 and the original
          // as cause. ML Kit exceptions pass through unchanged.
          completion.setException(new MlKitException(13, e, "Internal error has occurred when executing ML Kit tasks"));
          return;
        }
        completion.setResult(result);
        return;
      }
      case 27:
        // The listener runs while the queue's lock is held, so it is serialized with any other
        // code that synchronizes on that lock.
        synchronized (((TaskQueue) state1).lock) {
          ((CompletionListener) ((TaskQueue) state1).listener).onComplete((CompletedTask) obj);
        }
        return;
      case 28: {
        // Answers a session id request through the receiver.
        ResultReceiver receiver = (ResultReceiver) obj;
        ServiceComponent component = (AnalyticsFrontend) state1;
        SessionComponent sessionComponent = ((AnalyticsService) component.service).sessionComponent;
        AnalyticsService.ensureComponentInitialized(sessionComponent);
        AnalyticsService service = (AnalyticsService) sessionComponent.service;
        PersistedState storage = service.storage;
        AnalyticsService.ensureInitialized(storage);
        Long sessionId;
        // Without analytics storage consent the id is never read and the receiver gets null.
        if (!storage.getConsent().isGranted(ConsentType.ANALYTICS_STORAGE)) {
          AnalyticsLog log = service.logger;
          AnalyticsService.ensureLogInitialized(log);
          log.verboseLog.log("Analytics storage consent denied; will not get session id");
          sessionId = null;
        } else {
          AnalyticsService.ensureInitialized(storage);
          // An expired session or a stored id of 0 also yields null. For example, a live session
          // with stored id 42 returns 42.
          if (!storage.isSessionExpired(System.currentTimeMillis())) {
            AnalyticsService.ensureInitialized(storage);
            if (storage.sessionId.get() != 0L) {
              AnalyticsService.ensureInitialized(storage);
              sessionId = storage.sessionId.get();
            } else {
              sessionId = null;
            }
          } else {
            sessionId = null;
          }
        }
        if (sessionId != null) {
          AnalyticsUtils utils = ((AnalyticsService) component.service).utils;
          AnalyticsService.ensureInitialized(utils);
          // A found id goes back through the utils helper, which places it in the reply to the
          // receiver.
          utils.returnLong(receiver, sessionId);
        } else {
          // A missing id is answered with a null bundle, so the caller still gets a reply.
          try {
            receiver.send(null);
          } catch (RemoteException e) {
            AnalyticsLog log = ((AnalyticsService) component.service).logger;
            AnalyticsService.ensureLogInitialized(log);
            // A RemoteException while replying is logged rather than thrown.
            log.errorLog.logWithArg("getSessionId failed with exception", e);
          }
        }
        return;
      }
      default: {
        // Every id not matched above lands here and applies a proposed DMA consent setting.
        ServiceComponent component = (AnalyticsFrontend) state1;
        AnalyticsService service = (AnalyticsService) component.service;
        PersistedState storage = service.storage;
        AnalyticsLog log = service.logger;
        AnalyticsService.ensureInitialized(storage);
        storage.checkOnWorkerThread();
        storage.checkOnWorkerThread();
        // The stored setting is parsed from shared preferences, and the proposal is compared
        // against its source.
        DmaConsent stored = DmaConsent.parse(storage.getPreferences().getString("dma_consent_settings", null));
        DmaConsent proposed = (DmaConsent) obj;
        int source = proposed.source;
        // The proposal is saved only when its source may override the stored source. Otherwise it
        // is ignored with a warning naming the proposed source.
        if (ConsentPrecedence.canOverride(source, stored.source)) {
          SharedPreferences.Editor editor = storage.getPreferences().edit();
          editor.putString("dma_consent_settings", proposed.serialized);
          // apply() writes the preference asynchronously, so this code doesn't block on disk.
          editor.apply();
          AnalyticsService.ensureLogInitialized(log);
          log.debugLog.logWithArg("Setting DMA consent(FE)", proposed);
          AnalyticsService current = (AnalyticsService) component.service;
          // A connected remote service gets a consent sync task. Otherwise a send request is built
          // and queued only if the client reports it can send.
          if (current.getRemoteService().isConnected()) {
            RemoteServiceClient client = current.getRemoteService();
            client.checkOnWorkerThread();
            client.checkInitialized();
            client.runWhenReady(new ConsentSyncTask(client, 1));
          } else {
            RemoteServiceClient client = current.getRemoteService();
            client.checkOnWorkerThread();
            client.checkInitialized();
            if (client.canSend()) {
              ServiceRequest request = client.createRequest(false);
              client.runWhenReady(new ConsentSendTask(client, request, 1));
            }
          }
        } else {
          AnalyticsService.ensureLogInitialized(log);
          log.warningLog.logWithArg("Lower precedence consent source ignored, proposed source", source);
        }
        return;
      }
    }
  }

  @Override
  public String toString() {
    // Only id 0 has a custom string. All other ids fall back to Object.toString().
    switch (id) {
      case 0: {
        ToStringBuilder builder = new ToStringBuilder(DispatchTask.class.getSimpleName(), 18);
        BillingOverrideCallback callback = (BillingOverrideCallback) state1;
        // A node holding the callback is appended at the builder's tail and becomes the new tail,
        // so the callback is included in the builder's output.
        MultiTask holder = new MultiTask(13, false);
        ((MultiTask) builder.tail).next = holder;
        builder.tail = holder;
        holder.value = callback;
        return builder.toString();
      }
      default:
        return super.toString();
    }
  }

  // Note the swapped order: the first object becomes state1, the second obj.
  public DispatchTask(int id, Object state, Object value, boolean swapped) {
    // Stores value as obj and state as state1 without checks. Null arguments surface only when the
    // chosen case uses them.
    this.id = id;
    obj = value;
    state1 = state;
  }

  /**
   * Unlike the four-argument form, the first object becomes obj and the second becomes state1.
   */
  public DispatchTask(int id, Object value, Object state) {
    this.id = id;
    obj = value;
    state1 = state;
  }

  /**
   * Builds the permission result task (id 4). The permissions array is not kept, because case 4
   * needs only the request and the grant codes.
   */
  public DispatchTask(PermissionRequest request, String[] permissions, int[] grantResults) {
    id = 4;
    this.obj = request;
    this.state1 = grantResults;
  }

  /**
   * Builds the settle task (id 18). The view is kept in obj so the task can re-post itself on that
   * view.
   */
  public DispatchTask(SwipeDismissBehavior behavior, View view, boolean unused) {
    id = 18;
    this.state1 = behavior;
    this.obj = view;
  }

  /**
   * Builds the email check result task (id 1). The email string is not stored, because case 1 uses
   * only the result and the callback's view.
   */
  public DispatchTask(CallbackRunnable callback, EmailCheckResult result, String email) {
    id = 1;
    this.obj = result;
    this.state1 = callback;
  }
}
