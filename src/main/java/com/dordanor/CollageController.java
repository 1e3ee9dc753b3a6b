/*
 * Builds a photo collage bitmap from a list of image files and hands the saved JPEG to a share
 * screen. The controller parses layout definitions from the collages.json asset into Layout
 * objects. Each layout holds lines of cells whose sizes are percentages of the output.
 * createCollage picks the largest layout the photo count can fill, swaps in thumbnail files where
 * they exist, and renders. Rendering pairs photos with cells by aspect ratio, crops each photo
 * around any detected faces, draws a watermark into a bottom margin and writes the result to the
 * external cache. afterCollagePhotoSelect shows a loading dialog, waits for the files to download,
 * renders on a worker thread and returns to the main thread to dismiss the dialog and open
 * sharing.
 */
package com.dordanor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Pair;
import android.util.Size;
import android.util.SparseArray;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.vision.Frame;
import com.google.android.gms.vision.face.Face;
import com.google.android.gms.vision.face.FaceDetector;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.share.ShareSinglePhotoActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AssetUtils;
import unnamed.BaseApplication;
import unnamed.CloudUploader;
import unnamed.DownloadAllCallback;
import unnamed.UiUtils;
import unnamed.EventLogger;
import unnamed.CollageLayout;
import unnamed.LoadingDialogFragment;

public class CollageController {

    public static final int MIN_PHOTOS = 2;
    public static final int MAX_PHOTOS = 6;

    private final FragmentActivity mActivity;
    // The same activity, and the layouts as CollageTask reads them (most cells first).
    public final Context context;
    public final ArrayList<CollageLayout> counters = new ArrayList<>();

    /**
     * Read only in createCollage, so setBorderPadding must run before it to take effect. When
     * true, every cell edge, including those on the outer frame, is inset by the border width;
     * when false, outer edges touch the bitmap edge.
     */
    private boolean isBorderPadded = true;

    /**
     * Parses all layouts synchronously from assets, so each new controller does asset I/O and JSON
     * parsing; afterCollagePhotoSelect builds one on its worker thread.
     */
    public CollageController(final FragmentActivity activity) {
        mActivity = activity;
        context = activity;

        loadLayouts();
    }

    /**
     * Sorted by photo count, most first, which selectBestLayout relies on. It stays null if
     * reading or parsing the asset fails before the list is created.
     */
    private List<Layout> mLayouts;

    /**
     * LANDSCAPE treats each JSON line as a horizontal row, with rows stacked top to bottom and
     * cells placed left to right. PORTRAIT treats lines as columns placed left to right, with
     * cells stacked top to bottom.
     */
    public enum Orientation {
        PORTRAIT,
        LANDSCAPE
    }

    /**
     * Wraps one layout JSON object: a "lines" array where each line has a "size" and a "cells"
     * array. The size is a percent of output height in landscape and of width in portrait; the
     * cells are percentages along the other axis.
     */
    private static class Layout {

        // data

        private JSONObject mObject;
        private Orientation mOrientation;
        /**
         * Asset name of the watermark image. createCollage overwrites it when a caller passes one,
         * and rendering falls back to the default asset if the named one decodes to null.
         */
        private String mWatermark = "created_with_dordanor.png";

        // Methods

        private static Layout fromJson(final JSONObject jsonObject) {
            Layout layout = new Layout();

            // A missing key defaults to LANDSCAPE. Enum.valueOf throws IllegalArgumentException
            // for any string other than the two constant names, and that exception ends
            // loadLayouts in its catch block.
            layout.mOrientation = Orientation.valueOf(jsonObject.optString("orientation", "LANDSCAPE"));
            layout.mObject = jsonObject;

            return layout;
        }

