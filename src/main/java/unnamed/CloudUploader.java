/*
 * Runs the account side and the file-sync side of a photo backup client against a REST command
 * service and an S3 bucket. Account calls go through CloudColorizeClient.executeCommand, and their
 * JSON results are copied into the "Cloud" prefs section, which the many static status checks then
 * read. Sync lists the user's prefix in the bucket, queues downloads and uploads through
 * TransferUtility, and records uploaded timestamps in a SQLite-backed SyncStore and in
 * pendingUploadTimes. Credentials flow from renewCredentials or login into afterGotNewCredentials,
 * which reloads userId from prefs, so prefs must hold the UserId before that call. Progress is
 * announced with local broadcasts whose action names start with "CloudUploader.".
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsV2Request;
import com.amazonaws.services.s3.model.ListObjectsV2Result;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.dordanor.Cloud.Grease;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordanor.Core.FileUtils;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own AWSCredentialsProvider, so the S3 client asks this object for keys when it signs
 * requests, and keys renewed later are picked up without rebuilding the client.
 */
public final class CloudUploader implements AWSCredentialsProvider {

    /**
     * updateCpp dereferences this static, so it must hold the live uploader before that call.
     */
    public static CloudUploader instance;

    public final TransferUtility transferUtility;
    public final AmazonS3Client s3Client;
    public final Prefs storage;
    public final SyncStore syncStore;
    public final AwsCredentials credentials;
    /**
     * Files waiting for a priority upload, guarded by synchronizing on the list itself;
     * flushPriorityUploads drops entries once their upload timestamp is recorded or the file is
     * gone.
     */
    public final ArrayList priorityUploads;
    /**
     * Album names that currently have downloads queued by syncAlbum, guarded by synchronizing on
     * the list and reported as "AlbumsInSync" by getUploadStatus.
     */
    public final ArrayList albumsInSync;
    /**
     * Maps a user S3 key to the file's lastModified, in milliseconds, at the time its upload was
     * queued; uploadAlbum uses it to avoid queuing the same version twice and downloadFile uses it
     * to avoid overwriting a file that is still uploading.
     */
    public final ConcurrentHashMap pendingUploadTimes;
    /**
     * Thread count is min(2 × cores, 5), so 2 cores give 4 threads and 4 or more cores give 5.
     */
    public final ExecutorService uploadExecutor;

    /**
     * Set by renewCredentials and by login; fetchRemoteVariables does nothing while it is null.
     */
    public String accessToken;
    /**
     * Loaded from prefs in afterGotNewCredentials and used as the first segment of every S3 key;
     * syncAllFiles and downloadFile do nothing while it is null.
     */
    public String userId;
    public long startTime;
    public JSONObject lastResponse;
    public String stateJson;
    /**
     * When set, uploadAlbum sends files over 1 MiB even without a plan or with cell backup turned
     * off.
     */
    public boolean forceBigUploads;
    public boolean syncInProgress;
    public boolean loginInProgress;
    /**
     * Epoch milliseconds parsed from the "Expiration" field of the last credentials response.
     */
    public long credentialsExpiry;
    public boolean credentialsReady;
    /**
     * True until the first renewCredentials call, which uses it to run fetchRemoteVariables and
     * the AFTER_GOT_NEW_CREDENTIALS broadcast once per process.
     */
    public boolean firstRun;
    /**
     * While true, broadcast drops GLOBAL_SYNC_END; syncAllFiles clears it when a full sync starts.
     */
    public boolean syncIdle;
    public boolean cloudOnly;

    /**
     * Builds the sync store, the S3 client and the TransferUtility in that order, because each
     * later step needs the earlier one, and ends by starting the background uploader thread.
     */
    public CloudUploader() {
        Context context = BaseApplication.instance;
        albumsInSync = new ArrayList();
        uploadExecutor = Executors.newFixedThreadPool(Math.min(Runtime.getRuntime().availableProcessors() * 2, 5),
                new NamedThreadFactory2(1));
        storage = Prefs.instance;
        pendingUploadTimes = new ConcurrentHashMap();
        // The SyncStore fields are filled in by hand here; its statements are compiled once and
        // reused under dbLock, so they must exist before any sync call reaches the store.
        SQLiteDatabase writableDatabase = new FileSyncDbHelper(context, "file_sync_info.db", null, 1).getWritableDatabase();
        SyncStore store = new SyncStore();
        store.db = writableDatabase;
        SQLiteStatement statement;
        try {
            // The upsert keeps one row per filename, replacing last_modified when the key is
            // already present.
            statement = writableDatabase.compileStatement("\n        INSERT INTO file_sync_info(filename, last_modified) VALUES(?, ?)\n        ON CONFLICT(filename) DO UPDATE SET last_modified=excluded.last_modified");
        }
        catch (Throwable e) {
            // Older SQLite versions do not support upsert
            Log.w("FileSyncStore", "Unable to compile upsert, reverting to 'insert or replace'. " + e);
            statement = ((SQLiteDatabase) store.db)
                    .compileStatement("\n            INSERT OR REPLACE INTO file_sync_info(filename, last_modified) VALUES(?, ?);\n        ");
        }
        store.upsertStatement = statement;
        ((SQLiteDatabase) store.db).compileStatement("DELETE FROM file_sync_info WHERE filename=?");
        // Lookups of a single key's recorded upload time go through this reused statement.
        store.selectStatement = ((SQLiteDatabase) store.db).compileStatement("SELECT last_modified FROM file_sync_info WHERE filename=?");
        // dbLock serialises use of the database and its compiled statements, and cacheLock guards
        // the in-memory cache; login and afterGotNewCredentials take these same locks before
        // clearing either one.
        store.dbLock = new Object();
        // Holds up to 10000 key-to-timestamp entries in memory in front of the database.
        store.cache = new TimestampCache(10000);
        store.cacheLock = new Object();
        syncStore = store;
        // The reference clock value is truncated to whole units when stored.
        startTime = (long)ReferenceDateClock.now();
        stateJson = "{}";
        priorityUploads = new ArrayList();
        credentials = new AwsCredentials();
        firstRun = true;
        syncIdle = true;
        // HTTPS with 15-second socket and connection timeouts for every S3 call the client makes.
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setProtocol(Protocol.HTTPS);
        clientConfig.setSocketTimeout(15000);
        clientConfig.setConnectionTimeout(15000);
        // The client is handed this object as its credentials provider, so getCredentials returns
        // the shared AwsCredentials that afterGotNewCredentials updates in place.
        s3Client = new AmazonS3Client(this, clientConfig);

        // Attaches a request handler that is given a reference to this uploader.
        S3RequestLogger logger = new S3RequestLogger(this);
        s3Client.addRequestHandler(logger);

        this.transferUtility = TransferUtility.builder().s3Client(s3Client).context(context.getApplicationContext()).build();

        // Initialised here so TransferUtility can pause and resume transfers when connectivity is
        // lost and regained.
        TransferNetworkLossHandler.getInstance(context);

        try {
            // Transfer records left over from an earlier process are cancelled so that they do not
            // count toward the upload and download caps; a failure is logged and startup goes on.
            transferUtility.cancelAllWithType(TransferType.ANY);
        }
        catch (Exception e) {
            Log.w("CloudSync", "Failed canceling stale AWS records");
            TransferSyncUtil.logSyncStatus("CANCEL_FAILED", new Object[]{"Error", e.getMessage()});
        }

        // The uploader loop runs on its own named thread and starts as soon as construction
        // finishes.
        UploaderTask uploader = new UploaderTask(this, 2);
        new Thread(uploader, "UploaderThread").start();
    }

    /**
     * True only with a plan whose stored SKU contains "_BUNDLE_" in any letter case.
     */
    public static boolean hasBundleSku() {
        if (hasBackupPlan())
        {
            String sku = Prefs.of("Cloud").getString("BackupSKU", null);
            if(sku != null)
            {
                return sku.toUpperCase().contains("_BUNDLE_");
            }
        }
        return false;
    }

    /**
     * Reads the raw SharedPreferences file "Cloud" and counts the account as upgraded only when
     * "Upgraded" is exactly 1.
     */
    public static boolean isUpgraded() {
        BaseApplication app = BaseApplication.instance;
        return app.getSharedPreferences("Cloud", 0).getLong("Upgraded", 0L) == 1L;
    }

    /**
     * Without a plan this reports not expired; with one, only a stored BackupExpired of 1 counts.
     */
    public static boolean isBackupExpired() {
        if(!hasBackupPlan()) {
            return false;
        }
        return Prefs.of("Cloud").getInt(0, "BackupExpired") == 1;
    }

    /**
     * True only with a plan whose SKU contains "YEAR_EXT" in any letter case.
     */
    public static boolean hasYearExtSku() {
        if (hasBackupPlan())
        {
            String sku = Prefs.of("Cloud").getString("BackupSKU", null);
            if(sku != null)
            {
                return sku.toUpperCase().contains("YEAR_EXT");
            }
        }
        return false;
    }

    /**
     * True only with a plan whose BackupIsTrial flag is 1.
     */
    public static boolean isBackupTrial() {
        if(!hasBackupPlan()) {
            return false;
        }
        return Prefs.of("Cloud").getInt(0, "BackupIsTrial") == 1;
    }

    /**
     * Matches any of the three one-time markers in the uppercased SKU; a plan with no SKU stored
     * gives false.
     */
    public static boolean hasOneTimeSku() {
        if (hasBackupPlan())
        {
            String sku = Prefs.of("Cloud").getString("BackupSKU", null);
            if(sku != null)
            {
                String upsku = sku.toUpperCase();
                return upsku.contains("ONETIME") || upsku.contains("ONE_TIME") || upsku.contains("UPGRADE_TO_FULL");
            }
        }
        return false;
    }

    /** A membership bought outside the store (on the web): its backup SKU says "WEB_" (the old BenefitsScreen's test). */
    public static boolean isExternallyManaged() {
        if (hasBackupPlan()) {
            String sku = Prefs.of("Cloud").getString("BackupSKU", null);
            return sku != null && sku.toUpperCase().contains("WEB_");
        }
        return false;
    }

    /**
     * True only for an expired plan whose BackupPayed count is above zero.
     */
    public static boolean isBackupPaid() {
        if(!isBackupExpired()) {
            return false;
        }
        return Prefs.of("Cloud").getInt(0, "BackupPayed") > 0;
    }

    /**
     * Renewable means subscribed, not flagged as cancelled, and not on a one-time or
     * year-extension SKU; all four conditions must hold.
     */
    public static boolean isRenewable() {
        return isSubscribed()  && !(hasBackupPlan() && Prefs.of("Cloud").getInt(0, "BackupCancelled") == 1)
                && !hasOneTimeSku() && !hasYearExtSku();
    }

