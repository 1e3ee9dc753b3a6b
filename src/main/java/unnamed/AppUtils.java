/*
 * Static helpers for the app: suffix and query-string parsing, moving coordinates between views
 * and the screen, window and garbage-collection control, package and store lookups, debug logging,
 * and building the animated popup that offers to scan the back of a photo. The class has no fields
 * and each method stands alone, except that logAccountDebug delegates to logDebug. Several methods
 * read BaseApplication.instance, which must be set before they run.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.shape.ShapeAppearanceModel;

import androidx.core.content.ContextCompat;
import com.dordanor.Core.Algo;
import com.dordanor.colorize.R;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONException;

abstract public class AppUtils {

    /**
     * Example: ("img.jpg", ".jpg", ".png") gives "img.png". Because endsWith has already matched,
     * lastIndexOf finds the trailing copy of the suffix. If the suffix is missing, ArgChecker
     * reports it and the method returns null, so callers must handle null.
     */
    public static String replaceSuffix(String aString, String suffix, String replacement) {
        if (aString.endsWith(suffix)) {
            return aString.substring(0, aString.lastIndexOf(suffix)).concat(replacement);
        }
        ArgChecker.report("Path does not end with required suffix (" + suffix + ") : " + aString);
        return null;
    }

    /**
     * Adds the difference of the two views' screen origins and ignores scale. Example: fromView at
     * (10,100) and toView at (0,40) give a delta of (10,60), so (5,5) becomes (15,65).
     */
    public static PointF translatePointBetweenViews(PointF point, View fromView, View toView) {
        float fromViewRotation = fromView.getRotation();
        float toViewRotation = toView.getRotation();

        // getLocationOnScreen includes rotation, so both views are briefly set upright to read
        // their unrotated origins, then their rotations are restored.
        fromView.setRotation(0f);
        toView.setRotation(0f);

        int[] locationStart = new int[2];
        int[] locationEnd = new int[2];
        fromView.getLocationOnScreen(locationStart);
        toView.getLocationOnScreen(locationEnd);
        int deltaX = locationStart[0] - locationEnd[0];
        int deltaY = locationStart[1] - locationEnd[1];

        fromView.setRotation(fromViewRotation);
        toView.setRotation(toViewRotation);

        return new PointF(point.x + deltaX, point.y + deltaY);
    }

    /**
     * Applies the same origin shift to all four edges, so the size is kept: a delta of (10,60)
     * turns (0,0,20,20) into (10,60,30,80).
     */
    public static Rect translateRectBetweenViews(Rect rect, View fromView, View toView) {
        float fromViewRotation = fromView.getRotation();
        float toViewRotation = toView.getRotation();

        fromView.setRotation(0f);
        toView.setRotation(0f);

        int[] locationStart = new int[2];
        int[] locationEnd = new int[2];
        fromView.getLocationOnScreen(locationStart);
        toView.getLocationOnScreen(locationEnd);
        int deltaX = locationStart[0] - locationEnd[0];
        int deltaY = locationStart[1] - locationEnd[1];

        fromView.setRotation(fromViewRotation);
        toView.setRotation(toViewRotation);

        return new Rect(rect.left + deltaX, rect.top + deltaY, rect.right + deltaX, rect.bottom + deltaY);
    }

    /**
     * The root location is fixed at (0,0), so the delta is just the view's screen position: a view
     * at (100,200) turns (0,0,50,50) into (100,200,150,250). Here the view's rotation is left in
     * place.
     */
    public static Rect toScreenRect(View view, Rect rect) {
        int[] rootViewLocation = {0, 0};
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int deltaX = viewLocation[0] - rootViewLocation[0];
        int deltaY = viewLocation[1] - rootViewLocation[1];

        return new Rect(rect.left +  deltaX,  rect.top +  deltaY, rect.right + deltaX, rect.bottom + deltaY);
    }

    public static void setSecureFlag(FragmentActivity activity, boolean flag) {
        // setFlags changes only the FLAG_SECURE bit of the mask; its complement clears that bit.
        int flags = flag ? WindowManager.LayoutParams.FLAG_SECURE : ~WindowManager.LayoutParams.FLAG_SECURE;
        activity.getWindow().setFlags(flags, WindowManager.LayoutParams.FLAG_SECURE);
    }

    /**
     * Both calls are only requests to the runtime, so memory is not sure to be freed when this
     * returns.
     */
    public static void forceGarbageCollection() {
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }

    /**
     * Frame 0 is this method, 1 is its caller and 2 is the caller's caller, so a helper that calls
     * this learns who called the helper. Returns null when fewer than three frames exist.
     */
    public static String getCallerLocation() {
        StackTraceElement[] crumbs = new Throwable().getStackTrace();

        if (crumbs.length >= 3) {
            StackTraceElement crumb = crumbs[2];
            return crumb.getFileName() + ":" + crumb.getLineNumber() + " - " + crumb.getClassName() + "." + crumb.getMethodName();
        }

        return null;
    }

    /**
     * Opens the settings page for this app's own package, taken from BaseApplication.instance
     * rather than from ctx.
     */
    public static void openAppSettings(Context ctx) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        Uri uri = Uri.fromParts("package", BaseApplication.instance.getPackageName(), null);
        intent.setData(uri);
        ctx.startActivity(intent);
    }

    /**
     * An unknown package makes getPackageInfo throw NameNotFoundException, which becomes false.
     */
    public static boolean isPackageInstalled(String packageName) {
        try {
            BaseApplication.instance.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ignored) {
            return false;
        }
    }

    public static void logAccountDebug(String message) {
        AppUtils.logDebug("AccountView", message, null);
    }

    /**
     * The tag is "DEBUG_" plus category, e.g. "DEBUG_AccountView". Nothing is logged unless
     * PromptUtils.isDebuggable() is true.
     */
    public static void logDebug(String category, String message, Throwable e) {
        if (PromptUtils.isDebuggable()) {
            Log.d("DEBUG_".concat(category), message, e);
        }
    }

    /**
     * Values are URL-decoded as UTF-8 and keys are not decoded. A later duplicate key overwrites
     * the earlier one.
     */
    public static HashMap parseQueryString(String response) {
        HashMap map = new HashMap();
        try {
            for (String kv : response.split("[&]")) {
                String[] kvs = kv.split("=");
                // Only exact key=value pairs are kept. In "a=1&b&c=x=y&d=" only a→1 survives,
                // since "b" and "d=" each split into one part and "c=x=y" into three.
                if (kvs.length == 2) {
                    String key = kvs[0];
                    String value = kvs[1];
                    // A value that fails to decode drops only its own pair.
                    try {
                        map.put(key, URLDecoder.decode(value, "UTF-8"));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            // A null response ends up here and leaves the map empty. The partial map is returned
            // either way.
            Log.w("SnapvaultUtils", "Unable to parse data from URL " + response, e);
        }
        return map;
    }

    /**
     * action is used as the package id. If no activity handles the market URI, the web listing is
     * opened, and a failure there propagates.
     */
    public static void openPlayStore(Activity activity, String action){
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + action)));
        } catch (ActivityNotFoundException unused) {
            activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=" + action)));
        }
    }

    /**
     * The thumbnail flips on its vertical axis over a shadow. The dialog is shown under the tag
     * SCAN_THE_BACK and returned, and its primary action runs runnable through RunnableAction.
     */
    public static PopupFragment showScanBackPopup(FragmentActivity activity, Runnable runnable, QuadRecord photo) {
        Analytics.logEvent("BACKPHOTO_SHOW_POPUP");

        ShapeableImageView photoView = new ShapeableImageView(activity, null, 0);
        photoView.setAdjustViewBounds(true);
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photoView.setImageBitmap(Algo.loadBitmap(photo.getThumbPath()));

        ShadowImageView shadowView = new ShadowImageView(activity, photoView);
        shadowView.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.photo_shadow));

        shadowView.setScaleType(ImageView.ScaleType.FIT_XY);
        int dimension = (int) activity.getResources().getDimension(R.dimen.margin_tiny);
        shadowView.setPadding(dimension, dimension, dimension, dimension);

        // Scaling by density keeps the flip's perspective alike across screen densities. Both
        // views share this value and the corner shape below, so their outlines match as they turn.
        float cameraDistance = activity.getResources().getDisplayMetrics().density * 8000.0f;
        photoView.setCameraDistance(cameraDistance);
        shadowView.setCameraDistance(cameraDistance);

        ShapeAppearanceModel.Builder shapeBuilder = shadowView.getShapeAppearanceModel().toBuilder();
        shapeBuilder.setAllCornerSizes(activity.getResources().getDimension(R.dimen.album_corner_radius));
        ShapeAppearanceModel shapeModel = shapeBuilder.build();
        shadowView.setShapeAppearanceModel(shapeModel);
        photoView.setShapeAppearanceModel(shapeModel);

        // Rotates from the new view's 0 to 60 degrees in 1000 ms. The one REVERSE repeat swings it
        // back, so one flip takes 2000 ms and ends at 0.
        ObjectAnimator flipAnimator = ObjectAnimator.ofObject(photoView, "rotationY", new FloatEvaluator(), 60);
        flipAnimator.setDuration(1000);
        flipAnimator.addUpdateListener(new RotationUpdateListener(8, shadowView));
        flipAnimator.setRepeatMode(ValueAnimator.REVERSE);
        flipAnimator.setRepeatCount(1);

        // A 0-to-0 rotation that serves as a 500 ms hold.
        ObjectAnimator pauseAnimator = ObjectAnimator.ofFloat(photoView, "rotationY", 0f, 0f);
        pauseAnimator.setDuration(500);

        AnimatorSet animatorSet = new AnimatorSet();
        // An AnimatorSet keeps one node per animator instance, so the second flip is a clone. The
        // whole run takes 200 + 2000 + 500 + 2000 = 4700 ms and begins before the dialog is shown.
        animatorSet.playSequentially(flipAnimator, pauseAnimator, flipAnimator.clone());
        animatorSet.setStartDelay(200);
        animatorSet.start();

        FrameLayout frameLayout = new FrameLayout(activity);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        // The shadow is added first so the photo draws on top of it. The frame itself is fixed at
        // 500 px high.
        frameLayout.addView(shadowView, layoutParams);
        frameLayout.addView(photoView, layoutParams);
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 500));

        PopupFragment dialog = new PopupFragment(
            R.drawable.main_scan_the_back,
            "Scanning the back",
            "You can now scan the back of the photo or any written note you’d like to attach to this photo.",
            "Scan back",
            "Close",
            new RunnableAction(runnable, 1),
            null
        );
        dialog.mediaView = frameLayout;
        dialog.show(activity.getSupportFragmentManager(), "SCAN_THE_BACK");
        return dialog;
    }

    /** The social SDK's application id (the deferred app-link lookup names the app by it). */
    public static String getAppName() {
        return com.facebook.FacebookSdk.getApplicationId();
    }

    /** The social SDK's background executor. */
    public static java.util.concurrent.Executor getExecutor() {
        return com.facebook.FacebookSdk.getExecutor();
    }
}
