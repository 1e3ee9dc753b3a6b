package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.dordanor.Core.Algo;
import com.dordanor.Core.ColorizeCNN;
import com.dordanor.Core.FileUtils;
import com.dordanor.Core.TurboJpeg;
import java.io.File;
import timber.log.Timber;

/**
 * Colorizes a copy of a photo off the UI thread (taskType 2): first the copy's file (or else the
 * original's) is loaded, then the copy is colorized on the device (ColorizeCNN) when the network is
 * here, else by the server, its files are rewritten (the uncolored shot kept as "_bw.jpg"), and the
 * result goes to the job's view thread (ColorizeCallbackTask). Moved unchanged from the merged
 * dispatcher MultiTaskRunnable, whose other types are other screens' and libraries'.
 */
public final class ColorizeTask implements Runnable {
    public final int taskType;
    public final Object first;
    public final Object third;
    public final Object second;
    public final Object fifth;
    public final Object fourth;

    /**
     * The first argument lands in fifth (the ColorizeJob).
     */
    public ColorizeTask(Object fifth, Object first, Object second, Object third, Object fourth, int taskType) {
        this.taskType = taskType;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }

    @Override
    public final void run() {
        switch (this.taskType) {
            case 2: {
                // The first file is loaded when it exists; the second is used only when the first
                // is missing.
                Bitmap loaded = ((File) this.first).exists() ? Algo.loadBitmap((File) this.first) : Algo.loadBitmap((File) this.second);
                ColorizeJob resultHolder = (ColorizeJob) this.fifth;
                if (loaded == null) {
                    // A failed load skips colorizing and hands off to a task posted on the view
                    // after 50 ms.
                    resultHolder.view.postDelayed(new RunnableTask2(this, (QuadRecord) this.third, (QuadRecord) this.fourth, 14), 50L);
                    return;
                }
                QuadRecord shot = (QuadRecord) this.third;
                AppUtils.logDebug("dana", "ColorizePostProcessor.processInternal : " + shot.getShotName(), null);
                String shotPath = shot.getShotPath();
                // Derived names replace every ".jpg" in the path. For example, "a/b.jpg" gives
                // "a/b_thumb.jpg", "a/b_thumb2.jpg", "a/b_bw.jpg" and "a/b_colorized.jpg".
                String thumbPath = shot.getShotPath().replace(".jpg", "_thumb.jpg");
                String thumb2Path = shot.getShotPath().replace(".jpg", "_thumb2.jpg");
                String bwPath = shot.getShotPath().replace(".jpg", "_bw.jpg");
                String colorizedPath = shot.getShotPath().replace(".jpg", "_colorized.jpg");
                // Prefer the medium thumbnail as colorization source when it exists
                String sourcePath;
                if (JsonBuilder.exists(thumb2Path)) {
                    sourcePath = thumb2Path;
                } else {
                    sourcePath = shotPath;
                }
                AppUtils.logDebug("dana", "ColorizePostProcessor.processInternal : source file " + sourcePath, null);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Forces a 32-bit colour decode regardless of the file's format.
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                resultHolder.sourceBitmap = BitmapFactory.decodeFile(sourcePath, options);
                double startTime = ReferenceDateClock.now();
                boolean doLocal = AssetUtils.loadColorizationAsset();
                AppUtils.logDebug("dana", "ColorizePostProcessor.processInternal : doLocal=" + doLocal, null);
                Bitmap colorized;
                if (doLocal) {
                    // Blocks in 50 ms steps until the full shot file exists. An interrupt ends
                    // the wait, and a missing file gives no colored photo.
                    while (!JsonBuilder.exists(shotPath)) {
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException interrupted) {
                            Thread.currentThread().interrupt();
                            break;
                        }
                    }
                    colorized = JsonBuilder.exists(shotPath) ? TurboJpeg.decodeFile(shotPath) : null;
                    if (colorized != null) {
                        ColorizeCNN.colorize(colorized);
                    }
                    EventLogger.logValue(ReferenceDateClock.now() - startTime, "COLORIZE_TIME_LOCAL");
                } else {
                    try {
                        colorized = CloudColorizeClient.decodeColorized(sourcePath);
                    } catch (Exception e) {
                        // A failed server call gives no colored photo, reported below.
                        Timber.tag("Colorize").e(e, e.getMessage());
                        colorized = null;
                    }
                    EventLogger.logValue(ReferenceDateClock.now() - startTime, "COLORIZE_TIME_SERVER");
                }
                boolean success;
                if (colorized != null) {
                    resultHolder.colorizedBitmap = colorized;
                    // Example: a 3000x2000 result gives scale = 256/3000, so the small thumbnail is
                    // 256x170. Because 3000 > 1200, the medium copy is 1024x682.
                    float max = (float) Math.max(colorized.getHeight(), colorized.getWidth());
                    float scale = 256.0f / max;
                    Bitmap smallThumb = Algo.createScaledBitmap(colorized, (int) (((float) colorized.getWidth()) * scale), (int) (((float) colorized.getHeight()) * scale), true);
                    Bitmap mediumThumb = null;
                    // The medium thumbnail is rebuilt only when the longest side exceeds 1200.
                    // Otherwise the old one is deleted and not rewritten.
                    if (max > 1200.0f) {
                        mediumThumb = Algo.createScaledBitmap(colorized, (int) (((float) colorized.getWidth()) * (1024.0f / max)), (int) (((float) colorized.getHeight()) * (1024.0f / max)), true);
                    } else {
                        AppUtils.logDebug("dana", "ColorizePostProcessor.processInternal : Deleting thumb2, big side is " + max, null);
                        FileUtils.deleteFile(new File(thumb2Path), true);
                    }
                    try {
                        // The uncolored shot is copied to the _bw file first, before shotPath is
                        // overwritten, so the original survives.
                        FileUtils.copyFile(new File(shotPath), new File(bwPath));
                        FileUtils.saveBitmapToFile(new File(colorizedPath), colorized);
                        FileUtils.copyFile(new File(colorizedPath), new File(shotPath));
                        FileUtils.saveBitmapToFile(new File(shotPath), colorized);
                        FileUtils.saveBitmapToFile(new File(thumbPath), smallThumb);
                        if (mediumThumb != null) {
                            FileUtils.saveBitmapToFile(new File(thumb2Path), mediumThumb);
                        }
                        success = true;
                    } catch (Exception e) {
                        // Any failure in the file steps marks the run unsuccessful. Files written
                        // before the failure are left in place.
                        EventLogger.logEvent("COLORIZE_ERROR", "Message", e.getMessage());
                        // The error is reported under the tag "Colorize".
                        Timber.tag("Colorize").e(e, e.getMessage());
                        success = false;
                    }
                } else {
                    EventLogger.logEvent("COLORIZE_ERROR", "Message", "Colored photo is null");
                    success = false;
                }
                ((ColorizeJob) this.fifth).view.post(new ColorizeCallbackTask(this, success, (QuadRecord) this.third, (QuadRecord) this.fourth));
                return;
            }
        }
    }
}