    /**
     * Unlocked by the upgrade flag, or by an UNLOCK_ONCE window whose expiry, in the same clock
     * units that redeemCoupon wrote, is still ahead of now.
     */
    public static boolean isUnlocked() {
        if (isUpgraded()) {
            return true;
        }
        if (Prefs.of("Cloud").getLong("Upgraded", 0L) == 1L) {
            return true;
        }
        // A missing expiry reads as 0.0, which fails the first test, so no window was ever
        // granted.
        double expiry = Prefs.of("Cloud").getDouble(0.0, "UnlockOnceExpireDate");
        return expiry > 0.0 && expiry > ReferenceDateClock.now();
    }

    /**
     * Scans every network the system knows about and returns true on the first connected one of
     * Wi-Fi type; null network info entries are skipped.
     */
    public static boolean isWifiConnected() {
        BaseApplication app = BaseApplication.instance;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService("connectivity");
        Network[] networks = cm.getAllNetworks();
        if(networks != null)
        {
            for(Network n : networks)
            {
                NetworkInfo info = cm.getNetworkInfo(n);
                if(info != null) {
                    if ((info.getType() == ConnectivityManager.TYPE_WIFI) && info.isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the coupon first, rejects unknown types and already-subscribed users, then redeems it
     * and applies local effects by type; the uppercased type is returned. Network and JSON
     * failures propagate to the caller.
     */
    public final String redeemCoupon(String coupon) throws Grease.GreaseException, IOException, JSONException {
        JSONObject resp = CloudColorizeClient.executeCommand("api/coupons", "CheckCoupon", "Code", coupon);
        JSONObject couponObj = resp.getJSONObject("Coupon");
        String couponType = couponObj.getString("Type").toUpperCase();

        // Allowed types are anything containing GENAI_ or FREE_SUBSCRIPTION, or exactly DISCOUNT,
        // UNLOCK_FOREVER or UNLOCK_ONCE, ignoring case; anything else is raised as a
        // GreaseException with reason UNKNOWN_TYPE.
        if (!couponType.contains("GENAI_") && !couponType.contains("FREE_SUBSCRIPTION") && !couponType.equalsIgnoreCase("DISCOUNT") &&
                !couponType.equalsIgnoreCase("UNLOCK_FOREVER") && !couponType.equalsIgnoreCase("UNLOCK_ONCE")) {
            String json = "{ \"Details\" : { \"Reason\" : \"UNKNOWN_TYPE\" } }";
            throw new Grease.GreaseException("Unrecognized coupon", 200, new JSONObject(json));
        }
        // GENAI coupons skip this check, so a subscriber can still redeem them; every other type
        // fails with reason ALREADY_SUBSCRIBED.
        if (!couponType.contains("GENAI") && isSubscribed()) {
            String json = "{ \"Details\" : { \"Reason\" : \"ALREADY_SUBSCRIBED\" } }";
            throw new Grease.GreaseException("Already subscribed", 200, new JSONObject(json));

        }

        // Only this second call redeems; local effects below run only when its response carries a
        // "Coupon" object.
        JSONObject response = CloudColorizeClient.executeCommand("api/coupons", "RedeemCoupon", "Code", coupon);

        if (response.has("Coupon")) {

            JSONObject couponData = response.getJSONObject("Coupon");
            // A ShowBenefits value of 0 sets NoShowBenefits in the default prefs section.
            if (couponData.has("ShowBenefits") && couponData.getInt("ShowBenefits") == 0) {
                PrefsSection prefs = Prefs.of(null);
                prefs.putInt(1, "NoShowBenefits");

                prefs.save();
            }

            // The token count is the type's suffix: GENAI_VIDEO_5 adds 5 to the stored
            // GenAIVideoTokens, so 3 becomes 8; a non-numeric suffix adds 0.
            if (couponType.startsWith("GENAI_VIDEO_")) {
                PrefsSection cloud = Prefs.of("Cloud");
                int couponTokenCount = 0;
                try {
                    couponTokenCount = Integer.parseInt(couponType.replace("GENAI_VIDEO_",""));
                } catch (NumberFormatException e) {}

                int _tokenCount = cloud.getInt(0, "GenAIVideoTokens");
                _tokenCount += couponTokenCount;
                JSONObject jso = new JSONObject();
                jso.put("GenAIVideoTokens", _tokenCount);
                // updateUserInfo stores the new count locally and then sends it to the server on
                // this thread.
                updateUserInfo(jso);
            }

            if (couponType.equalsIgnoreCase("DISCOUNT")) {
                PrefsSection prefs = Prefs.of(null);
                prefs.putInt(1, "SpecialPlan");

                prefs.save();
            }



            // UNLOCK_FOREVER sets Upgraded to 1; the GLOBAL_SYNC_END broadcast that follows is
            // dropped while syncIdle is still true.
            if (couponType.equalsIgnoreCase("UNLOCK_FOREVER")) {
                PrefsSection cloud = Prefs.of("Cloud");
                cloud.putLong(1, "Upgraded");
                cloud.save();

                broadcast("CloudUploader.GLOBAL_SYNC_END", "");
            }
            if (couponType.equalsIgnoreCase("UNLOCK_ONCE")) {
                // Seven days is 604,800 seconds, added to the current reference clock value to
                // give the UNLOCK_ONCE expiry that isUnlocked compares against.
                double expiry = TimeUnit.DAYS.toSeconds(7L) + ReferenceDateClock.now();
                PrefsSection cloud = Prefs.of("Cloud");
                cloud.putDouble(expiry, "UnlockOnceExpireDate");
                cloud.save();

                broadcast("CloudUploader.GLOBAL_SYNC_END", "");
            }
            if (couponType.equalsIgnoreCase("FREE_TRIAL_YEAR")) {
                PrefsSection prefs = Prefs.of(null);
                prefs.putInt(1, "FreeTrialYear");

                prefs.save();
            }
            if (couponType.contains("FREE_SUBSCRIPTION")) {
                // A purchase record is made from the coupon, so updatePlan stores the SKU as
                // "COUPON_" followed by the uppercased code.
                updatePlan(0, "{ \"productId\" : \"COUPON_" + coupon.toUpperCase() + "\" }");

                // FREE_SUBSCRIPTION_2_YEAR leaves "2" and gives 2 years; a bare FREE_SUBSCRIPTION
                // leaves text that does not parse, so the default of 1 year stays; zero or
                // negative values are raised to 1.
                String yearsStr = couponType.replace("FREE_SUBSCRIPTION_", "").replace("_YEAR", "");
                int years = 1;
                try {
                    years = Integer.parseInt(yearsStr);
                } catch (Exception e) {
                }

                if (years <= 0) {
                    years = 1;
                }

                // Each year counts 31,536,000 seconds, so 2 years add 63,072,000 to the current
                // clock value; the arithmetic is done in long before it is added.
                double expiry = ReferenceDateClock.now() + years * 365L * 24 * 60 * 60;
                JSONObject jso = new JSONObject();
                jso.put("BackupExpireDate_secs", expiry);
                // The expiry is saved locally at once and sent to the server on a separate thread.
                updateUserDetailsAsync(jso);
            }

            // The redeemed code is kept uppercased in the default section, and a background task
            // is started with the coupon as its input.
            PrefsSection prefs = Prefs.of(null);
            prefs.putString("CouponCode", coupon.toUpperCase());
            prefs.save();
            Thread backgroundTask = new Thread(new TaskRunner2(8, this, coupon, false));
            backgroundTask.start();
        }
        return couponType;
    }

    /**
     * Skipped when OLD_ACCOUNT_SEARCH appears among the enabled events; otherwise a billing client
     * is built and connected, and the connection listener is handed that client.
     */
    public static void runOldAccountSearch() {
        if(isEventEnabled("OLD_ACCOUNT_SEARCH")) {
            return;
        }
        BaseApplication app = BaseApplication.instance;
        BillingClient.Builder builder = BillingClient.newBuilder(app);
        builder.setListener(new OldAccountSearch(11, null));
        builder.enablePendingPurchases();
        BillingClient client = builder.build();
        client.startConnection(new OldAccountSearch(20, client));
    }

    /**
     * Returns the phone number echoed by the server, or null when the response is null or the
     * server answers with error code 103; any other service error is rethrown.
     */
    public static String requestPhoneOtp(String phoneNumber, String countryCode) throws Grease.GreaseException, IOException, JSONException {
        try {
            JSONObject resp = CloudColorizeClient.executeCommand("api/user", "RequestOtp", "PhoneNumber", phoneNumber, "CountryCode",
                    countryCode, "Text", Strings.localize("Your account verification code is: %d"));
            if(resp != null) {
                return resp.getString("PhoneNumber");
            }
            else return null;
        }
        catch (Grease.GreaseException e) {
            if(e.errorCode != 103) {
                throw e;
            }
        }
        return null;
    }



    /**
     * Maps service error 103 to OTP_USER_NOT_FOUND and 114 to OTP_MAIL_BELONGS_TO_DIFFERENT_APP;
     * other errors propagate. checkAppForDuplicates is sent as 1 or 0.
     */
    public static OtpResult requestEmailOtp(String email, boolean checkAppForDuplicates) throws Grease.GreaseException, IOException, JSONException {
        try {
            CloudColorizeClient.executeCommand("api/v2/user", "RequestEmailOtp", "UserMail", email,
                    "CheckApp", checkAppForDuplicates ? 1 : 0,  "Text", Strings.localize("Your account verification code is: %d"));
            return OtpResult.OTP_OK;
        }
        catch (Grease.GreaseException e) {
            int errorCode = e.errorCode;
            if(errorCode == 103) {
                return OtpResult.OTP_USER_NOT_FOUND;
            }
            else if (errorCode ==  114) {
                return OtpResult.OTP_MAIL_BELONGS_TO_DIFFERENT_APP;
            }
            else {
                throw e;
            }
        }
    }

    /**
     * The CPP value goes through updateUserDetailsAsync, so it is saved locally and sent on a new
     * thread; a JSON error is logged and dropped.
     */
    public static void updateCpp(String cpp) {
        try {
            AppUtils.logDebug("CloudTrace", "CloudUploader.updateUserCPP : " + cpp, null);
            JSONObject jso = new JSONObject();
            jso.put("CPP", cpp);
            instance.updateUserDetailsAsync(jso);
        }
        catch (JSONException e) {
            Log.e("CloudUploader", "Unable to save CPP for user", e);
        }
    }

    /**
     * Saves the given fields locally and then sends them, enriched with device and locale data, to
     * the server on the calling thread. A null argument starts a fresh object; a non-null one is
     * changed in place. Every failure is logged and swallowed.
     */
    public static void updateUserInfo(JSONObject userInfo) {
        saveUserDetails(userInfo);
        try {
            PackageManager packageManager = BaseApplication.instance.getPackageManager();
            Context context = BaseApplication.instance;
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            JSONObject jso = userInfo;
            if (userInfo == null) {
                jso = new JSONObject();
            }
            try {
                // Locale data is optional: if reading it throws, the update is still sent without
                // Country and Locale.
                Locale locale = BaseApplication.instance.getResources().getConfiguration().getLocales().get(0);
                jso.put("Country", Strings.getCountry(BaseApplication.instance));
                jso.put("Locale", locale.toString());
            }
            catch (Exception ex) {
                Log.d("CloudDebug", "locale exception");
            }
            jso.put("AppName", "Colorize Android");
            jso.put("AppVersion", packageInfo.versionName);
            jso.put("Timezone", TimeZone.getDefault().getID());
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            String deviceName;
            // The manufacturer is prefixed only when the model lacks it, so manufacturer "M" with
            // model "M X1" gives "M X1", while model "X1" gives "M X1" too.
            if (model.startsWith(manufacturer)) {
                deviceName = model;
            }
            else {
                deviceName = manufacturer + " " + model;
            }
            jso.put("Device", deviceName);
            // DeviceId and CampaignAttribution are sent only when a value is present.
            String deviceId = EventLogger.deviceId;
            if (deviceId != null) {
                jso.put("DeviceId", deviceId);
            }

            String attribution = Prefs.of("Cloud").getString("CampaignAttribution", null);
            if (attribution != null) {
                jso.put("CampaignAttribution", attribution);
            }

            CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User", jso);
        }
        catch (Exception e) {
            Log.d("CloudDebug", "Grease error:" + e.toString());
        }
    }

    /**
     * Treats a real SocketTimeoutException, or any exception whose message contains either of the
     * two phrases, as a timeout; a null message matches only through the type test.
     */
    public static boolean isTimeoutException(Exception e) {
        return (e instanceof SocketTimeoutException) || (e.getMessage() != null && (e.getMessage().contains("Unable to execute HTTP request") || e.getMessage().contains("SocketTimeoutException")));

    }

    /**
     * A missing address reads as the empty default, so only a non-empty stored string counts.
     */
    public static boolean hasShippingAddress() {
        PrefsSection cloud = Prefs.of("Cloud");
        String shippingAddress = cloud.getString("ShippingAddress", "");
        return shippingAddress.length() > 0;
    }

    /**
     * Stores the returned user fields when a "User" object is present; every error is ignored.
     */
    public static void verifySubscription() {
        try {
            JSONObject response = CloudColorizeClient.executeCommand("api/user", "VerifySubscription");
            if (!response.isNull("User")) {
                saveUserDetails(response.getJSONObject("User"));
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Copies fields from a server user object into the "Cloud" section; a field is written only
     * when present and non-null, so absent fields keep their stored values. A null argument does
     * nothing.
     */
    public static void saveUserDetails(JSONObject user) {
        if(user == null) {
            return;
        }
        try {
            PrefsSection cloud2 = Prefs.of("Cloud");
            BaseApplication app = BaseApplication.instance;
            SharedPreferences.Editor editor = app.getSharedPreferences("Cloud", 0).edit();
            // The stored expired and paid values are read before any write, so the transition
            // events below compare old against new values.
            int backupExpired = cloud2.getInt(0, "BackupExpired");
            int newBackupExpired = user.optInt("BackupExpired", 0);

            int backupPayed = cloud2.getInt(0, "BackupPayed");
            int newBackupPayed = user.optInt("BackupPayed", 0);

            // ACCOUNT_EXPIRED is logged only on a move from 0 to 1; ACCOUNT_PAID when the paid
            // count changes to a value of 1 or more.
            if (backupExpired == 0 && newBackupExpired == 1) {
                EventLogger.logEvent("ACCOUNT_EXPIRED");
            }
            if (backupPayed != newBackupPayed && newBackupPayed >= 1) {
                EventLogger.logEvent("ACCOUNT_PAID");
            }
            if (!user.isNull("FirstName")) {
                cloud2.putString("FirstName", user.getString("FirstName"));
            }
            if (!user.isNull("LastName")) {
                cloud2.putString("LastName", user.getString("LastName"));
            }
            if (!user.isNull("UserMail")) {
                cloud2.putString("UserMail", user.getString("UserMail"));
            }
            // The server's PhoneNumber is stored under UserPhone, which getUserPhone and
            // changePhone use.
            if (!user.isNull("PhoneNumber")) {
                cloud2.putString("UserPhone", user.getString("PhoneNumber"));
            }
            if (!user.isNull("BackupPlan")) {
                cloud2.putString("BackupPlan", user.getString("BackupPlan"));
            }
            if (!user.isNull("BackupActivePlans")) {
                cloud2.putString("BackupActivePlans", user.getString("BackupActivePlans"));
            }
            if (!user.isNull("BackupActivePlansInfo")) {
                cloud2.putString("BackupActivePlansInfo", user.getString("BackupActivePlansInfo"));
            }
            if (!user.isNull("BackupStart")) {
                cloud2.putLong(user.getLong("BackupStart"), "BackupStart");
            }
            if (!user.isNull("Events")) {
                cloud2.putString("Events", user.getString("Events"));
            }
            if (!user.isNull("BackupExpireDate_secs")) {
                cloud2.putLong(user.getLong("BackupExpireDate_secs"), "BackupExpireDate_secs");
            }
            if (!user.isNull("BackupCancelled")) {
                cloud2.putInt(user.getInt("BackupCancelled"), "BackupCancelled");
            }
            if (!user.isNull("BackupIsInBillingRetry")) {
                cloud2.putInt(user.getInt("BackupIsInBillingRetry"), "BackupIsInBillingRetry");
            }
            if (!user.isNull("BackupIsTrial")) {
                cloud2.putInt(user.getInt("BackupIsTrial"), "BackupIsTrial");
            }
            if (!user.isNull("BackupPayed")) {
                cloud2.putInt(user.getInt("BackupPayed"), "BackupPayed");
            }
            if (!user.isNull("LaunchCount")) {
                cloud2.putInt(user.getInt("LaunchCount"), "LaunchCount");
            }
            if (!user.isNull("FBName")) {
                cloud2.putString("FBName", user.getString("FBName"));
            }
            if (!user.isNull("BackupExpired")) {
                cloud2.putInt(user.getInt("BackupExpired"), "BackupExpired");
            }
            if (!user.isNull("BackupRefundExpired")) {
                cloud2.putInt(user.getInt("BackupRefundExpired"), "BackupRefundExpired");
            }
            if (!user.isNull("BackupSKU")) {
                cloud2.putString("BackupSKU", user.getString("BackupSKU"));
            }
            // The server's last launch date and previous devices are stored under "Prev" names,
            // which login removes once a session starts.
            if (!user.isNull("LastLaunchDate")) {
                cloud2.putLong(user.getLong("LastLaunchDate"), "PrevLastLaunchDate");
            }
            if (!user.isNull("PreviousDevices")) {
                cloud2.putString("PrevLastDevices", user.getString("PreviousDevices"));
            }
            if (!user.isNull("BackupWithGift")) {
                cloud2.putInt(user.getInt("BackupWithGift"), "BackupWithGift");
            }
            if (!user.isNull("ShippingAddress")) {
                cloud2.putString("ShippingAddress", user.getString("ShippingAddress"));
            }
            // A non-numeric Upgraded value falls back to 0 here instead of throwing.
            if (!user.isNull("Upgraded")) {
                cloud2.putLong(user.optLong("Upgraded", 0L), "Upgraded");
            }
            if (!user.isNull("BackupVIPStart")) {
                cloud2.putLong(user.getLong("BackupVIPStart"), "BackupVIPStart");
            }
            if (!user.isNull("BackupVIPExpireDate")) {
                cloud2.putLong(user.getLong("BackupVIPExpireDate"), "BackupVIPExpireDate");
            }
            if (!user.isNull("VipInheritors")) {
                cloud2.putString("VipInheritors", user.getString("VipInheritors"));
            }
            if (!user.isNull("GoogleMail")) {
                cloud2.putString("GoogleMail", user.getString("GoogleMail"));
            }
            if (!user.isNull("ExtensionOfferDeadline")) {
                cloud2.putDouble(user.getDouble("ExtensionOfferDeadline"),
                        "ExtensionOfferDeadline");
            }
            if (!user.isNull("SpecialOfferDeadline")) {
                cloud2.putDouble(user.getDouble("SpecialOfferDeadline"),
                        "SpecialOfferDeadline");
            }
            if (!user.isNull("DataRating")) {
                cloud2.putInt(user.getInt("DataRating"), "DataRating");
            }
            // BackupOnCell has three cases: a value is stored, an explicit null removes the stored
            // key so isBackupOnCell falls back to the default section, and an absent key leaves it
            // alone.
            if(!user.isNull("BackupOnCell")) {
                cloud2.putBoolean("BackupOnCell", user.getBoolean("BackupOnCell"));
            }
            else if(user.has("BackupOnCell")) {
                cloud2.remove("BackupOnCell");
            }

            // Every key starting with PROFILE or Paddle, or ending in TransactionId, is copied as
            // a string without being named one by one.
            for (Iterator<String> keys = user.keys(); keys.hasNext();) {
                String key = keys.next();
                if (key.startsWith("PROFILE")) {
                    cloud2.putString(key, user.getString(key));
                }
                if (key.startsWith("Paddle")) {
                    cloud2.putString(key, user.getString(key));
                }
                if (key.endsWith("TransactionId")) {
                    cloud2.putString(key, user.getString(key));
                }
            }

            if (!user.isNull("FamilyShareTitle")) {
                cloud2.putString("FamilyShareTitle", user.getString("FamilyShareTitle"));
            }
            if (!user.isNull("FamilyShareCode")) {
                cloud2.putString("FamilyShareCode", user.getString("FamilyShareCode"));
            }
            if (!user.isNull("FamilyShareInvisibleAlbums")) {
                cloud2.putString("FamilyShareInvisibleAlbums", user.getString("FamilyShareInvisibleAlbums"));
            }
            if (!user.isNull("FamilyShareCodeExpiration")) {
                cloud2.putDouble(user.getDouble("FamilyShareCodeExpiration"), "FamilyShareCodeExpiration");
            }
            if (!user.isNull("GenAIVideoTokens")) {
                cloud2.putInt(user.getInt("GenAIVideoTokens"), "GenAIVideoTokens");
            }
            if (!user.isNull("GenAIConsent")) {
                cloud2.putBoolean("GenAIConsent", user.getBoolean("GenAIConsent"));
            }
            if (!user.isNull("CPP")) {
                cloud2.putString("CPP", user.optString("CPP", ""));
            }

            // Section changes are saved together at the end; the raw editor is opened and applied
            // without edits.
            cloud2.save();
            editor.apply();
        }
        catch (Exception e) {
            Log.d("CloudDebug", "Error in writeUserDetailsToPrefs: " + e);
        }
    }

    /**
     * True when the name appears, ignoring case, anywhere inside the stored Events string, or
     * exactly in EventLogger's in-memory list, which is read under its own lock. Any exception
     * gives false.
     */
    public static boolean isEventEnabled(String event) {
        try {
            PrefsSection cloud = Prefs.of("Cloud");
            String events = cloud.getString("Events", "");
            if(events != null) {
                // This is a substring match, so a stored "NEW_OLD_ACCOUNT_SEARCH" would also
                // enable "OLD_ACCOUNT_SEARCH".
                boolean enabled = events.toUpperCase().contains(event.toUpperCase());
                if(!enabled) {
                    ArrayList eventList = EventLogger.events;
                    synchronized (eventList) {
                        enabled = eventList.contains(event);
                    }
                }
                return enabled;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns 0 without a gift; otherwise the build's resource flags take over the stored type,
     * giving 2 or 1, and only with neither flag set is the stored value returned.
     */
    public static int getGiftType() {
        PrefsSection cloud = Prefs.of("Cloud");
        int giftType = cloud.getInt(0, "BackupWithGift");
        if (giftType <= 0) {
            return 0;
        }
        if(BaseApplication.instance.getResources().getBoolean(R.bool.isGiftLightPad))
        {
            return 2;
        }
        else if(BaseApplication.instance.getResources().getBoolean(R.bool.isColorize))
        {
            return 1;
        }
        return giftType;
    }

    /**
     * FBName wins when stored; otherwise first and last names are joined by a space, so an account
     * with neither name gives a single space.
     */
    public static String getFullName() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("FBName", cloud.getString("FirstName", "") + " " + cloud.getString("LastName", ""));
    }

    public static String getFirstName() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("FirstName", "");
    }

    public static String getLastName() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("LastName", "");
    }

    public static String getUserMail() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("UserMail", "");
    }

    public static String getUserPhone() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("UserPhone", "");
    }

    public static String getShippingAddress() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("ShippingAddress", "");
    }

    /**
     * The "Cloud" section's value wins, then the default section's, and with neither stored cell
     * backup counts as on.
     */
    public static boolean isBackupOnCell() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getBoolean("BackupOnCell", Prefs.of(null).getBoolean("BackupOnCell", true));
    }

    /**
     * Null when no expiry has been stored.
     */
    public static Date getBackupExpireDate() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getDate("BackupExpireDate_secs", null);
    }

    /**
     * Maps gift types 1 to 4 to display names; any other value, including 0, gives an empty
     * string.
     */
    public static String getGiftName(int giftType) {
        String name = "";
        if (giftType == 2) {
            name = "Light Pad";
        }
        else if (giftType == 1) {
            name = "Phone Mount";
        }
        else if (giftType == 4) {
            name = "Scanning Pad";
        }
        else if (giftType == 3) {
            name = "Photo Clicker";
        }
        return name;
    }

    /**
     * Subscribed means a plan is stored and it is not flagged as expired.
     */
    public static boolean isSubscribed() {
        return hasBackupPlan() && !isBackupExpired();
    }

    public static boolean hasGift() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getInt(0, "BackupWithGift") > 0;
    }

    public static boolean isCloudOnly() {
        return Prefs.of("Cloud").getBoolean("CloudOnly", false);
    }

    /**
     * Any stored BackupPlan string, even an empty one, counts as having a plan.
     */
    public static boolean hasBackupPlan() {
        PrefsSection cloud = Prefs.of("Cloud");
        return cloud.getString("BackupPlan", null) != null;
    }

    /**
     * The device has a server account session (an access token). A read-only build is logged in
     * through a family share token.
     */
    public static boolean isLoggedIn() {
        PrefsSection cloud = Prefs.of("Cloud");
        // The build's readOnly resource flag decides which stored token marks the session.
        if (BaseApplication.instance.getResources().getBoolean(R.bool.readOnly)) {
            return cloud.getString("FamilyShareToken", null) != null;
        }
        return cloud.getString("Token", null) != null;
    }

    public static boolean hasPurchased() {
        return isUpgraded() || hasBackupPlan();
    }

    /**
     * Onboarding can be completed (the account screen's "ONBOARD_COMPLETE" sign-up) by a subscriber.
     */
    public static boolean canCompleteOnboarding() {
        return hasBackupPlan();
    }

    /**
     * Onboarding is complete once the account has a mail address.
     */
    public static boolean hasCompletedOnboarding() {
        return getUserMail().length() > 0;
    }

    @Override
    public final AWSCredentials getCredentials() {
        return credentials;
    }

    @Override
    public final void refresh() {
    }

    /**
     * With a stored token, fetches temporary S3 credentials and user data; without one, creates a
     * new server user and stores its token and id. Failures are logged and leave the current
     * credentials in place.
     */
    public final void renewCredentials() {
        TransferSyncUtil.logSyncStatus("RENEW_CREDENTIALS");
        // firstRun is cleared before any network call, so the first-run extras below run at most
        // once per process even when this call fails.
        boolean wasFirstRun = firstRun;
        firstRun = false;

        try {
            JSONObject response;
            PrefsSection cloud = Prefs.of("Cloud");
            String token = cloud.getString("Token", null);
            if (token != null) {
                cloud.getString("UserId", null);
                Log.d("CloudDebug", "token exists" + " ***** userId:" + "*****");
                accessToken = token;
                // The stored token is put into accessToken first because the command client sends
                // it with this request.
                response = CloudColorizeClient.executeCommand("api/v2/user", "GetTemporaryCredentials");
                response.toString();

                Log.d("CloudDebug", "got new credentials: *****");
                afterGotNewCredentials(response.getJSONObject("Credentials"));

                if (!response.isNull("User")) {
                    JSONObject user = response.getJSONObject("User");
                    saveUserDetails(user);
                }

                updateUserInfo(null);
                // Remote variables and the AFTER_GOT_NEW_CREDENTIALS broadcast happen only on the
                // first renewal of the process.
                if(wasFirstRun) {
                    fetchRemoteVariables();
                    broadcast("CloudUploader.AFTER_GOT_NEW_CREDENTIALS", "");
                }
                // Only the stored-token path marks the credentials as ready.
                credentialsReady = true;
            }
            else {
                Log.d("CloudDebug", "creating new user");
                response = CloudColorizeClient.executeCommand("api/v2/user", "CreateUser");
                String tokenStr = response.getJSONObject("AccessToken").getString("Token");
                String userIdStr = response.getJSONObject("User").getString("UserId");
                accessToken = tokenStr;
                Log.d("CloudDebug", "got token:***** userId:" + userIdStr);
                // Token and UserId must reach prefs before afterGotNewCredentials, because that
                // method reloads userId from prefs.
                cloud.putString("Token", tokenStr);
                cloud.putString("UserId", userIdStr);
                cloud.putLong((long) ReferenceDateClock.now(), "FirstLaunchDate");

                afterGotNewCredentials(response.getJSONObject("Credentials"));
                updateUserInfo(null);
                // A new user also fetches remote variables and searches billing for an older
                // account.
                fetchRemoteVariables();
                runOldAccountSearch();
            }

        }
        catch (Exception e) {
            Object[] objArray = {"Error", e.getMessage()};
            TransferSyncUtil.logSyncStatus("RENEW_CREDENTIALS_ERROR", objArray);
            Log.d("CloudDebug", e.toString());

        }
    }

    /**
     * Logs every attribution but stores only the first one; a worker thread is started only when
     * the value was newly stored. A null attribution does nothing.
     */
    public final void requestInstallAttribution(String attribution) {
        if(attribution == null) {
            return;
        }

        EventLogger.logEvent("INSTALL_ATTRIBUTION", "Value", attribution);

        PrefsSection cloud = Prefs.of("Cloud");
        boolean exists;
        // The existence check is made under the section's lock, the same object
        // fetchRemoteVariables locks on its own section.
        synchronized (cloud) {
            exists = cloud.json.has("CampaignAttribution");
        }
        if(!exists) {
            cloud.putString("CampaignAttribution", attribution);
            cloud.save();
            Thread attributionRequest = new Thread(new UploaderTask(this, 1));
            attributionRequest.start();
        }
    }

    /**
     * Runs one full pass over the user's albums: applies remote album deletions, downloads albums
     * that exist only remotely and checks every local album, waiting up to an hour. It returns at
     * once without a userId and broadcasts GLOBAL_SYNC_END when it finishes, even after an error.
     */
    public final void syncAllFiles() {
        Prefs prefs = this.storage;
        if(userId == null) {
            return;
        }
        syncInProgress = true;
        try {
            // Clearing syncIdle lets the GLOBAL_SYNC_END broadcast in the finally block go out.
            syncIdle = false;
            broadcast("CloudUploader.GLOBAL_SYNC_START", "");
            ListObjectsV2Request req = new ListObjectsV2Request();
            req.setBucketName("com.dordanor.usercontent");
            // Prefix plus "/" delimiter lists album folders as common prefixes, while top-level
            // objects such as ".deleted" markers come back as object summaries; each page holds up
            // to 600 keys.
            req.setPrefix(userId + "/");
            req.setDelimiter("/");
            req.setMaxKeys(600);
            ListObjectsV2Result result;
            File localRoot = prefs.getDirectory();
            File[] localFolders = localRoot.listFiles(new ImageFileFilter(1));
            // A null folder listing is treated as no local albums.
            List localAlbums = Arrays.stream(localFolders == null ? new File[0] : localFolders).map(new FileMapper(2)).collect(Collectors.toList());

            ArrayList<String> listToDownload = new ArrayList<String>();
            ArrayList<String> listToDelete = new ArrayList<String>();
            do {
                result = this.s3Client.listObjectsV2(req);
                List<S3ObjectSummary> objs = result.getObjectSummaries();
                if(objs != null) {
                    for(S3ObjectSummary obj : objs) {
                        // A ".deleted" marker means the album was removed on another device
                        if(obj.getKey().endsWith(".deleted")) {
                            // A marker key "uid/Trip.deleted" becomes the album name "Trip".
                            listToDelete.add(obj.getKey().replaceAll("\\.deleted$", "").replaceAll(userId + "/", ""));
                        }
                    }
                }
                List<String> pref = result.getCommonPrefixes();
                if(pref != null) {
                    for(String album : pref) {
                        // A prefix "uid/Trip/" becomes "Trip"; albums marked deleted or already
                        // present locally are not queued for download.
                        album = album.replaceAll(userId, "").replaceAll("/", "");
                        if( !listToDelete.contains(album) && !localAlbums.contains(album)) {
                            listToDownload.add(album);
                        }
                    }
                }
                // Pages are fetched until the result is no longer truncated, carrying the
                // continuation token forward.
                req.setContinuationToken(result.getNextContinuationToken());
            } while(result.isTruncated());

            // Only deleted albums that still exist locally are removed, each wrapped in album
            // start and end broadcasts.
            for(String album : listToDelete) {
                if(localAlbums.contains(album)) {
                    broadcast("CloudUploader.ALBUM_SYNC_START", album);
                    Log.d("CloudSync", "delete album: " + album);
                    FileUtils.deleteFile(new File(localRoot, album), false);
                    broadcast("CloudUploader.ALBUM_SYNC_END", album);
                }
            }

            long st = (long) ReferenceDateClock.now();
            long st2 =  System.currentTimeMillis();
            Log.d("CloudSync", "sync start: ");

            // Remote-only albums and local albums are handed to tasks on a pool of 10 threads;
            // shutdown and awaitTermination make this method block until they finish or an hour
            // passes.
            ExecutorService executorService = Executors.newFixedThreadPool(10, new UploadThreadFactory(0));
            {
                listToDownload.forEach(new RemoteOnlyDownloader(this, executorService));

                localAlbums.forEach(new LocalSyncChecker(this, listToDelete, executorService));

                executorService.shutdown();
                executorService.awaitTermination(1L, TimeUnit.HOURS);

                long en = (long)ReferenceDateClock.now();
                long en2 = System.currentTimeMillis();
                Log.d("CloudSync", "sync time: " + (en - st) + " / " + (en2 - st2));

            }
        }
        catch (Exception e) {
            // Any failure is logged with the user id and ends the pass early; the finally block
            // still runs.
            Object[] obj = {"Value", userId, "Error", e.getMessage()};
            Log.d("CloudSync", "Sync error: " + e + " list:" + userId + "/");
            TransferSyncUtil.logSyncStatus("SYNC_ERROR", obj);
        }
        finally {
            syncInProgress = false;
            broadcast("CloudUploader.GLOBAL_SYNC_END", "");
        }
    }


    /**
     * Lists every object under one album, downloads what is needed in two passes, waits for all
     * active downloads to finish, then cleans up the folder if anything was queued. Errors are
     * logged and the SYNC_ALBUM_END status is still recorded.
     */
    public final void syncAlbum(String album) {
        TransferSyncUtil.logSyncStatus("SYNC_ALBUM_START", "Album", album);
        String folder = userId + "/" + album + "/";
        ListObjectsV2Request req = new ListObjectsV2Request();
        req.setBucketName("com.dordanor.usercontent");
        req.setPrefix(folder);
        req.setMaxKeys(600);

        // In cloud-only mode, matching local copies older than three hours are deleted during the
        // second pass; otherwise local files are kept.
        LocalDeleteMode localCopies = isCloudOnly() ? LocalDeleteMode.DELETE_LOCAL_ONLY_OLD : LocalDeleteMode.DELETE_LOCAL_NO;
        try {
            ArrayList<S3ObjectSummary> objectsToDelete = new ArrayList();
            int pageNum = 0;
            boolean didQueueDownloads = false;
            ListObjectsV2Result result;
            do {
                pageNum++;
                String partialAlbum = album + "_Part" + pageNum;
                long lastTime = System.currentTimeMillis();
                result = s3Client.listObjectsV2(req);
                List objs = result.getObjectSummaries();
                if(objs != null) {
                    // Recorded timestamps for the whole page are loaded at once so the per-file
                    // checks in downloadFile need no separate queries.
                    List keysCache = (List) objs.stream().map(new FileMapper(3)).collect(Collectors.toList());
                    syncStore.preload(keysCache);
                    for(Object item : objs) {
                        S3ObjectSummary obj = (S3ObjectSummary) item;
                        // Keys for which isIgnoredFile returns true are downloaded at once; all
                        // other keys are held for the second pass. The first successful queue adds
                        // the album to albumsInSync and sends ALBUM_SYNC_START.
                        if (TransferSyncUtil.isIgnoredFile(obj.getKey())) {
                            if(downloadFile(obj.getKey(), obj.getLastModified(), false,
                                    LocalDeleteMode.DELETE_LOCAL_NO, null)) {
                                if(!didQueueDownloads) {
                                    synchronized (albumsInSync) {
                                        albumsInSync.add(album);
                                    }
                                    broadcast("CloudUploader.ALBUM_SYNC_START", album);
                                    didQueueDownloads = true;
                                }
                            }
                        }
                        else {
                            objectsToDelete.add(obj);
                        }
                    }
                }
                Log.d("CloudSync", "preparing sync list for album "
                        + partialAlbum + " - " + result.getObjectSummaries().size() + " took " + (System.currentTimeMillis() - lastTime));
                if(objs != null) {
                    TransferSyncUtil.logSyncStatus("SYNC_ALBUM_PART", "name", partialAlbum, "count", objs.size());
                }
                else {
                    TransferSyncUtil.logSyncStatus("SYNC_ALBUM_PART", "name", partialAlbum, "count", -1);
                }
                req.setContinuationToken(result.getNextContinuationToken());
            } while(result.isTruncated());

            Set<String> localFiles;
            // The set's capacity is sized to the file count: 30 files give 30 × 4 / 3 + 1 = 41,
            // which is under the default load factor threshold, so no rehash is needed; a missing
            // folder gives an empty set.
            String[] listArray = new File(storage.getRootDir(), album).list();
            if(listArray != null) {
                localFiles = new HashSet(listArray.length * 4 / 3 + 1);
                Collections.addAll(localFiles, listArray);
            }
            else {
                localFiles = Collections.EMPTY_SET;
            }
            // The second pass downloads a held object only when a file of the same name exists
            // locally, passing the chosen local delete mode.
            for(S3ObjectSummary obj : objectsToDelete) {
                String filename = obj.getKey().substring(obj.getKey().lastIndexOf("/") + 1);
                if(localFiles.contains(filename)) {
                    if(downloadFile(obj.getKey(), obj.getLastModified(), true,
                            localCopies, null)) {
                        if(!didQueueDownloads) {
                            synchronized (albumsInSync) {
                                albumsInSync.add(album);
                            }
                            broadcast("CloudUploader.ALBUM_SYNC_START", album);
                            didQueueDownloads = true;
                        }
                    }
                }
            }

            // Polls every 100 ms until no download is active, so cleanup and the end broadcast
            // wait for every queued file.
            while (transferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferSyncUtil.activeStates).size() > 0) {
                Thread.sleep(100L);
            }

            if(didQueueDownloads) {
                FileDeleter.cleanUp(new File(storage.getRootDir(), album));
                broadcast("CloudUploader.ALBUM_SYNC_END", album);
            }
            // The album is removed from the in-sync list whether or not anything was queued.
            synchronized (albumsInSync) {
                albumsInSync.remove(album);
            }
        }
        catch(Exception e) {
            Log.w("CloudSync", "Error in syncAlbum: " + album, e);
            TransferSyncUtil.logSyncStatus("SYNC_ALBUM_ERROR", "Album", album, "Error", e.getMessage());
        }

        TransferSyncUtil.logSyncStatus("SYNC_ALBUM_END", "Album", album);
    }


    /**
     * Sends the lowercased address and stores it locally on success. Service error 104 is mapped
     * by the login methods the server lists: password, a business token, or neither; any other
     * error is rethrown.
     */
    public final EmailChangeResult changeMail(String email) throws Grease.GreaseException, IOException, JSONException {
        String emailLower = email.toLowerCase();

        try {
            JSONObject jso = new JSONObject();
            jso.put("UserMail", emailLower);
            Log.d("CloudDebug", "try to change mail to:" + emailLower + " (*****)");
            CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User", jso);

            PrefsSection cloud = Prefs.of("Cloud");
            cloud.putString("UserMail", emailLower);
        }
        catch (Grease.GreaseException e) {
            if(e.errorCode == 104) {
                Log.d("CloudDebug", "error code 104");
                JSONObject context = e.response;
                if(!context.getJSONObject("Details").isNull("LoginMethods")) {
                    String methods = context.getJSONObject("Details").getJSONArray("LoginMethods").toString();
                    if(methods.contains("Password")) {
                        return EmailChangeResult.MAIL_EXISTS_WITH_PASSWORD;
                    }
                    else if (methods.contains("FBBusinessToken")) {
                        return EmailChangeResult.MAIL_ASSOCIATED_WITH_FB;
                    }
                }
                return EmailChangeResult.MAIL_EXISTS_NO_PASSWORD;
            }
            else {
                throw e;
            }
        }
        return EmailChangeResult.OK;
    }

    /**
     * Stores the new number locally on success. Errors 112 and 104 return PHONE_EXISTS only when
     * the listed login methods include PhoneNumber; every other case rethrows.
     */
    public final PhoneChangeResult changePhone(String phone) throws Grease.GreaseException, IOException, JSONException {
        try {
            JSONObject jso = new JSONObject();
            jso.put("PhoneNumber", phone);
            Log.d("CloudDebug", "try to change phone to:" + phone + " (*****)");
            CloudColorizeClient.executeCommand("api/v2/user", "UpdateUser", "User", jso);

            PrefsSection cloud = Prefs.of("Cloud");
            cloud.putString("UserPhone", phone);
        }
        catch (Grease.GreaseException e) {
            int errorCode = e.errorCode;
            if(errorCode == 112 || errorCode ==  104) {
                Log.d("CloudDebug", "error code " + errorCode);
                JSONObject context = e.response;
                if(!context.getJSONObject("Details").isNull("LoginMethods")) {
                    String methods = context.getJSONObject("Details").getJSONArray("LoginMethods").toString();
                    if(methods.contains("PhoneNumber")) {
                        return PhoneChangeResult.PHONE_EXISTS;
                    }
                }
            }
            throw e;
        }
        return PhoneChangeResult.OK;
    }

    /**
     * Records the action as a sync status, then sends it through LocalBroadcastManager with the
     * parameter in the "Param" extra; GLOBAL_SYNC_END is dropped while syncIdle is true.
     */
    public final void broadcast(String action, String param) {
        TransferSyncUtil.logSyncStatus(action, "param", param);
        if(action.equals("CloudUploader.GLOBAL_SYNC_END")) {
            if(syncIdle) {
                return;
            }
        }

        Log.d("CloudDebug", "sending broadingcast:" + action + ":" + param);
        Intent intent = new Intent(action);
        intent.putExtra("Param", param);
        BaseApplication app = BaseApplication.instance;
        LocalBroadcastManager.getInstance(app).sendBroadcast(intent);
    }

    /**
     * Queues one file upload to the bucket and attaches a listener that is given the file's
     * lastModified as read at queue time, plus the key, the observer and the flag.
     */
    public final void uploadFile(String key, File fileToUpload, boolean flg) {
        ObjectMetadata meta = new ObjectMetadata();

        try {
            // Files over 81,920 bytes (4096 × 20) get the GLACIER_IR storage class header; smaller
            // ones use the bucket default.
            if (fileToUpload.length() > 4096 * 20L) {
                meta.setHeader("x-amz-storage-class", "GLACIER_IR");
            }
        }
        catch (Exception e) {
        }

        TransferObserver fileUploadObserver = transferUtility.upload("com.dordanor.usercontent", key, fileToUpload, meta);
        Long fileDate = fileToUpload.lastModified();
        S3UploadListener s3UploadListener = new S3UploadListener(this, flg, fileToUpload, fileDate, key, fileUploadObserver);
        fileUploadObserver.setTransferListener(s3UploadListener);
    }

    /**
     * Queues uploads for changed files in one album folder and applies ".deleted" markers as
     * remote deletions. Returns false when it stops because more than 100 uploads are queued, and
     * true otherwise, including for an unreadable folder.
     */
    public final boolean uploadAlbum(File albumFolder) {
        // Large files are allowed when forced, or when a plan exists and cell backup is on.
        boolean bigUploadsAllowed = forceBigUploads || (hasBackupPlan() && isBackupOnCell());
        TransferSyncUtil.logSyncStatus("SYNC_ALBUM_UPLOAD_START", "Album", albumFolder, "mode", bigUploadsAllowed ? "BIG" : "NO_BIG");
        List transfers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
        if (transfers.size() > 100) {
            int count = transfers.size();
            Log.d("CloudSync", "Too many uploads... Waiting");
            TransferSyncUtil.logSyncStatus("MAX_UPLOADS", "Album", albumFolder, "Count", count, "Source", "ALBUM_START");
            return false;
        }
        File[] files = albumFolder.listFiles(new UploadFileFilter());
        if (files == null) {
            return true;
        }
        String s3KeyPrefix =  userId + "/" + albumFolder.getName();

        // Recorded upload times for every candidate key are preloaded in one batch before the
        // loop.
        List keys = Arrays.stream(files).map(new KeyMapper(1, s3KeyPrefix)).collect(Collectors.toList());

        syncStore.preload(keys);

        int uploadCount = 0;
        for (File file : files) {
            String s3Key = StringUtils.concat(s3KeyPrefix, "/", file.getName());
            synchronized (pendingUploadTimes) {
                // The recorded time is loaded into the map when absent; a file is skipped unless
                // it is newer. For example, recorded 1000 and modified 1500 queues the upload and
                // records 1500.
                Long pendingUpload = (Long)pendingUploadTimes.computeIfAbsent(s3Key, new PendingUploadLoader(this, s3Key));
                if (pendingUpload < file.lastModified())
                {
                    pendingUploadTimes.put(s3Key,file.lastModified());

                }
                else
                {
                    continue;
                }
            }
            // A marker "a.jpg.deleted" deletes the remote key "a.jpg" and then the local marker
            // file.
            if (file.getPath().endsWith(".deleted")) {
                s3Key = s3Key.replaceAll("\\.deleted$", "");
                try {
                    DeleteObjectRequest deleteObjectRequest = new DeleteObjectRequest();
                    deleteObjectRequest.setBucketName("com.dordanor.usercontent");
                    deleteObjectRequest.setKey(s3Key);
                    s3Client.deleteObject(deleteObjectRequest);
                    Log.d("CloudDebug", "s3 deleted " + file.getName());
                    file.delete();
                }
                catch (Exception e) {
                    // A failed delete clears the marker's pending entry, keyed with the ".deleted"
                    // suffix, so a later pass tries again.
                    pendingUploadTimes.remove(s3Key + ".deleted");
                }
            } else if (file.length() <= 1048576L || bigUploadsAllowed) {
                try {
                    uploadFile(s3Key, file, false);
                    uploadCount++;
                }
                catch (Exception e) {
                    // A failed queue clears the pending entry so the file is retried later.
                    pendingUploadTimes.remove(s3Key);
                    continue;
                }
                try {
                    // The upload queue is rechecked after every 10th queued upload, stopping early
                    // once it holds more than 100.
                    if (uploadCount % 10 == 0) {
                        transfers = transferUtility.getTransfersWithType(TransferType.UPLOAD);
                        if (transfers.size() > 100) {
                            Log.d("CloudDebug", "Too many uploads... Waiting");
                            TransferSyncUtil.logSyncStatus("MAX_UPLOADS", "Album", albumFolder, "Count", uploadCount, "Source", "ALBUM_MID");
                            return false;
                        }
                    }
                }
                catch (Exception e) {
                    pendingUploadTimes.remove(s3Key);
                }
            }
        }
        TransferSyncUtil.logSyncStatus("SYNC_ALBUM_UPLOAD_END", "Album", albumFolder, "Count", uploadCount, "mode", bigUploadsAllowed ? "BIG" : "NO_BIG");
        return true;
    }

    /**
     * Runs the downloads on a new thread; the Handler binds to the calling thread's Looper, so the
     * caller must be on a thread that has one.
     */
    public final void downloadAll(List<String> downloadList, DownloadAllCallback callback) {
        Handler handler = new Handler();
        Thread downloadAllThread = new Thread(new DownloadAllTask(this, downloadList, handler, callback), "DownloadAll");
        downloadAllThread.start();
    }

    /**
     * Plain download with no remote date, so the freshness checks in downloadFile that need it are
     * skipped.
     */
    public final void download(String s3Key, DownloadCallback callback) {
        downloadFile(s3Key, null, false, LocalDeleteMode.DELETE_LOCAL_NO, callback);
    }

    /**
     * Queues a download of one album file into a temp file unless the local copy is current, still
     * uploading or already being downloaded. Returns true only when a transfer was queued; the
     * callback is called directly only in the no-userId case.
     */
    public final boolean downloadFile(String s3Key, Date remoteDate, boolean skipIfLocalMissing, LocalDeleteMode localDeleteMode, DownloadCallback callback) {
        if(userId == null) {
            if(callback != null) {
                callback.onResult(s3Key, false);
            }
            return false;
        }
        // Needs at least "x/album/file": "a/Trip/b.jpg" gives album "Trip" and filename "b.jpg",
        // keys ending in "/" or with an empty album return false, and the first segment is
        // replaced by the current userId.
        int slash = s3Key.lastIndexOf('/');
        if(slash < 0 || slash == s3Key.length() - 1) return false;
        String filename = s3Key.substring(slash + 1);
        if(filename.isEmpty()) return false;
        int prevSlash = s3Key.lastIndexOf('/', slash - 1);
        if(prevSlash < 0 || prevSlash == slash - 1) return false;
        String albumName = s3Key.substring(prevSlash + 1, slash);
        StringBuilder keyBuilder = new StringBuilder();
        JsonBuilder.appendAll(keyBuilder, userId, "/", albumName, "/");
        String userS3Key = keyBuilder.append(filename).toString();
        File localFile = new File(storage.getRootDir() + "/" + albumName + "/" + filename);
        // With skipIfLocalMissing set, a missing local file aborts the download.
        if(skipIfLocalMissing && !localFile.exists()) {
            Log.w("CloudTrace", JsonBuilder.concatToBuilder("CloudUploader.downloadFile: ERROR : Shouldn't be here! ", s3Key,  " / ").append(localFile.exists()).toString());
            return false;
        }
        SyncStore frameRequestBuilder = this.syncStore;
        Long localModified = frameRequestBuilder.getLastModified(userS3Key);
        // Without a stored record, an indicator file holding the upload time is read, moved into
        // the store and deleted.
        if(localModified == null) {
            // Older versions stored the upload timestamp in an indicator file
            File indicatorFolder = new File(storage.getRootDir() + "/" + albumName + "/" + ".uploaded");
            File indicatorFile = new File(indicatorFolder.getAbsolutePath() , filename);
            if(indicatorFile.exists()) {
                try (FileReader indicatorReader = new FileReader(indicatorFile)) {
                    int fSize = (int) indicatorFile.length();
                    char[] arr =new char[fSize];
                    indicatorReader.read(arr);
                    long timestampAtUpload = 0;
                    try {
                        // An unparsable indicator records 0, which any remote date is newer than.
                        timestampAtUpload = Long.parseLong(new String(arr, 0, fSize));
                    } catch (Exception e) { } // failed to parse timestamp
                    frameRequestBuilder.putLastModified(timestampAtUpload, userS3Key);
                    localModified = timestampAtUpload;
                    // The local file takes the uploaded timestamp only if it was not changed after
                    // the indicator was written.
                    if(localFile.exists() && localFile.lastModified() <= indicatorFile.lastModified()) {
                        localFile.setLastModified(timestampAtUpload);
                    }
                    indicatorFile.delete();
                }
                catch (Exception e) {
                    Log.e("CloudSync", "Failure reading indicator file " + indicatorFile, e);
                }
            }
        }
        // This device's upload of this very file is queued or not yet recorded: the server copy is the local one.
        Long uploading = (Long) pendingUploadTimes.get(userS3Key);
        // A queued upload of exactly this local version that is not yet recorded in the store
        // skips the download.
        if(uploading != null && uploading == localFile.lastModified() && !uploading.equals(localModified)) return false;
        if(localModified != null && remoteDate != null) {
            long remoteTime = remoteDate.getTime();
            // In DELETE_LOCAL_ONLY_OLD mode, a local file whose recorded time equals the remote
            // one is deleted once it is more than 3 hours old, that is over 10,800,000 ms.
            if(localModified == remoteTime && localDeleteMode == LocalDeleteMode.DELETE_LOCAL_ONLY_OLD) {
                long age = System.currentTimeMillis() - localFile.lastModified();
                if(age / (3600d * 1000d) > 3.0d) {
                    Log.d("CloudDebug", "local file matches S3, will be deleted:" + albumName + "/" + filename);
                    localFile.delete();
                }
            }
            // Downloads only when the remote copy is newer than the recorded time; equal times
            // stop here.
            if(remoteTime <= localModified) return false;
            Log.d("CloudSync", JsonBuilder.concatToBuilder("local file outdated:", filename, " / ").append(TimeFormat.format(localModified)).append(" . ").append(TimeFormat.format(Long.valueOf(remoteTime))).toString());
        }
        List transferList = this.transferUtility.getTransfersWithType(TransferType.DOWNLOAD);
        // Blocks in 500 ms steps while more than 500 download records exist.
        while(transferList.size() > 500) {
            AppUtils.logDebug("CloudTrace", "CloudUploader.downloadFile : Too many downloads ", null);
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException e) {
            }
            transferList = this.transferUtility.getTransfersWithType(TransferType.DOWNLOAD);
        }
        // An existing download record for the same key means it is already queued.
        for(Object transfer : transferList) {
            if(((TransferObserver) transfer).getKey().equals(userS3Key)) {
                return false;
            }
        }
        Log.d("CloudSync", JsonBuilder.joinToBuilder("s3 start download ", albumName, " ", filename, " / ").append(TimeFormat.format(localModified)).toString());
        File tempDownloadFile = null;
        try {
            // The download goes to a temp file in the external cache; the observer receives both
            // the temp and the final file, so nothing is written to the album folder directly
            // here.
            tempDownloadFile = File.createTempFile(localFile.getName() + "_", ".tmp", BaseApplication.instance.getExternalCacheDir());
        }
        catch (IOException e) {
            Log.e("CloudUploader", "Failure to create temp file for downloading: " + e.getMessage());
            return false;
        }
        this.transferUtility.download("com.dordanor.usercontent", userS3Key, tempDownloadFile, new DownloadObserver(this, remoteDate, userS3Key, filename, tempDownloadFile, localFile, callback, s3Key));
        return true;
    }

