/*
 * Keeps the app's album folders in step with a per-user folder in one S3 bucket, and runs the
 * account, plan, coupon and notification calls against the backend through Grease. init() builds
 * the singleton, whose constructor starts one uploader thread: it first obtains temporary S3
 * credentials, then every second publishes the upload status, renews credentials when needed, runs
 * a full sync when mNeedSync is set, and queues changed album files for upload through
 * TransferUtility. A sync lists album folders in the bucket, deletes local albums marked
 * ".deleted", and runs syncAlbum for each album on a pool of ten threads. mFilesLastModTime and
 * the ".uploaded" indicator files inside each album record what has already been transferred, and
 * mDoingUpload keeps the upload pass, login and logout from overlapping. Static helpers read
 * account and plan state from the "Cloud" UserPrefs namespace and, for one flag, from a
 * SharedPreferences file of the same name.
 */
package com.dordanor.Cloud;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Request;
import com.amazonaws.Response;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.AWSSessionCredentials;
import com.amazonaws.handlers.RequestHandler2;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.DeleteObjectRequest;
import com.amazonaws.services.s3.model.ListObjectsRequest;
import com.amazonaws.services.s3.model.ObjectListing;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.S3ObjectSummary;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dordanor.Application;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Content.UserPrefs;
import com.dordanor.Core.FileUtils;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.iOSTime;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EventLogger;

/**
 * Acts as the S3 client's AWSCredentialsProvider, so every request signed by mS3 reads the shared
 * mCredentials object; renewing credentials overwrites that object's fields in place instead of
 * rebuilding the client.
 */
public class CloudUploader implements AWSCredentialsProvider
{
    /**
     * Used both as the UserPrefs namespace for account, token and plan values and as the name of a
     * private SharedPreferences file; the "Upgraded" flag is written to both stores so that either
     * check in isUpgraded sees it.
     */
    public static final String PREFS_NAMESPACE = "Cloud";
    /**
     * These action names are sent through LocalBroadcastManager by broadcast(); the "Param" extra
     * carries an album name for the per-album actions, the status JSON for UPLOAD_PROGRESS, and an
     * empty string otherwise.
     */
    public static final String BROADCAST_INTENT_NEW_LOGO = "CloudUploader.NEW_LOGO";
    public static final String BROADCAST_INTENT_REFRESH_ALBUMS = "CloudUploader.REFRESH_ALBUMS";
    public static final String BROADCAST_INTENT_AFTER_GOT_NEW_CREDENTIALS = "CloudUploader.AFTER_GOT_NEW_CREDENTIALS";
    public static final String BROADCAST_INTENT_PRIORITY_UPLOAD_DONE = "CloudUploader.PRIORITY_UPLOAD_DONE";
    public static final String BROADCAST_INTENT_UPLOAD_PROGRESS = "CloudUploader.UPLOAD_PROGRESS";
    public static final String BROADCAST_INTENT_UPLOAD_DONE = "CloudUploader.UPLOAD_DONE";
    public static final String BROADCAST_INTENT_ALBUM_SYNC_START = "CloudUploader.ALBUM_SYNC_START";
    public static final String BROADCAST_INTENT_ALBUM_SYNC_END = "CloudUploader.ALBUM_SYNC_END";
    public static final String BROADCAST_INTENT_GLOBAL_SYNC_START = "CloudUploader.GLOBAL_SYNC_START";
    public static final String BROADCAST_INTENT_GLOBAL_SYNC_END = "CloudUploader.GLOBAL_SYNC_END";
    public static final String BROADCAST_INTENT_SUCCESSFUL_EXPORT = "CloudUploader.SUCCESSFUL_EXPORT";
    public static final String BROADCAST_INTENT_NOTIFICATION_UPDATE = "CloudUploader.NOTIFICATION_UPDATE";
    public static final boolean REAL_DB = true;
    public static final boolean DEV_REAL_DB = false;
    static final String BUCKET_NAME = "com.dordanor.usercontent";
    /**
     * Set by init(); getInstance returns null until init has run, and each call to init builds a
     * new instance with its own uploader thread.
     */
    private static CloudUploader sInstance;

    public static boolean isRealDb()
    {
        return REAL_DB;
    }

    /**
     * Building the object starts the uploader thread inside the constructor, so the first
     * credential renewal begins before this method returns.
     */
    public static CloudUploader init()
    {
        CloudUploader cloudUploader = new CloudUploader();
        sInstance = cloudUploader;
        return cloudUploader;
    }

    public static CloudUploader getInstance()
    {
        return sInstance;
    }
    /**
     * Names of albums for which syncAlbum has started at least one download and not yet finished;
     * guarded by its own lock and reported as "AlbumsInSync" by getUploadStatus.
     */
    private final ArrayList<String> mAlbumsInSync = new ArrayList<>();
    private final Library mLibrary;
    /**
     * Two kinds of key share this map: album folder names, used by upload() to skip unchanged
     * folders, and full S3 keys, used per file by uploadAlbum and the transfer callbacks. The
     * value is the local lastModified already handled, and 0 means the entry must be processed.
     * Clearing the map forces every file to be compared with its ".uploaded" indicator again.
     */
    private final HashMap<String, Long> mFilesLastModTime;
    /**
     * Top-card icon caches keyed by icon URL; GIF icons are fetched as files on API 28 and above,
     * other icons as bitmaps.
     */
    private final HashMap<String, Bitmap> mBitmapsCache = new HashMap<>();
    private final HashMap<String, File> mGifCache = new HashMap<>();
    /**
     * Time of the last resume-triggered rescan, in iOSTime timestamp units; onActivityResume
     * starts a new rescan once more than 120 of those units have passed.
     */
    private long mTimeSinceLastSync = iOSTime.getTimestamp();
    /**
     * upload() broadcasts only when the status JSON text differs from this value, so the UI hears
     * about changes rather than every one-second tick; "{}" is the text of an empty status.
     */
    private String mLastUploadStatus = "{}";
    /**
     * Unread top cards from the last refreshTopCards call, replaced as a whole on the main thread;
     * getNextTopCard takes the last element.
     */
    private JSONArray mCachedTopCards = null;
    private JSONArray mCachedNotifications = null;
    /**
     * In-memory set of ids marked read, holding both push notification ids and top card
     * identifiers, since getIdFromNotificationJson maps both kinds into one id space; used to
     * filter both feeds.
     */
    private final HashSet<String> mReadNotifications = new HashSet<>();
    /**
     * Set by destroy(); the uploader loop checks it once per iteration and ends the thread after
     * the current pass.
     */
    private boolean mIsZombie;
    /**
     * Taken from the stored "Token" pref or from a login or CreateUser response and cleared on
     * logout; refreshABTests and onActivityPause do nothing while it is null.
     */
    private String mUserToken;
    /**
     * Top-level folder of the account in the bucket; null means no usable credentials, and sync,
     * downloads, copyFile and filesExistsOnS3 return early. When a family share user id is stored
     * it holds that id instead of the own user id.
     */
    private String mS3Path;
    /**
     * Wifi state seen on the previous upload pass; a change clears mFilesLastModTime, and while it
     * is false files over 1 MiB upload only if backing up on cellular is allowed.
     */
    private boolean mWifiMode;
    /**
     * True for the duration of sync(); getUploadStatus reports it and performFamilyShareSync skips
     * starting a second sync while it is set.
     */
    private boolean mSyncInProgress;
    /**
     * Busy flag shared by upload(), tryLogin and logout; it is claimed under synchronized(this) so
     * only one of them proceeds, and volatile so the waiting loops see it cleared.
     */
    private volatile boolean mDoingUpload;
    /**
     * Files a caller is waiting to see uploaded; checkPriorityUploads drops each one once its
     * indicator is newer and broadcasts PRIORITY_UPLOAD_DONE when the list empties.
     */
    private final ArrayList<File> mPriorityUpload = new ArrayList<>();
    /**
     * Credential expiry in epoch milliseconds parsed from the server response; upload() renews
     * once fewer than 5 minutes remain, and a value of 0 makes every pass renew.
     */
    private long mCredentialsExpiration;
    /**
     * The single credentials object handed to the S3 client; its fields are replaced in place on
     * every renewal.
     */
    private final Credentials mCredentials = new Credentials();
    private final AmazonS3Client mS3;
    private final TransferUtility mTransferUtility;
    private final Thread mUploaderThread;
    /**
     * Request for a full sync on the next uploader pass; while it is set broadcast() drops
     * GLOBAL_SYNC_END, because another sync is still to come.
     */
    private boolean mNeedSync;
    /**
     * Starts true so the first renewal also refreshes remote variables and broadcasts
     * AFTER_GOT_NEW_CREDENTIALS; onActivityResume(true) raises it again and upload() then renews
     * on its next pass.
     */
    private boolean mNeedRenewCredenetials = true;

