package com.dordanor.Cloud;

import android.graphics.Bitmap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import unnamed.CloudColorizeClient;

/**
 * The server's name for its command protocol. The server client (unnamed.CloudColorizeClient)
 * throws a GreaseException for every answer whose "Code" is not 0; the other versions' code sends
 * its commands through the static calls below, which are that client's.
 */
public final class Grease {

    /** Runs command on endpoint with the stored access token; params are key, value pairs. */
    public static JSONObject executeCommand(String endpoint, String command, Object... params)
            throws GreaseException, IOException, JSONException {
        return CloudColorizeClient.executeCommand(endpoint, command, params);
    }

    public static JSONObject executeCommandWithToken(String endpoint, JSONObject request, String token)
            throws GreaseException, IOException, JSONException {
        return CloudColorizeClient.executeCommandWithToken(endpoint, request, token);
    }

    /** The server's colorized copy of the photo. */
    public static Bitmap colorize(String photoPath) throws GreaseException, IOException, JSONException {
        return CloudColorizeClient.decodeColorized(photoPath);
    }

    /**
     * An error answer of the server: errorCode is the answer's "Code" (e.g. 102 bad password,
     * 103 unknown user, 104 mail taken) and response the whole answer, with its "Details".
     */
    public static class GreaseException extends Exception {
        public final int errorCode;
        public final JSONObject response;

        public GreaseException(String message, int errorCode, JSONObject response) {
            super(message);
            this.errorCode = errorCode;
            this.response = response;
        }

        public int getCode() {
            return errorCode;
        }

        public JSONObject getResJSON() {
            return response;
        }
    }
}
