/*
 * Static helpers shared across the app: converting coordinates between views, toggling screenshot
 * blocking, running work behind a loading screen, checking packages and store links, parsing query
 * strings, and opening store, settings, QR and review screens. Exporting to the Dordanor app
 * starts in copyToDordanor, which gathers six files per quad. downloadFilesAndExecute then fetches
 * any missing files from the cloud behind a loading screen. Finally sendFilesToDordanor binds the
 * import service, starts it once connected with the files as content URIs, and on its result shows
 * a popup and unbinds. StringsLocalizer supplies the popup text, so it must be initialized before
 * that result arrives.
 */
package com.dordanor.Utilities;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.QRReaderDialog;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.desktop.DesktopAccessDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * Utility class to hold scattered independent static functions
 *
 * @file
 */
public class Utils {

    /**
     * Store link prefixes checked by isStoreLink; the market and web forms are also used to open
     * the store.
     */
    public static final String STORE_URL_PREFIX = "play.google.com/store/apps/details?id=";
    public static final String MARKET_URL_PREFIX = "market://details?id=";
    public static final String ADJUST_URL_PREFIX = "https://app.adjust.com/";
    /**
     * Action, extras and package shared with the Dordanor app's import service in
     * sendFilesToDordanor; EXTRA_SELECTED_FILES names both the file list sent and the count
     * returned.
     */
    public static final String ACTION_DORDANOR_IMPORT = "com.dordanor.action.IMPORT";
    public static final String EXTRA_SELECTED_FILES = "com.dordanor.selectedFiles";
    public static final String EXTRA_ALBUM_NAME = "com.dordanor.albumName";
    public static final String BACKLIGHT_URL = "dordanor.com/backlight";
    public static final String DORDANOR_PACKAGE_ID = "com.dordanor";
    public static final String BROADCAST_REFRESH_LOCKS = "com.dordanor.refresh_locks";
    public static final String BROADCAST_REFRESH_ALBUM = "com.dordanor.refresh_album";
    public static final String BROADCAST_INTENT_WRONG_MEDIA = "com.dordanor.wrong_media";

    public static final String DISCOVER_LINK = "https://dordanor.com/discover";
    public static String GDPR_TERMS_LINK = "https://dordanor.com/eu-gdpr";

    
    /**
     * A Runnable with no added methods.
     */
    public interface GenericCallback extends Runnable {

    }

    /**
     * Durations in milliseconds; DAY equals 24 × HOUR, i.e. 86,400,000, as does REAL_DAY.
     */
    public final static int SECOND = 1000;
    public final static long MINUTE = 60 * SECOND;
    public final static long HOUR = 60 * MINUTE;
    public final static long DAY = 86400000L ;  // 24 * HOUR
    public static final long REAL_HOUR = 3600000L;
    public static final long REAL_DAY = 86400000L;






    /**
     * Returns the absolute path of a File object
     * @param p the file
     * @return the file's absolute path
     */
    public static String absolutePathOf(File p) { return p.getAbsolutePath(); }

    /**
     * Only static members; the class is never instantiated.
     */
    private Utils() { }

    /**
     * Both rotations are cleared before reading screen positions, so the offset is between
     * unrotated origins; they are restored afterwards. Example: from at (100,200) and to at
     * (40,50) give an offset of (60,150), so point (10,10) becomes (70,160). Only translation is
     * applied to the point.
     */
    public static PointF convertPoint(PointF p, View from, View to)
    {
        float  fromRotation = from.getRotation();
        float toRotation = to.getRotation();
        from.setRotation(0);
        to.setRotation(0);
        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationOnScreen(fromLocation);
        to.getLocationOnScreen(toLocation);
        int dx = fromLocation[0]-toLocation[0];
        int dy = fromLocation[1]-toLocation[1];
        from.setRotation(fromRotation);
        to.setRotation(toRotation);
        return new PointF(p.x + dx,p.y + dy);
    }

    /**
     * Same translation as convertPoint, applied to all four edges of the rectangle.
     */
    public static Rect convertRect(Rect r,View from, View to)
    {
        float fromRotation = from.getRotation();
        float toRotation = to.getRotation();
        from.setRotation(0);
        to.setRotation(0);

        int[] fromLocation = new int[2];
        int[] toLocation = new int[2];
        from.getLocationOnScreen(fromLocation);
        to.getLocationOnScreen(toLocation);
        int dx = fromLocation[0]-toLocation[0];
        int dy = fromLocation[1]-toLocation[1];

        from.setRotation(fromRotation);
        to.setRotation(toRotation);
        return new Rect(r.left+dx,r.top+dy,r.right+dx,r.bottom+dy);
    }

