/*
 * One focus listener class serves two screens, and mode selects which one. In mode 0 the target is
 * a FormLayout: gaining focus calls onFocusGained on the view and records it as focusedView, and
 * losing focus clears that record. Any other mode treats the target as SinglePhotoActivity and
 * turns its description field into an editor. It builds the bottom bar on first use and shows
 * either the back photo thumbnail or a scan prompt. It can start a background task, then zooms the
 * photo while fading in the done label and raises the soft keyboard.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.core.content.ContextCompat;
import android.animation.AnimatorSet;
import android.animation.FloatEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.Label;
import com.dordanor.colorize.R;

import java.io.File;

public final class FocusListener implements View.OnFocusChangeListener {
    public final int mode;
    /**
     * Typed only as KeyEvent.Callback and cast per mode, so passing a target that does not match
     * the mode fails with a ClassCastException on the first focus change.
     */
    public final KeyEvent.Callback target;

    public FocusListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // Only 0 is a distinct case, so every other mode value takes the photo-editing path.
        switch (this.mode) {
            case 0: {
                FormLayout formLayout = (FormLayout) this.target;
                if (!hasFocus) {
                    formLayout.focusedView = null;
                    new Handler().postDelayed(() -> { /* the old form's animateYTo(0) here was empty */ }, 100L);
                    return;
                }
                ((FormEditText) view).onFocusGained();
                formLayout.focusedView = view;
                return;
            }
            default: {
                SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity) this.target;
                // Losing focus, a screen that is not interactive, or a locked editor all drop
                // focus and return. isInteractive is cleared just below, so a repeated focus event
                // during editing returns here instead of setting up the editor again.
                if (!hasFocus || !singlePhotoActivity.isInteractive || singlePhotoActivity.editingLocked) {
                    view.clearFocus();
                    return;
                }
                EventLogger.logEvent("SINGLEPHOTO_EDIT_TITLE");
                singlePhotoActivity.isInteractive = false;
                // LayoutParams heights are in pixels, so this fixes the field at 350 px whatever
                // the screen density.
                singlePhotoActivity.descriptionInput.getLayoutParams().height = 350;
                singlePhotoActivity.descriptionInput.setBackground(ContextCompat.getDrawable(singlePhotoActivity, R.drawable.dotted_outline));
                singlePhotoActivity.descriptionInput.setCursorVisible(true);
                singlePhotoActivity.descriptionInput.setGravity(Gravity.LEFT);
                singlePhotoActivity.descriptionInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                // The bar is inflated and wired only once; later edits just make the existing bar
                // visible again.
                if (singlePhotoActivity.bottomBar != null) {
                    singlePhotoActivity.bottomBar.setVisibility(View.VISIBLE);
                } else {
                    singlePhotoActivity.bottomBar = (LinearLayout) LayoutInflater.from(singlePhotoActivity).inflate(R.layout.description_bar, singlePhotoActivity.rootLayout, false);
                    // The bar stretches between the root's left and right edges with width
                    // MATCH_CONSTRAINT and sits below the description field, separated by gap.
                    ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_CONSTRAINT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                    params.leftToLeft = singlePhotoActivity.rootLayout.getId();
                    params.rightToRight = singlePhotoActivity.rootLayout.getId();
                    params.topToBottom = singlePhotoActivity.descriptionInput.getId();
                    params.topMargin = singlePhotoActivity.gap;
                    singlePhotoActivity.rootLayout.addView(singlePhotoActivity.bottomBar, params);
                    singlePhotoActivity.scanIcon = (ImageView) singlePhotoActivity.bottomBar.findViewById(R.id.scan);
                    singlePhotoActivity.faceView = (ShapeableImageView) singlePhotoActivity.bottomBar.findViewById(R.id.scan_with_photo);
                    singlePhotoActivity.sharpyLabel = (Label) singlePhotoActivity.bottomBar.findViewById(R.id.scan_the_back_label);
                    singlePhotoActivity.bottomBar.findViewById(R.id.right).setOnClickListener(new SinglePhotoMenuListener(singlePhotoActivity, 28));
                    singlePhotoActivity.micContainer = (LinearLayout) singlePhotoActivity.bottomBar.findViewById(R.id.left);
                    singlePhotoActivity.updateVoiceRecordingView();
                    singlePhotoActivity.micContainer.setOnClickListener(new SinglePhotoMenuListener(singlePhotoActivity, 29));
                    singlePhotoActivity.voiceContainer = (LinearLayout) singlePhotoActivity.bottomBar.findViewById(R.id.middle);
                    singlePhotoActivity.voiceContainer.setOnClickListener(new SinglePhotoActionListener(singlePhotoActivity, 0));
                }
                // Three outcomes follow: with no back photo a scan prompt is shown; with a back
                // photo whose thumbnail exists the thumbnail is shown; with a missing thumbnail
                // the early branch below runs and returns.
                File backPhotoFile = singlePhotoActivity.backPhotoFile;
                if (backPhotoFile != null) {
                    // String.replace swaps every ".jpg" in the path, for example "/a/p1.jpg"
                    // becomes "/a/p1_thumb.jpg".
                    String thumbPath = backPhotoFile.getPath().replace(".jpg", "_thumb.jpg");
                    if (!JsonBuilder.fileExists(thumbPath)) {
                        Log.d("SinglePhotoActivity", "initDescriptionBar: Can't find thumb back photo file");
                        // Without a thumbnail the voice loader thread is skipped
                        if (singlePhotoActivity.doneLabel == null) {
                            // The done label is created lazily and reused across edits.
                            singlePhotoActivity.doneLabel = singlePhotoActivity.createDoneLabel();
                        }
                        singlePhotoActivity.doneLabel.setOnClickListener(new SinglePhotoMenuListener(singlePhotoActivity, 25));
                        // An anchor of 0 counts as unset and falls back to half the root height;
                        // for example, a root 1600 px tall gives 800.
                        float anchorY = singlePhotoActivity.editAnchorY == 0.0f ? singlePhotoActivity.rootLayout.getHeight() * 0.5f : singlePhotoActivity.editAnchorY;
                        Matrix matrix = singlePhotoActivity.computeEditMatrix(anchorY);
                        ObjectAnimator matrixAnimator = MatrixScratch.animateMatrix(singlePhotoActivity.photoView, matrix);
                        matrixAnimator.addUpdateListener(new PhotoZoomUpdateListener(singlePhotoActivity, anchorY, matrixAnimator));
                        // Animates alpha from 0 to 1 by passing boxed Integer endpoints through a
                        // FloatEvaluator.
                        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(singlePhotoActivity.doneLabel, "alpha", new FloatEvaluator(), Integer.valueOf(0), Integer.valueOf(1));
                        AnimatorSet animatorSet = new AnimatorSet();
                        animatorSet.addListener(new SinglePhotoAnimatorListener(singlePhotoActivity, 0));
                        animatorSet.playTogether(matrixAnimator, objectAnimator);
                        // Setting the duration on the set applies 500 ms to both the matrix and
                        // alpha animators, so they finish together.
                        animatorSet.setDuration(500L);
                        animatorSet.start();
                        // The set is kept in runningAnimators so that code elsewhere in the
                        // activity can reach it while it runs.
                        singlePhotoActivity.runningAnimators.add(animatorSet);
                        ((InputMethodManager) singlePhotoActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                        return;
                    }
                    // BitmapFactory.decodeFile returns null when the file cannot be decoded.
                    Bitmap bitmap = BitmapFactory.decodeFile(thumbPath, new BitmapFactory.Options());
                    singlePhotoActivity.faceView.setImageBitmap(bitmap);
                    singlePhotoActivity.sharpyLabel.setText(Strings.localize("View"));
                    singlePhotoActivity.scanIcon.setVisibility(View.INVISIBLE);
                    singlePhotoActivity.faceView.setVisibility(View.VISIBLE);
                } else {
                    singlePhotoActivity.sharpyLabel.setText(Strings.localize("Scan back"));
                    singlePhotoActivity.scanIcon.setVisibility(View.VISIBLE);
                    singlePhotoActivity.faceView.setVisibility(View.INVISIBLE);
                }
                // voiceContainer is assigned when the bar is first built, so this background task
                // starts only once the bar exists.
                if (singlePhotoActivity.voiceContainer != null) {
                    Thread thread = new Thread(new SinglePhotoBackgroundTask(singlePhotoActivity, 1));
                    thread.start();
                }
                if (singlePhotoActivity.doneLabel == null) {
                    singlePhotoActivity.doneLabel = singlePhotoActivity.createDoneLabel();
                }
                singlePhotoActivity.doneLabel.setOnClickListener(new SinglePhotoMenuListener(singlePhotoActivity, 25));
                float anchorY = singlePhotoActivity.editAnchorY == 0.0f ? singlePhotoActivity.rootLayout.getHeight() * 0.5f : singlePhotoActivity.editAnchorY;
                Matrix matrix = singlePhotoActivity.computeEditMatrix(anchorY);
                ObjectAnimator matrixAnimator = MatrixScratch.animateMatrix(singlePhotoActivity.photoView, matrix);
                matrixAnimator.addUpdateListener(new PhotoZoomUpdateListener(singlePhotoActivity, anchorY, matrixAnimator));
                ObjectAnimator objectAnimator = ObjectAnimator.ofObject(singlePhotoActivity.doneLabel, "alpha", new FloatEvaluator(), Integer.valueOf(0), Integer.valueOf(1));
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.addListener(new SinglePhotoAnimatorListener(singlePhotoActivity, 0));
                animatorSet.playTogether(matrixAnimator, objectAnimator);
                animatorSet.setDuration(500L);
                animatorSet.start();
                singlePhotoActivity.runningAnimators.add(animatorSet);
                ((InputMethodManager) singlePhotoActivity.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        }
    }
}
