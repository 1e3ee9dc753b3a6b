// Stand-in for the Photos Library REST service and the device's OAuth token service (served by CloudServer under /photos/, address in colorize.googlephotos.url).
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Routes (under /photos/): POST oauth2/token {email, scopes} (the account's granted scopes) ->
 * {access_token}; with "Authorization: Bearer token": GET v1/albums (the app's albums), POST
 * v1/albums {album:{title}}, POST v1/uploads (raw bytes, X-Goog-Upload-File-Name) -> an upload
 * token (text), POST v1/mediaItems:batchCreate {albumId, newMediaItems:[{description,
 * simpleMediaItem:{fileName, uploadToken}}]} -> newMediaItemResults. An unknown token answers 401
 * UNAUTHENTICATED; a token without the scope a call needs answers 403 PERMISSION_DENIED.
 */
public final class PhotosLibrary {
    static final String APPEND = "https://www.googleapis.com/auth/photoslibrary.appendonly";
    static final String READ_APP_DATA = "https://www.googleapis.com/auth/photoslibrary.readonly.appcreateddata";

    /** access token -> {email, scopes}. */
    private final Map<String, JSONObject> tokens = new LinkedHashMap<String, JSONObject>();
    /** upload token -> {email, fileName, size, used}. */
    private final Map<String, JSONObject> uploads = new LinkedHashMap<String, JSONObject>();
    private final List<JSONObject> albums = new ArrayList<JSONObject>();
    private final List<JSONObject> mediaItems = new ArrayList<JSONObject>();

    /** The media items in this account's library (each: id, filename, description, albumId, size). */
    public synchronized List<JSONObject> mediaItems(String email) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject item : mediaItems) {
            if (item.optString("owner").equals(email)) {
                found.add(item);
            }
        }
        return found;
    }

    /** The albums of this account (each: id, title). */
    public synchronized List<JSONObject> albums(String email) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject album : albums) {
            if (album.optString("owner").equals(email)) {
                found.add(album);
            }
        }
        return found;
    }

    void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring("/photos/".length());
            String method = exchange.getRequestMethod();
            byte[] body = read(exchange.getRequestBody());
            synchronized (this) {
                // Any email and scope list in the JSON body gets a fresh token here, whereas a
                // real OAuth 2.0 token endpoint takes a form-encoded grant such as an
                // authorization code or refresh token.
                if (path.equals("oauth2/token") && method.equals("POST")) {
                    JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    String token = "ya29." + UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, new JSONObject().put("email", request.getString("email")).put("scopes", request.getJSONArray("scopes")));
                    sendJson(exchange, 200, new JSONObject().put("access_token", token).put("token_type", "Bearer"));
                    return;
                }
                String auth = exchange.getRequestHeaders().getFirst("Authorization");
                JSONObject grant = auth == null || !auth.startsWith("Bearer ") ? null : tokens.get(auth.substring(7));
                if (grant == null) {
                    sendJson(exchange, 401, error(401, "Request had invalid authentication credentials.", "UNAUTHENTICATED"));
                    return;
                }
                String email = grant.getString("email");
                String scopes = "";
                for (int i = 0; i < grant.getJSONArray("scopes").length(); i++) {
                    scopes += grant.getJSONArray("scopes").getString(i) + " ";
                }
                if (path.equals("v1/albums") && method.equals("GET")) {
                    if (!scopes.contains(READ_APP_DATA) && !scopes.contains(APPEND)) {
                        denied(exchange);
                        return;
                    }
                    // Every album of the account comes back in one response and pageSize and
                    // pageToken are ignored, whereas the Photos Library API pages its album list
                    // and gives a nextPageToken when more remain.
                    JSONArray list = new JSONArray();
                    for (JSONObject album : albums(email)) {
                        list.put(publicAlbum(album));
                    }
                    sendJson(exchange, 200, list.length() == 0 ? new JSONObject() : new JSONObject().put("albums", list));
                } else if (path.equals("v1/albums") && method.equals("POST")) {
                    if (!scopes.contains(APPEND)) {
                        denied(exchange);
                        return;
                    }
                    JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                    String title = request.getJSONObject("album").optString("title", "");
                    JSONObject album = new JSONObject().put("id", "album-" + (albums.size() + 1)).put("title", title).put("owner", email);
                    albums.add(album);
                    sendJson(exchange, 200, publicAlbum(album));
                } else if (path.equals("v1/uploads") && method.equals("POST")) {
                    if (!scopes.contains(APPEND)) {
                        denied(exchange);
                        return;
                    }
                    // The X-Goog-Upload-Protocol and content-type headers go unchecked and the
                    // upload token never expires, unlike the Photos Library API, which expects the
                    // raw upload protocol and keeps an upload token for one day.
                    String fileName = exchange.getRequestHeaders().getFirst("X-Goog-Upload-File-Name");
                    if (body.length == 0) {
                        sendJson(exchange, 400, error(400, "No bytes in the upload.", "INVALID_ARGUMENT"));
                        return;
                    }
                    String uploadToken = "upload-" + UUID.randomUUID();
                    uploads.put(uploadToken, new JSONObject().put("email", email).put("fileName", fileName).put("size", body.length));
                    send(exchange, 200, "text/plain", uploadToken.getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("v1/mediaItems:batchCreate") && method.equals("POST")) {
                    if (!scopes.contains(APPEND)) {
                        denied(exchange);
                        return;
                    }
                    // Album and item-count errors from batchCreate come back inside a 200 response
                    // here, while the Photos Library API answers them with HTTP status 400.
                    sendJson(exchange, 200, batchCreate(email, new JSONObject(new String(body, StandardCharsets.UTF_8))));
                } else {
                    sendJson(exchange, 404, error(404, "Not found: " + method + " " + path, "NOT_FOUND"));
                }
            }
        } catch (JSONException e) {
            try {
                sendJson(exchange, 400, error(400, "Invalid JSON payload: " + e.getMessage(), "INVALID_ARGUMENT"));
            } catch (JSONException impossible) {
                throw new IllegalStateException(impossible);
            }
        }
    }

    private JSONObject batchCreate(String email, JSONObject request) throws JSONException {
        String albumId = request.optString("albumId", null);
        if (albumId != null) {
            boolean owned = false;
            for (JSONObject album : albums(email)) {
                owned |= album.getString("id").equals(albumId);
            }
            if (!owned) {
                return error(400, "Invalid album id", "INVALID_ARGUMENT");
            }
        }
        JSONArray items = request.getJSONArray("newMediaItems");
        if (items.length() > 50) {
            return error(400, "Request must have less than 50 items.", "INVALID_ARGUMENT");
        }
        JSONArray results = new JSONArray();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.getJSONObject(i);
            JSONObject simple = item.getJSONObject("simpleMediaItem");
            String uploadToken = simple.optString("uploadToken");
            JSONObject upload = uploads.get(uploadToken);
            JSONObject result = new JSONObject().put("uploadToken", uploadToken);
            if (upload == null || !upload.getString("email").equals(email) || upload.optBoolean("used")) {
                result.put("status", new JSONObject().put("code", 3).put("message", "Failed: There was an error while trying to create this media item."));
            } else {
                upload.put("used", true);
                // The item carries owner, size and albumId, which a Photos Library media item does
                // not have, and lacks its productUrl, mimeType and mediaMetadata.
                JSONObject media = new JSONObject().put("id", "media-" + (mediaItems.size() + 1))
                        .put("filename", simple.optString("fileName", upload.optString("fileName")))
                        .put("description", item.optString("description", ""))
                        .put("size", upload.getInt("size")).put("owner", email);
                if (albumId != null) {
                    media.put("albumId", albumId);
                }
                mediaItems.add(media);
                result.put("status", new JSONObject().put("message", "Success")).put("mediaItem", media);
            }
            results.put(result);
        }
        return new JSONObject().put("newMediaItemResults", results);
    }

    private static JSONObject publicAlbum(JSONObject album) throws JSONException {
        return new JSONObject().put("id", album.getString("id")).put("title", album.getString("title")).put("isWriteable", true);
    }

    private static JSONObject error(int code, String message, String status) throws JSONException {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message).put("status", status));
    }

    private static void denied(HttpExchange exchange) throws IOException, JSONException {
        sendJson(exchange, 403, error(403, "Request had insufficient authentication scopes.", "PERMISSION_DENIED"));
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        exchange.close();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
