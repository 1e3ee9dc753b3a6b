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

/**
 * One Runnable that dispatches on kind. What first, second and third hold depends on kind, and
 * run() casts them to the types each case expects. A mismatched object fails with
 * ClassCastException when run() reaches that case. Kinds 0 to 28 have their own cases; any other
 * value falls into the default branch, which expects a WorkProcessor, a ResultFuture and a
 * WorkRunner.
 */
public final class TaskRunnable2 implements Runnable {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Queries product details only for SKUs not already known to billingProxy. first holds the
     * proxy, second the SKU list and third an optional callback.
     */
    private final void queryMissingSkus() {
        BillingProxy billingProxy = (BillingProxy) this.first;
        List skus = (List) this.second;
        Runnable runnable = (Runnable) this.third;
        // Only SKUs that have no cached product are queried. An SKU repeated in the input is
        // listed again each time it repeats.
        LinkedList missingSkus = new LinkedList<>();
        for (String sku : (List<String>) skus) {
            if (billingProxy.getProduct(sku) == null) {
                missingSkus.add(sku);
            }
        }
        // An empty input list, or one whose products are all cached, skips the query entirely.
        if (missingSkus.isEmpty()) {
            if (runnable != null) {
                runnable.run();
            } else {
                // With no callback to run, errorListener.onResult() is called instead.
                billingProxy.reloadProducts();
            }
        } else {
            // Only the missing SKUs are queried, as type "inapp". The callback is passed along to
            // the query.
            billingProxy.queryProductDetails(missingSkus, "inapp", runnable);
        }
    }

