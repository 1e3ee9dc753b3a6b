package unnamed;

import android.util.Log;

/**
 * Registers a token with the account on the server: kind 0 a Google ID token, kind 1 the Firebase
 * push token. A failure is only logged.
 */
public final class TokenRegistrationTask implements Runnable {
    public final String token;
    public final int kind;

    public TokenRegistrationTask(String token, int kind) {
        this.token = token;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.kind == 1) {
            // Kind 1: the Firebase push token (MyFirebaseMessagingService.registerToken).
            try {
                CloudColorizeClient.executeCommand("api/push", "RegisterFCMToken", "Token", this.token);
            } catch (Exception e) {
                Log.d("pushdev", "Error registering FCM token: " + e);
            }
            return;
        }
        try {
            CloudColorizeClient.executeCommand("api/v2/user", "RegisterGoogleToken", "GoogleIDToken", this.token);
        } catch (Exception e) {
            Log.d("devlog", "RegisterGoogleToken failed: " + e);
        }
    }
}
