/*
 * Carries out one of many unrelated small jobs, picked by kind, on the two objects passed in as
 * first and second. Each case casts those objects to the types its job needs, so a kind paired
 * with the wrong objects fails with a ClassCastException when run is called. The event-logging
 * cases read and change static state on EventDispatcher and EventQueue. They skip their work when
 * their class is listed in CrashReporter.disabledClasses, and they hand any Throwable to
 * CrashReporter.report rather than letting it escape run.
 */
package unnamed;

// Kinds of the app's DispatchRunnable3 that nothing in the app constructs: library code R8 had merged
// into it (notification listeners, a text cache, app-event logging, media player and camera session
// internals, an intercom article view). DispatchRunnable3 keeps kinds 0, 1, 13 and 23-26 (kinds 4, 14, 28 and
// the default, here too, are app code that nothing constructs now; kind 10, the install referrer, is unnamed.InstallReferrerTask); these use classes that exist nowhere in the tree, so this file is left out of the build.

import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.TotalCaptureResult;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.util.LongSparseArray;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.android.billingclient.api.Purchase;
import com.android.installreferrer.api.InstallReferrerClient;
import com.google.android.material.appbar.MaterialToolbar;
import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.BakumCNN;
import com.dordanor.Views.ImageCompareView;
import com.dordanor.Views.Label;
import com.dordanor.colorize.R;
import io.intercom.android.sdk.databinding.IntercomFragmentHelpCenterArticleBinding;
import io.intercom.android.sdk.helpcenter.articles.ArticleFragment$renderContent$1$2;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * Holds nothing but its three final fields, so every call to run on one instance repeats the same
 * job with the same inputs.
 */
final class DispatchRunnable3Library implements Runnable
{
    /**
     * Picks the case in run; any value that no case names, such as 0, 1 or 10, falls to the
     * default branch, which treats first as a PreviewFragment.
     */
    public final int kind;
    /**
     * Meaning and type depend on kind; the same applies to second.
     */
    public final Object first;
    public final Object second;

