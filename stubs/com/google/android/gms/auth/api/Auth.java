// Stand-in for Play services' Auth: reads the sign-in screen's answer (an account only when a test played the user with GoogleSignIn.answerSignIn; else "cancelled").
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Status;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = data -> {
        GoogleSignInAccount account = GoogleSignIn.signedInFrom(data);
        return account == null ? new GoogleSignInResult(null, new Status(Status.SIGN_IN_CANCELLED)) : new GoogleSignInResult(account, new Status(Status.SUCCESS));
    };

    private Auth() {
    }
}
