/*
 * Runs one of several small jobs chosen by an integer kind, with three untyped operands whose
 * roles depend on that kind. The jobs are: reporting a purchase to the cloud API, finishing or
 * advancing the onboarding overlay by swapping fragments, cutting face thumbnails out of a bitmap,
 * and fetching billing details for products not yet loaded. The constructor only stores the four
 * values, and run() casts the operands per case. Callers must therefore pass objects of the
 * expected types in the expected order, or the cast fails at run time. Kinds with no case, such as
 * 3, return without doing anything.
 */
package unnamed;

import com.dordanor.Utilities.MetadataUtils;

import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.FragmentTransaction;


import com.dordanor.Utilities.StringsLocalizer;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.MeteringRectangle;
import android.util.ArrayMap;
import android.util.Log;
import android.util.Pair;
import android.util.Rational;
import android.util.TypedValue;
import android.view.AttachedSurfaceControl;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Views.StyleGuide;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;


import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import org.json.JSONObject;

public final class TaskRunnable2 implements Runnable {
    /**
     * Selects the branch in run(); 0, 1, 2, 4 and 27 are handled.
     */
    public final int kind;
    /**
     * Operands are cast inside each case, so their meaning changes with kind; see the casts at the
     * top of each branch.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Expects first to be a BillingProxy, second a list of SKU strings and third an optional
     * callback. Example: for skus [a, b] where only a is already cached, only [b] is queried.
     */
    private final void queryMissingSkus() {
        BillingProxy billingProxy = (BillingProxy) this.first;
        List skus = (List) this.second;
        Runnable runnable = (Runnable) this.third;
        LinkedList missingSkus = new LinkedList<>();
        for (String sku : (List<String>) skus) {
            if (billingProxy.getProduct(sku) == null) {
                missingSkus.add(sku);
            }
        }
        // When every SKU is already known, the callback runs at once; without a callback, the
        // error listener is asked to reload products instead.
        if (missingSkus.isEmpty()) {
            if (runnable != null) {
                runnable.run();
            } else {
                billingProxy.errorListener.reloadProducts();
            }
        } else {
            // The callback is handed to the query rather than run here, so it fires only once
            // details for the missing SKUs have been requested.
            billingProxy.queryProductDetails(missingSkus, "inapp", runnable);
        }
    }

