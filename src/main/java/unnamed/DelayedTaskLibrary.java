/*
 * Runs one deferred step chosen by kind, casting the shared target to the type that kind expects.
 * The steps cover camera focus and session flushes, pausing a media player, invalidating a
 * capture's view controller, reference counting, fragment-transition completion, surface
 * readiness, dropdown state and the onboarding skip button. Kind 13 is the longest path: it finds
 * a delegate worker by class name, checks the work's constraints, and then either starts the
 * delegate or settles the worker's result as failure or retry. Any kind without its own case falls
 * to the default branch, which refreshes the values of a dispatcher's map.
 */
package unnamed;

// Kinds of DelayedTask that nothing in the built program constructs (library code R8 had merged into it:
// work manager, camera sessions and captures, media players, material text fields and dropdowns,
// coroutines, compose; and the app kind 25, the onboarding demo's skip timer, that no caller creates).
// DelayedTask keeps kinds 2 (a shot's broadcast) and 26 (the face-enhancement demo's overlay); these use
// classes that exist nowhere in the tree, so this file is left out of the build.

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import kotlin.jvm.functions.Function0;
import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import androidx.work.CoroutineWorker;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import com.google.android.material.carousel.CarouselLayoutManager;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.colorize.R;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Timer;

public final class DelayedTaskLibrary implements Runnable {

    /**
     * Typed per kind; a target that does not match its kind throws ClassCastException when run.
     */
    public final Object target;

    public final int kind;

