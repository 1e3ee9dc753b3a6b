/*
 * Runnable that carries a type code and a target object and, when run, performs one fixed action
 * on that target. The actions include billing timeouts and disconnects, view and input-method
 * updates, menu rebuilding, draining ordered task queues, running a worker, and wake-lock and RPC
 * timeouts. The target's real class differs per code and is fixed only by the cast in each case,
 * so the code and target must match. Every code outside 0 to 28 goes to the default asynchronous
 * billing-timeout branch.
 */
package unnamed;

import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.viewpager.widget.ViewPager;
import androidx.work.Worker;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.dordanor.Album.VoiceRecordingView;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.SlidingImageView;
import com.dordanor.colorize.R;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.Level;

public final class RunnableTask implements Runnable {
	/**
	 * Selects the action in run. Values 0 to 28 each have a case; all others use the default
	 * branch.
	 */
	public final int type;
	/**
	 * Object the action works on. Its expected class depends on type.
	 */
	public final Object target;
	@Override
	public final void run() {
		int i = this.type;
		switch (i) {
			case 28: {
				TaggedDispatcher dispatcher = (TaggedDispatcher) this.target;
				// A throw from the disconnect listener is caught and logged, so it does not escape
				// run.
				try {
					((BillingServiceClient) dispatcher.client).stateListener.onBillingServiceDisconnected();
				} catch (Throwable th) {
					BillingLog.warn("BillingClient", "Exception calling onBillingServiceDisconnected.", th);
				}
				return;
			}
			// Timeout for a client call: the failure is recorded on the client with code 4, and
			// then the timeout outcome is delivered through ResultListener.
			case 27: {
				((BillingServiceClient) this.target).recordFailure(4, BillingResults.SERVICE_TIMEOUT, BillingErrorReason.EXECUTE_ASYNC_TIMEOUT);
				ResultListener.deliver(BillingResults.SERVICE_TIMEOUT);
				return;
			}
			default: {
				AsyncBillingTask task = (AsyncBillingTask) this.target;
				BillingServiceClient billingClient = task.client;
				// The connection state is reset to 0 before the failure is recorded, and the task
				// is then completed with the same timeout outcome.
				billingClient.setConnectionState(0);
				BillingOutcome outcome = BillingResults.SERVICE_TIMEOUT;
				billingClient.recordOperationFailure(task.operation, outcome, BillingErrorReason.EXECUTE_ASYNC_TIMEOUT);
				task.complete(outcome);
				return;
			}
			case 0: {
				((ViewGroup) this.target).setNestedScrollingEnabled(true);
				return;
			}
			case 1: {
				((MotionLayout) this.target).p1.a();
				return;
			}
			case 2: {
				((FormEditText) this.target).bumpWrapper.refresh();
				return;
			}
			case 3: {
				// Rethrows the stored Throwable wrapped in a RuntimeException, so it surfaces on
				// whichever thread runs this task.
				throw new RuntimeException((Throwable) this.target);
			}
			case 4: {
				SearchView.SearchAutoComplete autoComplete = (SearchView.SearchAutoComplete) this.target;
				// The keyboard is requested only while the flag is set. Clearing the flag makes
				// later runs do nothing until something sets it again.
				if (autoComplete.f) {
					InputMethodManager inputMethodManager = (InputMethodManager) autoComplete.getContext().getSystemService("input_method");
					inputMethodManager.showSoftInput(autoComplete, 0);
					autoComplete.f = false;
				}
				return;
			}
			case 5: {
				// If the drain fails with an Error, the executor is set back to IDLE under the
				// queue lock and the Error is rethrown. RuntimeExceptions from the tasks never
				// reach here, because drainQueue catches them.
				try {
					drainQueue();
					return;
				} catch (Error e) {
					synchronized (((OrderedExecutor) this.target).queue) {
						((OrderedExecutor) this.target).state = ExecutorState.IDLE;
					}
					throw e;
				}
			}
			case 6: {
				SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity) ((PhotoViewCallback) this.target).owner;
				// In mini-app mode, the frame bitmap is not marked as changed.
				if (!singlePhotoActivity.isMiniApp) {
					singlePhotoActivity.frameRecycler.setBitmapChanged(true);
					return;
				}
				return;
			}
			// 8 is View.GONE, so this hides the overlay container.
			case 7:
				((SinglePhotoActivity) ((FadeListener) this.target).target).overlayContainer.setVisibility(8);
				return;
			case 8: {
				((SlidingImageView) this.target).invalidate();
				return;
			}
			case 9: {
				((StaggeredGridLayoutManager) this.target).E0();
				return;
			}
			case 10: {
				// Runs queued tasks until none is ready; on failure the runner is handed back to the executor.
				while (true) {
					TaskScheduler scheduler = (TaskScheduler) this.target;
					ScheduledTask task;
					// The next task is taken under the scheduler's lock but run outside it, so
					// other threads can keep taking tasks meanwhile.
					synchronized (scheduler) {
						task = scheduler.nextTask();
					}
					if (task == null) {
						return;
					}
					ScheduledQueue queue = task.queue;
					queue.getClass();
					// Timing is measured only when FINE logging is on. Otherwise nanoTime holds -1
					// and is never read.
					boolean isLoggable = TaskScheduler.LOGGER.isLoggable(Level.FINE);
					long nanoTime;
					if (isLoggable) {
						nanoTime = System.nanoTime();
						TaskLog.log(task, queue, "starting");
					} else {
						nanoTime = -1;
					}
					try {
						TaskScheduler.runTask((TaskScheduler) this.target, task);
					} catch (Throwable th) {
						// When a task throws, this runner is resubmitted to the executor before
						// the throwable is rethrown. The remaining tasks are then handled by
						// another run while this thread ends with the error.
						try {
							((ThreadPoolExecutor) ((TaskScheduler) this.target).backend.executor).execute(this);
							throw th;
						} finally {
							if (isLoggable) {
								TaskLog.log(task, queue, "failed a run in ".concat(TaskLog.formatDuration(System.nanoTime() - nanoTime)));
							}
						}
					}
					if (isLoggable) {
						TaskLog.log(task, queue, "finished run in ".concat(TaskLog.formatDuration(System.nanoTime() - nanoTime)));
					}
				}

			}
			case 11: {
				// Simulates a click on the layout's inner view and skips its drawable transitions
				// to the current state.
				View view = ((TextInputLayout) this.target).c.g;
				view.performClick();
				view.jumpDrawablesToCurrentState();
				return;
			}
			case 12: {
				((Toolbar) this.target).showOverflowMenu();
				return;
			}
			case 13: {
				MenuCallback menuCallback = (MenuCallback) this.target;
				Window.Callback callback = menuCallback.windowCallback;
				Menu menu = menuCallback.getMenu();
				PanelMenu panelMenu = menu instanceof PanelMenu ? (PanelMenu) menu : null;
				// Item updates are suspended while the menu is rebuilt and resumed in finally,
				// even if a callback throws.
				if (panelMenu != null) {
					panelMenu.suspendItemUpdates();
				}
				try {
					menu.clear();
					// If the window callback declines to create or prepare panel 0, the menu is
					// left empty.
					if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
						menu.clear();
					}
					return;
				} finally {
					if (panelMenu != null) {
						panelMenu.resumeItemUpdates();
					}
				}
			}
			case 14: {
				View view2 = (View) this.target;
				view2.requestFocus();
				InputMethodManager inputMethodManager2 = (InputMethodManager) view2.getContext().getSystemService("input_method");
				inputMethodManager2.showSoftInput(view2, 0);
				return;
			}
			case 15:
				((DragController) this.target).setDragState(0);
				return;
			case 16: {
				ViewPager viewPager = (ViewPager) this.target;
				viewPager.setScrollState(0);
				viewPager.p();
				return;
			}
			case 17: {
				// The dialog's confirm action is a MultiTaskRunner built with code 29 and this
				// task. The dialog is shown under the tag ask_to_delete_tag.
				new PopupFragment(R.drawable.main_delete, "Delete audio recording?", null,
						"Delete", "Cancel", new MultiTaskRunner(29, this), null)
						.showDialog(((RecordingPanel) this.target).host.fragmentManager.getSupportFragmentManager(), "ask_to_delete_tag");
				return;
			}
			case 18: {
				// Recording stops on its own after a minute; otherwise the shown time is updated.
				VoiceRecordingView voiceRecordingView = (VoiceRecordingView) this.target;
				int elapsed = voiceRecordingView.elapsedSeconds;
				if (elapsed >= 60) {
					voiceRecordingView.stopRecording();
					return;
				}
				// Example: at 42 elapsed seconds, the time view shows 42, but only if a recorder
				// or player exists.
				if (voiceRecordingView.recorder != null || voiceRecordingView.player != null) {
					VoiceRecordingView.showTime(voiceRecordingView.elapsedTimeView, elapsed);
				}
				return;
			}
			case 19: {
				Worker worker = (Worker) this.target;
				try {
					// Either the work result or the thrown Throwable settles the worker's future,
					// so the future always gets an outcome.
					WorkResult result = worker.doWork();
					worker.mFuture.set(result);
				} catch (Throwable th3) {
					worker.mFuture.setException(th3);
				}
				return;
			}
			case 20: {
				CallbackRegistry callbackRegistry = (CallbackRegistry) this.target;
				synchronized (callbackRegistry) {
					// The callbacks are copied into a new set under the registry lock before
					// iterating. An empty registry returns with no effect.
					Iterator it = new HashSet<>(callbackRegistry.callbacks).iterator();
					if (it.hasNext()) {
						if (it.next() == null) {
							throw null;
						}
						throw new ClassCastException();
					}
				}
				return;
			}
			case 21: {
				ListenerRegistry listenerRegistry = (ListenerRegistry) this.target;
				synchronized (listenerRegistry) {
					Iterator it2 = new HashSet<>(listenerRegistry.listeners).iterator();
					if (it2.hasNext()) {
						if (it2.next() == null) {
							throw null;
						}
						throw new ClassCastException();
					}
				}
				return;
			}
			case 22:
				((ClientConnection) this.target).resume();
				return;
			case 23: {
				ApiClient client = ((ClientConnection) ((AppComponentHolder) this.target).connection).client;
				// The message is the client's class name followed by the signed-out text.
				client.disconnect(client.getClass().getName().concat(" disconnecting because it was signed out."));
				return;
			}
			case 24:
				((SignInBridge) this.target).callback.reportResult(new ConnectionResult(4, null, null));
				return;
			case 25: {
				TimedWakeLock wakeLock = (TimedWakeLock) this.target;
				synchronized (wakeLock.lock) {
					// Held state is checked again after the timeouts are cancelled. If the lock is
					// still held, the count is forced to 1 so a single releaseNow drops it
					// completely.
					if (wakeLock.isHeld()) {
						Log.e("WakeLock", String.valueOf(wakeLock.tag).concat(" ** IS FORCE-RELEASED ON TIMEOUT **"));
						wakeLock.cancelTimeouts();
						if (wakeLock.isHeld()) {
							wakeLock.heldCount = 1;
							wakeLock.releaseNow();
						}
					}
				}
				return;
			}
			case 26: {
				// Logs only when fail accepts the timeout exception by returning true; a false
				// result returns quietly.
				if (((ResultSink) this.target).fail(new IOException("TIMEOUT"))) {
					Log.w("Rpc", "No response");
					return;
				}
				return;
			}
		}
	}

	// Runs queued tasks one after another until the queue is empty or another worker is already running.
	public void drainQueue() {
		// Tracks whether any task left the thread interrupted, so the finally block can restore
		// that status for the caller.
		boolean interrupted = false;
		boolean started = false;
		try {
			while (true) {
				Runnable runnable;
				synchronized (((OrderedExecutor) this.target).queue) {
					// The first pass claims the executor: if another drain is RUNNING it returns
					// at once, otherwise it increments runCount and marks RUNNING. Later passes
					// skip this step.
					if (!started) {
						OrderedExecutor executor = (OrderedExecutor) this.target;
						if (executor.state == ExecutorState.RUNNING) {
							return;
						}
						executor.runCount += 1L;
						executor.state = ExecutorState.RUNNING;
						started = true;
					}
					runnable = (Runnable) ((OrderedExecutor) this.target).queue.poll();
					// IDLE is set under the same lock as the poll that found the queue empty.
					if (runnable == null) {
						((OrderedExecutor) this.target).state = ExecutorState.IDLE;
						return;
					}
				}
				// Interrupt status is cleared before each task so it does not carry into the next
				// one. It is restored in finally if any task set it.
				interrupted |= Thread.interrupted();
				try {
					runnable.run();
				} catch (RuntimeException e) {
					DebugLog.logError("SequentialExecutor", "Exception while executing runnable " + runnable, e);
				}
			}
		} finally {
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	public RunnableTask(Object owner, com.google.android.play.core.assetpacks.bs source, int type) {
		this.type = type;
		this.target = owner;
	}
	
	public RunnableTask(int type, Object owner) {
		this.type = type;
		this.target = owner;
	}
	/**
	 * Builds a type 27 timeout task whose target is the client.
	 */
	public RunnableTask(BillingServiceClient client, ResultListener listener, AssetFailureCallback callback) {
		this.type = 27;
		this.target = client;
		
	}
}
