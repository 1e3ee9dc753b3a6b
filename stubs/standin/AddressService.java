// Stand-in for the web address validation service (v1:validateAddress) on loopback, for the shipping-address form.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Start with {@link #startLocal()}: it listens on 127.0.0.1 (a free port) and points the app at
 * itself through the system property "colorize.address.url". POST v1:validateAddress with
 * {"address":{"addressLines":[line, country]}} answers {"result":{"address":{"postalAddress":..},
 * "verdict":{"hasUnconfirmedComponents":0|1}}}. It confirms a line of the form
 * "number street, city, ST 12345" (a US address: street number and name, city, state, ZIP);
 * anything else comes back with only the lines it was given and hasUnconfirmedComponents 1.
 */
public final class AddressService {
    private static final Pattern US_LINE =
            Pattern.compile("^\\s*(\\d+\\s+[^,]+?)\\s*,\\s*([^,]+?)\\s*,\\s*([A-Za-z]{2})\\s+(\\d{5}(?:-\\d{4})?)\\s*$");

    public final String baseUrl;
    private final HttpServer http;

    private AddressService() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/", this::handle);
        http.start();
    }

    public static AddressService startLocal() throws IOException {
        AddressService service = new AddressService();
        System.setProperty("colorize.address.url", service.baseUrl);
        return service;
    }

    public void stop() {
        http.stop(0);
    }

    static JSONObject validate(JSONObject request) throws JSONException {
        JSONArray lines = request.getJSONObject("address").getJSONArray("addressLines");
        String line = lines.optString(0, "");
        String country = lines.optString(1, "");
        JSONObject postal = new JSONObject();
        int unconfirmed = 1;
        Matcher m = US_LINE.matcher(line);
        boolean unitedStates = country.trim().equalsIgnoreCase("United States") || country.trim().equalsIgnoreCase("US")
                || country.trim().equalsIgnoreCase("USA");
        if (m.matches() && unitedStates) {
            postal.put("regionCode", "US");
            postal.put("administrativeArea", m.group(3).toUpperCase(Locale.US));
            postal.put("locality", m.group(2));
            postal.put("postalCode", m.group(4));
            postal.put("addressLines", new JSONArray().put(m.group(1)));
            unconfirmed = 0;
        } else {
            postal.put("addressLines", new JSONArray().put(line));
        }
        JSONObject result = new JSONObject();
        result.put("address", new JSONObject().put("postalAddress", postal));
        // hasUnconfirmedComponents is sent as 0 or 1, where the public API answers a boolean.
        result.put("verdict", new JSONObject().put("hasUnconfirmedComponents", unconfirmed));
        return new JSONObject().put("result", result);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            if (!exchange.getRequestMethod().equals("POST") || !exchange.getRequestURI().getPath().endsWith("v1:validateAddress")) {
                status = 404;
                body = "{\"error\":{\"code\":404}}";
            } else {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                byte[] chunk = new byte[8192];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                body = validate(new JSONObject(new String(buffer.toByteArray(), StandardCharsets.UTF_8))).toString();
            }
        } catch (JSONException e) {
            status = 400;
            body = "{\"error\":{\"code\":400}}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
