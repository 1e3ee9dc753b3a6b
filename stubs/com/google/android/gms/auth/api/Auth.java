// Stand-in for Play services' Auth: without Play services no sign-in screen runs, so every sign-in result is "cancelled".
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = data -> new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED));

    private Auth() {
    }
}
