// Stand-in for the Adjust attribution SDK (no attribution service here): events are only logged, once the SDK is started.
package com.adjust.sdk;

import android.util.Log;

public final class Adjust {
    private static AdjustConfig config;

    private Adjust() {
    }

    public static void initSdk(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d("Adjust", "SDK started for app token " + adjustConfig.appToken + " (" + adjustConfig.environment + ")");
    }

    public static void trackEvent(AdjustEvent event) {
        if (config == null) {
            Log.w("Adjust", "SDK not started, event dropped: " + event.eventToken);
            return;
        }
        Log.d("Adjust", "event " + event.eventToken);
    }

    /** Session tracking: the app reports its activities coming to and leaving the front. */
    public static void onResume() {
        Log.d("Adjust", "session resumed");
    }

    public static void onPause() {
        Log.d("Adjust", "session paused");
    }
}
