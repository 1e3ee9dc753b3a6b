/*
 * Runs one of two background jobs and posts the outcome to a Handler as a CollageResultTask. Mode
 * 0 picks a layout from CollageController.counters and turns its JSON percentages into one
 * rectangle per cell. It then draws the photos and a footer logo onto a white bitmap and writes a
 * JPEG to the external cache. Mode 1 queues shot files for priority cloud upload, blocks on a
 * semaphore until an upload-done broadcast arrives, then sends a CreateShare request with
 * per-photo info and the album title and year. The constructor sets the mode, and run casts the
 * shared Object fields back accordingly.
 */
package unnamed;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.dordanor.CollageController;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.util.Size;

import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CollageTask implements Runnable {
    /**
     * data, extra, arg, tag and callbackHolder hold different types in each mode. run casts them
     * by mode, so they must match what the constructor for that mode stored.
     */
    public final int mode;
    public final Object data;
    public final Object extra;
    public final Object arg;
    public final Object tag;
    public final Object callbackHolder;
    public final Handler handler;
    public final FragmentActivity context;

    // Constructor for mode 0 — Collage generation task
    public CollageTask(FragmentActivity context,
                       List filePaths,
                       Size outputSize,
                       String callbackAction,
                       Handler mainHandler,
                       FragmentManager callbackFragment,
                       String tag) {
        // run changes the filePaths list in place when it substitutes thumbnails, so the caller's
        // list and the list handed to the result task both see the replaced paths.
        this.mode = 0;
        this.context = context;
        this.data = filePaths;              // List of file paths
        this.extra = outputSize;            // Size of output
        this.arg = callbackAction;          // Watermark asset name
        this.handler = mainHandler;         // Handler for post-callback
        this.callbackHolder = callbackFragment; // fragment implementing callback
        this.tag = tag;
    }

    // Constructor for mode 1 — Cloud upload task
    public CollageTask(AlbumProcessor album,
                       QuadRecord[] quads,
                       Handler mainHandler,
                       LoadingDialogFragment loadingDialog,
                       ShareTarget timerState,
                       BlockingResult blockingResult,
                       FragmentActivity context) {
        // arg, tag and callbackHolder hold the loading dialog, share target and blocking result.
        // run passes them unchanged to the mode-1 CollageResultTask.
        this.mode = 1;
        this.data = album;
        this.extra = quads;
        this.handler = mainHandler;
        this.arg = loadingDialog;
        this.tag = timerState;
        this.callbackHolder = blockingResult;
        this.context = context;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                Log.d("dana", "collage download done. start creating");

                CollageController loader = new CollageController(this.context);
                List filePaths = (List) this.data;
                Size size = (Size) this.extra;
                String callback = (String) this.arg;
                // The first layout in counters whose cell count does not exceed the number of
                // photos is taken, so the order of counters decides which one wins. For example,
                // with 3 photos and layouts of 4, 3 and 2 cells, the 3-cell layout is chosen. With
                // no match, resultPath stays null and a result is still posted.
                int minCollageCount = filePaths.size();
                String resultPath = null;
                Iterator countCollageIter = ((ArrayList) loader.counters).iterator();

                CollageLayout matchedCounter = null;
                while (countCollageIter.hasNext()) {
                    CollageLayout lineCellCount = (CollageLayout) countCollageIter.next();
                    if (lineCellCount.countCells() <= minCollageCount) {
                        matchedCounter = lineCellCount;
                        break;
                    }
                }

                if (matchedCounter != null) {
                    // With exactly two photos, only the first image's bounds are decoded
                    // (inJustDecodeBounds loads no pixels). If it is wider than tall, the chosen
                    // layout object is switched to LANDSCAPE, otherwise to PORTRAIT.
                    if (filePaths.size() == 2) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        AssetUtils.loadBitmap(BaseApplication.instance, (String) filePaths.get(0), options);
                        matchedCounter.orientation = (options.outWidth > options.outHeight)
                                ? CollageController.Orientation.LANDSCAPE
                                : CollageController.Orientation.PORTRAIT;
                    }

                    // Each path is replaced by its _thumb2.jpg variant when that file exists.
                    // Otherwise, only if the original file is missing, it is replaced by a
                    // _thumb.jpg variant built by dropping the last four characters. For example,
                    // a/b.jpg becomes a/b_thumb2.jpg if that file is present.
                    for (int j = 0; j < filePaths.size(); j++) {
                        String path = (String) filePaths.get(j);
                        String thumb2Path = path.replaceAll("\\.jpg", "_thumb2.jpg");
                        if (JsonBuilder.exists(thumb2Path)) {
                            filePaths.set(j, thumb2Path);
                        } else if (!JsonBuilder.exists(path) &&
                                JsonBuilder.exists(path.substring(0, path.length() - 4) + "_thumb.jpg")) {
                            filePaths.set(j, path.substring(0, path.length() - 4) + "_thumb.jpg");
                        }
                    }

                    if (callback != null) {
                        // This string later names the footer logo asset.
                        matchedCounter.title = callback;
                    }

                    List<Pair<String, Float>> imageAspects = new ArrayList<>();
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;

                    // Only the bounds of each photo, possibly already substituted, are decoded to
                    // record its width-to-height ratio. One Options object is reused, so its out
                    // fields are overwritten on each pass.
                    for (String photoPath : (List<String>) filePaths) {
                        AssetUtils.loadBitmap(loader.context, photoPath, options);
                        float aspectRatio = (float) options.outWidth / options.outHeight;
                        imageAspects.add(new Pair<>(photoPath, aspectRatio));
                    }

                    List<Pair<Rect, Float>> imageRects = new ArrayList<>();

                    int canvasHeight = size.getHeight();
                    int canvasWidth = size.getWidth();
                    // Padding is 2% and the footer 7% of the shorter side. For a 1000x1500 output,
                    // padding is 20 and the footer 70, so the bitmap is 1000 wide and 1500+70-20 =
                    // 1550 tall. Cells fill only canvasHeight, and the extra height holds the
                    // footer.
                    int padding1 = (int) (Math.min(canvasHeight, canvasWidth) * 0.02);
                    int footerHeight = (int) (Math.min(canvasWidth, canvasHeight) * 0.07);
                    int canvasTotalHeight = canvasHeight + footerHeight - padding1;

                    Bitmap collageBitmap = Bitmap.createBitmap(canvasWidth, canvasTotalHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(collageBitmap);
                    canvas.drawColor(Color.WHITE);

                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setFilterBitmap(true);
                    paint.setDither(true);

                    boolean isLandscape = (matchedCounter.orientation == CollageController.Orientation.LANDSCAPE);
                    try {
                        int left = 0;
                        int top = 0;
                        // Line sizes and cell sizes are percentages. In landscape, lines stack
                        // vertically: each takes size% of the height at full width, and its cells
                        // sit side by side sharing that width. In portrait the axes swap, so lines
                        // become columns and cells stack downward. Truncation to int can leave a
                        // few pixels unused at the far edge.
                        org.json.JSONArray lines = matchedCounter.json.getJSONArray("lines");

                        int lineCount = lines.length();
                        for (int lineIdx = 0; lineIdx < lineCount; lineIdx++) {
                            JSONObject line = lines.getJSONObject(lineIdx);
                            double lineSizeRatio = line.getDouble("size");
                            int lineWidth, lineHeight;

                            if (isLandscape) {
                                lineHeight = (int) (((double) canvasHeight * lineSizeRatio) / 100.0);
                                lineWidth = canvasWidth;
                            } else {
                                lineWidth = (int) (((double) canvasWidth * lineSizeRatio) / 100.0);
                                lineHeight = canvasHeight;
                            }

                            JSONArray cells = line.getJSONArray("cells");
                            int cellCount = cells.length();

                            for (int cellIdx = 0; cellIdx < cellCount; cellIdx++) {
                                double cellRatio = cells.getDouble(cellIdx);
                                int cellWidth, cellHeight;

                                if (isLandscape) {
                                    cellWidth = (int) (((double) lineWidth * cellRatio) / 100.0);
                                    cellHeight = lineHeight;
                                } else {
                                    cellHeight = (int) (((double) lineHeight * cellRatio) / 100.0);
                                    cellWidth = lineWidth;
                                }

                                // The target aspect comes from the unpadded cell, before the
                                // insets below change the rectangle.
                                float aspect = (float) cellWidth / (float) cellHeight;
                                Rect rect = new Rect(left, top, left + cellWidth, top + cellHeight);

                                // Each edge is first inset by a full padding. Edges shared with a
                                // neighbouring cell or line are then moved back out by half a
                                // padding, so inner gaps come to one padding and outer margins
                                // stay a full padding. For example, with padding 20, an outer edge
                                // is inset 20 and an inner edge 10, which leaves a 20-pixel gap
                                // between neighbours.
                                if (isLandscape) {
                                    rect.left += padding1;
                                    rect.right -= padding1;
                                    rect.top += padding1;
                                    rect.bottom -= padding1;

                                    if (cellCount > 1) {
                                        if (cellIdx > 0) rect.left -= padding1 / 2;
                                        if (cellIdx < cellCount - 1) rect.right += padding1 / 2;
                                    }
                                    if (lineCount > 1) {
                                        if (lineIdx > 0) rect.top -= padding1 / 2;
                                        if (lineIdx < lineCount - 1) rect.bottom += padding1 / 2;
                                    }
                                } else {
                                    rect.left += padding1;
                                    rect.right -= padding1;
                                    rect.top += padding1;
                                    rect.bottom -= padding1;

                                    if (cellCount > 1) {
                                        if (cellIdx > 0) rect.top -= padding1 / 2;
                                        if (cellIdx < cellCount - 1) rect.bottom += padding1 / 2;
                                    }
                                    if (lineCount > 1) {
                                        if (lineIdx > 0) rect.left -= padding1 / 2;
                                        if (lineIdx < lineCount - 1) rect.right += padding1 / 2;
                                    }
                                }

                                imageRects.add(new Pair<>(rect, aspect));

                                // The cursor advances along the cell axis within a line. After
                                // each line it resets on that axis and advances along the line
                                // axis.
                                if (isLandscape) {
                                    left += cellWidth;
                                } else {
                                    top += cellHeight;
                                }
                            }

                            if (isLandscape) {
                                top += lineHeight;
                                left = 0;
                            } else {
                                left += lineWidth;
                                top = 0;
                            }
                        }

                        // Both lists are sorted with IndexComparator so that the j-th rectangle
                        // pairs with the j-th photo. The chosen layout has no more cells than
                        // there are photos, so imageAspects is at least as long as imageRects and
                        // any surplus photos are left out.
                        Collections.sort(imageRects, new IndexComparator(14));
                        Collections.sort(imageAspects, new IndexComparator(15));

                        for (int j = 0; j < imageRects.size(); j++) {
                            String photoPath = (String) ((Pair<String, Float>) imageAspects.get(j)).first;

                            // Each photo is fully decoded and cropped by cropBitmapToRatio to a
                            // source rectangle matching the cell aspect. It is then drawn scaled
                            // into the padded cell and recycled at once, so only one full-size
                            // photo is held at a time.
                            Bitmap photoBitmap = AssetUtils.loadBitmap(loader.context, photoPath, null);
                            Rect sourceRect = CollageController.cropBitmapToRatio(
                                    loader.context, photoBitmap, ((Pair<Rect, Float>) imageRects.get(j)).second);
                            canvas.drawBitmap(photoBitmap, sourceRect, imageRects.get(j).first, paint);
                            photoBitmap.recycle();
                        }

                        AssetManager assets = loader.context.getAssets();
                        // With no title, the default asset is used. If the named asset decodes to
                        // null, the default is loaded instead. An asset that cannot be opened
                        // throws from open and ends in the outer catch, with no fallback.
                        String imgName = matchedCounter.title;
                        if (imgName == null) imgName = "created_with_dordanor.png";

                        InputStream is = assets.open(imgName);
                        Bitmap logo = BitmapFactory.decodeStream(is);
                        is.close();

                        if (logo == null) {
                            is = loader.context.getAssets().open("created_with_dordanor.png");
                            logo = BitmapFactory.decodeStream(is);
                            is.close();
                        }

                        // The logo height is 40% of the footer, and its width keeps the logo's
                        // ratio. For example, a 70-pixel footer gives a height of 28, and a
                        // 400x100 logo becomes 112x28. The logo sits 8dp from the right edge, with
                        // its top 70% of the footer height above the bitmap bottom.
                        int logoHeight = (int) (footerHeight * 0.4);
                        int logoWidth = logo.getWidth() * logoHeight / logo.getHeight();
                        Bitmap scaledLogo = Bitmap.createScaledBitmap(logo, logoWidth, logoHeight, true);

                        canvas.drawBitmap(scaledLogo,
                                canvasWidth - scaledLogo.getWidth() - UiUtils.dipToPx(8.0f, loader.context),
                                (float) (canvasTotalHeight - footerHeight * 0.7),
                                paint);

                        logo.recycle();
                        scaledLogo.recycle();

                        // Every run of this path writes to the same collage_new.jpg in the collage
                        // folder of the external cache, at JPEG quality 85, replacing the previous
                        // file.
                        File dir = new File(loader.context.getExternalCacheDir(), "collage");
                        dir.mkdirs();
                        File outFile = new File(dir, "collage_new.jpg");
                        Log.w("CollageController", "Saved collage : " + outFile.getAbsolutePath());

                        java.io.FileOutputStream fos = new java.io.FileOutputStream(outFile);
                        try {
                            collageBitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                            fos.flush();
                        } finally {
                            fos.close();
                        }
                        collageBitmap.recycle();

                        resultPath = outFile.getAbsolutePath();
                    } catch (Exception e) {
                        // Any exception while parsing the layout, decoding, loading assets or
                        // writing the file ends here and leaves resultPath null.
                        Log.w("CollageController", "Failed creating Collage : " + e.getLocalizedMessage());
                        resultPath = null;
                    }
                }
                // The result is posted to the handler's thread in every mode-0 outcome, including
                // when no layout matched.
                this.handler.post(new CollageResultTask((FragmentManager) this.callbackHolder,
                        resultPath, (List) this.data, (FragmentActivity) this.context, (String) this.tag));
                break;


            case 1: // Cloud upload task
                CloudUploader uploader = CloudUploader.instance;
                AlbumProcessor album = (AlbumProcessor) this.data;
                QuadRecord[] quads = (QuadRecord[]) this.extra;
                uploader.getClass();

                ArrayList<File> fileList = new ArrayList<>();
                JSONArray photos = new JSONArray();
                // Each shot's parsed info JSON, or an empty object if parsing throws, gets a Key
                // of parentFolder/fileName. These objects form the Photos array of the share
                // request.
                for (QuadRecord shot : quads) {
                    File file = new File(shot.getShotPath());
                    fileList.add(file);
                    JSONObject info;
                    try {
                        info = (JSONObject) Prefs.parseInfo(shot.getInfo());
                    } catch (Exception e) {
                        info = new JSONObject();
                    }
                    try {
                        info.put("Key", file.getParentFile().getName() + "/" + file.getName());
                    } catch (Exception e) {
                    }
                    photos.put(info);
                }

                // The zero-permit semaphore is given to the receiver, and acquire later waits on
                // it. The receiver is registered for the PRIORITY_UPLOAD_DONE broadcast before any
                // uploads are queued or flushed.
                java.util.concurrent.Semaphore signal = new java.util.concurrent.Semaphore(0);
                AnalyticsReceiver uploadReceiver = new AnalyticsReceiver(6, signal);
                LocalBroadcastManager dispatcher = LocalBroadcastManager.getInstance(BaseApplication.instance);
                IntentFilter filter = new IntentFilter();
                filter.addAction("CloudUploader.PRIORITY_UPLOAD_DONE");
                dispatcher.registerReceiver(uploadReceiver, filter);

                // priorityUploads is changed only under its own lock. A .jpg without "thumb" in
                // its name is replaced by its _thumb2.jpg sibling when that file exists, and files
                // already queued are not added again.
                synchronized (uploader.priorityUploads) {
                    for (File file : fileList) {
                        if (file.getName().endsWith(".jpg") && !file.getName().contains("thumb")) {
                            File thumb = new File(file.getParent() + "/" +
                                    file.getName().replaceAll(".jpg", "_thumb2.jpg"));
                            if (thumb.exists()) {
                                file = thumb;
                            }
                        }
                        if (!uploader.priorityUploads.contains(file)) {
                            uploader.priorityUploads.add(file);
                        }
                    }
                }

                uploader.flushPriorityUploads();

                String title;
                int year;
                JSONObject result = null;
                try {
                    // Blocks this worker thread until a permit is released. Metadata is read and
                    // the share created only after that.
                    signal.acquire();
                    try {
                        // Fetch album metadata if missing
                        AlbumProcessor processor = album;

                        // Without an album, the title and year come from the metadata in the first
                        // shot's folder, with year 0 when absent. This branch therefore needs
                        // quads to be non-empty.
                        if (processor == null) {
                            File shotFile = new File(quads[0].getShotPath());
                            NSDictionary metadata = AlbumProcessor.readMetadata(shotFile.getParent());
                            String photoTitle = AlbumProcessor.getTitle(metadata);
                            if (metadata.containsKey("Year")) {
                                year = ((NSNumber) metadata.get("Year")).intValue();
                            } else {
                                year = 0;
                            }
                            title = photoTitle;
                        } else {
                            title = AlbumProcessor.getTitle(processor.metadata);
                            int albumYear = AlbumProcessor.getIntValue(processor.metadata, "Year");
                            year = albumYear;
                        }

                        JSONObject metadataJson = new JSONObject();
                        // TITLE is omitted when it is null, and YEAR is omitted unless it is
                        // positive.
                        if (title != null) {
                            metadataJson.put("TITLE", title);
                        }
                        if (year > 0) {
                            metadataJson.put("YEAR", year);
                        }

                        JSONObject shareReq = CloudColorizeClient.executeCommand(
                                "api/share", "CreateShare",
                                "Photos", photos, "Metadata", metadataJson
                        );
                        result = shareReq;
                    } catch (Exception e) {
                        // A failure here is only printed and leaves result null, and that null
                        // result is still posted below.
                        e.printStackTrace();
                    }
                } catch (InterruptedException e) {
                    // Interrupted while waiting for the upload; no share is created
                }

                // Thread.interrupted reads and clears the interrupt flag. Because acquire clears
                // the flag when it throws, an interrupt during the wait still posts a null result.
                // Only an interrupt that is pending when this check runs skips the post.
                if (!Thread.interrupted() ) {
                    this.handler.post(new CollageResultTask((LoadingDialogFragment) this.arg,
                            result, (ShareTarget)this.tag, (BlockingResult) this.callbackHolder,
                            (FragmentActivity) this.context, 3, false));
                    return;
                }
        }
    }
}
