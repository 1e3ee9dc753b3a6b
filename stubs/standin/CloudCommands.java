// Stand-in for the app's server: the state (users, tokens, coupons, shares ...) and the "Command" requests the app posts.
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each command answers {"Code": 0, ...} or an error {"Code": n, "Message": ..., "Details": {...}}
 * with the codes the app reads: 101 bad token, 102 wrong password or code, 103 unknown user,
 * 104 mail taken (Details.LoginMethods), 105 unknown coupon, 106 photo not backed up,
 * 107 bad request, 111 blocked, 112 phone taken, 114 mail of another app, 122 code expired.
 * Mails and text messages the server sends are kept in outbox.
 */
public final class CloudCommands {
    public static final long CREDENTIALS_SECONDS = 3600;
    public static final long OTP_SECONDS = 600;
    public static final String APP_NAME = "Colorize Android";

    final CloudServer server;
    final SecureRandom random = new SecureRandom();
    final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    final Map<String, String> tokens = new HashMap<String, String>();
    final Map<String, String> passwords = new HashMap<String, String>();
    /** accessKeyId -> {UserId, SecretAccessKey, SessionToken, ExpiresAt}. */
    final Map<String, JSONObject> s3Keys = new HashMap<String, JSONObject>();
    /** mail or phone -> {Code, ExpiresAt, Wrong}. */
    final Map<String, JSONObject> otps = new HashMap<String, JSONObject>();
    final Map<String, JSONObject> coupons = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> shares = new LinkedHashMap<String, JSONObject>();
    final Map<String, JSONObject> portals = new LinkedHashMap<String, JSONObject>();
    final Map<String, String> familyTokens = new HashMap<String, String>();
    final Map<String, JSONObject> qrCodes = new LinkedHashMap<String, JSONObject>();
    /** Sign-in links mailed by SendPortalLink: code -> {UserId, ExpiresAt}. */
    final Map<String, JSONObject> portalLinks = new LinkedHashMap<String, JSONObject>();
    /** fcm token -> user id. */
    final Map<String, String> pushTokens = new LinkedHashMap<String, String>();
    /** Purchases the store confirmed: purchase token -> {BackupSKU, ExpiresAt}. */
    final Map<String, JSONObject> storePurchases = new HashMap<String, JSONObject>();
    /** Remote variables: name -> array of variants (one is picked per user) or a single value. */
    final Map<String, Object> remoteVariables = new LinkedHashMap<String, Object>();
    final List<JSONObject> topCards = new ArrayList<JSONObject>();
    final List<JSONObject> slideshows = new ArrayList<JSONObject>();
    final List<JSONObject> events = new ArrayList<JSONObject>();
    public final List<JSONObject> outbox = new ArrayList<JSONObject>();

    CloudCommands(CloudServer server) {
        this.server = server;
    }

