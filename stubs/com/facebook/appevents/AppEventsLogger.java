// Stand-in for the social SDK's app-events logger (no events service here): events go to the log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static final String TAG = "AppEvents";

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Application application, String applicationId) {
        Log.d(TAG, "app activated");
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        // Only writes the event to the debug log; the real SDK queues it for its servers.
        Log.d(TAG, eventName + (parameters == null ? "" : " " + parameters));
    }

    public void logPurchase(java.math.BigDecimal purchaseAmount, java.util.Currency currency) {
        Log.d(TAG, "purchase " + purchaseAmount + " " + currency);
    }

    public void flush() {
    }
}
