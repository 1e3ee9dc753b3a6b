/*
 * Runs one of several deferred jobs, chosen by the kind its constructor set, with primary,
 * secondary, flag and target holding different objects per kind. Kind 0 resumes the camera and
 * then builds a colorization rating overlay, finishes editing or shows a fallback photo. Kind 1
 * processes a cloud-message broadcast intent and always finishes the pending broadcast. Kind 2
 * fetches all user properties into a shared reference and notifies waiters. Kinds 3, 4 and any
 * other value send a user property, an event or a conditional property through the client's
 * service, or log and discard when no service is bound.
 */
package unnamed;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.firebase.iid.FirebaseInstanceIdReceiver;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.colorize.R;

import java.lang.ref.SoftReference;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class EventTask implements Runnable {
	/**
	 * Branch selector for run; constructors fix it to 0, 1, 2 or 5 or take it as an argument, and
	 * any value outside 0 to 4 runs the conditional-property branch.
	 */
	public final int kind;
	/**
	 * The rated photo for kind 0, the broadcast intent for 1, the result reference for 2 and the
	 * session key for the send kinds.
	 */
	public final Object primary;
	/**
	 * The fallback photo for kind 0, the context for 1, the session key for 2, and the record or
	 * property to send otherwise.
	 */
	public final Object secondary;
	/**
	 * For kind 0 it picks the feedback path over the fallback photo, for 1 whether the result code
	 * is set, for 2 it is passed to the fetch, and for send kinds true replaces the payload with
	 * null.
	 */
	public final boolean flag;
	/**
	 * Runnable holder for kind 0, pending broadcast result for kind 1, measurement client
	 * otherwise.
	 */
	public final Object target;

	/**
	 * Builds a kind 5 task, which run handles in its default branch as a conditional property
	 * send.
	 */
	public EventTask(MeasurementClient client, SessionKey key, boolean flag, ConditionalProperty property) {
		this.kind = 5;
		this.primary = key;
		this.flag = flag;
		this.secondary = property;
		// A null client fails here at construction instead of later inside run.
		Objects.requireNonNull(client);
		this.target = client;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				BaseApplication app = BaseApplication.instance;
				// Sent first on every kind 0 run, before any branch is chosen.
				BroadcastHub.of(app).send(new Intent("CameraUtils.CameraResume"));
				ResultScreen screen = (ResultScreen) ((MultiTaskRunnable) target).controller;
				// With flag false no overlay is built: the current overlay is cleared and the
				// secondary photo is shown instead.
				if (flag) {
					if (screen.feedbackEnabled) {
						Photo photo = (Photo) primary;
						ColorizeResultScreen result = (ColorizeResultScreen) screen;
						Activity activity = result.activity;
						// The feedback screen is inflated with no parent; its root is later handed
						// to the photo view as the overlay.
						BindingHolder binding = BindingHolder.inflate(activity.getLayoutInflater(), null);
						ImageCompareView compareView = (ImageCompareView) binding.content;
						((MaterialToolbar) binding.toolbar).setNavigationOnClickListener(new ClickAction(4, result, photo));
						TextView doneButton = (TextView) binding.label;
						doneButton.setText(Strings.localize("Done"));
						doneButton.setVisibility(0);
						doneButton.setOnClickListener(new ClickHandler(8, result));
						LayoutInflater inflater = activity.getLayoutInflater();
						RelativeLayout root = (RelativeLayout) binding.root;
						View rateView = inflater.inflate(R.layout.rate_colorization, root, false);
						root.addView(rateView);
						// missingId always holds the ID about to be looked up, so a null lookup
						// leaves it naming the absent view; if like is missing, for instance, the
						// message names R.id.like.
						int missingId = R.id.dont_like;
						View dislikeButton = (AppCompatImageView) Views.find(rateView, R.id.dont_like);
						if (dislikeButton != null) {
							missingId = R.id.like;
							View likeButton = (AppCompatImageView) Views.find(rateView, R.id.like);
							if (likeButton != null) {
								missingId = R.id.like_group;
								Group group = (Group) Views.find(rateView, R.id.like_group);
								if (group != null) {
									missingId = R.id.text;
									TextView label = (TextView) Views.find(rateView, R.id.text);
									if (label != null) {
										ConstraintLayout layout = (ConstraintLayout) rateView;
										BindingHolder rating = new BindingHolder(dislikeButton, likeButton, group, label);
										label.setText(Strings.localize("Rate this colorization"));
										likeButton.setOnClickListener(new RatingClickListener(rating, 0));
										dislikeButton.setOnClickListener(new RatingClickListener(rating, 1));
										Analytics.logEvent("COLORIZE_FEEDBACK_SHOWN");
										// Margins are read as left, top, right, bottom; top and
										// bottom are reduced by the root's padding, so margins[1]
										// = 120 with top padding 24 gives the compare view a top
										// margin of 96.
										if (result.margins != null) {
											ViewGroup.MarginLayoutParams layoutParams = (RelativeLayout.LayoutParams) compareView.getLayoutParams();
											int[] margins = result.margins;
											int left = margins[0];
											int top = margins[1] - root.getPaddingTop();
											layoutParams.setMargins(left, top, result.margins[2], result.margins[3] - root.getPaddingBottom());
										}
										compareView.setImage1Bitmap(result.firstBitmap);
										compareView.setImage2Bitmap(result.secondBitmap);
										compareView.refresh();
										// A clickable root consumes touches, so taps on the
										// overlay do not reach the views behind it.
										root.setClickable(true);
										screen.photoView.setOverlayView(root);
										InsetsHelper.apply(root, 519);
										WeakHashMap viewTags = ViewTags.cache;
										// Requests an insets pass now that the overlay root is
										// attached, so it receives window insets in its new place.
										root.requestApplyInsets();
										// Returning here is the only way past the failure below
										// once feedback is enabled.
										return;
									}
								}
							}
						}
						// Reached only when one of the four rating views was not found.
						Failures.raise("Missing required view with ID: ".concat(rateView.getResources().getResourceName(missingId)));
					} else {
						screen.photoView.finishEditing(true);
						screen.photoView.setOverlayView(null);
					}
				} else {
					screen.photoView.setOverlayView(null);
					screen.photoView.showPhoto((Photo) secondary);
				}
				return;
			}
			case 1: {
				// The result's finish in the finally block runs however processing ends, including
				// on an exception.
				Intent intent = (Intent) primary;
				Context context = (Context) secondary;
				BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) target;
				try {
					Parcelable parcelableExtra = intent.getParcelableExtra("wrapped_intent");
					Intent wrapped;
					// A wrapped extra of any other type, or none at all, sends processing to the
					// extras path.
					if (parcelableExtra instanceof Intent) {
						wrapped = (Intent) parcelableExtra;
					} else {
						wrapped = null;
					}
					int resultCode;
					if (wrapped != null) {
						resultCode = FirebaseInstanceIdReceiver.a(wrapped);
					} else {
						Bundle extras = intent.getExtras();
						// 500 stays the result when the intent has no extras or the service call
						// throws.
						resultCode = 500;
						if (extras != null) {
							MessageEnvelope message = new MessageEnvelope(intent);
							CountDownLatch latch = new CountDownLatch(1);
							Executor executor = null;
							// The acknowledgement executor is shared through a soft reference and
							// rebuilt under the class lock when absent or cleared, so two
							// broadcasts never build it at once.
							synchronized (FirebaseInstanceIdReceiver.class) {
								SoftReference executorRef = FirebaseInstanceIdReceiver.b;
								if (executorRef != null) {
									executor = (Executor) executorRef.get();
								}
								if (executor == null) {
									LabeledThreadFactory threadFactory = new LabeledThreadFactory("pscm-ack-executor");
									TimeUnit unit = TimeUnit.SECONDS;
									LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
									// One thread with a 60 second keep-alive and core timeout
									// allowed, so the thread ends after a minute idle and the pool
									// can be collected.
									ThreadPoolExecutor pool = new ThreadPoolExecutor(1, 1, 60L, unit, queue, threadFactory);
									pool.allowCoreThreadTimeOut(true);
									executor = Executors.unconfigurableExecutorService(pool);
									FirebaseInstanceIdReceiver.b = new SoftReference<>(executor);
								}
							}
							// The acknowledgement task receives the latch awaited below.
							executor.execute(new TaskRunnable(28, context, message, latch, false));
							try {
								// Blocks until processing completes; its integer becomes the
								// result code.
								resultCode = (Integer) TaskAwait.await(new MessagingClient(context, 1).process(intent));
							} catch (ExecutionException | InterruptedException e) {
								Log.e("FirebaseMessaging", "Failed to send message to service.", e);
							}
							try {
								// Waits at most one second for the latch; a timeout is only logged
								// and leaves the result code as it is.
								if (!latch.await(1000L, TimeUnit.MILLISECONDS)) {
									Log.w("CloudMessagingReceiver", "Message ack timed out");
								}
							} catch (InterruptedException e) {
								Log.w("CloudMessagingReceiver", "Message ack failed: ".concat(e.toString()));
							}
						}
					}
					// The result code is set only when flag is true; finish runs either way.
					if (flag && pendingResult != null) {
						pendingResult.setResultCode(resultCode);
					}
				} finally {
					if (pendingResult != null) {
						pendingResult.finish();
					}
				}
				return;
			}
			case 2: {
				AtomicReference result = (AtomicReference) primary;
				// Holding the reference's monitor is required for the notify in finally, which
				// wakes waiters whether the fetch succeeds, finds no service or throws.
				synchronized (result) {
					try {
						// lets the RemoteException handler compile when the call declares no checked exception
						if (false) {
							throw (RemoteException) null;
						}
						MeasurementClient client = (MeasurementClient) target;
						SessionService service = client.service;
						if (service != null) {
							// On success the fetched properties are stored before the client is
							// marked active.
							result.set(service.fetchAll((SessionKey) secondary, flag));
							client.markActive();
						} else {
							// With no bound service the reference keeps its previous value and
							// only an error is logged.
							MeasurementLog log = ((AppMeasurementProvider) client.host).log;
							AppMeasurementProvider.checkReady(log);
							log.errors.write("Failed to get all user properties; not connected to service");
						}
					} catch (RemoteException e) {
						MeasurementLog log = ((AppMeasurementProvider) ((MeasurementClient) target).host).log;
						AppMeasurementProvider.checkReady(log);
						log.errors.writeWithDetail("Failed to get all user properties; remote exception", e);
					} finally {
						((AtomicReference) primary).notify();
					}
				}
				return;
			}
			case 3: {
				MeasurementClient client = (MeasurementClient) target;
				SessionService service = client.service;
				// Kinds 3, 4 and the default share one shape: log and discard when no service is
				// bound, else send and mark the client active.
				if (service == null) {
					MeasurementLog log = ((AppMeasurementProvider) client.host).log;
					AppMeasurementProvider.checkReady(log);
					log.errors.write("Discarding data. Failed to set user property");
				} else {
					SessionKey key = (SessionKey) primary;
					// flag true sends null in place of the user property; the event and
					// conditional branches below do the same.
					client.send(service, flag ? null : (UserProperty) secondary, key);
					client.markActive();
				}
				return;
			}
			case 4: {
				MeasurementClient client = (MeasurementClient) target;
				SessionService service = client.service;
				if (service == null) {
					MeasurementLog log = ((AppMeasurementProvider) client.host).log;
					AppMeasurementProvider.checkReady(log);
					log.errors.write("Discarding data. Failed to send event to service");
				} else {
					SessionKey key = (SessionKey) primary;
					client.send(service, flag ? null : (EventRecord) secondary, key);
					client.markActive();
				}
				return;
			}
			default: {
				MeasurementClient client = (MeasurementClient) target;
				SessionService service = client.service;
				if (service == null) {
					MeasurementLog log = ((AppMeasurementProvider) client.host).log;
					AppMeasurementProvider.checkReady(log);
					log.errors.write("Discarding data. Failed to send conditional user property to service");
				} else {
					SessionKey key = (SessionKey) primary;
					client.send(service, flag ? null : (ConditionalProperty) secondary, key);
					client.markActive();
				}
				return;
			}
		}
	}

	/**
	 * Kind comes from the caller; run casts the record to a user property for kind 3 and to an
	 * event record for kind 4.
	 */
	public EventTask(MeasurementClient client, SessionKey key, boolean flag, RecordBase record, int kind) {
		this.kind = kind;
		this.primary = key;
		this.flag = flag;
		this.secondary = record;
		this.target = client;
	}

	/**
	 * Kind 2: the fetched properties are written into result, which is also the object notified.
	 */
	public EventTask(MeasurementClient client, AtomicReference result, SessionKey key, boolean flag) {
		this.kind = 2;
		this.primary = result;
		this.secondary = key;
		this.flag = flag;
		this.target = client;
	}

	/**
	 * Kind 1: the pending result becomes target and is finished when run ends.
	 */
	public EventTask(FirebaseInstanceIdReceiver receiver, Intent intent, Context context, boolean flag, BroadcastReceiver.PendingResult pendingResult) {
		this.kind = 1;
		this.primary = intent;
		this.secondary = context;
		this.flag = flag;
		this.target = pendingResult;
	}

	/**
	 * Kind 0: photo is the one rated in the feedback overlay, fallback is shown when flag is
	 * false.
	 */
	public EventTask(MultiTaskRunnable runnable, boolean flag, Photo photo, Photo fallback) {
		this.kind = 0;
		this.flag = flag;
		this.primary = photo;
		this.secondary = fallback;
		this.target = runnable;
	}
}
