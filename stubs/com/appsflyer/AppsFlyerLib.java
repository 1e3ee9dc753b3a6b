// Stand-in for the attribution library's AppsFlyerLib: events are written to the log only.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyerLib", "event " + eventName + " " + eventValues);
    }
}
