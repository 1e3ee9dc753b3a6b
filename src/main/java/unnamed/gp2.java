/*
 * Response value that pairs a connection with a parsed JSON object or a RequestError. Each
 * constructor ends in the five-argument one, which stores connection, graphObject and error.
 * toString reads the connection's response code, treating a missing connection as 200.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class gp2 {
    public static final int DEFAULT_CODE = 0;
    public final HttpURLConnection connection;
    public final JSONObject graphObject;
    public final RequestError error;
    public final JSONObject graphResult;

    public final String toString() {

        String responseCode;
        try {
            Locale l = Locale.US;
            HttpURLConnection connection = this.connection;
            // Without a connection the code prints as 200, and an IOException from getResponseCode
            // prints it as "unknown". Locale.US keeps the digits ASCII.
            responseCode = String.format(l, "%d", new Object[] { connection == null ? 200 : connection.getResponseCode() });
        } catch (IOException e) {
            responseCode = "unknown";
        }

        return "{Response: " + " responseCode: " + responseCode + ", graphObject: " + this.graphObject + ", error: " + this.error + "}";
    }

    public gp2(ApiRequest request, HttpURLConnection connection, String matchesRegex, JSONObject graphObject) {
        // matchesRegex and request are not passed on; this delegates with no results array and no
        // error.
        this(request, connection, graphObject, null, null);
    }

    public gp2(ApiRequest request, HttpURLConnection connection, JSONObject graphObject, JSONArray graphResults, RequestError error) {
        this.connection = connection;
        this.graphObject = graphObject;
        this.error = error;
        // graphResult is set to the same JSONObject as graphObject.
        this.graphResult = graphObject;
    }

    public gp2(ApiRequest request, HttpURLConnection connection, RequestError error) {
        // Error responses carry no graphObject, so toString shows "graphObject: null".
        this(request, connection, null, null, error);
    }
}