        /**
         * Counts cells across all lines; for example, lines with 2 and 3 cells give 5. Any JSON
         * error returns 0, which sorts such a layout last and lets it match any photo count in
         * selectBestLayout.
         */
        public int getPhotosCount() {
            try {
                JSONArray lines = mObject.getJSONArray("lines");
                int photos = 0;
                for (int l = 0; l < lines.length(); ++l) {
                    JSONObject line = lines.getJSONObject(l);
                    JSONArray cells = line.getJSONArray("cells");
                    photos += cells.length();
                }

                return photos;
            } catch (Exception ex) {
                return 0;
            }
        }
        private List<RatioDiffHolder> calculateRatiosDiff(List<String> files, Size outputSize) {
            List<RatioDiffHolder> holders = new ArrayList<>();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            boolean isLandscape = mOrientation == Orientation.LANDSCAPE;

            try {
                for (String file : files) {

                    AssetUtils.loadBitmap(BaseApplication.instance, file, options);
                    float assetRatio = ((float)options.outWidth) / options.outHeight;

                    JSONArray lines = mObject.getJSONArray("lines");

                    for (int l = 0; l < lines.length(); ++l) {
                        JSONObject line = lines.getJSONObject(l);
                        double lineSize = line.getDouble("size");

                        int lineWidth = outputSize.getWidth();
                        int lineHeight = outputSize.getHeight();
                        if (isLandscape) {
                            lineHeight = (int)(lineHeight * lineSize / 100.0);
                        } else {
                            lineWidth = (int)(lineWidth * lineSize / 100.0);
                        }

                        JSONArray cells = line.getJSONArray("cells");

                        for (int c = 0; c < cells.length(); ++c) {
                            double cellSize = cells.getDouble(c);

                            int cellWidth = lineWidth;
                            int cellHeight = lineHeight;
                            if (isLandscape) {
                                cellWidth = (int) (cellWidth * cellSize / 100.0);
                            } else {
                                cellHeight = (int) (cellHeight * cellSize / 100.0);
                            }

                            float cellRatio = ((float) cellWidth) / cellHeight;

                            RatioDiffHolder holder = new RatioDiffHolder();
                            holder.cell = new Pair<>(l, c);
                            holder.photo = file;

                            holder.ratioDiff = Math.abs(cellRatio - assetRatio);

                            holders.add(holder);
                        }
                    }
                }
            } catch (JSONException e) {}

            Collections.sort(holders, new Comparator<RatioDiffHolder>() {
                @Override
                public int compare(final RatioDiffHolder lhs, final RatioDiffHolder rhs) {
                    return (int)((lhs.ratioDiff - rhs.ratioDiff) * 100.0f);
                }
            });

            return holders;
        }

