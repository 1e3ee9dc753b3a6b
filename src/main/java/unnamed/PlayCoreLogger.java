/*
 * Serves several roles behind the one string field prefix. It writes log messages under the
 * PlayCore tag, checking the level first and formatting with String.format before adding prefix.
 * It is a provider whose getValue always throws JsonIOException with prefix as the message. It
 * reads the Gservices key named prefix as a cached boolean. It is a fetch listener that looks up
 * prefix as an asset pack name and logs an event. The constructor chosen decides whether prefix is
 * a UID/PID header plus title, a raw string, or null.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.play.core.assetpacks.bs;
import com.google.gson.JsonIOException;

import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Locale;

public final class PlayCoreLogger implements ObjectFactory, ValueProvider2, FetchListener {

    /**
     * Null when the no-arg constructor is used; formatting then appends the text "null".
     */
    public String prefix;

    public PlayCoreLogger(String title, int kind) {
        // Every kind uses the same process prefix.
        this.prefix = ("UID: [" + Process.myUid() + "]  PID: [" + Process.myPid() + "] ").concat(title);
    }

    /**
     * The marker only selects this overload; prefix is stored unchanged.
     */
    public PlayCoreLogger(String prefix, byte marker) {
        this.prefix = prefix;
    }

    public PlayCoreLogger() {
    }

    /**
     * Args are applied only when present, so a msg with a stray % and no args is kept as is. On a
     * bad format, the raw msg is followed by the args joined in brackets; for example, ("%d", "x")
     * gives "%d [x]". The result is prefix + " : " + msg.
     */
    public static String formatMessage(String prefix, String msg, Object... argArray) {
        if (argArray.length > 0) {
            try {
                msg = String.format(Locale.US, msg, argArray);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format ".concat(msg), e);
                StringBuilder bld = new StringBuilder();
                bld.append(msg);
                bld.append(" [");
                bld.append(TextUtils.join(", ", argArray));
                bld.append("]");
                msg = bld.toString();
            }
        }
        StringBuilder sb = new StringBuilder();
        sb.append(prefix);
        sb.append(" : ");
        sb.append(msg);
        return sb.toString();
    }

    /**
     * Same steps and output as formatMessage.
     */
    public static String formatPrefixedMessage(String prefix, String msg, Object... argArray) {
        if (argArray.length > 0) {
            try {
                msg = String.format(Locale.US, msg, argArray);
            } catch (IllegalFormatException e) {
                Log.e("PlayCore", "Unable to format ".concat(msg), e);
                StringBuilder sb = new StringBuilder();
                sb.append(msg);
                sb.append(" [");
                sb.append(TextUtils.join(", ", argArray));
                sb.append("]");
                msg = sb.toString();
            }
        }
        StringBuilder result = new StringBuilder();
        result.append(prefix);
        result.append(" : ");
        result.append(msg);
        return result.toString();
    }

    @Override
    public Object getValue() {
        // Always throws; nothing is ever returned.
        throw new JsonIOException(this.prefix);
    }

    public void logDebug(String msg, Object... args) {
        // Levels 3 to 6 are Log.DEBUG, INFO, WARN and ERROR; each log method skips formatting when
        // its level is not loggable.
        if (Log.isLoggable("PlayCore", 3)) {
            String formatted = formatMessage(prefix, msg, args);
            Log.d("PlayCore", formatted);
        }
    }

    public void logError(String msg, Object... args) {
        if (Log.isLoggable("PlayCore", 6)) {
            String formatted = formatMessage(prefix, msg, args);
            Log.e("PlayCore", formatted);
        }
    }

    @Override
    public Object readGservicesFlag() {
        String prefix = this.prefix;
        ContentResolver resolver = AppContextHolder.context.getContentResolver();
        Uri uri = GservicesCache.CONTENT_URI;
        Object source;
        // The cache version is read under the same lock as initialization and later passed to
        // putCached with the result.
        synchronized (GservicesCache.class) {
            GservicesCache.ensureInitialized(resolver);
            source = GservicesCache.version;
        }
        HashMap result = GservicesCache.booleanCache;
        Boolean cached = Boolean.FALSE;
        Boolean value2a = (Boolean) GservicesCache.getCached(result, prefix, cached);
        boolean b;
        // A non-null cache hit is returned without querying the resolver.
        if (value2a != null) {
            b = value2a;
        } else {
            String rawStr = GservicesCache.getString(resolver, prefix);
            b = false;
            // Worked cases: a TRUE_PATTERN match caches TRUE and returns true. A FALSE_PATTERN
            // match caches FALSE and returns false. Any other non-empty text logs a warning,
            // returns false and caches value2a, which is null here. Null or empty text does the
            // same without the warning.
            if (rawStr != null && !rawStr.equals("")) {
                if (GservicesCache.TRUE_PATTERN.matcher(rawStr).matches()) {
                    cached = Boolean.TRUE;
                    b = true;
                } else if (!GservicesCache.FALSE_PATTERN.matcher(rawStr).matches()) {
                    String msg = "attempt to read gservices key " + prefix + " (value \"" + rawStr + "\") as boolean";
                    Log.w("Gservices", msg);
                    cached = value2a;
                }
            } else {
                cached = value2a;
            }
            GservicesCache.putCached(source, result, prefix, cached);
        }
        return b;
    }

    /**
     * Unlike logError, passes ex to Log.e so its stack trace is logged too.
     */
    public void logErrorWithException(Exception ex, String msg, Object... args) {
        if (!Log.isLoggable("PlayCore", 6)) {
            return;
        }
        String formatted = formatMessage(prefix, msg, args);
        Log.e("PlayCore", formatted, ex);
    }

    public void logInfo(String msg, Object... args) {
        if (!Log.isLoggable("PlayCore", 4)) {
            return;
        }
        String formatted = formatMessage(prefix, msg, args);
        Log.i("PlayCore", formatted);
    }

    public void logWarning(String msg, Object... args) {
        if (!Log.isLoggable("PlayCore", 5)) {
            return;
        }
        String formatted = formatMessage(prefix, msg, args);
        Log.w("PlayCore", formatted);
    }

    /**
     * Produces the same text as logInfo, through formatPrefixedMessage.
     */
    public void logInfoFormatted(String msg, Object... args) {
        if (!Log.isLoggable("PlayCore", 4)) {
            return;
        }
        String formatted = formatPrefixedMessage(prefix, msg, args);
        Log.i("PlayCore", formatted);
    }

    public void logWarningFormatted(String msg, Object... args) {
        if (!Log.isLoggable("PlayCore", 5)) {
            return;
        }
        String formatted = formatPrefixedMessage(prefix, msg, args);
        Log.w("PlayCore", formatted);
    }

    @Override
    public void onPackStatesFetched(FetchTask fetchTask) {
        // Here prefix holds the pack name, and the local named prefix is only the event's field
        // label.
        String packName = this.prefix;
        String prefix = "Name";
        Log.d("DEVLOG", "fetch.getPackStates completed " + fetchTask);
        try {
            int status = 0;
            // getResult throws RuntimeExecutionException for a failed task, which is caught below
            // and logged as an error event; a pack absent from the map logs nothing.
            Object resultObj = ((PackStatesResult) fetchTask.getResult()).packStates.get(packName);
            if (resultObj != null) {
                status = ((bs) resultObj).b;
                // Status 2 reports one byte count, status 3 another; all others report zero.
                long size = status != 2
                        ? (status != 3 ? 0L : ((bs) resultObj).f)
                        : ((bs) resultObj).d;
                // Logs the pairs Name/pack, Status/status and Total/size; for example, status 5
                // logs Total 0.
                EventLogger.logEvent(
                        "ASSET_PACK_LOAD_COMPLETED",
                        prefix,
                        packName,
                        "Status",
                        status,
                        "Total",
                        size
                );
            }
        } catch (RuntimeExecutionException e) {
            e.printStackTrace();
            EventLogger.logEvent("ASSET_PACK_LOAD_ERROR", prefix, packName, "Error", e.getMessage());
            StringBuilder sb2 = new StringBuilder();
            sb2.append("fetch exception for '");
            sb2.append(packName);
            sb2.append("' : ");
            sb2.append(e.getMessage());
            Log.w("DEVLOG", sb2.toString());
        }
    }
}
