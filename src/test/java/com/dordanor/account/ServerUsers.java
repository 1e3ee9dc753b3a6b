/*
 * Test helper that makes users on the server over HTTP. Each call POSTs one JSON command to
 * api/v2/user and parses the JSON reply. A CreateUser command sent without a token returns the new
 * user and its access token. Later commands send that token as a Bearer header to set mail, phone,
 * password or a Google token. user reads the server's record directly rather than over HTTP.
 */
package com.dordanor.account;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import standin.CloudServer;

/** Makes an account on the stand-in server through its own API (as another device would have). */
final class ServerUsers {
    private ServerUsers() {
    }

    private static JSONObject post(CloudServer server, String token, JSONObject command) throws Exception {
        // The path is appended directly to baseUrl, so baseUrl must end with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl + "api/v2/user").openConnection();
        connection.setRequestMethod("POST");
        // Must be set before getOutputStream, so the command can be sent as the request body.
        connection.setDoOutput(true);
        // CreateUser is sent with no token. Later commands pass the one it returned.
        if (token != null) {
            connection.setRequestProperty("Authorization", "Bearer " + token);
        }
        try (OutputStream out = connection.getOutputStream()) {
            out.write(command.toString().getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // For an error status, getInputStream throws an IOException, so a rejected request fails
        // here rather than returning a JSON answer.
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(body);
        }
        // The whole reply is decoded as UTF-8 and must be one JSON object.
        return new JSONObject(body.toString("UTF-8"));
    }

    /** Creates a user with this mail and/or phone ("+<cc><digits>") and password (each may be null); returns its UserId. */
    static String addUser(CloudServer server, String mail, String phone, String password) throws Exception {
        // The reply holds both User and AccessToken. Both are read below.
        JSONObject created = post(server, null, new JSONObject().put("Command", "CreateUser"));
        // Only the values that are not null are put in, so a null argument leaves that field as
        // CreateUser made it.
        JSONObject changes = new JSONObject();
        if (mail != null) changes.put("UserMail", mail);
        if (phone != null) changes.put("PhoneNumber", phone);
        if (password != null) changes.put("Password", password);
        JSONObject answer = post(server, created.getJSONObject("AccessToken").getString("Token"),
                new JSONObject().put("Command", "UpdateUser").put("User", changes));
        // Any Code other than 0 fails with the whole answer as the message.
        if (answer.getInt("Code") != 0) {
            throw new IllegalStateException(answer.toString());
        }
        // The UserId comes from the create reply, not from the update reply.
        return created.getJSONObject("User").getString("UserId");
    }

    /** The server's record of the user. */
    static JSONObject user(CloudServer server, String userId) {
        try {
            // Wraps the checked JSONException, so callers can chain getJSONObject calls without
            // declaring it.
            return server.user(userId);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates a user who signed up with this Google account on another device (its token registered); returns its UserId. */
    static String addGoogleUser(CloudServer server, String mail) throws Exception {
        JSONObject created = post(server, null, new JSONObject().put("Command", "CreateUser"));
        String token = created.getJSONObject("AccessToken").getString("Token");
        // Builds a sign-in result for this mail and takes its ID token, which is then registered
        // with the server.
        String googleIdToken = GoogleSignIn.signedInFrom(GoogleSignIn.answerSignIn(new Intent(), mail, null, null)).getIdToken();
        // GoogleMail is set on the user before the token is registered.
        post(server, token, new JSONObject().put("Command", "UpdateUser").put("User", new JSONObject().put("GoogleMail", mail)));
        post(server, token, new JSONObject().put("Command", "RegisterGoogleToken").put("GoogleIDToken", googleIdToken));
        return created.getJSONObject("User").getString("UserId");
    }
}
