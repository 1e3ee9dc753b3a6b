/*
 * Runs the photo colorization flow. colorizeImage shows an intro popup and may route through a
 * benefits screen before colorizeImageInternal runs. colorizeImageInternal shows a cancelable
 * loading screen, then works on a background thread: it fetches the source file if it is missing,
 * colorizes it locally or through the server, and writes the result files next to the original. It
 * then either hands the new quad to the listener or opens the share screen with a stamped collage.
 * The volatile mIsCanceled flag, set from the loading screen's back button, is checked between
 * steps, and all UI work is posted with runOnUiThread.
 */
package com.dordanor.SingleShot;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;
import com.dordanor.Account.AccountView;
import com.dordanor.Account.BenefitsScreen;
import com.dordanor.Application;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Cloud.Grease;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Core.Algo;
import com.dordanor.Core.ColorizeCNN;
import com.dordanor.Core.Quad;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.iOSTime;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

public class ColorizationController {


    private final AppCompatActivity mActivity;
    /**
     * May be null; in that case a finished colorization opens the share screen with a collage
     * instead of calling back.
     */
    private final OnColorizationDone mListener;
    /**
     * This is set to true by the loading screen's back button and cleared when a new
     * colorization starts.
     */
    private volatile boolean mIsCanceled = false;


    /**
     * Receives the quad describing the newly saved colorized photo; it is invoked on the UI
     * thread.
     */
    public interface OnColorizationDone {
        void onColorizationDone(AnnotatedQuad newQuad);
    }