    /**
     * The screen origin plays the "from" view, so the target's screen position is subtracted: with
     * the target at (40,50), a left edge of 100 becomes 60.
     */
    public static Rect convertRectFromScreen(Rect r,View to)
    {
        int[] fromLocation = new int[2];
        fromLocation[0] = 0;
        fromLocation[1] = 0;
        int[] toLocation = new int[2];
        to.getLocationOnScreen(toLocation);
        int dx = fromLocation[0]-toLocation[0];
        int dy = fromLocation[1]-toLocation[1];


        return new Rect(r.left+dx,r.top+dy,r.right+dx,r.bottom+dy);
    }
    /**
     * Copies the image and meta data of the quad into the Dordanor app save location
     * @param activity origin activity (required for service connection)
     * @param quads quads to export
     */
    public static void copyToDordanor(final FragmentActivity activity, List<AnnotatedQuad> quads) {
        Application app = Application.get();
        Log.d(app.getAppName(false), "Copying photos to Dordanor");

        final List<File> allFilesToCopy = new LinkedList<File>();
        // Only the shot file names go in the selection list. The full file list holds, for each
        // quad in this order, the shot, its thumbnail, the extracted image, two extracted
        // thumbnails and the quad file.
        final ArrayList<String> selectedFiles = new ArrayList<>(quads.size());
        for (AnnotatedQuad quad : quads) {
            selectedFiles.add(quad.getShotFile().getName());
            allFilesToCopy.add(new File(quad.getShotFile().getAbsolutePath()));

            allFilesToCopy.add(new File(quad.getShotThumbFile()));
            allFilesToCopy.add(new File(quad.getExtractedPath()));
            allFilesToCopy.add(new File(quad.getExtractedThumbPath()));
            allFilesToCopy.add(new File(quad.getExtractedThumb2File()));

            File file = new File(quad.getQuadPath());
            allFilesToCopy.add(file);

        }
        // Sending waits until every listed file exists locally.
        downloadFilesAndExecute(activity, allFilesToCopy, new Runnable() { @Override public void run() {
            sendFilesToDordanor(activity, allFilesToCopy, selectedFiles);
        }});

    }


