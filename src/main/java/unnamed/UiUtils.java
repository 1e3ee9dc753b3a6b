/*
 * Static UI helpers for decoding and scaling bitmaps, finding, tinting and placing drawables,
 * converting dp to pixels, measuring system bars and insets, running captions and image
 * slideshows, and showing small dialogs. Most helpers stand alone: loadScaledBitmap feeds a
 * bounds-only decode to calculateInSampleSize, getTintedDrawableByName resolves a name and then
 * calls getTintedDrawable, and dipToPxRounded and getStatusBarHeight build on dipToPx. The only
 * shared mutable state is scratchRect, which layoutDrawable overwrites on each call. Several
 * helpers read BaseApplication.instance instead of taking a context.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.dordanor.Core.Algo;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.Views.VisibilityAwareImageView;
import com.dordanor.colorize.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONArray;

/**
 * Static UI helpers. Loading this class reads a resource through BaseApplication.instance, so that
 * instance must be set before any member of this class is first touched.
 */
public abstract class UiUtils {

    /**
     * Lower bound in pixels that ensureMinimumSize applies to both minimum width and minimum
     * height.
     */
    public static final int minButtonSize;
    /**
     * Reused by every layoutDrawable call rather than allocated each time, so calls made from more
     * than one thread at once would overwrite each other's values.
     */
    public static final Rect scratchRect = new Rect();

    static {
        minButtonSize = BaseApplication.instance.getResources().getDimensionPixelSize(R.dimen.min_btn_size);
    }

    /**
     * Finds the video and captions views inside viewContainer and prepares the label to share the
     * video's outline clip, visible but fully transparent. A CaptionTask is scheduled every 100 ms
     * from time 0 right away only if the video is already attached. Otherwise nothing runs here,
     * and the timer and task are handed to CaptionAttachListener instead.
     */
    public static void bindCaptions(ViewGroup viewContainer, JSONArray captions) {
        VideoView videoView = viewContainer.findViewById(R.id.video);
        Timer timer = new Timer();
        Label captionsLabel = viewContainer.findViewById(R.id.captions);
        captionsLabel.setOutlineProvider(videoView.getOutlineProvider());
        captionsLabel.setClipToOutline(true);
        captionsLabel.setVisibility(View.VISIBLE);
        captionsLabel.setAlpha(0);

        CaptionTask task = new CaptionTask(videoView, captions, captionsLabel, viewContainer);
        videoView.addOnAttachStateChangeListener(
                new CaptionAttachListener(timer, task, videoView, viewContainer, captions));

        if (videoView.isAttachedToWindow()) {
            timer.scheduleAtFixedRate(task, 0L, 100L);
        }
    }

    /**
     * Gives the view a CornerOutline and clips its drawing to it, so content outside the outline
     * is not drawn.
     */
    public static void applyRoundedClip(View view) {
        view.setOutlineProvider(new CornerOutline(7));
        view.setClipToOutline(true);
    }

    /**
     * The options must come from an inJustDecodeBounds pass so that outWidth and outHeight are
     * filled in; if they are not positive, the check fails and 1 is returned.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Example: a 4000x3000 image with a 500x500 request halves to 2000x1500; the
                // factor grows 1, 2, 4 and stops when 2000/4 = 500 is no longer above 500, so 4 is
                // returned and the decode comes out at 1000x750, still no smaller than the
                // request.
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * A true lightSource picks the dark touch indicator colour, so the ripple stays visible over a
     * light background; mask limits where the ripple draws.
     */
    public static RippleDrawable createRippleDrawable(Drawable drawable, ColorDrawable mask, boolean lightSource) {
        return new RippleDrawable(
                ColorStateList.valueOf(
                        lightSource ? StyleGuide.COLOR.TOUCH_INDICATOR_DARK :
                                StyleGuide.COLOR.TOUCH_INDICATOR_LIGHT),
                drawable,
                mask);
    }