        /**
         * Returns the absolute path of the written JPEG, or null if any step throws. Cell pixel
         * rectangles are computed from the percentages, and photos and cells are each sorted by
         * width/height ratio and paired by index. Each photo is cropped to its cell's ratio and
         * scaled in, then the watermark is drawn and the bitmap saved.
         */
        public String renderWithPhotosNew(final Activity activity,
                                      final List<String> photoFiles,
                                      final Size outputSize,
                                      final boolean isBorderPadded) {
            List<Pair<String, Float>> photos = new ArrayList<>();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only each file's dimensions into outWidth/outHeight, so
            // ratios are gathered without holding full bitmaps in memory.
            options.inJustDecodeBounds = true;

            for (String photo : photoFiles) {
                AssetUtils.loadBitmap(activity, photo, options);
                photos.add(new Pair<>(photo, (float) options.outWidth / options.outHeight));
            }

            List<Pair<Rect, Float>> cells = new ArrayList<>();

            int totalWidth = outputSize.getWidth();
            int totalHeight = outputSize.getHeight();
            // Both scale with the shorter side: for 1000x700 output, border is 14 px and margin is
            // 49 px.
            int border = (int)(Math.min(totalHeight, totalWidth) * 0.02);
            int margin = (int)(Math.min(totalHeight, totalWidth) * 0.07);

            // The canvas is taller than the layout area by the margin, which holds the watermark;
            // with padding, one border is taken back. So 1000x700 yields a bitmap 735 px tall when
            // padded and 749 px when not.
            int outputHeight = totalHeight + margin - (isBorderPadded ? border : 0);

            Bitmap output = Bitmap.createBitmap(totalWidth, outputHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(output);
            canvas.drawColor(Color.WHITE);

            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            paint.setDither(true);

            boolean isLandscape = mOrientation == Orientation.LANDSCAPE;

            try {
                JSONArray lines = mObject.getJSONArray("lines");

                int currLeft = 0;
                int currTop = 0;

                // currLeft/currTop walk the unpadded grid. In landscape each cell advances
                // currLeft, and each line advances currTop and resets currLeft; portrait swaps the
                // axes. Example: a landscape line of size 50 on 1000x700 is 350 px tall, and a 50
                // cell in it is 500 px wide.
                for (int l = 0; l < lines.length(); ++l) {
                    JSONObject line = lines.getJSONObject(l);
                    double lineSize = line.getDouble("size");

                    int lineWidth = totalWidth;
                    int lineHeight = totalHeight;
                    if (isLandscape) {
                        lineHeight = (int) (lineHeight * lineSize / 100.0);
                    } else {
                        lineWidth = (int) (lineWidth * lineSize / 100.0);
                    }

                    JSONArray jCells = line.getJSONArray("cells");

                    for (int c = 0; c < jCells.length(); ++c) {
                        double cellSize = jCells.getDouble(c);

                        int cellWidth = lineWidth;
                        int cellHeight = lineHeight;
                        if (isLandscape) {
                            cellWidth = (int) (cellWidth * cellSize / 100.0);
                        } else {
                            cellHeight = (int) (cellHeight * cellSize / 100.0);
                        }

                        // The ratio is taken from the unpadded cell, before borders are applied,
                        // and is the ratio photos are matched and cropped to.
                        float cellRatio = ((float) cellWidth) / cellHeight;

                        Rect rect = new Rect(currLeft, currTop, currLeft + cellWidth, currTop + cellHeight);

                        // Each edge is inset by the full border, except outer edges when padding
                        // is off. Edges shared with a neighbour are then pushed back out by half a
                        // border, so gaps between cells equal the outer border. Example, 2x2
                        // landscape grid on 1000x700, padded: the first cell's right edge becomes
                        // 500-14+7 = 493. Its neighbour's left edge becomes 500+14-7 = 507,
                        // leaving a 14 px gap.
                        if (isLandscape) {
                            rect.left += ((!isBorderPadded && c == 0) ? 0 : border);
                            rect.right -= ((!isBorderPadded && c == jCells.length() - 1) ? 0 : border);
                            rect.top += ((!isBorderPadded && l == 0) ? 0 : border);
                            rect.bottom -= ((!isBorderPadded && l == lines.length() - 1) ? 0 : border);
                            if (jCells.length() > 1) {
                                if (c > 0) {
                                    rect.left -= border / 2;
                                }
                                if (c < jCells.length() - 1) {
                                    rect.right += border / 2;
                                }
                            }
                            if (lines.length() > 1) {
                                if (l > 0) {
                                    rect.top -= border / 2;
                                }
                                if (l < lines.length() - 1) {
                                    rect.bottom += border / 2;
                                }
                            }
                        } else {
                            rect.left += ((!isBorderPadded && l == 0) ? 0 : border);
                            rect.right -= ((!isBorderPadded && l == lines.length() - 1) ? 0 : border);
                            rect.top += ((!isBorderPadded && c == 0) ? 0 : border);
                            rect.bottom -= ((!isBorderPadded && c == jCells.length() - 1) ? 0 : border);
                            if (jCells.length() > 1) {
                                if (c > 0) {
                                    rect.top -= border / 2;
                                }
                                if (c < jCells.length() - 1) {
                                    rect.bottom += border / 2;
                                }
                            }
                            if (lines.length() > 1) {
                                if (l > 0) {
                                    rect.left -= border / 2;
                                }
                                if (l < lines.length() - 1) {
                                    rect.right += border / 2;
                                }
                            }
                        }

                        cells.add(new Pair<>(rect, cellRatio));

                        if (isLandscape) {
                            currLeft += cellWidth;
                        } else {
                            currTop += cellHeight;
                        }
                    }

                    if (isLandscape) {
                        currTop += lineHeight;
                        currLeft = 0;
                    } else {
                        currLeft += lineWidth;
                        currTop = 0;
                    }
                }

                // Sorting both lists ascending by ratio and pairing by index puts the narrowest
                // photo in the narrowest cell, the next in the next, and so on.
                Collections.sort(cells, new Comparator<Pair<Rect, Float>>() {
                    @Override
                    public int compare(final Pair<Rect, Float> lhs, final Pair<Rect, Float> rhs) {
                        return Float.compare(lhs.second, rhs.second);
                    }
                });

                Collections.sort(photos, new Comparator<Pair<String, Float>>() {
                    @Override
                    public int compare(final Pair<String, Float> lhs, final Pair<String, Float> rhs) {
                        return Float.compare(lhs.second, rhs.second);
                    }
                });


                // Only as many photos as cells are drawn. selectBestLayout can choose a layout
                // with fewer cells than photos, and then the photos with the largest ratios are
                // left out. Each full bitmap is recycled right after drawing, so only one photo
                // bitmap is decoded at a time besides the output.
                for (int i = 0; i < cells.size(); i++) {
                    Bitmap photo = AssetUtils.loadBitmap(activity, photos.get(i).first, null);
                    Rect pChunk = cropBitmapToRatio(activity, photo, cells.get(i).second);
                    // drawBitmap scales the crop rectangle of the photo into the cell rectangle;
                    // since both were sized from the cell ratio, the scaling keeps proportions
                    // apart from integer rounding.
                    canvas.drawBitmap(photo, pChunk, cells.get(i).first, paint);
                    photo.recycle();
                }

                // If the named asset does not exist, open throws and the whole render returns
                // null. Only a file that exists but fails to decode falls back to the default
                // watermark.
                InputStream istr = activity.getAssets().open(mWatermark != null ? mWatermark : "created_with_dordanor.png");
                Bitmap bitmap = BitmapFactory.decodeStream(istr);
                istr.close();

                if (bitmap == null) {
                    istr = activity.getAssets().open("created_with_dordanor.png");
                    bitmap = BitmapFactory.decodeStream(istr);
                    istr.close();
                }

                // The watermark is 40% of the margin high, with width scaled to keep its aspect;
                // for a margin of 49 that is 19 px. It is placed 8 dp from the right edge and 70%
                // of the margin above the bottom.
                int wtH = (int)(margin * 0.4);
                int wtW = bitmap.getWidth() * wtH / bitmap.getHeight();

                Bitmap watermark = Bitmap.createScaledBitmap(bitmap, wtW, wtH, true);
                canvas.drawBitmap(watermark,
                        totalWidth - watermark.getWidth() - UiUtils.dipToPx(8.0f, activity),
                        (float)(outputHeight - margin * 0.7), paint);

                bitmap.recycle();
                watermark.recycle();

                // Always writes to the same file name, so each collage replaces the previous one
                // in the external cache directory; mkdirs returns false without throwing if the
                // directory already exists.
                final File cacheDir = new File(activity.getExternalCacheDir(), "collage");
                cacheDir.mkdirs();
                final File collage = new File(cacheDir, "collage_new.jpg");

                Log.w("CollageController", "Saved collage : " + collage.getAbsolutePath());

                FileOutputStream fos = new FileOutputStream(collage);
                try {
                    // JPEG at quality 85. The finally block closes the stream even if compression
                    // throws, and that exception then reaches the outer catch.
                    output.compress(Bitmap.CompressFormat.JPEG, 85, fos);
                    fos.flush();
                } finally {
                    fos.close();
                }

                output.recycle();

                return collage.getAbsolutePath();
            } catch (Exception ex) {
                // Any failure above, whether JSON, asset or file I/O, ends here, and the caller
                // receives null; afterCollagePhotoSelect then skips the share screen.
                Log.w("CollageController", "Failed creating Collage : " + ex.getLocalizedMessage());
                return null;
            }
        }
    }

