/*
 * Builds and drives the camera screen's view. onCreateView checks a fixed list of child views,
 * then wires the preview, toolbar and bottom bar through the CameraPresenter and sets up the hint,
 * shutter-pulse and shutter-flash animators. The presenter must be set before onCreateView, since
 * it is used there without a check. showHint fades the hint and starts or stops the pulse,
 * saveCapture plays the finish effects and starts the save task, and setShutterEnabled resets
 * capture state when disabling. onStart blocks on a one-off background task and adjusts the layout
 * for wide screens; onStop and onDestroyView release the sound and stop animators.
 */
package unnamed;



import com.dordanor.Utilities.StringsLocalizer;
import androidx.viewbinding.ViewBindings;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.dordanor.Camera.CaptureIndicatorDrawable;
import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Camera.ShutterButton;
import com.dordanor.Core.AlgoUtils;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;

import java.io.File;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Fragment showing the camera controls for taking a photo.
 */
public class CameraFragment extends Fragment {
    /**
     * Supplies the preview view, toolbar and bottom-bar setup, process mode and overlay; it is
     * used without null checks in onCreateView, saveCapture and setShutterEnabled.
     */
    public CameraPresenter presenter;
    /**
     * Created with the fragment rather than with the view, so it outlives each view; onCreateView
     * sets it as the indicator image and onDestroyView strips its animator's listeners.
     */
    public final CaptureIndicatorDrawable captureIndicator = new CaptureIndicatorDrawable();

    /**
     * Assigned only after every view in onCreateView's lookup is found; its fields are read back
     * with casts.
     */
    public CameraFragmentBinding bindings;

    public ConstraintLayout bottomBar;
    public ShutterButton shutterButton;
    public FrameLayout previewContainer;

    /**
     * This class only ever sets it to false, in saveCapture.
     */
    public boolean isCapturing = false;

    /**
     * May be null; saveCapture checks it before playing, and onStop releases it and sets it back
     * to null.
     */
    public MediaPlayer shutterSound;
    public FancyAnimationView cameraView;

    public LinearLayout hintLayout;
    public ObjectAnimator hintAnimator;
    public ObjectAnimator fadeAnimator;
    public DeferredActionRunnable captureHelper;

    /**
     * One instance for the fragment's lifetime, so removeCallbacks in showHint and onDestroyView
     * cancels exactly what showHint posted.
     */
    public final Runnable hideHintRunnable = new ShutterSoundRunnable(this, 0);

    /**
     * The no-argument constructor below leaves presenter null, so a fragment built that way must
     * get a presenter assigned before its view is created.
     */
    public CameraFragment(CameraPresenter presenter) {
        this.presenter = presenter;
    }

    public CameraFragment() {
    }

    /**
     * Cancels any pending delayed runnable and running fade first, so repeated calls restart
     * cleanly; the fade and pulse change only when the alpha differs from the target. Example:
     * show at alpha 0 fades to 1 over 300 ms and starts the pulse; show again at alpha 1 skips the
     * fade but still re-arms the 3 s timer.
     */
    public final void showHint(boolean show) {
        final float targetAlpha = show ? 1.0f : 0;

        hintLayout.removeCallbacks(hideHintRunnable);
        hintLayout.animate().cancel();
        if (hintLayout.getAlpha() != targetAlpha) {
            hintLayout
                    .animate()
                    .setInterpolator(new AccelerateInterpolator())
                    .setDuration(300)
                    .alpha(targetAlpha)
                    .start();
            // The pulse is started or stopped only on a real visibility change; stopping also
            // resets the scale, since cancel leaves the button at whatever scale it had reached.
            if (shutterPulseAnimator != null) {
                if (show) {
                    shutterPulseAnimator.start();
                } else {
                    shutterPulseAnimator.cancel();
                    shutterButton.setScaleX(1.0f);
                    shutterButton.setScaleY(1.0f);
                }
            }
        }

        if (show) {
            // Posted only when showing, 3000 ms after the call.
            hintLayout.postDelayed(hideHintRunnable, 3000);
        }
    }

    /**
     * isCapturing is cleared for both outcomes, but the indicator, sound and flash run only when
     * finished is true; the save task always starts, with its two callbacks attached after
     * start().
     */
    public final void saveCapture(File captureFile, Runnable runAfter, boolean finished) {
        isCapturing = false;

        if (finished) {
            captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Finishing);

            if (shutterSound != null) {
                shutterSound.start();
            }

            if (fadeAnimator != null) {
                fadeAnimator.start();
            }
        }

