/*
 * Exports the extracted image files of annotated quads to a Google Photos album through the Photos
 * Library REST API, and manages the Google sign-in that grants the two photo scopes it needs.
 * sendToGooglePhotos first downloads any missing files through CloudUploader. A background thread
 * then gets an OAuth token, finds or creates the app's album, uploads each file's bytes in
 * parallel to collect upload tokens, and turns those tokens into media items in batches. Every
 * HTTP call passes through performRawRestRequest, which signs the user out when Google answers 401
 * UNAUTHENTICATED. Sign-in changes are announced by a local ACTION_GOOGLE_CONNECT broadcast, and
 * the settings footer and share button read the last signed-in account to decide what to show.
 */
package com.dordanor.GooglePhotos;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.amazonaws.util.IOUtils;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Scope;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import unnamed.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Core.FileUtils;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only static members; the class keeps no mutable state of its own and reads the account the
 * sign-in library stored.
 */
public class GoogleApiProxy {
    public static final String ACTION_GOOGLE_CONNECT = "com.dordanor.google_connect";
    private static final String TAG = GoogleApiProxy.class.getName();

    public static final Scope SCOPE_PHOTOS_APPEND = new Scope("https://www.googleapis.com/auth/photoslibrary.appendonly");
    public static final Scope SCOPE_PHOTOS_APP_READ = new Scope("https://www.googleapis.com/auth/photoslibrary.readonly.appcreateddata");
    /**
     * Built as "oauth2:" followed by the string form of each Scope, space separated, which is the
     * form GoogleAuthUtil.getToken takes to request one token covering both scopes.
     */
    public static final String TOKEN_OATH_TYPE = "oauth2:" + SCOPE_PHOTOS_APP_READ + " " + SCOPE_PHOTOS_APPEND;

    /**
     * Read once when the class loads; used both as the title of a newly created album and to match
     * an existing album's title ignoring case.
     */
    public static final String GOOGLE_ALBUM_NAME = Application.get().getUnLocalizedName();

    public static final String URL_BASE = "https://photoslibrary.googleapis.com/v1/";
    public static final String URL_ALBUMS = "https://photoslibrary.googleapis.com/v1/albums";
    public static final String URL_UPLOADS = "https://photoslibrary.googleapis.com/v1/uploads";
    public static final String URL_BATCH_CREATE = "https://photoslibrary.googleapis.com/v1/mediaItems:batchCreate";