    /**
     * Waits uninterruptibly on a zero-permit semaphore that is handed to the callback, then
     * returns the success flag the callback set.
     */
    public final boolean downloadBlocking(String s3Key) {
        Semaphore semaphore = new Semaphore(0);
        BlockingResult result = new BlockingResult();
        BlockingDownloadCallback callback = new BlockingDownloadCallback();
        callback.result = result;
        callback.semaphore = semaphore;
        callback.finished = new AtomicBoolean(false);
        if(downloadFile(s3Key, null, false, LocalDeleteMode.DELETE_LOCAL_NO, callback)) {
            semaphore.acquireUninterruptibly();
            return result.success;
        }
        // When nothing was queued the callback is called here with failure before returning false.
        callback.onResult(s3Key, false);
        return false;
    }

    /**
     * Builds "userId/folder/name" from the parent folder name, or "userId/name" for a file without
     * a parent.
     */
    public final String getS3Key(File file) {
        if(file.getParentFile() == null) {
            return StringUtils.builderOf(userId, "/").append(file.getName()).toString();
        }
        return StringUtils.builderOf(userId, "/").append(file.getParentFile().getName()).append("/").append(file.getName()).toString();
    }

    /**
     * Reports the upload queue as JSON: bytes left, count of billable pending photos, per-album
     * counts, whether a sync is running and which albums are syncing. Zero values are omitted, and
     * any error returns what was built so far.
     */
    public final JSONObject getUploadStatus() {
        JSONObject uploadInfo = new JSONObject();
        JSONObject albumStats = new JSONObject();
        try {
            long billableSum = 0;
            long bytesLeft = 0;
            List transferList = transferUtility.getTransfersWithType(TransferType.UPLOAD);
            for(Object transferObj : transferList) {
                TransferObserver transfer = (TransferObserver) transferObj;
                // Keys must have the form "user/album/file"; "u/Trip/IMG.JPG" counts once for
                // "Trip", while names containing "thumb" or not ending in ".jpg" are left out of
                // the counts.
                String[] parts = transfer.getKey().split("/");
                String album = parts[1];
                String filename = parts[2].toLowerCase();
                if(filename.endsWith(".jpg") && !filename.contains("thumb")) {
                    int albumPending = albumStats.isNull(album) ? 0 : albumStats.getInt(album);
                    albumStats.put(album, albumPending + 1);
                    billableSum++;
                }
                // Remaining bytes of every upload record are summed, whatever its state.
                long remaining = transfer.getBytesTotal() - transfer.getBytesTransferred();
                bytesLeft += remaining;
            }
            if(bytesLeft > 0) {
                uploadInfo.put("BytesLeft", bytesLeft);
            }
            if(billableSum > 0) {
                uploadInfo.put("PendingUploads", billableSum);
            }
            if(albumStats.length() > 0) {
                uploadInfo.put("Albums", albumStats);
            }
            if(syncInProgress) {
                uploadInfo.put("SyncInProgress", true);
            }
            synchronized (albumsInSync) {
                if(albumsInSync.size() > 0) {
                    uploadInfo.put("AlbumsInSync", new JSONArray(albumsInSync));
                }
            }
            return uploadInfo;
        }
        catch (Exception e) {
            return uploadInfo;
        }
    }

