// Stand-in for Play services' GoogleSignInApi (sign-in can't reach Play services here): reads a sign-in screen's result.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public interface GoogleSignInApi {
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