    DispatchRunnable3Library(int kind, Object first, Object second)
    {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run()
    {
        // The default label sits before case 28, but Java matches labels by value, not by
        // position, so kind 28 still reaches its own case.
        switch ( kind ) {
            case 2: {
                CacheHolder cacheHolder = (CacheHolder) this.first;
                String textContent = (String) this.second;

                // When no listener is stored, the text is dropped and nothing else happens.
                ListenerHolder.Listener listenerItem = (ListenerHolder.Listener) ((ListenerHolder) cacheHolder.listenerHolder).listeners;
                if (listenerItem != null) listenerItem.notify(textContent);
            }
            break;

            case 3: {
                Target target = (Target) this.first;
                LongSparseArray repository = (LongSparseArray) this.second;
                TargetDispatcher.deliver(target, repository);
            }
            break;

            case 5: {
                ScopeGuard guard = (ScopeGuard) this.first;
                Runnable r = (Runnable) this.second;
                // The finally block releases the guard even when r throws; the exception itself
                // still leaves run.
                try {
                    r.run();
                } finally {
                    guard.release();
                }
            }
            break;

            case 6: {
                EventKey key = (EventKey) this.first;
                EventData value = (EventData) this.second;
                // When EventDispatcher is disabled, the whole case is skipped: nothing is stored
                // and no flush is scheduled.
                if (!CrashReporter.disabledClasses.contains(EventDispatcher.class)) {
                    try {
                        EventStore eventStore = EventDispatcher.store;
                        // Locking the store keeps this add from interleaving with other threads
                        // that use the same store; the value is added only when the store already
                        // has an entry for key.
                        synchronized (eventStore) {
                            EventValue storedValue = eventStore.valueFor(key);
                            if (storedValue != null) {
                                storedValue.add(value);
                            }
                        }
                        String tag = AppEventLogger.tag;
                        // Either schedules a delayed flush or flushes at once. In explicit-only
                        // mode, or with at most 100 events stored, the flush waits 15 seconds;
                        // otherwise it runs now. For example, 101 events in any other mode trigger
                        // an immediate EVENT_THRESHOLD flush.
                        if (SizedBufferPool.getMode() == ResolutionMode.EXPLICIT_ONLY
                                || EventDispatcher.store.eventCount() <= 100) {
                            // A non-null pending means a flush is already scheduled, so all events
                            // that arrive inside that 15-second window share one flush.
                            if (EventDispatcher.pending == null) {
                                EventDispatcher.pending = EventDispatcher.executor.schedule(
                                        EventDispatcher.flushTask,
                                        15L,
                                        TimeUnit.SECONDS);
                            }
                        } else {
                            EventDispatcher.flush(FlushReason.EVENT_THRESHOLD);
                        }
                    } catch (Throwable throwable) {
                        CrashReporter.report(throwable, EventDispatcher.class);
                    }
                }
            }
            break;

            case 7: {
                EventKey key = (EventKey) this.first;
                EventValue value = (EventValue) this.second;
                if (!CrashReporter.disabledClasses.contains(EventDispatcher.class)) {
                    try {
                        NavigationUtils.recordValue(key, value);
                    } catch (Throwable throwable) {
                        CrashReporter.report(throwable, EventDispatcher.class);
                    }
                }
            }
            break;
            case 8: {
                Integer reference = (Integer) this.first;
                List events = (List) this.second;
                // Acts only when reference appears in allowKeys and does not appear in skipKeys.
                if (!ListUtils.contains(EventQueue.skipKeys, reference) && ListUtils.contains(EventQueue.allowKeys, reference)) {
                    // Counts calls that reach this point. The first five, with flushCount 0
                    // through 4, add events and raise the count to 5. The sixth clears the list
                    // and resets the count to 0.
                    if (EventQueue.flushCount >= 5) {
                        EventQueue.getAllowKeys().clear();
                        EventQueue.flushCount = 0;
                    } else {
                        // Inserting at index 0 puts the new events in front of those already held
                        // and keeps their order among themselves.
                        EventQueue.getAllowKeys().addAll(0, (Collection) events);
                        EventQueue.flushCount = EventQueue.flushCount + 1;
                    }
                }
            }
            break;
            case 9: {
                Context context = (Context) this.first;
                AppEventLogger appEventLogger = (AppEventLogger) this.second;
                Bundle eventInfo = new Bundle();
                // Parallel to libraryParams: class name i is reported under parameter name i, so
                // both arrays must keep the same length and order.
                String[] libraryNames = new String[] {
                        "com.facebook.core.Core",
                        "com.facebook.login.Login",
                        "com.facebook.share.Share",
                        "com.facebook.places.Places",
                        "com.facebook.messenger.Messenger",
                        "com.facebook.applinks.AppLinks",
                        "com.facebook.marketing.Marketing",
                        "com.facebook.gamingservices.GamingServices",
                        "com.facebook.all.All",
                        "com.android.billingclient.api.BillingClient",
                        "com.android.vending.billing.IInAppBillingService"};

                String[] libraryParams = new String[] {
                        "core_lib_included",
                        "login_lib_included",
                        "share_lib_included",
                        "places_lib_included",
                        "messenger_lib_included",
                        "applinks_lib_included",
                        "marketing_lib_included",
                        "gamingservices_lib_included",
                        "all_lib_included",
                        "billing_client_lib_included",
                        "billing_service_lib_included" };

                // Builds a bitmask with bit i set when class i can be loaded. For example, if only
                // the first name and the billing client load, the mask is 1 + 512 = 513.
                int flagPosition = 0;
                for (int i = 0; i < libraryNames.length; ++i) {
                    String libraryName = libraryNames[i];
                    String libraryFlag = libraryParams[i];
                    try {
                        // A class that is absent throws ClassNotFoundException, which is ignored;
                        // its flag then stays out of both the bundle and the mask.
                        Class.forName(libraryName);
                        eventInfo.putInt(libraryFlag, 1);
                        flagPosition |= (1 << i);
                    } catch (ClassNotFoundException ignored) {
                    }
                }
                SharedPreferences preferences = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE);
                int storedValue = preferences.getInt("kitsBitmask", 0);
                // The event is logged only when the mask differs from the saved one, so it goes
                // out once per change. The new mask is saved before logging, so if logEvent
                // throws, the event is not sent again on a later run.
                if (storedValue != flagPosition) {
                    preferences.edit().putInt("kitsBitmask", flagPosition).apply();
                    if (!CrashReporter.disabledClasses.contains(appEventLogger)) {
                        try {
                            appEventLogger.logEvent("fb_sdk_initialize", (Double)null, eventInfo, true, EventParams.create());
                        } catch (Throwable throwable) {
                            CrashReporter.report(throwable, appEventLogger);
                        }
                    }
                }
            }
            break;

            case 11: {
                ArticleFragment$renderContent$1$2.a((IntercomFragmentHelpCenterArticleBinding) this.first, (ArticleFragment$renderContent$1$2) this.second);
            }
            break;

            case 12: {
                ClientKey clientKey = (ClientKey) this.first;
                LockHolder lockHolder = (LockHolder) this.second;
                synchronized (lockHolder) {
                }

                ServiceHost serviceHost = (ServiceHost) clientKey.payload;
                AnalyticsDispatcher dispatcher = serviceHost.player.analytics;
                dispatcher.send(dispatcher.eventTimeFor((PeriodId) dispatcher.periodTracker.current), 1013, new EventAction(13));
            }
            break;

            case 15: {
                Owner owner = (Owner) this.first;
                SessionListener listenerItem = (SessionListener) this.second;

                // The listener is removed from both the set and the callback map, so neither
                // source calls it afterwards.
                Registry dispatcher = owner.registry;
                ((HashSet) dispatcher.listeners).remove(listenerItem);
                ((ArrayMap) dispatcher.callbacks).remove(listenerItem);
            }
            break;

            case 16: {
                Owner adapterHandler = (Owner) this.first;
                SessionCompleter completer = (SessionCompleter) this.second;
                long sessionId = adapterHandler.currentSessionId();
                // Builds a fresh completer whose future is the waiter; the waiter's outcome is
                // later passed on to the caller's completer.
                SessionCompleter consumer = new SessionCompleter();
                consumer.cancellation = new ExceptionRethrower();
                Waiter waiter = new Waiter(consumer);
                consumer.future = waiter;
                consumer.tag = JsonBuilder.class;
                try {
                    adapterHandler.enqueue(new SessionUpdate(sessionId, consumer));
                    // The tag changes to the session-specific label only after enqueue succeeds;
                    // if enqueue throws, the waiter fails with that exception instead.
                    consumer.tag = "waitForSessionUpdateId:" + sessionId;
                } catch (Exception e) {
                    waiter.fail(e);
                }
                // Passes the waiter's result or failure on to completer on the executor returned
                // by ExecutorHolder.get().
                FuturePropagation.propagate(true, waiter, completer, ExecutorHolder.get());
            }
            break;

            case 17: {
                Holder holder = (Holder) this.first; //removes  item/items as filtered
                TotalCaptureResult captureResult = (TotalCaptureResult) this.second; //condition for removal

                // Matches are collected into a separate set first, because removing items from
                // filters while iterating over it would throw ConcurrentModificationException.
                HashSet filteredSet = new HashSet();
                HashSet filters = (HashSet) holder.filters;

                for (Filter filterItem : (HashSet<Filter>) filters) {
                    if (filterItem.matches(captureResult)) {
                        filteredSet.add(filterItem);
                    }
                }

                if (!filteredSet.isEmpty()) {
                    filters.removeAll(filteredSet);
                }
            }
            break;

            case 18: {
                SessionController controller = (SessionController) this.first;
                SessionRequest request = (SessionRequest) this.second;
                controller.onError(request, SessionError.SESSION_ERROR_SURFACE_NEEDS_RESET);
            }
            break;

            case 19: {
                Surface surface = (Surface) this.first;
                SurfaceTexture texture = (SurfaceTexture) this.second;

                // Releases the surface before the texture it was built on.
                surface.release();
                texture.release();
            }
            break;

            case 20: {
                Streamer streamer = (Streamer) this.first;
                SessionCompleter completer = (SessionCompleter) this.second;
                SyncStore request = streamer.request;
                Boolean result;
                // With no request, the answer is false; otherwise it is whether the store has this
                // request's stream id attached as a use case.
                if (request == null) {
                    result = Boolean.FALSE;
                    completer.set(result);
                } else {
                    String streamId = Streamer.streamIdOf(request);
                    completer.set(streamer.store.isUseCaseAttached(streamId));
                }
            }
            break;

            case 21: {
                Streamer streamer = (Streamer) this.first;
                String useCase = (String) this.second;
                streamer.log("Use case " + useCase + " INACTIVE", null);
                LinkedHashMap map = (LinkedHashMap) streamer.store.useCases;
                if (map.containsKey(useCase)) {
                    UseCaseState useCaseState = (UseCaseState) map.get(useCase);
                    // The use case is marked inactive, and its entry is removed only when
                    // keepAlive is false. refresh still runs when the use case was never in the
                    // map.
                    useCaseState.active = false;
                    if (!useCaseState.keepAlive) {
                        map.remove(useCase);
                    }
                }
                streamer.refresh();
            }
            break;

            case 22: {
                Owner owner = (Owner) this.first;
                ListenerRef observer = (ListenerRef) this.second;

                ((HashSet) owner.holder.listeners).remove(observer);
            }
            break;

            case 27: {
                // Here first is the event name and second the parameter bundle, as logStoredEvent
                // reads them.
                logStoredEvent();
            }
            break;

            case 4: {
                DialogState state = (DialogState) this.first;
                DialogHost host = (DialogHost) this.second;
                host.show(state);
            }
            break;

            case 14: {
                FadeConfig fadeConfig = (FadeConfig) this.first;
                Label quadLabel = (Label) this.second;

                // A disabled FadeConfig leaves the label as it is; otherwise the label is made
                // visible and its alpha animates to 1 over 1000 ms.
                if (!fadeConfig.disabled) {
                    quadLabel.setVisibility(View.VISIBLE);
                    quadLabel.animate().alpha(1.0f).setDuration(1000L);
                }
            }
            break;

            // If the fragment has no view, getView returns null and removeView throws
            // NullPointerException.
            default: {
                PreviewFragment previewFragment = (PreviewFragment) this.first;
                View imageView = (View) this.second;
                ViewGroup rootView = (ViewGroup) previewFragment.getView();
                // Removes the temporary image view before showing the compare view and placeholder
                // and starting the compare view's progress animation.
                rootView.removeView(imageView);
                ((ImageCompareView) previewFragment.viewHolder.compareView).setVisibility(View.VISIBLE);
                previewFragment.placeholder.setVisibility(View.VISIBLE);
                ((MaterialToolbar) previewFragment.viewHolder.toolbar).setNavigationIcon(R.drawable.navigation_close);
                ((ImageCompareView) previewFragment.viewHolder.compareView).startProgressAnimation();
            }
            break;
            case 28: {
                DialogState state = (DialogState) this.first;
                QuadRecord quadRecord = (QuadRecord) this.second;
                state.applyRecord(quadRecord);
            }
            break;
        }
    }

    /**
     * Creates a new AppEventLogger on every call; any failure is reported under StoredEventLogger
     * rather than thrown.
     */
    private final void logStoredEvent() {
        Class eClass = StoredEventLogger.class;
        String event = (String) this.first;
        Bundle parameters = (Bundle) this.second;

        if (!CrashReporter.disabledClasses.contains(eClass)) {
            try {
                AppEventLogger eventLogger = new AppEventLogger(AppUtils.getContext(), null);
                eventLogger.send(parameters, event);
            } catch (Throwable throwable) {
                CrashReporter.report(throwable, eClass);
            }

        }
    }
}
