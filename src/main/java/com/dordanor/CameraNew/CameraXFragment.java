/*
 * Builds and drives the camera screen: it inflates the layout, inserts the host's preview view,
 * and maps press-and-hold on the shutter button to the host's prepareCapture, capture and
 * abortCapture calls. Nearly every setup step calls the CameraXFragmentContainer, so it must be
 * set before onCreateView runs. After a picture is taken, onPictureTaken decodes a thumbnail
 * inside a Promise and then either sets it directly or hands the photo to the fancy animation
 * view. The capture indicator drawable's state is shared between the touch callbacks and the wait
 * loop in that Promise. onStart loads the shutter sound and stretches the preview on wider
 * screens.
 */
package com.dordanor.CameraNew;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;

import com.dordanor.Application;
import com.dordanor.Camera.CameraFancyAnimationView;
import com.dordanor.Camera.CaptureIndicatorDrawable;
import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Camera.SavedPictureView;
import com.dordanor.Camera.ShutterButton;
import com.dordanor.Content.Library;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

import java.io.File;
import java.io.IOException;

public class CameraXFragment extends Fragment {
    /**
     * Created with the fragment rather than the view, so the same drawable and its state survive
     * view re-creation; onPictureTaken polls its state.
     */
    private final CaptureIndicatorDrawable mCaptureIndicatorDrawable = new CaptureIndicatorDrawable();
    CameraFancyAnimationView mCameraFancyAnimationView;
    private CameraXFragmentContainer mFragmentContainer;
    private ViewGroup mHintContainer;
    private ConstraintLayout mContentLayout;
    private ShutterButton mShutterButton;
    private SavedPictureView mThumbnail;
    private FrameLayout mPreviewContainer;
    private Toolbar mToolbar;
    private ViewGroup mBottomBar;
    private MediaPlayer mShutterSoundPlayer;
    private ObjectAnimator mDemoShutterAnimation;
    private ImageView mCaptureIndicator;
    private ObjectAnimator mShutterAnimation;

    /**
     * Stores the host that supplies the preview, toolbar setup and capture calls.
     */
    public CameraXFragment(@NonNull CameraXFragmentContainer container) {
        this.mFragmentContainer = container;
    }

    /**
     * Leaves mFragmentContainer null, so setFragmentContainer must be called before onCreateView
     * or setup throws a NullPointerException.
     */
    public CameraXFragment() {
    }

    /**
     * Outside demo mode, an application-supplied button can take the thumbnail's layout params and
     * slot, and the thumbnail is removed. mThumbnail still points at the detached view, which is
     * why onPictureTaken checks its parent before decoding.
     */
    private void setupBottomStrip(@NonNull ViewGroup bottomBar) {
        mShutterButton = bottomBar.findViewById(R.id.shutter);
        mThumbnail = bottomBar.findViewById(R.id.thumbnail);
        if (!mFragmentContainer.isDemoMode()) {
            View customBtn = Application.get().getCameraSurpriseButton(getActivity());
            if (customBtn != null) {
                bottomBar.addView(customBtn, mThumbnail.getLayoutParams());
                bottomBar.removeView(mThumbnail);
            }
        }
        // Pressing hides the hint and captures only if the host reports it is ready. Releasing
        // always calls abortCapture, re-shows the hint and turns the indicator off, whether or not
        // a capture started.
        mShutterButton.setInteractionListener(new ShutterButton.InteractionListener() {
            @Override
            public void onTouchDown() {
                animateShutterHint(false);
                if (mFragmentContainer.prepareCapture()) {
                    mFragmentContainer.capture();
                    mCaptureIndicatorDrawable.changeState(CaptureIndicatorDrawable.CaptureState.Processing);
                } else {
                    Log.w("CameraXFragment", "Capture not prepared");
                }
            }

            @Override
            public void onTouchUp() {
                mFragmentContainer.abortCapture();
                animateShutterHint(true);
                mCaptureIndicatorDrawable.changeState(CaptureIndicatorDrawable.CaptureState.Off);
            }
        });
        mFragmentContainer.setupBottomBarLeftBtn(bottomBar);
    }