    /**
     * Sets the sync request from the login state, builds the S3 client and TransferUtility, clears
     * transfers left from earlier runs, and starts the uploader thread.
     */
    private CloudUploader()
    {
        Application app = Application.get();
        mLibrary = Library.getDefault();
        mFilesLastModTime = new HashMap<>();

        // Outside read-only mode isLoggedIn returns true, so the first pass syncs; in read-only
        // mode a sync is needed only when a family share token is stored.
        mNeedSync = isLoggedIn();
        if (Application.get().isReadOnly())
            mNeedSync = Library.getDefaultUserPrefs(PREFS_NAMESPACE).contains("FamilyShareToken");

        // At most four parallel HTTP connections for this client, which carries the uploads,
        // downloads, listings and metadata calls of the whole class.
        ClientConfiguration clientConfig = new ClientConfiguration();
        clientConfig.setMaxConnections(4);
        mS3 = new AmazonS3Client(this, clientConfig);
        mS3.addRequestHandler(new RequestHandler2()
        {
            @Override
            public void beforeRequest(Request<?> request)
            {
            }

            @Override
            public void afterResponse(Request<?> request, Response<?> response)
            {
            }

            // Only S3 errors with code "ExpiredToken" act here: mS3Path is cleared so sync,
            // downloads and the upload pass stop issuing requests, and renewCredentials runs on a
            // new thread because this callback runs inside the failing request.
            @Override
            public void afterError(Request<?> request, Response<?> response, Exception e)
            {
                // Once mS3Path is null later errors return here, so a burst of expired-token
                // failures starts one renewal thread rather than one per failed request.
                if (mS3Path == null)
                    return;
                try
                {
                    if (e instanceof AmazonS3Exception)
                    {
                        AmazonS3Exception s3Exception = (AmazonS3Exception)e;
                        Log.d("CloudSync", "s3 error " + s3Exception.getErrorCode());
                        // getErrorCode is compared directly; any exception here, including a
                        // missing code, is swallowed so error handling cannot break the request
                        // path.
                        if (s3Exception.getErrorCode().equals("ExpiredToken"))
                        {
                            mS3Path = null;
                            Thread t = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    renewCredentials();
                                }
                            });
                            t.setPriority(Thread.MAX_PRIORITY);
                            t.start();
                        }
                    }
                } catch (Exception e2)
                {
                }
            }
        });
        // TransferUtility reuses mS3, so transfers sign with the same in-place credentials; the
        // network loss handler instance is created with the application context before any
        // transfer starts.
        mTransferUtility = TransferUtility.builder().s3Client(mS3).context(app).build();
        TransferNetworkLossHandler.getInstance(app);
        try
        {
            // Cancels transfers left over in the TransferUtility store from a previous process; a
            // failure is ignored so construction continues.
            mTransferUtility.cancelAllWithType(TransferType.ANY);
        } catch (Exception e)
        {
        }
        // The uploader thread is the only caller of upload() and checkPriorityUploads on a
        // schedule; both run back to back, then the thread sleeps one second.
        mUploaderThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // Renewal comes first so mS3Path is set before the first upload pass; if it fails,
                // mS3Path stays null and upload() retries the renewal on its next pass.
                renewCredentials(); //first time
                // Deleting all stored transfer records leaves only transfers started in this run,
                // so the counts that upload(), uploadAlbum and getUploadStatus read describe the
                // current session.
                List<TransferObserver> observers = mTransferUtility.getTransfersWithType(TransferType.ANY);
                for (TransferObserver observer : observers)
                {
                    mTransferUtility.deleteTransferRecord(observer.getId());
                }
                // Seen from inside the running thread its state is not TERMINATED, so the loop
                // ends through mIsZombie, set by destroy().
                while (Thread.currentThread().getState() != Thread.State.TERMINATED && !mIsZombie)
                {
                    // upload() runs before the priority check so files it just queued can already
                    // be counted; the check only looks at indicator files on disk.
                    upload();
                    checkPriorityUploads();
                    try
                    {
                        // One-second pause between passes; an interrupt is swallowed and the loop
                        // continues.
                        Thread.sleep(1000);
                    } catch (Exception e)
                    {
                    }
                }
                Log.d("CloudSync", "Uploader thread done");
            }
        });
        mUploaderThread.setPriority(Thread.MAX_PRIORITY);
        mUploaderThread.start();
    }

    /**
     * Installs temporary credentials from a server response and points mS3Path at the folder to
     * use. Fields are copied one by one, so a missing key stops the copy at that point with only a
     * log, leaving the rest as before. Clearing mFilesLastModTime at the end makes the next upload
     * pass compare every file with its indicator again.
     */
    private void afterGotNewCredentials(JSONObject credentials)
    {
        try
        {
            mCredentials.mAccessKeyId = credentials.getString("AccessKeyId");
            mCredentials.mSecretKey = credentials.getString("SecretAccessKey");
            mCredentials.mSessionToken = credentials.getString("SessionToken");
            // The expiry string is parsed with the pattern "yyyy-MM-dd'T'HH:mm:ssz" in the default
            // locale; if parsing throws, mCredentialsExpiration keeps its old value.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(credentials.getString("Expiration"));
            mCredentialsExpiration = date.getTime();
        } catch (Exception e)
        {
            Log.d("CloudSync", e.toString());
        }
        // Runs even when the credential fields failed to copy, so mS3Path is set from prefs
        // regardless.
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        mS3Path = prefs.getString("UserId", null);
        // EventLogger receives the account's own user id and token before the family share
        // override below, so logging stays tied to the signed-in account.
        EventLogger.storageRoot.set(mS3Path);
        EventLogger.latestFile.set(mUserToken);
        // A stored family share id takes over the bucket folder, so sync and downloads read the
        // shared account's albums while the Grease token stays the user's own.
        if (prefs.contains("FamilyShareUserId"))
            mS3Path = prefs.getString("FamilyShareUserId", null);
        // Entries recorded under the previous folder or credentials no longer apply, so all are
        // dropped.
        synchronized (mFilesLastModTime)
        {
            mFilesLastModTime.clear();
        }
    }

    /**
     * Sends a local broadcast with "Param" set to the given value; GLOBAL_SYNC_END is suppressed
     * while mNeedSync is set so listeners refresh only after the last pending sync.
     */
    private void broadcast(String namespace, String param)
    {
        // Example: sync() ends while requestSync() has raised mNeedSync again; the end event is
        // dropped here and sent when the next sync finishes.
        if (namespace.equals(BROADCAST_INTENT_GLOBAL_SYNC_END))
            if (mNeedSync)
                return;

        Log.d("CloudSync", "sending broadingcast:" + namespace + ":" + param);
        Intent intent = new Intent(namespace);
        intent.putExtra("Param", param);
        LocalBroadcastManager.getInstance(Application.get().getContext()).sendBroadcast(intent);
    }

    /**
     * Called by the uploader thread each second and directly by generateShare. A file leaves the
     * list when it no longer exists or when its ".uploaded" indicator was written at or after the
     * file's last change. The done broadcast is sent only when this call finds entries and ends
     * with none, because an empty list returns at the top.
     */
    private void checkPriorityUploads()
    {
        synchronized (mPriorityUpload)
        {
            if (mPriorityUpload.size() == 0)
                return;
            // Iterating a copy lets entries be removed from mPriorityUpload inside the loop
            // without a ConcurrentModificationException.
            ArrayList<File> current = new ArrayList<>(mPriorityUpload);
            for (File f : current)
            {
                File uploadedIndicator = new File(f.getParent() + "/.uploaded/" + f.getName());
                if (!f.exists())
                {
                    mPriorityUpload.remove(f);
                    continue;
                }
                //if good on disk, remove from list
                if (uploadedIndicator.exists() && uploadedIndicator.lastModified() >= f.lastModified())
                    mPriorityUpload.remove(f);

            }
            // Example: two shared files, one already has a newer indicator and the other was
            // deleted from disk; both are removed in this pass and the broadcast releases
            // generateShare.
            if (mPriorityUpload.size() == 0)
                broadcast(BROADCAST_INTENT_PRIORITY_UPLOAD_DONE, "");
        }
    }

    /**
     * Removes one object from the bucket for a local "<name>.deleted" marker file, then deletes
     * the marker locally; on any S3 exception the marker stays on disk and nothing is logged.
     */
    private void deleteFileFromS3(String key, File f)
    {
        // The marker suffix is stripped from the key so the delete hits the object the marker
        // stands for.
        key = key.replaceAll(".deleted", "");
        try
        {
            DeleteObjectRequest request = new DeleteObjectRequest(BUCKET_NAME, key);
            mS3.deleteObject(request);
            Log.d("CloudSync", "s3 deleted " + f.getName());
            // The local marker goes only after deleteObject returned without throwing.
            f.delete();
        } catch (Exception e)
        {
        }
    }

    /**
     * Checks two sources for an event name: the "Events" string copied from the server user
     * record, matched as a case-insensitive substring, and EventLogger.events, matched as a
     * collection entry; any exception yields false.
     */
    public static boolean eventOccuredToUser(String name)
    {
        try
        {
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            String events = prefs.getString("Events", "");
            if (events == null)
                return false;
            // Example: stored "Events" text "old_account_search" and name "OLD_ACCOUNT_SEARCH"
            // match after both are uppercased.
            if (events.toUpperCase().contains(name.toUpperCase()))
                return true;
            if (EventLogger.events.contains(name))
                return true;
            return false;
        } catch (Exception e)
        {
            return false;
        }
    }

    /**
     * Two namespaces decide: a "BackupOnCell" value in "Cloud" wins, otherwise the default
     * namespace value is used, which defaults to true when absent.
     */
    public static boolean getBackupOnCell()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        boolean onCell = Library.getDefaultUserPrefs().getBoolean("BackupOnCell", true);
        // setBackupOnCell writes only the default namespace, while writeUserDetailsToPrefs sets or
        // removes the "Cloud" value from the server record, so a server value overrides the local
        // choice.
        return prefs.getBoolean("BackupOnCell", onCell);
    }

    public static String getBackupPlan()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("BackupPlan", null);
    }

    public static Date getBackupPlanExpireDate()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getDate("BackupExpireDate_secs");
    }

    /**
     * When no start date is stored the current time is returned.
     */
    public static Date getBackupPlanStart()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getDate("BackupStart", iOSTime.dateFromDouble(iOSTime.getTimestampDouble()));
    }

    public static String getBackupSKU()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("BackupSKU", null);
    }

    public static boolean getCloudOnly()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getBoolean("CloudOnly", false);
    }

    private Locale getCurrentLocale()
    {
        return Application.get().getContext().getResources().getConfiguration().getLocales().get(0);
    }

    /**
     * Avoids repeating the maker: manufacturer "Maker" with model "Maker M1" gives "Maker M1",
     * while model "M1" gives "Maker M1" by joining both.
     */
    private String getDeviceName()
    {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // The prefix test is case-sensitive, so a model starting with a differently cased maker
        // name gets the maker prepended.
        if (model.startsWith(manufacturer))
            return model;
        else
            return manufacturer + " " + model;
    }

    /**
     * Both offer deadlines are doubles written by writeUserDetailsToPrefs from the server record;
     * 0 is returned when none is stored.
     */
    public static double getExtensionOfferDeadline()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getDouble("ExtensionOfferDeadline", 0);
    }

    public static String getGoogleMail()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("GoogleMail", "");
    }

    /**
     * Push notifications carry their id in "id" and top cards in "Identifier"; other types, a
     * missing key or a null argument yield null, which markNotificationAsRead then skips.
     */
    public static String getIdFromNotificationJson(JSONObject json)
    {
        if (json == null)
            return null;
        try
        {
            String notif_type = json.getString("NotifType");
            if ("Push".equalsIgnoreCase(notif_type))
            {
                return json.getString("id");
            }
            else if ("TopCard".equalsIgnoreCase(notif_type))
            {
                return json.getString("Identifier");
            }
        }
        catch (JSONException e)
        {
            Log.w("CloudUploader", "Unable to pull ID from notification: "
                    + " " + json.toString());
        }
        return null;
    }

    public static long getPrefLongByKey(String key)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getLong(key);
    }

    public static String getPrefStringByKey(String key)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString(key, "");
    }

    public static double getSpecialOfferDeadline()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getDouble("SpecialOfferDeadline", 0);
    }

    /**
     * Reads the per-album count of pending full-size JPEG uploads from a status object built by
     * getUploadStatus; 0 when the album or the "Albums" map is missing.
     */
    public static int getUploadCountForAlbum(String albumName, JSONObject status)
    {
        JSONObject albums = status.optJSONObject("Albums");
        if (albums != null)
            return albums.optInt(albumName, 0);
        return 0;
    }

    /**
     * Gathers profile, plan and launch values from the "Cloud" and default namespaces into one
     * map; plan flags stored as 0/1 ints become booleans and dates are taken as strings through
     * getDateString.
     */
    public static Map<String, Object> getUserDictionary()
    {
        UserPrefs cloudPrefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        UserPrefs defaultPrefs = Library.getDefaultUserPrefs();
        CloudUploader.getInstance();
        Map<String, Object> userDictionary = new HashMap<String, Object>();
        userDictionary.put("FirstName", cloudPrefs.getString("FirstName"));
        userDictionary.put("LastName", cloudPrefs.getString("LastName"));
        userDictionary.put("BackupPlan", cloudPrefs.getString("BackupPlan"));
        userDictionary.put("BackupSKU", cloudPrefs.getString("BackupSKU"));
        userDictionary.put("BackupExpired", isExpired());
        userDictionary.put("BackupPayed", cloudPrefs.getInt("BackupPayed", 0) == 1);
        userDictionary.put("BackupCancelled", cloudPrefs.getInt("BackupCancelled", 0) == 1);
        userDictionary.put("BackupIsTrial", cloudPrefs.getInt("BackupIsTrial", 0) == 1);
        userDictionary.put("BackupExpireDate_secs", cloudPrefs.getDateString("BackupExpireDate_secs"));
        userDictionary.put("BackupStart", cloudPrefs.getDateString("BackupStart"));
        userDictionary.put("Upgraded", isUpgraded());

        userDictionary.put("AppsFlyerCampaign", cloudPrefs.getString("AppsFlyerCampaign"));
        userDictionary.put("CampaignAttribution", cloudPrefs.getString("CampaignAttribution"));

        userDictionary.put("CouponCode", defaultPrefs.getString("CouponCode"));
        userDictionary.put("FirstLaunchDate", defaultPrefs.getDateString("FirstLaunchDate"));
        userDictionary.put("LastLaunchDate", defaultPrefs.getDateString("LastLaunchDate"));
        userDictionary.put("ShotsCount", defaultPrefs.getInt("ShotsCount"));
        return userDictionary;
    }

    /**
     * A stored "FBName" wins; otherwise first and last name are joined with one space, so with
     * only FirstName "Ana" stored the result is "Ana " and with neither stored it is " ".
     */
    public static String getUserDisplayName()
    {
        UserPrefs cloudPrefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        String fbName = cloudPrefs.getString("FBName", cloudPrefs.getString("FirstName", "") + " " + cloudPrefs.getString("LastName", ""));
        return fbName;
    }

    public static String getUserFBName()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("FBName", "");
    }

    public static String getUserFirstName()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("FirstName", "");
    }

    public static String getUserLastName()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("LastName", "");
    }

    public static String getUserMail()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("UserMail", "");
    }

    public static String getUserPhone()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("UserPhone", "");
    }

    public static String getUserPhoto()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("UserFBPhoto", "");
    }

    /**
     * Linear search of the "AlbumsInSync" array from getUploadStatus; a malformed array ends the
     * search and returns what was found so far.
     */
    public static boolean isAlbumInSync(String albumName, JSONObject status)
    {
        boolean inSync = false;
        if (!status.has("AlbumsInSync"))
            return false;
        try
        {
            JSONArray array = status.getJSONArray("AlbumsInSync");

            for (int i = 0; i < array.length(); ++i)
            {

                if (array.getString(i).equals(albumName))
                {
                    inSync = true;
                    break;
                }
            }
        } catch (Exception e)
        {
        }
        return inSync;
    }

    /**
     * The plan checks below share one pattern: false when not logged in, then a test on a stored
     * value; SKU checks uppercase the SKU before a substring test.
     */
    public static boolean isBackupCancelled()
    {
        if (!isLoggedIn())
            return false;
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getInt("BackupCancelled", 0) == 1;
    }

    /**
     * Example: a stored SKU "x_bundle_y" becomes "X_BUNDLE_Y" and contains "_BUNDLE_", so this
     * returns true.
     */
    public static boolean isBundlePlan()
    {
        if (!isLoggedIn())
            return false;
        String sku = getBackupSKU();
        if (sku == null)
            return false;
        return sku.toUpperCase().contains("_BUNDLE_");
    }

    /**
     * Reads the SharedPreferences file, not UserPrefs; setBundleUpgraded writes it, and
     * writeUserDetailsToPrefs and redeemCoupon write it outside the mini app.
     */
    public static boolean isBundleUpgraded()
    {
        SharedPreferences sharedPref = Application.get().getContext().getSharedPreferences(PREFS_NAMESPACE, Context.MODE_PRIVATE);
        return sharedPref.getLong("Upgraded", 0) == 1;
    }

    public static boolean isExpired()
    {
        if (!isLoggedIn())
            return false;
        return false;
    }

    public static boolean isExtensionPlan()
    {
        if (!isLoggedIn())
            return false;
        String sku = getBackupSKU();
        if (sku == null)
            return false;
        return sku.toUpperCase().contains("YEAR_EXT");
    }

    /**
     * Outside read-only mode this returns true, since renewCredentials creates an account when no
     * token is stored; in read-only mode only a stored family share token counts.
     */
    public static boolean isLoggedIn()
    {
        if (Application.get().isReadOnly())
            return Library.getDefaultUserPrefs(PREFS_NAMESPACE).getString("FamilyShareToken", null) != null;
        return true;
    }

    public static boolean isMonthlyPlan()
    {
        if (!isLoggedIn())
            return false;
        String sku = getBackupSKU();
        if (sku == null)
            return false;
        return sku.toUpperCase().contains("MONTHLY");
    }

    /**
     * Any stored SKU counts here, so this is true whenever a SKU exists and the user is logged in.
     */
    public static boolean isOnetimePlan()
    {
        if (!isLoggedIn())
            return false;
        String planId = getBackupSKU();
        if (planId == null)
            return false;
        return true;
    }

    /**
     * Requires isExpired to be true before the stored refund flag is read.
     */
    public static boolean isRefundExpired()
    {
        if (!isLoggedIn())
            return false;
        if (!isExpired())
            return false;
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getInt("BackupRefundExpired", 0) == 1;
    }

    /**
     * Three sources are tried in order: the SharedPreferences flag, the "Upgraded" value in
     * "Cloud", then a time-limited unlock.
     */
    public static boolean isUpgraded()
    {
        if (isBundleUpgraded())
            return true;
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        if (prefs.getLong("Upgraded", 0) == 1)
            return true;
        // The unlock expiry is an iOSTime timestamp in seconds written by unlockOnceForSeconds;
        // example: unlocking for 7 days stores now plus 604800, and this returns true until that
        // moment passes.
        double unlockOnceExpiration = prefs.getDouble("UnlockOnceExpireDate", 0);
        if (unlockOnceExpiration > 0)
        {
            if (unlockOnceExpiration > iOSTime.getTimestampDouble())
                return true;
        }
        return false;
    }

    public static boolean isWebPlan()
    {
        if (!isLoggedIn())
            return false;
        String planId = getBackupSKU();
        if (planId == null)
            return false;
        return planId.toUpperCase().contains("WEB_");
    }

    /**
     * Scans every network and returns true as soon as one connected wifi network is found; a null
     * network array counts as no wifi.
     */
    private boolean isWifiConnected()
    {
        Context context = Application.get();
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks == null)
            return false;
        for (Network network : networks)
        {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected())
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isYearlyPlan()
    {
        if (!isLoggedIn())
            return false;
        String sku = getBackupSKU();
        if (sku == null)
            return false;
        return sku.toUpperCase().contains("_YEARLY_");
    }

    /**
     * Looks for an earlier account tied to the device's active subscription purchase. The server
     * query runs at most until it has succeeded once, since "OLD_ACCOUNT_SEARCH" is logged right
     * after it and checked here. Only the first purchase is used, and only when its state is
     * PURCHASED; the chosen account record is stored under "OldAccountInfo".
     */
    public static void lookForOldAccounts()
    {
        // Logged after a successful GetUserByReceipt call, so a failed query leaves the search to
        // run again on a later call.
        if (eventOccuredToUser("OLD_ACCOUNT_SEARCH"))
            return;
        // The purchases listener only logs; results are taken from queryPurchasesAsync below.
        BillingClient billingClient = BillingClient.newBuilder(Application.get().getContext())
                        .enablePendingPurchases()
                        .setListener(new PurchasesUpdatedListener()
                        {
                            @Override
                            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases)
                            {
                                Log.w("BillingDebug", "CloudUploader.onPurchasesUpdated " + result + " / " + purchases);
                            }
                        })
                        .build();
        billingClient.startConnection(new BillingClientStateListener()
        {
            @Override public void onBillingSetupFinished(BillingResult billingResult)
            {
                // Queries subscription purchases once the billing connection is ready; if setup
                // fails, the query still runs and its result decides what happens.
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener()
                {
                    @Override public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases)
                    {
                        // The connection is ended before the list is inspected, since this client
                        // serves only this one query.
                        billingClient.endConnection();
                        if (purchases.size() == 0)
                            return;
                        // Only the first purchase in the list is considered.
                        Purchase purchase = purchases.get(0);
                        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
                        {
                            Log.w("DordanorBilling", "Found purchase, but not completed: " + purchase);
                            return;
                        }
                        String orgTransactionId = purchase.getOrderId();
                        long orgPurchaseTime = purchase.getPurchaseTime();
                        // Purchase time in epoch milliseconds is converted to an iOSTime double
                        // and then truncated to a whole Long for the request.
                        double org_purchase_date = iOSTime.dateToDouble(new Date(orgPurchaseTime));
                        // The Grease call blocks, so it runs on its own thread instead of the
                        // billing callback thread.
                        Thread t = new Thread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                try
                                {
                                    // Sends the order id and original purchase date; the response
                                    // "Array" lists candidate accounts.
                                    JSONObject res = Grease.executeCommand("api/v2/user", "GetUserByReceipt", "BackupIdentifier", orgTransactionId, "BackupOrgPurchaseDate", new Long((long)org_purchase_date));
                                    // Logged before the response is read, so even an empty result
                                    // marks the search as done.
                                    EventLogger.logEvent("OLD_ACCOUNT_SEARCH");
                                    JSONArray ary = res.getJSONArray("Array");
                                    if (ary.length() > 0)
                                    {
                                        // Picks the account with the most "RealExtractedCount",
                                        // ties going to the later "LastLaunchDate".
                                        JSONObject selected = ary.getJSONObject(0);
                                        //go over and pick the best
                                        for (int i = 1; i < ary.length(); ++i)
                                        {
                                            JSONObject current = ary.getJSONObject(i);
                                            int currentRealShots = current.optInt("RealExtractedCount");
                                            int selectedRealShots = selected.optInt("RealExtractedCount");
                                            long currentLastLaunchDate = current.optLong("LastLaunchDate");
                                            long selectedLastLaunchDate = selected.optLong("LastLaunchDate");
                                            // Example: counts 5 and 5 with launch dates 100 and
                                            // 200 select the second record; counts 7 and 5 select
                                            // the first regardless of dates.
                                            if (currentRealShots > selectedRealShots || (currentRealShots == selectedRealShots && currentLastLaunchDate > selectedLastLaunchDate))
                                                selected = current;
                                        }
                                        // A record without "UserId" is not stored.
                                        String selectedUserId = selected.optString("UserId", null);
                                        if (selectedUserId != null)
                                        {
                                            selected.put("BackupIdentifier", orgTransactionId);
                                            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
                                            // The stored record also carries the order id as
                                            // "BackupIdentifier", the same key tryLogin reads from
                                            // existingCredentials.
                                            prefs.put("OldAccountInfo", selected);
                                            prefs.flush();
                                            EventLogger.logEvent("OLD_ACCOUNT_DETECTED", "OtherUserId", selected.getString("UserId"));
                                        }
                                    }
                                } catch (Exception e)
                                {
                                    Log.d("CloudSync", e.toString());
                                }
                            }
                        });
                        t.setPriority(Thread.MAX_PRIORITY);
                        t.start();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected()
            {

            }
        });
    }

    /**
     * Pulls remote variables and events from the server for the current token; any failure is
     * logged and leaves the A/B prefs as they were if it happens before the clear.
     */
    private void refreshABTests()
    {
        try
        {
            // Nothing is requested without a user token.
            if (mUserToken == null)
                return;
            JSONObject params = Grease.executeCommand("api/remotevar", "GetRemoteVariables");
            JSONObject map = params.getJSONObject("Values");
            Log.d("CloudSync", "performed GetRemoteVariables");
            try
            {
                Log.d("CloudSync", String.format("remote variables: %s", map.toString()));
            } catch (Exception e)
            {

            }
            Iterator<String> iter = map.keys();
            // The whole A/B namespace is cleared and rewritten, so a key missing from the new
            // "Values" map disappears locally.
            UserPrefs prefs = Library.getABTestsPrefs();
            // clear and put happen in one pass before flush, so the stored set matches the
            // response exactly once flushed.
            prefs.clear();
            while (iter.hasNext())
            {
                String key = iter.next();
                prefs.put(key, map.get(key));
            }
            prefs.flush();

            // Each listed event is logged through EventLogger, with its "Value" passed as "Var".
            JSONArray eventsJSON = params.getJSONArray("Events");
            for (int i = 0; i < eventsJSON.length(); ++i)
            {
                JSONObject event = eventsJSON.getJSONObject(i);
                String param = event.optString("Value");
                String v = event.getString("Event");

                if (param != null)
                    EventLogger.logEvent(v, "Var", param);
                else
                    EventLogger.logEvent(v);
            }
        } catch (Exception e)
        {
            Log.d("CloudSync", e.toString());
        }
    }

    /**
     * Gets temporary credentials, creating an account first when no token is stored. With a token,
     * the own-account response supplies user details, while credentials come from a second request
     * made with the family share token when one is stored. On any exception the method only logs,
     * and mS3Path keeps its value, so upload() calls this again on its next pass if it is still
     * null.
     */
    private void renewCredentials()
    {
        // The flag is read and cleared before the network calls, so onActivityResume(true) during
        // a renewal raises it again and triggers another round.
        boolean shouldSendBroadcast = mNeedRenewCredenetials;
        mNeedRenewCredenetials = false;
        try
        {
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            String token = prefs.getString("Token", null);
            // A stored token means an account exists; otherwise the else branch creates one.
            if (token != null)
            {
                Log.d("CloudSync", "token exists userId:" + prefs.getString("UserId", null));
                mUserToken = token;
                // This own-account call also runs in family share mode, because its "User" record
                // is written to prefs below.
                JSONObject res = Grease.executeCommand("api/v2/user", "GetTemporaryCredentials");

                Log.d("CloudSync", "got new credentials");
                // With a family share token, the shared account's credentials are installed
                // instead of the own ones.
                if (prefs.contains("FamilyShareToken"))
                {
                    Log.d("CloudSync", "got new credentials");
                    String familyToken = prefs.getString("FamilyShareToken", null);
                    JSONObject familyRes;
                    try
                    {
                        JSONObject template = new JSONObject();
                        template.put("Command", "GetTemporaryCredentials");
                        // executeCommandWithToken sends the request with the family share token
                        // instead of the user's own.
                        familyRes = Grease.executeCommandWithToken("api/v2/user", template, familyToken);
                    } catch (Grease.GreaseException e)
                    {
                        // Codes 1 and 101 are treated as lost family share access: the family keys
                        // are removed, every "album_" folder is deleted, and listeners are told to
                        // refresh.
                        if (e.getCode() == 1 || e.getCode() == 101)
                        {
                            //family share access is gone, reset everything, remove all files
                            prefs.remove("FamilyShareToken");
                            prefs.remove("FamilyShareUserId");
                            prefs.remove("FamilyShareBaseUser");
                            prefs.flush();
                            // Only folders named "album_..." are removed, which are the album
                            // folders sync writes.
                            File[] files = mLibrary.getPath().listFiles(new FileFilter()
                            {
                                @Override
                                public boolean accept(File file)
                                {
                                    return file.getName().startsWith("album_");
                                }
                            });
                            for (File f : files)
                            {
                                FileUtils.deleteFile(f, false);
                            }
                            // GLOBAL_SYNC_END is dropped by broadcast() while mNeedSync is set.
                            broadcast(BROADCAST_INTENT_GLOBAL_SYNC_END, "");
                            broadcast(BROADCAST_INTENT_AFTER_GOT_NEW_CREDENTIALS, "");
                        }
                        // Any Grease failure leaves familyRes null, so the current credentials and
                        // mS3Path stay in place.
                        familyRes = null;
                    }
                    // The shared account's "User" record is stored as "FamilyShareBaseUser", which
                    // sync() reads for the albums it must hide.
                    if (familyRes != null)
                    {
                        JSONObject user = familyRes.getJSONObject("User");
                        if (user != null)
                            prefs.put("FamilyShareBaseUser", user);
                        prefs.flush();
                        afterGotNewCredentials(familyRes.getJSONObject("Credentials"));
                    }
                } else
                    afterGotNewCredentials(res.getJSONObject("Credentials"));
                // The own user record is written in both modes.
                if (!res.isNull("User"))
                    writeUserDetailsToPrefs(res.getJSONObject("User"));
                // Sends locale, app version, device and attribution data with each renewal.
                updateUserDetails(null);
                // Remote variables and the credentials broadcast follow only the first renewal or
                // one requested through onActivityResume.
                if (shouldSendBroadcast)
                {
                    refreshABTests();
                    broadcast(BROADCAST_INTENT_AFTER_GOT_NEW_CREDENTIALS, "");
                }
            } else
            {
                Log.d("CloudSync", "creating new user");
                // No stored token: CreateUser returns a new account with token, user id and
                // credentials.
                JSONObject res = Grease.executeCommand("api/v2/user", "CreateUser");
                JSONObject token1 = res.getJSONObject("AccessToken");
                String firstToken = token1.getString("Token");
                String userId = res.getJSONObject("User").getString("UserId");
                mUserToken = firstToken;
                Log.d("CloudSync", "got token for userId:" + userId);
                prefs.put("Token", firstToken);
                prefs.put("UserId", userId);
                // The creation time is stored as the first launch date in the "Cloud" namespace.
                prefs.put("FirstLaunchDate", iOSTime.getTimestamp());
                afterGotNewCredentials(res.getJSONObject("Credentials"));
                updateUserDetails(null);
                // A new account also refreshes remote variables and starts the search for an
                // earlier account tied to a purchase.
                refreshABTests();
                lookForOldAccounts();
            }
        } catch (Exception e)
        {
            // An exception leaves mS3Path as it was, so upload() keeps retrying if it is null.
            Log.d("CloudSync", e.toString());
        }
    }

    /**
     * Writes only the default namespace without flushing; getBackupOnCell reads this only when
     * "Cloud" has no value.
     */
    public static void setBackupOnCell(boolean onCell)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs();
        prefs.put("BackupOnCell", onCell);
    }

    /**
     * Writes both stores so isBundleUpgraded and the "Cloud" check in isUpgraded agree.
     */
    public static void setBundleUpgraded()
    {
        SharedPreferences sharedPref = Application.get().getContext().getSharedPreferences(PREFS_NAMESPACE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong("Upgraded", 1);
        editor.apply();
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        prefs.put("Upgraded", 1);
    }

    /**
     * Flushes immediately, unlike the plain setters above.
     */
    public static void setPrefLongByKey(String key, long value)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        prefs.put(key, value);
        prefs.flush();
    }

    /**
     * Full pass over the user's bucket folder. It lists top-level album folders page by page,
     * deletes local albums marked deleted remotely or hidden from the family share, then runs
     * syncAlbum for every remote-only album and every local album not deleted, on ten threads. The
     * finally block clears mSyncInProgress and sends GLOBAL_SYNC_END even when the listing fails.
     */
    private void sync()
    {
        // Without credentials nothing runs and no start or end broadcast is sent.
        if (mS3Path == null)
            return;
        mSyncInProgress = true;
        try
        {
            // Albums hidden from family share viewers are handled like remotely deleted ones
            // below.
            ArrayList<String> familyShareInvisibleAlbums = new ArrayList<>();
            try
            {
                if (Application.get().isReadOnly())
                {
                    UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
                    if (prefs.contains("FamilyShareBaseUser"))
                    {
                        // "FamilyShareInvisibleAlbums" is a space-separated list of album names.
                        String[] ary = prefs.getJSONObject("FamilyShareBaseUser").optString("FamilyShareInvisibleAlbums").split(" ");
                        for (String name : ary)
                        {
                            // Pieces of length 0 or 1 are dropped, which skips the empty strings
                            // produced by repeated spaces.
                            if (name.length() > 1)
                                familyShareInvisibleAlbums.add(name);
                        }
                    }
                }
            } catch (Exception e)
            {
            }
            try
            {
                // Cleared before listing, so a requestSync arriving during this pass schedules
                // another sync.
                mNeedSync = false;
                broadcast(BROADCAST_INTENT_GLOBAL_SYNC_START, "");
                // With delimiter "/" the listing returns album folders as common prefixes and
                // top-level objects such as "<album>.deleted" markers as summaries, at most 1000
                // per page.
                final ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
                        .withBucketName(BUCKET_NAME)
                        .withPrefix(mS3Path + "/")
                        .withDelimiter("/")
                        .withMaxKeys(1000);
                // Local album names, used to avoid queuing an album twice and to sync every local
                // album after the remote ones.
                File[] files = mLibrary.listAlbumsWithMetadataAlbum();
                ArrayList<String> localFilesList = new ArrayList<>();
                ArrayList<String> albumsToSync = new ArrayList<>();
                ArrayList<String> s3DeletedList = new ArrayList<>();
                if (files != null)
                {
                    for (File f : files)
                        localFilesList.add(f.getName());
                }
                ObjectListing result;
                while (true)
                {
                    // Pages are fetched by marker: each request continues after the previous
                    // page's next marker until a page is not truncated.
                    result = mS3.listObjects(listObjectsRequest);
                    boolean isTrancated = result.isTruncated();
                    listObjectsRequest.setMarker(result.getNextMarker());
                    if (result.getObjectSummaries() != null)
                    {
                        for (S3ObjectSummary summary : result.getObjectSummaries())
                        {
                            // Example with mS3Path "u1": key "u1/album_3.deleted" becomes
                            // "album_3" after removing the suffix and the "u1/" prefix.
                            if (summary.getKey().endsWith(".deleted"))
                                s3DeletedList.add(summary.getKey().replaceAll(".deleted", "").replaceAll(mS3Path + "/", ""));
                        }
                    }
                    if (result.getCommonPrefixes() != null)
                    {
                        for (String folder : result.getCommonPrefixes())
                        {
                            // Example: prefix "u1/album_7/" becomes "album_7" once "u1" and both
                            // slashes are removed.
                            String name = folder.replaceAll(mS3Path, "").replaceAll("/", "");
                            // Only albums neither local nor marked deleted are queued here; local
                            // albums are queued later.
                            if (!s3DeletedList.contains(name) && !localFilesList.contains(name))
                                albumsToSync.add(name);
                        }
                    }
                    if (!isTrancated)
                        break;
                }
                // Hidden albums are forced onto the delete list and taken off the sync list, so
                // their local folders are removed.
                if (familyShareInvisibleAlbums.size() > 0)
                {
                    for (String invisibleAlbum : familyShareInvisibleAlbums)
                    {
                        if (!s3DeletedList.contains(invisibleAlbum))
                            s3DeletedList.add(invisibleAlbum);
                        if (albumsToSync.contains(invisibleAlbum))
                            albumsToSync.remove(invisibleAlbum);
                    }
                }
                // Each deleted album is removed locally between a start and end broadcast so album
                // views can refresh.
                for (String albumName : s3DeletedList)
                {
                    broadcast(BROADCAST_INTENT_ALBUM_SYNC_START, albumName);
                    File folder = new File(mLibrary.getPath(), albumName);
                    // Deleting a folder that is not present locally is passed to FileUtils as is.
                    FileUtils.deleteFile(folder, false);
                    broadcast(BROADCAST_INTENT_ALBUM_SYNC_END, albumName);
                }
                // Start time of the download phase, used only for the log line below.
                long syncStartTime = iOSTime.getTimestamp();
                // Ten albums sync in parallel; mS3 itself is limited to four connections.
                ExecutorService executor = Executors.newFixedThreadPool(10);
                for (String name : albumsToSync)
                {
                    Runnable syncRunnable = new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            syncAlbum(name);
                        }
                    };
                    executor.execute(syncRunnable);
                }
                // Every local album not deleted remotely is synced too, to fetch newer metadata
                // and refresh files already on disk.
                for (String name : localFilesList)
                {
                    if (!s3DeletedList.contains(name))
                    {
                        Runnable syncRunnable = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                syncAlbum(name);
                            }
                        };
                        executor.execute(syncRunnable);
                    }
                }
                executor.shutdown();
                // Waits up to one hour for the album tasks; after that timeout the method moves on
                // while remaining tasks keep running.
                executor.awaitTermination(1, TimeUnit.HOURS);
                Log.d("CloudSync", "sync time: " + (iOSTime.getTimestamp() - syncStartTime));
            } catch (Exception e)
            {
                Log.d("CloudSync", e.toString() + " list:" + mS3Path + "/");
            }
        } finally
        {
            // The end broadcast is dropped by broadcast() if mNeedSync was raised during the pass.
            mSyncInProgress = false;
            broadcast(BROADCAST_INTENT_GLOBAL_SYNC_END, "");

        }
    }

    /**
     * Downloads one album. Metadata, face and reorder text files, inner thumbnails and
     * "_quads.txt" files without "potential" in the key are fetched right away, even with no local
     * copy. Other files are downloaded with optimizeDownload set, so only files already on disk
     * are refreshed. The album enters mAlbumsInSync and gets a start broadcast at its first
     * started download, and the method then waits until no download is waiting or running.
     */
    private void syncAlbum(String name)
    {
        // Prefix of this album's objects; without a delimiter the listing returns every key below
        // it, including nested ones.
        String path = mS3Path + "/" + name + "/";
        final ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
                .withBucketName(BUCKET_NAME)
                .withPrefix(path)
                .withDelimiter(null)
                .withMaxKeys(1000);
        Log.d("CloudSync", "sync album " + name);
        // In cloud-only mode, local copies that match the bucket and are older than three hours
        // are deleted during the second phase.
        boolean cloudOnly = getCloudOnly();
        try
        {
            List<S3ObjectSummary> deletePending = new ArrayList<>();
            boolean broadcastAlbumSyncStart = false;
            ObjectListing result = null;
            while (true)
            {
                // The first page comes from the request, later pages from listNextBatchOfObjects
                // with the previous result.
                if (result == null)
                    result = mS3.listObjects(listObjectsRequest);
                else
                    result = mS3.listNextBatchOfObjects(result);
                if (result.getObjectSummaries() != null)
                {
                    for (S3ObjectSummary summary : result.getObjectSummaries())
                    {
                        String objectKey = summary.getKey();
                        // Example: "u1/album_2/metadata.txt" counts as metadata and is downloaded
                        // now; "u1/album_2/p.jpg" matches none of the tests and is deferred.
                        boolean isMetadata = objectKey.contains("metadata.txt") || objectKey.contains("faces.txt") || objectKey.contains("reorder.txt");
                        boolean isInnerThumb = objectKey.contains("inner") && objectKey.contains("_thumb.jpg");
                        boolean isPotentialPuzzle = objectKey.contains("_quads.txt") && !objectKey.contains("potential");
                        // Deferred files are downloaded after the whole listing is read, so small
                        // descriptive files are requested first.
                        if (!isMetadata && !isInnerThumb && !isPotentialPuzzle)
                            deletePending.add(summary);
                        else
                        {
                            // The bucket's last-modified time is passed as the expected date, so
                            // downloadFile skips files whose indicator already holds that time.
                            if (downloadFile(objectKey, summary.getLastModified(), false, DeleteLocalPolicy.DELETE_LOCAL_NO, null))
                            {
                                // Start is announced at the first download that really started;
                                // albums with nothing new produce no start or end broadcast.
                                if (!broadcastAlbumSyncStart)
                                {
                                    synchronized (mAlbumsInSync)
                                    {
                                        mAlbumsInSync.add(name);
                                    }
                                    broadcast(BROADCAST_INTENT_ALBUM_SYNC_START, name);
                                    broadcastAlbumSyncStart = true;
                                }
                            }
                        }
                    }
                }
                Log.d("CloudSync", "prepating sync list " + Integer.toString(result.getObjectSummaries().size()));
                if (!result.isTruncated())
                    break;
            }
            for (S3ObjectSummary summary : deletePending)
            {
                // DELETE_LOCAL_ONLY_OLD lets downloadFile remove up-to-date local copies older
                // than three hours.
                DeleteLocalPolicy policy = DeleteLocalPolicy.DELETE_LOCAL_NO;
                if (cloudOnly)
                    policy = DeleteLocalPolicy.DELETE_LOCAL_ONLY_OLD;
                // optimizeDownload true: a file missing locally is not fetched here, so in
                // cloud-only mode deleted copies stay in the bucket only.
                if (downloadFile(summary.getKey(), summary.getLastModified(), true, policy, null))
                {
                    if (!broadcastAlbumSyncStart)
                    {
                        synchronized (mAlbumsInSync)
                        {
                            mAlbumsInSync.add(name);
                        }
                        broadcast(BROADCAST_INTENT_ALBUM_SYNC_START, name);
                        broadcastAlbumSyncStart = true;
                    }
                }
            }
            // Polls every 100 ms until the whole TransferUtility has no waiting or running
            // download, so parallel album syncs wait for each other's downloads too.
            while (mTransferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferState.WAITING).size() > 0 || mTransferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferState.IN_PROGRESS).size() > 0)
            {
                Thread.sleep(100);
            }
            // The directory is parsed again only when something was downloaded, then listeners get
            // the end broadcast.
            if (broadcastAlbumSyncStart)
            {
                Album.parseDirectory(new File(mLibrary.getPath(), name));
                broadcast(BROADCAST_INTENT_ALBUM_SYNC_END, name);
            }
            // Removal happens on the normal path; an exception skips straight to the log.
            synchronized (mAlbumsInSync)
            {
                mAlbumsInSync.remove(name);
            }
        } catch (Exception e2)
        {
            Log.d("CloudSync", e2.toString());
        }

    }

    /**
     * Stores an iOSTime expiry in seconds that isUpgraded compares with the current time; example:
     * 3600 seconds from now stores now plus 3600.
     */
    public static void unlockOnceForSeconds(double seconds)
    {
        double time = iOSTime.getTimestampDouble() + seconds;
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        prefs.put("UnlockOnceExpireDate", time);
        prefs.flush();
    }

    /**
     * days times 86400.0 seconds; the 7 days used by redeemCoupon give 604800 seconds. The
     * GLOBAL_SYNC_END broadcast lets listeners refresh their locked state.
     */
    private void updateUserUnlockOnce(int days)
    {
        unlockOnceForSeconds(days * 86400.0);
        broadcast(BROADCAST_INTENT_GLOBAL_SYNC_END, "");
    }

    /**
     * One pass of the uploader thread. It publishes the upload status, steps aside while downloads
     * exist or another owner holds mDoingUpload, renews credentials when needed, runs a requested
     * sync, then queues changed files of every album folder. Deleted albums are sent as marker
     * objects first. The flag is cleared again on each normal exit.
     */
    private void upload()
    {
        // The status is computed and broadcast before any early return, so progress reaches
        // listeners while downloads block uploading.
        String uploadStatus = getUploadStatus().toString();
        if (!uploadStatus.equalsIgnoreCase(mLastUploadStatus))
        {
            if (uploadStatus.equalsIgnoreCase("{}"))
                broadcast(BROADCAST_INTENT_UPLOAD_DONE, "");
            else
                broadcast(BROADCAST_INTENT_UPLOAD_PROGRESS, uploadStatus);
            mLastUploadStatus = uploadStatus;
        }

        // Uploading waits while any download record exists, so sync downloads and uploads do not
        // run together.
        if (mTransferUtility.getTransfersWithType(TransferType.DOWNLOAD).size() > 0)
            return;
        // The flag is tested and set under this object's lock, the same lock tryLogin uses to
        // claim it.
        synchronized (this)
        {
            if (mDoingUpload)
                return;
            mDoingUpload = true;
        }

        // Minutes left before expiry; example: expiry 4 minutes away gives 4.0, which is under 5
        // and triggers renewal instead of uploading.
        double remaining = (mCredentialsExpiration - System.currentTimeMillis()) / (1000.0 * 60.0);
        // mS3Path is null before the first renewal, after an expired-token error, and after logout
        // or a login reset.
        if (mS3Path == null || remaining < 5 || mNeedRenewCredenetials)
        {
            renewCredentials();
            mDoingUpload = false;
            return;
        }

        // A requested sync waits while uploads are queued and runs on a later pass once they
        // drain.
        if (mNeedSync)
        {
            // mNeedSync stays set in this case, so GLOBAL_SYNC_END broadcasts remain suppressed
            // until the sync runs.
            if (mTransferUtility.getTransfersWithType(TransferType.UPLOAD).size() > 0)
            {
                //Uploads pending, will sync next time
                Log.d("CloudSync", "sync postponed, upload in progress");
                mDoingUpload = false;
                return;
            }
            sync();
        }

        // The condition below is true exactly when the current wifi state differs from the
        // previous pass.
        boolean curWifiMode = isWifiConnected();
        // A change clears the map so files skipped for size on cellular are considered again once
        // wifi is back, and every file is compared with its indicator again.
        if ((curWifiMode && !mWifiMode) || (!mWifiMode && curWifiMode))
        {
            //switched mode, resend all files
            synchronized (mFilesLastModTime)
            {
                mFilesLastModTime.clear();
            }
        }
        mWifiMode = curWifiMode;
        boolean shouldContinue;
        // Deleted albums are each uploaded as one object directly under the user folder without an
        // indicator, so uploadFileToS3 deletes the local entry once the upload completes.
        File[] metadataAlbumsToSync = mLibrary.listDeletedAlbums();
        if (metadataAlbumsToSync != null)
        {
            // Delete the album
            for (File metaAlbum : metadataAlbumsToSync)
            {
                // Key "<mS3Path>/<entry name>" places the object at the top level that sync()
                // scans for ".deleted" keys.
                String s3Path = mS3Path + "/" + metaAlbum.getName();
                uploadFileToS3(s3Path, metaAlbum, null);
                Log.d("CloudSync", "sync deleted album");
            }
        }
        // Album folders are compared by their own lastModified to skip folders with no change
        // since the last pass.
        File[] albumsToSync = mLibrary.listAlbumsWithMetadataAlbum();
        if (albumsToSync != null)
        {
            for (File album : albumsToSync)
            {
                // A folder seen for the first time gets 0, which is below any lastModified and so
                // forces a scan.
                Long lastLocalModTime = mFilesLastModTime.get(album.getName());
                if (lastLocalModTime == null)
                {
                    lastLocalModTime = (long) 0;
                    synchronized (mFilesLastModTime)
                    {
                        mFilesLastModTime.put(album.getName(), lastLocalModTime);
                    }
                }
                // A folder changed within the last 3000 ms is rescanned on every pass while writes
                // may still be landing; example: folder modified 2 s ago gets 0 here.
                if (album.lastModified() >= System.currentTimeMillis() - 3000)
                    //album changed in the last 3 seconds, go over it again
                    lastLocalModTime = (long) 0;
                // Example: stored 1000 and folder lastModified 1500 means a scan; stored 1500
                // means the folder is skipped.
                if (lastLocalModTime < album.lastModified())
                {
                    Log.d("CloudSync", "start upload album " + album.getName());
                    synchronized (mFilesLastModTime)
                    {
                        // The new time is recorded before scanning so a change during the scan
                        // raises lastModified above it and is caught next pass.
                        mFilesLastModTime.put(album.getName(), album.lastModified());
                    }
                    shouldContinue = uploadAlbum(album);
                    // A false result means the queue was too long; resetting to 0 rescans the
                    // album on the next pass.
                    if (!shouldContinue)
                    {
                        mFilesLastModTime.put(album.getName(), (long) 0);
                    }
                    Log.d("CloudSync", "end upload album");
                }
            }
        }
        // Reached only when no early return happened, so the next pass can claim the flag.
        mDoingUpload = false;
    }

    /**
     * Queues uploads for changed files of one album and returns false when more than 100 uploads
     * are already queued, either at the start or at a check after every tenth started file. Each
     * file's handled time comes from mFilesLastModTime, seeded from its indicator file the first
     * time it is seen. Files named "...deleted" are removed from the bucket instead of uploaded.
     */
    private boolean uploadAlbum(File album)
    {
        File[] files = album.listFiles();
        if (files == null)
            return true;
        // A queue of more than 100 uploads pauses this album; upload() resets its folder time so
        // it is tried again.
        if (mTransferUtility.getTransfersWithType(TransferType.UPLOAD).size() > 100)
        {
            Log.d("CloudSync", "Too many uploads... Waiting");
            return false;
        }
        // Files over 1 MiB go up on wifi, or on any network when the user is logged in and allows
        // backing up on cellular.
        boolean allowLargeFiles = mWifiMode;
        if (isLoggedIn())
        {
            if (getBackupOnCell())
                allowLargeFiles = true;
        }

        // Indicators live in a ".uploaded" subfolder; mkdir is harmless when it already exists.
        String indicatorDirPath = album.getPath() + "/.uploaded";
        File indicatorDir = new File(indicatorDirPath);
        indicatorDir.mkdir();
        int count = 0;
        for (File f : files)
        {
            if (!f.isFile())
                continue;
            File indicatorFile = new File(indicatorDirPath + "/" + f.getName());
            String s3Path = mS3Path + "/" + album.getName() + "/" + f.getName();
            // The seed, compare and record steps run under the map lock because transfer callbacks
            // on other threads update the same keys.
            synchronized (mFilesLastModTime)
            {
                // Seeding: an indicator older than the file records 0, forcing an upload; an
                // indicator at least as new records the file time, so the file is skipped.
                // Example: indicator time 1000 and file time 2000 record 0.
                if (indicatorFile.exists())
                {
                    if (mFilesLastModTime.get(s3Path) == null)
                    {
                        if (indicatorFile.lastModified() < f.lastModified())
                            mFilesLastModTime.put(s3Path, (long) 0);
                        else
                            mFilesLastModTime.put(s3Path, f.lastModified());
                    }
                } else
                {
                    // No indicator means no completed upload or download is known, so 0 forces an
                    // upload.
                    if (mFilesLastModTime.get(s3Path) == null)
                    {
                        mFilesLastModTime.put(s3Path, (long) 0);
                    }
                }
                // A recorded time equal to the file's lastModified means this version is handled
                // or already queued.
                if (mFilesLastModTime.get(s3Path) == f.lastModified())
                    continue;
                // Recorded before the upload starts, so the next pass does not queue the same
                // version twice. A large file skipped below keeps this time too, and is looked at
                // again only after the map is cleared.
                mFilesLastModTime.put(s3Path, f.lastModified());
            }
            // Marker files ask for deletion of the matching object in the bucket.
            if (f.getPath().endsWith(".deleted"))
            {
                deleteFileFromS3(s3Path, f);
            } else
            {
                // 1 MiB is 1048576 bytes; files at or below that size upload on any network.
                boolean isLarge = f.length() > 1024 * 1024;
                if (!isLarge || allowLargeFiles)
                {
                    try
                    {
                        uploadFileToS3(s3Path, f, indicatorFile);
                        // Every tenth started file re-checks the queue length, so a large album
                        // stops at roughly 100 queued uploads.
                        if (++count % 10 == 0)
                        {
                            if (mTransferUtility.getTransfersWithType(TransferType.UPLOAD).size() > 100)
                            {
                                Log.d("CloudSync", "Too many uploads... Waiting");
                                return false;
                            }
                        }
                    } catch (Exception e)
                    {
                        //an exception on s3 ? try reuploading next time
                        synchronized (mFilesLastModTime)
                        {
                            // Removing the key makes the next pass seed it again from the
                            // indicator and retry.
                            mFilesLastModTime.remove(s3Path);
                        }
                    }
                }
            }
        }
        return true;
    }

    /**
     * Queues one upload through TransferUtility. On completion with an indicator file, the
     * start-time snapshot goes into mFilesLastModTime and the bucket's last-modified time of the
     * object is written into the indicator, the value downloadFile later compares with. Without an
     * indicator the local file is deleted after completion. Cancel or failure drops the map key so
     * the file is retried, and every terminal state deletes the transfer record.
     */
    private void uploadFileToS3(String s3Path, File f, File indicatorFile)
    {
        // Read-only mode uploads nothing; callers still record the file time, so the file is not
        // queued again until the map is cleared.
        if (Application.get().isReadOnly())
        {
            return;
        }
        // Files over 81920 bytes (80 KiB) get the "GLACIER_IR" storage class header; smaller files
        // use the bucket default.
        ObjectMetadata metadata = new ObjectMetadata();
        try
        {
            //if file larger than 80k, store in glacier
            if (f.length() > 80 * 1024)
                metadata.setHeader("x-amz-storage-class","GLACIER_IR");
        } catch (Exception e)
        {

        }
        // The observer's id is the transfer record deleted in the listener when the transfer ends.
        TransferObserver observer = mTransferUtility.upload(BUCKET_NAME, s3Path, f, metadata);
        String curKey = s3Path;
        Long startModTime = f.lastModified(); //to know if the file changed while we were uploading it
        observer.setTransferListener(new TransferListener()
        {
            @Override
            public void onStateChanged(int id, TransferState state)
            {
                // Only terminal states act here; progress and error callbacks are ignored.
                if (state == TransferState.COMPLETED)
                {
                    try
                    {
                        if (indicatorFile != null)
                        {
                            // The indicator write needs a metadata request to S3, so it runs on a
                            // new thread rather than the listener callback thread.
                            Thread t = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    Log.d("CloudSync", "s3 uploaded " + indicatorFile.getName());
                                    try
                                    {
                                        long currentModTime = f.lastModified();
                                        if (currentModTime != startModTime)
                                        {
                                            //file changed, will reupload
                                            Log.d("CloudSync", "file changed while uploaded " + curKey);
                                        }
                                        // The snapshot, not the current time, is recorded, so a
                                        // file changed during the upload differs from it and is
                                        // uploaded again on the next album scan.
                                        synchronized (mFilesLastModTime)
                                        {
                                            mFilesLastModTime.put(curKey, startModTime);
                                        }
                                        // The indicator stores the bucket's last-modified time in
                                        // milliseconds as decimal text, so syncAlbum's summary
                                        // time matches it and the file is not downloaded back.
                                        String modTimeStr = Long.toString(mS3.getObjectMetadata(BUCKET_NAME, curKey).getLastModified().getTime());
                                        FileOutputStream fos = new FileOutputStream(indicatorFile);
                                        fos.write(modTimeStr.getBytes());
                                        fos.close();
                                    } catch (Exception e)
                                    {
                                        Log.d("CloudSync", e.toString());
                                    }
                                }
                            });
                            t.setPriority(Thread.MAX_PRIORITY);
                            t.start();
                        } else
                        {
                            // No indicator means a deleted-album entry; once the bucket has the
                            // object, the local entry is removed.
                            f.delete();
                        }
                        // Transfer record deletes are serialized on the TransferUtility object
                        // across all listener threads.
                        synchronized (mTransferUtility)
                        {
                            mTransferUtility.deleteTransferRecord(observer.getId());
                        }
                    } catch (Exception e)
                    {
                        Log.d("CloudSync", e.toString() + " key:" + curKey);
                    }
                } else if (state == TransferState.CANCELED || state == TransferState.FAILED)
                {
                    // Dropping the key makes the next album scan seed it from the indicator again,
                    // which still triggers the upload.
                    synchronized (mFilesLastModTime)
                    {
                        mFilesLastModTime.remove(curKey);
                    }
                    synchronized (mTransferUtility)
                    {
                        try
                        {
                            mTransferUtility.deleteTransferRecord(observer.getId());
                        } catch (Exception e)
                        {
                        }
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
            {

            }

            @Override
            public void onError(int id, Exception ex)
            {

            }
        });
    }

    /**
     * Copies a server user record into the "Cloud" namespace, and "Upgraded" also into the
     * SharedPreferences file outside the mini app. A key is copied only when present and not null,
     * so partial records such as those from updateUserPlan leave other values alone. Transition
     * events are logged from the stored values before they are overwritten. An exception stops
     * copying at that key and skips both commits at the end.
     */
    private void writeUserDetailsToPrefs(JSONObject json)
    {
        if (json != null)
        {
            try
            {
                UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
                SharedPreferences sharedPref = Application.get().getContext().getSharedPreferences(PREFS_NAMESPACE, Context.MODE_PRIVATE);
                SharedPreferences.Editor contextPrefEditor = sharedPref.edit();
                // Old values are read before any put so the comparisons below see the state before
                // this update.
                int oldExpired = prefs.getInt("BackupExpired", 0);
                int newExpired = json.optInt("BackupExpired", 0);

                int oldPayed = prefs.getInt("BackupPayed", 0);
                int newPayed = json.optInt("BackupPayed", 0);

                // ACCOUNT_EXPIRED is logged only on a 0 to 1 change, not on every record that says
                // expired.
                if (oldExpired == 0 && newExpired == 1)
                {
                    EventLogger.logEvent("ACCOUNT_EXPIRED");
                }

                // ACCOUNT_PAID is logged when the paid value changes to 1 or more.
                if (oldPayed != newPayed)
                {
                    if (newPayed >= 1)
                        EventLogger.logEvent("ACCOUNT_PAID");
                }

                // isNull is true for missing keys as well as JSON null, so absent fields keep
                // their stored values.
                if (!json.isNull("FirstName"))
                    prefs.put("FirstName", json.getString("FirstName"));
                if (!json.isNull("LastName"))
                    prefs.put("LastName", json.getString("LastName"));
                if (!json.isNull("UserMail"))
                    prefs.put("UserMail", json.getString("UserMail"));
                if (!json.isNull("PhoneNumber"))
                    prefs.put("UserPhone", json.getString("PhoneNumber"));
                if (!json.isNull("BackupPlan"))
                    prefs.put("BackupPlan", json.getString("BackupPlan"));
                if (!json.isNull("BackupStart"))
                    prefs.put("BackupStart", json.getLong("BackupStart"));

                if (!json.isNull("Events"))
                    prefs.put("Events", json.getString("Events"));
                if (!json.isNull("BackupExpireDate_secs"))
                    prefs.put("BackupExpireDate_secs", json.getLong("BackupExpireDate_secs"));
                if (!json.isNull("BackupCancelled"))
                    prefs.put("BackupCancelled", json.getInt("BackupCancelled"));
                if (!json.isNull("BackupIsInBillingRetry"))
                    prefs.put("BackupIsInBillingRetry", json.getInt("BackupIsInBillingRetry"));
                if (!json.isNull("BackupIsTrial"))
                    prefs.put("BackupIsTrial", json.getInt("BackupIsTrial"));
                if (!json.isNull("BackupPayed"))
                    prefs.put("BackupPayed", json.getInt("BackupPayed"));
                if (!json.isNull("LaunchCount"))
                    prefs.put("LaunchCount", json.getInt("LaunchCount"));
                if (!json.isNull("FBName"))
                    prefs.put("FBName", json.getString("FBName"));

                if (!json.isNull("BackupExpired"))
                    prefs.put("BackupExpired", json.getInt("BackupExpired"));
                if (!json.isNull("BackupRefundExpired"))
                    prefs.put("BackupRefundExpired", json.getInt("BackupRefundExpired"));
                if (!json.isNull("BackupSKU"))
                    prefs.put("BackupSKU", json.getString("BackupSKU"));
                // optLong with default 0 stores 0 for a value that is not a number.
                if (!json.isNull("Upgraded"))
                {
                    prefs.put("Upgraded", json.optLong("Upgraded", 0));
                    if (!Application.get().isMiniApp())
                        contextPrefEditor.putLong("Upgraded", json.optLong("Upgraded", 0));
                }
                if (!json.isNull("GoogleMail"))
                    prefs.put("GoogleMail", json.getString("GoogleMail"));
                if (!json.isNull("ExtensionOfferDeadline"))
                    prefs.put("ExtensionOfferDeadline", json.getDouble("ExtensionOfferDeadline"));
                if (!json.isNull("SpecialOfferDeadline"))
                    prefs.put("SpecialOfferDeadline", json.getDouble("SpecialOfferDeadline"));
                // An explicit value is stored; a full record, recognized by "UserId", without the
                // key removes it so getBackupOnCell falls back to the default namespace.
                if (json.has("BackupOnCell"))
                    prefs.put("BackupOnCell", json.getBoolean("BackupOnCell"));
                else if (json.has("UserId"))
                    prefs.remove("BackupOnCell");

                //store all PROFILE properties
                Iterator<String> iterator = json.keys();
                // Every key starting with "PROFILE" is copied as a string, so new profile fields
                // need no change here.
                while (iterator.hasNext())
                {
                    String key = iterator.next();
                    if (key.startsWith("PROFILE"))
                        prefs.put(key, json.getString(key));
                }

                if (!json.isNull("FamilyShareTitle"))
                    prefs.put("FamilyShareTitle", json.getString("FamilyShareTitle"));
                if (!json.isNull("FamilyShareCode"))
                    prefs.put("FamilyShareCode", json.getString("FamilyShareCode"));
                if (!json.isNull("FamilyShareInvisibleAlbums"))
                    prefs.put("FamilyShareInvisibleAlbums", json.getString("FamilyShareInvisibleAlbums"));
                if (!json.isNull("FamilyShareCodeExpiration"))
                    prefs.put("FamilyShareCodeExpiration", json.getDouble("FamilyShareCodeExpiration"));

                // The UserPrefs flush and the SharedPreferences apply run only if every key above
                // was copied without an exception.
                prefs.flush();
                contextPrefEditor.apply();
            } catch (Exception e)
            {
                Log.d("CloudSync", e.toString());
            }

        }
    }

    /**
     * Turns on cloud-only mode and requests a sync; syncAlbum then deletes local copies that match
     * the bucket and are more than three hours old.
     */
    public void activateCloudOnly()
    {
        if (!isLoggedIn())
            return;
        Library.getDefaultUserPrefs(PREFS_NAMESPACE).put("CloudOnly", true);
        mNeedSync = true;
    }

    /**
     * Adds files to the priority list without duplicates. With thumbnail set, a full-size JPEG is
     * swapped for its "_thumb2.jpg" sibling when that exists, so callers wait only for the smaller
     * file.
     */
    public void addPriorityUploads(ArrayList<File> files, boolean thumbnail)
    {
        synchronized (mPriorityUpload)
        {
            for (File f_orig : files)
            {
                File f = f_orig;
                if (thumbnail)
                {
                    if (f.getName().endsWith(".jpg") && !f.getName().contains("thumb"))
                    {
                        // Example: "a.jpg" maps to "a_thumb2.jpg" in the same folder; names
                        // already containing "thumb" are left unchanged.
                        File f_thumb = new File(f.getParent() + "/" + f.getName().replaceAll(".jpg", "_thumb2.jpg"));
                        if (f_thumb.exists())
                            f = f_thumb;
                    }
                }
                // contains uses File.equals, so the same path added twice is kept once.
                if (!mPriorityUpload.contains(f))
                    mPriorityUpload.add(f);
            }
        }
    }

    /**
     * A successful call means the address is taken; Grease error code 103 maps to false and other
     * errors propagate.
     */
    public boolean checkEmailExists(String email) throws Exception
    {
        try
        {
            Grease.executeCommand("api/v2/user", "CheckEmailExists", "UserMail", email);
            return true;
        } catch (Grease.GreaseException e)
        {
            if (e.getCode() == 103)
                return false;
            else
                throw e;
        }
    }

    /**
     * Server-side copy inside the user's folder; names are relative to mS3Path, such as
     * "album_1/x.jpg". Returns false without credentials or on any S3 failure.
     */
    public boolean copyFile(String fromName, String toName)
    {
        String path = mS3Path;
        if (path == null)
            return false;
        try
        {
            mS3.copyObject(BUCKET_NAME, String.format("%s/%s", path, fromName), BUCKET_NAME, String.format("%s/%s", path, toName));
            Log.d("CloudSync", String.format("copy s3 file: %s %s", fromName, toName));
        } catch (Exception e)
        {
            Log.d("CloudSync", String.format("copy s3 file (failed): %s %s", fromName, toName));
            return false;
        }
        return true;
    }

    /**
     * Builds a new array without cards whose "Identifier" matches; an exception leaves the cached
     * array unchanged.
     */
    public void deleteTopCard(String identifier)
    {
        if (mCachedTopCards == null)
            return;
        try
        {
            JSONArray newCachedTopCards = new JSONArray();
            for (int i = 0; i < mCachedTopCards.length(); ++i)
            {
                JSONObject card = mCachedTopCards.getJSONObject(i);
                if (!card.getString("Identifier").equals(identifier))
                    newCachedTopCards.put(card);
            }
            mCachedTopCards = newCachedTopCards;
        } catch (Exception e)
        {
        }
    }

    /**
     * Only sets the flag; the uploader thread ends after its current pass and this call does not
     * wait for it.
     */
    public void destroy()
    {
        mIsZombie = true;
    }

    /**
     * Downloads the given local paths that do not exist yet, on a worker thread, and reports the
     * paths that succeeded through callback on the caller's Handler. Each path maps to a key
     * through its last two segments: "/lib/album_1/x.jpg" becomes "<mS3Path>/album_1/x.jpg". The
     * worker polls every 100 ms until each started download has reported once.
     */
    public void downloadAllFiles(List<String> fileList, final MultiFileDownloadCallback callback)
    {
        // new Handler() binds to the calling thread's Looper, so this method needs a thread with a
        // Looper, and the result callback runs there.
        final Handler handler = new Handler();

        new Thread(new Runnable()
        {
            // Success paths are collected under this list's lock because download callbacks arrive
            // on transfer threads.
            final List<String> downloadedFilePaths = new ArrayList<>();
            private int mFilesInDownload;

            @Override
            public void run()
            {
                // Remove files that have already been downloaded.
                final List<String> filesNeedingDownload = new ArrayList<>();
                // Files already on disk are neither downloaded nor reported in the result list.
                for (String filePath : fileList)
                {
                    if (!new File(filePath).exists())
                    {
                        filesNeedingDownload.add(filePath);
                    }
                }
                try
                {
                    synchronized (this)
                    {
                        mFilesInDownload = filesNeedingDownload.size();
                    }

                    for (String filePath : filesNeedingDownload)
                    {
                        FileDownloadCallback fileCallback = new FileDownloadCallback()
                        {
                            // Counts each file only once, even if the callback is called more than once.
                            private final AtomicBoolean executed = new AtomicBoolean(false);

                            @Override
                            public void afterDownload(String downloadedFilePath,
                                                      boolean downloadSuccess)
                            {
                                if (!executed.compareAndSet(false, true))
                                    return;
                                try
                                {
                                    synchronized (downloadedFilePaths)
                                    {
                                        --mFilesInDownload;
                                        if (downloadSuccess)
                                        {
                                            downloadedFilePaths.add(downloadedFilePath);
                                        }
                                    }
                                } catch (Exception e)
                                {

                                }
                            }
                        };
                        // A download that did not start is counted as failed right away so the
                        // wait below can finish; the per-file AtomicBoolean keeps a second
                        // callback from counting it twice.
                        if (!downloadFile(filePath, null, false, fileCallback))
                            fileCallback.afterDownload(filePath, false);
                    }

                    // Wait until all downloads are done.
                    while (mFilesInDownload > 0)
                    {
                        Thread.sleep(100);
                    }

                } catch (Exception e)
                {

                } finally
                {
                    // Posted in finally, so the callback runs even if waiting was interrupted,
                    // with whatever paths succeeded so far.
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.afterDownload(downloadedFilePaths);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Chosen per file by syncAlbum; downloadFile acts only on DELETE_LOCAL_ONLY_OLD.
     */
    enum DeleteLocalPolicy
    {
        DELETE_LOCAL_NO, // Don't delete local files.
        DELETE_LOCAL_ONLY_OLD, // Delete if local copy is older than 3 hours.
        DELETE_LOCAL_YES
    }

    /**
     * Starts downloading one object into the local album folder and returns true only when a
     * transfer was started. The key's last two segments give album and file name, and the bucket
     * key is rebuilt from mS3Path. The indicator holds the bucket time of the local copy: a remote
     * time not newer than it skips the download. The file is fetched to a temp file and copied
     * into place on completion, then the indicator and mFilesLastModTime are updated so the upload
     * pass does not send it back.
     */
    boolean downloadFile(String file_key, Date expectedLastModificationDate, boolean optimizeDownload, DeleteLocalPolicy deletePolicy,
                         final FileDownloadCallback callback)
    {
        // Without credentials the callback reports failure at once and false is returned, so
        // callers may see two failure reports for one request.
        if (mS3Path == null)
        {
            if (callback != null)
                callback.afterDownload(file_key, false);
            return false;
        }

        // Example: key "u1/album_2/p.jpg" gives file name "p.jpg" and album "album_2"; a key
        // ending in "/" gives an empty name and returns false without a callback.
        String fileName = file_key.substring(file_key.lastIndexOf("/") + 1);
        if (fileName.length() == 0)
            return false;
        // Only the last folder segment is used as the album name; the leading user folder of the
        // key is ignored.
        String[] tokens = file_key.substring(0, file_key.length() - fileName.length() - 1).split("/");
        String albumName = tokens[tokens.length - 1];
        String fullPathS3 = mS3Path + "/" + albumName + "/" + fileName;
        final File file = new File(mLibrary.getPath() + "/" + albumName + "/" + fileName);
        File tmpFile;
        try
        {
            // The temp file is created before the checks below, so each early return deletes it.
            tmpFile = File.createTempFile(file.getName() + "_", ".tmp");
        } catch (IOException e)
        {
            Log.e("CloudUploader", "Failure to create temp file for downloading: " + e.getMessage());
            return false;
        }
        // With optimizeDownload set, a file missing locally is not downloaded.
        if (optimizeDownload && !file.exists())
        {
            tmpFile.delete();
            return false;
        }
        // The indicator folder is created here so the completion handler can write into it.
        File indicatorDir = new File(mLibrary.getPath() + "/" + albumName + "/" + ".uploaded");
        if (!indicatorDir.exists())
            indicatorDir.mkdirs();
        File indicatorFile = new File(indicatorDir.getAbsolutePath() + "/" + fileName);
        //check if we already have the latest version on the disk
        if (indicatorFile.exists())
        {
            // The indicator text is parsed as decimal milliseconds; unreadable text counts as 0,
            // which makes any remote time newer.
            try (FileReader reader = new FileReader(indicatorFile))
            {
                int numChars = (int) indicatorFile.length();
                char[] ary = new char[numChars];
                reader.read(ary);
                long lastModDateMillis = 0;
                try
                {
                    // A parse failure leaves 0, so the file is downloaded again.
                    lastModDateMillis = Long.parseLong(new String(ary, 0, numChars));
                } catch (Exception e)
                {
                }
                reader.close();
                // Without an expected date the indicator is read but does not stop the download.
                if (expectedLastModificationDate != null)
                {
                    long timestamp = expectedLastModificationDate.getTime();
                    // Example: local copy modified 5 hours ago gives 5.0, over 3, and is deleted;
                    // the equal times then return false below, so it is not downloaded again.
                    if (timestamp == lastModDateMillis && deletePolicy == DeleteLocalPolicy.DELETE_LOCAL_ONLY_OLD)
                    {
                        double diff = System.currentTimeMillis() - file.lastModified();
                        diff /= (1000.0 * 60.0 * 60.0);
                        if (diff > 3)
                        {
                            //delete file after 3 hours
                            Log.d("CloudSync", "local file matches S3, will be deleted:" + albumName + "/" + fileName);
                            file.delete();
                        }
                    }
                    // Equal or older remote times return false; only a strictly newer bucket time
                    // starts a download.
                    if (timestamp > lastModDateMillis)
                    {
                        Log.d("CloudSync", "local file outdated:" + fileName);
                    } else
                    {
                        tmpFile.delete();
                        return false;
                    }
                }
            } catch (Exception e)
            {
                Log.e("CloudSync", "Failure reading " + indicatorFile, e);
            }
        }
        // A download already queued for the same key is not started twice.
        List<TransferObserver> observers = mTransferUtility.getTransfersWithType(TransferType.DOWNLOAD);
        for (TransferObserver observer : observers)
        {
            if (observer.getKey().equals(fullPathS3))
            {
                tmpFile.delete();
                return false;
            }
        }

        Log.d("CloudSync", "s3 start download " + albumName + " " + fileName);
        // The temp file keeps a partly written transfer out of the album folder.
        mTransferUtility.download(BUCKET_NAME, fullPathS3, tmpFile, new TransferListener()
        {
            @Override
            public void onStateChanged(int id, TransferState state)
            {
                String albumIdent = albumName;
                if (state == TransferState.COMPLETED)
                {
                    Log.d("CloudSync", "s3 downloaded " + albumIdent + " " + fileName);
                    try
                    {
                        // Without an expected date the bucket time is fetched with a metadata
                        // request on a new thread, since it is a network call; otherwise the known
                        // time is written directly.
                        if (expectedLastModificationDate == null)
                        {
                            Thread t = new Thread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        ObjectMetadata metadata = mS3.getObjectMetadata(BUCKET_NAME, fullPathS3);
                                        indicatorFile.delete();
                                        FileOutputStream fos = new FileOutputStream(indicatorFile);
                                        fos.write(Long.toString(metadata.getLastModified().getTime()).getBytes());
                                        fos.close();
                                    } catch (Exception e)
                                    {
                                        Log.d("CloudSync", e.toString());
                                    }
                                }
                            });
                            t.setPriority(Thread.MAX_PRIORITY);
                            t.start();
                        } else
                        {
                            // The indicator is replaced before the file is copied into place.
                            indicatorFile.delete();
                            FileOutputStream fos = new FileOutputStream(indicatorFile);
                            fos.write(Long.toString(expectedLastModificationDate.getTime()).getBytes());
                            fos.close();
                        }
                    } catch (Exception e)
                    {
                        Log.d("CloudSync", e.toString());
                    }

                    // The copy runs only after the transfer completed, so the album file is
                    // untouched by a failed download.
                    if (!FileUtils.atomicCopyFile(tmpFile, file))
                    {
                        Log.e("CloudUploader", "Unable to copy file into destination");
                    }
                    tmpFile.delete();


                    // The full key matches the key uploadAlbum uses, and storing the new local
                    // time makes that pass treat the file as handled.
                    synchronized (mFilesLastModTime)
                    {
                        mFilesLastModTime.put(fullPathS3, file.lastModified());
                    }
                    // Transfer records are deleted under the TransferUtility lock, the same lock
                    // upload callbacks use.
                    synchronized (mTransferUtility)
                    {
                        mTransferUtility.deleteTransferRecord(id);
                    }

                    if (callback != null)
                    {
                        callback.afterDownload(file.getAbsolutePath(), true);
                    }
                } else if (state == TransferState.CANCELED || state == TransferState.FAILED || state == TransferState.WAITING_FOR_NETWORK)
                {
                    // WAITING_FOR_NETWORK is treated as failure too: the temp file and record are
                    // dropped and the callback reports false.
                    tmpFile.delete();
                    synchronized (mTransferUtility)
                    {
                        mTransferUtility.deleteTransferRecord(id);
                    }

                    if (callback != null)
                    {
                        callback.afterDownload(file.getAbsolutePath(), false);
                    }
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal)
            {
            }

            @Override
            public void onError(int id, Exception ex)
            {
                // Errors are only logged; the state callback decides cleanup and reporting.
                Log.d("CloudSync", ex.toString());
            }
        });
        return true;
    }

    /**
     * @param optimizeDownload - should check if already have it on the disk
     * @return - did start download
     */
    public boolean downloadFile(String file_key, Date expectedLastModificationDate, boolean optimizeDownload, final FileDownloadCallback callback)
    {
        // Public form without a delete policy, so local copies are never removed through it.
        return downloadFile(file_key, expectedLastModificationDate, optimizeDownload, DeleteLocalPolicy.DELETE_LOCAL_NO, callback);
    }

    /**
     * Blocks the calling thread until the download reports, then returns its success. When
     * downloadFile did not start a transfer, the callback is invoked here so any state is
     * consistent, and false is returned without waiting.
     */
    public boolean downloadFileSync(String file_key, Date expectedLastModificationDate, boolean optimizeDownload)
    {
        final Semaphore semaphore = new Semaphore(0);
        final class State
        {
            boolean success;
        }
        final State state = new State();

        FileDownloadCallback callback = new FileDownloadCallback()
        {
            // Makes sure the semaphore is released only once, even if the callback
            // is called more than once.
            private final AtomicBoolean executed = new AtomicBoolean(false);

            @Override
            public void afterDownload(String filename, boolean success)
            {
                if (executed.compareAndSet(false, true))
                {
                    state.success = success;
                    semaphore.release();
                }
            }
        };
        // The semaphore starts at zero, so the wait below lasts until the callback releases it
        // once.
        boolean downloadStarted = downloadFile(file_key, expectedLastModificationDate, optimizeDownload, callback);
        if (downloadStarted)
        {
            semaphore.acquireUninterruptibly();
            return state.success;
        } else
        {
            // The AtomicBoolean makes this call a no-op if downloadFile already reported failure.
            callback.afterDownload(file_key, false);
            return false;
        }
    }

    /**
     * Returns the names from files that exist as last key segments under the album's prefix;
     * without credentials or after an S3 error, returns what was found so far.
     */
    public ArrayList<String> filesExistsOnS3(ArrayList<String> files, String folderName)
    {
        ArrayList<String> filePresent = new ArrayList<>();
        if (mS3Path == null)
            return filePresent;
        try
        {
            String path = mS3Path + "/" + folderName + "/";
            final ListObjectsRequest listObjectsRequest = new ListObjectsRequest()
                    .withBucketName(BUCKET_NAME)
                    .withPrefix(path)
                    .withDelimiter(null)
                    .withMaxKeys(1000);
            ObjectListing result = null;
            while (true)
            {
                if (result == null)
                    result = mS3.listObjects(listObjectsRequest);
                else
                    result = mS3.listNextBatchOfObjects(result);
                if (result.getObjectSummaries() != null)
                {
                    for (S3ObjectSummary summary : result.getObjectSummaries())
                    {
                        // Only the last segment is compared, so a name matching in a nested folder
                        // also counts.
                        String[] ary = summary.getKey().split("/");
                        String name = ary[ary.length - 1];
                        if (files.contains(name))
                            filePresent.add(name);
                    }
                }
                if (!result.isTruncated())
                    break;
            }
        } catch (Exception e)
        {
        }
        return filePresent;
    }

    /**
     * The server formats the number for the given country code and returns it in "PhoneNumber".
     */
    public String formatPhoneNumber(String phone, String country) throws Exception
    {
        JSONObject json = Grease.executeCommand("api/user", "FormatPhoneNumber", "PhoneNumber", phone, "CountryCode", country);
        return json.getString("PhoneNumber");
    }

    /**
     * Asks the "zip" endpoint to package the quads' files and mail them; keys are "album
     * folder/file name" taken from each extracted path. Returns null on any failure.
     */
    public JSONObject generateDownloadZipURL(String albumName, List<AnnotatedQuad> quads, String userMail, String html, String subject)
    {
        JSONArray keys = new JSONArray();
        try
        {

            for (AnnotatedQuad quad : quads)
            {
                File f = new File(quad.getExtractedPath());
                // The key uses the file's parent folder name, matching the album level under the
                // user folder.
                keys.put(f.getParentFile().getName() + "/" + f.getName());
            }
            return Grease.executeCommand("zip", "ZipKeys", "Token", mUserToken, "Keys", keys, "AlbumId", albumName, "UserMail", userMail, "HTML", html, "Subject", subject);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Creates a share link after making sure the quads' files are in the bucket. It blocks until
     * PRIORITY_UPLOAD_DONE arrives, so it must run off the main thread, where
     * LocalBroadcastManager delivers to receivers. Album title and year come from the Album object
     * or, when none is given, from the metadata of the first quad's folder. Returns null on
     * interruption or any failure.
     */
    public JSONObject generateShare(Album album, AnnotatedQuad quads[], boolean returnURLInHTML)
    {
        ArrayList<File> filesToUpload = new ArrayList<>();
        JSONArray photos = new JSONArray();
        for (AnnotatedQuad quad : quads)
        {
            File f = new File(quad.getExtractedPath());
            filesToUpload.add(f);
            JSONObject metadata;
            try
            {
                metadata = (JSONObject)Library.NSObjectToJSON(quad.getMetadata());
            } catch (Exception e)
            {
                metadata = new JSONObject();
            }
            try
            {
                // "Key" tells the server which stored object each photo's metadata belongs to.
                metadata.put("Key", f.getParentFile().getName() + "/" + f.getName());
            } catch (Exception e)
            {

            }
            photos.put(metadata);
        }
        // Released by the receiver when the priority list empties.
        final Semaphore semaphore = new Semaphore(0);
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                semaphore.release();
            }
        };
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(Application.get());
        IntentFilter filter = new IntentFilter();
        filter.addAction(CloudUploader.BROADCAST_INTENT_PRIORITY_UPLOAD_DONE);
        // The receiver is registered before the files are added and checked, so an immediate done
        // broadcast is not missed.
        localBroadcastManager.registerReceiver(receiver, filter);
        // thumbnail true: the share waits for "_thumb2.jpg" versions where they exist.
        addPriorityUploads(filesToUpload, true);
        // An immediate check lets files that are already uploaded release the wait without waiting
        // a full uploader cycle.
        checkPriorityUploads();
        try
        {
            // The receiver is unregistered in finally whether the wait ends normally or by
            // interrupt.
            semaphore.acquire();
        } catch (InterruptedException e)
        {
            return null;
        } finally
        {
            localBroadcastManager.unregisterReceiver(receiver);
        }

        JSONObject execRes = new JSONObject();
        try
        {
            execRes.put("Command", "CreateShareURLWithMetadata");
            execRes.put("Photos", photos);
            JSONObject parameters = new JSONObject();

            String title;
            int from_year;

            // Without an Album the title and year are read from the folder metadata; a missing
            // "Year" gives 0, which is left out below.
            if (album == null)
            {
                NSDictionary metadata = Album.loadMetadata(new File(quads[0].getExtractedPath()).getParent());
                title = Album.getTitle(metadata);
                if (metadata.containsKey("Year"))
                    from_year = ((NSNumber)metadata.get("Year")).intValue();
                else
                    from_year = 0;
            } else
            {

                title = album.getTitle();
                from_year = album.fromYear();
            }
            if (title != null)
                parameters.put("TITLE", title);
            if (from_year > 0)
                parameters.put("YEAR", from_year);
            execRes.put("Metadata", parameters);
            execRes.put("ReturnHTML", returnURLInHTML);
            // In read-only mode the share is created with the family share token.
            if (Application.get().isReadOnly())
            {
                String familyToken = Library.getDefaultUserPrefs(PREFS_NAMESPACE).getString("FamilyShareToken", "");
                JSONObject json = new JSONObject();
                json.put("Photos", photos);
                json.put("Metadata", parameters);
                json.put("Command", "CreateShare");
                return Grease.executeCommandWithToken("api/share", json, familyToken);
            } else
                return Grease.executeCommand("api/share", "CreateShare", "Photos", photos, "Metadata", parameters);
        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * True only when the response "Status" is "OK", compared ignoring case; any exception gives
     * false.
     */
    public boolean generateSlideshow(JSONArray photos)
    {
        try
        {
            JSONObject execRes = Grease.executeCommand("api/slideshows", "CreateSlideshow", "Photos", photos);
            return execRes.optString("Status", "").equalsIgnoreCase("OK");
        } catch (Exception e)
        {
            return false;
        }
    }

    public String getAppName()
    {
        return Application.getInternalAppName();
    }

    /**
     * Cache reads take the same lock as the writers in loadAndCacheIcon and refreshTopCards.
     */
    public Bitmap getCachedBitmap(String name)
    {
        synchronized (mBitmapsCache)
        {
            return mBitmapsCache.get(name);
        }
    }

    public File getCachedGif(String name)
    {
        synchronized (mGifCache)
        {
            return mGifCache.get(name);
        }
    }

    /**
     * The returned array is the live cache object; refreshTopCards swaps in a new one rather than
     * changing it.
     */
    public JSONArray getCachedTopCards()
    {
        return mCachedTopCards;
    }

    /**
     * The same mutable object is returned each time, so renewed keys reach the client without a
     * new provider.
     */
    @Override
    public AWSCredentials getCredentials()
    {
        return mCredentials;
    }

    public String getInstallAttribution()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("AppsFlyerCampaign", null);
    }

    /**
     * Returns the last card of the cache, or null when there is none.
     */
    public JSONObject getNextTopCard()
    {
        if (mCachedTopCards == null || mCachedTopCards.length() == 0)
            return null;
        try
        {
            JSONObject card = mCachedTopCards.getJSONObject(mCachedTopCards.length() - 1);
            return card;
        } catch (Exception e)
        {
            return null;
        }
    }

    public JSONArray getNotifications()
    {
        return mCachedNotifications;
    }

    /**
     * Summarizes queued uploads as JSON: bytes left across all uploads, and a count of full-size
     * JPEG files pending, total and per album. Keys are split as "user/album/file". An empty
     * status serializes as "{}", which upload() treats as done. Example: "u1/album_1/a.jpg" with
     * 500 of 2000 bytes sent and "u1/album_1/a_thumb.jpg" with 0 of 100 give BytesLeft 1600,
     * PendingUploads 1 and Albums {"album_1":1}.
     */
    public JSONObject getUploadStatus()
    {
        JSONObject status = new JSONObject();
        JSONObject albumsCount = new JSONObject();
        try
        {
            List<TransferObserver> observers = mTransferUtility.getTransfersWithType(TransferType.UPLOAD);
            long totalBytesLeft = 0;
            long totalShots = 0;
            for (TransferObserver observer : observers)
            {
                String s3Path = observer.getKey();
                // Segment 1 is the album folder and segment 2 the file name.
                String[] ary = s3Path.split("/");
                String albumName = ary[1];
                String fileName = ary[2].toLowerCase();

                // The extension test is done on the lowercased name, so ".JPG" counts too; names
                // containing "thumb" are left out of the counts.
                if (fileName.endsWith(".jpg") && !fileName.contains("thumb"))
                {
                    int albumArticles = 0;
                    if (!albumsCount.isNull(albumName))
                        albumArticles = albumsCount.getInt(albumName);
                    albumsCount.put(albumName, albumArticles + 1);
                    ++totalShots;
                }
                // Bytes left are summed for every upload, thumbnails included.
                totalBytesLeft += (observer.getBytesTotal() - observer.getBytesTransferred());
            }
            if (totalBytesLeft > 0)
                status.put("BytesLeft", totalBytesLeft);
            if (totalShots > 0)
                status.put("PendingUploads", totalShots);
            if (albumsCount.length() > 0)
                status.put("Albums", albumsCount);
            // Keys are added only when non-zero or true, so an idle uploader yields "{}".
            if (mSyncInProgress)
                status.put("SyncInProgress", true);
            synchronized (mAlbumsInSync)
            {
                if (mAlbumsInSync.size() > 0)
                {
                    JSONArray syncAlbums = new JSONArray(mAlbumsInSync);
                    status.put("AlbumsInSync", syncAlbums);
                }
            }
        } catch (Exception e)
        {
        }
        return status;
    }

    public String getUserId()
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getString("UserId", null);
    }

    /**
     * Returns true if there are push notifications and not just top card.
     */
    public boolean hasNotifications()
    {
        // Returns true at the first "Push" notification; a JSON error ends the scan with false.
        int len = mCachedNotifications != null ? mCachedNotifications.length() : 0;
        for (int i = 0; i < len; i++)
        {
            try
            {
                String notif_type = mCachedNotifications.getJSONObject(i).getString("NotifType");
                if ("Push".equalsIgnoreCase(notif_type))
                    return true;
            }
            catch (JSONException e)
            {
                Log.w("CloudUploader", "Exception parsing notifications " + e.getMessage());
                break;
            }
        }
        return false;
    }

    public boolean isBackupBillingIssue()
    {
        if (!isLoggedIn())
            return false;
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getInt("BackupIsInBillingRetry", 0) == 1;
    }

    public boolean isDownloading()
    {
        return (mTransferUtility.getTransfersWithType(TransferType.DOWNLOAD)).size() > 0;
    }

    public boolean isFreeTrial()
    {
        if (!isLoggedIn())
            return false;
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        return prefs.getInt("BackupIsTrial", 0) == 1;
    }

    /**
     * Looks up the same id space as markNotificationAsRead, so push ids and top card identifiers
     * both work.
     */
    public boolean isNotificationRead(JSONObject notif)
    {
        String notif_id = getIdFromNotificationJson(notif);
        return mReadNotifications.contains(notif_id);
    }

    public Promise<Boolean> loadAndCacheIcon(String icon)
    {
        Promise<Boolean> result = Promise.dummyPromise();
        Promise.runAsync(new Promise.ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                boolean success = false;

                // Non-HTTP icons are not fetched and report false.
                if (icon.startsWith("https://") || icon.startsWith("http://"))
                {
                    // GIF files are kept only from API 28 on; earlier versions load the URL as a
                    // bitmap.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && icon.endsWith(".gif"))
                    {
                        File gifFile = UIUtils.getFileFromUrl(new URL(icon));
                        if (gifFile != null)
                        {
                            synchronized (mGifCache)
                            {
                                mGifCache.put(icon, gifFile);
                            }
                            success = true;
                        }
                        else
                        {
                            // A failed fetch removes any old entry so a stale icon is not shown.
                            synchronized (mGifCache)
                            {
                                mGifCache.remove(icon);
                            }
                        }
                    }
                    else
                    {
                        Bitmap bitmap = UIUtils.getBitmapFromURL(icon);
                        if (bitmap != null)
                        {
                            synchronized (mBitmapsCache)
                            {
                                mBitmapsCache.put(icon, bitmap);
                            }
                            success = true;
                        }
                        else
                        {
                            synchronized (mBitmapsCache)
                            {
                                mBitmapsCache.remove(icon);
                            }
                        }
                    }
                }
                Boolean finalSuccess = success;
                // The promise finishes on the main thread so listeners can touch views.
                Promise.inMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        result.finish(finalSuccess);
                    }
                });
            }
        });
        return result;
    }

    /**
     * Signs out and starts a new anonymous account. All transfers are cancelled, the busy flag is
     * taken so the uploader steps aside, token, folder and cache are cleared, both pref namespaces
     * are wiped, album folders are deleted, and renewCredentials creates a new account because no
     * token is stored. Exceptions are only logged.
     */
    public void logout()
    {
        try
        {
            // Transfers are cancelled first so no callback writes indicators into folders that are
            // about to be deleted.
            mTransferUtility.cancelAllWithType(TransferType.ANY);
            // While transfers are still waiting or running, the inner loop waits for any uploader
            // pass in progress to finish.
            while (mTransferUtility.getTransfersWithTypeAndState(TransferType.ANY, TransferState.WAITING).size() > 0 || mTransferUtility.getTransfersWithTypeAndState(TransferType.ANY, TransferState.IN_PROGRESS).size() > 0)
            {
                while (mDoingUpload)
                    Thread.sleep(100);
            }
            // Holding the flag keeps upload() returning early until the new account is ready.
            mDoingUpload = true;
            mUserToken = null;
            mS3Path = null;
            synchronized (mFilesLastModTime)
            {
                mFilesLastModTime.clear();
            }
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            // Both namespaces are wiped; the default one gets a fresh "FirstLaunchDate" as its
            // only value.
            prefs.clear();
            prefs.flush();
            prefs = Library.getDefaultUserPrefs();
            prefs.clear();
            prefs.put("FirstLaunchDate", iOSTime.getTimestamp());
            prefs.flush();
            // Removes album folders ("album_...") and folders whose names start with "shared|".
            File[] files = mLibrary.getPath().listFiles(new FileFilter()
            {
                @Override
                public boolean accept(File f)
                {
                    return f.getName().startsWith("album_") || f.getName().startsWith("shared|");
                }
            });
            for (File f : files)
            {
                FileUtils.deleteFile(f, false);
            }

            // With "Token" removed this takes the CreateUser branch and stores the new account's
            // token and id.
            renewCredentials();
            mDoingUpload = false;
            broadcast(BROADCAST_INTENT_GLOBAL_SYNC_END, "");
        } catch (Exception e)
        {
            Log.d("CloudSync", e.toString());
        }
    }

    /**
     * Marks every cached notification read locally, newest index first, and sends only the push
     * ids to the server; top card ids stay local.
     */
    public void markAllNotificationsAsRead()
    {
        try
        {
            int len = mCachedNotifications.length();
            List<String> push_ids = new LinkedList<>();
            for (int i = len - 1; i >= 0; i--)
            {
                JSONObject json = mCachedNotifications.getJSONObject(i);
                String notif_id = getIdFromNotificationJson(json);
                mReadNotifications.add(notif_id);
                // Only entries of type "Push" are sent to the server.
                if ("Push".equalsIgnoreCase(json.optString("NotifType")))
                    push_ids.add(notif_id);
            }
            // Calls the two-argument form with markOnServer true.
            markNotificationAsRead(push_ids.toArray(new String[0]));
        }
        catch (JSONException e)
        {
            Log.w("CloudUploader", "Unable to clear all notifications " + e.getMessage());
        }
    }

    /**
     * Adds the non-null ids to the read set at once; with markOnServer set, a new thread sends
     * them with "UpdateNotifs" and then broadcasts NOTIFICATION_UPDATE, also when the request
     * failed.
     */
    public void markNotificationAsRead(final boolean markOnServer, final String... ids)
    {
        final JSONArray ids_json = new JSONArray();
        for (String id : ids)
        {
            if (id != null)
            {
                mReadNotifications.add(id);
                ids_json.put(id);
            }
        }
        // The server update runs on its own thread because Grease calls block.
        if (markOnServer)
        {
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        Grease.executeCommand("api/v2/user", "UpdateNotifs", "Notifs", ids_json);
                    }
                    catch (Exception e)
                    {
                        Log.w("CloudUploader", "Unable to mark notification " + ids_json + " as read: "
                                + e.getMessage());
                        e.printStackTrace();
                    }
                    // The update broadcast follows the request whatever its outcome, so listeners
                    // refresh from the local read set.
                    Context context = Application.get();
                    Intent intent = new Intent(BROADCAST_INTENT_NOTIFICATION_UPDATE);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            });
            t.start();
        }
    }

    /**
     * Same as the two-argument form with markOnServer true.
     */
    public void markNotificationAsRead(String... ids)
    {
        markNotificationAsRead(true, ids);
    }

    /**
     * With a token, pushes user details and then "SyncUserStats" on a new thread; failures are
     * only logged.
     */
    public void onActivityPause()
    {
        if (mUserToken == null)
            return;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                updateUserDetails(null);
                try
                {
                    Grease.executeCommand("api/v2/user", "SyncUserStats");
                } catch (Exception e)
                {
                    Log.d("CloudSync", "Grease exception:" + e.toString());
                }
                Log.d("CloudSync", "done sync user");
            }
        }).start();
    }

    /**
     * Schedules a fresh sync and rescan when more than 120 iOSTime timestamp units have passed
     * since the last one, and asks for a credential renewal when requested.
     */
    public void onActivityResume(boolean renewCredentials)
    {
        // Example: last rescan at 1000 and now 1121 gives 121, over 120, so the timer resets and a
        // sync is requested.
        if (iOSTime.getTimestamp() - mTimeSinceLastSync > 120)
        {
            mTimeSinceLastSync = iOSTime.getTimestamp();
            mNeedSync = isLoggedIn();
            if (Application.get().isReadOnly())
                mNeedSync = Library.getDefaultUserPrefs(PREFS_NAMESPACE).contains("FamilyShareToken");
            synchronized (mFilesLastModTime)
            {
                mFilesLastModTime.clear();
            }
        }
        // The uploader thread sees the flag on its next pass and renews.
        if (renewCredentials)
            mNeedRenewCredenetials = true;
    }

    /**
     * Runs sync on the calling thread unless one is already running, then polls every 100 ms until
     * no download is waiting or running; exceptions are swallowed.
     */
    public void performFamilyShareSync()
    {
        try
        {
            // The check and the sync are not atomic, so two callers may start syncs close
            // together.
            if (!mSyncInProgress)
                sync();
            while (mTransferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferState.WAITING).size() > 0 || mTransferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferState.IN_PROGRESS).size() > 0)
            {
                Thread.sleep(100);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Fetches notifications in the background, keeps those not marked read, and broadcasts
     * NOTIFICATION_UPDATE on the main thread.
     */
    public void pullNotificationsFromServer()
    {
        Promise.runAsync(new Promise.ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                JSONObject res = Grease.executeCommand("api/topcard", "PullNotifs");
                mCachedNotifications = new JSONArray();
                JSONArray notifs = res.getJSONArray("Notifs");
                int len = notifs.length();
                for (int i = 0; i < len; i++)
                {
                    JSONObject notif = notifs.getJSONObject(i);
                    // Read ids come from the in-memory set, so notifications marked read earlier
                    // in this process are filtered out.
                    if (!mReadNotifications.contains(getIdFromNotificationJson(notif)))
                        mCachedNotifications.put(notif);
                }
                Promise.inMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        LocalBroadcastManager.getInstance(Application.get()).sendBroadcast(new Intent(BROADCAST_INTENT_NOTIFICATION_UPDATE));
                    }
                });
            }
        });
    }

    /**
     * Redeems a coupon and applies its effect by "Type", then stores the code and fetches a logo
     * in the background. Returns the type, or an empty string when the response has no "Coupon". A
     * logged-in, non-expired user only has the code validated, and the call then throws a
     * GreaseException with code 200 and reason ALREADY_SUBSCRIBED.
     */
    public String redeemCoupon(final String code) throws Exception
    {
        // A failing validation throws before the ALREADY_SUBSCRIBED exception, so callers see the
        // server error instead.
        if (isLoggedIn() && !isExpired())
        {
            // an active subscription only validates the coupon
            Grease.executeCommand("api/coupons", "CheckCoupon", "Code", code);
            throw new Grease.GreaseException("Already subscribed", 200,
                    new JSONObject("{ \"Details\" : { \"Reason\" : \"ALREADY_SUBSCRIBED\" } }"));
        }
        // Grease errors from the redemption propagate to the caller.
        JSONObject res = Grease.executeCommand("api/coupons", "RedeemCoupon", "Code", code);
        String type = "";
        if (res.has("Coupon"))
        {
            JSONObject coupon = res.getJSONObject("Coupon");
            type = coupon.getString("Type");
            // ShowBenefits 0 stores "NoShowBenefits" in the default namespace.
            if (coupon.has("ShowBenefits") && coupon.getInt("ShowBenefits") == 0)
            {
                UserPrefs prefs = Library.getDefaultUserPrefs();
                prefs.put("NoShowBenefits", 1);
                prefs.flush();
            }
            if (type.equalsIgnoreCase("DISCOUNT"))
            {
                UserPrefs prefs = Library.getDefaultUserPrefs();
                prefs.put("SpecialPlan", 1);
                prefs.flush();
            }
            // UNLOCK_FOREVER writes "Upgraded" to both stores, the SharedPreferences one only
            // outside the mini app, then broadcasts so listeners refresh.
            if (type.equalsIgnoreCase("UNLOCK_FOREVER"))
            {
                UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
                prefs.put("Upgraded", 1L);
                prefs.flush();
                if (!Application.get().isMiniApp())
                {
                    SharedPreferences.Editor editor = Application.get().getSharedPreferences(PREFS_NAMESPACE, Context.MODE_PRIVATE).edit();
                    editor.putLong("Upgraded", 1L);
                    editor.apply();
                }
                broadcast(BROADCAST_INTENT_GLOBAL_SYNC_END, "");
            }
            // UNLOCK_ONCE unlocks for 7 days through the stored expiry.
            if (type.equalsIgnoreCase("UNLOCK_ONCE"))
                updateUserUnlockOnce(7);
            if (type.equalsIgnoreCase("FREE_TRIAL_YEAR"))
            {
                UserPrefs prefs = Library.getDefaultUserPrefs();
                prefs.put("FreeTrialYear", 1);
                prefs.flush();
            }
            // Matched by substring, so "FREE_SUBSCRIPTION_2_YEAR" and plain "FREE_SUBSCRIPTION"
            // both enter; the plan SKU becomes "COUPON_" plus the uppercased code.
            if (type.contains("FREE_SUBSCRIPTION"))
            {
                updateUserPlan("{ \"productId\" : \"COUPON_" + code.toUpperCase() + "\" }");
                // Example: "FREE_SUBSCRIPTION_2_YEAR" leaves "2"; plain "FREE_SUBSCRIPTION" leaves
                // text that does not parse, so years stays 1.
                String yearsStr = type.replace("FREE_SUBSCRIPTION_", "").replace("_YEAR", "");
                int years = 1;
                try
                {
                    years = Integer.parseInt(yearsStr);
                } catch (Exception e)
                {
                }
                // Zero or negative years are raised to 1.
                if (years <= 0)
                    years = 1;
                // Years are counted as 365 days of 86400 seconds; 2 years add 63072000 seconds to
                // the current iOSTime.
                double expireDate = iOSTime.getTimestampDouble() + years * (365 * 86400.0);
                JSONObject userDetails = new JSONObject();
                userDetails.put("BackupExpireDate_secs", expireDate);
                updateUserDetailsAsync(userDetails);
            }
            // The code is stored uppercased in the default namespace, where getUserDictionary
            // reads "CouponCode".
            UserPrefs prefs = Library.getDefaultUserPrefs();
            prefs.put("CouponCode", code.toUpperCase());
            prefs.flush();
            // The logo is saved as "<code lowercased>.png" in the library folder and NEW_LOGO is
            // broadcast; any failure is swallowed without a broadcast.
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        File logoFile = new File(mLibrary.getPath(), String.format("%s.png", code.toLowerCase()));
                        String logoUrl = String.format("https://cdn.example/logos/%s.png", code.toLowerCase());
                        try (InputStream is = new URL(logoUrl).openConnection().getInputStream();
                             OutputStream os = new FileOutputStream(logoFile))
                        {
                            byte[] buffer = new byte[1024];
                            int read;
                            while ((read = is.read(buffer)) != -1)
                                os.write(buffer, 0, read);
                        }
                        broadcast(BROADCAST_INTENT_NEW_LOGO, "");
                    } catch (Exception e)
                    {
                    }
                }
            }).start();
        }
        return type;
    }

    /**
     * Credentials are replaced by renewCredentials, so the provider's refresh hook does nothing.
     */
    @Override
    public void refresh()
    {
    }

    /**
     * Refreshes the top card feed: the URLs already cached are taken on the calling thread, the
     * feed is pulled in the background, read cards are dropped, and icons not yet cached are
     * fetched. Cards and new icons are applied together on the main thread, and the promise
     * finishes with null.
     */
    public <R> Promise<R> refreshTopCards()
    {
        // Snapshotted under the cache locks so the background loop can test URLs without locking.
        Set<String> cached_urls = new HashSet<>();
        synchronized (mBitmapsCache)
        {
            if (mBitmapsCache != null && !mBitmapsCache.isEmpty())
            {
                cached_urls.addAll(mBitmapsCache.keySet());
            }
        }
        synchronized (mGifCache)
        {
            if (mGifCache != null && !mGifCache.isEmpty())
            {
                cached_urls.addAll(mGifCache.keySet());
            }
        }

        Promise<R> result = Promise.dummyPromise();
        // Any exception in the background part leaves the cached cards and the promise as they
        // were.
        Promise.runAsync(new Promise.ThrowingRunnable()
        {
            @Override
            public void run() throws Throwable
            {
                JSONObject res = Grease.executeCommand("api/topcard", "PullTopCardFeed");
                JSONArray arr = res.getJSONArray("TopCards");
                HashMap<String, Bitmap> new_bitmaps = new HashMap<>();
                HashMap<String, File> new_gifs = new HashMap<>();
                JSONArray unreadCards = new JSONArray();
                for (int i = 0; i < arr.length(); ++i)
                {
                    JSONObject card = arr.getJSONObject(i);
                    String card_id = card.getString("Identifier");
                    // Cards whose identifier is in the read set are neither kept nor have their
                    // icons fetched.
                    if (mReadNotifications.contains(card_id))
                        continue;
                    unreadCards.put(card);
                    String icon = card.getString("Icon");
                    // Icons cached before this call are not fetched again.
                    if (cached_urls.contains(icon))
                        continue;

                    if (icon.startsWith("https://") || icon.startsWith("http://"))
                    {
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P && icon.endsWith(".gif"))
                        {
                            File gifFile = UIUtils.getFileFromUrl(new URL(icon));
                            if (gifFile != null)
                            {
                                new_gifs.put(icon, gifFile);
                            }
                            else
                            {
                                new_gifs.remove(icon);
                            }
                        }
                        else
                        {
                            Bitmap bitmap = UIUtils.getBitmapFromURL(icon);
                            if (bitmap != null)
                            {
                                new_bitmaps.put(icon, bitmap);
                            }
                            else
                            {
                                new_bitmaps.remove(icon);
                            }
                        }
                    }
                }

                // The cards and both caches are updated on the main thread, so readers there see
                // cards and icons change together.
                Promise.inMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mCachedTopCards = unreadCards;
                        synchronized (mBitmapsCache)
                        {
                            mBitmapsCache.putAll(new_bitmaps);
                        }
                        synchronized (mGifCache)
                        {
                            mGifCache.putAll(new_gifs);
                        }
                        result.finish(null);
                    }
                });
            }
        });
        return result;
    }

    /**
     * Sends the push token from a new thread; errors are only logged.
     */
    public void registerFCMToken(final String Token)
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    Grease.executeCommand("api/push", "RegisterFCMToken", "Token", Token);
                } catch (Exception e)
                {
                    Log.d("CloudSync", "RegisterFCMToken error: " + e.toString());
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Sends the sign-in token from a new thread; the mini app also sends its internal app name.
     */
    public void registerGoogleToken(final String googleToken)
    {
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if (Application.get().isMiniApp())
                        Grease.executeCommand("api/v2/user", "RegisterGoogleToken", "GoogleIDToken", googleToken, "AppName", Application.getInternalAppName());
                    else
                        Grease.executeCommand("api/v2/user", "RegisterGoogleToken", "GoogleIDToken", googleToken);
                } catch (Exception e)
                {
                    Log.d("CloudSync", "RegisterGoogleToken error: " + e.toString());
                }
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Asks the server to text a verification code and returns the formatted number it used; code
     * 103 gives null and other errors propagate.
     */
    public String requestOTP(String phoneNumber, String countryCode) throws Exception
    {
        try
        {
            JSONObject temp = Grease.executeCommand("api/user", "RequestOtp", "PhoneNumber", phoneNumber, "CountryCode", countryCode, "Text", StringsLocalizer.Localize("Your account verification code is: %d"));
            if (temp == null)
                return null;
            return temp.getString("PhoneNumber");
        } catch (Grease.GreaseException e)
        {
            if (e.getCode() == 103)
                return null;
            throw e;
        }
    }

    /**
     * Requests a mail verification code: code 103 maps to OTP_USER_NOT_FOUND, 114 to
     * OTP_MAIL_BELONGS_TO_DIFFERENT_APP, and other errors propagate.
     */
    public OTPResult requestOTPByMail(String userMail) throws Exception
    {
        try
        {
            Grease.executeCommand("api/v2/user", "RequestEmailOtp", "UserMail", userMail, "Text", StringsLocalizer.Localize("Your account verification code is: %d"));
            return OTPResult.OTP_OK;
        } catch (Grease.GreaseException e)
        {
            if (e.getCode() == 103)
                return OTPResult.OTP_USER_NOT_FOUND;
            if (e.getCode() == 114)
                return OTPResult.OTP_MAIL_BELONGS_TO_DIFFERENT_APP;
            throw e;
        }
    }

    /**
     * Picked up by the uploader's next pass, once no uploads are queued.
     */
    public void requestSync()
    {
        mNeedSync = true;
    }

    /**
     * True when the server returned any response object; failures are logged and give false.
     */
    public boolean sendPortalLink()
    {
        try
        {
            JSONObject json = Grease.executeCommand("api/portal-link", "SendPortalLink");
            if (json != null)
                return true;
        } catch (Exception e)
        {
            Log.e("CloudSync", e.getLocalizedMessage());
        }
        return false;
    }

    public void setInstallAttribution(String install_attribution)
    {
        setInstallAttribution(install_attribution, "AppsFlyerCampaign");
    }

    /**
     * Logs every non-null attribution, but stores it only when the key is not set yet, so the
     * first value wins. A new value is then pushed with the user details, and after 4 seconds the
     * remote variables are refreshed on the same background thread.
     */
    public void setInstallAttribution(String install_attribution, String key)
    {
        if (install_attribution == null)
            return;
        EventLogger.logEvent("INSTALL_ATTRIBUTION", "Value", install_attribution);
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        // hasKey guards the write, so later attributions for the same key are logged but not
        // stored.
        if (!prefs.hasKey(key))
        {
            prefs.put(key, install_attribution);
            prefs.flush();
            // The 4-second pause separates the details update from the remote variable request.
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        updateUserDetails(null);
                        Thread.sleep(4 * 1000);
                        refreshABTests();
                    } catch (Exception e)
                    {

                    }
                }
            });
            t.start();
        }
    }

    public void setUserPhoto(String photoURL)
    {
        UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
        prefs.put("UserFBPhoto", photoURL);
    }

    /**
     * Changes the account mail after lowercasing it; the local pref changes only after the server
     * accepts. For code 104, the "LoginMethods" of the existing account pick the result; other
     * codes propagate.
     */
    public ChangeMailResult tryChangeUserMail(String newMail) throws Exception
    {
        newMail = newMail.toLowerCase();
        try
        {
            JSONObject json = new JSONObject();
            json.put("UserMail", newMail);
            Log.d("CloudSync", "try to change mail to:" + newMail);
            Grease.executeCommand("api/v2/user", "UpdateUser", "User", json);
            // Written without a flush.
            Library.getDefaultUserPrefs(PREFS_NAMESPACE).put("UserMail", newMail);
            return ChangeMailResult.OK;

        } catch (Grease.GreaseException e)
        {
            // Example: code 104 with LoginMethods ["Password"] gives MAIL_EXISTS_WITH_PASSWORD;
            // with no LoginMethods it gives MAIL_EXISTS_NO_PASSWORD.
            if (e.getCode() == 104)
            {
                Log.d("CloudSync", "error code 104");
                if (!e.getResJSON().getJSONObject("Details").isNull("LoginMethods"))
                {
                    JSONArray reasons = e.getResJSON().getJSONObject("Details").getJSONArray("LoginMethods");
                    String reason_str = reasons.toString();
                    // Matched as substrings of the array's JSON text.
                    if (reason_str.contains("Password"))
                        return ChangeMailResult.MAIL_EXISTS_WITH_PASSWORD;
                    else if (reason_str.contains("FBBusinessToken"))
                        return ChangeMailResult.MAIL_ASSOCIATED_WITH_FB;
                }
                return ChangeMailResult.MAIL_EXISTS_NO_PASSWORD;
            } else
                throw e;
        }
    }

    /**
     * Changes the phone number; codes 112 or 104 whose LoginMethods mention "PhoneNumber" give
     * PHONE_EXISTS, and every other error propagates.
     */
    public ChangePhoneResult tryChangeUserPhone(String newPhone) throws Exception
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("PhoneNumber", newPhone);
            Log.d("CloudSync", "try to change phone to:" + newPhone);
            Grease.executeCommand("api/v2/user", "UpdateUser", "User", json);
            Library.getDefaultUserPrefs(PREFS_NAMESPACE).put("UserPhone", newPhone);
            return ChangePhoneResult.OK;
        } catch (Grease.GreaseException e)
        {
            // A 112 or 104 without "PhoneNumber" in its methods falls through to the rethrow.
            if (e.getCode() == 112 || e.getCode() == 104)
            {
                Log.d("CloudSync", "error code " + e.getCode());
                if (!e.getResJSON().getJSONObject("Details").isNull("LoginMethods"))
                {
                    JSONArray reasons = e.getResJSON().getJSONObject("Details").getJSONArray("LoginMethods");
                    String reason_str = reasons.toString();
                    if (reason_str.contains("PhoneNumber"))
                        return ChangePhoneResult.PHONE_EXISTS;
                }
            }
            throw e;
        }
    }

    /**
     * Exchanges a family share PIN for a token of the shared account and stores its token, user id
     * and user record, then installs its credentials, so mS3Path points at the shared account's
     * folder. Codes 102 and 107 read from the error JSON give LOGIN_ERROR_EXPIRED, code 108 gives
     * LOGIN_ERROR_BAD_PASSWORD, and other errors propagate.
     */
    public LoginResult tryFamilyShareLogin(String familyPin, JSONObject outData) throws Exception
    {
        try
        {
            JSONObject res = Grease.executeCommand("api/fs/v2/user", "CreateFamilyShareAccessToken", "FamilySharePin", familyPin);

            JSONObject token = res.getJSONObject("AccessToken");
            String newToken = token.getString("Token");
            String userId = res.getJSONObject("User").getString("UserId");
            Log.d("CloudSync", "got token for userId:" + userId);
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            prefs.put("FamilyShareToken", newToken);
            prefs.put("FamilyShareUserId", userId);
            if (!res.isNull("User"))
                prefs.put("FamilyShareBaseUser", res.getJSONObject("User"));

            // afterGotNewCredentials reads "FamilyShareUserId" from prefs, which was set just
            // above.
            afterGotNewCredentials(res.getJSONObject("Credentials"));

        } catch (Grease.GreaseException e)
        {
            // Codes 102 and 107 are read from the error JSON's "Code" field; 108 from the
            // exception's code.
            JSONObject reason = e.getResJSON();
            if (reason.getInt("Code") == 102)
                return LoginResult.LOGIN_ERROR_EXPIRED;
            if (reason.getInt("Code") == 107)
                return LoginResult.LOGIN_ERROR_EXPIRED;
            if (e.getCode() == 108)
                return LoginResult.LOGIN_ERROR_BAD_PASSWORD;

            throw e;
        }
        return LoginResult.LOGIN_OK;
    }

    /**
     * Logs in with whichever credential pairs are given and switches the device to that account.
     * After a successful CreateAccessToken call it takes the busy flag, cancels all transfers,
     * drops upload indicators when the account changes, installs the new token and credentials,
     * writes the user record, applies any purchase data, and runs a full sync on this thread
     * before releasing the flag. Server errors are mapped to LoginResult values; unmapped ones
     * propagate.
     */
    public LoginResult tryLogin(String mail, String password, String fbToken, String googleToken,
                                String phoneNumber, String otp,
                                String googlePlayPurchaseData, JSONObject outData, JSONObject existingCredentials) throws Exception
    {
        try
        {
            JSONObject credentials = new JSONObject();
            // Mail with password, phone with code, mail with code, and the two sign-in tokens may
            // all be combined in one request.
            if (mail != null && password != null)
            {
                credentials.put("UserMail", mail);
                credentials.put("Password", password);
                Log.d("CloudSync", "try to login to:" + mail);
            }

            // Phone with a code takes precedence over mail with a code.
            if (phoneNumber != null && otp != null)
            {
                credentials.put("PhoneNumber", phoneNumber);
                credentials.put("OTP", otp);
                Log.d("CloudSync", "try to login to:" + mail);
            }
            else if (mail != null && otp != null)
            {
                credentials.put("UserMail", mail);
                credentials.put("OTP", otp);
                Log.d("CloudSync", "try to login to:" + mail);
            }

            // The "FBBusinessToken" key is sent as given.
            if (fbToken != null)
            {
                credentials.put("FBBusinessToken", fbToken);
                Log.d("CloudSync", "try to login to FB");
            }

            if (googleToken != null)
            {
                credentials.put("GoogleIDToken", googleToken);
                if (Application.get().isMiniApp())
                    credentials.put("AppName", Application.getInternalAppName());
                Log.d("CloudSync", "try to login to Google");
            }

            EventLogger.flushToFirebase();
            JSONObject res;
            try
            {
                // Existing credentials, such as the stored "OldAccountInfo" record, add the
                // purchase identifiers and name the account to log into.
                if (existingCredentials != null)
                {
                    credentials.put("BackupIdentifier", existingCredentials.getString("BackupIdentifier"));
                    credentials.put("BackupOrgPurchaseDate", existingCredentials.getLong("BackupOrgPurchaseDate"));
                    res = Grease.executeCommand("api/v2/user", "CreateAccessToken", "Credentials", credentials, "UserId", existingCredentials.getString("UserId"));
                } else
                    res = Grease.executeCommand("api/v2/user", "CreateAccessToken", "Credentials", credentials);
            } catch (Grease.GreaseException e)
            {
                JSONObject reason = e.getResJSON();
                // Code 102 is refined by the blocked status and the credential type; a 102 with
                // neither falls to the outer catch and becomes LOGIN_ERROR_BAD_OTP or
                // LOGIN_ERROR_UNKNOWN_GOOGLE_ID.
                if (reason.getInt("Code") == 102)
                {
                    if (reason.getJSONObject("Details").getString("Status").equals("USER_BLOCKED"))
                    {
                        return LoginResult.LOGIN_ERROR_BLOCKED;
                    } else if (credentials.has("Password"))
                        return LoginResult.LOGIN_ERROR_BAD_PASSWORD;
                    else if (credentials.has("OTP"))
                        return LoginResult.LOGIN_ERROR_BAD_OTP;
                }
                throw e;
            }
            //don't update user details yet if googlePlayPurchaseData != null
            if (googlePlayPurchaseData == null && res != null)
            {
                // outData receives the user record only when no purchase data was given.
                if (!res.isNull("User"))
                {
                    JSONObject userDetails = res.getJSONObject("User");
                    try
                    {
                        if (outData != null)
                        {
                            outData.put("User", userDetails);
                        }
                    } catch (Exception e)
                    {
                    }
                }
            }
            // Waits in 100 ms steps until the flag can be claimed, so no uploader pass or logout
            // overlaps the account switch.
            while (true)
            {
                synchronized (this)
                {
                    if (!mDoingUpload)
                    {
                        mDoingUpload = true;
                        break;
                    }
                }
                Thread.sleep(100);
            }
            // Cancels everything and waits until no transfer is waiting or running, so no callback
            // writes state for the previous account.
            mTransferUtility.cancelAllWithType(TransferType.ANY);
            while (mTransferUtility.getTransfersWithTypeAndState(TransferType.ANY, TransferState.WAITING).size() > 0 || mTransferUtility.getTransfersWithTypeAndState(TransferType.ANY, TransferState.IN_PROGRESS).size() > 0)
            {
                Thread.sleep(100);
            }
            // Only a change of user id drops the indicators; logging into the account already in
            // use keeps them, comparing ids ignoring case.
            boolean callUploadDeleted = true;
            try
            {
                String newKey = res.getJSONObject("User").getString("UserId");
                if (mS3Path != null && newKey != null)
                {
                    if (mS3Path.equalsIgnoreCase(newKey))
                    {
                        Log.d("CloudSync", "login to same user id");
                        callUploadDeleted = false;
                    }
                }
            } catch (Exception e2)
            {

            }
            // Cleared together so no request uses the old folder with the new token.
            mUserToken = null;
            mS3Path = null;
            synchronized (mFilesLastModTime)
            {
                mFilesLastModTime.clear();
            }
            // Without indicators every local file is seeded with 0 by uploadAlbum and uploaded to
            // the new account's folder.
            if (callUploadDeleted)
            {
                //different user: drop the upload indicators so all albums are uploaded again
                File[] files = mLibrary.listAlbums(false);
                if (files != null)
                {
                    for (File f : files)
                    {
                        File indicatorDir = new File(mLibrary.getPath() + "/" + f.getName() + "/" + ".uploaded");
                        FileUtils.deleteFile(indicatorDir, false);
                    }
                }
            }
            // The token and user id are stored before installing credentials, since
            // afterGotNewCredentials reads "UserId" from prefs.
            JSONObject token = res.getJSONObject("AccessToken");
            mUserToken = token.getString("Token");
            String userId = res.getJSONObject("User").getString("UserId");
            Log.d("CloudSync", "got token for userId:" + userId);
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            prefs.put("Token", mUserToken);
            prefs.put("UserId", userId);
            if (!res.isNull("User"))
            {
                JSONObject user = res.getJSONObject("User");
                if (!user.isNull("FirstLaunchDate"))
                    prefs.put("FirstLaunchDate", user.getLong("FirstLaunchDate"));
                if (!user.isNull("LaunchCount"))
                    prefs.put("LaunchCount", user.getInt("LaunchCount"));
                if (!user.isNull("UserMail"))
                    prefs.put("UserMail", user.getString("UserMail"));
            }
            // Sets mS3Path to the new user id and clears the file map again.
            afterGotNewCredentials(res.getJSONObject("Credentials"));

            if (!res.isNull("User"))
                writeUserDetailsToPrefs(res.getJSONObject("User"));

            // A purchase made during login is recorded on the new account.
            if (googlePlayPurchaseData != null)
            {
                updateUserPlan(googlePlayPurchaseData);
            }

            // The first sync runs here on the caller's thread, followed by a wait for all its
            // downloads, before the flag is released.
            sync();
            while (mTransferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferState.WAITING).size() > 0 || mTransferUtility.getTransfersWithTypeAndState(TransferType.DOWNLOAD, TransferState.IN_PROGRESS).size() > 0)
            {
                Thread.sleep(100);
            }
            // An exception after the flag was taken propagates without this line running.
            mDoingUpload = false;

        } catch (Grease.GreaseException e)
        {
            // Outer mapping: 108 bad password, 102 bad code or unknown Google id, 103 unknown
            // sign-in id, 104 mail in use; other codes propagate.
            if (e.getCode() == 108)
            {
                Log.d("CloudSync", "error code 1 (bad password)");
                return LoginResult.LOGIN_ERROR_BAD_PASSWORD;
            }

            if (e.getCode() == 102)
            {
                Log.d("CloudSync", "error code 102 (bad OTP)");
                if (googleToken != null)
                    return LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID;
                return LoginResult.LOGIN_ERROR_BAD_OTP;
            }

            if (e.getCode() == 103)
            {
                Log.d("CloudSync", "error code 103 (unknown business token)");
                if (fbToken != null)
                    return LoginResult.LOGIN_ERROR_UNKNOWN_FB_ID;
                return LoginResult.LOGIN_ERROR_UNKNOWN_GOOGLE_ID;
            }

            if (e.getCode() == 104)
            {
                Log.d("CloudSync", "error code 104 (mail already used)");
                return LoginResult.LOGIN_ERROR_FB_MAIL_IN_USE;
            }
            throw e;
        }
        return LoginResult.LOGIN_OK;
    }

    /**
     * Sends the extension purchase data and then asks the server to verify the subscription, both
     * on one new thread; errors there are ignored.
     */
    public void updatePlanExtension(String googlePlayPurchaseData)
    {
        try
        {
            final JSONObject userDetails = new JSONObject();
            userDetails.put("AndroidExtensionPurchaseData", googlePlayPurchaseData);
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        updateUserDetails(userDetails);
                        verifyReciept();
                    } catch (Exception e)
                    {

                    }
                }
            });
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
        } catch (Exception e)
        {
            Log.d("CloudSync", e.toString());
        }
    }

    /**
     * Stores the given record locally, then sends it to the server together with device data:
     * country, locale, app name and version, time zone, device name, device id and stored
     * attribution values. Keys are added to the caller's object in place. Blocks on the network,
     * so callers run it off the main thread; errors are only logged.
     */
    public void updateUserDetails(JSONObject details)
    {
        // A null argument is ignored by writeUserDetailsToPrefs, and an empty object is created
        // below.
        writeUserDetailsToPrefs(details);
        try
        {
            PackageInfo info = Application.get().getContext().getPackageManager().getPackageInfo(Application.get().getContext().getPackageName(), 0);
            // The package lookup above runs first, so an exception there skips the whole update.
            if (details == null)
                details = new JSONObject();
            try
            {
                Locale locale = getCurrentLocale();
                details.put("Country", StringsLocalizer.findUserCountry(Application.get().getContext()));
                details.put("Locale", locale.toString());
            } catch (Exception e)
            {
                Log.d("CloudSync", "locale exception");
            }
            details.put("AppName", Application.getInternalAppName());
            details.put("AppVersion", info.versionName);

            details.put("Timezone", TimeZone.getDefault().getID());
            details.put("Device", getDeviceName());
            details.put("DeviceId", EventLogger.deviceId);
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            String appsflyer_id = prefs.getString("AppsFlyerCampaign", null);
            if (appsflyer_id != null)
                details.put("AppsFlyerCampaign", appsflyer_id);
            String app_attribution = prefs.getString("CampaignAttribution", null);
            if (app_attribution != null)
                details.put("CampaignAttribution", app_attribution);
            // The whole record, including the device fields, is sent with "UpdateUser".
            Grease.executeCommand("api/v2/user", "UpdateUser", "User", details);
        } catch (Exception e)
        {
            Log.d("CloudSync", "Grease error:" + e.toString());
        }
    }

    /**
     * Writes the record locally at once, so reads see it immediately, then sends it on a new
     * thread; updateUserDetails writes it to prefs a second time.
     */
    public void updateUserDetailsAsync(final JSONObject userDetails)
    {
        writeUserDetailsToPrefs(userDetails);
        Thread t = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                updateUserDetails(userDetails);
            }
        });
        t.setPriority(Thread.MAX_PRIORITY);
        t.start();
    }

    /**
     * Records a store purchase: the SKU comes from the purchase JSON's "productId", "UNKNOWN" when
     * it is missing or the JSON does not parse. The plan fields are written locally at once so the
     * SKU-based plan checks see them before the server answers; the server update and verification
     * then run on a new thread. Listeners get "com.dordanor.refresh_locks".
     */
    public void updateUserPlan(final String googlePlayPurchaseData)
    {
        String sku = "UNKNOWN";
        try
        {
            // Example: {"productId":"p1"} gives SKU "p1"; text that is not JSON keeps "UNKNOWN".
            JSONObject json = new JSONObject(googlePlayPurchaseData);
            sku = json.optString("productId", "UNKNOWN");
        } catch (Exception e)
        {

        }
        try
        {
            final JSONObject userDetails = new JSONObject();
            userDetails.put("BackupPlan", "PREMIUM_TIER");
            userDetails.put("BackupStart", iOSTime.getTimestamp());
            userDetails.put("AndroidPurchaseData", googlePlayPurchaseData);
            userDetails.put("BackupSKU", sku);
            userDetails.put("BackupExpired", 0);
            userDetails.put("BackupIsTrial", 0);
            // Written locally before the network thread starts, so the plan state changes
            // immediately.
            writeUserDetailsToPrefs(userDetails);
            Thread t = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        updateUserDetails(userDetails);
                        verifyReciept();
                    } catch (Exception e)
                    {

                    }
                }
            });
            t.setPriority(Thread.MAX_PRIORITY);
            t.start();
            UserPrefs prefs = Library.getDefaultUserPrefs(PREFS_NAMESPACE);
            prefs.put("BackupPlan", "PREMIUM_TIER");
            prefs.put("BackupStart", iOSTime.getTimestamp());
            prefs.flush();
            // Sent after the local writes, so receivers read the new plan.
            LocalBroadcastManager.getInstance(Application.get().getContext()).sendBroadcast(new Intent("com.dordanor.refresh_locks"));
        } catch (Exception e)
        {
            Log.d("CloudSync", e.toString());
        }
    }

    /**
     * Asks the server to verify the subscription and stores the returned user record; all errors
     * are ignored.
     */
    public void verifyReciept()
    {
        try
        {
            JSONObject json = Grease.executeCommand("api/user", "VerifySubscription");
            if (!json.isNull("User"))
                writeUserDetailsToPrefs(json.getJSONObject("User"));
        } catch (Exception e)
        {

        }
    }

    /**
     * Results of tryLogin and tryFamilyShareLogin, to which they map server error codes.
     */
    public enum LoginResult
    {
        LOGIN_OK,
        LOGIN_ERROR_BAD_PASSWORD,
        LOGIN_ERROR_SIGNED_WITH_FB,
        LOGIN_ERROR_UNKNOWN_FB_ID,
        LOGIN_ERROR_UNKNOWN_GOOGLE_ID,
        LOGIN_ERROR_FB_MAIL_IN_USE,
        LOGIN_ERROR_NO_CLOUD,
        LOGIN_ERROR_BAD_OTP,
        LOGIN_ERROR_BLOCKED,
        LOGIN_ERROR_EXPIRED
    }

    /**
     * Result of requestOTPByMail: 103 means user not found and 114 a mail of another app.
     */
    public enum OTPResult
    {
        OTP_OK,
        OTP_USER_NOT_FOUND,
        OTP_MAIL_BELONGS_TO_DIFFERENT_APP
    }

    public enum ChangeMailResult
    {
        OK,
        MAIL_EXISTS_WITH_PASSWORD,
        MAIL_EXISTS_NO_PASSWORD,
        MAIL_ASSOCIATED_WITH_FB
    }

    public enum ChangePhoneResult
    {
        OK,
        PHONE_EXISTS
    }

    /**
     * Receives the absolute local path and true on success, or false on failure; when a download
     * cannot start it may be called with the key or path that was passed in, and more than once
     * for one request.
     */
    public interface FileDownloadCallback
    {
        void afterDownload(String filePath, boolean downloadSuccess);
    }

    /**
     * Receives only the paths that downloaded successfully, on the Handler thread of the
     * downloadAllFiles caller.
     */
    public interface MultiFileDownloadCallback
    {
        void afterDownload(List<String> filePathList);
    }

    /**
     * Temporary session keys read by the S3 client through getCredentials on each request;
     * afterGotNewCredentials overwrites the public fields in place.
     */
    private static class Credentials implements AWSSessionCredentials
    {
        public String mAccessKeyId;
        public String mSecretKey;
        public String mSessionToken;

        @Override
        public String getAWSAccessKeyId()
        {
            return mAccessKeyId;
        }

        @Override
        public String getAWSSecretKey()
        {
            return mSecretKey;
        }

        @Override
        public String getSessionToken()
        {
            return mSessionToken;
        }
    }
}
