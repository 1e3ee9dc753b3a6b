// Stand-in for Play services' GoogleSignIn: there are no Play services here; an account signs in only when a test answers the sign-in screen (answerSignIn).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public final class GoogleSignIn {
    static GoogleSignInAccount lastSignedIn;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    /**
     * What the sign-in screen hands back when the user picks this account and grants what the
     * sign-in intent asked for (only a test's own call plays the user here).
     */
    public static Intent answerSignIn(Intent signInIntent, String email, String givenName, String familyName) {
        return new Intent().putExtra(RESULT_EMAIL, email).putExtra(RESULT_GIVEN_NAME, givenName).putExtra(RESULT_FAMILY_NAME, familyName)
                .putStringArrayListExtra(GoogleSignInClient.EXTRA_SCOPES, signInIntent.getStringArrayListExtra(GoogleSignInClient.EXTRA_SCOPES));
    }

    static final String RESULT_EMAIL = "com.google.android.gms.auth.EMAIL";
    static final String RESULT_GIVEN_NAME = "com.google.android.gms.auth.GIVEN_NAME";
    static final String RESULT_FAMILY_NAME = "com.google.android.gms.auth.FAMILY_NAME";

    /** Reads the sign-in screen's answer: the account (saved as the signed-in one), or null when none was picked. */
    public static GoogleSignInAccount signedInFrom(Intent data) {
        if (data == null || data.getStringExtra(RESULT_EMAIL) == null) {
            return null;
        }
        java.util.Set<com.google.android.gms.common.api.Scope> scopes = new java.util.HashSet<com.google.android.gms.common.api.Scope>();
        java.util.ArrayList<String> granted = data.getStringArrayListExtra(GoogleSignInClient.EXTRA_SCOPES);
        if (granted != null) {
            for (String scope : granted) {
                scopes.add(new com.google.android.gms.common.api.Scope(scope));
            }
        }
        String email = data.getStringExtra(RESULT_EMAIL);
        lastSignedIn = new GoogleSignInAccount(email, "idtoken-" + email, data.getStringExtra(RESULT_GIVEN_NAME),
                data.getStringExtra(RESULT_FAMILY_NAME), null, scopes);
        return lastSignedIn;
    }
}
