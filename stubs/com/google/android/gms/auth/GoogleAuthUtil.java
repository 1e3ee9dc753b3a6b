// Stand-in for Play services' GoogleAuthUtil: OAuth tokens for the signed-in account, from the token service stand-in (CloudServer /photos/oauth2/token, colorize.googlephotos.url).
package com.google.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class GoogleAuthUtil {
    /** System property: base address of the token service (the Photos stand-in's). */
    public static final String BASE_URL_PROPERTY = "colorize.googlephotos.url";

    private GoogleAuthUtil() {
    }

    /**
     * A token for "oauth2:&lt;scope&gt;" (several scopes separated by spaces): the account must be
     * the signed-in one and have granted each scope; the token carries all the scopes it granted.
     */
    public static String getToken(Context context, Account account, String scope) throws IOException, GoogleAuthException {
        // Unlike Play services, only the account last signed in through GoogleSignIn here gets a
        // token, and no main-thread check is made.
        GoogleSignInAccount signedIn = GoogleSignIn.getLastSignedInAccount(context);
        if (signedIn == null || account == null || signedIn.getEmail() == null || !signedIn.getEmail().equalsIgnoreCase(account.name)) {
            throw new UserRecoverableAuthException("NeedPermission");
        }
        if (!scope.startsWith("oauth2:")) {
            throw new GoogleAuthException("BadRequest: " + scope);
        }
        for (String wanted : scope.substring("oauth2:".length()).trim().split(" +")) {
            if (!signedIn.getGrantedScopes().contains(new Scope(wanted))) {
                throw new UserRecoverableAuthException("NeedPermission: " + wanted);
            }
        }
        try {
            JSONArray granted = new JSONArray();
            for (Scope s : signedIn.getGrantedScopes()) {
                granted.put(s.getScopeUri());
            }
            JSONObject request = new JSONObject().put("email", signedIn.getEmail()).put("scopes", granted);
            // The token comes from an HTTP POST to the address in the system property, not from
            // Play services on the device.
            HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty(BASE_URL_PROPERTY, "https://oauth2.googleapis.com/") + "oauth2/token").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                throw new GoogleAuthException("ServiceUnavailable: " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                in.transferTo(body);
            }
            return new JSONObject(body.toString("UTF-8")).getString("access_token");
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
