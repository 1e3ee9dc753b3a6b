/*
 * Lets the user pick a detected face in a stored photo and turns it into a looping animated video,
 * shown, saved or shared from this screen. onCreate decodes the photo from the intent's path and
 * runs ML Kit face detection. It either selects a single large face at once or lists every face
 * through FaceAdapter for the user to choose. A chosen face goes through showSelectedFace,
 * buildVideoFile and startAnimation, in that order, because startAnimation needs the videoFile
 * that buildVideoFile sets. A cached video is played directly; otherwise a background thread asks
 * the cloud service for a 'sharpy', creates the animation, polls until it is done and downloads
 * it. Failures anywhere end in showError, which posts itself to the UI thread and closes the
 * activity when its dialog is dismissed.
 */
package com.dordanor;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amazonaws.util.IOUtils;
import unnamed.CloudUploader;
import unnamed.CloudColorizeClient;
import com.dordanor.Views.AnimatedImageLoader;
import com.dordanor.Views.DialogHelper;
import com.dordanor.Views.StyleGuide;

import common.AppContext;
import common.MenuButtons;
import common.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import java.net.HttpURLConnection;

import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import analytics.AnalyticsLogger;

import org.json.JSONException;
import org.json.JSONObject;

import util.Icons;
import util.Localizer;
import util.ShareIntentHelper;

import resources.Layouts;
import resources.ViewIds;

public class LivePortraitActivity extends AppCompatActivity {
    private File cacheDir;
    /**
     * Cached MP4 for the selected face, set by buildVideoFile before any animation starts; the
     * download, playback, save, share and error-cleanup code all use this one path.
     */
    private File videoFile;
    private LinearLayout facesContainer;
    private ConstraintLayout bottomPanel;
    private ConstraintLayout actionLayout;
    private VideoView videoView;
    /**
     * albumPath is the album folder cut out of the image path in onCreate; together with fileName
     * it makes the "Key" sent to the server and the cache subfolder for videos.
     */
    private String fileName, albumPath;
    private ImageView previewImage;
    private ImageView loadingImage;
    private Bitmap bitmap;
    private List<Face> faces;
    private SharedPreferences prefs;
    /**
     * Read from the intent's int extra "skipSharpy" (any non-zero value means true) and passed
     * as-is in the PrepareSharpy request.
     */
    private boolean skipSharpy = false;
    /**
     * True from the moment a face is selected until the bottom panel has slid in or an error is
     * shown; onStop uses it to tell an interrupted run from a normal close.
     */
    private boolean animating = false;