    @Override
    public final void run() {
        // index does two jobs. The default branch uses it as its loop counter, and case 20 reads
        // it as a plain 0 when computing afAutoSupported. It must still be 0 when either of those
        // runs.
        int index = 0;
        List result = null;
        boolean reschedule = true;
        switch (this.kind) {
            // first holds the purchase JSON, second a Context and third the product that supplies
            // currency and price.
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
                    // A missing productId or orderId in the purchase JSON is reported as
                    // "UNKNOWN", not rejected.
                    report.put("sku", purchase.optString("productId", "UNKNOWN"));
                    report.put("org_trans_id", purchase.optString("orderId", "UNKNOWN"));
                    // Micros are converted to units with float division. For example, 4990000
                    // micros gives 4.99.
                    report.put("balance_gross", product.getPriceMicros() / 1E06F);
                    report.put("country_code", countryCode);
                    report.put("Command", "reportPurchase");
                    EventLogger.logEvent("SUBSCRIPTION_REPORTED", "org_trans_id", report.getString("org_trans_id"),
                            "balance_gross", report.getDouble("balance_gross"));
                    CloudColorizeClient.executeRequest(report, "api/v2/user");
                } catch (Exception exception) {
                    // Any failure here, including bad JSON or a null product, is only logged, and
                    // nothing is posted.
                    Log.d("dana", exception.toString());
                }
                return;
            }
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
                colorizeMainActivity.getWindow().getDecorView().invalidate();
                barsController.show(519);
                colorizeMainActivity.rootContainer.removeView(frameLayout);
                return;
            }
            case 2: {
                ColorizeMainActivity colorizeMainActivity = (ColorizeMainActivity) this.first;
                TaskRunnable2 taskRunnable2 = (TaskRunnable2) this.second;
                View frameLayout = (FrameLayout) this.third;
                EventLogger.logEvent("ONBOARD_TAKE_PHOTO_STAGE_2");
                FragmentManager fragmentManager = colorizeMainActivity.getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(colorizeMainActivity.demoFragment);
                transaction.commit();
                // The old demoFragment goes through the first transaction before this field is
                // overwritten. Reversing the order would pass the new fragment instead.
                colorizeMainActivity.demoFragment = new SharpyDemoFragment(colorizeMainActivity, taskRunnable2);
                FragmentManager fragmentManager2 = colorizeMainActivity.getSupportFragmentManager();
                FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                // The new fragment is added into the container whose id is frameLayout's, so that
                // view needs a valid id.
                transaction2.add(frameLayout.getId(), colorizeMainActivity.demoFragment);
                transaction2.commit();
                return;
            }
            case 3: {
                BaseShareSelectionActivity baseShareSelectionActivity = (BaseShareSelectionActivity) this.first;
                ShareSource shareSource = (ShareSource) this.second;
                File folder = (File) this.third;
                if (shareSource.favorites) {
                    AtomicBoolean loading = Prefs.loadingFavorites;
                    Collection favoriteStats;
                    synchronized (loading) {
                        AppUtils.logDebug("Library", "loadingFaroriteStats : " + loading.get() + " / " + Prefs.favoriteStats, null);
                        // The loader thread is started only when no stats exist and no load is in
                        // progress. Checking under the lock keeps two callers from both starting
                        // one.
                        if (Prefs.favoriteStats == null && !loading.get()) {
                            BackgroundTask2 loader = new BackgroundTask2(2);
                            new Thread(loader).start();
                        }
                        // The stats are read inside the lock. If they are still null, this pass
                        // produces no result.
                        favoriteStats = Prefs.favoriteStats;
                    }
                    // Stats may still be loading in the background
                    if (favoriteStats != null) {
                        result = (List) favoriteStats.stream().map(new FileMapper(1)).collect(Collectors.toList());
                    }
                } else if (folder != null) {
                    // Each quad contributes its shot path, in the order loadQuads returns them.
                    ArrayList quads = FileDeleter.loadQuads(folder, FileDeleter.listQuadFiles(folder, true));
                    int capacity = CollectionUtils2.sizeOrDefault(quads, 10);
                    ArrayList shotPaths = new ArrayList<>(capacity);
                    result = shotPaths;
                    int size = quads.size();
                    int quadIndex = 0;
                    while (quadIndex < size) {
                        Object quad = quads.get(quadIndex);
                        quadIndex++;
                        shotPaths.add(((QuadRecord) quad).getShotPath());
                    }
                }
                // A null or empty result is never submitted, so the adapter keeps whatever it
                // showed before.
                if (result != null && !result.isEmpty()) {
                    baseShareSelectionActivity.items = result;
                    baseShareSelectionActivity.adapter.submit(result);
                }
                return;
            }
            case 4: {
                PhotoTagPanel photoTagPanel = (PhotoTagPanel) this.first;
                QuadRecord quad = (QuadRecord) this.second;
                Bitmap sourceBitmap = (Bitmap) this.third;
                if (photoTagPanel.photoData.getShotPath().equals(quad.getShotPath())) {
                    Matrix matrix = MetadataUtils.getFacesTrans(quad, photoTagPanel.imageBitmap);
                    Matrix inverse = new Matrix();
                    matrix.invert(inverse);
                    int faceSize = photoTagPanel.getResources().getDimensionPixelSize(R.dimen.face_size);
                    Rect faceRect = new Rect(0, 0, faceSize, faceSize);
                    Paint paint = new Paint();
                    for (int faceIndex = 0; faceIndex < photoTagPanel.tags.size(); faceIndex++) {
                        // The shot path is checked again before every face, not only once at the
                        // start. If the panel moves to another photo midway, the remaining
                        // thumbnails are dropped rather than cut from the wrong bitmap.
                        if (!photoTagPanel.photoData.getShotPath().equals(quad.getShotPath())) {
                            Log.d("BottomPanelView", "BottomPanelView.run: skipped quad while cutting faces");
                            return;
                        }
                        FaceItem faceItem = (FaceItem) photoTagPanel.tags.get(faceIndex);
                        // Faces without bounds, or with a thumbnail already cut, are skipped. Each
                        // face is therefore cut only once.
                        if (faceItem.hasBounds() && faceItem.thumbnail == null) {
                            Rect bounds = MetadataUtils.getRectFromStr(faceItem.bounds);
                            RectF mapped = new RectF(bounds);
                            // The face bounds are mapped through the inverse of the image matrix,
                            // taking them into sourceBitmap coordinates. They are then squared,
                            // rounded and clamped before being used as the source rectangle.
                            inverse.mapRect(mapped);
                            RectUtils.squareUp(mapped);
                            Rect sourceRect = new Rect();
                            mapped.round(sourceRect);
                            RectUtils.normalizeRect(sourceRect);
                            Bitmap thumbnail = Bitmap.createBitmap(faceRect.width(), faceRect.height(),
                                    Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(thumbnail);
                            // Fills the empty thumbnail with opaque black first, so transparent
                            // source pixels come out black instead of clear.
                            canvas.drawColor(-16777216, PorterDuff.Mode.DST_OVER);
                            canvas.drawBitmap(sourceBitmap, sourceRect, faceRect, paint);
                            faceItem.thumbnail = thumbnail;
                            // Each finished thumbnail posts its own UI update, carrying that
                            // face's index.
                            photoTagPanel.activity.runOnUiThread(new PanelTask(faceIndex, 4, photoTagPanel));
                        }
                    }
                    return;
                }
                return;
            }
            case 8: {
                CameraXActivity cameraXActivity = (CameraXActivity) this.first;
                View view = (View) this.second;
                Map map = (Map) this.third;
                int containerId = CameraXActivity.containerViewId;
                Edge side = (Edge) map.get("Side");
                String title = (String) map.get("Title");
                int uiValue = UiUtils.cachedValue;
                Edge bottom = Edge.BOTTOM;
                // Nudge the tooltip back and forth toward its anchor
                float dx;
                // LEFT, RIGHT and any other non-vertical side nudge 10 px to the left. TOP and
                // BOTTOM nudge 10 px down instead, never both.
                if (side != bottom && side != Edge.TOP) {
                    dx = -10.0F;
                } else {
                    dx = 0.0F;
                }
                float dy;
                if (dx == 0.0F) {
                    dy = 10.0F;
                } else {
                    dy = 0.0F;
                }
                Animation animation = new TranslateAnimation(0.0F, dx, 0.0F, dy);
                animation.setDuration(500L);
                // Repeat mode 2 is Animation.REVERSE, so the nudge runs out and back. One run plus
                // 10 repeats at 500 ms each is about 5.5 s, a little longer than the 5000 ms
                // auto-dismiss set below.
                animation.setRepeatCount(10);
                animation.setRepeatMode(2);
                animation.setInterpolator(new LinearInterpolator());
                RevealAnimation reveal = RevealAnimation.FADE;
                Context context = view.getContext();
                TooltipBuilder builder = new TooltipBuilder();
                Resources system = Resources.getSystem();
                int widthPixels = system.getDisplayMetrics().widthPixels;
                system = Resources.getSystem();
                int heightPixels = system.getDisplayMetrics().heightPixels;
                // The tooltip width is the full screen width in pixels. Only x of the Point is
                // used.
                builder.width = new Point(widthPixels, heightPixels).x;
                builder.height = Integer.MIN_VALUE;
                builder.arrowVisible = true;
                builder.arrowColor = Integer.MIN_VALUE;
                system = Resources.getSystem();
                // Unit 1 is dip. On a density-3.0 screen, the 12 dp arrow becomes 36 px.
                builder.arrowSize = MathUtils.roundToInt(TypedValue.applyDimension(1, 12.0F, system.getDisplayMetrics()));
                builder.arrowPosition = 0.5F;
                BalloonAlignment positionRule = builder.arrowPositionRule = BalloonAlignment.ALIGN_BALLOON;
                AnchorAlignment orientationRule = AnchorAlignment.ALIGN_ANCHOR;
                builder.arrowOrientationRule = orientationRule;
                builder.arrowOrientation = bottom;
                builder.arrowAlignPaddingRatio = 2.5F;
                builder.backgroundColor = -16777216;
                system = Resources.getSystem();
                builder.cornerRadius = TypedValue.applyDimension(1, 5.0F, system.getDisplayMetrics());
                builder.text = "";
                builder.textColor = -1;
                builder.textSize = 12.0F;
                builder.textGravity = 17;
                builder.iconGravity = IconPlacement.START;
                system = Resources.getSystem();
                MathUtils.roundToInt(TypedValue.applyDimension(1, 28.0F, system.getDisplayMetrics()));
                system = Resources.getSystem();
                MathUtils.roundToInt(TypedValue.applyDimension(1, 28.0F, system.getDisplayMetrics()));
                system = Resources.getSystem();
                MathUtils.roundToInt(TypedValue.applyDimension(1, 8.0F, system.getDisplayMetrics()));
                builder.alpha = 1.0F;
                system = Resources.getSystem();
                builder.elevation = TypedValue.applyDimension(1, 2.0F, system.getDisplayMetrics());
                builder.dismissOnClickOutside = true;
                builder.dismissOnClick = true;
                builder.autoDismissDuration = -1L;
                builder.animationStyle = Integer.MIN_VALUE;
                builder.overlayAnimationStyle = Integer.MIN_VALUE;
                builder.animation = reveal;
                builder.overlayAnimation = OverlayAnimation.FADE;
                builder.circularDuration = 500L;
                builder.highlightAnimation = HighlightAnimation.NONE;
                builder.highlightAnimationStyle = Integer.MIN_VALUE;
                Resources resources = context.getResources();
                Configuration configuration = resources.getConfiguration();
                boolean rtl;
                // Layout direction 1 is right-to-left, which makes rtlSign -1.
                if (configuration.getLayoutDirection() == 1) {
                    rtl = true;
                } else {
                    rtl = false;
                }
                builder.rtl = rtl;
                builder.rtlSign = rtl ? -1 : 1;
                builder.dismissWhenPaused = true;
                builder.dismissWhenOverlayClicked = true;
                // The assignments from here on overwrite the defaults set above, and the later
                // value wins. That gives autoDismissDuration 5000 instead of -1,
                // dismissOnClickOutside false instead of true, the title instead of "", text size
                // 13 instead of 12, and arrowOrientation taken from side instead of BOTTOM.
                builder.autoDismissDuration = 5000L;
                builder.dismissOnClickOutside = false;
                builder.focusable = false;
                builder.text = title;
                builder.textSize = 13.0F;
                Typeface typeface = AppFonts.regular;
                builder.typeface = typeface;
                builder.textColor = -1;
                BaseApplication application = BaseApplication.instance;
                float padding = Math.round(UiUtils.scaleSize(2.0F, application));
                system = Resources.getSystem();
                builder.paddingLeft = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.paddingTop = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.paddingRight = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.paddingBottom = MathUtils.roundToInt(TypedValue.applyDimension(1, padding, system.getDisplayMetrics()));
                float margin = (int) view.getContext().getResources().getDimension(R.dimen.margin_tiny);
                system = Resources.getSystem();
                builder.marginLeft = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.marginTop = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.marginRight = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                system = Resources.getSystem();
                builder.marginBottom = MathUtils.roundToInt(TypedValue.applyDimension(1, margin, system.getDisplayMetrics()));
                BaseApplication application2 = BaseApplication.instance;
                float radius = Math.round(UiUtils.scaleSize(2.0F, application2));
                system = Resources.getSystem();
                builder.cornerRadius = TypedValue.applyDimension(1, radius, system.getDisplayMetrics());
                builder.backgroundColor = StyleGuide.COLOR.PRIMARY;
                builder.animation = reveal;
                if (reveal == RevealAnimation.CIRCULAR) {
                    builder.focusable = false;
                }
                builder.arrowOrientation = side;
                builder.arrowOrientationRule = orientationRule;
                // dy is non-zero only for TOP and BOTTOM, so only those sides switch the arrow to
                // ALIGN_ANCHOR. LEFT and RIGHT keep ALIGN_BALLOON.
                if (dy != 0.0F) {
                    positionRule = BalloonAlignment.ALIGN_ANCHOR;
                }
                builder.arrowPositionRule = positionRule;
                builder.arrowPosition = 0.5F;
                ViewHolder tooltip = new ViewHolder(context, builder);
                PopupWindow popupWindow = tooltip.popupWindow;
                // side comes straight from the "Side" entry. If the map lacks it, this switch on a
                // null enum throws NullPointerException.
                switch (side) {
                    case TOP:
                        // The show is posted only when the tooltip is neither showing nor
                        // destroyed, the context is not a finishing Activity, the content view has
                        // no parent, and the anchor is attached. Each side passes its own value to
                        // TooltipShowTask.
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 0));
                                }
                            }
                        }
                        break;
                    case LEFT:
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 2));
                                }
                            }
                        }
                        break;
                    case BOTTOM:
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 3));
                                }
                            }
                        }
                        break;
                    case RIGHT:
                        if (!tooltip.showing && !tooltip.destroyed
                                && (!(context instanceof Activity) || !((Activity) context).isFinishing())) {
                            View contentView = popupWindow.getContentView();
                            if (contentView.getParent() == null) {
                                WeakHashMap views = TransitionNames.views;
                                if (view.isAttachedToWindow()) {
                                    view.post(new TooltipShowTask(tooltip, view, tooltip, view, 1));
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                // The nudge animation starts whether or not a show was posted.
                popupWindow.getContentView().startAnimation(animation);
                // The activity keeps the tooltip, whether or not it was shown.
                cameraXActivity.focusTask = tooltip;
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
     * General constructor. The caller must pass objects whose types match the case chosen by kind.
     * Kinds 9, 13 and 15 also have their own constructors.
     */
    public TaskRunnable2(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
}
