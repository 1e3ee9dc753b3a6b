/*
 * Turns taps on the single-photo screen's toolbar, menu and popup buttons into actions on a
 * SinglePhotoActivity, choosing the action from the integer actionId fixed when the listener is
 * built. Most cases first check the activity's isInteractive, isBusy and viewMode fields, so a tap
 * is ignored while the screen is in another mode or is busy. Case 9 builds the edit toolbar, whose
 * buttons are new instances of this class with ids 0 to 4. Case 11 builds a bottom menu whose
 * items carry ids 16 to 24. All shared state lives in public fields of the activity, which the
 * cases read and write directly. Any id without its own case, including negative ones, falls to
 * the default branch.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dd.plist.NSDictionary;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.FileUtils;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;
import com.dordanor.share.ShareSelectionActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.stream.Collectors;

/**
 * Holds no state beyond its two final fields, so one instance is made per button and many
 * instances can point at the same activity.
 */
public final class SinglePhotoMenuListener implements View.OnClickListener {
    /**
     * Chooses the branch in onClick. The values 0 through 28 have their own cases, and every other
     * value opens the voice recording popup.
     */
    public final int actionId;
    public final SinglePhotoActivity activity;

    public SinglePhotoMenuListener(SinglePhotoActivity activity, int actionId) {
        this.actionId = actionId;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Only case 22 assigns this. It starts false, so a failed or throwing write counts as
        // failure.
        boolean success = false;
        // This local shadows the field, so every case below works on the same activity reference.
        SinglePhotoActivity activity = this.activity;
        switch (this.actionId) {
            case 0:
                // The save, with true, runs before the colorize popup is shown.
                activity.saveEdits(true);
                activity.showColorizePopup();
                return;
            case 1: {
                // The filter picker opens only in EDIT mode, when touchMode is not CLOSE,
                // sharpyState is 2, no rotate timer is pending and the sharpy editor is absent or
                // not visible. Otherwise the tap does nothing. While case 4's timer is set, this
                // guard fails.
                if (activity.touchMode != SinglePhotoActivity.TouchMode.CLOSE && activity.sharpyState == 2
                        && activity.rotateTimer == null && activity.viewMode == SinglePhotoActivity.ViewMode.EDIT
                        && (activity.sharpyEditor == null || activity.sharpyEditor.getVisibility() != View.VISIBLE)) {
                    // The bitmap and adjuster are captured before the picker is built, so the
                    // cancel listener gets the values as they were when the picker opened.
                    Bitmap bitmap = activity.currentBitmap;
                    QuadRecord quad = activity.currentQuad;
                    ColorAdjuster adjuster = quad.colorAdjusterOrDefault();
                    // The close button is built in code. It is pinned to the start guideline and
                    // centered vertically on doneLabel by constraining both its top and its bottom
                    // to that label.
                    ImageView closeButton = new ImageView(activity);
                    closeButton.setId(R.id.close);
                    closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    UiUtils.ensureMinimumSize(closeButton);
                    closeButton.setImageResource(R.drawable.navigation_close_small);
                    closeButton.setImageTintList(ColorStateList.valueOf(Color.WHITE));
                    closeButton.setBackground(ContextCompat.getDrawable(activity, R.drawable.light_ripple_round));
                    ConstraintLayout.LayoutParams closeParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    closeParams.startToStart = R.id.guideline_start;
                    closeParams.topToTop = activity.doneLabel.getId();
                    closeParams.bottomToBottom = activity.doneLabel.getId();
                    activity.rootLayout.addView(closeButton, closeParams);
                    closeButton.setOnClickListener(new FilterCancelClickListener(activity, closeButton, adjuster, bitmap, 1));
                    // The done label is relabeled "Save" and its listener is replaced. Case 9 sets
                    // its listener again each time edit mode is entered.
                    activity.doneLabel.setText(Strings.localize("Save"));
                    activity.doneLabel.setOnClickListener(new FilterSaveClickListener(activity, closeButton, 0));
                    // The frame group is hidden, not removed, while the picker is on screen.
                    activity.frameGroup.setVisibility(View.INVISIBLE);
                    QuadRecord filterQuad = activity.currentQuad;
                    SinglePhotoCallback filterCallback = new SinglePhotoCallback(activity, 1);
                    FilterPickerView picker = new FilterPickerView(activity);
                    picker.setClickable(true);
                    picker.quad = filterQuad;
                    picker.callback = filterCallback;
                    // The negative flag is read once here. The presets below read
                    // quad.isNegative() again on their own.
                    picker.isNegative = filterQuad.isNegative();
                    float density = picker.getResources().getDisplayMetrics().density;
                    HorizontalScrollView scrollView = new HorizontalScrollView(picker.getContext());
                    // The height is 110 dp, e.g. 330 px at density 3.0.
                    scrollView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (110.0F * density)));
                    LinearLayout row = new LinearLayout(picker.getContext());
                    // The row is a fixed 600 dp wide, for example 1800 px at density 3.0. Inside
                    // the horizontal scroll view, anything wider than the screen can be scrolled.
                    row.setLayoutParams(new LinearLayout.LayoutParams((int) (600.0F * density), ViewGroup.LayoutParams.MATCH_PARENT));
                    row.setOrientation(LinearLayout.HORIZONTAL);
                    // There are nine adjusters, one for each entry in names. Slot 0 keeps the
                    // ColorAdjuster defaults and pairs with "Original".
                    picker.adjusters = new ColorAdjuster[9];
                    int index = 0;

                    // Every slot gets its own instance, so the presets below change separate
                    // objects.
                    for (int count = picker.adjusters.length; index < count; ++index) {
                        picker.adjusters[index] = new ColorAdjuster();
                    }

                    // Filter presets, in the order of the names below
                    ColorAdjuster preset = picker.adjusters[1];
                    preset.AutoLevel = 0.7D;
                    // Negative quads get a stronger tint: 1.8 instead of 1.0 here, and 2.5 instead
                    // of 1.5 for preset 2.
                    preset.AutoTintLevel = picker.quad.isNegative() ? 1.8D : 1.0D;
                    preset = picker.adjusters[2];
                    preset.AutoLevel = 0.7D;
                    preset.AutoTintLevel = picker.quad.isNegative() ? 2.5D : 1.5D;
                    preset = picker.adjusters[3];
                    preset.AutoWhiteBalance = 1.0D;
                    preset.AutoLevel = 0.7D;
                    // Preset 4 uses a five-point curve. The points (0,0), (0.5,0.5) and (1,1) stay
                    // on the diagonal, 0.215 is pulled down to 0.143 and 0.738 is pushed up to
                    // 0.825. This is an S-shape that darkens shadows and lifts highlights.
                    picker.adjusters[4].CurvesControlPoints_2.setSize(5);
                    picker.adjusters[4].CurvesControlPoints_2.get(0).x = 0.0D;
                    picker.adjusters[4].CurvesControlPoints_2.get(0).y = 0.0D;
                    picker.adjusters[4].CurvesControlPoints_2.get(1).x = 0.215D;
                    picker.adjusters[4].CurvesControlPoints_2.get(1).y = 0.143D;
                    picker.adjusters[4].CurvesControlPoints_2.get(2).x = 0.5D;
                    picker.adjusters[4].CurvesControlPoints_2.get(2).y = 0.5D;
                    picker.adjusters[4].CurvesControlPoints_2.get(3).x = 0.738D;
                    picker.adjusters[4].CurvesControlPoints_2.get(3).y = 0.825D;
                    picker.adjusters[4].CurvesControlPoints_2.get(4).x = 1.0D;
                    picker.adjusters[4].CurvesControlPoints_2.get(4).y = 1.0D;
                    preset = picker.adjusters[5];
                    // Presets 5 and 6 move WhiteBalance by the same 0.25 in opposite directions,
                    // to match the names "Cool" and "Warm".
                    preset.WhiteBalance = -0.25D;
                    preset = picker.adjusters[6];
                    preset.WhiteBalance = 0.25D;
                    // Preset 7 keeps the 0.7 auto level but sets the tint level to 0. Preset 8
                    // keeps the same level and removes saturation entirely.
                    picker.adjusters[7].AutoLevel = 0.7D;
                    picker.adjusters[7].AutoTintLevel = 0.0D;
                    picker.adjusters[8].AutoLevel = 0.7D;
                    picker.adjusters[8].Saturation = 0.0D;
                    // Names and adjusters are matched by index, and both hold nine entries. Adding
                    // a filter means changing both in step.
                    String[] names = new String[]{"Original", "Restore", "Restore++", "Documents", "Dynamic", "Cool", "Warm", "Contrast", "B & W"};
                    // The no-argument Handler binds to the looper of the thread running onClick,
                    // which is the UI thread. This lets the loader thread post results back to it.
                    Handler handler = new Handler();
                    String thumbPath = picker.quad.getThumbFilePath();
                    TextView loadingLabel = new TextView(picker.getContext());
                    // If the thumbnail file already exists, the scroll view is shown at once. If
                    // not, a centered "Loading..." label is shown instead. Both views go to the
                    // loader thread so it can swap them.
                    if (JsonBuilder.fileExists(thumbPath)) {
                        picker.addView(scrollView);
                    } else {
                        loadingLabel.setText(StyledTextFormatter.formatText(-1, Strings.localizeString("Loading..."), null));
                        loadingLabel.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
                        loadingLabel.setGravity(Gravity.CENTER);
                        picker.addView(loadingLabel);
                    }

                    (new Thread(new FilterThumbnailLoader(picker, thumbPath, loadingLabel, scrollView, density, handler, filterQuad, row, names))).start();
                    // Padding is 5 dp on the sides and bottom and 10 dp on top, for example 15 px
                    // and 30 px at density 3.0.
                    int padding = (int) (5.0F * density);
                    row.setPadding(padding, (int) (10.0F * density), padding, padding);
                    scrollView.addView(row);
                    picker.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_DARK);
                    // The picker becomes the activity's editOverlay. It gets a generated id before
                    // it is added, so ConstraintLayout can place it.
                    activity.editOverlay = picker;
                    picker.setId(View.generateViewId());
                    ConstraintLayout.LayoutParams overlayParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    overlayParams.startToStart = activity.rootLayout.getId();
                    overlayParams.bottomToBottom = activity.rootLayout.getId();
                    // The bottom margin keeps the overlay above the system inset the activity has
                    // recorded.
                    overlayParams.bottomMargin = (int) activity.bottomInset;
                    activity.rootLayout.addView(activity.editOverlay, overlayParams);
                }

