// Stand-in for Play services' GoogleSignInClient: there are no Play services here, so no account ever signs in.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public final class GoogleSignInClient {
    /** The action of the sign-in screen; nothing on this device answers it. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName());
    }

    public void signOut() {
        GoogleSignIn.lastSignedIn = null;
    }

    public void revokeAccess() {
        GoogleSignIn.lastSignedIn = null;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }
}