        // Read once from the presenter and handed to both the save task and the animation
        // callback, so both work on the same view.
        final View previewView = presenter.getCounterView();
        Downloader stage = new CaptureSaveTask(this, previewView, captureFile, finished);
        stage.start();
        stage.addCallback(new CameraAnimationCallback(this, previewView, runAfter, captureFile), 1, false);
        stage.addCallback(new CaptureStageCallback(1), 2, false);
    }

    /**
     * Enables or disables the shutter button.
     */
    public final void setShutterEnabled(boolean isEnabled) {
        shutterButton.setEnabled(isEnabled);

        // Reset the capture state and indicator if disabled.
        if (!isEnabled) {
            // Only disabling resets state: the presenter gets a shutter release, the indicator
            // turns Off and the button's tint is cleared; enabling changes nothing else.
            presenter.onShutterReleased();
            captureIndicator.changeState(CaptureIndicatorDrawable.CaptureState.Off);
            shutterButton.setColorFilter(null);
        }
    }

    /**
     * Stays null unless presenter.showsModeSelector() was true in onCreateView; showHint checks
     * for null.
     */
    public ObjectAnimator shutterPulseAnimator;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstance) {
        // Inflated with attachToRoot false; the fragment attaches the returned root itself.
        View view = inflater.inflate(R.layout.camera_activity, container, false);

        // Get references to sub-views; the first missing one is reported below.
        int missingId;
        // Each step records the id before its lookup, so a break leaves missingId naming the first
        // view not found and jumps to the error report after the block. Some views are looked up
        // only to confirm they exist.
        lookup:
        {
            missingId = R.id.bar_left;
            if ((FrameLayout) ViewBindings.findChildViewById(view, R.id.bar_left) == null) {
                break lookup;
            }
            missingId = R.id.bar_right;
            if ((LinearLayoutCompat) ViewBindings.findChildViewById(view, R.id.bar_right) == null) {
                break lookup;
            }
            missingId = R.id.bottom_bar;
            ConstraintLayout bottomBarView = (ConstraintLayout) ViewBindings.findChildViewById(view, R.id.bottom_bar);
            if (bottomBarView == null) {
                break lookup;
            }
            missingId = R.id.captureIndicator;
            ImageView indicatorView = (ImageView) ViewBindings.findChildViewById(view, R.id.captureIndicator);
            if (indicatorView == null) {
                break lookup;
            }
            // The cast requires the layout's root to be a ConstraintLayout; it is stored as ROOT.
            ConstraintLayout root = (ConstraintLayout) view;
            missingId = R.id.guideline;
            View guideline = ViewBindings.findChildViewById(view, R.id.guideline);
            if (guideline == null) {
                break lookup;
            }
            missingId = R.id.hint;
            LinearLayout hint = (LinearLayout) ViewBindings.findChildViewById(view, R.id.hint);
            if (hint == null) {
                break lookup;
            }
            missingId = R.id.hintArrow;
            if ((ImageView) ViewBindings.findChildViewById(view, R.id.hintArrow) == null) {
                break lookup;
            }
            missingId = R.id.hintBarrier;
            if ((Barrier) ViewBindings.findChildViewById(view, R.id.hintBarrier) == null) {
                break lookup;
            }
            missingId = R.id.hintLabel;
            if ((LocalizedTextView) ViewBindings.findChildViewById(view, R.id.hintLabel) == null) {
                break lookup;
            }
            missingId = R.id.mode_barrier;
            if ((Barrier) ViewBindings.findChildViewById(view, R.id.mode_barrier) == null) {
                break lookup;
            }
            missingId = R.id.mode_container;
            if ((FrameLayout) ViewBindings.findChildViewById(view, R.id.mode_container) == null) {
                break lookup;
            }
            missingId = R.id.mode_guideline;
            View modeGuideline = ViewBindings.findChildViewById(view, R.id.mode_guideline);
            if (modeGuideline == null) {
                break lookup;
            }
            missingId = R.id.preview_container;
            FrameLayout preview = (FrameLayout) ViewBindings.findChildViewById(view, R.id.preview_container);
            if (preview == null) {
                break lookup;
            }
            missingId = R.id.shutter;
            if ((ShutterButton) ViewBindings.findChildViewById(view, R.id.shutter) == null) {
                break lookup;
            }
            missingId = R.id.shutterOverlay;
            View overlay = ViewBindings.findChildViewById(view, R.id.shutterOverlay);
            if (overlay == null) {
                break lookup;
            }
            missingId = R.id.toolbar;
            FrameLayout toolbar = (FrameLayout) ViewBindings.findChildViewById(view, R.id.toolbar);
            if (toolbar == null) {
                break lookup;
            }

            CameraFragmentBinding binding = new CameraFragmentBinding();
            binding.ROOT = root;
            binding.bottomBar = bottomBarView;
            binding.captureIndicator = indicatorView;
            binding.guideline = guideline;
            binding.hint = hint;
            binding.modeGuideline = modeGuideline;
            binding.shutterOverlay = overlay;
            binding.toolbar = toolbar;
            bindings = binding;
            previewContainer = preview;

            // The presenter's preview fills the preview container and gets a fixed id from
            // MediaUtils so it can be found by that id.
            View cameraPreview = presenter.createPreviewView();
            cameraPreview.setId(MediaUtils.previewViewId);
            previewContainer.addView(
                    cameraPreview,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            );

            // Let the presenter set up the toolbar.
            presenter.setupToolbar((FrameLayout) bindings.toolbar);

            bottomBar = (ConstraintLayout) bindings.bottomBar;
            // Looked up inside the bottom bar rather than the root, so the shutter must be a
            // descendant of bottom_bar.
            shutterButton = bottomBar.findViewById(R.id.shutter);

            shutterButton.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            // Same text as the hint label set below, so screen readers announce the instruction on
            // the button itself.
            shutterButton.setContentDescription(Strings.localize("Tap and hold the button to scan"));

            hintLayout = (LinearLayout) bindings.hint;
            // Shadow gradient behind the hint.
            GradientDrawable shadow = new GradientDrawable(
                    GradientDrawable.Orientation.BOTTOM_TOP,
                    new int[]{0x50000000, 0}
            );
            // Starting at alpha 0 makes the first showHint(true) see a difference and fade in.
            hintLayout.setAlpha(0.f);
            hintLayout.setBackground(shadow);
            LocalizedTextView label = hintLayout.findViewById(R.id.hintLabel);
            label.setFormattedText("Tap and hold the button to scan");

            ImageView arrow = hintLayout.findViewById(R.id.hintArrow);
            // The arrow bobs by two thirds of its bottom padding; e.g. 30 px of padding gives
            // 19.98 px of travel, down over 1000 ms and back over 1000 ms, repeating until
            // onDestroyView cancels it.
            float height = 0.666f * arrow.getPaddingBottom();
            PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0.f, height);
            hintAnimator = ObjectAnimator.ofPropertyValuesHolder(arrow, translationY);
            hintAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            hintAnimator.setRepeatMode(ObjectAnimator.REVERSE);
            hintAnimator.setDuration(1000);
            hintAnimator.start();

            // Pulse the shutter button instead of showing the hint.
            if (presenter.showsModeSelector()) {
                // Scales the button from 100% to 110% and back, 800 ms each way; it is only built
                // here and is started by showHint(true).
                PropertyValuesHolder shutterScaleXHolder = PropertyValuesHolder.ofFloat("scaleX", 1, 1.1f);
                PropertyValuesHolder shutterScaleYHolder = PropertyValuesHolder.ofFloat("scaleY", 1, 1.1f);
                shutterPulseAnimator = ObjectAnimator.ofPropertyValuesHolder(
                        shutterButton, shutterScaleXHolder, shutterScaleYHolder
                );
                shutterPulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                shutterPulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                shutterPulseAnimator.setDuration(800);

                // Raise the shutter button by the navigation bar height.
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) shutterButton.getLayoutParams();
                layoutParams.bottomMargin += UiUtils.getNavigationBarHeight();

                // With the hint gone, showHint still animates its alpha and drives the pulse, but
                // the hint itself stays hidden.
                hintLayout.setVisibility(View.GONE);
            }

            // Configure the shutter button, capture indicator etc.
            final ConstraintLayout bar = bottomBar;
            shutterButton.setInteractionListener(new ShutterInteractionListener(this));

            presenter.setupBottomBar(bar);

            ((ConstraintLayout.LayoutParams) bindings.modeGuideline.getLayoutParams()).setMargins(0, 0, 0, 0);
            ((ImageView) bindings.captureIndicator).setImageDrawable(captureIndicator);

            // The app always processes in colorize mode.
            MediaUtils
                    .setInvertedColors(
                        (ConstraintLayout) bindings.ROOT,
                        AlgoUtils.PROCESS_MODE.COLORIZE == AlgoUtils.PROCESS_MODE.NEGATIVE
                    );

            // Use the fancy animation if enabled in preferences or by the presenter.
            final boolean useFancyAnim = presenter.showsModeSelector();
            // Fancy mode is on when the FancyAnim preference is true (false if unset) or the
            // presenter shows the mode selector; e.g. preference false with the selector shown
            // still gives true.
            final boolean shouldUseFancyAnim =
                    Prefs.get(null).getBoolean("FancyAnim", false) || useFancyAnim;
            if (shouldUseFancyAnim) {
                // Appended as the root's last child, so it is drawn after the views already there;
                // it exists only in fancy mode, so cameraView stays null otherwise.
                cameraView =
                        new FancyAnimationView(
                                Objects.requireNonNull(BaseApplication.instance),
                                presenter.getProcessMode(),
                                presenter.showsModeSelector(),
                                presenter
                        );
                ((ConstraintLayout) bindings.ROOT).addView(
                        cameraView,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT
                        )
                );

                // Configure processor if exist.
                QuadPostProcessor processor = presenter.createOverlay();
                // createOverlay may return null, in which case no processor is set on the view.
                if (processor != null) {
                    cameraView.setQuadPostProcessor(processor);
                }
            }

            // Flash of the shutter overlay when a capture finishes.
            fadeAnimator =
                    ObjectAnimator.ofFloat(
                            bindings.shutterOverlay,
                            "alpha",
                            0, 1, 0
                    );
            fadeAnimator.setInterpolator(
                    new LinearInterpolator()
            );
            // Linear 0 to 1 to 0 over 320 ms, so the overlay is fully opaque at 160 ms; only
            // saveCapture starts it, and only when finished is true.
            fadeAnimator.setDuration(320);

            return bindings.ROOT;
        }
        // Reached only through a break; getResourceName turns the id into its resource name for
        // the message, and returning null leaves the fragment without a view.
        Errors.report("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        return null;
    }

    @Override
    public final void onDestroyView() {
        // Detach listeners from the capture indicator animation.
        Animator animator = captureIndicator.animator;
        // Listeners are stripped so the fragment-lifetime drawable's animator no longer calls into
        // a destroyed view.
        if (animator != null) {
            animator.removeAllListeners();
        }

        // Stop the hint arrow animation before removing view.
        if (hintAnimator != null) {
            hintAnimator.cancel();
        }

        if (shutterPulseAnimator != null) {
            shutterPulseAnimator.cancel();
        }

        // hintLayout is null if onCreateView stopped at a missing view.
        if (hintLayout != null) {
            hintLayout.removeCallbacks(hideHintRunnable);
        }

        super.onDestroyView();
    }

    @Override
    public final void onStart() {
        super.onStart();

        // Closing the executor waits for the task to finish.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // The task runs on a new single thread and this call waits for it, up to one day; an
        // interrupt ends the wait early and restores the thread's interrupt flag.
        executor.execute(new ShutterSoundRunnable(this, 1));
        executor.shutdown();
        try {
            executor.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }

        if (getActivity() == null || getActivity().getResources().getDisplayMetrics() == null) {
            return;
        }

        DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();

        // Example: 1080x1920 gives 0.5625 and keeps the layout; 1600x2000 gives 0.8 and switches
        // to the wide layout below.
        float ratioScreenWidthOnScreenHeight = dm.widthPixels / (float) dm.heightPixels;

        if (ratioScreenWidthOnScreenHeight > 0.7) {
            // Wide screens get a nearly transparent bottom bar, alpha 30 of 255.
            bottomBar.getBackground().setAlpha(30);
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) bindings.ROOT);
            // preview_container loses its bottom constraint and its aspect ratio, then is
            // reconnected to content on that side with margin 0.
            constraintSet.clear(R.id.preview_container, ConstraintSet.BOTTOM);
            constraintSet.getConstraint(R.id.preview_container).layout.dimensionRatio = null;
            constraintSet.connect(R.id.preview_container, ConstraintSet.BOTTOM, R.id.content, ConstraintSet.BOTTOM, 0);
            // Rewrites the root's constraints from the cloned set, now with the preview changes.
            constraintSet.applyTo((ConstraintLayout) bindings.ROOT);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();

        if (shutterSound != null) {
            // Released and nulled so saveCapture's null check skips playback until a new player is
            // set.
            shutterSound.release();
            shutterSound = null;
        }
    }

}
