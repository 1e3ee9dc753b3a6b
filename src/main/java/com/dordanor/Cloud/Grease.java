package com.dordanor.Cloud;

import org.json.JSONObject;

/**
 * The server's name for its command protocol. Only its error type is used: the server client
 * (unnamed.CloudColorizeClient) throws a GreaseException for every answer whose "Code" is not 0.
 */
public final class Grease {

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