    /**
     * Runs in demo mode or when the "FancyAnim" preference is on. The view is full size and is
     * added after the other children. Without it, onPictureTaken falls back to setting the
     * thumbnail directly.
     */
    private void setupFancyAnim() {
        boolean fancy = mFragmentContainer.isDemoMode() || Library.getDefaultUserPrefs().getBoolean("FancyAnim", false);
        if (fancy) {
            mCameraFancyAnimationView = new CameraFancyAnimationView(Application.get().getContext(), mFragmentContainer.isDemoMode());
            mContentLayout.addView(mCameraFancyAnimationView, new ViewGroup.LayoutParams(-1, -1));
            QuadPostProcessor postProc = mFragmentContainer.getPostProcessor();
            if (postProc != null) {
                mCameraFancyAnimationView.setQuadPostProcessor(postProc);
            }
        }
    }

    private void setupHint() {
        int transColor = 1342177280;
        // The gradient fades from transColor at the bottom to fully transparent (0) at the top,
        // behind the hint text.
        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{transColor, 0});
        // The hint starts invisible; animateShutterHint fades it in.
        mHintContainer.setAlpha(0.0F);
        mHintContainer.setBackground(gradient);
        Label label = mHintContainer.findViewById(R.id.hintLabel);
        label.setText(StringsLocalizer.Localize("Tap and hold to take photo."));
        DrawableView arrow = mHintContainer.findViewById(R.id.hintArrow);
        arrow.setDrawable(IconFactory.getIconDrawable("camera/arrow_down", -1));
        // The arrow bobs down by two thirds of its bottom padding and back, endlessly, one second
        // each way; a padding of 30 px gives a travel of about 20 px.
        PropertyValuesHolder holder = PropertyValuesHolder.ofFloat("translationY", new float[]{0.0F, 0.666F * (float)arrow.getPaddingBottom()});
        ObjectAnimator animation = ObjectAnimator.ofPropertyValuesHolder(arrow, new PropertyValuesHolder[]{holder});
        animation.setRepeatCount(-1);
        animation.setRepeatMode(ValueAnimator.REVERSE);
        animation.setDuration(1000L);
        animation.start();
        // The demo pulse (scale 1.0 to 1.1, 800 ms, reversing) is only built here;
        // animateShutterHint starts and cancels it. It needs mShutterButton, so setupBottomStrip
        // must run first.
        if (mFragmentContainer.isDemoMode()) {
            PropertyValuesHolder mAnimHolderY = PropertyValuesHolder.ofFloat("scaleY", new float[]{1.0F, 1.1F});
            PropertyValuesHolder mAnimHolderX = PropertyValuesHolder.ofFloat("scaleX", new float[]{1.0F, 1.1F});
            this.mDemoShutterAnimation = ObjectAnimator.ofPropertyValuesHolder(mShutterButton, new PropertyValuesHolder[]{mAnimHolderX, mAnimHolderY});
            this.mDemoShutterAnimation.setRepeatCount(-1);
            this.mDemoShutterAnimation.setRepeatMode(ValueAnimator.REVERSE);
            this.mDemoShutterAnimation.setDuration(800L);
        }
    }

    /**
     * Acts only when the current alpha differs from the target, so repeated calls with the same
     * value do nothing once a fade has settled. Cancelling the pulse leaves the button mid-scale,
     * hence the explicit reset to 1.
     */
    public void animateShutterHint(boolean show) {
        float alpha = show ? 1.0F : 0.0F;
        if (mHintContainer.getAlpha() != alpha) {
            mHintContainer.animate().setInterpolator(new AccelerateInterpolator()).setDuration(300L).alpha(alpha).start();
            if (this.mDemoShutterAnimation != null) {
                if (show) {
                    this.mDemoShutterAnimation.start();
                } else {
                    this.mDemoShutterAnimation.cancel();
                    mShutterButton.setScaleX(1.0F);
                    mShutterButton.setScaleY(1.0F);
                }
            }
        }
    }

    public void closeFancyAnim() {
        if (mCameraFancyAnimationView != null) {
            mCameraFancyAnimationView.close();
        }
    }

    public View getThumbnailView() {
        return mThumbnail;
    }

    /**
     * Returns true only while the fancy animation is running, telling the caller to swallow the
     * back press.
     */
    public boolean onBackPressed() {
        return mCameraFancyAnimationView != null && mCameraFancyAnimationView.isAnimRunning();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        mContentLayout = (ConstraintLayout) inflater.inflate(R.layout.camera_activity, container, false);
        // Top padding keeps the content below the status bar.
        mContentLayout.setPadding(0, UIUtils.getStatusBarHeight(), 0, 0);
        mPreviewContainer = mContentLayout.findViewById(R.id.preview_container);
        View preview = mFragmentContainer.createPreviewView();
        // The preview gets a fixed id so other code can find it by CameraUtils.PREVIEW_ID.
        preview.setId(CameraUtils.PREVIEW_ID);
        mPreviewContainer.addView(preview, new ViewGroup.LayoutParams(-1, -1));
        mToolbar = mContentLayout.findViewById(R.id.toolbar);
        mToolbar.setElevation(0.0F);
        mFragmentContainer.setupToolbar(mToolbar);
        mBottomBar = mContentLayout.findViewById(R.id.bottom_bar);
        // Order matters here: the bottom strip must exist before setupHint, which animates the
        // shutter button. setupFancyAnim runs last.
        setupBottomStrip(mBottomBar);
        mHintContainer = mContentLayout.findViewById(R.id.hint);
        setupHint();
        mCaptureIndicator = mContentLayout.findViewById(R.id.captureIndicatior);
        mCaptureIndicator.setImageDrawable(mCaptureIndicatorDrawable);
        if (context.getResources().getBoolean(R.bool.shootingNegative)) {
            CameraUtils.setupNegativeMode(mContentLayout);
        }
        setupFancyAnim();
        // The shutter flash takes the overlay's alpha 0 to 1 to 0 linearly over 320 ms.
        this.mShutterAnimation = ObjectAnimator.ofFloat(mContentLayout.findViewById(R.id.shutterOverlay), "alpha", new float[]{0.0F, 1.0F, 0.0F});
        this.mShutterAnimation.setInterpolator(new LinearInterpolator());
        this.mShutterAnimation.setDuration(320L);
        return mContentLayout;
    }

    /**
     * When playShutter is false there is no indicator change, sound or flash, and the fancy path
     * skips the wait below.
     */
    public void onPictureTaken(@NonNull File picPath, @Nullable Runnable endRun, final boolean playShutter) {
        if (playShutter) {
            mCaptureIndicatorDrawable.changeState(CaptureIndicatorDrawable.CaptureState.Finishing);
            if (mShutterSoundPlayer != null) {
                mShutterSoundPlayer.start();
            }
            if (mShutterAnimation != null) {
                mShutterAnimation.start();
            }
        }
        (new Promise<Bitmap>() {
           @Override
           protected Bitmap execute() {
               Bitmap bitmap = null;
               // Decoding is skipped when the thumbnail was removed from the bar, leaving bitmap
               // null. Otherwise the target size is the larger measured side, e.g. 120x96 gives
               // 120.
               if (CameraXFragment.this.mThumbnail.getParent() != null) {
                   bitmap = UIUtils.createScaledBitmapFromPath(picPath.getAbsolutePath(), Math.max(CameraXFragment.this.mThumbnail.getMeasuredHeight(), CameraXFragment.this.mThumbnail.getMeasuredWidth()));
               }
               boolean fancy = Library.getDefaultUserPrefs().getBoolean("FancyAnim", false) || CameraXFragment.this.mFragmentContainer.isDemoMode();
               if (fancy && playShutter) {
                   try {
                       // Polls every 50 ms until the indicator leaves Finishing, then waits 100 ms
                       // more. An interrupt ends the wait silently and the bitmap is still
                       // returned.
                       while(CameraXFragment.this.mCaptureIndicatorDrawable.state == CaptureIndicatorDrawable.CaptureState.Finishing) {
                           Thread.sleep(50L);
                       }
                       Thread.sleep(100L);
                   } catch (InterruptedException e) {
                   }
               }

               return bitmap;
           }
        }).runAsync().onSuccess(new Promise.SuccessCallback<Bitmap>() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                boolean fancy = Library.getDefaultUserPrefs().getBoolean("FancyAnim", false) || CameraXFragment.this.mFragmentContainer.isDemoMode();
                // Falls back to setting the thumbnail directly when the fancy view was never
                // created or the preference is now off. On this path endRun runs right away.
                if (CameraXFragment.this.mCameraFancyAnimationView == null || !fancy) {
                    CameraXFragment.this.mThumbnail.setBitmap(bitmap);
                    if (endRun != null) {
                        endRun.run();
                    }
                    return;
                }
                // Builds three rectangles for the fancy view. previewRect is the preview's
                // on-screen bounds, clipped vertically to the band between the toolbar bottom and
                // the bottom bar top. fullRect is that band across the preview's width.
                // thumbnailRect is the thumbnail's on-screen bounds.
                int[] mPreviewLoc = new int[2];
                CameraXFragment.this.mPreviewContainer.getLocationOnScreen(mPreviewLoc);
                Rect previewRect = new Rect(mPreviewLoc[0], Math.max(mPreviewLoc[1], CameraXFragment.this.mToolbar.getBottom()), mPreviewLoc[0] + CameraXFragment.this.mPreviewContainer.getWidth(), Math.min(mPreviewLoc[1] + CameraXFragment.this.mPreviewContainer.getHeight(), CameraXFragment.this.mBottomBar.getTop()));
                Rect fullRect = new Rect(0, CameraXFragment.this.mToolbar.getBottom(), CameraXFragment.this.mPreviewContainer.getWidth(), CameraXFragment.this.mBottomBar.getTop());
                CameraXFragment.this.mThumbnail.getLocationOnScreen(mPreviewLoc);
                Rect thumbnailRect = new Rect(mPreviewLoc[0], mPreviewLoc[1], mPreviewLoc[0] + CameraXFragment.this.mThumbnail.getWidth(), mPreviewLoc[1] + CameraXFragment.this.mThumbnail.getHeight());
                CameraXFragment.this.mCameraFancyAnimationView.getLocationOnScreen(mPreviewLoc);
                // Shifts all three rectangles into the fancy view's coordinates. For example, with
                // the preview at screen y 80, toolbar bottom 150, preview height 1000 and bottom
                // bar top 900, previewRect spans y 150 to 900. If the fancy view sits at y 80, it
                // becomes 70 to 820.
                previewRect.offset(0, -mPreviewLoc[1]);
                fullRect.offset(0, -mPreviewLoc[1]);
                thumbnailRect.offset(0, -mPreviewLoc[1]);
                // Once the fancy animation ends, the thumbnail is set without its own animation,
                // and only then does endRun run.
                CameraXFragment.this.mCameraFancyAnimationView.setEndRunnable(new Runnable() {
                    public void run() {
                        CameraXFragment.this.mThumbnail.setBitmapWithoutAnimation(bitmap);
                        if (endRun != null) {
                            endRun.run();
                        }
                    }
                });
                CameraXFragment.this.mCameraFancyAnimationView.setPhoto(picPath.getAbsolutePath(), previewRect, fullRect, thumbnailRect, CameraXFragment.this.mPreviewContainer);
            }
        }).onError(new Promise.Callback<Bitmap>() {
            // Failures are only logged: the thumbnail is not updated and endRun is not called.
            @Override
            public void run() {
                Log.w("CameraXFragment", "Error taking picture: " + getPromise().getError().getMessage());
                getPromise().getError().printStackTrace();
            }
        });
    }

    public void onStart() {
        super.onStart();
        // onStart can run again after the fragment was stopped, so any earlier player is released
        // before a new one is made.
        if (this.mShutterSoundPlayer != null) {
            this.mShutterSoundPlayer.release();
            this.mShutterSoundPlayer = null;
        }
        // The try-with-resources closes the asset descriptor after prepare. On IOException, a
        // partly set-up player is released and nulled, and onPictureTaken then skips the sound.
        try (AssetFileDescriptor shutterAfd = Application.get().getContext().getAssets().openFd("shutter.wav")) {
            this.mShutterSoundPlayer = new MediaPlayer();
            this.mShutterSoundPlayer.setDataSource(shutterAfd.getFileDescriptor(), shutterAfd.getStartOffset(), shutterAfd.getLength());
            this.mShutterSoundPlayer.setLooping(false);
            this.mShutterSoundPlayer.prepare();
        } catch (IOException e) {
            if (this.mShutterSoundPlayer != null) {
                this.mShutterSoundPlayer.release();
                this.mShutterSoundPlayer = null;
            }
            Log.w("CameraXFragment", "Unable to load shutter sounds " + e.getMessage());
            e.printStackTrace();
        }
        if (getActivity() != null && getActivity().getResources().getDisplayMetrics() != null) {
            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            // This is width over height. 1080x1920 gives 0.5625 and keeps the default layout,
            // while 1600x2000 gives 0.8 and takes the wide-screen branch.
            float screenHwRatio = (float)dm.widthPixels / (float)dm.heightPixels;
            mThumbnail.setEmptyColor(StyleGuide.COLOR.SEPARATOR);
            if (screenHwRatio > 0.7F) {
                // On wide screens the bottom bar background drops to alpha 30 of 255. The preview
                // loses its aspect ratio and its bottom constraint (4 is ConstraintSet.BOTTOM) and
                // is pinned to the content's bottom, so it extends under the bar.
                mBottomBar.getBackground().setAlpha(30);
                ConstraintSet c = new ConstraintSet();
                c.clone(mContentLayout);
                int previewId = R.id.preview_container;
                c.clear(previewId, 4);
                c.setDimensionRatio(previewId, null);
                c.connect(previewId, 4, R.id.content, 4, 0);
                c.applyTo(mContentLayout);
                // The empty thumbnail turns transparent to match the see-through bar; otherwise it
                // keeps the separator colour set above.
                mThumbnail.setEmptyColor(StyleGuide.COLOR.BLACK_TRANSPARENT);
            }
        }
    }

    /**
     * A disabled shutter button stops new captures from being started.
     */
    public void setCameraEnabled(boolean enabled) {
        mShutterButton.setEnabled(enabled);
    }

    public void setFragmentContainer(@NonNull CameraXFragmentContainer fragmentContainer) {
        this.mFragmentContainer = fragmentContainer;
    }

    public void setOrientation(int orientationDeg) {
        if (mCameraFancyAnimationView != null) {
            mCameraFancyAnimationView.setOrientation(orientationDeg);
        }

        // Counter-rotates the indicator so it stays upright relative to the user as the device
        // turns.
        mCaptureIndicator.setRotation(-orientationDeg);
    }

    /**
     * The host supplies these callbacks. createPreviewView, setupToolbar and setupBottomBarLeftBtn
     * are called once per view creation. isDemoMode is read at setup and on every picture.
     */
    public interface CameraXFragmentContainer {

        View createPreviewView();

        @Nullable
        QuadPostProcessor getPostProcessor();

        boolean isDemoMode();

        void setupToolbar(@NonNull Toolbar mToolbar);

        void setupBottomBarLeftBtn(@NonNull ViewGroup bottomBar);

        /**
         * Returning false skips capture on that press, but abortCapture is still called on
         * release.
         */
        boolean prepareCapture();

        /**
         * Called on every shutter release, including after a completed capture.
         */
        void abortCapture();

        void capture();
    }
}