    /**
     * Replaces the whole "ABTests" section with the server's values, logs the server's events and
     * then starts a full sync. It needs an access token; errors are logged and stop the remaining
     * steps.
     */
    public final void fetchRemoteVariables() {
        try {
            if(accessToken == null) {
                return;
            }
            JSONObject resp = CloudColorizeClient.executeCommand("api/remotevar", "GetRemoteVariables");
            JSONObject values = resp.getJSONObject("Values");
            Log.d("CloudDebug", "performed GetRemoteVariables");
            try {
                Log.d("CloudDebug", "remote variables: " + values.toString());
            }
            catch (Exception ex) {
            }
            Iterator it = values.keys();
            PrefsSection abTests = Prefs.of("ABTests");
            synchronized (abTests) {
                // The section is reset under its lock so keys dropped on the server do not survive
                // locally.
                abTests.json = new JSONObject();
                abTests.dirty = true;
            }

            while(it.hasNext()) {
                String key = (String) it.next();
                abTests.put(key, values.get(key));
            }

            // The debug events switch comes from the new values and defaults to off.
            EventLogger.debugLogging = abTests.getBoolean("SEND_DEBUG_EVENTS", false);
            abTests.save();

            JSONArray events = resp.getJSONArray("Events");
            for(int i = 0; i < events.length(); i++) {
                JSONObject event = events.getJSONObject(i);
                // An event with a null Value is logged without the "Var" parameter.
                String val = event.isNull("Value") ? null : event.optString("Value");
                String eventName = event.getString("Event");
                if(val != null) {
                    EventLogger.logEvent(eventName, "Var", val);
                }
                else {
                    EventLogger.logEvent(eventName);
                }
            }

            startSyncAll();
        }
        catch (Exception e) {
            Log.d("CloudDebug", e.toString());
        }
    }

