// Stand-in for Play services' sign-in Storage (the saved signed-in account): there are no Play services here.
package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Storage {
    private static final Storage INSTANCE = new Storage();

    private Storage() {
    }

    public static Storage getInstance(Context context) {
        return INSTANCE;
    }

    public GoogleSignInAccount getSavedDefaultGoogleSignInAccount() {
        return GoogleSignIn.getLastSignedInAccount(null);
    }
}
