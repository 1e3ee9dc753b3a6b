package unnamed;

import android.util.Log;

/**
 * Registers a Google ID token with the account on the server (kind 0, the one kind its callers
 * use). A failure is only logged.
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
        try {
            CloudColorizeClient.executeCommand("api/v2/user", "RegisterGoogleToken", "GoogleIDToken", this.token);
        } catch (Exception e) {
            Log.d("devlog", "RegisterGoogleToken failed: " + e);
        }
    }
}