    public DelayedTaskLibrary(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        // Loop position used only by kind 20.
        int index = 0;
        // Kind 25 clears this when the demo has no controller, animation view or thumbnail, and
        // only a cleared value shows the skip button.
        int demoActive = 1;

        Object target = this.target;
        switch (kind) {
            case 0: {
                CameraXActivity param = (CameraXActivity)((ActivityHolder)target).activity;
                int containerViewId = CameraXActivity.containerViewId;
                param.applyFocusMode();
                return;
            }

            case 1: {
                MediaPlayer mp = (MediaPlayer)target;
                // MediaPlayer.pause throws IllegalStateException when the player is in a state
                // that cannot pause; that case is logged as a warning instead of failing the
                // posted task.
                try {
                    mp.pause();
                } catch (IllegalStateException e) {
                    Log.w("CameraXDemoController",
                            "Can't pause media player " + e.getMessage());
                }
                return;
            }

            case 3: {
                ActionDispatcher state = (ActionDispatcher)((SwitchingCallback)target).payload;
                CaptureTask task = (CaptureTask) state.state;

                if (task != null) {
                    ViewController viewController = task.controller;

                    // The main-thread check comes before the controller's flags are read, so this
                    // kind has to run on the main thread.
                    Threads.checkMainThread();
                    boolean isDisposed = viewController.disposed;

                    // Sets invalidated at most once and never for a disposed controller; a null
                    // task does nothing.
                    if (!isDisposed && !viewController.invalidated) {
                        viewController.invalidated = true;
                    }
                }
                return;
            }

            case 4: {
                CameraSession session = (CameraSession)target;
                // The flush happens under the session lock, so code holding the same lock cannot
                // change pending in the middle of it. The finally block clears the list even when
                // flush throws, so a failed batch is not flushed again.
                synchronized (session.lock) {
                    if (!session.pending.isEmpty()) {
                        try {
                            session.flush(session.pending);
                        } finally {
                            session.pending.clear();
                        }
                    }
                }
                return;
            }

            case 5: {
                // Hands each node to its own process method, in the set's insertion order.
                for (PendingNode node : (LinkedHashSet<PendingNode>) target) {
                    node.process(node);
                }
                return;
            }

            case 6: {
                CarouselLayoutManager layoutManager = (CarouselLayoutManager)target;
                layoutManager.p0();
                return;
            }
            case 7: {
                ClearTextIconHandler param = (ClearTextIconHandler)target;
                param.animateEndIcon(true);
                return;
            }

            case 8: {
                ActionDispatcher manager = (ActionDispatcher)target;
                // A class already listed as crashing is skipped entirely. A throw from execute
                // goes to handleThrowable instead of escaping the task.
                if (!CrashReporter.crashingClasses.contains(ActionDispatcher.class)) {
                    try {
                        manager.execute();
                        return;
                    } catch (Throwable t) {
                        CrashReporter.handleThrowable(t, ActionDispatcher.class);
                    }
                }
                return;
            }

            case 9: {
                androidx.fragment.app.Fragment fragment =
                        (PhotoSaveFragment) target;
                // Shows the done icon with "Photo saved!" on the fragment's activity.
                PopupFragment.MessagePopupFragment messagePopup =
                        new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Photo saved!");
                messagePopup.showOn(fragment.getActivity());
                return;
            }

            case 10: {
                PendingAction param =
                        (PendingAction)target;
                // Runs the callback at most once: it is cleared after it returns, and a null
                // callback is skipped.
                Runnable r = param.callback;
                if (r != null) {
                    r.run();
                    param.callback = null;
                }
                return;
            }

            case 11: {
                Refresher refresher = (Refresher)target;
                Refresher.refresh(refresher);
                return;
            }
            case 12: {
                RefCounter counter = (RefCounter)target;

                // Decrements first, then checks the new count. Exactly 0 calls onZero, and a value
                // below 0 reports the count as an error. For example, 1 becomes 0 and notifies the
                // listener, while 0 becomes -1 and is reported.
                counter.count--;
                int count = counter.count;

                if (count <= 0) {
                    if (count >= 0) {
                        counter.listener.onZero();
                    } else {
                        ThrowHelpers.reportError(String.valueOf(counter.count));
                    }
                }
                return;
            }

            case 13: {
                ConstraintTrackingWorker constraintWorker =
                        (ConstraintTrackingWorker)target;

                SettableResult settable = constraintWorker.d;

                // A result that is already cancelled ends the step before any delegate is created.
                if ((settable.value instanceof Cancellation)) {
                    return;
                }

                String delegatedClassName = constraintWorker.getInputData().getString(
                        "androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");

                String tag = TrackingWorkerLog.TAG;
                AppLogger logger = AppLogger.getInstance();

                // A missing or empty class name settles the result as failure.
                if (delegatedClassName == null || delegatedClassName.length() == 0) {
                    logger.error(tag, "No worker to delegate to.");

                    settable = constraintWorker.d;
                    settable.set(new FailureResult());
                    return;
                }

                WorkerBase delegateInstance = constraintWorker.getWorkerFactory().createWorker(
                        constraintWorker.getApplicationContext(), delegatedClassName, constraintWorker.a);

                // Keeps the delegate on the worker, where the start step below reads it back.
                constraintWorker.e = delegateInstance;

                if (delegateInstance == null) {
                    logger.debug(tag, "No worker to delegate to.");

                    settable = constraintWorker.d;
                    settable.set(new FailureResult());
                    return;
                }

                WorkManagerInstance workManagerInstance =
                        WorkManagerInstance.getInstance(constraintWorker.getApplicationContext());

                WorkSpecStore workSpecDao = workManagerInstance.database.workSpecDao();
                String idStr = constraintWorker.getId().toString();

                WorkSpec workSpec = ((Controller) workSpecDao).getWorkSpec(idStr);

                // Without a work spec for this worker's id there are no constraints to check, so
                // the result is failure.
                if (workSpec == null) {
                    settable = constraintWorker.d;
                    settable.set(new FailureResult());
                    return;
                }

                ConstraintsTracker constraintTracker =
                        new ConstraintsTracker(Objects.requireNonNull(workManagerInstance.trackers));

                Dispatcher taskExecutor = ((TaskExecutorImpl) workManagerInstance.taskExecutor).dispatcher;

                CancellableJob constraintsFuture = ConstraintListening.listen(constraintTracker, workSpec,
                        taskExecutor, constraintWorker);

                settable = constraintWorker.d;
                // Once the worker's result settles, a DelayedTask of kind 14 cancels the
                // constraints listener, run on InlineExecutor(5).
                settable.addListener(new DelayedTask(14, constraintsFuture), new InlineExecutor(5));

                // Constraints not met at start lead to a retry result instead of a failure, so the
                // delegate is not started now.
                if (!constraintTracker.areAllConstraintsMet(workSpec)) {
                    logger.debug(tag, "Constraints not met for delegate " +
                            delegatedClassName + ". Requesting retry.");

                    settable = constraintWorker.d;
                    settable.set(new RetryResult());
                    return;
                }

                logger.debug(tag, "Constraints met for delegate " + delegatedClassName);

                try {
                    WorkerBase delegate = constraintWorker.e;
                    // The delegate's future is followed, on the background executor, by a
                    // SharpyDemoArrowTask of kind 4 holding both the worker and that future.
                    PendingFuture delegateFuture = delegate.startWork();

                    delegateFuture.addListener(
                            new SharpyDemoArrowTask(4, constraintWorker, delegateFuture),
                            constraintWorker.getBackgroundExecutor()
                    );

                } catch (Throwable t) {
                    String msg = Texts.concat("Delegated worker ", delegatedClassName,
                            " threw exception in startWork.");
                    // Level 3 equals Log.DEBUG, so the stack trace is logged only when the
                    // logger's level allows debug output.
                    if (logger.level <= 3) {
                        Log.d(tag, msg, t);
                    }

                    Object lock = constraintWorker.b;
                    // Under lock b, flag c chooses the outcome of a throwing delegate: retry when
                    // c is set, failure otherwise.
                    synchronized (lock) {
                        boolean stopped = constraintWorker.c;
                        if (stopped) {
                            logger.debug(tag, "Constraints were unmet, Retrying.");
                            settable = constraintWorker.d;
                            settable.set(new RetryResult());
                        } else {
                            settable = constraintWorker.d;
                            settable.set(new FailureResult());
                        }
                    }
                }
                return;
            }

            case 14: {
                CancellableJob job = (CancellableJob)target;
                job.cancel(null);
                return;
            }
            case 15: {
                CoroutineWorker.b((CoroutineWorker)target);
                return;
            }
            case 16: {
                PlaybackAnalytics handler = (PlaybackAnalytics)target;

                // Event 1028 is sent, stamped with the current event time, before the listeners
                // are released, so they still receive it.
                handler.sendEvent(
                        handler.currentEventTime(),
                        1028,
                        new ListenerCall(25)
                );

                handler.listeners.release();
                return;
            }

            case 17: {
                PlaybackMonitor param2 = (PlaybackMonitor) target;
                // Once elapsedMs reaches 300000 (five minutes), the state is flagged for refresh
                // and the count starts again at 0; below that nothing changes.
                if (param2.elapsedMs >= 300000L) {
                    ((PlaybackState)param2.state.target).needsRefresh = true;
                    param2.elapsedMs = 0L;
                }
                return;
            }
            case 18: {
                ChangeHolder holder = (ChangeHolder)target;
                Function0 supplier = (Function0) holder.action;

                // A null action is skipped.
                if (supplier != null) {
                    supplier.invoke();
                }
                return;
            }

            case 19: {
                ArrayList list =
                        (ArrayList)target;
                ListTasks.run(4, list);
                return;
            }

            case 20: {
                androidx.fragment.app.g transition =
                        (androidx.fragment.app.g)target;

                // Level 2 is Log.VERBOSE, so this message appears only with verbose fragment
                // logging on.
                if (androidx.fragment.app.FragmentManager.isLoggingEnabled(2)) {
                    Log.v("FragmentManager", "Transition for all operations has completed");
                }

                ArrayList ops = transition.c;
                int n = ops.size();
                // Tells every operation of the transition, in list order, that it has completed.
                while (index < n) {
                    Object op = ops.get(index);
                    index++;
                    ((EffectOperation) op).operation.onComplete(transition);
                }
                return;
            }

            case 21: {
                ReleasableResource helper = (ReleasableResource)target;
                helper.close();
                return;
            }

            case 22: {
                SurfaceNotifier param2 = (SurfaceNotifier)target;
                // ready is set before notifyChanged, so anything notified already sees the new
                // state; kind 28 does the same for a SurfaceOwner.
                param2.ready = true;
                param2.notifyChanged();
                return;
            }

            case 23: {
                ToggleTarget param2 = (ToggleTarget)target;
                param2.setActive(false);
                return;
            }

            case 24: {
                CancelableFuture param2 = (CancelableFuture)target;
                param2.cancel(true);
                return;
            }

            case 25: {
                FragmentRef param2 = (FragmentRef)target;

                OnboardingDemoFragment param3 = (OnboardingDemoFragment)param2.owner;

                DemoController controller = param3.demoController;

                if (controller != null) {
                    FancyAnimationView animView = controller.views.animationView;
                    // The demo counts as inactive without a controller, an animation view or its
                    // thumbnail. Only then is the skip button brought to the front and made
                    // visible (0 is View.VISIBLE).
                    if (animView == null || animView.thumbView == null) {
                        demoActive = 0;
                    }
                } else {
                    demoActive = 0;
                }

                View skipBtn = param3.skipView;
                if (skipBtn != null && demoActive == 0) {
                    skipBtn.bringToFront();
                    param3.skipView.setVisibility(0);
                }

                // The timer is cancelled in either case and set to null, so it schedules nothing
                // more; an exception from cancel is ignored.
                Timer t = param3.timer;
                if (t != null) {
                    try {
                        t.cancel();
                    } catch (Exception ignore) {
                        // ignore
                    }
                    param3.timer = null;
                }
                return;
            }

            case 27: {
                DropdownMenuHandler param2 =
                        (DropdownMenuHandler)target;

                // The dropdown's expanded state and pendingTouch both follow whether the popup is
                // showing at this moment.
                boolean isShowing = param2.editText.isPopupShowing();

                param2.setExpanded(isShowing);
                param2.pendingTouch = isShowing;
                return;
            }

            case 28: {
                SurfaceOwner surfaceOwner = (SurfaceOwner)target;
                surfaceOwner.ready = true;
                surfaceOwner.notifyChanged();
                return;
            }

            default: {
                // Any kind without its own case lands here: a null map does nothing, and otherwise
                // every value in it is refreshed.
                ValueMap settings = (ValueMap) (((ActionDispatcher)target).valueMap);
                if (settings != null) {
                    Collection values = settings.values();
                    for (ItemValue timeValue : (java.util.Collection<ItemValue>) values) {
                        timeValue.refresh();
                    }
                }
                return;
            }
        }
    }
}
