/*
 * Builds the Save and Share menu actions and carries out sharing. With a single-photo activity,
 * its file is sent through an ACTION_SEND intent with a FileProvider URI. Otherwise the selected
 * records decide the route: none shows a prompt, up to five are downloaded by CloudUploader and
 * handed to ShareDownloadCallback, and more than five go to a CollageTask on a background thread
 * behind a loading dialog. sharePhotos instead hands a PhotoShareTask to PermissionGate.
 */
package unnamed;



import com.dordanor.colorize.ColorizeAssetsProvider;
import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.StrictMode;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import com.dordanor.colorize.R;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class SharePhotosHelper {
    public static void showSelectPhotosDialog(Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Strings.translate("Please select the photos you’d like to share first"));
        builder.setPositiveButton(Strings.translate("OK"), null);
        builder.create().show();
    }

    public static ActionItem createSaveOption(FragmentActivity host, ShareSinglePhotoActivity shareActivity, boolean singlePhotoMode) {
        String[] labels = {"Save selected photo", "Save selected photos"};
        SaveAction action = new SaveAction(host, shareActivity, singlePhotoMode);
        if (singlePhotoMode) {
            Feature feature = Feature.SAVE;
        }
        return new ActionItem("Save", labels, "save", action);
    }

    public static void sharePhotosToPackage(ShareSinglePhotoActivity shareActivity, FragmentActivity host,
                                            AlbumProcessor albumProcessor, List photos, String packageName) {
        // The SharedPicture flag is stored before any branch, so it is set even when no photos are
        // selected and only the prompt appears.
        Prefs.get(null).putBoolean("SharedPicture", true);
        Prefs.get(null).save();
        if (shareActivity != null) {
            File file = new File(shareActivity.fileName);
            // The authority is the app package name plus ".provider"; FileProvider throws
            // IllegalArgumentException if no provider is declared under it.
            Uri fileUri = FileProvider.getUriForFile(BaseApplication.instance,
                    BaseApplication.instance.getPackageName() + ".provider", file);
            Intent intent = new Intent(Intent.ACTION_SEND);
            if (packageName != null) {
                // "send_as_email", matched ignoring case, is a marker rather than a package: it
                // switches to an email MIME type with an empty recipient list. A null packageName
                // leaves the intent without a target package.
                if (packageName.equalsIgnoreCase("send_as_email")) {
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[0]);
                } else {
                    intent.setPackage(packageName);
                }
            }
            intent.setDataAndType(fileUri, BaseApplication.instance.getContentResolver().getType(fileUri));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
            intent.setType(packageName != null && packageName.equalsIgnoreCase("send_as_email")
                    ? "message/rfc822" : "image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // Grants the receiver temporary read access to the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_TEXT,
                    ((ColorizeAssetsProvider) BaseApplication.instance.getStore()).getShareText(true));
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    Strings.format(BaseApplication.instance.getString(R.string.share_subject)));
            try {
                // A default VmPolicy.Builder enables no checks, so this replaces any StrictMode VM
                // policy for the process; any exception here is ignored.
                android.os.StrictMode.VmPolicy.Builder builder = new android.os.StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            } catch (Exception e) {
            }
            EventLogger.logEvent(shareActivity.tag + "_SHARED");
            shareActivity.startActivity(intent);
            return;
        }
        if (photos != null && photos.size() > 0) {
            HashSet albumNames = new HashSet();
            for (QuadRecord record : (List<QuadRecord>) photos) {
                albumNames.add(record.imageFile.getParentFile().getName());
            }
            QuadRecord[] recordArray = (QuadRecord[]) photos.toArray(new QuadRecord[0]);
            ShareTarget timerState = new ShareTarget(0, host, packageName);
            // Example: three selected photos take the download route, six go to the collage
            // thread.
            if (recordArray.length <= 5) {
                List urls = new ArrayList();
                boolean needDownload = false;
                for (QuadRecord record : recordArray) {
                    String shotPath = record.getShotPath();
                    urls.add(shotPath);
                    // Any shot missing on disk adds a loading dialog; downloadAll runs in both
                    // cases.
                    if (!new File(shotPath).exists()) {
                        needDownload = true;
                    }
                }
                if (needDownload) {
                    LoadingDialogFragment.showLoading(host.getSupportFragmentManager());
                }
                CloudUploader.instance.downloadAll(urls, new ShareDownloadCallback(23, host, recordArray, packageName));
            } else {
                // new Handler() binds to the calling thread's Looper, so this branch must be
                // called on a thread that has one, such as the main thread.
                Handler handler = new Handler();
                LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                // This flag, starting false, is shared by the worker's CollageTask and the
                // dialog's ShareCancelListener.
                BlockingResult cancelled = new BlockingResult();
                cancelled.success = false;
                Thread thread = new Thread(
                        new CollageTask(albumProcessor, recordArray, handler, loadingDialog, timerState, cancelled, host),
                        "ShareThread");
                // A daemon thread does not keep the JVM from exiting.
                thread.setDaemon(true);
                loadingDialog.setMessage(Strings.translate("Preparing a link with your photos..."), true);
                // The user cannot dismiss the dialog the usual way; ShareCancelListener is given
                // the flag and the thread.
                loadingDialog.cancelable = false;
                loadingDialog.listener = new ShareCancelListener(cancelled, thread);
                // Shown before thread.start, so it is on screen while the worker runs.
                loadingDialog.show(host.getSupportFragmentManager(), "PREPARING");
                thread.start();
            }
        } else {
            showSelectPhotosDialog(host);
        }
    }

    public static ShareActionItem createShareOption(FragmentActivity host, AlbumProcessor albumProcessor,
                                                  ShareSinglePhotoActivity shareActivity, boolean singlePhotoMode) {
        String[] labels = {"Share selected photo", "Share selected photos"};
        ShareAction action = new ShareAction();
        action.shareActivity = shareActivity;
        action.host = host;
        action.albumProcessor = albumProcessor;
        action.singlePhoto = singlePhotoMode;
        if (singlePhotoMode) {
            Feature feature = Feature.SAVE;
        }
        return new ShareActionItem("Share", labels, "share", action);
    }

    public static void sharePhotos(ShareSinglePhotoActivity shareActivity, FragmentActivity host,
                                   List photos) {
        if (shareActivity != null) {
            EventLogger.logEvent(shareActivity.tag + "_SHARED");
            PermissionGate.runWithPermission(shareActivity, new PhotoShareTask(12, shareActivity, shareActivity.fileName), true);
            return;
        }
        // photos must be non-null here; an empty list does nothing, without the prompt dialog used
        // by sharePhotosToPackage.
        if (photos.isEmpty()) {
            return;
        }
        BaseApplication.instance.getClass();
        PhotoSaver saver = new PhotoSaver();
        saver.host = host;
        PermissionGate.runWithPermission(host, new PhotoShareTask(24, saver, photos), true);
    }
}
