// Stand-in for the app's server on loopback: the "api/..." commands, an S3-like object store (bucket = folder) and the share/family pages.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start with {@link #startLocal()}: it listens on 127.0.0.1 (a free port), keeps its buckets in a
 * new temporary folder and points the app at itself through the system properties
 * "colorize.server.url" (the server client) and "aws.s3.endpoint" (the S3 client).
 * Routes: POST /api/... (commands, see CloudCommands), /s3/bucket/key (GET, PUT, HEAD, DELETE;
 * GET /s3/bucket?list-type=2&prefix=&delimiter=&max-keys=&continuation-token= lists),
 * GET /s/id (a share page), /s/id/n (its n-th photo), /family/code?pin=PIN (a family website),
 * POST /qrcode/new (a desktop asks for a QR code) and GET /qrcode/id (whether a phone signed it in),
 * /photos/... (the Photos Library service stand-in, see PhotosLibrary; "colorize.googlephotos.url"),
 * /vision/... and /animations/id (live portraits, see VisionService; "colorize.animation.url").
 */
public final class CloudServer {
    public static final String USER_BUCKET = "com.dordanor.usercontent";

    public final File dataFolder;
    public final String baseUrl;
    public final CloudCommands commands;
    /** The Photos Library service stand-in (export to Google Photos). */
    public final PhotosLibrary photos = new PhotosLibrary();
    /** The live portrait commands and the face animation service. */
    final VisionService vision = new VisionService(this);
    private final HttpServer http;