    public ColorizationController(AppCompatActivity activity, OnColorizationDone listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Resets the cancel flag, picks the source image, shows the loading screen and starts the
     * worker thread; it returns at once, without waiting for the result.
     */
    private void colorizeImageInternal(AnnotatedQuad quadToColor) {
        mIsCanceled = false;
        final boolean useLocal = AssetsUtils.loadColorizationAsset();
        final String bigSizeImageFile = quadToColor.getExtractedPath();
        String smallSizeImageFile = quadToColor.getExtractedThumb2File();
        final int innerPhotoIndex  = quadToColor.getInnerPhotoIndex();
        final String filename;
        // The local model, or a missing thumb2 file, means the full extracted image is used;
        // otherwise the server path gets the smaller thumb2 file.
        if (useLocal || !new File(smallSizeImageFile).exists()) {
            filename = bigSizeImageFile;
        } else {
            filename = smallSizeImageFile;
        }

        final LoadingFragment loading = new LoadingFragment();
        loading.setBackListener(new LoadingFragment.BackListener() {
            @Override
            public void onBack() {
                mIsCanceled = true;
            }
        });

        // The multi-line text with the 30-second warning is shown only for the server path; "<br>"
        // becomes a real newline for the loading view.
        String loadingString = StringsLocalizer.localize("Hold on, adding colors...<br>This can take up to 30 seconds.");
        loadingString = loadingString.replaceAll("<br>", "\n");
        loading.setText(useLocal ? StringsLocalizer.localize("Hold on, adding colors...") : loadingString);
        loading.show(mActivity.getSupportFragmentManager(), "COLORIZING");

        Runnable r = new Runnable() {
            // Written by the download callback and read by the polling loop below, so it is
            // volatile to keep the loop seeing the update.
            volatile boolean downloading = false;

            @Override
            public void run() {
                final Bitmap coloredPhoto;
                File originalPhotoFile = new File(filename);
                try {
                    if (!originalPhotoFile.exists()) {
                        downloading = true;
                        CloudUploader.getInstance().downloadFile(filename, null, false, new CloudUploader.FileDownloadCallback() {
                            @Override
                            public void afterDownload(String filePath, boolean success) {
                                downloading = false;
                            }
                        });

                        // Polls every 100 ms until the callback clears the flag or the user
                        // cancels; the callback's success value is not checked, so the steps below
                        // run either way.
                        while (downloading && !mIsCanceled) {
                            Thread.sleep(100);
                        }
                    }

                    // This cancel check comes before the costly colorization; it only dismisses
                    // the loading screen, with no error shown.
                    if (mIsCanceled) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismissAllowingStateLoss();
                            }
                        });

                        // Canceled
                        return;
                    }

                    File parent = originalPhotoFile.getParentFile();
                    String origPhotoFilenameHeader  = quadToColor.getShotFile().getName().replace(".jpg", "");

                    // Finds the first unused numbered name in the same folder. For example, with
                    // shot "IMG.jpg" and "IMG.1.jpg" already present, it tries "IMG.1", then picks
                    // "IMG.2".
                    int i = 1;
                    String newShotNameHeader;
                    do {
                        newShotNameHeader = String.format(Locale.ENGLISH, "%s.%d", origPhotoFilenameHeader, i);
                        i++;
                    } while (new File(parent, String.format(Locale.ENGLISH, "%s.jpg", newShotNameHeader)).exists());

                    // The elapsed time is logged under separate event names for the local and the
                    // server path.
                    double t = iOSTime.getTimestampDouble();
                    if (useLocal) {
                        // The decoded bitmap itself is taken as the result after
                        // ColorizeCNN.colorize runs on it; any return value of that call is not
                        // used.
                        Bitmap bitmap = TurboJpeg.decodeFile(filename);
                        ColorizeCNN.colorize(bitmap);
                        coloredPhoto = bitmap;
                        EventLogger.logEvent("COLORIZE_TIME_LOCAL", iOSTime.getTimestampDouble() - t);
                    } else {
                        coloredPhoto = Grease.colorize(filename);
                        EventLogger.logEvent("COLORIZE_TIME_SERVER", iOSTime.getTimestampDouble() - t);
                    }

                    // This second check catches a cancel made during the long colorization call,
                    // so the result is dropped before any file is written.
                    if (mIsCanceled) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismissAllowingStateLoss();
                            }
                        });

                        // Canceled
                        return;
                    }

                    // Files are saved on the worker thread before the UI hop. If the activity is
                    // finishing or destroyed, the files are still written but no UI callback is
                    // posted.
                    if (coloredPhoto != null) {
                        final AnnotatedQuad newQuad = saveStandalonePhoto(parent, origPhotoFilenameHeader, newShotNameHeader, innerPhotoIndex, coloredPhoto);

                        if (!mActivity.isFinishing()) {
                            if (!mActivity.isDestroyed()) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loading.dismissAllowingStateLoss();
                                        EventLogger.logEvent("COLORIZE_SHOW_RESULT");
                                        // showResultPopup runs here on the UI thread, so collage
                                        // drawing and its file write happen on that thread too.
                                        if (mListener != null) {
                                            mListener.onColorizationDone(newQuad);
                                        } else {
                                            showResultPopup(quadToColor, coloredPhoto);
                                        }
                                    }
                                });
                            }
                        }
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading.dismissAllowingStateLoss();
                            }
                        });

                        // A null result is treated as a failure: the loading screen is dismissed
                        // and the generic error alert is shown.
                        showError(new Exception("Colored photo is null"));
                    }
                } catch (Exception e) {
                    // Any failure here, from an interrupted wait, a decode, a plist parse or file
                    // I/O, is logged with its class and message, then ends like the null case.
                    Log.w("ColorizationController", "Exception while colorizing (" + e.getClass().getName() + ") : " + e.getMessage());
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loading.dismissAllowingStateLoss();
                        }
                    });

                    showError(e);
                }
            }
        };

        new Thread(r).start();
    }


    /**
     * Draws the photo on a white canvas that is stampWidth taller and puts the stamp asset in the
     * bottom-right strip. The result is written to a fixed collage.jpg in the external cache,
     * replacing any earlier one. It returns that path, or null when the photo is null or any step
     * throws. For example, a 1000x800 photo gives stampWidth 100, a 1000x900 canvas and a
     * 40-pixel-high stamp; with an 8 px topMargin, offsetY = 800 + 108*0.3 = 832.4.
     */
    private String createCollage(AnnotatedQuad quad, Bitmap photo) {
        Bitmap background = null;
        Bitmap stamp = null;
        Bitmap scaledStamp = null;

        if (photo == null) {
            return null;
        }

        int photoWidth = photo.getWidth();
        int photoHeight = photo.getHeight();

        try {
            int stampWidth = (int) (Math.max(photoWidth, photoHeight) * 0.1);
            int topMargin = (int) UIUtils.dpToPx(4, mActivity);

            background = Bitmap.createBitmap(photoWidth, photoHeight + stampWidth, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(background);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(photo, 0, 0, paint);

            InputStream is = mActivity.getAssets().open("Images/colorized_by_dordanor.png");
            stamp = BitmapFactory.decodeStream(is);
            is.close();

            int stampHeight = (int) (stampWidth * 0.4);
            // Keeps the stamp asset's aspect ratio at the chosen height.
            int stampScaledWidth = stampHeight * stamp.getWidth() / stamp.getHeight();

            scaledStamp = Bitmap.createScaledBitmap(stamp, stampScaledWidth, stampHeight, true);

            float offsetX = (float) (photoWidth - scaledStamp.getWidth() - UIUtils.dpToPx(12, mActivity));
            float offsetY = (float) (photoHeight + (topMargin + stampWidth) * 0.3);

            canvas.drawBitmap(scaledStamp, offsetX, offsetY, paint);

            File dir = new File(mActivity.getExternalCacheDir(), "collage");
            dir.mkdirs();

            File collageFile = new File(dir, "collage.jpg");

            saveToFile(collageFile, background);

            return collageFile.getAbsolutePath();
        } catch (Exception e) {
            // No collage; fall through and return null
        } finally {
            // Recycles every bitmap created here, including background after it is saved; the
            // caller's photo is left alone.
            if (background != null) {
                background.recycle();
            }
            if (scaledStamp != null) {
                scaledStamp.recycle();
            }
            if (stamp != null) {
                stamp.recycle();
            }
        }

        return null;
    }

    /**
     * Scales the result by its longest side: to 256 for the small format, 1000 for the thumb, and
     * 1024 for the medium format only when that side exceeds 1200. For example, 2000x1500 gives
     * 256x192, 1000x750 and 1024x768. An 800x600 result gives a 1000x750 thumb, which is larger
     * than the source, and no medium file. Sizes are truncated by the int casts.
     */
    private AnnotatedQuad saveStandalonePhoto(final File parentDir, String origPhotoFilenameHeader, String newShotNameHeader, int innerPhotoIndex, final Bitmap coloredPhoto) throws Exception {
        float maxSize = Math.max(coloredPhoto.getHeight(), coloredPhoto.getWidth());
        float ratioSmallFormatImage = 256.0f / maxSize;
        float ratioThumb = 1000.0f / maxSize;

        Bitmap bigFormatImage = coloredPhoto;
        Bitmap smallFormatImage = Algo.createScaledBitmap(coloredPhoto,
                (int) (coloredPhoto.getWidth() * ratioSmallFormatImage), (int) (coloredPhoto.getHeight() * ratioSmallFormatImage), true);
        Bitmap thumb = Algo.createScaledBitmap(coloredPhoto,
                (int) (coloredPhoto.getWidth() * ratioThumb), (int) (coloredPhoto.getHeight() * ratioThumb), true);
        Bitmap mediumFormatImage;
        if (maxSize > 1200.0f) {
            float ratioImage2 = 1024.0f / maxSize;
            mediumFormatImage = Algo.createScaledBitmap(coloredPhoto,
                    (int) (coloredPhoto.getWidth() * ratioImage2), (int) (coloredPhoto.getHeight() * ratioImage2), true);
        } else {
            mediumFormatImage = null;
        }

        // The quad spans the whole thumb rectangle, corner by corner from the origin, so the new
        // photo counts as a full-frame extraction.
        AnnotatedQuad newQuad = AnnotatedQuad.fromPoints(0, 0, thumb.getWidth(), 0, thumb.getWidth(), thumb.getHeight(), 0, thumb.getHeight());

        // reorder.txt is a plist array of "<header>_<index>" entries. The new "<newHeader>_0"
        // entry goes right after the source's entry so the two sit together; if the source is not
        // listed, the file is not changed.
        File reorder = new File(parentDir, "reorder.txt");
        if (reorder.exists()) {
            NSArray reorderArray = (NSArray) PropertyListParser.parse(reorder);
            int orig = reorderArray.indexOfObject(String.format(Locale.ENGLISH, "%s_%d", origPhotoFilenameHeader, innerPhotoIndex));
            if (orig >= 0) {
                reorderArray.insertObject(orig + 1, String.format("%s_0", newShotNameHeader));

                PropertyListParser.saveAsXML(reorderArray, reorder);
            }
        }

        // The shot file and the extracted full-size file hold the same bitmap; the quads file is
        // written last, after all the images.
        File shotFile = new File(parentDir, newShotNameHeader + ".jpg");
        saveToFile(shotFile, coloredPhoto);
        saveToFile(new File(parentDir, newShotNameHeader + "_thumb.jpg"), thumb);
        saveToFile(new File(parentDir, newShotNameHeader + newQuad.getExtractedShotSuffix() + ".jpg"), bigFormatImage);
        saveToFile(new File(parentDir, newShotNameHeader + newQuad.getExtractedShotSuffix() + "_thumb.jpg"), smallFormatImage);
        if (mediumFormatImage != null) {
            saveToFile(new File(parentDir, newShotNameHeader + newQuad.getExtractedShotSuffix() + "_thumb2.jpg"), mediumFormatImage);
        }
        Quad.serializeToFile(new Quad[]{newQuad}, false, new File(parentDir, newShotNameHeader + "_quads.txt"));

        // Index 0 matches the "_0" entry added to the reorder list.
        newQuad.setInnerPhotoIndex(0);
        newQuad.setShotFile(shotFile);

        return newQuad;
    }


    /**
     * Writes JPEG at quality 85; the stream is closed even when compress or flush throws, and
     * compress's return value is not checked.
     */
    private static void saveToFile(File file, Bitmap bitmap) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.flush();
        } finally {
            fos.close();
        }
    }

    /**
     * Callable from any thread: it logs the message (or "Null" for a null exception) and posts the
     * alert to the UI thread.
     */
    private void showError(final Exception e) {
        EventLogger.logEvent("COLORIZE_ERROR", "Message", e != null ? e.getMessage() : "Null");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(mActivity)
                        .setMessage(StringsLocalizer.localize("Something went wrong, please try again later."))
                        .setPositiveButton(StringsLocalizer.Localize("OK"), null)
                        .show();
            }
        });
    }

    /**
     * If no collage could be made, nothing is shown and no error is reported.
     */
    private void showResultPopup(AnnotatedQuad quad, Bitmap coloredPhoto) {
        String collagePath = createCollage(quad, coloredPhoto);
        if (collagePath == null) {
            return;
        }

        Intent shareActivity = new Intent(mActivity, ShareSinglePhotoActivity.class);
        shareActivity.putExtra("com.dordanor.photo_filename", collagePath);
        shareActivity.putExtra("com.dordanor.tag", "COLORIZE");
        shareActivity.putExtra("com.dordanor.share_title", StringsLocalizer.localize("Share the magic"));
        mActivity.startActivity(shareActivity);
    }

    /**
     * Public entry point: it shows the intro memo built from the asset JSON. The "OK" action
     * closes the popup and starts colorizing, passing colorizeImageInternal as the continuation of
     * the benefits screen when checkLocks reports the COLORIZE lock. Any other action only closes
     * the popup.
     */
    public void colorizeImage(final AnnotatedQuad quadToColor) {
        EventLogger.logEvent("COLORIZE_SHOW_POPUP");

        String popupStr = AssetsUtils.loadJsonFromAssets(mActivity, "memos/colorize_popup.json");
        final NataliTaliMemo memo = new NataliTaliMemo(mActivity, popupStr, new NataliTaliMemo.OnActionListener() {
            @Override
            public void onAction(String action) {
                PopupMessageDialogFragment.dismiss(mActivity.getSupportFragmentManager()
                        , "COLORIZE_POPUP");
                if (action.equals("OK")) {
                    if (AccountView.checkLocks(AccountView.LockType.COLORIZE)) {
                        Application.showBenefits(mActivity, BenefitsScreen.ORIGIN_STRINGS.COLORIZE, new Runnable() {
                            @Override
                            public void run() {
                                colorizeImageInternal(quadToColor);
                            }
                        });
                    } else {
                        colorizeImageInternal(quadToColor);
                    }
                }
            }
        });

        PopupMessageDialogFragment.showWithMemo(mActivity.getSupportFragmentManager(), memo, "COLORIZE_POPUP");
    }

}