    /**
     * Starts an album loader whose listener holds the returned future, so callers can wait on the
     * sync without blocking here.
     */
    public final SyncFuture startSyncAll() {
        ExecutorService executor = BackgroundExecutors.executor;
        SyncFuture future = new SyncFuture(0, 0);
        ClientKey listener = new ClientKey(10, this, future);
        new AlbumLoader(2, listener).start();
        return future;
    }


    /**
     * Exchanges credentials for an access token, then waits for other logins, cancels and drains
     * every transfer, resets state (clearing the sync store when the user changed), saves the new
     * session and runs a full sync before returning LOGIN_OK. Known service errors map to
     * LoginResult values.
     */
    public final LoginResult login(
            String mail,
            String password,
            String googleTokenId,
            String phoneNumber,
            String otpCode,
            JSONObject otpLoginResultOut,
            JSONObject oldAccountObject)
            throws Grease.GreaseException, IOException, InterruptedException, JSONException {

        JSONObject jso = new JSONObject();
        // Mail plus password, phone plus OTP, mail plus OTP and a Google ID token can be combined;
        // phone plus OTP takes precedence over mail plus OTP.
        if (mail != null) {
            if (password != null) {
                jso.put("UserMail", mail);
                jso.put("Password", password);
                Log.d("CloudDebug", "try to login to:" + mail);
            }
        }
        if ((phoneNumber != null)&&(otpCode!=null)) {
            jso.put("PhoneNumber", phoneNumber);
            jso.put("OTP", otpCode);
            Log.d("CloudDebug", "try to login to:" + mail);

        }
        else if((mail != null)&&(otpCode!=null)) {
                jso.put("UserMail", mail);
                jso.put("OTP", otpCode);
                Log.d("CloudDebug", "try to login to:" + mail);
            }

        if (googleTokenId != null) {
            jso.put("GoogleIDToken", googleTokenId);
            jso.put("AppName", "Colorize Android");
            Log.d("CloudDebug", "try to login to Google:*****");
        }


        // Pending app events are flushed before the account changes.
        AppEventsLogger session = EventLogger.getAnalytics();
        if (session != null) {
            session.flush();
        }
        EventLogger.firebaseLogger = null;
        JSONObject resp;
        try {
            // With an old account object, its backup identifier and purchase date are sent along
            // with its user id.
            if (oldAccountObject != null) {
                jso.put("BackupIdentifier", oldAccountObject.getString("BackupIdentifier"));
                jso.put("BackupOrgPurchaseDate", oldAccountObject.getLong("BackupOrgPurchaseDate"));

                resp = CloudColorizeClient.executeCommand("api/v2/user", "CreateAccessToken",
                        "Credentials", jso, "UserId", oldAccountObject.getString("UserId"));
            }
            else {
                resp = CloudColorizeClient.executeCommand("api/v2/user", "CreateAccessToken",
                        "Credentials", jso);
            }
        }
        catch (Grease.GreaseException e) {
            JSONObject context = e.response;
            // Code 102 means a bad OTP when an OTP was sent and a bad password otherwise; 103 maps
            // to an unknown Google id, 108 to a bad password, 122 to an expired OTP; others are
            // rethrown.
            int code = context.getInt("Code");
            if(code == 102) {
                if(otpCode != null) {
                    return LoginResult.LOGIN_ERROR_BAD_OTP;
                }
                else {
                    return LoginResult.LOGIN_ERROR_BAD_PASSWORD;
                }
            }
            else if (e.errorCode ==  103) {
                Log.d("CloudDebug", "error code 103 (unknown business token)");
                return LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID;
            }
            else if (code == 108) {
                return LoginResult.LOGIN_ERROR_BAD_PASSWORD;
            }
            else if (code == 122) {
                return LoginResult.LOGIN_ERROR_OTP_EXPIRED;
            }
            else {
                throw e;
            }
        }

        if(resp != null) {
            if (!resp.isNull("User"))
            {
                JSONObject resp2 = resp.getJSONObject("User");
                // The user object is passed back to the caller when an output object was given.
                if(otpLoginResultOut != null) {
                    try{
                        otpLoginResultOut.put("User",resp2);
                    }
                    catch(Exception e){

                    }

                }

            }
        }
        // Polls every 100 ms until no other login holds the flag.
        while (loginInProgress) {
            Thread.sleep(100L);
        }

        loginInProgress = true;
        try {
        // Every transfer is cancelled and drained so none runs under the old user's keys.
        transferUtility.cancelAllWithType(TransferType.ANY);
        while (transferUtility.getTransfersWithTypeAndState(TransferType.ANY, TransferSyncUtil.activeStates).size() > 0) {
            Log.d("CloudSync", "Login waiting for transfers to finish");
            Thread.sleep(100L);
        }

        // A changed account is assumed unless both ids are known and equal, ignoring case.
        boolean changedUserAccount = true;
        try {
            JSONObject user = resp.getJSONObject("User");
            String newUserId = user.getString("UserId");
            if(userId != null && newUserId != null) {
                changedUserAccount = !userId.equalsIgnoreCase(newUserId);
            }
            if(!changedUserAccount) {
                Log.d("CloudDebug", "login to same user id");
            }
        }
        catch (Exception ex) {
        }

        accessToken = null;
        userId = null;
        pendingUploadTimes.clear();
        // Only a different user clears the timestamp cache and the whole file_sync_info table,
        // each under its own lock.
        if(changedUserAccount) {
            SyncStore frameRequestBuilder = syncStore;
            synchronized (frameRequestBuilder.cacheLock) {
                ((TimestampCache)frameRequestBuilder.cache).trimToSize(-1);
            }
            synchronized (frameRequestBuilder.dbLock) {
                ((SQLiteDatabase)frameRequestBuilder.db).compileStatement("DELETE FROM file_sync_info").executeUpdateDelete();
            }
        }

        accessToken = resp.getJSONObject("AccessToken").getString("Token");
        String userIdStr = resp.getJSONObject("User").getString("UserId");
        Log.d("CloudDebug", "got token:***** userId:" + userIdStr);
        PrefsSection cloud = Prefs.of("Cloud");
        cloud.putString("Token", accessToken);
        cloud.putString("UserId", userIdStr);
        int realExtractedCount = 0;
        if (!resp.isNull("User")) {
            // A stored CPP value is dropped on login.
            cloud.remove("CPP");
            JSONObject user = resp.getJSONObject("User");
            realExtractedCount = user.optInt("RealExtractedCount", 0);
            if (!user.isNull("FirstLaunchDate")) {
                cloud.putLong(user.getLong("FirstLaunchDate"), "FirstLaunchDate");

            }
            if (!user.isNull("LaunchCount")) {
                cloud.putInt( user.getInt("LaunchCount"), "LaunchCount");

            }
            if (!user.isNull("UserMail")) {
                cloud.putString("UserMail", user.getString("UserMail"));

            }
        }
        // Called after UserId is in prefs, because afterGotNewCredentials reloads userId from
        // there.
        afterGotNewCredentials(resp.getJSONObject("Credentials"));

        if (!resp.isNull("User")) {
            saveUserDetails(resp.getJSONObject("User"));
        }
        // The full sync runs on this thread, and the method then waits for every active download.
        syncAllFiles();

        while (transferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferSyncUtil.activeStates).size() > 0) {
            Thread.sleep(100L);
        }

        loginInProgress = false;
        EventLogger.logEvent("SESSION_START");
        cloud.remove("PrevLastLaunchDate");
        cloud.remove("PrevLastDevices");
        Prefs.of(null).remove("InForceLogin");
        cloud.remove("OldAccountInfo");
        // A user with more than 10 extracted photos and no subscription is flagged for a
        // REDOWNLOAD forced login.
        if (realExtractedCount > 10)
        {
            if (!isSubscribed())
            {
                Prefs.of(null).putInt(1, "InForceLogin");
                Prefs.of(null).putString("ForceLoginType", "REDOWNLOAD");
                EventLogger.logEvent("FORCELOGIN_REDOWNLOAD");
            }
        }


        cloud.save();
        Prefs.of(null).save();
        return LoginResult.LOGIN_OK;
        }
        finally {
            loginInProgress = false;
        }
    }

    /**
     * Asks the server for a video slideshow of photos ("album/name" keys of backed-up photos); the
     * server e-mails it when ready. False when the request failed.
     */
    public final boolean generateSlideshow(JSONArray photos) {
        try {
            JSONObject response = CloudColorizeClient.executeCommand("api/slideshows", "CreateSlideshow", "Photos", photos);
            // Only a "Status" of "OK", in any letter case, counts as success.
            return response.optString("Status", "").equalsIgnoreCase("OK");
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * Saves the fields locally on the calling thread, then sends them from a new thread.
     */
    public final void updateUserDetailsAsync(final JSONObject userInfo) {
        saveUserDetails(userInfo);
        Thread thread = new Thread(new CloudTask(this, userInfo), "updateUserDetails");
        thread.start();
    }

    /**
     * Takes the SKU from the purchase's "productId", or "UNKNOWN" when missing or unparsable, and
     * applies the purchase with the gift flag. Errors are logged.
     */
    public final void updatePlan(int GiftFlag, String androidPurchaseData) {
        String sku = "UNKNOWN";
        try {
            JSONObject jso = new JSONObject(androidPurchaseData);
            sku = jso.optString("productId", "UNKNOWN");
        }
        catch (Exception ex) {
        }

        try {
            JSONObject jso = new JSONObject();
            jso.put("AndroidPurchaseData", androidPurchaseData);
            jso.put("BackupSKU", sku);
            jso.put("BackupCancelled", 0);
            jso.put("BackupWithGift", GiftFlag);
            applyPurchase(jso);
        }
        catch (Exception e) {
            Log.d("CloudDebug", "Error updating user plan: " + e);
        }

    }

    /**
     * Marks the plan as active locally at once, starts server verification on a new thread and
     * broadcasts a lock refresh. The Handler needs a Looper on the calling thread.
     */
    public final void applyPurchase(JSONObject purchaseInfoJSO) throws JSONException {
        purchaseInfoJSO.put("BackupPlan", "PREMIUM_TIER");
        purchaseInfoJSO.put("BackupStart", (long)ReferenceDateClock.now());
        purchaseInfoJSO.put("BackupExpired", 0);
        purchaseInfoJSO.put("BackupIsTrial", 0);
        // Local details are saved before verification starts, so the plan checks pass while the
        // server check runs.
        saveUserDetails(purchaseInfoJSO);

        Handler mainThreadHandler = new Handler();
        Thread verificationThread = new Thread(new PurchaseVerifier(this, purchaseInfoJSO, mainThreadHandler, 1), "PurchaseVerify");
        verificationThread.start();

        PrefsSection cloud = Prefs.of("Cloud");
        cloud.putString("BackupPlan", "PREMIUM_TIER");
        cloud.putLong((long)ReferenceDateClock.now(), "BackupStart");
        cloud.save();
        BaseApplication app = BaseApplication.instance;
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("com.dordanor.refresh_locks"));
    }

    /**
     * Fills the shared credentials from the server object, reloads userId from prefs, updates
     * analytics ids and clears the timestamp cache and pending uploads. A parse failure is logged
     * and can leave the keys partly updated.
     */
    public final void afterGotNewCredentials(JSONObject credentialsObj) {
        AwsCredentials credentialsStore = this.credentials;

        try {
            credentialsStore.accessKeyId = credentialsObj.getString("AccessKeyId");
            credentialsStore.secretAccessKey = credentialsObj.getString("SecretAccessKey");
            credentialsStore.sessionToken = credentialsObj.getString("SessionToken");
            // The expiry is parsed with a zone-suffixed pattern and stored as epoch milliseconds.
            long expiryTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(credentialsObj.getString("Expiration")).getTime();
            credentialsExpiry = expiryTime;
        }
        catch (Exception e) {
            Log.d("CloudDebug", "Error in afterGotNewCredentials : " + e);
        }

        PrefsSection cloud = Prefs.of("Cloud");
        // userId comes from prefs, not from the response, so prefs must already hold the new id.
        this.userId = cloud.getString("UserId", null);
        if(userId == null) {
            ArrayList events = EventLogger.events;
        }
        else {
            EventLogger.storageRoot.set(userId);
            FirebaseCrashlytics analyticsTracker = FirebaseCrashlytics.getInstance();
            analyticsTracker.setUserId(userId);
            BaseApplication app = BaseApplication.instance;
            if(app.getResources().getBoolean(R.bool.enable_analytics)) {
                analyticsTracker.log("UserId: " + userId);
            }
        }
        String accessToken = this.accessToken;
        if(accessToken != null) {
            // The stored value is swapped for the new token; a change triggers a flush to
            // Firebase.
            String oldToken = (String) EventLogger.latestFile.getAndSet(accessToken);
            if(!accessToken.equals(oldToken)) {
                EventLogger.flushToFirebase();
            }
        }
        // The cached upload times and the pending uploads are cleared because they may belong to
        // another user.
        SyncStore frameRequestBuilder = syncStore;
        synchronized (frameRequestBuilder.cacheLock) {
            ((TimestampCache)frameRequestBuilder.cache).trimToSize(-1);
        }
        pendingUploadTimes.clear();
    }

    /**
     * Under the list lock, drops files that no longer exist or whose recorded upload time is at
     * least their lastModified, and broadcasts PRIORITY_UPLOAD_DONE when none remain. An empty
     * list returns without a broadcast.
     */
    public final void flushPriorityUploads() {
        synchronized (priorityUploads) {
            if(this.priorityUploads.size() == 0)
                return;
            ArrayList<File> files = new ArrayList(this.priorityUploads);
            List cacheKeys = (List) files.stream().map(new KeyMapper(2, this)).collect(Collectors.toList());
            syncStore.preload(cacheKeys);
            for(File file : files) {
                if(!file.exists()) {
                    priorityUploads.remove(file);
                    continue;
                }
                Long last = syncStore.getLastModified( getS3Key(file));
                if(last != null && last >= file.lastModified()) {
                    priorityUploads.remove(file);
                }
            }
            if(priorityUploads.isEmpty()) {
                broadcast("CloudUploader.PRIORITY_UPLOAD_DONE", "");
            }
        }
    }

}