    /**
     * Returns a size x size bitmap or null. When isUrl is true the stream is read on the calling
     * thread, so it must not be the Android main thread.
     */
    public static Bitmap loadScaledBitmap(int size, String path, boolean isUrl) {
        Matrix matrix = new Matrix();
        int orientation = 1;
        // Any failure here, such as a path that is a URL rather than a file, leaves orientation at
        // 1, which leaves the image unrotated.
        try {
            android.media.ExifInterface exifReader = new android.media.ExifInterface(path);
            orientation = exifReader.getAttributeInt("Orientation", 1);
        } catch (Exception ignored) {
        }

        Bitmap scaled = null;
        Bitmap useBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();

        if (isUrl) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // The whole response is buffered in memory, because the bytes must be decoded twice:
            // once for bounds and once for pixels.
            try (InputStream is = new URL(path).openStream()){
                int nRead;
                byte[] data = new byte[4096];

                while ((nRead = is.read(data, 0, data.length)) > 0) {
                    buffer.write(data, 0, nRead);
                }
            } catch (IOException e) {
                Log.e("UIUtils", "Unable to read bitmap from network " + path + ". Reason: " + e.getMessage());
                // A network read failure is logged and returns null, since scaled is still null at
                // this point.
                return scaled;
            }

            byte[] byteArray = buffer.toByteArray();
            // Two-pass decode: the first pass reads only the dimensions, and calculateInSampleSize
            // then picks a power-of-two reduction so the full decode does not load the image at
            // full resolution.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            options.inSampleSize = calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            useBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
        } else {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = calculateInSampleSize(options, size, size);
            options.inJustDecodeBounds = false;
            useBitmap = BitmapFactory.decodeFile(path, options);
        }

        if (useBitmap != null) {
            // Algo.createScaledBitmap brings the decoded image to the final size and applies the
            // EXIF orientation. The intermediate bitmap is recycled unless that call returned the
            // same object.
            scaled = Algo.createScaledBitmap(useBitmap, size, size, orientation, false);
            if (scaled != useBitmap) {
                useBitmap.recycle();
            }
        }

