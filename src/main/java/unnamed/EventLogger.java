/*
 * Collects analytics events in memory, batches them into JSON files and later uploads those files
 * to a server. Each record call queues an EventRecord in pendingEvents and restarts a ten-second
 * timer on the main thread. flushToFile writes the whole queue to the current file, then rotates
 * to a new random file name and clears the queue once the queue holds at least 100 events or a
 * flush is forced. sendStoredFiles forces such a flush, uploads every matching file and deletes
 * those sent. pendingEvents is also the lock for the queue and the file path; logDirectory,
 * storageRoot, deviceId and appVersion are read but never assigned in this class.
 */
package unnamed;

import com.facebook.appevents.AppEventsLogger;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dordanor.Core.FileUtils;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.Serializable;
import java.nio.file.Files;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class EventLogger {
    /**
     * Runs the delayed flush task on the main looper.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Names passed to logEvent, appended under this list's own lock; nothing in this class reads
     * them back.
     */
    public static final ArrayList events = new ArrayList();
    /**
     * Queue of EventRecord objects not yet closed into a rotated file; its monitor also guards
     * currentFilePath during writes.
     */
    public static final ArrayList pendingEvents = new ArrayList();
    /**
     * Created lazily by getAnalytics; stays null while analytics is disabled or creation fails.
     */
    public static AppEventsLogger firebaseLogger = null;
    /**
     * One shared instance, so removeCallbacks in recordEvent can cancel the run posted earlier.
     */
    public static final EventFlushTask flushTask = new EventFlushTask(10);
    public static final AtomicReference storageRoot = new AtomicReference();
    public static final AtomicReference latestFile = new AtomicReference();
    /**
     * Absolute path of the file the queue is written to; null until the first flush calls
     * rotateFile.
     */
    public static final AtomicReference currentFilePath = new AtomicReference();
    public static String logDirectory = null;
    public static String deviceId = null;
    public static String appVersion = null;
    public static boolean debugLogging = false;

    /**
     * Always writes to logcat; the event is recorded only in debuggable builds or when
     * debugLogging is set.
     */
    public static void logDebug(final String event, final Object... params) {
        final StringBuilder sb = new StringBuilder(event);
        sb.append(" Params: ");
        for (final Object o : params) {
            String string;
            // A null parameter is appended as the text null, and every value, the last included,
            // is followed by a comma and a space.
            if (o == null) {
                string = null;
            }
            else {
                string = o.toString();
            }
            sb.append(string);
            sb.append(", ");
        }
        Log.d("DEBUG_EVENT", sb.toString());
        if (!PromptUtils.isDebuggable() && !EventLogger.debugLogging) {
            return;
        }
        recordEvent(event, params);
    }

    /**
     * Unlike logDebug, this records every event; params alternate keys and values, e.g. ("Plan",
     * "pro", "Count", 3).
     */
    public static void logEvent(final String event, final Object... params) {
        final StringBuilder sb = new StringBuilder(event);
        sb.append(" Params: ");
        for (int length = params.length, i = 0; i < length; ++i) {
            final Object o = params[i];
            String string;
            if (o == null) {
                string = null;
            }
            else {
                string = o.toString();
            }
            sb.append(string);
            sb.append(", ");
        }
        Log.d("EVENT", sb.toString());
        recordEvent(event, params);
        // Only this event name, compared ignoring case, is also sent to Firebase Analytics, with
        // the pairs copied into a Bundle; empty params send a null bundle.
        if ("SUBSCRIBE_PURCHASE_DONE".equalsIgnoreCase(event)) {
            AppUtils.logDebug("DANA", "EventLogger.logToFirebase : start ", null);
            Bundle bundle;
            if (params.length > 0) {
                bundle = new Bundle();
                for (int j = 0; j < params.length; j += 2) {
                    // Keys must be Strings and values Serializable, and an odd params length
                    // throws ArrayIndexOutOfBoundsException here; any such exception escapes
                    // before the name is added to events.
                    bundle.putSerializable((String)params[j], (Serializable)params[j + 1]);
                }
            }
            else {
                bundle = null;
            }
            FirebaseAnalytics.getInstance(BaseApplication.instance).logEvent(event, bundle);
            AppUtils.logDebug("DANA", "EventLogger.logToFirebase : end", null);
        }
        try {
            final ArrayList events = EventLogger.events;
            // The name list is guarded by its own monitor, separate from pendingEvents.
            synchronized (events) {
                events.add(event);
            }
        }
        catch (Exception ex) {
            Log.w("EventLogger", "Unable to log event " + event, ex);
        }
    }

    /**
     * Puts the Source and Error pairs in front of the caller's pairs; e.g. ("Sync", "timeout",
     * "Code", 5) records CLOUD_ERROR with Source=Sync, Error=timeout, Code=5.
     */
    public static void logCloudError(final String source, final String error, final Object... params) {
        final Object[] eventParams = new Object[params.length + 4];
        eventParams[0] = "Source";
        eventParams[1] = source;
        eventParams[2] = "Error";
        eventParams[3] = error;
        if (params.length > 0) {
            System.arraycopy(params, 0, eventParams, 4, params.length);
        }
        logEvent("CLOUD_ERROR", eventParams);
    }

    /**
     * Records the value under the key Value but skips logEvent, so the name is not added to events
     * and nothing goes to Firebase.
     */
    public static void logValue(final double value, final String event) {
        Log.d("EVENT", event + " " + value);
        recordEvent(event, "Value", value);
    }

    public static void logInstallReferrer(final String referrer) {
        if (referrer == null) {
            return;
        }
        // The referrer goes under Value, and a fresh random UUID is added as a second value on
        // every call.
        logEvent("INSTALL_REFERRER", "Value", referrer, "", UUID.randomUUID().toString());
    }

    /**
     * Returns null whenever the enable_analytics resource is false. Otherwise it creates the
     * logger once and reuses it; if creation threw, the next call tries again.
     */
    public static AppEventsLogger getAnalytics() {
        if (!BaseApplication.instance.getResources().getBoolean(R.bool.enable_analytics)) {
            return null;
        }
        if (EventLogger.firebaseLogger == null) {
            try {
                EventLogger.firebaseLogger = AppEventsLogger.newLogger(BaseApplication.instance);
            }
            catch (Exception ex) {}
        }
        return EventLogger.firebaseLogger;
    }

    public static void recordEvent(final String event, final Object... params) {
        // Cancelling the posted flush here and posting it again at the end restarts the ten-second
        // timer with each event, so the main-thread flush runs only after ten quiet seconds.
        EventLogger.mainHandler.removeCallbacks(EventLogger.flushTask);
        final EventRecord record = new EventRecord();
        record.params = new HashMap<String, Object>();
        final Instant instant = Clock.systemUTC().instant();
        // Seconds since 2001-01-01T00:00:00Z
        record.timestamp = instant.getEpochSecond() + instant.getNano() / 1.0E9 - 9.783072E8;
        record.name = event;
        if (params.length > 0) {
            // With an odd count the problem is reported and the whole event is dropped.
            if (params.length % 2 != 0) {
                TextInputLogger.report("Must provide equal number of keys and values");
                return;
            }
            for (int i = 0; i < params.length; i += 2) {
                // Keys are cast to String; a later duplicate key overwrites the earlier value in
                // the map.
                record.params.put((String)params[i], params[i + 1]);
            }
        }
        final ArrayList list = EventLogger.pendingEvents;
        synchronized (list) {
            EventLogger.pendingEvents.add(record);
        }
        // Besides the delayed flush, each record also starts a TaskRunner with an EventFlushTask
        // built with 14.
        new TaskRunner(new EventFlushTask(14), 1).start();
        EventLogger.mainHandler.postDelayed(EventLogger.flushTask, 10000L);
    }

    /**
     * b forces rotation: when true, the stored batch is closed and cleared at any size and the
     * analytics logger is not flushed. Example: with 40 events queued and b false, the same file
     * is rewritten with all 40 and the queue is kept; at 100 it is rotated and cleared.
     */
    public static void flushToFile(final boolean b) {
        final ArrayList list = EventLogger.pendingEvents;
        synchronized (list) {
            if (EventLogger.currentFilePath.get() == null) {
                rotateFile();
            }
            try {
                final JSONArray buildEventsJson = buildEventsJson();
                // The file is written with the whole queue each time; the queue is cleared only
                // after the write reports success.
                if (FileUtils.storeString(buildEventsJson.toString(), (String)EventLogger.currentFilePath.get()) && (EventLogger.pendingEvents.size() >= 100 || b)) {
                    rotateFile();
                    EventLogger.pendingEvents.clear();
                    if (!b) {
                        flushToFirebase();
                    }
                }
            }
            catch (Exception ex) {
                // On failure the queue is kept and a new file name is chosen, so the next flush
                // writes elsewhere.
                Log.w("EventLogger", "Unable to store events to file " + (String)EventLogger.currentFilePath.get(), (Throwable)ex);
                rotateFile();
            }
        }
    }

    /**
     * Returns false for an empty array or when the request throws, and true once the server
     * answers, even if some events failed.
     */
    public static boolean sendEvents(final JSONArray jsonArray) {
        if (jsonArray.length() > 0) {
            try {
                final JSONArray optJSONArray = CloudColorizeClient.executeCommand("api/events", "LogEvents", "Events", jsonArray).optJSONArray("FailedEvents");
                if (optJSONArray != null) {
                    for (int i = 0; i < optJSONArray.length(); ++i) {
                        final JSONObject jsonObject = optJSONArray.getJSONObject(i);
                        // Failed events are queued again while their _FailCount is below 10, and a
                        // missing count counts as 0; from 10 on they are dropped.
                        if (jsonObject.optInt("_FailCount", 0) < 10) {
                            final ArrayList list = EventLogger.pendingEvents;
                            synchronized (list) {
                                pendingEvents.add(new EventRecord(jsonObject));
                            }
                        }
                    }
                }
                return true;
            }
            catch (Exception ex) {
                Log.d("EventLogger", "Unable to send events.", ex);
                return false;
            }
        }
        return false;
    }

    public static void flushToFirebase() {
        final AppEventsLogger analytics = getAnalytics();
        if (analytics != null) {
            analytics.flush();
        }
        // After flushing the analytics logger, if there is one, starts a TaskRunner with an
        // EventFlushTask built with 13.
        new TaskRunner(new EventFlushTask(13), 1).start();
    }

    public static void rotateFile() {
        // A random UUID name makes each rotation start a new file in logDirectory.
        EventLogger.currentFilePath.set(new File(EventLogger.logDirectory, UUID.randomUUID().toString() + ".json").getAbsolutePath());
    }

    /**
     * Reads pendingEvents without locking, so callers hold its monitor, as flushToFile does.
     */
    public static JSONArray buildEventsJson() {
        final JSONArray jsonArray = new JSONArray();
        final ArrayList list = EventLogger.pendingEvents;
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final EventRecord record = (EventRecord)list.get(i);
            final JSONObject jsonObject = new JSONObject();
            for (final Object item : record.params.entrySet()) {
                final Map.Entry entry = (Map.Entry)item;
                try {
                    jsonObject.put((String)entry.getKey(), entry.getValue());
                }
                catch (Exception ex) {
                    // A value JSONObject rejects, such as a non-finite double, is logged and left
                    // out; the rest of the event is kept.
                    Log.e(EventRecord.class.getName(), "Invalid type. Skipping " + (String)entry.getKey());
                }
            }
            try {
                // Fixed keys are written after the parameters, so a parameter named Event,
                // Timestamp or DeviceId is replaced. With a null deviceId that key is removed
                // instead, because putting null removes it.
                jsonObject.put("Event", record.name);
                jsonObject.put("Timestamp", record.timestamp);
                jsonObject.put("DeviceId", EventLogger.deviceId);
                final String version = EventLogger.appVersion;
                if (version != null) {
                    jsonObject.put("AppVersion", version);
                }
            }
            catch (Exception ex) {
                Log.e("EventLogger", "Event.jsonObject failed: ", ex);
            }
            jsonArray.put(jsonObject);
        }
        return jsonArray;
    }

    /**
     * Synchronized on the class, so two uploads cannot overlap; does nothing until storageRoot and
     * logDirectory are set.
     */
    public static synchronized void sendStoredFiles() {
        if (EventLogger.storageRoot.get() == null || EventLogger.logDirectory == null) {
            return;
        }
        final File file = new File(EventLogger.logDirectory);
        final ArrayList list = EventLogger.pendingEvents;
        final File[] listFiles;
        synchronized (list) {
            if (!EventLogger.pendingEvents.isEmpty()) {
                // Forcing the flush first moves queued events into a file, so they are uploaded in
                // this pass; the monitor is reentrant, so holding it here is fine.
                flushToFile(true);
            }
            listFiles = file.listFiles(new EventFileFilter());
        }
        // listFiles returns null when the directory does not exist or cannot be read.
        if (listFiles == null) {
            return;
        }
        for (int length = listFiles.length, i = 0; i < length; ++i) {
            final File delegate = listFiles[i];
            try {
                final JSONArray jsonArray = new JSONArray(FileUtils.loadString(delegate));
                // An empty file is deleted without sending; a non-empty one is deleted only after
                // sendEvents returns true, otherwise it stays for a later pass.
                if (jsonArray.length() != 0) {
                    if (!sendEvents(jsonArray)) {
                        continue;
                    }
                }
                Files.delete(delegate.toPath());
            }
            catch (Exception ex) {
                // A parse, upload or delete failure is logged and the file stays in place.
                Log.e("EventLogger", "Failed sending file: ", ex);
            }
        }
    }

    /** This device's and user's ids and the app version, as a JSON text (for support mails). */
    public static String getAppData() {
        // Putting a null value removes the key, so ids that are not set are missing from the text
        // rather than written as null.
        JSONObject data = new JSONObject();
        try {
            data.put("DeviceId", EventLogger.deviceId);
            data.put("AppVersion", EventLogger.appVersion);
            data.put("UserId", EventLogger.storageRoot.get());
        } catch (Exception ex) {
            Log.e("EventLogger", "getAppData failed: ", ex);
        }
        return data.toString();
    }
}
