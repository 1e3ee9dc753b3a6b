/*
 * Runs a face sharpening pass on a photo and supplies the tables and star effect that go with it.
 * applySharpy maps face boxes onto the bitmap and upscales it when faces are small. It then
 * enhances the first face at each level in levels while posting previews to the activity's
 * uiHandler, applies the user's chosen level to every face and passes the result to startSharpy.
 * It waits twice on the activity's sharpyLock, so it continues only after another thread notifies
 * it. colorByLevel and labelByLevel key fixed colors and labels by Float level.
 */
package unnamed;

import com.dordanor.Utilities.MetadataUtils;


import androidx.core.content.ContextCompat;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.colorize.R;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public abstract class SharpyUtils
{
    /**
     * These levels are tried for the first face, in this order. The user's pick must equal one of
     * them exactly or the lookup in results fails, and 0.0 is absent because picking it ends the
     * run earlier.
     */
    public static final float[] levels = { 1.0f, 0.5f, 0.1f };
    
    /**
     * Read-only map from a Float level (1.0, 0.5, 0.1 or 0.0) to a color int; the same four ints
     * tint the stars in showStars.
     */
    public static final Map colorByLevel;
    
    /**
     * Read-only map from the same Float levels to display labels. Keys are boxed Floats, so a
     * lookup must use a value exactly equal to one of the four.
     */
    public static final Map labelByLevel;
    
    static {
        final Float strong = 1.0f;
        final Float medium = 0.5f;
        final Float subtle = 0.1f;
        final Float none = 0.0f;
        final Integer strongColor = -4480959;
        final Integer mediumColor = -401273;
        final Integer subtleColor = -3386;
        final Integer noneColor = -1;
        final AbstractMap.SimpleEntry strongColorEntry = new AbstractMap.SimpleEntry(strong, strongColor);
        final AbstractMap.SimpleEntry mediumColorEntry = new AbstractMap.SimpleEntry(medium, mediumColor);
        final AbstractMap.SimpleEntry subtleColorEntry = new AbstractMap.SimpleEntry(subtle, subtleColor);
        final AbstractMap.SimpleEntry noneColorEntry = new AbstractMap.SimpleEntry(none, noneColor);
        final Map.Entry[] colorEntries = { strongColorEntry, mediumColorEntry, subtleColorEntry, noneColorEntry };
        final HashMap colorMap = new HashMap(4);
        for (int i = 0; i < 4; ++i) {
            final Map.Entry entry = colorEntries[i];
            final Object key = entry.getKey();
            Objects.requireNonNull(key);
            final Object value = entry.getValue();
            Objects.requireNonNull(value);
            // put returns the previous value, so a non-null return means a key repeats, and
            // construction then fails with IllegalArgumentException instead of overwriting.
            // requireNonNull above likewise rejects null keys and values.
            if (colorMap.put(key, value) != null) {
                throw new IllegalArgumentException(TextInputLogger.concat("duplicate key: ", key));
            }
        }
        colorByLevel = Collections.unmodifiableMap(colorMap);
        final AbstractMap.SimpleEntry strongLabelEntry = new AbstractMap.SimpleEntry(strong, "Strong");
        final AbstractMap.SimpleEntry mediumLabelEntry = new AbstractMap.SimpleEntry(medium, "Medium");
        final AbstractMap.SimpleEntry subtleLabelEntry = new AbstractMap.SimpleEntry(subtle, "Subtle");
        final AbstractMap.SimpleEntry noneLabelEntry = new AbstractMap.SimpleEntry(none, "None");
        final Map.Entry[] labelEntries = { strongLabelEntry, mediumLabelEntry, subtleLabelEntry, noneLabelEntry };
        final HashMap labelMap = new HashMap(4);
        for (int j = 0; j < 4; ++j) {
            final Map.Entry entry = labelEntries[j];
            final Object key = entry.getKey();
            Objects.requireNonNull(key);
            final Object value = entry.getValue();
            Objects.requireNonNull(value);
            if (labelMap.put(key, value) != null) {
                throw new IllegalArgumentException(TextInputLogger.concat("duplicate key: ", key));
            }
        }
        labelByLevel = Collections.unmodifiableMap(labelMap);
    }
    
    /**
     * The output always takes the width and height parsed from faceItem.bounds, whatever size rect
     * has, so the source region is stretched or shrunk to fit. For example, bounds of 200x200 with
     * a rect of 300x300 draw a 300-pixel square into a 200-pixel bitmap.
     */
    public static Bitmap cropFace(final Bitmap bitmap, final FaceItem faceItem, final Rect rect) {
        final Rect faceRect = MetadataUtils.getRectFromStr(faceItem.bounds);
        final Bitmap cropped = Bitmap.createBitmap(faceRect.width(), faceRect.height(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(cropped);
        // On the new transparent bitmap, DST_OVER paints black behind everything, so any pixels
        // the source draw leaves uncovered stay black.
        canvas.drawColor(Color.BLACK, PorterDuff.Mode.DST_OVER);
        canvas.drawBitmap(bitmap, rect, new Rect(0, 0, faceRect.width(), faceRect.height()), new Paint());
        return cropped;
    }
    
    /**
     * callback must be a SinglePhotoActivity; the cast happens outside the try, so any other type
     * throws ClassCastException to the caller. The run ends with task 13 when no usable face is
     * found, 12 when the user picks 0, 10 when the pick is -1 or the current level, and step task
     * 29 when enhancement fails or throws.
     */
    public static void applySharpy(final SharpyCallback callback, final QuadRecord quadRecord, final Bitmap bitmap) {
        final int sharpy = quadRecord.sharpy;
        float sharpyLevel;
        if (sharpy == 0) {
            sharpyLevel = 0.0f;
        }
        else {
            sharpyLevel = (float)quadRecord.sharpyLevel;
        }
        // This is the current strength as a fraction: sharpy 0 gives 0.0, and otherwise a
        // sharpyLevel of 50 gives 0.5. The user's pick is compared with it later.
        final float currentLevel = sharpyLevel / 100.0f;
        final PrefsSection prefs = Prefs.get(null);
        // Uses are counted in SharpyUsed before any face check, so runs that find no face are
        // counted too.
        prefs.putInt(prefs.getInt(0, "SharpyUsed") + 1, "SharpyUsed");
        prefs.flush();
        final SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)callback;
        singlePhotoActivity.uiHandler.post(new SinglePhotoTask(singlePhotoActivity, 6));
        final ArrayList<FaceItem> faces = MetadataUtils.getFaces(quadRecord, true);
        if (faces == null || faces.isEmpty()) {
            singlePhotoActivity.uiHandler.post(new SinglePhotoTask(singlePhotoActivity, 13));
            return;
        }
        final ArrayList<FaceItem> list = new ArrayList<>();
        final Matrix transform = MetadataUtils.getFacesTrans(quadRecord, bitmap);
        final Matrix matrix = new Matrix();
        // The inverse of getFacesTrans maps the stored face boxes onto bitmap. If the matrix can't
        // be inverted, no face is kept and the run ends with task 13.
        if (transform.invert(matrix)) {
            for (final FaceItem faceItem : faces) {
                if (!faceItem.hasBounds()) {
                    continue;
                }
                final RectF rectF = new RectF(MetadataUtils.getRectFromStr(faceItem.bounds));
                matrix.mapRect(rectF);
                RectUtils.normalizeRectF(rectF);
                final Rect rect = new Rect();
                rectF.round(rect);
                RectUtils.normalizeRect(rect);
                // Boxes without bounds, or that round to an empty rect, are dropped, so list holds
                // only usable faces, each tagged with quadRecord.
                if (rect.isEmpty()) {
                    continue;
                }
                final FaceItem mapped = new FaceItem();
                mapped.bounds = MetadataUtils.rectToString(rect);
                mapped.record = quadRecord;
                list.add(mapped);
            }
        }
        if (list.isEmpty()) {
            singlePhotoActivity.uiHandler.post(new SinglePhotoTask(singlePhotoActivity, 13));
            return;
        }
        if (list.isEmpty()) {
            singlePhotoActivity.uiHandler.post(new SinglePhotoTask(singlePhotoActivity, 13));
        }
        else if (!list.get(0).record.equals(singlePhotoActivity.previousPhoto)) {
            // When the photo differs from previousPhoto, the run only logs and posts no task 28,
            // but it still goes on to enhance and may call startSharpy.
            EventLogger.logDebug("SHARPY_CHANGED_PHOTO");
        }
        else {
            singlePhotoActivity.uiHandler.post(new SharpyStepTask(28, singlePhotoActivity, list));
        }
        // This is the smallest side over the original face boxes, not the mapped ones, and it
        // never exceeds 512. Boxes whose bounds parse to null are skipped.
        float minFaceSize = 512.0f;
        for (final FaceItem faceItem2 : faces) {
            if (MetadataUtils.getRectFromStr(faceItem2.bounds) == null) {
                continue;
            }
            minFaceSize = Math.min(Math.min(minFaceSize, MetadataUtils.getRectFromStr(faceItem2.bounds).width()), MetadataUtils.getRectFromStr(faceItem2.bounds).height());
        }
        float scale;
        // Resize aims to bring the smallest side up to 512 and is capped at 2.0; maxResize keeps
        // scaled width times height at or below 16,777,216 pixels. For example, minFaceSize 200
        // gives 2.56, capped to 2.0, and a 2000x1500 bitmap has maxResize of about 2.37, so scale
        // is 2.0. The scale is never below 1.
        if (minFaceSize >= 512.0f) {
            scale = 1.0f;
        }
        else {
            final float resize = Math.min(512.0f / minFaceSize, 2.0f);
            final float maxResize = (float)Math.sqrt(1.6777216E7f / (bitmap.getHeight() * bitmap.getWidth()));
            if (maxResize <= 1.0f) {
                scale = 1.0f;
            }
            else {
                Log.d("SharpyUtils", "SharpyUtils.getResizeScale: minFaceSize=" + minFaceSize + " / resize=" + resize + " / maxResize=" + maxResize);
                scale = Math.min(resize, maxResize);
            }
        }
        final Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int)(bitmap.getWidth() * scale), (int)(bitmap.getHeight() * scale), true);
        Bitmap copy;
        // createScaledBitmap may return the same object when the size is unchanged. Copying it
        // then leaves the caller's bitmap untouched and gives the canvas a mutable ARGB_8888
        // bitmap.
        if (scaledBitmap.equals(bitmap)) {
            copy = scaledBitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        else {
            copy = scaledBitmap;
        }
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(copy);
        try {
            // clearBorrowed in the finally block releases the cache's borrowed runner, and it runs
            // on every return inside the try.
            final SharpyFaceRunner runner = SharpyFaceRunnerCache.borrow();
            final FaceItem firstFace = list.get(0);
            // Face boxes are in unscaled coordinates, so each one is scaled by the same factor
            // before cropping from copy. This rect is also where the chosen result is drawn back.
            final Rect firstRect = new Rect(MetadataUtils.getRectFromStr(firstFace.bounds));
            RectUtils.scaleRect(firstRect, scale);
            final Bitmap firstCrop = cropFace(copy, firstFace, firstRect);
            final float[] landmarks = FaceAlignTransform.detectLandmarks(firstCrop);
            // Without landmarks, or when alignment returns null, the raw crop is enhanced and no
            // mask is applied to the result.
            final FaceAlignResult alignResult = (landmarks != null) ? FaceAlignTransform.alignFace(firstCrop, landmarks) : null;
            final Bitmap faceInput = (alignResult != null) ? alignResult.alignedBitmap : firstCrop;
            Log.d("up5", "First face landmark detection: " + ((alignResult != null) ? "aligned" : "no alignment, using raw crop"));
            singlePhotoActivity.uiHandler.post(new FacePreviewTask(singlePhotoActivity, firstCrop, firstFace));
            // This blocks until another thread calls notify on sharpyLock after the first preview.
            // An interrupt is swallowed and the flow simply continues.
            synchronized (singlePhotoActivity.sharpyLock) {
                try {
                    singlePhotoActivity.sharpyLock.wait();
                }
                catch (InterruptedException ex) {}
            }
            final HashMap<Float, Bitmap> results = new HashMap<>();
            // Only the first level preview waits for the UI
            boolean waitForPreview = true;
            // Every level's result is kept so that the user's pick needs no rerun, and any null
            // result ends the run with step task 29.
            for (final float level : SharpyUtils.levels) {
                final Bitmap enhanced = runner.enhance(faceInput, level);
                if (enhanced == null) {
                    singlePhotoActivity.uiHandler.post(new SharpyStepTask(29, singlePhotoActivity, null));
                    return;
                }
                // Aligned results pass through applyMask with the raw crop and alignResult before
                // they are stored; unaligned ones are stored as returned.
                final Bitmap masked = (alignResult != null) ? FaceAlignTransform.applyMask(enhanced, firstCrop, alignResult) : enhanced;
                results.put(level, masked);
                singlePhotoActivity.uiHandler.post(new LevelPreviewTask(singlePhotoActivity, level, masked, firstFace));
                if (waitForPreview) {
                    synchronized (singlePhotoActivity.sharpyLock) {
                        try {
                            singlePhotoActivity.sharpyLock.wait();
                        }
                        catch (InterruptedException ex) {}
                        waitForPreview = false;
                    }
                }
            }
            // This is read after all three previews have been posted. Any value other than 0 or -1
            // must exactly match a boxed Float key in results.
            final float selectedLevel = singlePhotoActivity.getSelectedSharpyLevel();
            Log.i("SharpyUtils", "Sharpy level selected by user: " + selectedLevel);
            if (selectedLevel == 0.0f) {
                singlePhotoActivity.uiHandler.post(new SinglePhotoTask(singlePhotoActivity, 12));
                return;
            }
            if (selectedLevel == -1.0f || selectedLevel == currentLevel) {
                singlePhotoActivity.uiHandler.post(new SinglePhotoTask(singlePhotoActivity, 10));
                return;
            }
            // A level other than 1.0, 0.5 or 0.1 finds no entry here and ends the run with step
            // task 29.
            final Bitmap selected = results.get(selectedLevel);
            if (selected == null) {
                singlePhotoActivity.uiHandler.post(new SharpyStepTask(29, singlePhotoActivity, null));
                return;
            }
            // The result is drawn stretched from its own size into firstRect, the scaled face box
            // on copy.
            canvas.drawBitmap(selected, new Rect(0, 0, selected.getWidth(), selected.getHeight()), firstRect, paint);
            singlePhotoActivity.uiHandler.post(new FacePreviewTask(singlePhotoActivity, firstFace, selected));
            // The remaining faces are enhanced only at the selected level and without waiting on
            // sharpyLock. subList(1, size) is empty when there is only one face.
            for (final FaceItem faceItem4 : list.subList(1, list.size())) {
                final Rect faceRect = new Rect(MetadataUtils.getRectFromStr(faceItem4.bounds));
                RectUtils.scaleRect(faceRect, scale);
                final Bitmap crop = cropFace(copy, faceItem4, faceRect);
                final float[] faceLandmarks = FaceAlignTransform.detectLandmarks(crop);
                final FaceAlignResult faceAlignResult = (faceLandmarks != null) ? FaceAlignTransform.alignFace(crop, faceLandmarks) : null;
                final Bitmap input = (faceAlignResult != null) ? faceAlignResult.alignedBitmap : crop;
                singlePhotoActivity.uiHandler.post(new FacePreviewTask(singlePhotoActivity, crop, faceItem4));
                Bitmap result = runner.enhance(input, selectedLevel);
                if (result == null) {
                    singlePhotoActivity.uiHandler.post(new SharpyStepTask(29, singlePhotoActivity, null));
                    return;
                }
                if (faceAlignResult != null) {
                    result = FaceAlignTransform.applyMask(result, crop, faceAlignResult);
                }
                singlePhotoActivity.uiHandler.post(new FacePreviewTask(singlePhotoActivity, faceItem4, result));
                canvas.drawBitmap(result, new Rect(0, 0, result.getWidth(), result.getHeight()), faceRect, paint);
            }
            Log.i("SharpyUtils", "SharpyUtils.onSuccess: ALL bitmap created " + copy);
            // Hands over the composed copy and the level as a percent; for example, 0.5 becomes
            // 50.
            singlePhotoActivity.startSharpy(copy, (int)(selectedLevel * 100.0f));
        }
        catch (Exception ex) {
            Log.w("up5", "Sharpy failed with Exception", ex);
            singlePhotoActivity.uiHandler.post(new SharpyStepTask(29, singlePhotoActivity, ex));
        }
        finally {
            SharpyFaceRunnerCache.clearBorrowed();
        }
    }
    
    /**
     * Clears frameLayout and adds one tinted star per position pair. Each star loops a scale
     * animation with a random range, duration and delay across rect's area.
     */
    public static void showStars(final Context context, final FrameLayout frameLayout, final Rect rect) {
        frameLayout.removeAllViews();
        frameLayout.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        final Random random = new Random();
        final int[] colors = { -4480959, -3386, -401273, -1 };
        // Star positions as x/y pairs in thousandths of the rect size
        final int[] positions = {
            95, 156, 200, 200, 509, 204, 765, 120, 820, 198, 97, 302, 847, 322, 90, 420, 903,
            426, 837, 526, 893, 626, 811, 692, 81, 744, 205, 790, 433, 760, 867, 790, 149, 860,
            519, 858, 326, 198, 920, 190, 270, 720, 714, 804
        };
        // The 44 numbers give 22 stars. Each value is scaled by rect's size: 95 thousandths of an
        // 800-pixel-wide rect is 76 pixels.
        for (int i = 0; i < positions.length / 2; ++i) {
            final int offsetX = positions[i * 2] * rect.width() / 1000;
            final int offsetY = positions[i * 2 + 1] * rect.height() / 1000;
            // smallScale lies in [0.1, 0.5) and largeScale in [0.5, 1.0). A coin flip decides
            // whether the star shrinks or grows first, and REVERSE then swings it back and forth.
            final float smallScale = random.nextFloat() * 0.4f + 0.1f;
            final float largeScale = random.nextFloat() * 0.5f + 0.5f;
            float fromScale;
            float toScale;
            if (random.nextBoolean()) {
                fromScale = largeScale;
                toScale = smallScale;
            }
            else {
                fromScale = smallScale;
                toScale = largeScale;
            }
            final Drawable star = ContextCompat.getDrawable(context, R.drawable.star_sharp);
            // If the star drawable can't be loaded, that position is simply left empty.
            if (star != null) {
                star.setTint(colors[random.nextInt(4)]);
                final ImageView imageView = new ImageView(context);
                imageView.setImageDrawable(star);
                final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(star.getIntrinsicWidth(), star.getIntrinsicHeight());
                // The margins put the star's top-left corner, not its center, at the computed
                // point.
                layoutParams.leftMargin = rect.left + offsetX;
                layoutParams.topMargin = rect.top + offsetY;
                frameLayout.addView(imageView, layoutParams);
                // Each star scales about its own center.
                final ScaleAnimation animation = new ScaleAnimation(fromScale, toScale, fromScale, toScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setRepeatCount(Animation.INFINITE);
                animation.setRepeatMode(Animation.REVERSE);
                // Each cycle takes 600 to 900 ms and starts after a delay of up to 200 ms, so the
                // stars pulse out of step.
                animation.setDuration((long)(random.nextFloat() * 300.0f + 600.0f));
                animation.setStartOffset((long)(random.nextFloat() * 200.0f));
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                imageView.startAnimation(animation);
            }
        }
    }
}