    static JSONObject error(int code, String message, JSONObject details) throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("Code", code);
        answer.put("Message", message);
        answer.put("Details", details == null ? new JSONObject() : details);
        return answer;
    }

    static JSONObject reason(String reason) throws JSONException {
        return new JSONObject().put("Reason", reason);
    }

    static double now() {
        return System.currentTimeMillis() / 1000.0;
    }

    /** The app counts its dates (BackupStart, BackupExpireDate_secs, a plan's ExpireDate) in seconds from 2001 on. */
    static final long APP_EPOCH = 978307200L;

    static double appNow() {
        return now() - APP_EPOCH;
    }

    String newId(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static String hash(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(d);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    JSONObject findUser(String key, String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }
        for (JSONObject user : users.values()) {
            if (value.equalsIgnoreCase(user.optString(key, null))) {
                return user;
            }
        }
        return null;
    }

    /** What a user can log in with, as the app reads it from Details.LoginMethods. */
    JSONArray loginMethods(JSONObject user) {
        JSONArray methods = new JSONArray();
        String id = user.optString("UserId");
        if (passwords.containsKey(id)) {
            methods.put("Password");
        }
        if (user.has("UserMail")) {
            methods.put("OTP");
        }
        if (user.has("PhoneNumber")) {
            methods.put("PhoneNumber");
        }
        if (user.has("GoogleIDToken")) {
            methods.put("GoogleIDToken");
        }
        return methods;
    }

    /** The user as the app gets it: server fields, with the password and Google token left out. */
    JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("GoogleIDToken");
        copy.remove("Receipts");
        // The plans held that have not expired: their keys, and each key's plan.
        copy.remove("BackupPlansHeld");
        JSONObject held = user.optJSONObject("BackupPlansHeld");
        JSONObject active = new JSONObject();
        List<String> keys = new ArrayList<String>();
        for (Iterator<String> it = held == null ? null : held.keys(); it != null && it.hasNext(); ) {
            String key = it.next();
            if (held.getJSONObject(key).getDouble("ExpireDate") > appNow()) {
                active.put(key, held.getJSONObject(key));
                keys.add(key);
            }
        }
        copy.put("BackupActivePlans", String.join(",", keys));
        copy.put("BackupActivePlansInfo", active.toString());
        return copy;
    }

    /**
     * The user holds the plan sku from start to expires (the app's dates), as its current plan; the
     * plan's own record {Start, ExpireDate, Cancelled} is kept among the plans held and returned.
     */
    JSONObject holdPlan(JSONObject user, String sku, double start, double expires) throws JSONException {
        JSONObject held = user.optJSONObject("BackupPlansHeld");
        if (held == null) {
            held = new JSONObject();
            user.put("BackupPlansHeld", held);
        }
        JSONObject plan = held.optJSONObject(sku);
        if (plan == null) {
            plan = new JSONObject().put("Cancelled", false);
            held.put(sku, plan);
        }
        plan.put("Start", start).put("ExpireDate", expires);
        user.put("BackupPlan", "PREMIUM_TIER");
        user.put("BackupSKU", sku);
        user.put("BackupStart", (long) start);
        user.put("BackupExpireDate_secs", (long) expires);
        user.put("BackupExpired", expires < appNow() ? 1 : 0);
        return plan;
    }

    /** A membership bought on the website: the user holds sku for days; returns its subscription id. */
    String webPurchase(JSONObject user, String sku, int days) throws JSONException {
        String id = "sub_" + newId(8);
        holdPlan(user, sku, appNow(), appNow() + days * 86400.0).put("SubscriptionId", id);
        user.put("PaddleSubscriptionId", id);
        user.put("BackupPayed", 1);
        user.put("BackupIsTrial", 0);
        return id;
    }

    JSONObject newCredentials(String userId, boolean readOnly) throws JSONException {
        String keyId = "AK" + newId(8).toUpperCase(Locale.US);
        JSONObject key = new JSONObject();
        key.put("UserId", userId);
        key.put("SecretAccessKey", newId(20));
        key.put("SessionToken", newId(24));
        long expires = System.currentTimeMillis() + CREDENTIALS_SECONDS * 1000;
        key.put("ExpiresAt", expires);
        key.put("ReadOnly", readOnly);
        s3Keys.put(keyId, key);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject credentials = new JSONObject();
        credentials.put("AccessKeyId", keyId);
        credentials.put("SecretAccessKey", key.getString("SecretAccessKey"));
        credentials.put("SessionToken", key.getString("SessionToken"));
        credentials.put("Expiration", format.format(new Date(expires)));
        return credentials;
    }

    /** A new access token for user, with fresh S3 credentials. */
    JSONObject session(JSONObject user) throws JSONException {
        String token = newId(20);
        tokens.put(token, user.getString("UserId"));
        user.put("LaunchCount", user.optInt("LaunchCount") + 1);
        JSONObject answer = new JSONObject();
        answer.put("Code", 0);
        answer.put("AccessToken", new JSONObject().put("Token", token));
        answer.put("User", publicUser(user));
        answer.put("Credentials", newCredentials(user.getString("UserId"), false));
        return answer;
    }

    void sendMessage(String to, String subject, String body) throws JSONException {
        JSONObject message = new JSONObject();
        message.put("To", to);
        message.put("Subject", subject);
        message.put("Body", body);
        message.put("Time", now());
        outbox.add(message);
    }

    /** Makes a 6-digit code for a mail address or phone number and sends it in text (a "%d" format). */
    void sendOtp(String to, String text) throws JSONException {
        int code = 100000 + random.nextInt(900000);
        JSONObject otp = new JSONObject();
        otp.put("Code", String.valueOf(code));
        otp.put("ExpiresAt", now() + OTP_SECONDS);
        otp.put("Wrong", 0);
        otps.put(to.toLowerCase(Locale.US), otp);
        String body = text == null || !text.contains("%d") ? "Your verification code is: " + code : text.replace("%d", String.valueOf(code));
        sendMessage(to, "Verification code", body);
    }

    /** Checks a code: null when right (it is then used up), else the error answer. */
    JSONObject checkOtp(String to, String code) throws JSONException {
        JSONObject otp = otps.get(to.toLowerCase(Locale.US));
        if (otp == null) {
            return error(102, "No code was sent", reason("WRONG_CODE"));
        }
        if (otp.getInt("Wrong") >= 5) {
            return error(111, "Too many wrong codes", reason("BLOCKED"));
        }
        if (otp.getDouble("ExpiresAt") < now()) {
            return error(122, "The code expired", reason("EXPIRED"));
        }
        if (!otp.getString("Code").equals(code)) {
            otp.put("Wrong", otp.getInt("Wrong") + 1);
            return error(102, "Wrong code", reason("WRONG_CODE"));
        }
        otps.remove(to.toLowerCase(Locale.US));
        return null;
    }

    /** Digits of a phone number with its country code in front: "+972 54-1234567", "" -> "+972541234567". */
    static String normalizePhone(String phone, String countryCode) {
        String digits = phone.replaceAll("[^0-9]", "");
        if (phone.trim().startsWith("+")) {
            return "+" + digits;
        }
        // The app sends the picked region ("US"); its calling code comes from the phone-number metadata.
        if (countryCode != null && countryCode.matches("[A-Za-z]{2}")) {
            String e164 = android.telephony.PhoneNumberUtils.formatNumberToE164(phone, countryCode.toUpperCase(Locale.US));
            if (e164 != null) {
                return e164;
            }
        }
        String cc = countryCode == null ? "" : countryCode.replaceAll("[^0-9]", "");
        if (digits.startsWith("0")) {
            digits = digits.substring(1);
        }
        return "+" + cc + digits;
    }

    synchronized JSONObject handle(String endpoint, JSONObject request, String token) throws JSONException {
        String command = request.optString("Command", "");
        JSONObject user = token == null ? null : users.get(tokens.get(token));
        String familyUser = token == null ? null : familyTokens.get(token);
        switch (endpoint + " " + command) {
            case "api/v2/user CreateUser": {
                JSONObject created = new JSONObject();
                String id = newId(12);
                created.put("UserId", id);
                created.put("FirstLaunchDate", (long) now());
                users.put(id, created);
                return session(created);
            }
            case "api/v2/user CreateAccessToken":
                return createAccessToken(request.optJSONObject("Credentials"), request.optString("UserId", null));
            case "api/v2/user CheckEmailExists": {
                JSONObject found = findUser("UserMail", request.optString("UserMail"));
                if (found == null) {
                    return error(103, "No such user", reason("NO_USER"));
                }
                return new JSONObject().put("Code", 0).put("LoginMethods", loginMethods(found));
            }
            case "api/v2/user RequestEmailOtp": {
                String mail = request.optString("UserMail");
                JSONObject found = findUser("UserMail", mail);
                if (found == null) {
                    return error(103, "No such user", reason("NO_USER"));
                }
                if (request.optInt("CheckApp") == 1 && found.has("AppName") && !APP_NAME.equals(found.optString("AppName"))) {
                    return error(114, "The mail belongs to another app", reason("OTHER_APP"));
                }
                sendOtp(mail, request.optString("Text", null));
                return new JSONObject().put("Code", 0);
            }
            case "api/user RequestOtp": {
                String phone = normalizePhone(request.optString("PhoneNumber"), request.optString("CountryCode"));
                if (findUser("PhoneNumber", phone) == null) {
                    return error(103, "No such user", reason("NO_USER"));
                }
                sendOtp(phone, request.optString("Text", null));
                return new JSONObject().put("Code", 0).put("PhoneNumber", phone);
            }
            case "api/v2/user verifyOtp": {
                String to = request.has("PhoneNumber") ? request.getString("PhoneNumber") : request.optString("UserMail");
                JSONObject failed = checkOtp(to, request.optString("OTP"));
                return failed != null ? failed : new JSONObject().put("Code", 0);
            }
            case "api/v2/user GetUserByReceipt": {
                String receipt = request.optString("BackupIdentifier");
                for (JSONObject candidate : users.values()) {
                    if (receipt.equals(candidate.optString("BackupIdentifier", null))) {
                        return new JSONObject().put("Code", 0).put("User", publicUser(candidate));
                    }
                }
                return error(103, "No account for this purchase", reason("NO_USER"));
            }
            case "api/fs/v2/user CreateFamilyShareAccessToken": {
                String pin = request.optString("FamilySharePin");
                for (Map.Entry<String, JSONObject> portal : portals.entrySet()) {
                    JSONObject p = portal.getValue().getJSONObject("Portal");
                    if (p.optInt("Active") == 1 && pin.equals(p.optString("PIN"))) {
                        String familyToken = newId(20);
                        familyTokens.put(familyToken, portal.getKey());
                        return new JSONObject().put("Code", 0).put("AccessToken", new JSONObject().put("Token", familyToken))
                                .put("FamilyShareTitle", p.optString("Title"));
                    }
                }
                return error(108, "Wrong PIN", reason("WRONG_PIN"));
            }
            case "api/events LogEvents":
                return logEvents(request.optJSONArray("Events"), user);
            default:
                break;
        }
        if (familyUser != null && "api/v2/user GetTemporaryCredentials".equals(endpoint + " " + command)) {
            return new JSONObject().put("Code", 0).put("Credentials", newCredentials(familyUser, true));
        }
        if (user == null) {
            return error(101, "Invalid access token", reason("BAD_TOKEN"));
        }
        String userId = user.getString("UserId");
        switch (endpoint + " " + command) {
            case "api/v2/user GetTemporaryCredentials":
                return new JSONObject().put("Code", 0).put("Credentials", newCredentials(userId, false)).put("User", publicUser(user));
            case "api/v2/user UpdateUser":
                return updateUser(user, request.optJSONObject("User"));
            case "api/v2/user RegisterGoogleToken": {
                user.put("GoogleIDToken", request.optString("GoogleIDToken"));
                return new JSONObject().put("Code", 0).put("User", publicUser(user));
            }
            case "api/v2/user SyncUserStats":
                return syncUserStats(user);
            case "api/v2/user UpdateNotifs": {
                JSONArray read = user.optJSONArray("ReadNotifs");
                read = read == null ? new JSONArray() : read;
                JSONArray ids = request.optJSONArray("Notifs");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    read.put(ids.get(i));
                }
                user.put("ReadNotifs", read);
                return new JSONObject().put("Code", 0);
            }
            case "api/v2/user reportPurchase": {
                JSONArray reports = user.optJSONArray("PurchaseReports");
                reports = reports == null ? new JSONArray() : reports;
                JSONObject report = new JSONObject(request.toString());
                report.remove("Command");
                reports.put(report);
                user.put("PurchaseReports", reports);
                return new JSONObject().put("Code", 0);
            }
            case "api/user VerifySubscription":
                verifyReceipts(user);
                return new JSONObject().put("Code", 0).put("User", publicUser(user));
            case "api/user CancelSubscription": {
                // Only an online membership is cancelled here (a store's plan is cancelled in the
                // store): it then ends at its expire date instead of renewing.
                JSONObject held = user.optJSONObject("BackupPlansHeld");
                JSONObject plan = null;
                for (Iterator<String> it = held == null ? null : held.keys(); it != null && it.hasNext(); ) {
                    JSONObject candidate = held.getJSONObject(it.next());
                    if (request.optString("SubscriptionId").equals(candidate.optString("SubscriptionId", null))) {
                        plan = candidate;
                    }
                }
                if (plan == null) {
                    return error(107, "No subscription to cancel", reason("NO_SUBSCRIPTION"));
                }
                plan.put("Cancelled", true);
                user.put("BackupCancelled", 1);
                return new JSONObject().put("Code", 0).put("User", publicUser(user));
            }
            case "api/user FormatPhoneNumber":
                return new JSONObject().put("Code", 0).put("PhoneNumber",
                        normalizePhone(request.optString("PhoneNumber"), request.optString("CountryCode")));
            case "api/coupons CheckCoupon":
            case "api/coupons RedeemCoupon":
                return coupon(user, request.optString("Code").toUpperCase(Locale.US), command.equals("RedeemCoupon"));
            case "api/remotevar GetRemoteVariables":
                return remoteVariables(userId);
            case "api/push RegisterFCMToken": {
                String fcm = request.optString("Token");
                if (fcm.isEmpty()) {
                    return error(107, "No token", reason("NO_TOKEN"));
                }
                pushTokens.put(fcm, userId);
                return new JSONObject().put("Code", 0);
            }
            case "api/push UnregisterApnsToken":
                pushTokens.remove(request.optString("ApnsToken"));
                return new JSONObject().put("Code", 0);
            case "api/share CreateShare":
                return createShare(userId, request.optJSONArray("Photos"), request.optJSONObject("Metadata"));
            case "api/slideshows CreateSlideshow":
                return createSlideshow(user, request.optJSONArray("Photos"));
            case "api/family CreateFamilyPortal":
            case "api/family GetFamilyPortal":
            case "api/family UpdateFamilyPortal":
                return familyPortal(userId, command, request.optJSONObject("Portal"));
            case "api/vision PrepareSharpy":
                return server.vision.prepareSharpy(userId, request);
            case "api/vision CreateDid":
                return server.vision.createDid(userId, request);
            case "api/qrcode LoginWithQrcode":
                return loginWithQrcode(userId, request.optString("CodeId"));
            case "api/portal-link SendPortalLink": {
                String mail = user.optString("UserMail", "");
                if (mail.isEmpty()) {
                    return error(107, "No mail address", reason("NO_MAIL"));
                }
                String link = server.baseUrl + "portal/" + newLoginCode(userId);
                sendMessage(mail, "Your photos on your computer", "Open " + link + " on your computer.");
                return new JSONObject().put("Code", 0).put("UserMail", mail);
            }
            case "api/topcard PullTopCardFeed":
                return new JSONObject().put("Code", 0).put("Cards", cardsFor(user, false));
            case "api/topcard PullNotifs":
                return new JSONObject().put("Code", 0).put("Notifs", cardsFor(user, true));
            case "api/colorize Colorize":
                try {
                    byte[] photo = Base64.getDecoder().decode(request.getString("Image"));
                    return new JSONObject().put("Code", 0).put("Image", Base64.getEncoder().encodeToString(Colorizer.colorize(photo)));
                } catch (Exception e) {
                    return error(107, "Not an image: " + e.getMessage(), reason("BAD_IMAGE"));
                }
            default:
                return error(107, "Unknown command " + command + " on " + endpoint, reason("UNKNOWN_COMMAND"));
        }
    }

    JSONObject createAccessToken(JSONObject credentials, String oldUserId) throws JSONException {
        if (credentials == null) {
            return error(107, "No credentials", reason("NO_CREDENTIALS"));
        }
        JSONObject user;
        if (credentials.has("GoogleIDToken")) {
            user = findUser("GoogleIDToken", credentials.getString("GoogleIDToken"));
            if (user == null) {
                return error(103, "Unknown Google account", reason("NO_USER"));
            }
        } else if (credentials.has("PhoneNumber")) {
            user = findUser("PhoneNumber", credentials.getString("PhoneNumber"));
            if (user == null) {
                return error(103, "No such user", reason("NO_USER"));
            }
            JSONObject failed = checkOtp(credentials.getString("PhoneNumber"), credentials.optString("OTP"));
            if (failed != null) {
                return failed;
            }
        } else {
            String mail = credentials.optString("UserMail");
            user = findUser("UserMail", mail);
            if (user == null) {
                return error(103, "No such user", reason("NO_USER"));
            }
            if (credentials.has("OTP")) {
                JSONObject failed = checkOtp(mail, credentials.getString("OTP"));
                if (failed != null) {
                    return failed;
                }
            } else {
                String stored = passwords.get(user.getString("UserId"));
                if (stored == null) {
                    return error(108, "The account has no password", reason("NO_PASSWORD"));
                }
                if (!stored.equals(hash(credentials.optString("Password")))) {
                    return error(102, "Wrong password", reason("WRONG_PASSWORD"));
                }
            }
        }
        if (oldUserId != null && credentials.has("BackupIdentifier") && oldUserId.equals(user.getString("UserId"))) {
            user.put("BackupIdentifier", credentials.getString("BackupIdentifier"));
        }
        user.put("RealExtractedCount", countPhotos(user.getString("UserId")));
        return session(user);
    }

    /** Fields the app may set; plan, upgrade and backup fields are the server's own. */
    static boolean serverOwned(String key) {
        return key.equals("UserId") || key.startsWith("Backup") || key.equals("Upgraded") || key.equals("Events")
                || key.equals("LaunchCount") || key.equals("RealExtractedCount") || key.equals("GenAIVideoTokens")
                || key.equals("PurchaseReports") || key.equals("ReadNotifs");
    }

    JSONObject updateUser(JSONObject user, JSONObject changes) throws JSONException {
        if (changes == null) {
            changes = new JSONObject();
        }
        String id = user.getString("UserId");
        if (changes.has("UserMail")) {
            JSONObject owner = findUser("UserMail", changes.getString("UserMail"));
            if (owner != null && owner != user) {
                return error(104, "The mail belongs to another account", new JSONObject().put("LoginMethods", loginMethods(owner)));
            }
        }
        if (changes.has("PhoneNumber")) {
            JSONObject owner = findUser("PhoneNumber", changes.getString("PhoneNumber"));
            if (owner != null && owner != user) {
                return error(112, "The phone belongs to another account", new JSONObject().put("LoginMethods", loginMethods(owner)));
            }
        }
        for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = changes.get(key);
            if (key.equals("Password")) {
                passwords.put(id, hash(String.valueOf(value)));
            } else if (key.equals("AndroidPurchaseData") || key.equals("AndroidExtensionPurchaseData")) {
                JSONArray receipts = user.optJSONArray("Receipts");
                receipts = receipts == null ? new JSONArray() : receipts;
                receipts.put(String.valueOf(value));
                user.put("Receipts", receipts);
            } else if (!serverOwned(key)) {
                user.put(key, value);
            }
        }
        verifyReceipts(user);
        return new JSONObject().put("Code", 0).put("User", publicUser(user));
    }

    /** A receipt counts when the store confirmed its purchase token; it then sets the plan. */
    void verifyReceipts(JSONObject user) throws JSONException {
        JSONArray receipts = user.optJSONArray("Receipts");
        for (int i = 0; receipts != null && i < receipts.length(); i++) {
            JSONObject data;
            try {
                data = new JSONObject(receipts.getString(i));
            } catch (JSONException e) {
                continue;
            }
            JSONObject confirmed = storePurchases.get(data.optString("purchaseToken"));
            if (confirmed == null) {
                continue;
            }
            holdPlan(user, confirmed.getString("BackupSKU"), confirmed.getDouble("Start") - APP_EPOCH, confirmed.getDouble("ExpiresAt") - APP_EPOCH);
            user.put("BackupIdentifier", data.optString("orderId"));
            user.put("BackupPayed", 1);
            user.put("BackupIsTrial", 0);
        }
        if (user.has("BackupExpireDate_secs")) {
            user.put("BackupExpired", user.getLong("BackupExpireDate_secs") < appNow() ? 1 : 0);
        }
    }

    int countPhotos(String userId) {
        int count = 0;
        File root = new File(server.bucketFolder(CloudServer.USER_BUCKET), userId);
        File[] albums = root.listFiles();
        for (int i = 0; albums != null && i < albums.length; i++) {
            String[] names = albums[i].list();
            for (int j = 0; names != null && j < names.length; j++) {
                if (names[j].endsWith(".jpg") && !names[j].contains("thumb")) {
                    count++;
                }
            }
        }
        return count;
    }

    JSONObject syncUserStats(JSONObject user) throws JSONException {
        String userId = user.getString("UserId");
        File root = new File(server.bucketFolder(CloudServer.USER_BUCKET), userId);
        File[] albums = root.listFiles(File::isDirectory);
        long bytes = 0;
        for (int i = 0; albums != null && i < albums.length; i++) {
            File[] files = albums[i].listFiles();
            for (int j = 0; files != null && j < files.length; j++) {
                bytes += files[j].length();
            }
        }
        user.put("RealExtractedCount", countPhotos(userId));
        user.put("AlbumCount", albums == null ? 0 : albums.length);
        user.put("StorageBytes", bytes);
        user.put("LastSyncDate", (long) now());
        return new JSONObject().put("Code", 0).put("User", publicUser(user));
    }

    JSONObject logEvents(JSONArray list, JSONObject user) throws JSONException {
        JSONArray failed = new JSONArray();
        LinkedHashSet<String> names = new LinkedHashSet<String>();
        if (user != null && !user.optString("Events").isEmpty()) {
            for (String name : user.getString("Events").split(",")) {
                names.add(name);
            }
        }
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject event = list.getJSONObject(i);
            if (event.optString("Event").isEmpty() || !(event.opt("Timestamp") instanceof Number)) {
                event.put("_FailCount", event.optInt("_FailCount") + 1);
                failed.put(event);
                continue;
            }
            if (user != null) {
                event.put("UserId", user.getString("UserId"));
                names.add(event.getString("Event"));
            }
            events.add(event);
        }
        if (user != null) {
            user.put("Events", String.join(",", names));
        }
        return new JSONObject().put("Code", 0).put("FailedEvents", failed);
    }

    JSONObject coupon(JSONObject user, String code, boolean redeem) throws JSONException {
        JSONObject coupon = coupons.get(code);
        if (coupon == null) {
            return error(105, "Unknown coupon", reason("NOT_FOUND"));
        }
        if (coupon.has("ExpiresAt") && coupon.getDouble("ExpiresAt") < now()) {
            return error(105, "The coupon expired", reason("EXPIRED"));
        }
        JSONArray usedBy = coupon.getJSONArray("UsedBy");
        String userId = user.getString("UserId");
        for (int i = 0; i < usedBy.length(); i++) {
            if (userId.equals(usedBy.getString(i))) {
                return error(105, "Already used", reason("ALREADY_USED"));
            }
        }
        if (usedBy.length() >= coupon.getInt("MaxUses")) {
            return error(105, "No uses left", reason("USED_UP"));
        }
        JSONObject answer = new JSONObject().put("Code", 0);
        JSONObject shown = new JSONObject().put("Code", code).put("Type", coupon.getString("Type"))
                .put("ShowBenefits", coupon.optInt("ShowBenefits", 1));
        answer.put("Coupon", shown);
        if (redeem) {
            usedBy.put(userId);
            String type = coupon.getString("Type").toUpperCase(Locale.US);
            if (type.equals("UNLOCK_FOREVER")) {
                user.put("Upgraded", 1);
            } else if (type.startsWith("GENAI_VIDEO_")) {
                user.put("GenAIVideoTokens", user.optInt("GenAIVideoTokens") + Integer.parseInt(type.substring(12)));
            } else if (type.startsWith("FREE_SUBSCRIPTION")) {
                String years = type.replace("FREE_SUBSCRIPTION_", "").replace("_YEAR", "");
                int n = years.matches("[0-9]+") ? Math.max(1, Integer.parseInt(years)) : 1;
                // A coupon's plan doesn't renew.
                holdPlan(user, "COUPON_" + code, appNow(), appNow() + n * 365L * 86400).put("Cancelled", true);
            }
            answer.put("User", publicUser(user));
        }
        return answer;
    }

    /** Each variable with several variants gets one per user, the same on every call; a new pick is logged as an event. */
    JSONObject remoteVariables(String userId) throws JSONException {
        JSONObject values = new JSONObject();
        JSONArray assigned = new JSONArray();
        for (Map.Entry<String, Object> variable : remoteVariables.entrySet()) {
            Object value = variable.getValue();
            if (value instanceof JSONArray) {
                JSONArray variants = (JSONArray) value;
                int pick = Math.floorMod((userId + "/" + variable.getKey()).hashCode(), variants.length());
                values.put(variable.getKey(), variants.get(pick));
                assigned.put(new JSONObject().put("Event", "AB_" + variable.getKey()).put("Value", String.valueOf(variants.get(pick))));
            } else {
                values.put(variable.getKey(), value);
            }
        }
        return new JSONObject().put("Code", 0).put("Values", values).put("Events", assigned);
    }

    /** The keys ("album/file.jpg") of photos, each of which must be backed up. */
    List<String> backedUpKeys(String userId, JSONArray photos, JSONObject[] missing) throws JSONException {
        List<String> keys = new ArrayList<String>();
        for (int i = 0; photos != null && i < photos.length(); i++) {
            Object item = photos.get(i);
            String key = item instanceof JSONObject ? ((JSONObject) item).optString("Key") : String.valueOf(item);
            File object = new File(server.bucketFolder(CloudServer.USER_BUCKET), userId + "/" + key);
            // A slideshow names its photos without the ".jpg".
            if (!object.isFile() && !key.endsWith(".jpg")) {
                key = key + ".jpg";
                object = new File(server.bucketFolder(CloudServer.USER_BUCKET), userId + "/" + key);
            }
            // The app uploads a photo's zoom thumbnail ("_thumb2.jpg") first when it shares it.
            File thumb = new File(object.getPath().replaceAll("\\.jpg$", "_thumb2.jpg"));
            if (key.isEmpty() || key.contains("..") || !object.isFile() && !thumb.isFile()) {
                missing[0] = error(106, "The photo is not backed up: " + key, new JSONObject().put("Reason", "NOT_UPLOADED").put("Key", key));
                return null;
            }
            keys.add(key);
        }
        return keys;
    }

    JSONObject createShare(String userId, JSONArray photos, JSONObject metadata) throws JSONException {
        JSONObject[] missing = new JSONObject[1];
        List<String> keys = backedUpKeys(userId, photos, missing);
        if (keys == null) {
            return missing[0];
        }
        if (keys.isEmpty()) {
            return error(107, "No photos", reason("NO_PHOTOS"));
        }
        String id = newId(6);
        JSONObject share = new JSONObject();
        share.put("UserId", userId);
        share.put("Keys", new JSONArray(keys));
        share.put("Metadata", metadata == null ? new JSONObject() : metadata);
        shares.put(id, share);
        return new JSONObject().put("Code", 0).put("ShareId", id).put("URL", server.baseUrl + "s/" + id);
    }

    JSONObject createSlideshow(JSONObject user, JSONArray photos) throws JSONException {
        String mail = user.optString("UserMail", "");
        if (mail.isEmpty()) {
            return error(107, "No mail address to send the slideshow to", reason("NO_MAIL"));
        }
        JSONObject[] missing = new JSONObject[1];
        List<String> keys = backedUpKeys(user.getString("UserId"), photos, missing);
        if (keys == null) {
            return missing[0];
        }
        if (keys.size() < 5 || keys.size() > 100) {
            return error(107, "A slideshow takes 5 to 100 photos", reason("PHOTO_COUNT"));
        }
        String id = newId(6);
        JSONObject share = new JSONObject().put("UserId", user.getString("UserId")).put("Keys", new JSONArray(keys))
                .put("Metadata", new JSONObject().put("TITLE", "Slideshow"));
        shares.put(id, share);
        JSONObject slideshow = new JSONObject().put("SlideshowId", id).put("UserId", user.getString("UserId"))
                .put("PhotoCount", keys.size()).put("URL", server.baseUrl + "s/" + id);
        slideshows.add(slideshow);
        sendMessage(mail, "Your slideshow is ready", "Watch your slideshow of " + keys.size() + " photos: " + server.baseUrl + "s/" + id);
        return new JSONObject().put("Code", 0).put("Status", "OK").put("SlideshowId", id);
    }

    JSONObject familyPortal(String userId, String command, JSONObject changes) throws JSONException {
        JSONObject portal = portals.get(userId);
        if (command.equals("CreateFamilyPortal")) {
            if (portal == null) {
                portal = new JSONObject().put("URL", server.baseUrl + "family/" + newId(5));
                portals.put(userId, portal);
            }
            portal.put("Portal", new JSONObject().put("Active", 1).put("PIN", String.format("%04d", random.nextInt(10000)))
                    .put("Title", "").put("Theme", "No theme"));
        } else if (portal == null) {
            return error(103, "No family website", reason("NO_PORTAL"));
        } else if (command.equals("UpdateFamilyPortal") && changes != null) {
            JSONObject current = portal.getJSONObject("Portal");
            for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // An empty PIN removes the password.
                if (key.equals("PIN") && !changes.getString("PIN").matches("([0-9]{4,8})?")) {
                    return error(107, "A PIN is 4 to 8 digits", reason("BAD_PIN"));
                }
                current.put(key, changes.get(key));
            }
        }
        return new JSONObject(portal.toString()).put("Code", 0);
    }

    String newLoginCode(String userId) throws JSONException {
        String code = newId(8);
        portalLinks.put(code, new JSONObject().put("UserId", userId).put("ExpiresAt", now() + 600));
        return code;
    }

    JSONObject loginWithQrcode(String userId, String codeId) throws JSONException {
        JSONObject code = qrCodes.get(codeId);
        if (code == null) {
            return error(103, "Unknown code", reason("NO_CODE"));
        }
        if (code.getDouble("ExpiresAt") < now()) {
            return error(122, "The code expired", reason("EXPIRED"));
        }
        if (code.has("UserId")) {
            return error(107, "The code was used", reason("USED"));
        }
        code.put("UserId", userId);
        String desktopToken = newId(20);
        tokens.put(desktopToken, userId);
        code.put("Token", desktopToken);
        return new JSONObject().put("Code", 0);
    }

    /** Top cards (or notifications) for this user: those whose "Audience" matches its plan, not read yet. */
    JSONArray cardsFor(JSONObject user, boolean notifications) throws JSONException {
        JSONArray cards = new JSONArray();
        JSONArray read = user.optJSONArray("ReadNotifs");
        String read0 = read == null ? "[]" : read.toString();
        boolean subscriber = user.has("BackupPlan") && user.optInt("BackupExpired") == 0;
        for (JSONObject card : topCards) {
            if (card.optBoolean("Notification") != notifications) {
                continue;
            }
            String audience = card.optString("Audience", "ALL");
            if (audience.equals("SUBSCRIBERS") && !subscriber || audience.equals("FREE") && subscriber) {
                continue;
            }
            if (notifications && read0.contains("\"" + card.optString("Id") + "\"")) {
                continue;
            }
            cards.put(card);
        }
        return cards;
    }
}
