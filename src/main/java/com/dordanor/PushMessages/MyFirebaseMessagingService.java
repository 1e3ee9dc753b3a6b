package com.dordanor.PushMessages;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dordanor.Core.Algo;

import unnamed.CloudColorizeClient;
import unnamed.PrefsSection;
import unnamed.Prefs;
import unnamed.TokenRegistrationTask;

/**
 * Firebase entry point: token refreshes are forwarded to registerToken, and incoming messages are
 * not handled here.
 */
public class MyFirebaseMessagingService
    extends FirebaseMessagingService
{
    public static final int DEFAULT_FLAGS = 0;

    /*
     * Stores the new FCM token, registers it with the server and
     * unregisters the previous one when needed.
     */
    public static boolean getPushDisabled() {
        return Prefs.get(null).getBoolean("PushDisabled", false);
    }

    /** Stores the choice and registers the stored token again, or unregisters it when disabled. */
    public static void setPushDisabled(boolean disabled) {
        PrefsSection prefs = Prefs.get(null);
        prefs.putBoolean("PushDisabled", disabled);
        prefs.flush();
        String token = prefs.getString("FCMToken", null);
        if (token != null) {
            registerToken(token);
        }
    }

    public static void registerToken(String newToken)
    {
        Algo.loadDependenciesIfNeeded();
        PrefsSection prefs = Prefs.get(null);

        // Store the new token; the previous one is unregistered below
        String oldToken = prefs.getString("FCMToken", null);
        prefs.putString  ("FCMToken", newToken);
        prefs.flush();
        // The token itself is never written to the log.
        Log.d("pushdev", "Push token: " + "*****");

        // Register the new token if push is enabled
        boolean pushDisabled = Prefs.get(null).getBoolean("PushDisabled", false);
        // An empty token is never registered. Registration runs on its own thread, so this catch
        // covers only a failed thread start, not errors inside the task.
        if (newToken.length() > 0 && !pushDisabled)
        {
            try
            {
                new Thread(new TokenRegistrationTask(newToken, 1), "RegisterFCMToken").start();
            }
            catch (Exception ex)
            {
                Log.d("pushdev", "Error registering FCM token: " + ex.getMessage());
                ex.printStackTrace();
            }
        }

        // "unregister" old token if push is disabled or token has changed
        if (oldToken != null && oldToken.length() > 0 &&
            (pushDisabled || !oldToken.equals(newToken)))
        {
            try
            {
                CloudColorizeClient.executeCommand("api/push", "UnregisterApnsToken",
                    "ApnsToken", oldToken);
            }
            catch (Exception ex)
            {
                Log.d("pushdev", "Error unregistering push token: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    @Override
    public final void onNewToken(String token)
    {
        registerToken(token);
    }

    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage)
    {}
}