    public static void disableScreenshots(Activity act, boolean disable) {
        // Outside the real database, screenshots are never blocked.
        if(!CloudUploader.isRealDb())
          disable=false;
        // setFlags changes only the bits in the mask. FLAG_SECURE is set when disabling, and
        // cleared otherwise because ~FLAG_SECURE has that bit zero.
        final int flags = disable ? WindowManager.LayoutParams.FLAG_SECURE : ~WindowManager.LayoutParams.FLAG_SECURE;
        act.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Runs a runnable with a loading screen
     * @param fm Fragment manager (to display loading  screen)
     * @param runnable Worker thread to run, loading screen will be closed when its done.
     */
    public static void displayLoadingAndExecuteRunnable(final FragmentManager fm, final Runnable runnable) {
        // The loading screen is shown on the calling thread; the runnable and then the close call
        // run on a new thread.
        LoadingFragment.showLoading(fm);

        new Thread(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                LoadingFragment.closeLoading(fm);
            }
        }).start();
    }

    /**
     * Causes the GC to run
     */
    public static void gc() {
        // Only requests collection and pending finalization; the runtime decides whether either
        // happens.
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }

    /**
     * Downloads missing files from the cloud and afterwards executes an inner runnable
     * @param activity   origin activity (Required for the loading screen)
     * @param filesToDownload files to be downloaded
     * @param runnable   Code that should be run when download finishes
     */
    public static void downloadFilesAndExecute(final FragmentActivity activity, final List<File> filesToDownload, final Runnable runnable) {
        // With an empty list or all files present, the runnable runs at once on the calling
        // thread, without a loading screen.
        boolean hasToDownload = false;
        for(File file :filesToDownload) {
            if(!file.exists()) {
                hasToDownload = true;
            }
        }
        if(!hasToDownload) {
            runnable.run();

            return;
        }

        // Once any file is missing, the paths of all files, present or not, go to the cloud
        // downloader.
        final List<String> files = filesToDownload.stream().map(Utils::absolutePathOf).collect(Collectors.toList());

        LoadingFragment.showLoading(activity.getSupportFragmentManager());
        CloudUploader.getInstance().downloadAllFiles(files,new CloudUploader.MultiFileDownloadCallback(){

            @Override
            public void afterDownload(List<String> files) {

                // The loading screen closes before the runnable runs; the list of paths passed
                // back is not used.
                LoadingFragment.closeLoading(activity.getSupportFragmentManager());
                runnable.run();
            }
        });


    }

    /**
     * Returns the url to manage the google play subscription.
     * @return the url
     */
    public static String getSubscriptionUrl() {
        // Example: package com.example.app gives "...subscriptions?package=com.example.app".
        return "https://play.google.com/store/account/subscriptions?package=" + Application.get().getContext().getPackageName();
    }

    /**
     * Gets the device memory
     * @param context   any valid context
     * @return device total memory
     */
    public static long getDeviceMemory(Context context) {
        ActivityManager activityManager =
                (ActivityManager)context.getSystemService (Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo (memoryInfo);
        // Total memory in bytes, as reported by the system.
        return memoryInfo.totalMem;
    }
    /** Opens up the permissions page (for use with permissions library) **/
    public static void goToPermissionPage(Context context){
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The settings page shown is for this app's package, taken from Application rather than
        // from the passed context.
        Uri uri = Uri.fromParts("package", Application.get().getContext().getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static boolean isPackageInstalled(String packageId) {
        PackageManager packageManager = Application.get().getContext().getPackageManager();
        try {
            // Flags of 0 just look up the package; a lookup failure means it is not installed.
            packageManager.getPackageInfo(packageId, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isDordanorInstalled() {
        return isPackageInstalled(DORDANOR_PACKAGE_ID);
    }

    public static boolean isStoreLink(String link) {
        return link.startsWith(MARKET_URL_PREFIX) ||
                link.startsWith(STORE_URL_PREFIX) ||
                link.startsWith(ADJUST_URL_PREFIX) ||
                link.startsWith("http://" + STORE_URL_PREFIX) ||
                link.startsWith("https://" + STORE_URL_PREFIX);
    }

    /** Parses a query string into a map. Returns null if the parsing fails. **/
    public static Map<String, String> mapFromUrlString(String url) {
        try {
            // Example: "x=1&y=a%20b" gives x→"1" and y→"a b"; only values are URL-decoded.
            final String[] pairs = url.split("[&]");
            final Map<String, String> params = new HashMap<String, String>();
            for (String pair : pairs) {
                final String[] values = pair.split("=");
                // Pairs that do not split into exactly two parts are dropped, so "a=" (split
                // removes the trailing empty part) and "a=b=c" are skipped. A value that fails to
                // decode is also dropped, and a repeated key keeps its last value.
                if (values.length == 2) {
                    try {
                        params.put(values[0], URLDecoder.decode(values[1], "UTF-8"));
                    }
                    catch (Exception e) {
                    }
                }
            }
            return params;
        } catch (Exception e) {
            e.printStackTrace();
            // A null input fails here and yields null rather than an empty map.
            return null;
        }
    }

    /**
     * Opens the Google Play app on the specified package.
     * If not found, opens the Google Play website on the specified package
     */
    public static void openAppOnPlayStore(Activity activity, String appPackage) {
        try {
            // The market URI opens the store app; if no activity handles it, the web store page
            // for the same package opens instead.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_URL_PREFIX + appPackage)));
        } catch (ActivityNotFoundException anfe) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + STORE_URL_PREFIX + appPackage)));
        }
    }

    public static void openDordanor(Activity activity)
    {
        openDordanor(activity, null);
    }

    public static void openDordanor(Activity activity, String albumName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // An empty or null album name opens the app's root; otherwise the name is appended,
        // unencoded, after "openAlbum?".
        intent.setData(Uri.parse(TextUtils.isEmpty(albumName) ?
                "dordanor://" :
                "dordanor://openAlbum?" + albumName));
        activity.startActivity(intent);
    }

    /**
     * Open Dordanor on Play Store
     */
    public static void openDordanorOnPlayStore(Activity activity) {
        openAppOnPlayStore(activity, DORDANOR_PACKAGE_ID);
    }

    /**
     * Open the QR code reader
     * @param activity A FragmentActivity, preferably the caller's activity, will use the passed activity's supportFragmentManager
     * @param mobileOnly Should we  show only the QR reader UI, or additional PC download options as well.
     */
    public static void openQRReader(FragmentActivity activity, boolean mobileOnly) {
        QRReaderDialog.QRReaderCallback callback = new QRReaderDialog.QRReaderCallback() {
            public void onQRRead(boolean bypassCredentials) {
                // The confirmation popup appears only when the scan bypasses credentials.
                if(bypassCredentials) {
                    PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "main/done", "","QR code scanned!<br>Go to see your photos on your computer. Please allow a few seconds for the page to load.", null, "Close", null);
                }
            }
        };

        // mobileOnly shows just the reader; otherwise the desktop access dialog opens with the
        // same callback.
        if(mobileOnly) {
            new QRReaderDialog().setCallback(callback).show(activity.getSupportFragmentManager(), "QRReader");
        } else {
            new DesktopAccessDialog(callback).show(activity.getSupportFragmentManager(), "QR_READER_PROMPT");
        }
    }

    private static void rateAppWidget(Activity activity){
        ReviewManager manager = ReviewManagerFactory.create(activity);

        // Requests review info asynchronously, then launches the in-app review flow with it. A
        // failed request is ignored, and completion of the flow is only logged.
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
            @Override
            public void onComplete(Task<ReviewInfo> task) {
                if (task.isSuccessful()) {
                    // We can get the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();

                    Task<Void> whatTodoAfter = manager.launchReviewFlow(activity, reviewInfo);

                    whatTodoAfter.addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            Log.d("SHAY","review finished");
                        }
                    });


                }
            }
        });
    }

    /**
     * Sends a list of files to Dordanor.
     * @param activity origin activity for context and fragment manager (to track popup)
     * @param files files to send
     */
    private static void sendFilesToDordanor(FragmentActivity activity, List<File> files, ArrayList<String> selectedFiles) {
        final Intent intent = new Intent();
        final Activity finalActivity = activity;
        intent.setAction(ACTION_DORDANOR_IMPORT);
        intent.setPackage(DORDANOR_PACKAGE_ID);
        // The explicit component targets the import service in the Dordanor package.
        intent.setComponent(
                ComponentName.createRelative(DORDANOR_PACKAGE_ID,".PhotoImportService")
        );


        ClipData.Item dummyCliItem;
        // The clip's first item is plain text holding this app's name. Each file follows as a
        // content URI from this app's FileProvider authority "<package>.provider".
        ClipData clip = ClipData.newPlainText("AppName", Application.get().getAppName(false));

        Uri fileUri;
        for (File file : files)
        {
            fileUri = FileProvider.getUriForFile(
                    activity,
                    activity.getApplicationContext().getPackageName() + ".provider", file);
            dummyCliItem = new ClipData.Item(fileUri);

            clip.addItem(dummyCliItem);
        }
        intent.putExtra(Intent.EXTRA_TITLE, Application.get().getAppName(false));
        intent.putStringArrayListExtra(EXTRA_SELECTED_FILES, selectedFiles);
        // Grants the receiving service read access to the URIs in the clip.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClipData(clip);
        ServiceConnection mConnection = new ServiceConnection() {
            public void onServiceConnected(final ComponentName className, final IBinder service) {
                Log.w("SHAY", "onServiceConnected");
                // The service is started with the same intent only after binding succeeds, so it
                // receives the clip and the result receiver through this start call.
                activity.startService(intent);
            }
            public void onServiceDisconnected(final ComponentName className) {
                Log.w("SHAY", "PhotoImportService disconnected unexpectedly");
            }
            public void onNullBinding(final ComponentName className) {
                Log.w("SHAY", "onNullBinding");
            }
        };

        // The Handler is tied to the calling thread's looper, so results run on that thread; the
        // calling thread must have a Looper.
        ResultReceiver receiver = new ResultReceiver(new Handler()){
            @Override
            protected void onReceiveResult(int resultCode, Bundle data) {
                super.onReceiveResult(resultCode, data);
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the copied count is read as an int under EXTRA_SELECTED_FILES
                    // and the album name under EXTRA_ALBUM_NAME; a missing bundle gives 0 and
                    // null. Example: with an untranslated key, 3 gives "3 photos were copied
                    // successfully to the Dordanor app!".
                    final int num = data != null ? data.getInt(EXTRA_SELECTED_FILES) : 0;
                    final String albumName = data != null ? data.getString(EXTRA_ALBUM_NAME) : null;
                    EventLogger.logEvent("SHARE_DORDANOR", "Value", num);
                    String title = StringsLocalizer.localize("%d photos were copied successfully to the Dordanor app!", num);
                    PopupMessageDialogFragment.show(activity.getSupportFragmentManager(), "main/dordanor", "", title, "Open Dordanor", "Close", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openDordanor(finalActivity, albumName);
                        }
                    });
                }
                // Unbinds after any result code, ending the binding made below.
                finalActivity.unbindService(mConnection);
            }
        };

        // Sets the class loader used when unparcelling the extras in this process.
        intent.setExtrasClassLoader(receiver.getClass().getClassLoader());
        intent.putExtra(Intent.EXTRA_RESULT_RECEIVER, receiverForSending(receiver));
        // BIND_AUTO_CREATE creates the service if needed; onServiceConnected then starts it.
        activity.bindService(intent, mConnection,Context.BIND_AUTO_CREATE);
    }

    /**
     * Wraps a ResultReceiver subclass in a plain ResultReceiver that forwards to it, so that it
     * can be unparcelled in another process.
     */
    private static ResultReceiver receiverForSending(ResultReceiver actualReceiver) {
        // Writing the receiver to a parcel stores its binder. Reading it back makes a plain
        // ResultReceiver whose sends go through that binder to the original.
        Parcel parcel = Parcel.obtain();
        actualReceiver.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ResultReceiver receiverForSending = ResultReceiver.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return receiverForSending;
    }
}
