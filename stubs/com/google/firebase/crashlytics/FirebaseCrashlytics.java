// Stand-in for the crash reporting client (no crash service here): breadcrumbs, keys and non-fatal errors go to the log.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseCrashlytics {
    private static final String TAG = "Crashlytics";
    private static final FirebaseCrashlytics instance = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();
    private String userId = "";

    public static FirebaseCrashlytics getInstance() {
        return instance;
    }

    public void log(String message) {
        Log.i(TAG, message);
    }

    public void recordException(Throwable throwable) {
        // The report only goes to the log here, while the real client records the non-fatal error
        // for upload.
        Log.w(TAG, "non-fatal (user " + userId + ", keys " + customKeys + ")", throwable);
    }

    public void setCustomKey(String key, String value) {
        synchronized (customKeys) {
            customKeys.put(key, value);
        }
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }
}
