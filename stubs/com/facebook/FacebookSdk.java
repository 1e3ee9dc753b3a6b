// Stand-in for the social SDK's entry point (no social network here): the app id, initialisation and its background executor.
package com.facebook;

import android.content.Context;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class FacebookSdk {
    private static volatile String applicationId;
    private static volatile boolean initialized;
    private static final Executor executor = Executors.newSingleThreadExecutor();

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static Executor getExecutor() {
        return executor;
    }
}
