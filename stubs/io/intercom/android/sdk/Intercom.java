// Stand-in for the support-chat SDK (its service can't be reached here): keeps the identified user and whether the messenger was asked for, on this device only.
package io.intercom.android.sdk;

import android.app.Application;
import android.util.Log;

import io.intercom.android.sdk.identity.Registration;

public final class Intercom {
    private static Intercom client;

    public final Application application;
    public Registration user;
    public boolean messengerShown;

    private Intercom(Application application) {
        this.application = application;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        if (client == null) {
            client = new Intercom(application);
        }
    }

    public static synchronized Intercom client() {
        if (client == null) {
            throw new IllegalStateException("Intercom.initialize was not called");
        }
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
        this.user = registration;
    }

    public void loginIdentifiedUser(Registration registration, IntercomStatusCallback callback) {
        this.user = registration;
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public void displayMessenger() {
        // No chat service to show: the request is only recorded.
        this.messengerShown = true;
        Log.i("Intercom", "messenger requested for " + (user != null ? user.userId : null));
    }
}