    private CloudServer(File dataFolder) throws IOException {
        this.dataFolder = dataFolder;
        this.commands = new CloudCommands(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        http.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "CloudServer");
            thread.setDaemon(true);
            return thread;
        }));
        http.createContext("/api/", this::api);
        http.createContext("/s3/", this::s3);
        http.createContext("/s/", this::sharePage);
        http.createContext("/family/", this::familyPage);
        http.createContext("/qrcode/", this::qrcode);
        http.createContext("/photos/", photos::handle);
        http.createContext("/vision/", vision::handle);
        http.createContext("/animations/", vision::handle);
        http.start();
    }

    public static CloudServer startLocal() throws IOException {
        CloudServer server = new CloudServer(Files.createTempDirectory("cloudserver").toFile());
        System.setProperty("colorize.server.url", server.baseUrl);
        System.setProperty("aws.s3.endpoint", server.baseUrl + "s3");
        System.setProperty("colorize.googlephotos.url", server.baseUrl + "photos/");
        System.setProperty("colorize.animation.url", server.baseUrl);
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** The folder that holds a bucket's objects (key = path under it). */
    public File bucketFolder(String bucket) {
        return new File(new File(dataFolder, "s3"), bucket);
    }

    // ---- setup by the people who run the server (tests, the launch) ----

    public void addCoupon(String code, String type, int maxUses, boolean showBenefits) throws JSONException {
        synchronized (commands) {
            commands.coupons.put(code.toUpperCase(Locale.US), new JSONObject().put("Type", type).put("MaxUses", maxUses)
                    .put("ShowBenefits", showBenefits ? 1 : 0).put("UsedBy", new JSONArray()));
        }
    }

    /** value: one value, or a JSONArray of variants of which each user gets one. */
    public void setRemoteVariable(String name, Object value) {
        synchronized (commands) {
            commands.remoteVariables.put(name, value);
        }
    }

    /** A card {Id, Title, Text, Link, Audience: ALL|FREE|SUBSCRIBERS, Notification: bool}. */
    public void addTopCard(JSONObject card) {
        synchronized (commands) {
            commands.topCards.add(card);
        }
    }

    /** The store confirms a purchase (what a device's receipt "purchaseToken" names). */
    public void confirmStorePurchase(String purchaseToken, String sku, int days) throws JSONException {
        synchronized (commands) {
            double start = CloudCommands.now();
            commands.storePurchases.put(purchaseToken, new JSONObject().put("BackupSKU", sku).put("Start", start)
                    .put("ExpiresAt", start + days * 86400.0));
        }
    }

    /** The user buys the membership sku for days on the website (an online plan); returns its subscription id. */
    public String confirmWebPurchase(String userId, String sku, int days) throws JSONException {
        synchronized (commands) {
            return commands.webPurchase(commands.users.get(userId), sku, days);
        }
    }

    /** Ends the temporary S3 credentials handed to this user so far (as when they run out). */
    public void expireCredentials(String userId) throws JSONException {
        synchronized (commands) {
            for (JSONObject key : commands.s3Keys.values()) {
                if (key.getString("UserId").equals(userId)) {
                    key.put("ExpiresAt", 0L);
                }
            }
        }
    }

    public String newQrCode() throws JSONException {
        synchronized (commands) {
            String code = commands.newId(8);
            commands.qrCodes.put(code, new JSONObject().put("ExpiresAt", CloudCommands.now() + 600));
            return code;
        }
    }

    /** A desktop's QR code as the server holds it: ExpiresAt, and UserId + Token once a phone signed it in (null if unknown). */
    public JSONObject qrCode(String codeId) throws JSONException {
        synchronized (commands) {
            JSONObject code = commands.qrCodes.get(codeId);
            return code == null ? null : new JSONObject(code.toString());
        }
    }

    /** A user's family website as the server holds it ({URL, Portal:{Title, PIN, Theme, Active}}), or null. */
    public JSONObject familyPortal(String userId) throws JSONException {
        synchronized (commands) {
            JSONObject portal = commands.portals.get(userId);
            return portal == null ? null : new JSONObject(portal.toString());
        }
    }

    public JSONObject user(String userId) throws JSONException {
        synchronized (commands) {
            JSONObject user = commands.users.get(userId);
            return user == null ? null : new JSONObject(user.toString());
        }
    }

    public List<String> pushTokensOf(String userId) {
        synchronized (commands) {
            List<String> list = new ArrayList<String>();
            for (Map.Entry<String, String> entry : commands.pushTokens.entrySet()) {
                if (entry.getValue().equals(userId)) {
                    list.add(entry.getKey());
                }
            }
            return list;
        }
    }

    /** The mails and text messages the server sent to this address or number, oldest first. */
    public List<JSONObject> messagesTo(String to) {
        synchronized (commands) {
            List<JSONObject> list = new ArrayList<JSONObject>();
            for (JSONObject message : commands.outbox) {
                if (message.optString("To").equalsIgnoreCase(to)) {
                    list.add(message);
                }
            }
            return list;
        }
    }

    public List<JSONObject> events() {
        synchronized (commands) {
            return new ArrayList<JSONObject>(commands.events);
        }
    }

    // ---- HTTP ----

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[65536];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (body == null || exchange.getRequestMethod().equals("HEAD")) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, int status, String html) throws IOException {
        send(exchange, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Error bodies are JSON objects with Code and Message here, unlike S3, which sends its errors
     * as an XML document.
     */
    private static JSONObject s3Error(String code, String message) {
        try {
            return new JSONObject().put("Code", code).put("Message", message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private void api(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestMethod().equals("POST")) {
                send(exchange, 405, "text/plain", "POST only".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject request;
            try {
                request = new JSONObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            } catch (JSONException e) {
                send(exchange, 400, "text/plain", "Not JSON".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String authorization = exchange.getRequestHeaders().getFirst("Authorization");
            String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7) : null;
            String endpoint = exchange.getRequestURI().getPath().substring(1).replaceAll("/+$", "");
            sendJson(exchange, 200, commands.handle(endpoint, request, token));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user a signed S3 request acts for, or null after sending the error. */
    private JSONObject s3Caller(HttpExchange exchange, String signedPath) throws IOException, JSONException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String sessionToken = exchange.getRequestHeaders().getFirst("x-amz-security-token");
        if (authorization == null || !authorization.startsWith("AWS ") || !authorization.contains(":")) {
            sendJson(exchange, 403, s3Error("AccessDenied", "Unsigned request"));
            return null;
        }
        String keyId = authorization.substring(4, authorization.lastIndexOf(':'));
        String signature = authorization.substring(authorization.lastIndexOf(':') + 1);
        JSONObject key;
        synchronized (commands) {
            key = commands.s3Keys.get(keyId);
        }
        if (key == null) {
            sendJson(exchange, 403, s3Error("InvalidAccessKeyId", "Unknown access key"));
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getString("SecretAccessKey").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // Only the method and the raw path are signed here, unlike AWS Signature Version 2,
            // whose string to sign also carries Content-MD5, Content-Type, Date and the
            // canonicalized x-amz headers, so a request that S3 would reject for a changed header
            // still passes this check.
            String expected = Base64.getEncoder().encodeToString(
                    mac.doFinal((exchange.getRequestMethod() + "\n" + signedPath).getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(signature)) {
                sendJson(exchange, 403, s3Error("SignatureDoesNotMatch", "Bad signature"));
                return null;
            }
        } catch (Exception e) {
            throw new IOException(e);
        }
        if (!key.getString("SessionToken").equals(sessionToken)) {
            sendJson(exchange, 403, s3Error("InvalidToken", "Bad session token"));
            return null;
        }
        if (key.getLong("ExpiresAt") < System.currentTimeMillis()) {
            sendJson(exchange, 400, s3Error("ExpiredToken", "The provided token has expired."));
            return null;
        }
        return key;
    }

    private void s3(HttpExchange exchange) throws IOException {
        try {
            String rawPath = exchange.getRequestURI().getRawPath().substring("/s3".length());
            String path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
            int slash = path.indexOf('/', 1);
            String bucket = slash < 0 ? path.substring(1) : path.substring(1, slash);
            String objectKey = slash < 0 ? null : path.substring(slash + 1);
            JSONObject caller = s3Caller(exchange, rawPath);
            if (caller == null) {
                return;
            }
            String userPrefix = caller.getString("UserId") + "/";
            File folder = bucketFolder(bucket);
            String method = exchange.getRequestMethod();
            if (objectKey == null || objectKey.isEmpty()) {
                Map<String, String> q = query(exchange);
                String prefix = q.containsKey("prefix") ? q.get("prefix") : "";
                if (!method.equals("GET") || !prefix.startsWith(userPrefix)) {
                    sendJson(exchange, 403, s3Error("AccessDenied", "Listing outside " + userPrefix));
                    return;
                }
                // The listing answer is JSON here, unlike S3's ListObjectsV2, which answers in XML
                // and also carries fields such as KeyCount, Name and Prefix.
                sendJson(exchange, 200, list(folder, prefix, q.get("delimiter"),
                        q.containsKey("max-keys") ? Integer.parseInt(q.get("max-keys")) : 1000, q.get("continuation-token")));
                return;
            }
            boolean write = method.equals("PUT") || method.equals("DELETE");
            if (!objectKey.startsWith(userPrefix) || objectKey.contains("..") || write && caller.optBoolean("ReadOnly")) {
                sendJson(exchange, 403, s3Error("AccessDenied", "No access to " + objectKey));
                return;
            }
            File file = new File(folder, objectKey);
            switch (method) {
                case "PUT": {
                    file.getParentFile().mkdirs();
                    File temp = new File(file.getParentFile(), "." + file.getName() + ".upload");
                    try (InputStream in = exchange.getRequestBody(); OutputStream out = new FileOutputStream(temp)) {
                        byte[] buf = new byte[65536];
                        int n;
                        while ((n = in.read(buf)) != -1) {
                            out.write(buf, 0, n);
                        }
                    }
                    if (!temp.renameTo(file)) {
                        throw new IOException("cannot store " + objectKey);
                    }
                    // Whole seconds, as HTTP dates carry them, so listings and HEAD agree.
                    file.setLastModified(System.currentTimeMillis() / 1000 * 1000);
                    // The upload answers with an empty body and no ETag header, unlike S3, which
                    // returns the object's ETag on PUT.
                    send(exchange, 200, "text/plain", new byte[0]);
                    return;
                }
                case "DELETE": {
                    file.delete();
                    for (File parent = file.getParentFile(); !parent.equals(folder) && parent.delete(); ) {
                        parent = parent.getParentFile();
                    }
                    send(exchange, 204, "text/plain", null);
                    return;
                }
                case "GET":
                case "HEAD": {
                    if (!file.isFile()) {
                        sendJson(exchange, 404, s3Error("NoSuchKey", "No object " + objectKey));
                        return;
                    }
                    SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                    http.setTimeZone(TimeZone.getTimeZone("GMT"));
                    exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(file.lastModified())));
                    if (method.equals("HEAD")) {
                        exchange.getResponseHeaders().set("Content-Length", String.valueOf(file.length()));
                        send(exchange, 200, "application/octet-stream", null);
                        return;
                    }
                    try (InputStream in = new FileInputStream(file)) {
                        send(exchange, 200, "application/octet-stream", readAll(in));
                    }
                    return;
                }
                default:
                    sendJson(exchange, 405, s3Error("MethodNotAllowed", method));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void collectKeys(File folder, String keyPrefix, List<String> keys) {
        File[] files = folder.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                collectKeys(files[i], keyPrefix + files[i].getName() + "/", keys);
            } else if (!files[i].getName().endsWith(".upload")) {
                keys.add(keyPrefix + files[i].getName());
            }
        }
    }

    /** One page of the keys under prefix, those after token, folded at the delimiter into common prefixes. */
    private static JSONObject list(File folder, String prefix, String delimiter, int maxKeys, String token) throws JSONException {
        List<String> keys = new ArrayList<String>();
        collectKeys(folder, "", keys);
        Collections.sort(keys);
        JSONArray contents = new JSONArray();
        LinkedHashSet<String> prefixes = new LinkedHashSet<String>();
        String last = null;
        boolean truncated = false;
        for (String key : keys) {
            if (!key.startsWith(prefix) || token != null && key.compareTo(token) <= 0) {
                continue;
            }
            String rest = key.substring(prefix.length());
            int cut = delimiter == null || delimiter.isEmpty() ? -1 : rest.indexOf(delimiter);
            String common = cut < 0 ? null : prefix + rest.substring(0, cut + delimiter.length());
            if (common != null && prefixes.contains(common)) {
                last = key;
                continue;
            }
            if (contents.length() + prefixes.size() >= maxKeys) {
                truncated = true;
                break;
            }
            if (common != null) {
                prefixes.add(common);
            } else {
                File file = new File(folder, key);
                // LastModified is the file time in epoch milliseconds here, unlike S3, which gives
                // an ISO 8601 timestamp string.
                contents.put(new JSONObject().put("Key", key).put("Size", file.length()).put("LastModified", file.lastModified()));
            }
            last = key;
        }
        JSONObject page = new JSONObject();
        page.put("Contents", contents);
        page.put("CommonPrefixes", new JSONArray(prefixes));
        page.put("IsTruncated", truncated);
        if (truncated) {
            // The continuation token is simply the last key or folded key passed over, unlike S3,
            // whose token is opaque; key comparison at the token skip relies on that.
            page.put("NextContinuationToken", last);
        }
        return page;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void sharePage(HttpExchange exchange) throws IOException {
        try {
            String[] parts = exchange.getRequestURI().getPath().split("/");
            JSONObject share;
            synchronized (commands) {
                share = parts.length > 2 ? commands.shares.get(parts[2]) : null;
            }
            if (share == null) {
                sendHtml(exchange, 404, "<html><body>No such share</body></html>");
                return;
            }
            JSONArray keys = share.getJSONArray("Keys");
            if (parts.length > 3) {
                int n = Integer.parseInt(parts[3]);
                File file = new File(bucketFolder(USER_BUCKET), share.getString("UserId") + "/" + keys.getString(n));
                if (!file.isFile()) {
                    file = new File(file.getPath().replaceAll("\\.jpg$", "_thumb2.jpg"));
                }
                try (InputStream in = new FileInputStream(file)) {
                    send(exchange, 200, "image/jpeg", readAll(in));
                }
                return;
            }
            JSONObject metadata = share.getJSONObject("Metadata");
            StringBuilder html = new StringBuilder("<html><body><h1>").append(escape(metadata.optString("TITLE", "Photos")));
            if (metadata.has("YEAR")) {
                html.append(" (").append(metadata.getInt("YEAR")).append(')');
            }
            html.append("</h1>");
            for (int i = 0; i < keys.length(); i++) {
                html.append("<img src=\"/s/").append(parts[2]).append('/').append(i).append("\" alt=\"")
                        .append(escape(keys.getString(i))).append("\">");
            }
            sendHtml(exchange, 200, html.append("</body></html>").toString());
        } catch (Exception e) {
            sendHtml(exchange, 404, "<html><body>" + escape(String.valueOf(e)) + "</body></html>");
        }
    }

    private void familyPage(HttpExchange exchange) throws IOException {
        try {
            String url = baseUrl + exchange.getRequestURI().getPath().substring(1);
            String pin = query(exchange).get("pin");
            String owner = null;
            JSONObject portal = null;
            synchronized (commands) {
                for (Map.Entry<String, JSONObject> entry : commands.portals.entrySet()) {
                    if (entry.getValue().getString("URL").equals(url)) {
                        owner = entry.getKey();
                        portal = entry.getValue().getJSONObject("Portal");
                    }
                }
            }
            if (portal == null || portal.optInt("Active") != 1) {
                sendHtml(exchange, 404, "<html><body>No such family website</body></html>");
                return;
            }
            if (!portal.optString("PIN").isEmpty() && !portal.optString("PIN").equals(pin)) {
                sendHtml(exchange, 403, "<html><body>Enter the PIN</body></html>");
                return;
            }
            List<String> albums = new ArrayList<String>();
            File[] folders = new File(bucketFolder(USER_BUCKET), owner).listFiles(File::isDirectory);
            for (int i = 0; folders != null && i < folders.length; i++) {
                albums.add(folders[i].getName());
            }
            Collections.sort(albums);
            StringBuilder html = new StringBuilder("<html><body class=\"").append(escape(portal.optString("Theme")))
                    .append("\"><h1>").append(escape(portal.optString("Title"))).append("</h1><ul>");
            for (String album : albums) {
                html.append("<li>").append(escape(album)).append("</li>");
            }
            sendHtml(exchange, 200, html.append("</ul></body></html>").toString());
        } catch (Exception e) {
            sendHtml(exchange, 500, "<html><body>" + escape(String.valueOf(e)) + "</body></html>");
        }
    }

    private void qrcode(HttpExchange exchange) throws IOException {
        try {
            String id = exchange.getRequestURI().getPath().substring("/qrcode/".length());
            if (id.equals("new") && exchange.getRequestMethod().equals("POST")) {
                sendJson(exchange, 200, new JSONObject().put("CodeId", newQrCode()));
                return;
            }
            JSONObject code;
            synchronized (commands) {
                code = commands.qrCodes.get(id);
                code = code == null ? null : new JSONObject(code.toString());
            }
            if (code == null) {
                sendJson(exchange, 404, new JSONObject().put("Code", 103));
                return;
            }
            sendJson(exchange, 200, new JSONObject().put("Code", 0).put("SignedIn", code.has("UserId"))
                    .put("Token", code.optString("Token", null)));
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }
}