    @Override
    public final void run() {
        int index = 0;
        List result = null;
        boolean reschedule = true;
        switch (this.kind) {
            case 0: {
                String purchaseJson = (String) this.first;
                Context context = (Context) this.second;
                PendingProduct product = (PendingProduct) this.third;
                try {
                    JSONObject purchase = new JSONObject(purchaseJson);
                    String countryCode = Strings.countryCode(context);
                    JSONObject report = new JSONObject();
                    report.put("source", "android");
                    report.put("currency", product.getCurrencyCode());
                    // optString falls back to "UNKNOWN" when the purchase JSON lacks the field, so
                    // the report is still sent.
                    report.put("sku", purchase.optString("productId", "UNKNOWN"));
                    report.put("org_trans_id", purchase.optString("orderId", "UNKNOWN"));
                    // Converts micros to a float currency amount, e.g. 4990000 micros becomes
                    // 4.99.
                    report.put("balance_gross", product.getPriceMicros() / 1E06F);
                    report.put("country_code", countryCode);
                    report.put("Command", "reportPurchase");
                    // Reads the values back from the report so the logged event matches exactly
                    // what is sent.
                    EventLogger.logEvent("SUBSCRIPTION_REPORTED", "org_trans_id", report.getString("org_trans_id"),
                            "balance_gross", report.getDouble("balance_gross"));
                    CloudColorizeClient.executeRequest(report, "api/v2/user");
                } catch (Exception exception) {
                    Log.d("dana", exception.toString());
                }
                return;
            }
            // Ends onboarding: drops the demo fragment, restores light status and navigation bar
            // styling, shows the bars again and detaches the overlay container passed as third.
            case 1: {
                ColorizeMainActivity colorizeMainActivity = (ColorizeMainActivity) this.first;
                WindowInsetsControllerCompat barsController = (WindowInsetsControllerCompat) this.second;
                FrameLayout frameLayout = (FrameLayout) this.third;
                EventLogger.logEvent("ONBOARD_COMPLETED");
                FragmentManager fragmentManager = colorizeMainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(colorizeMainActivity.demoFragment);
                transaction.commit();
                colorizeMainActivity.getWindow().setStatusBarColor(StyleGuide.COLOR.BACKGROUND_LIGHT);
                UiUtils.setLightStatusBarIcons(colorizeMainActivity.getWindow(), true);
                barsController.setAppearanceLightNavigationBars(true);
                // Redraws the decor view so the new bar appearance is applied right away.
                colorizeMainActivity.getWindow().getDecorView().invalidate();
                barsController.show(519);
                colorizeMainActivity.rootContainer.removeView(frameLayout);
                return;
            }
            // Advances onboarding: replaces the current demo fragment with a new
            // SharpyDemoFragment that receives the follow-up task passed as second.
            case 2: {
                ColorizeMainActivity colorizeMainActivity = (ColorizeMainActivity) this.first;
                TaskRunnable2 taskRunnable2 = (TaskRunnable2) this.second;
                View frameLayout = (FrameLayout) this.third;
                EventLogger.logEvent("ONBOARD_TAKE_PHOTO_STAGE_2");
                FragmentManager fragmentManager = colorizeMainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(colorizeMainActivity.demoFragment);
                transaction.commit();
                // Reassigning the field matters, because case 1 removes whatever demoFragment
                // currently holds.
                colorizeMainActivity.demoFragment = new SharpyDemoFragment(colorizeMainActivity, taskRunnable2);
                FragmentTransaction addTransaction = colorizeMainActivity.getSupportFragmentManager().beginTransaction();
                // The new fragment is placed into the container whose id comes from the view
                // passed as third.
                addTransaction.add(frameLayout.getId(), colorizeMainActivity.demoFragment);
                addTransaction.commit();
                return;
            }
            // Builds a thumbnail for each tagged face from sourceBitmap, but only while the panel
            // still shows the shot this quad belongs to.
            case 4: {
                PhotoTagPanel photoTagPanel = (PhotoTagPanel) this.first;
                QuadRecord quad = (QuadRecord) this.second;
                Bitmap sourceBitmap = (Bitmap) this.third;
                if (photoTagPanel.photoData.getShotPath().equals(quad.getShotPath())) {
                    Matrix matrix = MetadataUtils.getFacesTrans(quad, photoTagPanel.imageBitmap);
                    Matrix inverse = new Matrix();
                    // Face bounds are mapped through the inverse of the transform from
                    // getFacesTrans before cropping from sourceBitmap.
                    matrix.invert(inverse);
                    int faceSize = photoTagPanel.getResources().getDimensionPixelSize(R.dimen.face_size);
                    Rect faceRect = new Rect(0, 0, faceSize, faceSize);
                    Paint paint = new Paint();
                    for (int faceIndex = 0; faceIndex < photoTagPanel.tags.size(); faceIndex++) {
                        // The shot path is rechecked on every iteration, so cutting stops if the
                        // panel switches to another photo partway through the loop.
                        if (!photoTagPanel.photoData.getShotPath().equals(quad.getShotPath())) {
                            Log.d("BottomPanelView", "BottomPanelView.run: skipped quad while cutting faces");
                            return;
                        }
                        FaceItem faceItem = (FaceItem) photoTagPanel.tags.get(faceIndex);
                        // Faces that have no bounds or already have a thumbnail are skipped, so
                        // running again only fills in the missing ones.
                        if (faceItem.hasBounds() && faceItem.thumbnail == null) {
                            Rect bounds = MetadataUtils.getRectFromStr(faceItem.bounds);
                            RectF mapped = new RectF(bounds);
                            inverse.mapRect(mapped);
                            // The mapped rectangle is squared up, rounded to whole pixels and then
                            // normalized before it is used as the crop source.
                            RectUtils.squareUp(mapped);
                            Rect sourceRect = new Rect();
                            mapped.round(sourceRect);
                            RectUtils.normalizeRect(sourceRect);
                            // Every thumbnail has the square face_size dimension, and drawBitmap
                            // scales the crop to fit it.
                            Bitmap thumbnail = Bitmap.createBitmap(faceRect.width(), faceRect.height(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(thumbnail);
                            canvas.drawColor(-16777216, PorterDuff.Mode.DST_OVER);
                            canvas.drawBitmap(sourceBitmap, sourceRect, faceRect, paint);
                            faceItem.thumbnail = thumbnail;
                            // Posts a PanelTask with the face index and kind 4 to the UI thread
                            // for each newly cut thumbnail.
                            photoTagPanel.activity.runOnUiThread(new PanelTask(faceIndex, 4, photoTagPanel));
                        }
                    }
                    return;
                }
                return;
            }
            case 27:
                queryMissingSkus();
                return;
            default:
                return;
        }
    }

    /**
     * kind comes last here, but it is the value run() switches on.
     */
    public TaskRunnable2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
