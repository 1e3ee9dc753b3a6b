// Stand-in for Play services' UserRecoverableAuthException: the user must sign in (or grant the scope) first.
package com.google.android.gms.auth;

public class UserRecoverableAuthException extends GoogleAuthException {
    public UserRecoverableAuthException(String message) {
        super(message);
    }
}
