/*
 * Runs one of many unrelated small jobs, chosen by taskId, on the target and argument given at
 * construction. Each case casts both objects to the types it needs, so the id and the two objects
 * must match or run throws ClassCastException. Callers such as DelayedDismissRunnable build one
 * with an id and hand it to a handler, executor or thread. Any Throwable raised inside a case
 * leaves run as the same object.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.job.JobParameters;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;

import androidx.camera.core.ImageCaptureException;
import androidx.fragment.app.FragmentActivity;

import com.amazonaws.util.IOUtils;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.StyleGuide$COLOR;
import com.dordanor.colorize.R;
import com.dordanor.ui.ActionButton;
import com.dordanor.ui.LocalizedTextView;

import io.intercom.android.sdk.overlay.OverlayPresenter;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

public final class TaskRunnable3
	implements Runnable
{
	/**
	 * Only 0 to 28 have cases of their own; every other value, negatives included, runs the
	 * default branch.
	 */
	public final int taskId;
	/**
	 * Both objects are typed Object and cast per case; in some cases target is the data and
	 * argument the receiver, as in cases 5 and 7.
	 */
	public final Object target;
	public final Object argument;

	public TaskRunnable3(final int n, final Object target, final Object argument) {
		this.taskId = n;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		try {
			switch (this.taskId) {
				// Replaces the {PRICE} placeholder in the price button's activation text with the
				// purchase price; an unset binding throws through
				// PropertyChecks.throwUninitialized.
				case 0: {
					final InheritorsDialog inheritorsDialog = (InheritorsDialog)this.target;
					final PurchaseDetails purchaseDetails = (PurchaseDetails)this.argument;
					final InheritorsBinding binding = inheritorsDialog.binding;
					if (binding != null) {
						((ActionButton)binding.priceButton).setActivationText((Map)Collections.singletonMap("{PRICE}", purchaseDetails.getPrice()));
						return;
					}
					PropertyChecks.throwUninitialized("binding");
					throw null;
				} 
				// Scrolls the dialog's scroll view downward just far enough to show the whole
				// view, and never scrolls it upward.
				case 1: {
					final InheritorsDialog inheritorsDialog = (InheritorsDialog)this.target;
					final View view = (View)this.argument;
					final InheritorsBinding binding2 = inheritorsDialog.binding;
					if (binding2 == null) {
						PropertyChecks.throwUninitialized("binding");
						throw null;
					}
					int n = ((ScrollView)binding2.scrollView).getPaddingTop();
					if (view == null) {
						throw null;
					}
					// Sum the offsets of the view up to the dialog's root layout.
					View view2 = view;
					// The loop stops when the binding is gone or the root is reached; a view whose
					// chain of parents ends before the root throws NullPointerException.
					while (true) {
						final InheritorsBinding binding3 = inheritorsDialog.binding;
						if (binding3 == null) {
							break;
						}
						if (view2.equals(binding3.root)) {
							break;
						}
						n += view2.getTop();
						final View view3 = (View)view2.getParent();
						if (view3 == null) {
							throw null;
						}
						view2 = view3;
					}
					final InheritorsBinding binding4 = inheritorsDialog.binding;
					if (binding4 == null) {
						PropertyChecks.throwUninitialized("binding");
						throw null;
					}
					// n2 is the scroll offset that puts the view's top at the bottom of the
					// visible area, and n3 adds the view's height and vertical margins so that its
					// bottom edge lines up there instead.
					final int n2 = ((ScrollView)binding4.scrollView).getPaddingBottom() - ((ScrollView)inheritorsDialog.binding.scrollView).getHeight() + n;
					final int n3 = view.getHeight() + ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).topMargin : 0) + ((view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) ? ((ViewGroup.MarginLayoutParams)view.getLayoutParams()).bottomMargin : 0) + n2;
					final InheritorsBinding binding5 = inheritorsDialog.binding;
					if (binding5 == null) {
						PropertyChecks.throwUninitialized("binding");
						throw null;
					}
					final ScrollView scrollView = (ScrollView)binding5.scrollView;
					// Example: paddingTop 10, offsets 500, paddingBottom 10, height 400, view
					// height 100 and margins 8 and 8 give n 510, n2 120 and n3 236; scrollY 50
					// moves to 236, but scrollY 300 stays at 300 because of the outer max.
					scrollView.smoothScrollTo(0, Math.max(0, Math.max(n3, scrollView.getScrollY())));
					return;
				} 
				// Reports the job as done with wantsReschedule false, so the scheduler does not
				// run it again for this call.
				case 2: {
					final JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService)this.target;
					final JobParameters jobParameters = (JobParameters)this.argument;
					jobInfoSchedulerService.jobFinished(jobParameters, false);
					return;
				} 
				case 3: {
					final FieldBinding fieldBinding = (FieldBinding)this.target;
					final PendingEvent pendingEvent = (PendingEvent)this.argument;
					((EventSink)fieldBinding.listener).publish(pendingEvent);
					return;
				} 
				// Delivers the payload only while the enabled flag is set at run time; a null
				// eventData is rejected only when the flag is set.
				case 4: {
					final PendingEvent pendingEvent2 = (PendingEvent)this.target;
					final EventData eventData = (EventData)this.argument;
					if (pendingEvent2.enabled.get()) {
						if (eventData == null) {
							throw null;
						}
						pendingEvent2.sink.accept(eventData.payload);
					}
					return;
				} 
				case 5: {
					final Source source = (Source)this.target;
					((Dispatcher)this.argument).handle(source);
					return;
				} 
				// Skipped entirely once EditTextHandler is in CrashReporter.disabledClasses; views
				// that are not EditText are ignored, and any Throwable from the handler is
				// reported instead of propagated.
				case 6: {
					final View view2 = (View)this.target;
					final EditTextHandler editTextHandler = (EditTextHandler)this.argument;
					if (!CrashReporter.disabledClasses.contains(EditTextHandler.class)) {
						try {
							if (view2 instanceof EditText) {
								editTextHandler.handle(view2);
							}
						} catch (Throwable t) {
							CrashReporter.reportError(t, EditTextHandler.class);
						}
					}
					return;
				} 
				case 7: {
					final ValueResult result = (ValueResult)this.target;
					((Receiver)this.argument).receive(result.getValue());
					return;
				} 
				// Two nested guards: a failure while converting the items is reported against
				// EventsApi, a failure inside sendEvents against FacadeFactory, and disabling
				// either class suppresses its part.
				case 8: {
					final String s = (String)this.target;
					final EventItems eventItems = (EventItems)this.argument;
					final Set<Class<?>> disabledClasses2 = CrashReporter.disabledClasses;
					if (!disabledClasses2.contains(EventsApi.class)) {
						try {
							final FacadeFactory zero_FACTORY = FacadeFactory.ZERO_FACTORY;
							final List list = CollectionUtils2.toList(eventItems);
							if (!disabledClasses2.contains(FacadeFactory.class)) {
								try {
									FacadeFactory.ZERO_FACTORY.sendEvents(EventKind.CUSTOM_APP_EVENTS, s, list);
								} catch (Throwable t2) {
									CrashReporter.reportError(t2, FacadeFactory.class);
								}
							}
						} catch (Throwable t3) {
							CrashReporter.reportError(t3, EventsApi.class);
						}
					}
					return;
				} 
				case 9: {
					OverlayPresenter.f((OverlayPresenter)this.target, (View)this.argument);
					return;
				} 
				case 10: {
					OverlayPresenter.d((OverlayPresenter)this.target, (ViewGroup)this.argument);
					return;
				} 
				// Shows a Saved popup whose dismissal is handled by a DismissHandler that holds
				// the loading dialog and the activity.
				case 11: {
					final LoadingDialogFragment loadingDialogFragment = (LoadingDialogFragment)this.target;
					final FragmentActivity activity = (FragmentActivity)this.argument;
					final PopupFragment.MessagePopupFragment messagePopupFragment = new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Saved");
					messagePopupFragment.onDismissListener = new DismissHandler(loadingDialogFragment, activity);
					messagePopupFragment.showIn(activity);
					return;
				} 
				// A path with no file yet shows a Saving... dialog tagged SAVING and writes the
				// file on a new thread through MultiTaskRunnable2 id 6; an existing file is copied
				// to the gallery, and a failed copy only logs an error.
				case 12: {
					final FragmentActivity activity = (FragmentHost)this.target;
					final String s2 = (String)this.argument;
					final File file = new File(s2);
					if (!file.exists()) {
						final LoadingDialogFragment loadingDialogFragment2 = new LoadingDialogFragment();
						loadingDialogFragment2.setMessage(TextLocalizer.format("Saving..."), true);
						loadingDialogFragment2.show(activity.getSupportFragmentManager(), "SAVING");
						new Thread(new MultiTaskRunnable2(s2, file, loadingDialogFragment2, activity, 6)).start();
					}
					else if (PhotoUtils.saveFileToGallery(file)) {
						// new Handler() binds to the calling thread's Looper, so this branch needs
						// a thread that has one; FragmentActionRunnable id 0 runs 1 ms later.
						new Handler().postDelayed(new FragmentActionRunnable(activity, 0), 1L);
					}
					else {
						Log.e("PhotoUtils", "Error saving image " + s2);
					}
					return;
				} 
				// Blocks the calling thread on an HTTPS request for place autocomplete
				// predictions; any exception, including a body that is not JSON, is logged and
				// shown as an error dialog only if the fragment's activity exists and is not
				// destroyed.
				case 13: {
					final PlaceSearchFragment placeSearchFragment = (PlaceSearchFragment)this.target;
					final String s3 = (String)this.argument;
					try {
						// The query is URL-encoded as UTF-8, and the language comes from the
						// default locale.
						final String encodedInput = URLEncoder.encode(s3, "UTF-8");
						final HttpsURLConnection httpsURLConnection = (HttpsURLConnection)new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?input=" + encodedInput + "&language=" + Locale.getDefault().getLanguage() + "&key=" + "PLACES_API_KEY").openConnection();
						httpsURLConnection.setRequestMethod("POST");
						final JSONObject jsonObject;
						// The connection is disconnected in finally, so it is released even when
						// reading or parsing throws.
						try (InputStream inputStream = httpsURLConnection.getInputStream()) {
							jsonObject = new JSONObject(IOUtils.toString(inputStream));
						} finally {
							httpsURLConnection.disconnect();
						}
						final String string = jsonObject.getString("status");
						// A status other than OK is only logged; the current locations stay as
						// they were and no error dialog appears.
						if (!string.equals("OK")) {
							Log.e("PlacePickerFragment", "fetchPrediction: got status " + string);
						}
						else {
							final JSONArray jsonArray = jsonObject.getJSONArray("predictions");
							final ArrayList<JSONObject> locations = new ArrayList<JSONObject>(jsonArray.length());
							for (int i = 0; i < jsonArray.length(); ++i) {
								locations.add(jsonArray.getJSONObject(i));
							}
							// The list is assigned before PredictionUpdate id 1 is posted, so the
							// update on the handler sees the new predictions.
							placeSearchFragment.locations = locations;
							placeSearchFragment.handler.post(new PredictionUpdate(placeSearchFragment, 1));
						}
					} catch (Exception ex) {
						Log.e("PlacePickerFragment", "fetchPredictions: " + ex.getMessage(), ex);
						final Activity activity = placeSearchFragment.getActivity();
						if (activity != null && !activity.isDestroyed()) {
							PopupFragment.showErrorDialog(activity, "Error fetching predictions, please try again");
						}
					}
					return;
				}
				case 14: {
					ImageProcessor.processBitmap((ImageProcessor)this.target, (Bitmap)this.argument);
					return;
				} 
				case 15: {
					((EventPresenter)this.target).handleSignal((Signal)this.argument);
					return;
				} 
				case 16: {
					final androidx.camera.view.d viewCallback = (androidx.camera.view.d)this.target;
					final Signal signal = (Signal)this.argument;
					viewCallback.a.n0.c(signal);
					return;
				} 
				// Requires the main thread. A closed session closes the delivered frame itself
				// because no output receives it; otherwise the pending capture result must already
				// be done, the session is finished, and the frame goes to the output executor with
				// DispatchRunnable2 id 6.
				case 17: {
					final CaptureController captureController = (CaptureController)this.target;
					final AutoCloseable onFinalResult = (ImageFrame)this.argument;
					final CaptureSession session = captureController.session;
					ThreadChecks.checkMainThread();
					if (session.closed) {
						onFinalResult.close();
					}
					else {
						StateChecks.checkState("onImageCaptured() must be called before onFinalResult()", session.pendingResult.future.isDone());
						session.finish();
						final ImageOutput output = session.output;
						output.executor.execute(new DispatchRunnable2(6, output, onFinalResult));
					}
					return;
				} 
				// Forwards the processed bitmap to the output executor only while the session is
				// open; unlike the final result, it neither checks state nor finishes the session.
				case 18: {
					final CaptureController captureController2 = (CaptureController)this.target;
					final Bitmap onProcessingCompleted = (Bitmap)this.argument;
					final CaptureSession session2 = captureController2.session;
					ThreadChecks.checkMainThread();
					if (!session2.closed) {
						final ImageOutput output2 = session2.output;
						output2.executor.execute(new BitmapResultRunnable(output2, onProcessingCompleted));
					}
					return;
				} 
				// Mirrors case 17 for errors: an open session must have its capture result done,
				// is finished, and passes the exception on with DispatchRunnable2 id 5; on a
				// closed session the error is dropped.
				case 19: {
					final CaptureController captureController3 = (CaptureController)this.target;
					final ImageCaptureException onCaptureError = (ImageCaptureException)this.argument;
					final CaptureSession session3 = captureController3.session;
					ThreadChecks.checkMainThread();
					if (!session3.closed) {
						StateChecks.checkState("onImageCaptured() must be called before onFinalResult()", session3.pendingResult.future.isDone());
						session3.finish();
						ThreadChecks.checkMainThread();
						final ImageOutput output3 = session3.output;
						output3.executor.execute(new DispatchRunnable2(5, output3, onCaptureError));
					}
					return;
				} 
				// Notifies each registered listener, with false as the second argument, while
				// holding the lock, which keeps other threads from changing the list during
				// delivery; the size is read once before the loop.
				case 20: {
					final CallbackHolder callbackHolder = (CallbackHolder)this.target;
					final Result2 result2 = (Result2)this.argument;
					synchronized (callbackHolder.lock) {
						final ArrayList<Listener> callbacks = callbackHolder.callbacks;
						final int size = callbacks.size();
						for (int j = 0; j < size; ++j) {
							callbacks.get(j).onResult(result2, false);
						}
					}
					return;
				} 
				// Installs a new timeline: it becomes the current one when there is no pending
				// timeline, otherwise a Placeholder with duration -9223372036854775807L is used
				// instead, while duration is always taken from the new timeline.
				case 21: {
					final MediaPeriodLoader player = (MediaPeriodLoader)this.target;
					final SeekInfo timeline = (SeekInfo)this.argument;
					SeekInfo pendingTimeline;
					if (player.pendingTimeline == null) {
						pendingTimeline = timeline;
					}
					else {
						pendingTimeline = new Placeholder(-9223372036854775807L);
					}
					player.timeline = pendingTimeline;
					player.duration = timeline.getDurationUs();
					// isLive is true only when the duration was not already known and the new
					// duration equals that same value; it selects playbackState 7, otherwise 1.
					boolean isLive = true;
					if (player.durationKnown || timeline.getDurationUs() != -9223372036854775807L) {
						isLive = false;
					}
					player.isLive = isLive;
					int playbackState;
					if (isLive) {
						playbackState = 7;
					}
					else {
						playbackState = 1;
					}
					player.playbackState = playbackState;
					// A started player passes the window, live flag and duration to its scheduler;
					// otherwise updatePlayback runs.
					if (player.started) {
						player.scheduler.update(timeline.getWindow(), player.isLive, player.duration);
					}
					else {
						player.updatePlayback();
					}
					return;
				} 
				// Sends the scanned code as CodeId in a LoginWithQrcode command at a lowered
				// thread priority, then posts UiAction 1 on success or UiAction 2 on any exception
				// to the preview view, so the UI reacts on that view's thread.
				case 22: {
					final QrReaderDialog qrReaderDialog = (QrReaderDialog)this.target;
					final String s4 = (String)this.argument;
					final Object[] array = { "CodeId", s4 };
					try {
						android.os.Process.setThreadPriority(10);
						Log.d("QRReaderDialog", "QRCode result : " + CloudColorizeClient.executeCommand("api/qrcode", "LoginWithQrcode", array).toString());
						qrReaderDialog.previewView.post(new UiAction(qrReaderDialog, 1));
					} catch (Exception ex2) {
						Log.w("QRReader", "Exception sending command " + ex2.getMessage());
						ex2.printStackTrace();
						qrReaderDialog.previewView.post(new UiAction(qrReaderDialog, 2));
					}
					return;
				} 
				// Only while the dialog is visible does it run a 500 ms drawable transition and
				// schedule UiAction 5 after 2500 ms, so a hidden dialog schedules nothing further.
				case 23: {
					final QrReaderDialog qrReaderDialog2 = (QrReaderDialog)this.target;
					final TransitionDrawable transitionDrawable = (TransitionDrawable)this.argument;
					if (qrReaderDialog2.isVisible()) {
						transitionDrawable.startTransition(500);
						qrReaderDialog2.phoneImage.postDelayed(new UiAction(qrReaderDialog2, 5), 2500L);
					}
					return;
				} 
				case 24: {
					((PhotoSaver)this.target).saveMedia((List)this.argument);
					return;
				} 
				// Runs 300 ms after DelayedDismissRunnable: shows its message in a popup on the
				// owner's host activity, with a DismissCallback id 2 wrapping that runnable as the
				// dismissal listener.
				case 25: {
					final DelayedDismissRunnable delayedDismissRunnable = (DelayedDismissRunnable)this.target;
					final String message = (String)this.argument;
					final PopupFragment.MessagePopupFragment popup = new PopupFragment.MessagePopupFragment(R.drawable.main_done, message);
					popup.onDismissListener = new DismissCallback(2, delayedDismissRunnable);
					popup.showIn((FragmentActivity)delayedDismissRunnable.owner.host.activity);
					return;
				} 
				// The latch counts down even when getting or scheduling the transport throws,
				// because those exceptions are swallowed, so a thread waiting on it is released
				// either way.
				case 26: {
					final WarmupTask warmupTask = (WarmupTask)this.target;
					final CountDownLatch countDownLatch = (CountDownLatch)this.argument;
					try {
						final TransportProvider provider = warmupTask.provider;
						final EventPriority highest = EventPriority.HIGHEST;
						final TransportEvent transport = provider.factory.getTransport(highest);
						RuntimeRegistry.getInstance().scheduler.schedule(transport, 1);
					} catch (Exception ex3) {}
					countDownLatch.countDown();
					return;
				} 
				case 27: {
					((TypefaceRequestCallback)this.target).onFontRetrieved((Typeface)this.argument);
					return;
				} 
				// Puts a rounded ImageView over each detected face in the overlay and stores it in
				// cacheMap under the face bounds; the map is cleared first, but views already in
				// the overlay stay.
				case 28: {
					final SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)this.target;
					final ArrayList<FaceItem> list2 = (ArrayList<FaceItem>)this.argument;
					singlePhotoActivity.cacheMap.clear();
					final Rect rect = ViewRectUtils.translateRectBetweenViews(singlePhotoActivity.mapImageRound(singlePhotoActivity.photoView.getImageMatrix()), singlePhotoActivity.photoView, singlePhotoActivity.rootLayout);
					SharpyUtils.addStarDecorations(singlePhotoActivity, singlePhotoActivity.decorationOverlay, rect);
					// The scale maps face bounds to the screen: the target matrix scale,
					// multiplied by currentBitmap width over sharpyResult width when the two
					// bitmaps differ by reference; e.g. scale 0.5 with widths 2000 and 1000 gives
					// 1.0, so a face at left 100 with rect.left 40 gets leftMargin 140.
					float n4 = MatrixScratch.scaleOf(singlePhotoActivity.targetMatrix);
					final Bitmap sharpyResult = singlePhotoActivity.sharpyResult;
					if (sharpyResult != null) {
						final Bitmap currentBitmap = singlePhotoActivity.currentBitmap;
						if (sharpyResult != currentBitmap) {
							n4 *= (float)currentBitmap.getWidth() / singlePhotoActivity.sharpyResult.getWidth();
						}
					}
					for (final FaceItem faceItem : list2) {
						final Rect faceRect = MetadataUtils.toRect(faceItem.bounds);
						final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(faceRect.width() * n4), (int)(faceRect.height() * n4));
						layoutParams.leftMargin = (int)(faceRect.left * n4 + (float)rect.left);
						layoutParams.topMargin = (int)(faceRect.top * n4 + (float)rect.top);
						final ImageView imageView = new ImageView(singlePhotoActivity);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						UiUtils.applyRoundedClip(imageView);
						imageView.setBackgroundResource(R.drawable.sharpy_circle);
						// Faces with equal bounds replace each other's map entry, though each view
						// is still added to the overlay.
						singlePhotoActivity.cacheMap.put(faceItem.bounds, imageView);
						singlePhotoActivity.sharpyOverlay.addView(imageView, layoutParams);
					}
					// On first load only, adds an underlined hint label with ClickAction id 2 and
					// fades the overlay's alpha to 1 over 300 ms, keeping the animator in
					// animatorSet.
					if (singlePhotoActivity.isFirstLoad) {
						(singlePhotoActivity.titleLabel = new LocalizedTextView(singlePhotoActivity, null, 6, 0)).setUnderline(true);
						singlePhotoActivity.titleLabel.setFormattedText("Don't show this animation again");
						singlePhotoActivity.titleLabel.setTextColor(StyleGuide$COLOR.SHARPY);
						singlePhotoActivity.titleLabel.setOnClickListener(new ClickAction(singlePhotoActivity, 2));
						final FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(-2, -2);
						layoutParams2.gravity = 81;
						// The dimension is truncated to int before multiplying, so 16.5 becomes 16
						// and the margin becomes 64.
						layoutParams2.bottomMargin = (int)singlePhotoActivity.getResources().getDimension(R.dimen.double_default_margin) * 4;
						singlePhotoActivity.sharpyOverlay.addView(singlePhotoActivity.titleLabel, layoutParams2);
						final ObjectAnimator animator = ObjectAnimator.ofFloat(singlePhotoActivity.sharpyOverlay, "alpha", new float[] { 1.0f }).setDuration(300L);
						singlePhotoActivity.animatorSet.add(animator);
						animator.start();
					}
					return;
				} 
				// Handles the sharpy failure for any id not matched above: logs the exception,
				// clears the result, overlay views and label, hides the overlay, returns to NORMAL
				// view mode with interaction enabled, and shows an error dialog.
				default: {
					final SinglePhotoActivity singlePhotoActivity2 = (SinglePhotoActivity)this.target;
					final Exception ex4 = (Exception)this.argument;
					Log.w("SinglePhotoActivity", "Sharpy failed ", ex4);
					singlePhotoActivity2.sharpyResult = null;
					singlePhotoActivity2.sharpyOverlay.removeAllViews();
					singlePhotoActivity2.titleLabel = null;
					singlePhotoActivity2.sharpyOverlay.setVisibility(8);
					singlePhotoActivity2.setViewMode(SinglePhotoActivity.ViewMode.NORMAL);
					singlePhotoActivity2.isInteractive = true;
					PopupFragment.showErrorDialog(singlePhotoActivity2, "Oops! Sharpy could not improve this photo");
					return;
				}
			}
		} catch (Throwable thrown) {
			// Checked or unchecked, the Throwable is rethrown as the same object; nothing is
			// wrapped or logged here.
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows checked exceptions without declaring them.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original Throwable is thrown as it is; the
		// RuntimeException return type only lets callers write throw sneakyThrow(...), and the
		// method never returns.
		throw (T) thrown;
	}
}