    /**
     * The overloads chain down to the five-argument form, defaulting to no custom watermark, a
     * 1000x700 output and the tag "COLLAGE".
     */
    public static void afterCollagePhotoSelect(final FragmentActivity activity, final List<String> files) {
        afterCollagePhotoSelect(activity, files, null);
    }

    public static void afterCollagePhotoSelect(final FragmentActivity activity, final List<String> files, final String watermark) {
        afterCollagePhotoSelect(activity, files, watermark, new Size(1000, 700));
    }

    public static void afterCollagePhotoSelect(final FragmentActivity activity, final List<String> files, final String watermark, final Size size) {
        afterCollagePhotoSelect(activity, files, watermark, size, "COLLAGE");
    }

    /**
     * Must be called on the main thread, since it shows a dialog through the fragment manager. The
     * loading dialog stays up until the worker finishes. It is dismissed on the main thread
     * whether or not a collage was produced, and sharing opens only on success.
     */
    public static void afterCollagePhotoSelect(final FragmentActivity activity, final List<String> files, final String watermark, final Size size, final String tag) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        final FragmentManager fm = activity.getSupportFragmentManager();

        LoadingDialogFragment.showLoading(fm);

        CloudUploader.instance.downloadAll(files,
                new DownloadAllCallback() {
                    @Override
                    public void afterDownload(final List<String> downloaded) {
                        // Rendering decodes full bitmaps and runs face detection, so it runs on a
                        // new thread; the controller, and with it the layout parse, is created
                        // there too.
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Log.d("kira", "collage download done. start creating");
                                CollageController controller = new CollageController(activity);
                                final String collage = controller.createCollage(files, size, watermark);

                                // UI work (the dialog, analytics and starting the activity) is
                                // posted back to the main looper captured before the download
                                // began.
                                mainThread.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.d("kira", "collage created");
                                        LoadingDialogFragment.dismissLoading(fm);
                                        if (collage != null) {
                                            EventLogger.logValue(files.size(), "COLLAGE_SHOW_SHARE");

                                            // The share screen receives the collage path, the
                                            // caller's tag and a localized title as extras.
                                            Intent intent = new Intent(activity, ShareSinglePhotoActivity.class);
                                            intent.putExtra("com.dordanor.photo_filename", collage);
                                            intent.putExtra("com.dordanor.tag", tag);
                                            intent.putExtra("com.dordanor.share_title", StringsLocalizer.localize("Share collage via"));
                                            activity.startActivity(intent);
                                        }
                                    }
                                });
                            }
                        });
                        t.start();
                    }
                });
    }

    /**
     * Reads collages.json line by line into one string; dropping line breaks is fine for JSON. It
     * then fills two parallel lists from the "layouts" array: Layout objects for rendering and
     * CollageLayout entries for the public field. Both lists are sorted descending by cell count.
     * Any exception is logged, and the lists are left as far as they were filled.
     */
    private void loadLayouts() {
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = mActivity.getAssets().open("collages.json");
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
            String str;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            reader.close();

            JSONObject mainJson = new JSONObject(sb.toString());
            JSONArray layouts = mainJson.getJSONArray("layouts");

            int length = layouts != null ? layouts.length() : 0;

            mLayouts = new ArrayList<>();

            for(int i = 0; i < length; i++) {
                mLayouts.add(i, Layout.fromJson(layouts.getJSONObject(i)));
                CollageLayout counter = new CollageLayout();
                counter.json = layouts.getJSONObject(i);
                counter.orientation = Orientation.valueOf(counter.json.optString("orientation", "LANDSCAPE"));
                counters.add(counter);
            }
            Collections.sort(counters, new Comparator<CollageLayout>() {
                @Override
                public int compare(final CollageLayout lhs, final CollageLayout rhs) {
                    return rhs.countCells() - lhs.countCells();
                }
            });

            Collections.sort(mLayouts, new Comparator<Layout>() {
                @Override
                public int compare(final Layout lhs, final Layout rhs) {
                    return rhs.getPhotosCount() - lhs.getPhotosCount();
                }
            });
        } catch(Exception e) {
            Log.e("CollageController", "Error loading layouts " + e.getLocalizedMessage());
        }
    }

    /**
     * Because mLayouts is sorted most cells first, the first layout whose cell count does not
     * exceed the photo count is the largest one that can be filled. With layouts of 6, 4 and 2
     * cells, 5 photos give the 4-cell one. Returns null when even the smallest layout needs more
     * photos, e.g. 1 photo when the smallest has 2 cells.
     */
    private Layout selectBestLayout(int assets) {
        for (Layout l : mLayouts) {
            if (l.getPhotosCount() <= assets) {
                return l;
            }
        }

        return null;
    }

    private static class RatioDiffHolder {
        private Pair<Integer, Integer> cell;
        private float ratioDiff;
        private String photo;

        @Override
        public String toString() {
            return ratioDiff + " / " + cell + " / " + photo;
        }
    }

    /**
     * Returns the largest rectangle of the target ratio that fits in the photo, centred on the
     * bounding box of all detected faces, or on the photo centre when none are found. The
     * rectangle is shifted to stay inside the photo. Example: for a 1200x800 photo and ratio 1.0,
     * the width is 800, and centring at x 600 gives left 200, i.e. rect (200,0,1000,800). A face
     * box centred at x 100 clamps left to 0.
     */
    public static Rect cropBitmapToRatio(final Context context, Bitmap photo, final Float ratio) {
        Point centroid = new Point(photo.getWidth() / 2, photo.getHeight() / 2);

        int left = photo.getWidth();
        int top = photo.getHeight();
        int right = 0;
        int bottom = 0;

        // A fresh detector is built for each call and released after detection.
        Frame frame = new Frame.Builder().setBitmap(photo).build();
        FaceDetector detector = new FaceDetector.Builder(context).build();

        SparseArray<Face> landmarks = detector.detect(frame);

        // left/top start at the photo size and right/bottom at zero, so the first face's box
        // replaces them; the loop then grows a box enclosing every face.
        if (landmarks.size() > 0) {
            for (int i = 0; i < landmarks.size(); i++) {
                Face face = landmarks.valueAt(i);

                left = (int)Math.min(left, face.getPosition().x);
                top = (int)Math.min(top, face.getPosition().y);
                right = (int)Math.max(right, face.getPosition().x + face.getWidth());
                bottom = (int)Math.max(bottom, face.getPosition().y + face.getHeight());
            }

            centroid.x = (left + right) / 2;
            centroid.y = (top + bottom) / 2;
        }

        detector.release();

        float photoRatio = (float)photo.getWidth() / photo.getHeight();
        Rect cropRect = new Rect();

        cropRect.left = 0;
        cropRect.top = 0;

        // When the photo is wider than the target, full height is kept and width is cut; otherwise
        // full width is kept and height is cut. Example: a 600x900 photo at ratio 1.0 gets height
        // 600, with top clamped to 0..300.
        if (photoRatio > ratio) {
            int cropWidth = (int)(photo.getHeight() * ratio);
            cropRect.left = Math.min(Math.max(0, centroid.x - cropWidth / 2), photo.getWidth() - cropWidth);
            cropRect.right = cropRect.left + cropWidth;
            cropRect.bottom = cropRect.top + photo.getHeight();
        } else {
            int cropHeight = (int)(photo.getWidth() / ratio);
            cropRect.top = Math.min(Math.max(0, centroid.y - cropHeight / 2), photo.getHeight() - cropHeight);
            cropRect.bottom = cropRect.top + cropHeight;
            cropRect.right = cropRect.left + photo.getWidth();
        }

        return cropRect;
    }

    /**
     * Rewrites the list in place, so the caller's list changes and must support set. Each path
     * prefers a "_thumb2.jpg" sibling (every ".jpg" is replaced, so /p/a.jpg becomes
     * /p/a_thumb2.jpg). Failing that, an existing original is kept; otherwise the last four
     * characters are replaced by "_thumb.jpg" if that file exists. If no candidate exists, the
     * path stays unchanged.
     */
    private void validatePhotos(final List<String> files) {
        for (int i = 0; i < files.size(); ++i) {
            String photo = files.get(i);
            String thumb = photo.replaceAll("\\.jpg", "_thumb2.jpg");

            File flPhotoThumb2 = new File(thumb);
            if (flPhotoThumb2.exists()) {
                files.set(i, thumb);
                continue;
            }

            File flPhoto = new File(photo);
            if (flPhoto.exists()) {
                continue;
            }

            thumb = photo.substring(0, photo.length()-4) + "_thumb.jpg";
            flPhoto = new File(thumb);
            if (flPhoto.exists()) {
                files.set(i, thumb);
            }
        }
    }

    public String createCollage(final List<String> photos, final Size outputSize) {
        return createCollage(photos, outputSize, null);
    }

    /**
     * Returns the saved JPEG path, or null when no layout fits or rendering fails. The orientation
     * check reads the first path before validatePhotos swaps in thumbnails. The chosen Layout
     * object is modified (orientation and watermark), which carries over to later calls on the
     * same controller.
     */
    public String createCollage(final List<String> photos, final Size outputSize, final String watermark) {
        Layout layout = selectBestLayout(photos.size());

        if (layout == null)
            return null;

        // With exactly two photos, the layout's orientation follows the first photo: wider than
        // tall gives LANDSCAPE, anything else, including square, gives PORTRAIT.
        if (photos.size() == 2) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            AssetUtils.loadBitmap(BaseApplication.instance,
                    photos.get(0),
                    options);

            layout.mOrientation = (options.outWidth > options.outHeight) ?
                    Orientation.LANDSCAPE : Orientation.PORTRAIT;
        }

        validatePhotos(photos);

        if (watermark != null) {
            layout.mWatermark = watermark;
        }

        return layout.renderWithPhotosNew(mActivity, photos, outputSize, isBorderPadded);
    }

    public void setBorderPadding(final boolean borderPadding) {
        this.isBorderPadded = borderPadding;
    }
}