    /**
     * Expects every quad's extracted file to exist locally already. Returns without any UI when
     * nobody is signed in.
     */
    private static void actuallySendToGooglePhotos(FragmentActivity activity, List<AnnotatedQuad> quads) {
        GoogleSignInAccount account = getSignedInAccount();
        if (account == null) {
            return;
        }

        // A Handler built here binds to the calling thread's looper, so the caller must be on a
        // looper thread (the UI thread) for the result popup posted from the finally block to run
        // there.
        Handler handler = new Handler();
        final LoadingFragment.DelayedLoadingFragment loadingFragment = LoadingFragment.showWithDelay(activity.getSupportFragmentManager(), 300, "SAVING");
        loadingFragment.setText(StringsLocalizer.Localize("Saving..."));
        loadingFragment.setBackDisabled(false);

        final LoadingFragment.ProgressListener progressListener = loadingFragment.getProgressListener();

        new Thread(new Runnable() {
            @Override
            public void run() {
                int numUploaded = 0;
                ExecutorService threadPool = null;
                try {
                    // Blocking network call, one reason this work runs off the UI thread; the
                    // token is shared by all upload tasks and REST calls below.
                    String token = GoogleAuthUtil.getToken(Application.get(), account.getAccount(), GoogleApiProxy.TOKEN_OATH_TYPE);

                    // Reuses the app's album when one with a matching title exists; otherwise
                    // creates it.
                    JSONObject googleAlbum = getGoogleAlbum(token);
                    if (googleAlbum == null) {
                        googleAlbum = createAlbum(token);
                    }

                    String albumId = googleAlbum.optString("id");
                    // Returning here still runs the finally block, so the user sees the failure
                    // message with a count of 0.
                    if (TextUtils.isEmpty(albumId)) {
                        Log.w(TAG, "actuallySendToGooglePhotos albumId is empty");
                        return;
                    }

                    // At most four uploads run at once; the CompletionService hands futures back
                    // in finishing order, not submission order.
                    threadPool = Executors.newFixedThreadPool(4);
                    CompletionService<UploadResult> completionService = new ExecutorCompletionService<>(threadPool);

                    for (AnnotatedQuad quad : quads) {
                        ByteUploadTask task = new ByteUploadTask(quad, token);
                        completionService.submit(task);
                    }

                    List<UploadResult> uploadTokens = new LinkedList<>();
                    // Takes exactly one result per submitted task. Progress is reported before
                    // each take, so for 10 quads it goes 0.0, 0.1 … 0.9.
                    for (int i = 0; i < quads.size(); i++) {
                        if (progressListener != null) {
                            progressListener.onProgress(Album.ProgressListener.ProgressStage.SAVING, (float) i / (float) quads.size());
                        }

                        Future<UploadResult> result = completionService.take();
                        // Failed uploads come back with a null token, which isEmpty treats as
                        // empty, so they are dropped and never counted.
                        if (!TextUtils.isEmpty(result.get().uploadToken)) {
                            uploadTokens.add(result.get());
                        }

                        // Flushes every 50 tokens. On a JSONException the list is not cleared, so
                        // those tokens go into the next attempt. With 120 successful uploads the
                        // batches are 50, 50, then 20 in the final call.
                        if (uploadTokens.size() >= 50) {
                            try {
                                numUploaded += batchCreateMedia(token, albumId, uploadTokens);
                                uploadTokens.clear();
                            } catch (JSONException e) {
                                Log.w(TAG, "actuallySendToGooglePhotos, unable to create batch media ", e);
                            }
                        }
                    }
                    // Sends the remainder; with an empty list batchCreateMedia returns 0 without
                    // making a request.
                    numUploaded += batchCreateMedia(token, albumId, uploadTokens);
                } catch (Exception e) {
                    Log.w(TAG, "U\u05deable to send photos to GooglePhotos " + e.getMessage(), e);
                } finally {
                    if (threadPool != null) {
                        // Interrupts uploads still running if the loop ended early.
                        threadPool.shutdownNow();
                    }
                    // Copied into a final local so the anonymous Runnable can capture it.
                    final int finalNumUploaded = numUploaded;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadingFragment.cancel();

                            EventLogger.logEvent("GOOGLE_PHOTOS_EXPORTED", finalNumUploaded);

                            // Zero covers every failure path and also an empty quad list.
                            if (finalNumUploaded == 0) {
                                PopupMessageDialogFragment.showAutoDisappearingMessage(activity, "main/warning", "Unable to save to Google Photos");
                            } else {
                                // One photo gets fixed singular text; otherwise {NUMBER} in the
                                // localized template is replaced, so 3 yields "3 photos were saved
                                // to Google Photos successfully!".
                                String result = finalNumUploaded == 1 ? "1 photo was saved to Google Photos successfully!" : StringsLocalizer.localize("{NUMBER} photos were saved to Google Photos successfully!").replace("{NUMBER}", String.valueOf(finalNumUploaded));
                                PopupMessageDialogFragment.showAutoDisappearingMessage(activity, "main/done", result);
                            }
                        }
                    });
                }
            }
        }, "GooglePhotosUpload").start();
    }

    /**
     * Builds a batchCreate body with one entry per upload token, using the quad's Title metadata
     * as description and its short file name. Returns the number of results whose status message
     * equals "success" ignoring case, or 0 when nothing was sent or the response lacks
     * newMediaItemResults.
     */
    private static int batchCreateMedia(String accessToken, String albumId, List<UploadResult> uploadTokens) throws JSONException {
        JSONObject payload = new JSONObject();
        payload.put("albumId", albumId);

        JSONArray jsonArray = new JSONArray();
        for (UploadResult uploadResult : uploadTokens) {
            JSONObject item = new JSONObject();

            item.put("description", uploadResult.quad.getMetadata().get("Title"));
            JSONObject simpleMediaItem = new JSONObject();
            simpleMediaItem.put("fileName", uploadResult.quad.getExtractedFileShortName());
            simpleMediaItem.put("uploadToken", uploadResult.uploadToken);
            item.put("simpleMediaItem", simpleMediaItem);

            jsonArray.put(item);
        }

        if (jsonArray.length() == 0) {
            Log.w(TAG, "batchCreateMedia: MediaItems empty");
            return 0;
        }

        payload.put("newMediaItems", jsonArray);
        JSONObject response = performRestRequest(URL_BATCH_CREATE, accessToken, "POST", payload.toString().getBytes(StandardCharsets.UTF_8));

        JSONArray jsonResults = response.optJSONArray("newMediaItemResults");
        if (jsonResults == null) {
            return 0;
        }

        int successCounter = 0;
        for (int i = 0, size = jsonResults.length(); i < size; i++) {
            JSONObject result = jsonResults.getJSONObject(i);
            // Results without a status object are skipped and not counted.
            if (result.optJSONObject("status") == null) {
                continue;
            }

            if ("success".equalsIgnoreCase(result.getJSONObject("status").optString("message"))) {
                successCounter++;
            }
        }

        return successCounter;
    }

    /**
     * The body is assembled as a string around GOOGLE_ALBUM_NAME. The parsed response is the new
     * album, whose "id" the caller reads, or null if the request failed.
     */
    private static JSONObject createAlbum(String accessToken) {
        String params = "{ \"album\": { \"title\": \"" + GOOGLE_ALBUM_NAME + "\" } }";
        return performRestRequest(URL_ALBUMS, accessToken, "POST", params.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lists only albums this app created and returns the first whose title matches
     * GOOGLE_ALBUM_NAME ignoring case. Returns null when the request fails, the response has no
     * "albums" array, or nothing matches.
     */
    private static JSONObject getGoogleAlbum(String accessToken) {
        JSONObject response = performRestRequest(URL_ALBUMS + "?excludeNonAppCreatedData=true", accessToken);
        if (response == null) {
            return null;
        }

        JSONArray jsonArray = response.optJSONArray("albums");
        if (jsonArray == null) {
            return null;
        }

        for (int i = 0, size = jsonArray.length(); i < size; i++) {
            JSONObject jsonObject = jsonArray.optJSONObject(i);
            if (jsonObject == null) {
                continue;
            }

            if (GOOGLE_ALBUM_NAME.equalsIgnoreCase(jsonObject.optString("title"))) {
                return jsonObject;
            }
        }

        return null;
    }

    /**
     * Returns a JSON fragment starting with ", " so the caller can append it after existing
     * entries, or "" when the feature is disabled. The connected test repeats isConnectedToPhotos:
     * a missing, expired or under-scoped account gets the login footer, otherwise the account
     * footer with its placeholders filled.
     */
    @NonNull
    public static String getSettingsFotterJson() {
        if (!isPhotosSupported()) {
            return "";
        }

        String footer;
        GoogleSignInAccount account = GoogleApiProxy.getSignedInAccount();
        if (account == null || account.isExpired() || !account.getGrantedScopes().contains(SCOPE_PHOTOS_APP_READ) || !account.getGrantedScopes().contains(SCOPE_PHOTOS_APPEND)) {
            footer = ", " + AssetsUtils.loadJsonFromAssets(Application.get(), "memos/google_login_footer.json");
        } else {
            String GNAME = StringsLocalizer.localize("Connected to Google Photos as {NAME}").replace("{NAME}", account.getDisplayName());
            // Falls back to an icon name from the app's assets when the account has no profile
            // photo.
            String GICON = account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "navigation/profile";
            String SIGNOUT = StringsLocalizer.localize("Disconnect from Google Photos");
            Map<String, String> args = new HashMap<>();
            args.put("<GNAME>", GNAME);
            args.put("<GICON>", GICON);
            args.put("<SIGNOUT>", SIGNOUT);
            footer = ", " + AssetsUtils.loadJsonFromAssets(Application.get(), "memos/google_account_footer.json", args);
        }
        return footer;
    }

    /**
     * Only builds and styles the label; no click handling is attached here. Its text depends on
     * isConnectedToPhotos at the moment of the call.
     */
    public static View getShareToGoogleButton(Context context) {
        int defaultMargin = (int) context.getResources().getDimension(R.dimen.default_margin);

        Label view = new Label(context);
        view.setBackgroundResource(R.drawable.topcard_bg);
        if (GoogleApiProxy.isConnectedToPhotos()) {
            view.setText(StringsLocalizer.localize("Save to Google Photos"));
        } else {
            view.setText(StringsLocalizer.localize("Connect to Google Photos"));
        }
        view.setStyle(StyleGuide.Style.H5);
        view.setColor(StyleGuide.COLOR.TEXT_BODY);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.setMargins(defaultMargin, 0, defaultMargin, 0);

        Drawable drawable = AppCompatResources.getDrawable(context, R.drawable.google_photos);
        view.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null);
        view.setCompoundDrawablePadding(defaultMargin);
        view.setGravity(Gravity.CENTER);
        // The end padding adds the drawable's width plus an extra margin to balance the start
        // drawable, keeping the text visually centered. With margin 16 and a 24 px icon, the start
        // side is 16+24+16 and the end padding is 2*16+24, both 56.
        view.setPadding(defaultMargin, defaultMargin / 2, 2 * defaultMargin + drawable.getIntrinsicWidth(), defaultMargin / 2);

        view.setLayoutParams(layoutParams);
        view.setElevation(context.getResources().getDimension(R.dimen.elevation_default));
        return view;
    }

    /**
     * May be null when nobody has signed in on this device.
     */
    public static GoogleSignInAccount getSignedInAccount() {
        return GoogleSignIn.getLastSignedInAccount(Application.get());
    }

    /**
     * True only for a non-expired account that granted both photo scopes; logs the answer on every
     * call.
     */
    public static boolean isConnectedToPhotos() {
        GoogleSignInAccount account = getSignedInAccount();

        boolean isConnected = account != null && !account.isExpired() && account.getGrantedScopes().contains(GoogleApiProxy.SCOPE_PHOTOS_APP_READ) && account.getGrantedScopes().contains(GoogleApiProxy.SCOPE_PHOTOS_APPEND);
        Log.d(TAG, "isConnectedToPhotos: " + isConnected);
        return isConnected;
    }

    /**
     * Read from a boolean resource, so it is fixed per build configuration.
     */
    public static boolean isPhotosSupported() {
        return Application.get().getResources().getBoolean(R.bool.allowGooglePhotos);
    }

    /**
     * Reads the ActivityResult returned by the intent from requestPhotosAccess. A cancelled or
     * failed sign-in returns silently. Success only broadcasts ACTION_GOOGLE_CONNECT so listeners
     * can refresh; granted scopes are not checked here.
     */
    public static void parseLoginResult(ActivityResult result) {
        Intent data = result.getData();
        if (data == null) {
            return;
        }

        GoogleSignInResult googleSignInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

        if (googleSignInResult == null || googleSignInResult.getSignInAccount() == null || !googleSignInResult.isSuccess()) {
            return;
        }

        GoogleSignInAccount acct = googleSignInResult.getSignInAccount();
        Log.d(TAG, "parseLoginResult: Signed in with account " + acct);

        Intent intent = new Intent(GoogleApiProxy.ACTION_GOOGLE_CONNECT);
        LocalBroadcastManager.getInstance(Application.get()).sendBroadcast(intent);
        EventLogger.logEvent("GOOGLE_PHOTOS_SIGNIN");
    }

    /**
     * Returns the response body as a string, or null on any failure. Caller headers are set after
     * the defaults, so a header with the same name replaces the default value.
     */
    private static String performRawRestRequest(String url, String accessToken, String method, byte[] payload, Map<String, String> headers) {
        HttpsURLConnection connection = null;
        try {
            connection = (HttpsURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("Authorization", "Bearer " + accessToken);
            connection.setRequestProperty("Content-Type", "application/json");

            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    connection.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // No body is written for GET requests, which pass a null payload.
            if (payload != null) {
                OutputStream os = connection.getOutputStream();
                os.write(payload);
                os.close();
            }

            // getInputStream throws for HTTP error statuses, which sends those responses into the
            // catch block below.
            return IOUtils.toString(connection.getInputStream());
        } catch (Exception exception) {
            String msg = "Unable to perform REST request to Google";
            try {
                if (connection != null) {
                    // The error body is inspected so that a 401 with status UNAUTHENTICATED
                    // revokes access and signs out, leaving the UI in the disconnected state. Any
                    // failure while reading or parsing it is ignored.
                    try (InputStream errorStream = connection.getErrorStream()) {
                        if (errorStream != null) {
                            String error = IOUtils.toString(errorStream);
                            Log.w(TAG, "performRawRestRequest error " + error);

                            JSONObject error1 = new JSONObject(error).getJSONObject("error");
                            if (error1.optInt("code") == 401 && error1.optString("status", "").equalsIgnoreCase("UNAUTHENTICATED")) {
                                Log.w(TAG, "Unauthorized access to Google Photos Api, logging out");
                                revokePhotosAccessAndLogOut();
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            Log.w(TAG, msg + ": " + exception.getMessage(), exception);
            return null;
        } finally {
            // Runs after the return value is computed, in both the success and failure paths.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Convenience overloads fill in the defaults: GET, no payload, no extra headers.
     */
    private static JSONObject performRestRequest(String url, String accessToken) {
        return performRestRequest(url, accessToken, "GET");
    }

    private static JSONObject performRestRequest(String url, String accessToken, String method) {
        return performRestRequest(url, accessToken, method, null);
    }

    private static JSONObject performRestRequest(String url, String accessToken, String method, byte[] payload) {
        return performRestRequest(url, accessToken, method, payload, null);
    }

    /**
     * Returns null when the request failed or the body isn't a JSON object. The uploads endpoint
     * answers with plain token text, which is why ByteUploadTask calls the raw variant instead.
     */
    private static JSONObject performRestRequest(String url, String accessToken, String method, byte[] payload, Map<String, String> headers) {
        String rawResult = performRawRestRequest(url, accessToken, method, payload, headers);
        if (rawResult == null) {
            return null;
        }

        try {
            return new JSONObject(rawResult);
        } catch (JSONException e) {
            Log.w(TAG, "performRestRequest: Unable to parse JSON " + e.getMessage(), e);
            return null;
        }
    }

    /**
     * Asks for email, id and both photo scopes; parseLoginResult reads the ActivityResult this
     * launch produces.
     */
    public static void requestPhotosAccess(ActivityResultLauncher<Intent> getPrivacyPermission) {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestScopes(SCOPE_PHOTOS_APP_READ, SCOPE_PHOTOS_APPEND)
                .build();

        GoogleSignInClient client = GoogleSignIn.getClient(Application.get(), gso);
        getPrivacyPermission.launch(client.getSignInIntent());
    }

    /**
     * revokeAccess and signOut return tasks that are not awaited, so the broadcast is sent before
     * they finish. This can be reached from a background thread through performRawRestRequest.
     */
    public static void revokePhotosAccessAndLogOut() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestScopes(SCOPE_PHOTOS_APP_READ, SCOPE_PHOTOS_APPEND).build();
        GoogleSignInClient client = GoogleSignIn.getClient(Application.get(), gso);
        client.revokeAccess();
        client.signOut();

        LocalBroadcastManager.getInstance(Application.get()).sendBroadcast(new Intent(GoogleApiProxy.ACTION_GOOGLE_CONNECT));
        EventLogger.logEvent("GOOGLE_PHOTOS_SIGNOUT");
    }

    /**
     * Entry point. When files are missing it downloads them, then calls itself again; the second
     * call rechecks existence and normally goes straight to the upload. Must be called on a looper
     * thread because the upload path creates a Handler.
     */
    public static void sendToGooglePhotos(FragmentActivity activity, List<AnnotatedQuad> quads) {
        File[] quadFiles = quads.stream().map(AnnotatedQuad::getExtractedFile).toArray(File[]::new);

        ArrayList<String> fileNamesToDownload = new ArrayList<>();
        for (File file : quadFiles) {
            if (!file.exists()) {
                fileNamesToDownload.add(file.getAbsolutePath());
            }
        }

        if (fileNamesToDownload.isEmpty()) {
            try {
                actuallySendToGooglePhotos(activity, quads);
            } catch (Exception e) {
                Log.w(TAG, "uploadPhotos: ERROR uploading " + e.getMessage(), e);
                e.printStackTrace();
            }
        } else {
            final LoadingFragment.DelayedLoadingFragment loadingFragment = LoadingFragment.showWithDelay(activity.getSupportFragmentManager(), 300);

            CloudUploader.getInstance().downloadAllFiles(fileNamesToDownload, new CloudUploader.MultiFileDownloadCallback() {
                @Override
                public void afterDownload(List<String> downloaded) {
                    loadingFragment.cancel();

                    // Any shortfall aborts the export, for example 3 missing files with 2
                    // downloaded shows the warning and uploads nothing.
                    if (downloaded.size() == fileNamesToDownload.size()) {
                        GoogleApiProxy.sendToGooglePhotos(activity, quads);
                    } else {
                        PopupMessageDialogFragment.showAutoDisappearingMessage(activity, "main/warning", "Unable to save to Google Photos");
                    }
                }
            });
        }
    }

    /**
     * One task per quad: reads the whole file into memory and posts the raw bytes. The response
     * body becomes the upload token that batchCreateMedia later turns into a media item; a failed
     * request yields a null token instead of an exception.
     */
    private static class ByteUploadTask implements Callable<UploadResult> {
        private final AnnotatedQuad mQuad;
        private final String mToken;

        private ByteUploadTask(AnnotatedQuad quad, String token) {
            mQuad = quad;
            mToken = token;
        }

        @Override
        public UploadResult call() {
            Log.d(TAG, "ByteUploadTask: uploading file " + mQuad.getExtractedPath());
            Map<String, String> headers = new HashMap<>();
            // Raw upload protocol headers; the content type is declared as JPEG for every file.
            headers.put("X-Goog-Upload-Protocol", "raw");
            headers.put("X-Goog-Upload-Content-Type", "image/jpeg");
            headers.put("Content-type", "application/octet-stream");
            byte[] bytes = FileUtils.loadFile(mQuad.getExtractedFile());

            String uploadToken = performRawRestRequest(URL_UPLOADS, mToken, "POST", bytes, headers);

            // Logs only the first 8 characters of the token.
            String tokenPreview = (uploadToken != null) ? uploadToken.substring(0, 8) + "..." : "Null";
            Log.d(TAG, "ByteUploadTask: Finished a call with token " + tokenPreview);
            return new UploadResult(uploadToken, mQuad);
        }
    }

    /**
     * Keeps each token paired with its quad, because results arrive in finishing order and
     * batchCreateMedia still needs the quad's title and file name.
     */
    private static class UploadResult {
        private final String uploadToken;
        private final AnnotatedQuad quad;

        private UploadResult(String uploadToken, AnnotatedQuad quad) {
            this.uploadToken = uploadToken;
            this.quad = quad;
        }
    }
}
