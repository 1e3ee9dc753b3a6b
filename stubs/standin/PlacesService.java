// Stand-in for the web place search (autocomplete and place details) on loopback, for the place pickers.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Start with {@link #startLocal()}: it listens on 127.0.0.1 (a free port) and points the app at
 * itself through the system property "colorize.places.url". It knows the places added with
 * {@link #addPlace}. Routes: maps/api/place/autocomplete/json?input=... (places whose name or
 * address contains every word of the input) and maps/api/place/details/json?reference=place_id.
 */
public final class PlacesService {
    public final String baseUrl;
    private final HttpServer http;
    private final List<JSONObject> places = new ArrayList<JSONObject>();

    private PlacesService() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.createContext("/maps/api/place/", this::handle);
        http.start();
    }

    public static PlacesService startLocal() throws IOException {
        PlacesService service = new PlacesService();
        System.setProperty("colorize.places.url", service.baseUrl);
        return service;
    }

    public void stop() {
        http.stop(0);
    }

    /** Adds a place and returns its place_id. */
    public synchronized String addPlace(String name, String address, double lat, double lng) throws JSONException {
        String id = "place" + (places.size() + 1);
        places.add(new JSONObject().put("place_id", id).put("name", name).put("formatted_address", address)
                .put("geometry", new JSONObject().put("location", new JSONObject().put("lat", lat).put("lng", lng))));
        return id;
    }

    private synchronized JSONObject answer(String path, Map<String, String> query) throws JSONException {
        if (path.endsWith("/autocomplete/json")) {
            String input = query.get("input");
            if (input == null || input.trim().isEmpty()) {
                return new JSONObject().put("status", "INVALID_REQUEST");
            }
            JSONArray predictions = new JSONArray();
            for (JSONObject place : places) {
                String text = (place.getString("name") + " " + place.getString("formatted_address")).toLowerCase(Locale.ROOT);
                boolean all = true;
                // A place matches only when every input word is a substring of its name or
                // address; real autocomplete ranks predictions and adds fields such as
                // structured_formatting and terms.
                for (String word : input.toLowerCase(Locale.ROOT).trim().split("\\s+")) {
                    all &= text.contains(word);
                }
                if (all) {
                    predictions.put(new JSONObject().put("place_id", place.getString("place_id"))
                            .put("description", place.getString("name") + ", " + place.getString("formatted_address")));
                }
            }
            return new JSONObject().put("status", predictions.length() > 0 ? "OK" : "ZERO_RESULTS").put("predictions", predictions);
        }
        if (path.endsWith("/details/json")) {
            for (JSONObject place : places) {
                // Only reference is read; a request sending place_id alone, as the real details
                // endpoint takes, gets NOT_FOUND here.
                if (place.getString("place_id").equals(query.get("reference"))) {
                    return new JSONObject().put("status", "OK").put("result", place);
                }
            }
            return new JSONObject().put("status", "NOT_FOUND");
        }
        return new JSONObject().put("status", "INVALID_REQUEST");
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body;
        int code = 200;
        try {
            // No key parameter is needed here, while the Places web service answers REQUEST_DENIED
            // without a valid API key.
            Map<String, String> query = new HashMap<String, String>();
            String raw = exchange.getRequestURI().getRawQuery();
            for (String pair : raw == null ? new String[0] : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            body = answer(exchange.getRequestURI().getPath(), query).toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            code = 500;
            body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