        return scaled;
    }

    public static float dipToPx(float dp, Context context) {
        // Multiplies by the display density of the context, for example 24 dp at density 2.75
        // gives 66.0 px.
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * Convert dpi (Device Independent Pixel) to pixel
     *
     * @param dp element float to be converted
     * @return Integer converted pixel
     */
    public static int dipToPxRounded(float dp, Context context) {
        // Example: 10.3 dp at density 1.5 is 15.45 px and rounds to 15.
        return Math.round(dipToPx(dp, context));
    }

    public static void enableEdgeToEdge(BaseActivity activity) {
        Resources resources = activity.getResources();
        // Edge-to-edge is controlled by a resource, so some configurations can keep the default.
        // When it is on, the window stops padding for system bars and views have to handle insets
        // themselves, for example through applyInsetPadding.
        if (resources.getBoolean(R.bool.allowEdge2Edge)) {
            WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
        }
    }


    /**
     * Reads the view's current top and bottom padding at call time and hands it, with
     * originatePaddings, to an InsetPadding installed as the view's window insets listener.
     */
    public static void applyInsetPadding(View view, int originatePaddings) {
        int paddingTop = view.getPaddingTop();
        int paddingBottom = view.getPaddingBottom();

        InsetPadding insetPadding = new InsetPadding(originatePaddings, paddingTop, paddingBottom);
        ViewCompat.setOnApplyWindowInsetsListener(view, insetPadding);
    }

    public static PointF getCenterOnScreen(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Equivalent to left + width / 2; for example, on-screen position (100, 200) with size
        // 50x80 gives (125, 240).
        float x = (location[0] * 2f + view.getWidth()) / 2f;
        float y = (location[1] * 2f + view.getHeight()) / 2f;
        return new PointF(x, y);
    }

    public static int getNavigationBarHeight() {
        int height = 0;

        Context context = BaseApplication.instance;
        Point realScreenSize = new Point();
        Point appUsableSize = new Point();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();

        display.getRealSize(realScreenSize);
        display.getSize(appUsableSize);
        int realHeight = realScreenSize.y;
        int usableHeight = appUsableSize.y;
        // The bar's size is looked up only when the real display is taller than the area the app
        // can use; otherwise 0 is returned.
        if (realHeight > usableHeight) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            int screenSize = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
            int resourceId;
            // On large screens, landscape uses the landscape height resource; on smaller screens,
            // landscape reads navigation_bar_width instead.
            if (screenSize >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_width", "dimen", "android");
            }
            // getIdentifier returns 0 for an unknown name, so a missing system resource leaves the
            // height at 0.
            if (resourceId > 0) {
                height = resources.getDimensionPixelSize(resourceId);
            }
        }

        return height;
    }

    public static int getStatusBarHeight() {
        // On API 29 and later, a display cutout's safe top inset takes priority. Without a cutout,
        // the system status_bar_height dimension is used, and if that is also missing, 24 dp.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Context context = BaseApplication.instance;
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayCutout cutout = windowManager.getDefaultDisplay().getCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }

        Resources resources = BaseApplication.instance.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return resources.getDimensionPixelSize(resourceId);
        }
        Log.w("UIUtils", "Unable to get status bar height, using constant");
        return Math.round(dipToPx(24, BaseApplication.instance));
    }

    public static Drawable getTintedDrawable(int resid, int tint) {
        Drawable drawable = BaseApplication.instance.getDrawable(resid);
        // A tint of 0 means no tint. mutate gives this drawable its own state, so setTint does not
        // change other drawables loaded from the same resource.
        if (drawable != null && tint != 0) {
            drawable = drawable.mutate();
            drawable.setTint(tint);
        }

        return drawable;
    }

    /**
     * @param resName The drawable name, either with its package/directory prefix or without
     */
    public static Drawable getTintedDrawableByName(int tint, String resName) {
        String drawableName;
        // replace removes every occurrence of the suffix text, not only the trailing one; names
        // ending in .xml keep any slashes unchanged.
        if (resName.endsWith(".xml")) {
            drawableName = resName.replace(".xml", "");
        } else if (resName.endsWith(".png")) {
            drawableName = resName.replace(".png", "");
            if (tint != 0) {
                if (tint != StyleGuide.COLOR.PRIMARY) {
                    Log.w("ALEX", "UIUtils.getTintedDrawableByName: PNG with tint??? "+drawableName+" / " + tint);
                }
                // Tints on PNG drawables are always dropped. The warning is skipped only when the
                // requested tint equals StyleGuide.COLOR.PRIMARY.
                tint = 0;
            }
        } else {
            // Names without a known suffix are turned into resource names, for example
            // "Icons/Home" becomes "icons_home".
            drawableName = resName.replace("/", "_").toLowerCase(Locale.ROOT);
        }

        int id = AssetUtils.getDrawableResourceId(drawableName);
        // A missing drawable is logged and reported as an event, and null is returned for it.
        if (id == 0) {
            // The toast appears only when PromptUtils.isDebuggable() returns true; the log entry
            // and event are written every time.
            if(PromptUtils.isDebuggable())
                Toast.makeText(BaseApplication.instance, "Missing drawable : " + drawableName, Toast.LENGTH_LONG).show();
            Log.w("ALEX", "UIUtils.getTintedDrawableByName: "+drawableName+" / " + id);
            EventLogger.logEvent("MISSING_DRAWABLE", "Name", drawableName);
            return null;
        }

        return getTintedDrawable(id, tint);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the keyboard
        // to be hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Every image is loaded up front on the calling thread. imagePaths must hold at least one
     * path, because images[0] is read unconditionally.
     */
    public static void cycleImages(VisibilityAwareImageView imageView, String[] imagePaths, int fadeTime, int dwellTime) {
        Context context = imageView.getContext();

        Bitmap[] images = new Bitmap[imagePaths.length];
        int i = 0;
        for (; i < images.length; i++) {
            images[i] = AssetUtils.loadBitmap(context, imagePaths[i], null);
        }

        imageView.setImageBitmap(images[0]);
        // A single image is just shown. With two or more, the tag R.id.image is set to 0, and an
        // ImageCycler receives all the bitmaps and the timings through the view's visibility
        // listener.
        if (imagePaths.length > 1) {
            imageView.setTag(R.id.image, 0);

            Resources resources = context.getResources();
            ImageCycler imageCycler = new ImageCycler(imageView, resources, images, fadeTime, dwellTime);

            imageView.setVisibilityChangedListener(imageCycler);
        }
    }

    public static void ensureMinimumSize(View view) {
        // Only raises the minimums, so a view already larger than minButtonSize keeps its own
        // value.
        view.setMinimumHeight(Math.max(view.getMinimumHeight(), UiUtils.minButtonSize));
        view.setMinimumWidth(Math.max(view.getMinimumWidth(), UiUtils.minButtonSize));
    }

    public static void attachTargetListener(ObjectAnimator animator) {
        AnimatorTargetListener targetListener = new AnimatorTargetListener();
        // The target is captured when this is called, so a later setTarget on the animator is not
        // seen by the listener.
        targetListener.target = animator.getTarget();
        animator.addListener(targetListener);
    }

    /**
     * Places the drawable inside left/top/right/bottom according to the ordinal of scaleMode and
     * writes the result with setBounds; the bounds are assumed to be non-empty.
     */
    public static void layoutDrawable(int left, int top, int right, int bottom, Drawable drawable, ScaleMode scaleMode) {
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        UiUtils.scratchRect.set(0, 0, intrinsicWidth, intrinsicHeight);
        int l;
        int t;
        intrinsicWidth = UiUtils.scratchRect.width();
        intrinsicHeight = UiUtils.scratchRect.height();
        boolean useTransforms = false;
        switch (scaleMode.ordinal()) {
            case 1: {
                // Scale to cover the bounds, keeping the aspect ratio
                float scale;
                if (right - left > bottom - top) {
                    // Example: 400x200 bounds and a 100x100 drawable give scale 4 from the width;
                    // the 400 px height already covers 200, so the result is 400x400 and centering
                    // puts it 100 px above top.
                    scale = ((right - left)) / ((float) intrinsicWidth);
                    if (Math.round(scale * intrinsicHeight) < bottom - top) {
                        scale = ((bottom - top)) / ((float) intrinsicHeight);
                    }
                } else {
                    scale = ((bottom - top)) / ((float) intrinsicHeight);
                    if (Math.round(scale * intrinsicWidth) < right - left) {
                        scale = ((right - left)) / ((float) intrinsicWidth);
                    }
                }

                intrinsicWidth = Math.round(intrinsicWidth * scale);
                intrinsicHeight = Math.round(scale * intrinsicHeight);
                l = 0;
                t = 0;
                useTransforms = true;
                break;
            }
            // Only the width is fitted, so the scaled height can be taller or shorter than the
            // bounds.
            case 2: {
                // Scale to the width of the bounds, anchored top-left
                float width = intrinsicWidth;
                float scale = (right - left) / width;
                intrinsicWidth = Math.round(width * scale);
                intrinsicHeight = Math.round(scale * intrinsicHeight);
                l = left;
                t = top;
                break;
            }
            case 3: {
                // Scale to fit inside the bounds, keeping the aspect ratio
                float scale;
                if (right - left > bottom - top) {
                    // Example: 400x200 bounds and a 100x100 drawable give scale 2 from the height;
                    // the 200 px width fits within 400, so the result is 200x200, centered 100 px
                    // in from left.
                    scale = ((bottom - top)) / ((float) intrinsicHeight);
                    if (Math.round(scale * intrinsicWidth) > right - left) {
                        scale = ((right - left)) / ((float) intrinsicWidth);
                    }
                } else {
                    scale = ((right - left)) / ((float) intrinsicWidth);
                    if (Math.round(scale * intrinsicHeight) > bottom - top) {
                        scale = ((bottom - top)) / ((float) intrinsicHeight);
                    }
                }

                intrinsicWidth = Math.round(intrinsicWidth * scale);
                intrinsicHeight = Math.round(scale * intrinsicHeight);
                l = 0;
                t = 0;
                useTransforms = true;
                break;
            }
            // Ordinals 4 to 7 keep the intrinsic size and pin the drawable to the top-left,
            // top-right, bottom-left or bottom-right corner.
            case 4:
                l = left;
                t = top;
                break;
            case 5:
                l = right - intrinsicWidth;
                t = top;
                break;
            case 6:
                t = bottom - intrinsicHeight;
                l = left;
                break;
            case 7:
                l = right - intrinsicWidth;
                t = bottom - intrinsicHeight;
                break;
            case 8:
                // Ordinal 8 stretches to the exact bounds and ignores the aspect ratio.
                intrinsicWidth = right - left;
                intrinsicHeight = bottom - top;
                l = left;
                t = top;
                break;
            // Ordinal 0 and any unlisted ordinal center the drawable at its intrinsic size.
            default:
                l = 0;
                t = 0;
                useTransforms = true;
                break;
        }

        // Center the drawable within the bounds
        if (useTransforms) {
            // Integer division truncates toward zero, so an odd overflow such as -201 gives an
            // offset of -100.
            l = (right - left - intrinsicWidth) / 2 + left;
            t = (bottom - top - intrinsicHeight) / 2 + top;
        }

        UiUtils.scratchRect.set(l, t, l + intrinsicWidth, t + intrinsicHeight);
        // setBounds copies the coordinates, so the next call can reuse scratchRect.
        drawable.setBounds(UiUtils.scratchRect);
    }

    @SuppressWarnings("deprecation")
    public static void setLightStatusBarIcons(Window window, boolean isLight) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            // This call replaces the whole flag set, so any other system UI flags on the decor
            // view are cleared at the same time.
            window.getDecorView().setSystemUiVisibility(isLight ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0); // Deprecated in API 30
        } else {
            new WindowInsetsControllerCompat(window, window.getDecorView()).setAppearanceLightStatusBars(isLight);
        }
    }

    public static void showPermissionDialog(Context context, String message, boolean writePermission){
        // A null or empty message is replaced by a default chosen by writePermission. Every shown
        // string, including the default, goes through Strings.localize.
        if(TextUtils.isEmpty(message)){
            message = writePermission ? "You didn\u2019t allow the required permission for saving photos" : "Please grant the app permissions in order to continue";
        }

        new AlertDialog.Builder(context)
                .setMessage(Strings.localize(message))
                .setPositiveButton(Strings.localize("Fix this"), new PermissionClickListener(context, 1))
                .setNegativeButton(Strings.localize("Close"), null)
                .show();
    }

    public static BitmapDrawable toBitmapDrawable(Context appContext, int resId){
        Drawable drawable = ContextCompat.getDrawable(appContext, resId);
        if(drawable != null) {
            // Draws the drawable into an ARGB_8888 bitmap at its intrinsic size; a dimension that
            // is not positive, as drawables such as ColorDrawable report, falls back to 100 px.
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 100,
                    drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 100, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return new BitmapDrawable(appContext.getResources(), bitmap);
        } else {
            // An unknown resource id is logged and gives null instead of an exception.
            ThrowHelpers.log("Resource not found");
            return null;
        }
    }
}