    /**
     * Waits for a 'sharpy' image to be created
     *
     * @param url The URL of the image to wait for
     * @return True if a sharpy was created. False if timed out or error
     */
    private boolean waitForSharpy(URL url) {
        try {
            // The 30-second limit is measured from this moment, so the time spent on each request
            // counts toward it, and a last request may end a little after 30 s.
            final long startTime = System.currentTimeMillis();
            // loop until 200 response or timeout
            while (true) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();

                final int responseCode = connection.getResponseCode();
                connection.disconnect();
                if (responseCode == 200) {
                    AnalyticsLogger.logEvent("SHARPY_CREATED");
                    return true; // created
                } else {
                    // Any non-200 code, including error codes, counts as "not ready yet"; only
                    // elapsed time ends the wait. For example, with 404 every second the loop
                    // makes about 30 requests and then returns false.
                    if (System.currentTimeMillis() - startTime >= 30000) {
                        AnalyticsLogger.logEvent("SHARPY_TIMEOUT");
                        return false; // timeout
                    }

                    // Polls once a second. An InterruptedException here is caught by the outer
                    // handler and reported as false, the same as a network error.
                    Thread.sleep(1000);
                }
            }
        } catch (Exception e) {
            Log.e("LivePortrait", "run: Unable to get sharpy", e);
            return false;
        }
    }

    /**
     * Asks the server to prepare a 'sharpy' for the face and returns the URL it reports under
     * "Key", or null on any failure. Size is the longer side of the face box, so the server gets a
     * square: a 300x240 box is sent as Size 300 at its left/top corner. Each failure logs its own
     * analytics event, so callers only need the null check.
     */
    private URL createSharpy(Rect faceBox) {
        // request sharpy
        JSONObject sharpyPost;
        try {
            // execute grease command
            sharpyPost =
                    CloudColorizeClient.executeCommand("api/vision/", "PrepareSharpy",
                            "SkipSharpy", skipSharpy,
                            "Key", albumPath + "/" + fileName,
                            "Left", faceBox.left,
                            "Top", faceBox.top,
                            "Size", Math.max(faceBox.width(), faceBox.height()),
                            "Paid", CloudUploader.isEventEnabled("PURCHASE_EFFECT_PURCHASE_OK"));
        } catch (Exception e) {
            Log.e("LivePortrait", "createSharpy: post error", e);
            AnalyticsLogger.logEvent("SHARPY_POST_ERROR");
            return null;
        }

        AnalyticsLogger.logEvent("SHARPY_POST_SENT");

        // parse sharpy url
        URL sharpyUrl;
        try {
            // A missing "Key" throws JSONException, which the outer catch reports; a present but
            // unparseable value is caught by the inner catch. Both log the same analytics event
            // and return null.
            String url = sharpyPost.getString("Key");
            try {
                sharpyUrl = new URL(url);
            } catch (MalformedURLException e) {
                Log.e("LivePortrait", "createSharpy: Couldn't parse sharpie's url", e);
                AnalyticsLogger.logEvent("SHARPY_GREASE_ERROR");
                return null;
            }
        } catch (Exception e) {
            Log.e("LivePortrait", "createSharpy: 'Key' isn't in response", e);
            AnalyticsLogger.logEvent("SHARPY_GREASE_ERROR");
            return null;
        }

        AnalyticsLogger.logEvent("SHARPY_POST_SUCCESS");

        return sharpyUrl;
    }

    /**
     * Makes one GET to the animations endpoint for the given id and returns the response body as
     * JSON. The base URL can be overridden with the system property "colorize.animation.url".
     * getInputStream throws IOException for HTTP error statuses, so callers see server errors as
     * exceptions, not as JSON.
     */
    private JSONObject fetchAnimation(String animationId)
            throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(System.getProperty("colorize.animation.url", "https://dordanor.com/") + "animations/" + animationId).openConnection();
        connection.setRequestMethod("GET");
        connection.setRequestProperty("Authorization", "Basic YOUR_D_ID_API_KEY");
        connection.setRequestProperty("Content-Type", "application/json");
        // try-with-resources closes the stream and the finally block disconnects, whether parsing
        // succeeds or fails.
        try (InputStream is = connection.getInputStream()) {
            return new JSONObject(IOUtils.toString(is));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Full display height in pixels, used as the distance the crop layout slides down so that it
     * leaves the screen entirely.
     */
    private int getScreenHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.heightPixels;
    }

    /**
     * Checks if 50 animations were created within 12 hours
     *
     * @return True if the limit was reached; an error is shown in that case.
     */
    private boolean isAbuseLimitReached() {
        Log.d("LivePortrait", "getLivePortrait: abuse counter: " + prefs.getInt("animationCounter", 0));
        // Both conditions must hold. With 50 animations where the first was 11 hours ago, the
        // limit applies; at 13 hours it no longer does, and updateAbuseCounter starts a new window
        // on the next success.
        if (prefs.getInt("animationCounter", 0) >= 50 &&
                System.currentTimeMillis() - prefs.getLong("firstAnimationCreated", 0) < AlarmManager.INTERVAL_HOUR * 12) {
            AnalyticsLogger.logEvent("DID_ABUSE");
            showError();
            return true;
        }
        return false;
    }

    /**
     * Runs on the worker thread started by createLivePortrait, since it blocks on network calls
     * and sleeps. Steps: try to get a sharpy, send CreateDid, poll the animation until it is
     * "done", count it toward the abuse limit, download the MP4 into videoFile, then play it on
     * the UI thread. Every error path calls showError and returns.
     */
    private void requestLivePortrait(Rect faceBox) {
        // request sharpie url
        final URL sharpyUrl = createSharpy(faceBox);

        // The short-circuit skips the 30-second wait when createSharpy already failed; either
        // failure falls back to sending the face box instead.
        final boolean isSharpie = sharpyUrl != null && waitForSharpy(sharpyUrl);
        Log.d("LivePortrait", "getLivePortrait: is sharpie " + isSharpie);

        // paid status
        boolean paid = CloudUploader.isEventEnabled("PURCHASE_EFFECT_PURCHASE_OK");

        AnalyticsLogger.logEventWithParam("DID_POST_SENT", "paid", paid ? 1 : 0);
        JSONObject didPost;
        try {
            // Without a sharpy, the server gets the photo key and the square face region, the same
            // values PrepareSharpy gets. With a sharpy, only its presigned URL and the paid flag
            // are sent.
            if (!isSharpie) {
                Log.d("LivePortrait", String.format("getLivePortrait: Key = %s, Left = %s, Top = %s, Size = %s, Paid %s", albumPath + "/" + fileName, faceBox.left, faceBox.top, Math.max(faceBox.width(), faceBox.height()), CloudUploader.isEventEnabled("PURCHASE_EFFECT_PURCHASE_OK")));
                didPost =
                        CloudColorizeClient.executeCommand("api/vision/", "CreateDid",
                                "Key", albumPath + "/" + fileName,
                                "Left", faceBox.left,
                                "Top", faceBox.top,
                                "Size", Math.max(faceBox.width(), faceBox.height()),
                                "Paid", CloudUploader.isEventEnabled("PURCHASE_EFFECT_PURCHASE_OK"));
            } else {
                didPost =
                        CloudColorizeClient.executeCommand("api/vision/", "CreateDid",
                                "Presign", sharpyUrl,
                                "Paid", CloudUploader.isEventEnabled("PURCHASE_EFFECT_PURCHASE_OK"));
            }
        } catch (Exception e) {
            // The analytics call is wrapped on its own so that a failure while logging cannot stop
            // showError from running.
            try {
                AnalyticsLogger.logEventWithParam("DID_POST_ERROR", "message", e.getMessage());
            } catch (Exception ex) {
                // nothing
            }
            e.printStackTrace();
            showError();
            return;
        }

        // extract animation id
        String animationId;
        try {
            // The "id" from the CreateDid response is the handle polled through fetchAnimation
            // below.
            animationId = didPost.getString("id");
        } catch (JSONException e) {
            AnalyticsLogger.logEvent("DID_GREASE_ERROR");
            e.printStackTrace();
            showError();
            return;
        }

        AnalyticsLogger.logEvent("DID_POST_SUCCESS");
        Log.d("LivePortrait", "Api: 2. pulling from did server");
        JSONObject animationProps = null;
        String animationStatus = "";

        // wait for animation
        while (!animationStatus.equals("done")) {
            // The status is empty only before the first request, so the first fetch happens at
            // once and each later one waits a second.
            if (!animationStatus.equals("")) {
                // wait a second before query again
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // fetch animation
            try {
                animationProps = fetchAnimation(animationId);
            } catch (Exception e) {
                e.printStackTrace();
                AnalyticsLogger.logEvent("DID_GET_ANIMATION_ERROR");
                showError();
                return;
            }

            // get status
            try {
                animationStatus = animationProps.getString("status");
            } catch (JSONException e) {
                e.printStackTrace();
                showError();
                return;
            }

            // check error and finished
            if (animationStatus.equals("done")) {
                // continue goes back to the while test, which sees "done" and leaves the loop;
                // this is the only way past it with animationProps set.
                continue; // success
            } else if (animationStatus.equals("started") || animationStatus.equals("created")
                    || animationStatus.equals("queued")) {
                continue; // still in progress
            } else if (animationStatus.equals("error")) {
                AnalyticsLogger.logEvent("DID_CREATING_ANIMATION_ERROR");
            }

            showError();
            return;
        }

        // count the created animation
        updateAbuseCounter(System.currentTimeMillis());

        AnalyticsLogger.logEvent("DID_ANIMATION_CREATED");

        String mp4Url;

        try {
            // "result_url" is read from the last polled response, the one whose status was "done".
            mp4Url = animationProps.getString("result_url");
        } catch (JSONException e) {
            e.printStackTrace();
            showError();
            return;
        }

        // On success, playback is posted to the UI thread because VideoView must be used from it;
        // showAnimationImmediately passes false, so the fade starts without the 2-second delay.
        if (downloadMp4(mp4Url, videoFile)) {
            AnalyticsLogger.logEvent("DID_ANIMATION_DOWNLOADED");
            runOnUiThread(LivePortraitActivity.this::showAnimationImmediately);
        } else {
            AnalyticsLogger.logEvent("DID_DOWNLOAD_ERROR_RESPONSE");
            showError();
        }
    }

    private void showAnimationImmediately() {
        showAnimation(false);
    }

    /**
     * Names the cached video after the album, the photo name without extension and the two box
     * coordinates passed in. Callers pass the box's right and top. For album "album7",
     * "IMG_1.jpg", right 420 and top 80 the path is cacheDir/album7/IMG_1_420_80.mp4. Different
     * faces in one photo therefore get separate files, and startAnimation can reuse one made
     * earlier.
     */
    private void buildVideoFile(String albumPath, String fileName, int left, int top) {
        // fileName must contain a dot; lastIndexOf returns -1 otherwise, and substring then
        // throws.
        String fileNameWihoutExt = fileName.substring(0, fileName.lastIndexOf("."));
        String mp4Path = cacheDir + "/" + albumPath + "/" + fileNameWihoutExt + "_" + left + "_" + top + ".mp4";
        videoFile = new File(mp4Path);
    }

    /**
     * Copies the cached MP4 to the gallery through ShareIntentHelper and reports the result in a
     * notice dialog.
     */
    private void handleOnSave(View view) {
        boolean saved = ShareIntentHelper.saveToGallery(videoFile);
        if (saved) {
            AnalyticsLogger.logEvent("DID_SAVED");
            DialogHelper.showNotice(this, "main/done", "Saved");
        } else {
            AnalyticsLogger.logEvent("DID_SAVE_FAILED");
            DialogHelper.showNotice(this, "main/error", "Not saved");
        }
    }

    /**
     * Streams the video at urlStr into mp4File and returns true, or returns false on any
     * IOException, including a malformed URL. The album subfolder is created first because
     * buildVideoFile places the file inside it.
     */
    private boolean downloadMp4(String urlStr, File mp4File) {
        try {
            URL url = new URL(urlStr);
            URLConnection connection = url.openConnection();
            connection.connect();

            // A failed mkdirs or createNewFile is only logged; the FileOutputStream below then
            // throws, and that exception is what returns false.
            File dir = new File(cacheDir, albumPath);
            if(!dir.exists() && !dir.mkdirs()) {
                Log.d("LivePortrait", "saveMp4ToDevice: album dir is not created");
            }

            if(!mp4File.exists() && !mp4File.createNewFile()) {
                Log.d("LivePortrait", "saveMp4ToDevice: mp4 file is not created");
            }
            // FileOutputStream truncates any existing file, so a leftover partial download is
            // overwritten and not appended to.
            try (FileOutputStream fos = new FileOutputStream(mp4File);
                 InputStream is = connection.getInputStream()) {
                // Copies in 1 KB chunks; read returns -1 only at end of stream, and len bytes are
                // written each time, so a short read writes only what arrived.
                byte[] buffer = new byte[1024];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    fos.write(buffer, 0, len);
                }
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            Log.d("LivePortrait", "saveMp4ToDevice: failed to save mp4 to cache -> " + e.getMessage());
            return false;
        }
    }

    /**
     * Callable from any thread: off the main looper it reposts itself with runOnUiThread and
     * returns, so the view and dialog code below always runs on the UI thread.
     */
    private void showError() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(this::showError);
            return;
        }
        // Stops the animated loading image, if it is animatable, and clears the flag so onStop
        // logs a close and not an interruption.
        Drawable loadingDrawable = loadingImage.getDrawable();
        if (loadingDrawable instanceof Animatable)
            ((Animatable) loadingDrawable).stop();
        animating = false;

        // Both pressing the button and dismissing the dialog finish the activity, so every error
        // ends this screen.
        DialogHelper.showErrorDialog(this, Localizer.translateMessage("Something went wrong, please try again later."), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        }, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
    }

    /**
     * Plays an existing cached video for the face, or starts a new request if the abuse limit
     * allows. Needs buildVideoFile to have run first so that videoFile is set.
     */
    private void startAnimation(Rect faceBox) {
        // if exists animation, show it
        if (videoFile.exists()) {
            // true delays the fade by 2 seconds, so the darkened preview stays visible briefly
            // before the cached video takes over.
            showAnimation(true);
            return;
        }

        // start creating animation
        if (!isAbuseLimitReached())
            createLivePortrait(faceBox);
    }

    /**
     * Keeps a 12-hour window keyed on "firstAnimationCreated". Inside the window the counter goes
     * up by one; after it, or on first use when the stored time is 0, the window restarts at now
     * with a count of 1. For example, successes at 0 h, 5 h and 11 h give counts 1, 2, 3; one at
     * 13 h resets the count to 1 with a new start time.
     */
    private void updateAbuseCounter(long now) {
        SharedPreferences.Editor edit = prefs.edit();
        if (now - prefs.getLong("firstAnimationCreated", 0) < AlarmManager.INTERVAL_HOUR * 12) {
            int count = prefs.getInt("animationCounter", 0);
            Log.d("LivePortrait", "updateAbuse: " + count);
            edit.putInt("animationCounter", count + 1);
        } else {
            Log.d("LivePortrait", "updateAbuse: start abuse counter again");
            // The window start moves only on reset, so the 12 hours always count from the first
            // animation of the current window, not from the latest one.
            edit.putLong("firstAnimationCreated", now);
            edit.putInt("animationCounter", 1);
        }
        edit.apply();
    }

    /**
     * Smallest gap between the face box and any edge of the bitmap, so equal padding on all sides
     * stays inside the image. Bitmap 1000x800 with box (100, 50, 400, 350) gives min(50, 100, 450,
     * 600) = 50.
     */
    public int calcPadding(Bitmap bitmap, Rect faceBox) {
        return Math.min(faceBox.top, Math.min(faceBox.left, Math.min(bitmap.getHeight() - faceBox.bottom, bitmap.getWidth() - faceBox.right)));
    }

    /**
     * Moves requestLivePortrait off the UI thread; this thread is not kept or joined, and results
     * come back through runOnUiThread and showError.
     */
    public void createLivePortrait(Rect faceBox) {
        Thread thread = new Thread(() -> requestLivePortrait(faceBox));
        thread.start();
    }

    /**
     * The flag only chooses the start delay of the fade and slide animations (2000 ms if true, 0
     * if false); it does not decide whether the video plays.
     */
    public void showAnimation(boolean showAnimation) {
        Log.d("LivePortrait", "showAnimation: ");
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoPath(videoFile.getAbsolutePath());
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // The video loops for as long as the screen is open.
                mp.setLooping(true);
                mp.start();

                // The preview fade, loading fade and crop-layout slide all share this delay and
                // the same 1000 ms duration, so they move together.
                final int offset = showAnimation ? 2000 : 0;

                previewImage.animate()
                        .setStartDelay(offset)
                        .alpha(0)
                        .setDuration(1000)
                        .withEndAction(this::hidePreview)
                        .start();

                loadingImage.animate()
                        .setStartDelay(offset)
                        .alpha(0)
                        .setDuration(1000)
                        .withEndAction(this::hideLoading)
                        .start();

                final ConstraintLayout cropLayout = findViewById(ViewIds.cropLayout);
                // Slides the crop layout down by the full screen height so it ends off-screen; the
                // bottom panel is shown only in its end action, after the slide is done.
                cropLayout.animate()
                        .translationY(getScreenHeight())
                        .setStartDelay(offset)
                        .setDuration(1000)
                        .setInterpolator(new AccelerateInterpolator())
                        .withEndAction(() -> slideInBottomPanel(cropLayout))
                        .start();
            }

            // Hides the crop layout, then starts the bottom panel one panel-height below its place
            // and slides it up over 500 ms. Clearing animating here marks the whole reveal as
            // finished.
            private void slideInBottomPanel(ConstraintLayout cropLayout) {
                cropLayout.setVisibility(View.GONE);
                bottomPanel.setVisibility(View.VISIBLE);
                // getHeight is read here, after layout; onCreate made the panel INVISIBLE, not
                // GONE, so it already has a measured height.
                final int translation = bottomPanel.getHeight();
                bottomPanel.setTranslationY(translation);
                bottomPanel.animate().translationY(0).setDuration(500).start();
                animating = false;
            }

            private void hidePreview() {
                previewImage.setVisibility(View.GONE);
            }

            private void hideLoading() {
                loadingImage.setVisibility(View.GONE);
            }
        });
        // A playback error deletes the cached file, so a later attempt downloads again instead of
        // reusing a bad video, then shows the error and closes the screen.
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Log.d("LivePortrait", "onError: " + what + ", " + extra);
                if (videoFile.delete())
                    Log.d("LivePortrait", "onError: live portrait file deleted");
                else
                    Log.d("LivePortrait", "onError: Couldn't delete live portrait file");
                showError();
                // Returning true marks the error as handled, so MediaPlayer does not also call an
                // OnCompletionListener.
                return true;
            }
        });
    }

    /**
     * Shows the cropped face darkened behind the loading indicator and switches from the face list
     * to the action layout. The AutoTransition on the list's parent animates the swap over 500 ms.
     * Setting animating here makes onStop log an interruption if the user leaves before the video
     * is revealed.
     */
    public void showSelectedFace(Bitmap cropBitmap) {
        previewImage.setImageDrawable(new BitmapDrawable(getResources(), cropBitmap));
        previewImage.setColorFilter(Color.parseColor("#6F000000")); // darken
        previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // animate transition
        AutoTransition autoTransition = new AutoTransition();
        autoTransition.setDuration(500);
        // beginDelayedTransition must be called before the visibility changes below, so that it
        // records the "before" state it animates from.
        TransitionManager.beginDelayedTransition((ViewGroup) facesContainer.getParent(), autoTransition);
        facesContainer.setVisibility(View.GONE);
        actionLayout.setVisibility(View.VISIBLE);
        animating = true;
    }

    /**
     * Shares the cached video through a chooser. The content URI comes from the app's FileProvider
     * with authority "<package>.provider", and the read-permission flag lets the receiving app
     * open it.
     */
    public void handleOnShare(View view) {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", videoFile);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        shareIntent.setType("video/mp4");
        startActivity(Intent.createChooser(shareIntent, "Share Live Portrait"));

        AnalyticsLogger.logEvent("DID_SHARE");
    }

    /**
     * Builds the UI, reads the photo path and the skipSharpy flag from the intent, then starts
     * asynchronous face detection whose listeners lead to the face selection. If the bitmap cannot
     * be decoded, the error dialog is shown and the rest of setup, including prefs, is skipped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.activityLivePortrait);
        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        facesContainer = findViewById(ViewIds.facesContainer);
        actionLayout = findViewById(ViewIds.actionLayout);
        actionLayout.setVisibility(View.GONE);
        videoView = findViewById(ViewIds.videoView);
        TextView toolbarTitle = findViewById(ViewIds.toolbarTitle);
        previewImage = findViewById(ViewIds.previewImage);
        loadingImage = findViewById(ViewIds.loadingImage);
        // Loads the animated loading image; showError stops it and showAnimation fades it out.
        AnimatedImageLoader.load(loadingImage, "Images/live_portrait_loading.apng", false, 30);
        TextView instructionsText = findViewById(ViewIds.instructionsText);
        bottomPanel = findViewById(ViewIds.bottomPanel);
        bottomPanel.setVisibility(View.INVISIBLE);
        // menu bar buttons
        {
            final ConstraintLayout saveButton = findViewById(ViewIds.saveButton);
            final Spannable saveText = StyleGuide.formatColored("<title>" + Localizer.translate("Save") + "</title>", StyleGuide.COLOR.TITLE);
            MenuButtons.setup(getApplicationContext(), saveButton, "menu/save", saveText, (View view) -> handleOnSave(view));
            final ConstraintLayout toolbarShare = findViewById(ViewIds.shareButton);
            final Spannable shareText = StyleGuide.formatColored("<title>" + Localizer.translate("Share") + "</title>", StyleGuide.COLOR.TITLE);
            MenuButtons.setup(getApplicationContext(), toolbarShare, "menu/share", shareText, this::handleOnShare);
        }
        // set text values
        instructionsText.setText(StyleGuide.formatText(Localizer.translate("Choose someone to animate"), "h5", 0));
        toolbarTitle.setText(Localizer.translate("Live Portrait"));

        String animatingText = Localizer.translate("Animating your photo");
        TextView animatingTextView = findViewById(ViewIds.animatingText);
        animatingTextView.setText(animatingText);

        String holdOnText = Localizer.translate("Please keep the app open until animation is complete - it may take up to 30 seconds.");
        TextView instructionsTextView = findViewById(ViewIds.holdOnText);
        instructionsTextView.setText(holdOnText);

        // faces list
        final RecyclerView rcFaces = findViewById(ViewIds.facesList);
        // we want to show exactly 3 columns of cropped faces
        rcFaces.setLayoutManager(new GridLayoutManager(getApplicationContext(), 3));
        // make border around items
        rcFaces.setPadding(28, 28, 28, 28);
        // let items draw outside the padding and their bounds
        rcFaces.setClipToPadding(false);
        rcFaces.setClipChildren(false);
        // make space between items
        rcFaces.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(28, 28, 28, 28);
            }
        });
        // close button
        ImageView closeBtn = findViewById(ViewIds.closeButton);
        closeBtn.setImageDrawable(Icons.getTinted("navigation/close", StyleGuide.COLOR.TITLE));
        closeBtn.setBackground(ViewUtils.createSelectableBackground(null));
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // cache dir
        cacheDir = new File(getExternalCacheDir(), "live-portrait");
        // mkdirs also returns false when the folder already exists, so this log line appears on
        // every run after the first and does not mean a failure.
        if(!cacheDir.mkdirs())
            Log.d("LivePortrait", "onCreate: cache dir doesn't created");

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra("imagePath");
        skipSharpy = intent.getIntExtra("skipSharpy", 0) != 0;

        bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            Log.e("LivePortrait", "onLivePortrait: bitmap == null");
            showError();
            return;
        }
        File file = new File(imagePath);
        // The album path runs from the last "album" up to the character before the last "Photo".
        // For ".../album12/Photo/img.jpg" it is "album12". Both words must be present in that
        // order, or substring throws.
        albumPath = imagePath.substring(imagePath.lastIndexOf("album"), imagePath.lastIndexOf("Photo") - 1);
        fileName = file.getName();
        InputImage fbImage = InputImage.fromBitmap(bitmap, 0);
        // FAST mode with a minimum face size of 0.1 (relative to image size) skips very small
        // faces before they reach the list.
        FaceDetectorOptions faceOptions = new FaceDetectorOptions.Builder()
                .setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_FAST)
                .setMinFaceSize(0.1f)
                .build();
        // The complete listener is called for success, failure and cancel alike,
        // so this flag records whether detection succeeded.
        final boolean[] isListSuccess = {false};
        FaceDetector faceDetector = FaceDetection.getClient(faceOptions);
        faceDetector.process(fbImage)
                .addOnSuccessListener(new OnSuccessListener<List<Face>>() {
                    @Override
                    public void onSuccess(List<Face> result) {
                        isListSuccess[0] = true;

                        findViewById(ViewIds.detectionProgress).setVisibility(View.GONE);

                        // With no faces, a warning dialog is shown; its Close button does nothing
                        // itself, and dismissing the dialog finishes the activity.
                        if (result.size() == 0) {
                            DialogHelper.showDialog(getSupportFragmentManager(),
                                    "NO_FACES",
                                    "main/warning",
                                    null,
                                    "Sorry, we couldn't detect any faces in this photo.",
                                    null,
                                    "Close", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // don't do anything
                                        }
                                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    finish();
                                }
                            });
                        } else {
                            faces = result;
                            Face face = faces.get(0);
                            Rect faceBox = face.getBoundingBox();
                            // A face is selected at once only if it is the sole face and at least
                            // 200 px on both sides. Otherwise, even for one small face, the grid
                            // is shown, where small faces are marked as unusable.
                            if (result.size() == 1 && faceBox.width() >= 200 && faceBox.height() >= 200) {
                                AnalyticsLogger.logEvent("DID_SINGLE_FACE");
                                // The padding is the smaller of the room to the image edges and
                                // 20% of the face height. For a 300 px-high face with 50 px of
                                // room, min(50, 60) = 50 gives a 400x400 crop starting 50 px up
                                // and left of the box.
                                final int padding = Math.min(calcPadding(bitmap, faceBox),
                                        (int) (faceBox.height() * 0.2));
                                final Bitmap cropBitmap = Bitmap.createBitmap(bitmap,
                                        faceBox.left - padding,
                                        faceBox.top - padding,
                                        faceBox.width() + padding * 2,
                                        faceBox.height() + padding * 2);

                                showSelectedFace(cropBitmap);
                                // The order matters: buildVideoFile sets videoFile, which
                                // startAnimation checks for a cached video.
                                buildVideoFile(albumPath, fileName, face.getBoundingBox().right, face.getBoundingBox().top);

                                startAnimation(faceBox);
                            } else {
                                // The adapter reads the faces field set above and the bitmap
                                // decoded earlier, so both must be assigned before it is attached.
                                AnalyticsLogger.logEvent("DID_SELECT_FACE");
                                FaceAdapter faceAdapter = new FaceAdapter();
                                rcFaces.setAdapter(faceAdapter);
                            }
                        }
                    }
                })
                .addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        Log.d("LivePortrait", "onCanceled: ");
                        // Cancel and failure each show the error dialog themselves; the complete
                        // listener only logs.
                        showError();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<List<Face>>() {
                    @Override
                    public void onComplete(Task<List<Face>> task) {
                        // will be called when canceled as well; failure and cancel show
                        // the error in their own listeners
                        Log.d("LivePortrait", "onComplete: " + isListSuccess[0]);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.e("LivePortrait", "onFailure: " + e.getMessage());
                        showError();
                    }
                });

        // The preferences hold the abuse counter read by isAbuseLimitReached and
        // updateAbuseCounter.
        prefs = getSharedPreferences(AppContext.getInstance().getPreferencesName(), Context.MODE_PRIVATE);
    }

    /**
     * Logs whether the user left while a face was being animated or after the reveal, or with
     * nothing in progress.
     */
    @Override
    protected void onStop() {
        if (animating)
            AnalyticsLogger.logEvent("DID_INTERRUPTED");
        else
            AnalyticsLogger.logEvent("DID_CLOSED");
        super.onStop();
    }

    /**
     * Lists every detected face from the outer faces field as a cropped thumbnail. Each crop is
     * made in onBindViewHolder with the same padding rule as the single-face path. Tapping a
     * usable face starts the same select, build and animate sequence as the single-face case.
     */
    private class FaceAdapter extends RecyclerView.Adapter<FaceAdapter.FaceViewHolder> {

        @Override
        public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View view = LayoutInflater.from(parent.getContext()).inflate(Layouts.itemFace, parent, false);
            return new FaceViewHolder(view);
        }

        @Override
        public void onBindViewHolder(FaceViewHolder holder, int position) {
            // Positions match indices in faces, the list given by the detector.
            final Face face = faces.get(position);
            final Rect faceBox = face.getBoundingBox();
            final int padding = Math.min(calcPadding(bitmap, faceBox),
                    (int) (faceBox.height() * 0.2));
            final Bitmap cropBitmap = Bitmap.createBitmap(bitmap,
                    faceBox.left - padding,
                    faceBox.top - padding,
                    faceBox.width() + padding * 2,
                    faceBox.height() + padding * 2);

            holder.image.setImageBitmap(cropBitmap);
            holder.image.setScaleType(ImageView.ScaleType.FIT_XY);

            // A face is marked unusable only when both sides are under 200 px. Such faces get a
            // badge, a whitening filter and an alert on tap instead of starting an animation.
            if (faceBox.width() < 200 && faceBox.height() < 200) {
                holder.badge.setImageDrawable(Icons.get("item/no_access"));
                holder.badge.setBackgroundColor(Color.WHITE);
                holder.image.setColorFilter(Color.parseColor("#55FFFFFF")); // whiten
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent("DID_LOW_RES");
                        DialogHelper.showAlert(getSupportFragmentManager(),
                                "main/no_access",
                                "Try again",
                                Localizer.translate("Oops - we’re having trouble animating this face.  Please select a higher quality photo and try again."),
                                null,
                                "Close",
                                null);
                    }
                });
            } else {
                // The badge is hidden for usable faces; the tap handler keeps this face's crop and
                // box.
                holder.badge.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsLogger.logEvent("DID_FACE_TAPPED");
                        showSelectedFace(cropBitmap);
                        buildVideoFile(albumPath, fileName, face.getBoundingBox().right, face.getBoundingBox().top);

                        startAnimation(faceBox);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The row count is the size of the detection result, fixed once the adapter is
            // attached.
            return faces.size();
        }

        /**
         * Holds the face thumbnail and the badge view found in each inflated item layout.
         */
        class FaceViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            ImageView badge;

            public FaceViewHolder(View itemView) {
                super(itemView);
                image = itemView.findViewById(ViewIds.faceImage);
                badge = itemView.findViewById(ViewIds.faceBadge);
            }
        }
    }
}
