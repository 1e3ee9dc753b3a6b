// Stand-in for Play services' GoogleSignInAccount (sign-in can't reach Play services here): a signed-in account's details and granted scopes.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import com.google.android.gms.common.api.Scope;

import java.util.HashSet;
import java.util.Set;

public final class GoogleSignInAccount {
    private final String email;
    private final String idToken;
    private final String givenName;
    private final String familyName;
    private final Uri photoUrl;
    private final Set<Scope> grantedScopes = new HashSet<Scope>();

    GoogleSignInAccount(String email, String idToken, String givenName, String familyName, Uri photoUrl) {
        this.email = email;
        this.idToken = idToken;
        this.givenName = givenName;
        this.familyName = familyName;
        this.photoUrl = photoUrl;
    }

    GoogleSignInAccount(String email, String idToken, String givenName, String familyName, Uri photoUrl, Set<Scope> grantedScopes) {
        this(email, idToken, givenName, familyName, photoUrl);
        this.grantedScopes.addAll(grantedScopes);
    }

    public String getEmail() {
        return email;
    }

    /** The device account of this sign-in (a Google account named by its mail). */
    public android.accounts.Account getAccount() {
        return email == null ? null : new android.accounts.Account(email, "com.google");
    }

    public String getIdToken() {
        return idToken;
    }

    public String getGivenName() {
        return givenName;
    }

    public String getFamilyName() {
        return familyName;
    }

    public String getDisplayName() {
        return givenName == null ? familyName : familyName == null ? givenName : givenName + " " + familyName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** The scopes the user granted on the sign-in screen. */
    public Set<Scope> getGrantedScopes() {
        return new HashSet<Scope>(grantedScopes);
    }

    public boolean isExpired() {
        return false;
    }
}
