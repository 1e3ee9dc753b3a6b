/*
 * Uploads a list of records' shot files and metadata files to a Google Photos album on the calling
 * thread, then posts a result popup to a handler. run gets a read-only and an append OAuth token
 * for the account, finds or creates the album, and hands each existing file to a pool of four
 * UploadTask workers. Finished PendingUpload results are collected through a completion service
 * and turned into media items in batches, while a DialogState receives progress. run ends by
 * posting a GooglePhotosExportPopup with the number of items created, also when uploading fails.
 */
package unnamed;

// BackgroundTask kind 2, the Google Photos upload (GooglePhotos.startUpload), moved here unchanged
// from BackgroundTask (which keeps the shipping-address kinds); GooglePhotos starts it on its thread.
import com.dordanor.Utilities.StringsLocalizer;
import android.accounts.Account;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.amazonaws.util.IOUtils;
import com.dordanor.Utilities.MetadataUtils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.dordanor.colorize.R;

import java.io.File;
import java.io.OutputStream;
import java.net.URL;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class BackgroundTaskGooglePhotos implements Runnable {
    /**
     * Fixed at 2, so the switch in run always takes its single case.
     */
    public final int taskType = 2;
    /**
     * arg0 to arg5 hold the constructor arguments in order (account, records, dialog state,
     * handler, loading dialog, activity) and are cast back to those types in run.
     */
    public Object arg0;
    public Object arg1;
    public Object arg2;
    public Object arg3;
    public Object arg4;
    public Object arg5;

    public BackgroundTaskGooglePhotos(Account account, List<QuadRecord> records, DialogState dialogState, Handler handler, LoadingDialogFragment.TimedLoadingDialogFragment dialog, FragmentActivity activity) {
        this.arg0 = account;
        this.arg1 = records;
        this.arg2 = dialogState;
        this.arg3 = handler;
        this.arg4 = dialog;
        this.arg5 = activity;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 2: {
                Account account = (Account) this.arg0;
                List<QuadRecord> list = (List) this.arg1;
                DialogState dialogState = (DialogState) this.arg2;
                Handler handler = (Handler) this.arg3;
                LoadingDialogFragment.TimedLoadingDialogFragment timedLoadingDialogFragment = (LoadingDialogFragment.TimedLoadingDialogFragment) this.arg4;
                FragmentActivity activity = (FragmentActivity) this.arg5;
                String readToken;
                try {
                    // A failed read-scope token is not fatal: readToken becomes null, the album
                    // lookup below is skipped, and albumId stays null for the media-item calls.
                    readToken = GoogleAuthUtil.getToken(BaseApplication.instance, account, "oauth2:" + GooglePhotos.readOnlyScope);
                } catch (Exception unused) {
                    Log.w("so2", "GoogleApiProxy: No read permissions");
                    readToken = null;
                }
                int uploaded = 0;
                GooglePhotosExportPopup popup;
                try {
                    try {
                        // Unlike the read token, a failure here jumps to the catch below, which
                        // reports zero uploads.
                        String appendToken = GoogleAuthUtil.getToken(BaseApplication.instance, account, "oauth2:" + GooglePhotos.appendScope);
                        String albumId = null;
                        boolean albumMissing = false;
                        if (readToken != null) {
                            JSONObject album = GooglePhotos.findAlbum(readToken);
                            if (album == null) {
                                album = GooglePhotos.createAlbum(readToken);
                            }
                            albumId = album.optString("id");
                            // An album without a usable id stops the export before any upload, and
                            // the popup then shows 0.
                            if (TextUtils.isEmpty(albumId)) {
                                Log.w("so2", "actuallySendToGooglePhotos albumId is empty");
                                albumMissing = true;
                            }
                        }
                        if (albumMissing) {
                            popup = new GooglePhotosExportPopup(timedLoadingDialogFragment, 0, activity);
                        } else {
                            // Four workers upload files at the same time; the finally below calls
                            // shutdownNow, so unfinished uploads are interrupted on any exit.
                            ExecutorService newFixedThreadPool = Executors.newFixedThreadPool(4);
                            try {
                            ExecutorCompletionService executorCompletionService = new ExecutorCompletionService(newFixedThreadPool);
                            int submitted = 0;
                            for (QuadRecord quadRecord : list) {
                                File shotFile = quadRecord.getShotFile();
                                File metadataFile = MetadataUtils.getMetadataFile(quadRecord);
                                // Each record gives up to two tasks, one for the shot and one for
                                // its metadata file, so three records that all have metadata give
                                // submitted = 6.
                                if (shotFile.exists()) {
                                    executorCompletionService.submit(new UploadTask(quadRecord, appendToken, false));
                                    submitted++;
                                }
                                if (metadataFile != null && metadataFile.exists()) {
                                    executorCompletionService.submit(new UploadTask(quadRecord, appendToken, true));
                                    submitted++;
                                }
                            }
                            LinkedList linkedList = new LinkedList();
                            int done = 0;
                            while (done < submitted) {
                                if (dialogState != null) {
                                    // Progress is reported before each wait as done/submitted:
                                    // with 4 tasks it goes 0, 0.25, 0.5, 0.75 and never reaches 1
                                    // here. When submitted is 0 the loop never runs, so there is
                                    // no division by zero.
                                    dialogState.updateProgress(SaveState.SAVING, (done * 1.0f) / submitted);
                                }
                                // take blocks until any task finishes, in completion order rather
                                // than submission order; get rethrows a task failure as
                                // ExecutionException, which ends the loop in the outer catch.
                                PendingUpload pendingUpload = (PendingUpload) executorCompletionService.take().get();
                                // Results without an upload token are dropped but still count
                                // toward done.
                                if (!TextUtils.isEmpty(pendingUpload.uploadToken)) {
                                    linkedList.add(pendingUpload);
                                }
                                // send finished uploads in batches of 50
                                if (linkedList.size() >= 50) {
                                    // On a JSONException the list is kept, so those items are
                                    // retried when the next result is added and again in the final
                                    // call.
                                    try {
                                        uploaded += GooglePhotos.createMediaItems(appendToken, albumId, linkedList);
                                        linkedList.clear();
                                    } catch (JSONException e) {
                                        Log.w("so2", "actuallySendToGooglePhotos, unable to create batch media ", e);
                                    }
                                }
                                done++;
                            }
                            // The remainder, possibly empty, is sent in a last call, and its count
                            // is added to the earlier batches.
                            popup = new GooglePhotosExportPopup(timedLoadingDialogFragment, uploaded + GooglePhotos.createMediaItems(appendToken, albumId, linkedList), activity);
                            } finally {
                                newFixedThreadPool.shutdownNow();
                            }
                        }
                    } catch (Exception e2) {
                        Log.w("so2", "U\u05deable to send photos to GooglePhotos " + e2.getMessage(), e2);
                        // uploaded counts only the batches created before the failure.
                        popup = new GooglePhotosExportPopup(timedLoadingDialogFragment, uploaded, activity);
                    }
                } catch (Throwable th) {
                    // For throwables that are not Exceptions, the popup is still posted before the
                    // throwable propagates.
                    handler.post(new GooglePhotosExportPopup(timedLoadingDialogFragment, uploaded, activity));
                    throw th;
                }
                handler.post(popup);
                return;
            }
        }
    }
}