                return;
            }
            case 2:
                // Flip runs only in EDIT mode, while interactive and with no rotate timer pending.
                if (activity.rotateTimer == null && activity.isInteractive && activity.viewMode == SinglePhotoActivity.ViewMode.EDIT) {
                    EventLogger.logEvent("FLIP_PHOTO");
                    // Clearing isInteractive makes later taps that check it be ignored while the
                    // flip animates. This case does not set it back.
                    activity.isInteractive = false;
                    Rect cropRect = activity.getCropRect();
                    int width = cropRect.width();
                    int height = cropRect.height();
                    RectF imageRect = activity.mapImageRect(activity.photoView.getImageMatrix());
                    int centerX = cropRect.centerX();
                    int centerY = cropRect.centerY();
                    // The scale fits the displayed image rectangle into the crop rectangle. For
                    // example, a 1000x800 crop and a 500x500 image give min(2.0, 1.6) = 1.6.
                    float scale = Math.min((float) width / imageRect.width(), (float) height / imageRect.height());
                    Matrix matrix = new Matrix();
                    // setBitmapCorners fills the shared sourcePoints array, and setPolyToPoly
                    // below uses only its first three points.
                    float[] sourcePoints = activity.sourcePoints;
                    SinglePhotoActivity.setBitmapCorners(activity.currentBitmap, sourcePoints);
                    float[] destPoints = activity.destPoints;
                    // The destination points are top-right, top-left and bottom-left around the
                    // crop center. Case 4's 0-degree branch uses top-left, top-right and
                    // bottom-right, so this order mirrors the x axis. With center (500,400),
                    // half-extent 250 and scale 1.6, the points are (900,0), (100,0) and
                    // (100,800).
                    destPoints[0] = (float) centerX + imageRect.width() / 2.0F * scale;
                    destPoints[1] = (float) centerY - imageRect.height() / 2.0F * scale;
                    destPoints[2] = (float) centerX - imageRect.width() / 2.0F * scale;
                    destPoints[3] = destPoints[1];
                    destPoints[4] = destPoints[2];
                    destPoints[5] = (float) centerY + imageRect.height() / 2.0F * scale;
                    // With three point pairs, setPolyToPoly builds the affine matrix that carries
                    // each source corner onto its destination.
                    matrix.setPolyToPoly(activity.sourcePoints, 0, activity.destPoints, 0, 3);
                    // The image matrix animates over 300 ms. Listener id 1 runs when the animation
                    // events fire.
                    ObjectAnimator animator = MatrixScratch.animateMatrix(activity.photoView, matrix).setDuration(300L);
                    animator.addListener(new SinglePhotoAnimatorListener(activity, 1));
                    animator.start();
                }
                return;
            case 3:
                // The adjust editor opens without checking interactive, busy or mode state.
                activity.openAdjustEditor();
                return;
            case 4: {
                // This is the activity's shared array, not a copy, so the values written below
                // stay in the activity after the click.
                float[] destPoints = activity.destPoints;
                // Rotate does not check rotateTimer. Repeated taps each advance the angle and
                // restart the timer.
                if (!activity.rotationLocked && activity.isInteractive && activity.viewMode == SinglePhotoActivity.ViewMode.EDIT) {
                    EventLogger.logEvent("ROTATE_PHOTO");
                    if (activity.sharpyState == 2) {
                        // The angle advances by 90 and wraps into 0 to 359, so 270 becomes 0. The
                        // negative check only matters if the field already held a negative value.
                        activity.rotationDegrees += 90;
                        if (activity.rotationDegrees >= 360) {
                            activity.rotationDegrees -= 360;
                        }

                        if (activity.rotationDegrees < 0) {
                            activity.rotationDegrees += 360;
                        }

                        Rect cropRect = activity.getCropRect();
                        float width = (float) cropRect.width();
                        float height = (float) cropRect.height();
                        float bitmapWidth = (float) activity.currentBitmap.getWidth();
                        float bitmapHeight = (float) activity.currentBitmap.getHeight();
                        int centerX = cropRect.centerX();
                        int centerY = cropRect.centerY();
                        // fitScale serves 0 and 180 degrees. rotatedScale swaps the bitmap's width
                        // and height for 90 and 270. With a 1000x800 crop and a 4000x3000 bitmap,
                        // fitScale is min(0.25, 0.267) = 0.25 and rotatedScale is min(0.333, 0.2)
                        // = 0.2.
                        float fitScale = Math.min(width / bitmapWidth, height / bitmapHeight);
                        float rotatedScale = Math.min(width / bitmapHeight, height / bitmapWidth);
                        Matrix matrix = new Matrix();
                        float[] sourcePoints = activity.sourcePoints;
                        SinglePhotoActivity.setBitmapCorners(activity.currentBitmap, sourcePoints);
                        int degrees = activity.rotationDegrees;
                        // At 90 degrees the points are bottom-left, top-left and top-right of a
                        // box bitmapHeight wide and bitmapWidth tall. With center (500,400) and
                        // scale 0.2, the half-extents are 300 and 400, giving (200,800), (200,0)
                        // and (800,0).
                        if (degrees == 90) {
                            destPoints[0] = (float) centerX - bitmapHeight / 2.0F * rotatedScale;
                            destPoints[1] = (float) centerY + bitmapWidth / 2.0F * rotatedScale;
                            destPoints[2] = destPoints[0];
                            destPoints[3] = (float) centerY - bitmapWidth / 2.0F * rotatedScale;
                            destPoints[4] = (float) centerX + bitmapHeight / 2.0F * rotatedScale;
                            destPoints[5] = destPoints[3];
                        } else if (degrees == 180) {
                            destPoints[0] = (float) centerX + bitmapWidth / 2.0F * fitScale;
                            destPoints[1] = (float) centerY + bitmapHeight / 2.0F * fitScale;
                            destPoints[2] = (float) centerX - bitmapWidth / 2.0F * fitScale;
                            destPoints[3] = destPoints[1];
                            destPoints[4] = destPoints[2];
                            destPoints[5] = (float) centerY - bitmapHeight / 2.0F * fitScale;
                        } else if (degrees == 270) {
                            destPoints[0] = (float) centerX + bitmapHeight / 2.0F * rotatedScale;
                            destPoints[1] = (float) centerY - bitmapWidth / 2.0F * rotatedScale;
                            destPoints[2] = destPoints[0];
                            destPoints[3] = (float) centerY + bitmapWidth / 2.0F * rotatedScale;
                            destPoints[4] = (float) centerX - bitmapHeight / 2.0F * rotatedScale;
                            destPoints[5] = destPoints[3];
                        } else {
                            destPoints[0] = (float) centerX - bitmapWidth / 2.0F * fitScale;
                            destPoints[1] = (float) centerY - bitmapHeight / 2.0F * fitScale;
                            destPoints[2] = (float) centerX + bitmapWidth / 2.0F * fitScale;
                            destPoints[3] = destPoints[1];
                            destPoints[4] = destPoints[2];
                            destPoints[5] = (float) centerY + bitmapHeight / 2.0F * fitScale;
                        }

                        matrix.setPolyToPoly(activity.sourcePoints, 0, activity.destPoints, 0, 3);
                        // The target matrix is stored before the animation starts, so the activity
                        // holds the final matrix even while the animation is still running.
                        activity.targetMatrix = matrix;
                        // Any pending timer is canceled first, so at most one task is scheduled. A
                        // new task starts one second later, and only when the angle is not 0.
                        Timer timer = activity.rotateTimer;
                        if (timer != null) {
                            timer.cancel();
                            activity.rotateTimer = null;
                        }

                        if (activity.rotationDegrees != 0) {
                            activity.rotateTimer = new Timer();
                            activity.rotateTimer.schedule(new SinglePhotoTimerTask(activity, 0), 1000L);
                        }

                        // The same 300 ms matrix animation as flip is used, but with listener id
                        // 6.
                        ObjectAnimator animator = MatrixScratch.animateMatrix(activity.photoView, matrix);
                        animator.setDuration(300L);
                        animator.addListener(new SinglePhotoAnimatorListener(activity, 6));
                        animator.start();
                        // The flag is set as soon as the rotation starts, before the animation or
                        // the timer has finished.
                        activity.hasUnsavedFaces = true;
                    }
                }

                return;
            }
            case 5:
                // Back-out needs NORMAL mode, an interactive screen and no busy work. The sharpy
                // hint is scheduled before the screen animates away.
                if (activity.isInteractive && !activity.isBusy && activity.viewMode == SinglePhotoActivity.ViewMode.NORMAL) {
                    activity.scheduleSharpyHint();
                    activity.animateOutAndFinish();
                }

                return;
            case 6:
                if (activity.isInteractive && !activity.isBusy && activity.viewMode == SinglePhotoActivity.ViewMode.NORMAL) {
                    activity.scheduleSharpyHint();
                    Intent shareIntent = new Intent(activity, ShareSelectionActivity.class);
                    FileListHolder fileListHolder;
                    // Back photos share the raw path list with offset 0 and reversed set to true.
                    // Album photos also pass the album file and a mapped copy of the paths. In all
                    // other cases the raw paths are sent with the activity's offset and order.
                    if (activity.isBackPhoto) {
                        fileListHolder = new FileListHolder(activity.currentIndex, 0, true, activity.photoPaths);
                    } else {
                        File albumFile = activity.albumFile;
                        if (albumFile != null) {
                            shareIntent.putExtra("com.dordanor.AlbumFile", albumFile);
                            List mappedPaths = (List) activity.photoPaths.stream().map(new FileMapper(8))
                                    .collect(Collectors.toCollection(new ValueSupplier2(2)));
                            fileListHolder = new FileListHolder(activity.currentIndex, activity.albumOffset, activity.isReversed, mappedPaths);
                        } else {
                            fileListHolder = new FileListHolder(activity.currentIndex, activity.albumOffset, activity.isReversed, activity.photoPaths);
                        }
                    }

                    shareIntent.putExtra("com.dordanor.fileListHolder", fileListHolder);
                    // Exactly one path, the current photo's, is pre-selected. It is copied into an
                    // ArrayList because putStringArrayListExtra takes that type.
                    List<String> selected = Collections.singletonList((String) activity.photoPaths.get(activity.currentIndex));
                    shareIntent.putStringArrayListExtra("com.dordanor.selectedList", new ArrayList<>(selected));
                    activity.startActivity(shareIntent);
                    // The share event is logged after the share screen has been started.
                    EventLogger.logEvent("PHOTO_TAP_SHARE");
                }

                return;
            case 7:
                if (activity.isInteractive && !activity.isBusy && activity.viewMode == SinglePhotoActivity.ViewMode.NORMAL) {
                    activity.scheduleSharpyHint();
                    // The heart is placed at the like icon's center in screen coordinates.
                    PointF center = UiUtils.getCenterOnScreen(activity.likeIcon);
                    activity.addHeartFavorite(center.x, center.y);
                }

                return;
            case 8:
                // The sharpy popup opens with false and without any state checks. Case 15 does the
                // same, but only while interactive.
                activity.showSharpyPopup(false);
                return;
            case 9:
                if (activity.isInteractive && !activity.isBusy && activity.viewMode == SinglePhotoActivity.ViewMode.NORMAL) {
                    activity.scheduleSharpyHint();
                    EventLogger.logEvent("SINGLEPHOTO_EDIT_MODE");
                    // The quads are snapshotted before the switch to edit mode, so they hold the
                    // state from before any edits.
                    activity.snapshotQuads();
                    // The toolbar is built once per activity. Adding frameGroup to rootLayout a
                    // second time would fail, because Android refuses to add a view that already
                    // has a parent.
                    if (!activity.editModeInitialized) {
                        activity.editModeInitialized = true;
                        activity.rootLayout.addView(activity.frameGroup);
                        int iconCount;
                        // Back photos and the colorize app get 3 icons. A full app gets 4 only
                        // when the screen width is at most 4 small icons wide, and 5 otherwise.
                        // For example, 1080 / 144 = 7.5 gives 5.
                        if (activity.isBackPhoto) {
                            iconCount = 3;
                        } else if (activity.isColorizeApp) {
                            iconCount = 3;
                        } else if (!activity.isMiniApp && !((float) activity.getResources().getDisplayMetrics().widthPixels / (float) activity.getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small) > 4.0F)) {
                            iconCount = 4;
                        } else {
                            iconCount = 5;
                        }

                        int iconSize = activity.getResources().getDimensionPixelSize(R.dimen.toolbar_icon_size_small);
                        // The icons are spread with iconCount + 1 equal gaps. For example, (1080 -
                        // 5 × 144) / 6 = 60 px.
                        int spacing = (activity.rootLayout.getWidth() - iconSize * iconCount) / (iconCount + 1);
                        // Each icon count matches the added icons. A back photo gets filter, crop
                        // and rotate. Colorize gets flip, crop and rotate. A count of 4 gets mic,
                        // filter, crop and rotate. A count of 5 adds flip to those four.
                        if (!activity.isColorizeApp && !activity.isBackPhoto) {
                            activity.micIcon = activity.addRightToolbarIcon(2131230936, new SinglePhotoMenuListener(activity, 0), spacing, 0);
                        }

                        if (!activity.isColorizeApp) {
                            activity.addRightToolbarIcon(R.drawable.menu_filter, new SinglePhotoMenuListener(activity, 1), spacing, -1);
                        }

                        if (!activity.isBackPhoto && (iconCount > 4 || activity.isColorizeApp)) {
                            activity.addRightToolbarIcon(R.drawable.menu_flip, new SinglePhotoMenuListener(activity, 2), spacing, -1);
                        }

                        activity.addRightToolbarIcon(R.drawable.menu_crop, new SinglePhotoMenuListener(activity, 3), spacing, -1);
                        activity.addRightToolbarIcon(R.drawable.menu_rotate, new SinglePhotoMenuListener(activity, 4), spacing, -1);
                        // The group stays GONE after it is built; setViewMode is called below.
                        activity.frameGroup.setVisibility(View.GONE);
                    }

                    // The done label is created lazily. Its listener is set again on every entry
                    // because case 1 replaces it with the filter save listener.
                    if (activity.doneLabel == null) {
                        activity.doneLabel = activity.createDoneLabel();
                    }

                    activity.doneLabel.setOnClickListener(new SinglePhotoClickListener(activity, 1));
                    activity.setViewMode(SinglePhotoActivity.ViewMode.EDIT);
                }

                return;
            case 10:
                if (activity.isInteractive && !activity.isBusy && activity.viewMode == SinglePhotoActivity.ViewMode.NORMAL) {
                    activity.scheduleSharpyHint();
                    activity.showColorizePopup();
                }

                return;
            case 11:
                if (activity.isInteractive && !activity.isBusy && activity.viewMode == SinglePhotoActivity.ViewMode.NORMAL) {
                    activity.scheduleSharpyHint();
                    LinkedList menuItems = new LinkedList();
                    String showOffTitle;
                    int showOffIcon;
                    // The menu title and icon toggle on the current quad's discovery flag.
                    if (MetadataUtils.getDiscovery(activity.currentQuad)) {
                        showOffTitle = "Make photo private";
                        showOffIcon = R.drawable.menu_show_off_hide;
                    } else {
                        showOffTitle = "Show off your photo";
                        showOffIcon = R.drawable.menu_show_off_small;
                    }

                    // Mini apps get details, an optional Before & After, show-off and delete. Full
                    // apps hide duplicate, move, cover and delete when read-only, but always show
                    // show-off. Ids 18 and 23, and ids 19 and 24, run the same code.
                    if (activity.isMiniApp) {
                        menuItems.add(new BottomMenuItem(R.drawable.menu_details_small, "Arrange photos & add details", new SinglePhotoMenuListener(activity, 16)));
                        if (activity.isColorizeApp) {
                            menuItems.add(new BottomMenuItem(R.drawable.menu_slider_big, "See the Before & After", new SinglePhotoMenuListener(activity, 17)));
                        }

                        menuItems.add(new BottomMenuItem(showOffIcon, showOffTitle, new SinglePhotoMenuListener(activity, 18)));
                        menuItems.add(new BottomMenuItem(R.drawable.menu_delete_small, "Delete this photo", new SinglePhotoMenuListener(activity, 19)));
                    } else {
                        if (!activity.isReadOnly) {
                            menuItems.add(new BottomMenuItem(R.drawable.menu_list_duplicate, "Duplicate photo", new SinglePhotoMenuListener(activity, 20)));
                            menuItems.add(new BottomMenuItem(R.drawable.menu_list_move_photos, "Move to another album", new SinglePhotoMenuListener(activity, 21)));
                            menuItems.add(new BottomMenuItem(R.drawable.menu_list_album, "Set as album cover", new SinglePhotoMenuListener(activity, 22)));
                        }

                        menuItems.add(new BottomMenuItem(showOffIcon, showOffTitle, new SinglePhotoMenuListener(activity, 23)));
                        if (!activity.isReadOnly) {
                            menuItems.add(new BottomMenuItem(R.drawable.menu_list_delete, "Delete this photo", new SinglePhotoMenuListener(activity, 24)));
                        }
                    }

                    (new BottomMenuFragment(menuItems)).showDialog(activity.getSupportFragmentManager(), "BOTTOM_MENU");
                }

                return;
            case 12: {
                // Confirming the popup runs BackPhotoDeleteTask. Cancel has no action.
                BackPhotoDeleteTask deleteAction = new BackPhotoDeleteTask(27, activity);
                PopupFragment deletePopup = new PopupFragment(R.drawable.main_delete, "Delete this photo?", null, "Delete", "Cancel", deleteAction, null);
                deletePopup.show(activity.getSupportFragmentManager(), "DELETE_PHOTO");
                return;
            }
            case 13: {
                // Focus is requested first. The keyboard task is posted to run after the current
                // message, so it runs once the focus change has been handled.
                activity.descriptionInput.requestFocus();
                View input = activity.descriptionInput;
                input.postDelayed(new ShowKeyboardTask(14, input), 0L);
                return;
            }
            case 14:
                // The hint is removed on the UI thread if one is showing. isInteractive is then
                // cleared before the overlay animates out and the full-resolution wait begins.
                if (activity.isInteractive) {
                    if (activity.sharpyHint != null) {
                        activity.runOnUiThread(new SinglePhotoRunnable(activity, 5));
                    }

                    activity.isInteractive = false;
                    // The overlay is animated out only when no sharpy popup views exist.
                    if (activity.sharpyPopupViews == null) {
                        (new OverlayAnimator(activity, 9)).animateOut(activity.sharpyOverlay, new SinglePhotoCallback(activity, 3));
                    }

                    activity.waitForFullRes(new SinglePhotoRunnable(activity, 6), true);
                }

                return;
            case 15:
                if (activity.isInteractive) {
                    activity.showSharpyPopup(false);
                }

                return;
            case 16: {
                // The arrange dialog gets runnable 15 for closing and runnable 16 for its copy
                // action.
                EventLogger.logEvent("ARRANGE_POPUP_SHOW");
                ArrangePopupFragment arrangeDialog = new ArrangePopupFragment();
                arrangeDialog.onClose = new SinglePhotoRunnable(activity, 15);
                arrangeDialog.copyAction = new SinglePhotoRunnable(activity, 16);
                arrangeDialog.showDialog(activity.getSupportFragmentManager(), "ArrangePhotosTag");
                return;
            }
            case 17:
                activity.showBeforeAndAfter();
                return;
            case 18:
                // This is the same share dialog as case 23. The activity is passed both as the
                // context and as the third argument.
                PhotoUtils.showShareDialog(activity, activity.currentQuad, activity);
                return;
            case 19:
                // The delete dialog gets a one-item list holding the current quad. Runnable 4 is
                // passed as its callback.
                PhotoUtils.showDeleteDialog(activity, Collections.singletonList(activity.currentQuad), new SinglePhotoRunnable(activity, 4));
                return;
            case 20:
                // Duplicating needs sharpyState 2. In any other state the tap is only logged.
                if (activity.sharpyState != 2) {
                    Log.i("SinglePhotoActivity", "onDuplicate: Photo not fully loaded");
                } else {
                    QuadRecord quad = activity.currentQuad;
                    int position = quad.index;
                    // A null or empty faces list both count as having no entries.
                    ArrayList entries = MetadataUtils.getFaces(quad, false);
                    boolean hasEntries = entries != null && !entries.isEmpty();
                    // The start time and the loading dialog go to the task, which runs on a new
                    // thread rather than the UI thread.
                    long startTime = System.currentTimeMillis();
                    LoadingDialogFragment loadingDialog = new LoadingDialogFragment();
                    loadingDialog.show(activity.getSupportFragmentManager(), "DUPLICATING");
                    DuplicatePhotoTask duplicateTask = new DuplicatePhotoTask(activity, loadingDialog, position, startTime, hasEntries);
                    (new Thread(duplicateTask)).start();
                }

                return;
            case 21:
                // Edits are saved with false, unlike case 0, which passes true.
                activity.saveEdits(false);
                // the list is built, but nothing further is done with it
                Collections.singletonList(activity.currentQuad);
                return;
            case 22: {
                // The album's metadata is read, and its CoverPhoto key is set to the current
                // quad's key.
                NSDictionary metadata = AlbumProcessor.readMetadata(activity.albumFile.getAbsolutePath());
                metadata.put("CoverPhoto", activity.currentQuad.getQuadKey());
                String albumPath = activity.albumFile.getAbsolutePath();
                // Empty metadata is reported to Crashlytics, but the write still goes ahead.
                if (metadata.isEmpty()) {
                    FirebaseCrashlytics.getInstance().recordException(new Exception("Empty metadata"));
                }

                try {
                    // success stays false if the write returns false or throws. The "Saved" popup
                    // is shown only on success.
                    success = FileUtils.atomicWritePlist(metadata, new File(albumPath, "metadata.txt"));
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }

                // The album id logged is the name of the image file's parent directory. It is
                // logged with the success flag whether the write worked or not.
                String albumId = activity.currentQuad.imageFile.getParentFile().getName();
                EventLogger.logEvent("ALBUM_NEW_COVER", "AlbumId", albumId, "Success", success);
                if (success) {
                    PopupFragment.MessagePopupFragment savedPopup = new PopupFragment.MessagePopupFragment(R.drawable.main_done, "Saved");
                    savedPopup.showIn(activity);
                }
                return;
            }
            case 23:
                PhotoUtils.showShareDialog(activity, activity.currentQuad, activity);
                return;
            case 24:
                PhotoUtils.showDeleteDialog(activity, Collections.singletonList(activity.currentQuad), new SinglePhotoRunnable(activity, 4));
                return;
            case 25:
                // The title and metadata are saved without a completion runnable.
                activity.saveTitleAndMetadata(null);
                return;
            case 26:
                if (activity.isInteractive) {
                    // The recycler's bitmap is replaced only when its width differs from the
                    // current bitmap's. The quad is then bound, the controls are hidden and the
                    // mode becomes DETAILS.
                    activity.frameRecycler.setVisibility(View.VISIBLE);
                    if (activity.frameRecycler.getImageBitmap().getWidth() != activity.currentBitmap.getWidth()) {
                        activity.frameRecycler.setImageBitmap(activity.currentBitmap);
                    }

                    activity.frameRecycler.bind(activity.currentQuad);
                    activity.hideControls();
                    activity.setViewMode(SinglePhotoActivity.ViewMode.DETAILS);
                }

                return;
            case 27:
                activity.showBackPhotoPrompt();
                return;
            case 28:
                // isInteractive is set back to true before the save starts. Runnable 9 is passed
                // as the save's completion.
                activity.isInteractive = true;
                activity.saveTitleAndMetadata(new SinglePhotoRunnable(activity, 9));
                return;
            default:
                // This branch catches every unmatched id, including ids from outside this class.
                activity.showVoiceRecordPopup();
                return;
        }
    }
}
