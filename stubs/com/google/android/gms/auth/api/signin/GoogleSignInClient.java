// Stand-in for Play services' GoogleSignInClient: its sign-in screen's intent asks for the options' scopes; nothing on this device answers it unless a test plays the user (GoogleSignIn.answerSignIn).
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

    /** Extra of the sign-in intent: the scope URIs asked for. */
    public static final String EXTRA_SCOPES = "com.google.android.gms.auth.SCOPES";

    public Intent getSignInIntent() {
        java.util.ArrayList<String> scopes = new java.util.ArrayList<String>();
        for (com.google.android.gms.common.api.Scope scope : options.getScopes()) {
            scopes.add(scope.getScopeUri());
        }
        return new Intent(ACTION_SIGN_IN).setPackage(context.getPackageName()).putStringArrayListExtra(EXTRA_SCOPES, scopes);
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
