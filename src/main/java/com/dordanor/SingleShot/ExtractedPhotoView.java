/*
 * Full-screen viewer for a list of extracted photos. It draws the current photo through a matrix
 * and animates its blow-up from and shrink back to a thumbnail rect. It also handles pan, pinch,
 * sideways swipes to neighbours and a downward swipe that closes the viewer, and it hosts rotate,
 * flip, crop, filter, colorize, share, save, metadata and special-effect actions. Each photo first
 * appears as its thumbnail, and a single background loader thread supplies a full-resolution
 * bitmap that dispatchDraw swaps in between animations. Animations are time based: fields hold
 * start and end matrix values or a swipe stage, and dispatchDraw interpolates them and keeps
 * invalidating until they end. Edits run on worker threads that rewrite the shot's quads file,
 * regenerate the bitmap through the scanned photo view, wait for animations and post the result to
 * the main thread, while mBusy and mPostProcessingTimer hold off other input.
 */
package com.dordanor.SingleShot;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.dd.plist.NSDictionary;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordanor.Account.AccountView;
import com.dordanor.Account.DordanorBillingProxy;
import com.dordanor.Account.VideoEffectPurchaseDialog;
import com.dordanor.Album.BaseAlbumController;
import com.dordanor.Album.QuadsSaver;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.Camera.QuadPostProcessor;
import com.dordanor.Cloud.CloudUploader;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Controller;
import com.dordanor.ControllerStack;
import com.dordanor.Core.Algo;
import com.dordanor.Core.AutoDetectBW;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.FileUtils;
import com.dordanor.LivePortraitActivity;
import com.dordanor.LoadingScreen.LoadingController;
import com.dordanor.Metadata.Controllers.BaseController;
import com.dordanor.Metadata.Controllers.PhotoDetailsController;
import com.dordanor.MultiSelect.ShareSelectionController;
import com.dordanor.Utilities.AssetsUtils;
import com.dordanor.Utilities.Formatter;
import com.dordanor.Utilities.IconFactory;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Utilities.ShareUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.ButtonsBar;
import com.dordanor.Views.CompositeDrawable;
import com.dordanor.Views.DrawableView;
import com.dordanor.Views.NataliTaliMemo;
import com.dordanor.Views.PopupMessageController;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.UIUtils;
import com.dordanor.Views.WindowLayout;
import com.dordanor.base.R;
import com.skydoves.balloon.ArrowOrientation;
import com.skydoves.balloon.Balloon;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the gesture listener for its own detector and as the target of the colorization and
 * quad post-processing callbacks, so completion, errors and progress overlays all change the same
 * drawing state held in the fields below.
 */
public class ExtractedPhotoView extends FrameLayout implements GestureDetector.OnGestureListener, ColorizationController.OnColorizationDone, QuadPostProcessor.QuadProcessingListener
{
    private ImageButton mBackBtn;
    private View mFlipBtn;
    Button mMetadataBtn;
    String mAlbumDate;

    FiltersPreviewsView mFiltersPanel;
    CloudUploader mCloudUploader;

    /**
     * Photos being browsed. setPhotos wraps the list as synchronized because the loader, rotate,
     * filter and error-restore threads read and replace entries while the main thread draws.
     */
    protected List<AnnotatedQuad> mAllPhotos;
    /**
     * Index into mAllPhotos of the photo on screen. dispatchDraw moves it by one when a swipe
     * animation completes, and actualDelete shifts it so that animation lands on the right
     * neighbour.
     */
    protected int mPhotoIndex;
    boolean mIsNegative;
    boolean mIsSlide;
    /**
     * Set while an edit, a filter-panel slide-in or a rotation is in progress. Touch handling,
     * taps, flings and most actions return early while it is true, and each operation's
     * main-thread hand-off clears it.
     */
    protected boolean mBusy;
    /**
     * Handshake between the loader thread and the main thread. It is cleared before a decoded
     * bitmap is posted and set by the posted runnable, and the loader polls it so it never starts
     * the next decode while a hand-off is pending.
     */
    boolean mDone;
    WindowLayout mWindowLayout;
    protected ExtractedPhotoController mParentController;

    Drawable mToolbarBg;
    ButtonsBar mToolbar;
    private RelativeLayout actionContainer;
    private Handler mMainThreadHandler;
    private boolean mShowColorizeTooltip;
    private boolean mShowShareTooltip;
    private View mOverlayView;
    private View mShareBtn;

    Thread mLoadFullResThread;
    /**
     * Once true, the loader thread leaves its loop and recycles any bitmap it was about to hand
     * off. recycleAll and performShrinkAnim set it, and nothing in this view clears it again.
     */
    boolean mIsZombie;
    Controller mLoadingController;

    boolean mNeedToReloadAlbum;
    /**
     * Removal of the crop view is deferred to dispatchDraw, which detaches the view on the next
     * frame and clears this flag.
     */
    boolean mNeedToRemoveScannedPhotoView;

    private Button mColorizeBtn;

    /**
     * Bitmap currently drawn. It is the extracted thumbnail at first, then the full-resolution
     * bitmap once dispatchDraw swaps it in, and mPhotoMatrix maps its pixel space to the screen.
     * mPhotoWidth and mPhotoHeight are updated along with it.
     */
    Bitmap mPhoto;
    /**
     * Thumbnails of the neighbouring entries. loadPhoto loads them, and they slide in from the
     * sides during a swipe; each is null at its end of the list.
     */
    Bitmap mPrevPhoto;
    Bitmap mNextPhoto;
    /**
     * Reused for drawing the neighbour thumbnail and rebuilt every frame from mNextPhotoAnimStage.
     */
    Matrix mNextPhotoMatrix;
    int mPhotoWidth;
    int mPhotoHeight;

    /**
     * Runs once when the next animation finishes and is then cleared. It is set from outside
     * through setBlowAnimListener.
     */
    Runnable mAfterAnimListener;
    /**
     * Maps photo pixels to view coordinates. mPhotoMatrixInvert is kept in step so touch points
     * can be mapped back to photo coordinates. A null matrix means the photo has not been placed
     * yet, and the next draw fits it.
     */
    Matrix mPhotoMatrix;
    Matrix mPhotoMatrixInvert;
    /**
     * Backdrop behind the photo. Its alpha ramps up during the blow-up and down during the shrink,
     * so the screen underneath shows through.
     */
    Paint mBgPaint;
    /**
     * Nine-value matrix snapshots: the start and end of a matrix animation, plus the interpolated
     * values written into mPhotoMatrix on each frame.
     */
    float[] mAnimEndVals;
    float[] mAnimStartVals;
    float[] mAnimMidVals;
    /**
     * Animation clock in milliseconds. An mAnimEndTime of 0 means no animation is running, and
     * many guards test this before starting work.
     */
    long mAnimStartTime;
    long mAnimEndTime;
    /**
     * Swipe position. 0 is the current photo centred, positive values move toward the next entry
     * and negative ones toward the previous, and ±1 means the neighbour is fully in place. A
     * non-zero mAnimStartNextPhotoVal is what marks a running animation as a swipe rather than a
     * matrix change.
     */
    float mAnimEndNextPhotoVal;
    float mAnimStartNextPhotoVal;
    float mNextPhotoAnimStage;
    /**
     * Distance in dp the finger has dragged down during a close swipe. A value above 80 on release
     * closes the viewer.
     */
    float mCloseSwipePos;
    Paint mAlphaPaint;
    ScannedPhotoView mScannedPhotoView;

    /**
     * Screen rect the photo grows from on its first draw. dispatchDraw consumes it and sets it
     * back to null.
     */
    RectF mBlowFrom;
    /**
     * True from the first placement until the blow-up animation ends. While it is set, the loader
     * thread waits 200 ms before its hand-off.
     */
    boolean mDoingBlowAnim;
    /**
     * True once performShrinkAnim starts. It stops index changes, neighbour drawing, gradient
     * drawing and the full-resolution hand-off, and it makes dispatchDraw clip the photo toward a
     * square.
     */
    boolean mDoingShrinkAnim;
    boolean mGuiIsHidden;
    GestureDetector mDetector;
    /**
     * Full-resolution bitmap from the loader thread or from an edit. It is null while loading,
     * which keeps the special-effects button hidden and makes rotation and special effects return
     * without acting.
     */
    Bitmap mFullResPhoto;
    /**
     * True when the photo sits at its fitted position. zoomToImage sets it and a pinch clears it.
     * It decides whether a one-finger drag swipes or closes versus pans, and whether a tap toggles
     * the controls versus refits.
     */
    boolean mShowingFullImage;
    /**
     * Upper limit on width × height of the full-resolution bitmap. The loader thread scales larger
     * decodes down to fit.
     */
    float mMaxSizeForFullRes;

    /**
     * Gesture mode: 0 means no finger is tracked, 1 a pan and 2 a pinch. Any finger lift resets it
     * to 0.
     */
    int mNumberOfTouches;
    float mPanInitialX, mPanInitialY;
    /**
     * Anchor rect in photo coordinates, recorded on the first sample of a pan or pinch. Later
     * samples map it to the fingers' current positions, and null means the next sample records a
     * new anchor.
     */
    RectF mPinchInitialRect;
    boolean mDoingCloseSwipe;

    /**
     * Set after the menu's consume action. From then on, special effects go through the purchase
     * dialog even if a purchase event was recorded.
     */
    private boolean forcePurchase = false;

    /**
     * Length in ms of the standard fit, swipe, blow-up and shrink animations.
     */
    private final int mStdAnimTime = 200;
    /**
     * Tooltip currently on screen; at most one is shown at a time. Its dismiss callback sets this
     * back to null.
     */
    private Balloon mShowingToolTip = null;
    private ImageButton mSpecialEffectBtn;
    /**
     * Non-null from the moment doRotate schedules post-processing until onPostProcessingCompleted
     * runs. Touches, taps, flings, crop and back are held off while it is set.
     */
    protected Timer mPostProcessingTimer;
    /**
     * Obtained once with this view as its listener and may be null. Without it, edits skip
     * post-processing and crop deletes the replaced files itself.
     */
    private final QuadPostProcessor mQuadPostProcessor = Application.get().getQuadPostProcessor(this, false);

    /**
     * Only this programmatic constructor exists, so init receives no attribute set or style.
     */
    public ExtractedPhotoView(Context context, ExtractedPhotoController parentController)
    {
        super(context);
        init(null, 0, parentController);
    }

    /**
     * Builds the matrix that places the photo over theRect the way a centre-cropped thumbnail
     * covers it. Portrait photos take theRect's width and landscape photos its height, with the
     * other side following the photo's aspect. Example: a 1000×2000 photo and a 100×100 rect
     * centred at (50,50) give photoRatio 2 and a 100×200 newRect, so the scale is 0.1 and the
     * photo spills 50 px above and below. It is used as the blow-up start and the shrink target.
     */
    private Matrix findMatrixForRect(RectF theRect)
    {
        float newWidth = theRect.width();
        float newHeight = theRect.height();
        float photoRatio = (float)mPhotoHeight / (float)mPhotoWidth;

        if (mPhotoHeight > mPhotoWidth)
        {
            // hence height is bigger dimension
            newHeight = photoRatio * newWidth;
        }
        else
        {
            newWidth = newHeight / photoRatio;
        }

        RectF newRect = new RectF(theRect.centerX() - newWidth / 2, theRect.centerY() - newHeight / 2,
                theRect.centerX() + newWidth / 2, theRect.centerY() + newHeight / 2);

        float textureCoordinates[] =
                {
                        0, 0,
                        mPhotoWidth, 0,
                        mPhotoWidth, mPhotoHeight,
                        0, mPhotoHeight,
                };

        // For these axis-aligned corners, w and h are simply mPhotoWidth and mPhotoHeight. Because
        // newRect already has the photo's aspect, ratio is the exact scale between the two.
        float w = Math.max(distance2D(textureCoordinates[0], textureCoordinates[1], textureCoordinates[2], textureCoordinates[3]),
                distance2D(textureCoordinates[4], textureCoordinates[5], textureCoordinates[6], textureCoordinates[7]));
        float h = Math.max(distance2D(textureCoordinates[2], textureCoordinates[3], textureCoordinates[4], textureCoordinates[5]),
                distance2D(textureCoordinates[0], textureCoordinates[1], textureCoordinates[6], textureCoordinates[7]));

        float ratio = Math.min(newRect.width() / w, newRect.height() / h);

        float newPoints[] =
                {
                        newRect.centerX() - ratio * w / 2.0f, newRect.centerY() - ratio * h / 2.0f,
                        newRect.centerX() + ratio * w / 2.0f, newRect.centerY() - ratio * h / 2.0f,
                        newRect.centerX() + ratio * w / 2.0f, newRect.centerY() + ratio * h / 2.0f,
                        newRect.centerX() - ratio * w / 2.0f, newRect.centerY() + ratio * h / 2.0f,
                };

        Matrix newMatrix = new Matrix();
        // Four corner pairs fully determine the mapping; here it reduces to a scale plus a
        // translation.
        newMatrix.setPolyToPoly(textureCoordinates, 0, newPoints, 0, 4);

        return newMatrix;
    }

    /**
     * Animates the speed-dial overlay away and removes it afterwards. It returns whether an
     * overlay was found, which lets onBack count closing it as handling back. The 3D button flies
     * up 2000 px, then the live-portrait button, then the close button fades and shrinks,
     * reversing the opening order.
     */
    private boolean hideSpecialEffectSpeedDial() {
        final View screen = findViewById(R.id.special_effects_overlay);
        if (screen != null) {
            FloatingActionButton closeButton = screen.findViewById(R.id.close_button);
            FloatingActionButton livePortrait = screen.findViewById(R.id.btn_live_portrait);
            FloatingActionButton video3D = screen.findViewById(R.id.btn_3d);
            final View txtLivePortrait = screen.findViewById(R.id.txt_lp);
            final View txt3D = screen.findViewById(R.id.txt_3d);

            final AnimatorSet closeAnim = new AnimatorSet();
            closeAnim.playTogether(
                    ObjectAnimator.ofFloat(closeButton, "alpha", new float[]{0}),
                    ObjectAnimator.ofFloat(closeButton, "scaleX", 0.2f),
                    ObjectAnimator.ofFloat(closeButton, "scaleY", 0.2f));
            closeAnim.setDuration(200);

            final AnimatorSet livePortraitAnim = new AnimatorSet();
            livePortraitAnim.playTogether(
                    ObjectAnimator.ofFloat(livePortrait, "translationY", -2000f),
                    ObjectAnimator.ofFloat(txtLivePortrait, "translationY", -2000f));
            livePortraitAnim.setDuration(300);

            final AnimatorSet video3DAnim = new AnimatorSet();
            video3DAnim.playTogether(
                    ObjectAnimator.ofFloat(video3D, "translationY", -2000f),
                    ObjectAnimator.ofFloat(txt3D, "translationY", -2000f));
            video3DAnim.setDuration(300);

            AnimatorSet animations = new AnimatorSet();
            animations.playSequentially(video3DAnim, livePortraitAnim, closeAnim);
            animations.playSequentially();

            animations.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Until this runs, the overlay stays attached and can still be found by id.
                    removeView(screen);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animations.start();
            return true;
        }
        return false;
    }

    /**
     * Builds the overlay controls and the touch handling. It runs from the constructor before
     * setPhotos, so nothing here reads mAllPhotos. Read-only mode shows only a share button in the
     * toolbar. Negative or slide shooting adds flip and moves share to the top-right container. It
     * also picks the full-resolution pixel cap from device memory.
     */
    private void init(AttributeSet attrs, int defStyle, ExtractedPhotoController parentController)
    {
        super.setClickable(true);
        // This handler is bound to the looper of the constructing thread, and worker threads post
        // their UI work through it.
        mMainThreadHandler = new Handler();
        // Default cap of 24 × 2^20 = 25,165,824 pixels.
        mMaxSizeForFullRes = 1024 * 1024 * 24;
        mIsNegative = getContext().getResources().getBoolean(R.bool.shootingNegative);
        mIsSlide = getContext().getResources().getBoolean(R.bool.shootingSlides);

        // The reported memory is divided by 2^20. Below 2048 of those units, the cap drops to 5 ×
        // 2^20 = 5,242,880 pixels.
        long availableMemory = Utils.getDeviceMemory(getContext())/1048576;
        if (availableMemory < 2048)
        {
            mMaxSizeForFullRes = 1024 * 1024 * 5;
            Log.d("jordan", String.format("Drek device. Max size for full res: %d", (int)(mMaxSizeForFullRes / (1024 * 1024))));
        }

        mParentController = parentController;
        mWindowLayout = parentController.getWindowLayout();
        mCloudUploader = CloudUploader.getInstance();

        mScannedPhotoView = new ScannedPhotoView(getContext(), mWindowLayout);
        mScannedPhotoView.setBackgroundColor(StyleGuide.COLOR.BACKGROUND_DARK);

        mIsZombie = false;
        mAnimEndVals = new float[9];
        mAnimStartVals = new float[9];
        mAnimMidVals = new float[9];
        mNextPhotoMatrix = new Matrix();
        mAlphaPaint = new Paint();
        mBgPaint = new Paint();
        // Top padding keeps the child views below the status bar. The photo itself is placed by
        // getClientFrame and ignores padding.
        setPadding(0, mWindowLayout.getStatusBarHeight(), 0, 0);

        LinearLayout toolbarAndFilters = new LinearLayout(getContext());
        addView(toolbarAndFilters);

        // Dark-to-clear gradient that dispatchDraw paints behind the metadata text and the
        // toolbar. It is drawn directly rather than added as a view.
        mToolbarBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{ 0xB0000000, 0x00000000 });
        ((GradientDrawable) mToolbarBg).setShape(GradientDrawable.RECTANGLE);
        final float density = getContext().getResources().getDisplayMetrics().density;
        Drawable backIcon = IconFactory.getIconDrawable("navigation/back", 0xFFFFFFFF);
        backIcon.setBounds(0, 0, backIcon.getIntrinsicWidth(), backIcon.getIntrinsicHeight());
        mBackBtn = new ImageButton(getContext());
        mBackBtn.setImageDrawable(backIcon);
        mBackBtn.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.light_ripple));
        int sizePx = UIUtils.dpToPxi(50, getContext());
        mBackBtn.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx));
        // Back first gives onBack the chance to close a panel, overlay or crop view. This
        // controller is popped only when onBack declines.
        mBackBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (!onBack())
                    mParentController.getControllerStack().pop();
            }
        });
        mBackBtn.setId(View.generateViewId());
        addView(mBackBtn);

        Drawable colorizeIcon = IconFactory.getIconDrawable("menu/colorize", 0xffffffff);
        colorizeIcon.setBounds(0, 0, colorizeIcon.getIntrinsicWidth(), colorizeIcon.getIntrinsicHeight());

        Drawable videoEffectsIcon = IconFactory.getIconDrawable("menu/video_effects", 0xffffffff);
        videoEffectsIcon.setBounds(0, 0, colorizeIcon.getIntrinsicWidth(), colorizeIcon.getIntrinsicHeight());

        actionContainer = new RelativeLayout(getContext());
        actionContainer.setBackgroundColor(Color.TRANSPARENT);
        FrameLayout.LayoutParams actionContainerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        actionContainer.setLayoutParams(actionContainerLp);

        // Subclass hook whose view, when present, goes first into the top-right container.
        View extraButton = createExtraButton();
        if (extraButton != null) {
            actionContainer.addView(extraButton);
        }

        // Editing controls exist only outside read-only mode. In read-only mode mColorizeBtn and
        // mSpecialEffectBtn stay null, and the null checks elsewhere rely on that.
        if (!Application.get().isReadOnly())
        {
            Button colorizeBtn = new Button(getContext());
            colorizeBtn.setCompoundDrawables(colorizeIcon, null, null, null);
            colorizeBtn.setBackgroundColor(Color.TRANSPARENT);
            int size = (int)(density * 50);
            colorizeBtn.setLayoutParams(new RelativeLayout.LayoutParams(size, size));
            colorizeBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onColorize();
                }
            });
            // Fixed framework ids let the RelativeLayout rules and lookups refer to these buttons.
            colorizeBtn.setId(android.R.id.edit);
            actionContainer.addView(colorizeBtn);
            addView(actionContainer);
            mColorizeBtn = colorizeBtn;
            // Stays hidden until checkBW finds that the photo is black-and-white.
            mColorizeBtn.setVisibility(INVISIBLE);
            // The colorize tooltip is offered until the ColoredPicture preference, which
            // onColorize writes, is true.
            mShowColorizeTooltip = !Library.getDefaultUserPrefs().getBoolean("ColoredPicture", false);

            mSpecialEffectBtn = new ImageButton(getContext());
            mSpecialEffectBtn.setImageDrawable(videoEffectsIcon);
            mSpecialEffectBtn.setBackgroundColor(Color.TRANSPARENT);
            mSpecialEffectBtn.setLayoutParams(new FrameLayout.LayoutParams(sizePx, sizePx, Gravity.TOP | Gravity.CENTER_HORIZONTAL));
            mSpecialEffectBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSpecialEffectsButton();
                }
            });
            mSpecialEffectBtn.setId(android.R.id.button3);
            // Keeps the special-effects button hidden until a full-resolution bitmap exists.
            updateButtonsVisibility();

            // The button is created in every editable build but attached only when the app has
            // video effects.
            boolean shouldShowVideoEffects = (Application.get().appHasVideoEffects());
            if (shouldShowVideoEffects) {
                addView(mSpecialEffectBtn);
            }
        }
        else
        {
            mShowColorizeTooltip = false;
        }

        mToolbar = new ButtonsBar(getContext(), mWindowLayout.getNavigationHeight());
        toolbarAndFilters.addView(mToolbar);

        mMetadataBtn = new Button(getContext());
        mMetadataBtn.setBackgroundColor(Color.TRANSPARENT);
        mMetadataBtn.setGravity(Gravity.LEFT);
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        mMetadataBtn.setLayoutParams(flp);
        // The bottom margin lifts the metadata text above the navigation bar plus 56 dp for the
        // toolbar.
        flp.setMargins(0, 0, 0, mWindowLayout.getNavigationHeight() + UIUtils.dpToPxi(56, getContext()));
        addView(mMetadataBtn);

        // The lock state only changes the share icon. Tapping still goes through onShare, which
        // opens the account screen when sharing is locked.
        boolean lockShare = AccountView.checkLocks(AccountView.LockType.SHARE, getContext());
        // The share tooltip is offered until the SharedPicture preference is true.
        mShowShareTooltip = !Library.getDefaultUserPrefs().getBoolean("SharedPicture", false);

        if (!Application.get().isReadOnly())
        {
            mToolbar.addButtonToToolbar("menu/rotate").setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onRotate();
                }
            });

            View cropBtn;

            // Prints keep crop and share in the bottom toolbar. Negatives and slides add flip to
            // the toolbar and move share to the top-right container beside colorize.
            if (!(mIsNegative || mIsSlide))
            {
                cropBtn = mToolbar.addButtonToToolbar("menu/crop");
                mShareBtn = mToolbar.addButtonToToolbar("menu/share_photo_screen", lockShare);
            }
            else
            {
                mFlipBtn = mToolbar.addButtonToToolbar("menu/flip", false);
                mFlipBtn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        onFlip();
                    }
                });

                DrawableView shareView = DrawableView.createWithIcon(getContext(), "menu/share_photo_screen", Color.WHITE);
                // A locked share gets a composite icon: the share icon centred, with a small lock
                // badge at its top-left pulled 12 dp left and 7 dp up.
                if (lockShare)
                {
                    ((IconFactory.IconDrawable) shareView.getDrawable()).setScaleType(UIUtils.ScaleType.Center);
                    Drawable lockIcon = IconFactory.getIconDrawable("action/lock_album_small", StyleGuide.COLOR.PRIMARY);
                    ((IconFactory.IconDrawable) lockIcon).setScaleType(UIUtils.ScaleType.TopLeft);
                    CompositeDrawable lockShare2 = new CompositeDrawable(shareView.getDrawable(), lockIcon);
                    lockShare2.marginsForDrawable(lockIcon).set(-UIUtils.dpToPxi(12, getContext()), -UIUtils.dpToPxi(7, getContext()));
                    shareView.setDrawable(lockShare2);
                }
                int newSize = (int)(50 * density);
                RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(newSize, newSize);
                shareView.setLayoutParams(lp2);
                shareView.setId(View.generateViewId());
                // Share takes the right edge of the container, and colorize, when it exists, is
                // placed to its left.
                lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                if (mColorizeBtn != null) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mColorizeBtn.getLayoutParams();
                    lp.addRule(RelativeLayout.LEFT_OF, shareView.getId());
                }
                actionContainer.addView(shareView);
                mShareBtn = shareView;

                cropBtn = mToolbar.addButtonToToolbar("menu/crop");
            }

            cropBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCrop();
                }
            });

            // Overridable, so subclasses can change or omit the filter button.
            createFilterBtn();

            View moreBtn = mToolbar.addButtonToToolbar("menu/more");
            moreBtn.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onMore();
                }
            });
        }
        else
        {
            mShareBtn = mToolbar.addButtonToToolbar("menu/share_photo_screen", lockShare);
        }
        // Every branch above assigns mShareBtn, so it is non-null here.
        mShareBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShare();
            }
        });

        // The detector handles taps, long presses and flings. Pans, pinches, sideways swipes and
        // close swipes are tracked by hand in the touch listener below.
        mDetector = new GestureDetector(getContext(), this);

        // Each event goes to the detector first and then to the manual tracking. The listener
        // returns true so the whole gesture stays with this view.
        setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                mDetector.onTouchEvent(event);
                switch (event.getActionMasked())
                {
                    // Any finger lift ends the current gesture. The anchor and touch count are
                    // cleared, afterPanPinch decides whether to close, change photo, refit or
                    // snap, and only then is the swipe state reset. As a result, lifting one
                    // finger of a pinch turns the next move into a fresh one-finger pan.
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        mPinchInitialRect = null;
                        mNumberOfTouches = 0;
                        afterPanPinch();
                        mDoingCloseSwipe = false;
                        mCloseSwipePos = 0;
                        mNextPhotoAnimStage = 0;

                        break;

                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // While an animation, edit or pending post-processing is running, moves
                        // are swallowed so they cannot compete with it over mPhotoMatrix.
                        if (mAnimEndTime != 0 || mBusy || mPostProcessingTimer != null)
                            return true;

                        // A pinch needs two pointers and a gesture already under way. It ends the
                        // fitted state and cancels any swipe.
                        if (event.getPointerCount() == 2 && mNumberOfTouches >= 1)
                        {
                            mShowingFullImage = false;
                            mNextPhotoAnimStage = 0;
                            // When coming from a one-finger pan, the anchor is cleared so
                            // performPanPinch records a new one from both fingers instead of
                            // keeping the pan's synthetic second point.
                            if (mNumberOfTouches == 1)
                            {
                                mPinchInitialRect = null; // start two finger mode again
                            }

                            PointF p1 = new PointF(event.getX(0), event.getY(0));
                            PointF p2 = new PointF(event.getX(1), event.getY(1));
                            performPanPinch(p1, p2);

                            mNumberOfTouches = 2;
                        }

                        else if (event.getPointerCount() == 1 && mNumberOfTouches < 2)
                        {
                            // Pan
                            PointF p1 = new PointF(event.getX(0), event.getY(0));

                            // One-finger branch. It is skipped after a pinch until all fingers
                            // lift, and its first sample records the start point and clears the
                            // anchor and swipe state.
                            if (mNumberOfTouches == 0)
                            {
                                mPanInitialX = p1.x;
                                mPanInitialY = p1.y;
                                mPinchInitialRect = null;
                                mNextPhotoAnimStage = 0;
                            }

                            if (mShowingFullImage)
                            {
                                // If we're at full image, then check close swipe and next/prev photo panning
                                if (Math.abs(mNextPhotoAnimStage) < 0.01f && (p1.y - mPanInitialY > 20 * density || mDoingCloseSwipe))
                                {
                                    // Close swipe. It starts once the finger is more than 20 dp
                                    // below its start point with no sideways swipe in progress,
                                    // and it continues until release. X is pinned to the start so
                                    // the photo moves only vertically.
                                    p1.x = mPanInitialX;
                                    // A second point offset by the photo size gives
                                    // performPanPinch a fixed span, so the scale stays the same
                                    // and only translation changes. Plain panning below uses the
                                    // same approach.
                                    PointF p2 = new PointF(p1.x + mPhotoWidth,
                                            p1.y + mPhotoHeight);

                                    // Stored in dp so the threshold of 80 in afterPanPinch does
                                    // not depend on density. For example, 240 px down at density 3
                                    // gives 80.
                                    mCloseSwipePos = (p1.y - mPanInitialY) / density;
                                    mNextPhotoAnimStage = 0;
                                    performPanPinch(p1, p2);
                                    mDoingCloseSwipe = true;
                                }
                                // Y is pinned for the swipe check, so only horizontal motion
                                // counts below.
                                p1.y = mPanInitialY;

                                if (!mDoingCloseSwipe)
                                {
                                    // A sideways swipe begins after 10 dp in either direction and
                                    // then follows the finger: stage = (start − current) / view
                                    // width. Dragging left 540 px on a 1080 px view gives 0.5,
                                    // halfway to the next photo; dragging right gives a negative
                                    // stage. Once started, both tests set the same value.
                                    if (p1.x - mPanInitialX < -10 * density || mNextPhotoAnimStage != 0)
                                    {
                                        mNextPhotoAnimStage = (mPanInitialX - p1.x) / getWidth();
                                        postInvalidate();
                                    }
                                    if (p1.x - mPanInitialX > 10 * density || mNextPhotoAnimStage != 0)
                                    {
                                        mNextPhotoAnimStage = (mPanInitialX - p1.x) / getWidth();
                                        postInvalidate();
                                    }
                                }
                            }
                            else
                            {
                                // When zoomed in, one finger pans the photo using a fixed-span
                                // second point.
                                PointF p2 = new PointF(p1.x + mPhotoWidth,
                                        p1.y + mPhotoHeight);

                                performPanPinch(p1, p2);
                            }

                            mNumberOfTouches = 1;
                        }
                }

                return true;
            }
        });
    }

    /**
     * Opens the 3D entry of the special-effects description without a runnable. The popup
     * therefore has no try-out button and only presents the effect.
     */
    private void on3DPhoto() {
        try {
            String jsonData = AssetsUtils.loadJsonFromAssets(getContext(), "memos/special_effects.json");
            if (jsonData != null) {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject effect = jsonObject.getJSONObject("3D");
                openSpecialEffect(effect, null);
            }
        } catch (JSONException e) {
            // If the 3D entry is missing or malformed, the error is logged and nothing is shown.
            Log.w("ExtractedPhotoView", "Unable to open 3D photo : " + e.toString());
        }
    }

    /**
     * The runnable closes the speed dial and launches the live-portrait activity with the current
     * extracted file's path. openSpecialEffect decides whether it runs at once, from the popup, or
     * after a purchase.
     */
    private void onLivePortrait() {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getContext(), LivePortraitActivity.class);
                File extractedPhotoFile = new File(mAllPhotos.get(mPhotoIndex).getExtractedFile());
                // If the extracted file is not on disk, nothing starts and the speed dial stays
                // open.
                if (!extractedPhotoFile.exists()) {
                    Log.d("casey", "onFilters: doesn't have extracted file");
                } else {
                    String imagePath = mAllPhotos.get(mPhotoIndex).getExtractedFile();
                    intent.putExtra("imagePath", imagePath);
                    hideSpecialEffectSpeedDial();
                    getContext().startActivity(intent);
                }
            }
        };

        try {
            String jsonData = AssetsUtils.loadJsonFromAssets(getContext(), "memos/special_effects.json");
            if (jsonData != null) {
                JSONObject jsonObject = new JSONObject(jsonData);
                JSONObject effect = jsonObject.getJSONObject("LivePortrait");
                openSpecialEffect(effect, run);
            }
        } catch (JSONException e) {
            Log.w("ExtractedPhotoView", "Unable to open live portrait : " + e.toString());
        }
    }

    /**
     * Saving is gated twice. A SAVE lock sends the user to the account screen. Otherwise, without
     * the SAVE_FULL_RES lock the photo is saved at once, and with it a memo offers good quality
     * (saved now) or best quality (account screen).
     */
    private void onSave()
    {
        boolean showNeedsSync = AccountView.checkLocks(AccountView.LockType.SAVE, getContext());
        BaseMainActivity activity = (BaseMainActivity) mParentController.getActivity();

        if (showNeedsSync)
        {
            activity.gotoAccountController("CAMERAROLL", true);
            return;
        }

        if (!AccountView.checkLocks(AccountView.LockType.SAVE_FULL_RES, activity)) {
            QuadsSaver quadsSaver = new QuadsSaver(activity);
            quadsSaver.saveQuads(Arrays.asList(mAllPhotos.get(mPhotoIndex)));
        } else {
            // Memo layout in the app's JSON memo format. The handler below acts on the LOCAL and
            // LOCAL_BEST tags set on its buttons.
            String messageText = String.format("{ \"Scroll\" : [ { \"Type\" : \"BigSpace\" }, { \"Type\" : \"Icon\", \"Icon\" : \"main/save\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"Text\", \"Text\" : \"Choose one of these saving options\", \"Style\" : \"h3\" },{ \"Type\" : \"MidSpace\" },{ \"Type\" : \"ButtonsTable\", \"ExtraSideMargins\" : \"YES\", \"BorderColor\" : \"SEPARATOR\", \"Vertical\" : \"YES\", \"Buttons\" : [{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save in good quality\", \"Icon\" : \"item/good_quality\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"LOCAL\" },{ \"Type\" : \"Button\", \"ExtraHigh\" : \"YES\", \"IconColor\" : \"PRIMARY\", \"Text\" : \"Save in best quality\", \"Icon\" : \"item/best_quality\", \"Color\" : \"text_body\", \"BgColor\" : \"WHITE\", \"Style\" : \"item\", \"Tag\" : \"LOCAL_BEST\", \"Badge\" : \"action/lock_big\" } ] },{ \"Type\" : \"MidSpace\" }, { \"Type\" : \"Text\", \"Text\" : \"Close\", \"Style\" : \"f\", \"Tag\" : \"CANCEL\" },{ \"Type\" : \"BigSpace\" } ] }");
            new Handler();
            NataliTaliMemo memo = new NataliTaliMemo(activity, messageText, new NataliTaliMemo.OnActionListener() {
                @Override
                public void onAction(String action) {
                    // Every action, including Close, dismisses the dialog before anything else
                    // happens.
                    PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "SAVEQUALITY");
                    if (action.equalsIgnoreCase("LOCAL_BEST")) {
                        activity.gotoAccountController("SAVEBEST", true);
                    }
                    if (action.equalsIgnoreCase("LOCAL")) {
                        QuadsSaver quadsSaver = new QuadsSaver(activity);
                        quadsSaver.saveQuads(Arrays.asList(mAllPhotos.get(mPhotoIndex)));
                    }
                }
            });
            PopupMessageDialogFragment.showWithMemo(activity.getSupportFragmentManager(), memo, "SAVEQUALITY");
        }
    }

    /**
     * Opens the speed dial as an overlay on this view. Its close button is placed over the
     * special-effects button, then it scales in, and the two effect buttons slide to translationY
     * 0 one after another.
     */
    private void onSpecialEffectsButton() {
        int[] location = new int[2];
        mSpecialEffectBtn.getLocationInWindow(location);

        final ConstraintLayout overlay = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.special_effects_speeddial, this, false);
        FloatingActionButton closeButton = overlay.findViewById(R.id.close_button);
        FloatingActionButton livePortrait = overlay.findViewById(R.id.btn_live_portrait);
        FloatingActionButton video3D = overlay.findViewById(R.id.btn_3d);
        View txtLivePortrait = overlay.findViewById(R.id.txt_lp);
        View txt3D = overlay.findViewById(R.id.txt_3d);

        final AnimatorSet closeAnim = new AnimatorSet();
        closeAnim.playTogether(
                ObjectAnimator.ofFloat(closeButton, "alpha", new float[]{0, 1}),
                ObjectAnimator.ofFloat(closeButton, "scaleX", new float[]{0.2f, 1}),
                ObjectAnimator.ofFloat(closeButton, "scaleY", new float[]{0.2f, 1}));
        closeAnim.setDuration(200);

        final AnimatorSet livePortraitAnim = new AnimatorSet();
        livePortraitAnim.playTogether(
                ObjectAnimator.ofFloat(livePortrait, "translationY", new float[]{0}),
                ObjectAnimator.ofFloat(txtLivePortrait, "translationY", new float[]{0}));
        livePortraitAnim.setDuration(300);

        final AnimatorSet video3DAnim = new AnimatorSet();
        video3DAnim.playTogether(
                ObjectAnimator.ofFloat(video3D, "translationY", new float[]{0}),
                ObjectAnimator.ofFloat(txt3D, "translationY", new float[]{0}));
        video3DAnim.setDuration(300);

        AnimatorSet animations = new AnimatorSet();
        animations.playSequentially(closeAnim, livePortraitAnim, video3DAnim);
        closeButton.setImageDrawable(IconFactory.getIconDrawable("action/fab_close"));
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        // The button's window coordinates become margins inside the overlay. The top padding is
        // subtracted because the overlay sits inside this padded view.
        lp.leftMargin = location[0];
        lp.topMargin = location[1] - getPaddingTop();

        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSpecialEffectSpeedDial();
            }
        });
        // Tapping anywhere outside the buttons also closes the speed dial.
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSpecialEffectSpeedDial();
            }
        });

        livePortrait.setImageDrawable(IconFactory.getIconDrawable("action/fab_portrait", StyleGuide.COLOR.TITLE));
        livePortrait.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               onLivePortrait();
            }
        });

        video3D.setImageDrawable(IconFactory.getIconDrawable("action/fab_3d", StyleGuide.COLOR.TITLE));
        video3D.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                on3DPhoto();
            }
        });

        addView(overlay);
        animations.start();
    }

    /**
     * Shows an effect, or its promotion popup, from a description with Icon, Title and Subtitle
     * and optional Image and Video keys. It does nothing until the full-resolution bitmap has
     * loaded. With a runnable, no forced purchase and a recorded purchase event, the effect runs
     * straight away. Otherwise the popup's OK runs it when DID_ANIMATION_DOWNLOADED has never
     * occurred to the user, and shows the purchase dialog when it has or when a purchase is
     * forced.
     */
    private void openSpecialEffect(final JSONObject effect, @Nullable final Runnable openEffect) {
        if (mFullResPhoto == null) {
            return;
        }

        final BaseMainActivity activity = (BaseMainActivity) mParentController.getActivity();
        // Dismisses the popup before starting the effect. The same runnable is passed to the
        // purchase dialog.
        Runnable runEffect = new Runnable() {
            @Override
            public void run() {
                PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "SPECIAL_EFFECT");
                openEffect.run();
            }
        };

        if (!forcePurchase && openEffect!=null && CloudUploader.eventOccuredToUser("PURCHASE_EFFECT_PURCHASE_OK")) {
            runEffect.run();

        } else {

            try {
                HashMap<String, String> values = new HashMap<>();
                values.put("<ICON>", effect.getString("Icon"));
                values.put("<TITLE>", StringsLocalizer.localize(effect.getString("Title")));
                values.put("<SUBTITLE>", StringsLocalizer.Localize(effect.getString("Subtitle")));
                // The try-out button, tagged OK, is inserted only when there is an effect to run.
                // Without it, the template gets an empty string in that place.
                values.put("<BUTTON>", openEffect!=null ? "{ \"Type\" : \"ActionButton\", \"Text\" : \"Try it out\", \"Tag\" : \"OK\" }, { \"Type\" : \"MidSpace\" }," : "");

                String messageText = AssetsUtils.loadJsonFromAssets(getContext(), "memos/special_effect.json", values);
                NataliTaliMemo memo = new NataliTaliMemo(getContext(), messageText, new NataliTaliMemo.OnActionListener() {
                    @Override
                    public void onAction(String action) {
                        if (action.equalsIgnoreCase("CANCEL")) {
                            PopupMessageDialogFragment.dismiss(activity.getSupportFragmentManager(), "SPECIAL_EFFECT");

                        } else if (action.equalsIgnoreCase("OK")) {
                            if (forcePurchase) {
                                EventLogger.logEvent("PURCHASE_EFFECT_PURCHASE_TRANSACTION");
                                VideoEffectPurchaseDialog purchaseEffectDialog = new VideoEffectPurchaseDialog(runEffect);
                                purchaseEffectDialog.show(activity.getSupportFragmentManager(), "VIDEO_EFFECT_PURCHASE");
                            } else if (!CloudUploader.eventOccuredToUser("DID_ANIMATION_DOWNLOADED")) {
                                runEffect.run();
                            } else {
                                EventLogger.logEvent("PURCHASE_EFFECT_PURCHASE_TRANSACTION");
                                VideoEffectPurchaseDialog purchaseEffectDialog = new VideoEffectPurchaseDialog(runEffect);
                                purchaseEffectDialog.show(activity.getSupportFragmentManager(), "VIDEO_EFFECT_PURCHASE");
                            }
                        }
                    }
                });

                // The memo reserves a view tagged VIDEO, and a looping preview video is placed
                // inside it.
                ViewGroup videoVWrapper = (ViewGroup) memo.findInnerViewWithTag("VIDEO");
                ConstraintLayout videoLayout = (ConstraintLayout) LayoutInflater.from(getContext()).inflate(R.layout.video_with_foreground, null);
                FrameLayout wrapFrame = videoLayout.findViewById(R.id.frame_with_video);
                final VideoView videoV = wrapFrame.findViewById(R.id.video_inside_frame);
                final FrameLayout overlay = wrapFrame.findViewById(R.id.overlay);

                // With an Image key, that drawable becomes a foreground frame over the video, with
                // padding in raw pixels chosen by density bucket: below high, below extra-high, or
                // above. Without one, a standard frame background and small uniform spacing are
                // used.
                String forgroundName = effect.optString("Image");
                if (!TextUtils.isEmpty(forgroundName)) {
                    wrapFrame.setForeground(ContextCompat.getDrawable(getContext(), AssetsUtils.getDrawableIdFromName(forgroundName)));
                    int densityDpi = getResources().getDisplayMetrics().densityDpi;
                    if (densityDpi < DisplayMetrics.DENSITY_HIGH) {
                        wrapFrame.setPadding(40, 5, 40, 35);
                        Log.d("casey", "openSpecialEffect: medium");
                    } else if (densityDpi < DisplayMetrics.DENSITY_XHIGH) {
                        wrapFrame.setPadding(80, 10, 80, 70);
                        Log.d("casey", "openSpecialEffect: xhigh");
                    } else {
                        wrapFrame.setPadding(120, 20, 120, 100);
                        Log.d("casey", "openSpecialEffect: xxhigh");
                    }
                } else {
                    wrapFrame.setBackgroundResource(R.drawable.video_frame);
                    int space = (int) getResources().getDimension(R.dimen.space_small);
                    wrapFrame.setPadding(space, space, space, space);
                }
                videoVWrapper.addView(videoLayout);

                // The raw resource named by the Video key is played through an android.resource
                // URI built from the package name and resource id.
                int videoResource = AssetsUtils.getRawIdFromName(effect.optString("Video"));
                videoV.setVideoURI(Uri.parse("android.resource://" + getContext().getPackageName() + "/" + videoResource));
                videoV.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // Loops once prepared. start() is also called directly below.
                        mp.setLooping(true);
                        mp.start();
                    }
                });
                videoV.start();

                // Just before dismissal, the overlay inside the video frame is made visible so it
                // covers the video as the popup closes.
                PopupMessageDialogFragment.showWithMemo(activity.getSupportFragmentManager(), memo, "SPECIAL_EFFECT")
                        .setOnPreDismissListener(new Runnable() {
                    @Override
                    public void run() {
                        overlay.setVisibility(View.VISIBLE);
                    }
                });
                EventLogger.logEvent("PHOTO_EFFECTS_SHOW_POPUP_DID");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Re-reads every entry of the shot's quads file, puts originalQuad back at its inner index,
     * and writes the file through the two-argument overload. showError calls it from a worker
     * thread.
     */
    private void saveQuadTofile(AnnotatedQuad originalQuad) {
        if (originalQuad == null) {
            return;
        }
        String quadsFile = originalQuad.getQuadFile();
        List<AnnotatedQuad> quads = new ArrayList<>();
        AnnotatedQuad.quadsFromFile(new File(quadsFile), quads, null);
        quads.set(originalQuad.getInnerPhotoIndex(), originalQuad);
        saveQuadTofile(originalQuad, quads);
    }

    /**
     * The caller supplies the full list. This also replaces the entry at mPhotoIndex in mAllPhotos
     * before writing the file.
     */
    private void saveQuadTofile(AnnotatedQuad originalQuad, List<AnnotatedQuad> quads) {
        if (originalQuad == null) {
            return;
        }
        String quadsFile = originalQuad.getQuadFile();
        mAllPhotos.set(mPhotoIndex, originalQuad);
        AnnotatedQuad.saveQuadsToFile(new File(quadsFile), quads);
    }

    /**
     * The special-effects button is visible only when a full-resolution bitmap is loaded and the
     * controls are not hidden.
     */
    private void updateButtonsVisibility() {
        if (mSpecialEffectBtn != null) {
            mSpecialEffectBtn.setVisibility(mFullResPhoto == null || mGuiIsHidden ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Post-processing failure. On a worker thread, the pre-edit quad is written back and its album
     * passed to Album.fixAlbum with the negative and just-one shooting flags. Then, on the main
     * thread, the progress overlay is removed, the current thumbnail is reloaded without a view
     * event, the photo is refitted and a generic error is shown. A null original skips the file
     * work but still resets the display.
     */
    @Override
    public void showError(final AnnotatedQuad originalQuad) {

        final Handler handler = new Handler(Looper.getMainLooper());
        Thread saveOriginalQuadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (originalQuad != null) {
                    saveQuadTofile(originalQuad);
                    Application app = Application.get();
                    Album.fixAlbum(app, originalQuad.getAlbumFile(),
                            Application.get().getResources().getBoolean(R.bool.shootingNegative),
                            Application.get().getResources().getBoolean(R.bool.shootingJustOne),  null);
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setOverlayView(null);
                        loadPhoto(false);
                        zoomToImage(0, 0, false);
                        QuadPostProcessor.showGenericError(getContext());
                    }
                });
            }
        });
        saveOriginalQuadThread.start();
    }

    /**
     * Starts the same animation a committed left swipe uses: the stage goes from 0.01 to 1 over
     * 200 ms, so when it ends dispatchDraw moves to the next entry of mAllPhotos if there is one.
     * The 0.01 start value is what marks it as a swipe animation.
     */
    @Override
    public void onColorizationDone() {
        mAnimStartTime = System.currentTimeMillis();
        mAnimEndTime = mAnimStartTime + 200;
        mAnimStartNextPhotoVal = 0.01f;
        mAnimEndNextPhotoVal = 1;
        postInvalidate();
    }

    /**
     * Records in the preferences that colorizing was used, which stops the colorize tooltip for
     * good. It then hands the list and index to the colorization controller, which reports back
     * through onColorizationDone.
     */
    void onColorize()
    {
        if (mBusy)
            return;

        clearToolTip();
        Library.getDefaultUserPrefs().put("ColoredPicture", true);
        Library.getDefaultUserPrefs().flush();
        mShowColorizeTooltip = false;

        ColorizationController colorizer = new ColorizationController(mParentController.getActivity(), this);
        colorizer.colorizeImage(mAllPhotos, mPhotoIndex);
    }

    /**
     * Opens the crop editor over the photo. It needs the original shot and its thumbnail on disk;
     * if they are missing, loadShotIfNeeded downloads them and calls onCrop again once both exist.
     */
    void onCrop()
    {
        if (mBusy || mPostProcessingTimer != null)
            return;

        clearToolTip();

        // The second guard also refuses while the crop view is already attached or an animation is
        // running.
        if (mScannedPhotoView.getParent() != null || mBusy || mAnimEndTime != 0)
            return;

        if (!loadShotIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                onCrop();
            }
        }))
            return;

        try
        {
            final AnnotatedQuad originalQuad = mAllPhotos.get(mPhotoIndex);
            final String oldExtractedName = mAllPhotos.get(mPhotoIndex).getExtractedFile();
            String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
            int innerPhotoIndex = mAllPhotos.get(mPhotoIndex).getInnerPhotoIndex();

            // The editor's height is the view height minus the toolbar and the navigation bar.
            mScannedPhotoView.setShot(shotFilename, innerPhotoIndex, innerPhotoIndex, getHeight() - mToolbar.getHeight() - mWindowLayout.getNavigationHeight(), null, null);
            addView(mScannedPhotoView);
            postInvalidate();

            mMetadataBtn.setVisibility(INVISIBLE);
            mScannedPhotoView.setEditDoneListener(new ScannedPhotoView.OnEditDoneListener()
            {
                @Override
                public void afterQuadEditDone(boolean success, boolean allFaded)
                {
                    if (success)
                    {
                        // Clearing the matrix makes the next draw fit the new bitmap, whose size
                        // may differ after cropping.
                        mPhotoMatrix = null;
                        AnnotatedQuad newQuad = mScannedPhotoView.getEditedQuad();
                        mAllPhotos.set(mPhotoIndex, newQuad);
                        replacePhoto(mScannedPhotoView.resaveExtractedPhoto());

                        // With post-processing, the processor gets both the new quad and the
                        // pre-crop quad, so showError can restore the original. Without it, the
                        // old extracted files are deleted if cropping produced a different file
                        // name.
                        if (mQuadPostProcessor != null){
                            mQuadPostProcessor.processQuad(mAllPhotos.get(mPhotoIndex), originalQuad, false);
                        } else {
                            if (!mAllPhotos.get(mPhotoIndex).getExtractedFile().equalsIgnoreCase(oldExtractedName))
                            {
                                deleteOldQuad(oldExtractedName);
                            }
                        }
                    }
                    // Runs after both success and cancel: the metadata text comes back and the
                    // crop view is removed on the next draw.
                    mMetadataBtn.setVisibility(VISIBLE);
                    mNeedToRemoveScannedPhotoView = true;
                    postInvalidate();
                }
            });
        }
        catch (Exception e)
        {
            Log.d("jordan", e.toString());
        }
    }

    /**
     * Hands the original shot's path to the controller directly beneath this one in the stack, but
     * only if it is an album controller. Errors are logged.
     */
    void onEditOrOriginalShot()
    {
        if (mScannedPhotoView.getParent() != null || mBusy || mAnimEndTime != 0)
            return;

        try
        {
            EventLogger.logEvent("PHOTO_VIEW_AND_EDIT_ORIGINAL_SHOTS");
            ControllerStack stack = mParentController.getControllerStack();
            Controller baseAlbum = stack.getController(stack.size() - 2);
            if (baseAlbum instanceof BaseAlbumController)
            {
                String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();

                ((BaseAlbumController) baseAlbum).onEditOriginals(shotFilename);
            }
        }
        catch (Exception e)
        {
            Log.d("jordan", e.toString());
        }
    }

    /**
     * Refits the photo and slides a filter panel up from the bottom. mBusy stays set until the
     * slide-in ends, and a non-null mFiltersPanel tells onBack the panel is open.
     */
    void onFilters()
    {
        if (mBusy)
            return;
        clearToolTip();

        if (mScannedPhotoView.getParent() != null || mBusy || mAnimEndTime != 0)
            return;
        zoomToImage(200, 0, false);
        mBusy = true;

        final LinearLayout wrapPanel = new LinearLayout(getContext());
        wrapPanel.setOrientation(LinearLayout.VERTICAL);
        addView(wrapPanel);
        wrapPanel.setGravity(Gravity.BOTTOM);
        wrapPanel.setClickable(true);

        boolean checkLock = AccountView.checkLocks(AccountView.LockType.FILTERS, getContext());
        double density = getResources().getDisplayMetrics().density;
        // Panel height is the navigation bar plus 110 dp; the bottom padding added below keeps the
        // previews above the navigation bar.
        int height = (int) (mWindowLayout.getNavigationHeight() + (110 * density));

        // In negative mode, shots whose file name ends in .1.jpg through .9.jpg are previewed as
        // positives. Any error during the check leaves the negative setting unchanged.
        boolean isNegative = mIsNegative;
        if (isNegative)
        {
            try
            {
                String filename = mAllPhotos.get(mPhotoIndex).getShotFile().getName();
                for (int i = 1 ; i < 10; i++)
                {
                    String filter = String.format(".%d.jpg", i);
                    if (filename.toLowerCase().endsWith(filter))
                        isNegative = false;
                }
            }
            catch (Exception e)
            {
            }
        }

        FiltersPreviewsView filtView = new FiltersPreviewsView(getContext(), mAllPhotos.get(mPhotoIndex), checkLock,
                isNegative, mCloudUploader, new FiltersPreviewsView.Listener()
        {
            @Override
            public void onNewFilter(ColorAdjuster newFilter, boolean needToUpgrade)
            {
                // A filter that needs an upgrade opens the account screen only when the ADD_ALBUM
                // lock is set; otherwise the tap has no effect. Other filters are applied at once.
                if (needToUpgrade)
                {
                    if (AccountView.checkLocks(AccountView.LockType.ADD_ALBUM, getContext()))
                    {
                        ((BaseMainActivity) getContext()).gotoAccountController("FILTERS", true);
                        return;
                    }
                }
                else
                {
                    onApplyFilter(newFilter);
                }
            }
        });
        filtView.setPadding(0, 0, 0, mWindowLayout.getNavigationHeight());
        filtView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        wrapPanel.addView(filtView);

        // The panel starts one panel height below its final position and slides to 0 in 200 ms.
        filtView.setTranslationY(height);
        filtView.animate().setDuration(200).translationY(0).withEndAction(new Runnable()
        {
            @Override
            public void run()
            {
                mBusy = false;
            }
        });

        mMetadataBtn.setVisibility(INVISIBLE);
        mFiltersPanel = filtView;
        EventLogger.logEvent("SHOW_FILTERS");
    }

    /**
     * Flip is a rotation by 0 degrees with the mirror flag set.
     */
    void onFlip()
    {
        EventLogger.logEvent("FLIP_PHOTO");
        doRotate(0, true);
    }

    /**
     * Shows the bottom menu built from the single_photo_menu template, with a lock badge on share
     * when sharing is locked. The CONSUME action consumes the video account purchase and forces
     * the purchase dialog for later effects. Every other action goes to performMenuAction.
     */
    void onMore()
    {
        if (mBusy)
            return;
        clearToolTip();

        if (mScannedPhotoView.getParent() != null || mBusy || mAnimEndTime != 0)
            return;

        boolean lockShare = AccountView.checkLocks(AccountView.LockType.SHARE, getContext());
        String lockSyntax = (lockShare ? ", \"Badge\" : \"action/lock_big\"" : "");

        HashMap<String, String> values = new HashMap<>();
        values.put("<SHARE_BADGE>", lockSyntax);
        values.put("<CONSUME>", "");
        String messageText = AssetsUtils.loadJsonFromAssets(getContext(), "memos/single_photo_menu.json", values);

        NataliTaliMemo memo = new NataliTaliMemo(getContext(), messageText, new NataliTaliMemo.OnActionListener()
        {
            @Override
            public void onAction(final String action)
            {
                if (action.equalsIgnoreCase("CONSUME")) {
                    Log.w("RILEY", "Consuming purchases");
                    final DordanorBillingProxy proxy = new DordanorBillingProxy(new DordanorBillingProxy.DordanorBillingCallback() {
                        @Override
                        public void onSkuDetailsLoaded() {

                        }

                        @Override
                        public void handlePurchase(Purchase purchase) {

                        }

                        @Override
                        public void onPurchaseFailed(int responseCode) {

                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {

                        }
                    });

                    // Polls the billing proxy once a second until it is ready, then consumes the
                    // purchase and sets forcePurchase. There is no limit on the number of polls.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (proxy.isReady()) {
                                proxy.consumePurchaseSku("android_video_account");
                                forcePurchase = true;

                            } else {
                                postDelayed(this, 1000);
                            }
                        }
                    }, 1000);

                } else {
                    performMenuAction(action);
                }
            }
        });
        EventLogger.logEvent("PHOTO_TAP_MENU");
        PopupMessageController.showFromBottom(((BaseActivity) getContext()), memo);
    }

    /**
     * Loads the current entry's extracted file as the new drawn and full-resolution bitmap and
     * refits it. Load failures are ignored, but mBusy and the timer are cleared in every case so
     * the view accepts input again.
     */
    @Override
    public void onPostProcessingCompleted(boolean success) {
        try
        {
            String shotFilename = mAllPhotos.get(mPhotoIndex).getExtractedFile();
            Bitmap newBm = Algo.loadBitmap(new File(shotFilename));
            replacePhoto(newBm);
            zoomToImage(0, 0, false);
        } catch (Exception e)
        {

        }

        mBusy = false;
        mPostProcessingTimer = null;
    }

    /**
     * Quarter turn: doRotate adds 90 to the stored rotation and previews it with a -90 fit.
     */
    void onRotate()
    {
        EventLogger.logEvent("ROTATE_PHOTO", new Object[0]);
        doRotate(90, false);
    }

    /**
     * Opens share selection for the current photo. An Album is built over all loaded photos,
     * rooted at the shot's folder, with only the current index selected. A SHARE lock opens the
     * account screen instead. Sharing also ends the share tooltip.
     */
    void onShare()
    {
        if (mBusy)
            return;
        clearToolTip();

        BaseMainActivity baseActivity = (BaseMainActivity) getContext();

        if (AccountView.checkLocks(AccountView.LockType.SHARE, baseActivity))
        {
            ((BaseMainActivity) getContext()).gotoAccountController("SHARE", true);
            return;
        }

        EventLogger.logEvent("PHOTO_TAP_SHARE");
        String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
        Album album = new Album(mAllPhotos, new File(shotFilename).getParentFile(), false);
        ShareSelectionController shareController = new ShareSelectionController(baseActivity, album);
        List<Integer> photoIndices = new LinkedList<>();
        photoIndices.add(mPhotoIndex);
        shareController.setQuads(album.getQuads(), photoIndices);

        mParentController.getControllerStack().push(shareController, mParentController.getControllerStack().fadeSlideBottomTransition());

        ShareUtils.saveSharedOnPrefs();
        mShowShareTooltip = false;
    }

    /**
     * Handles back in priority order: consumed while post-processing or an overlay is up; closes
     * the filter panel with a slide down; closes the speed dial; lets the crop view handle it, or
     * else removes that view on the next draw; consumed while busy. It returns false only when
     * none of these applies, and the back button then pops the controller.
     */
    public boolean onBack()
    {
        if (mPostProcessingTimer != null || mOverlayView != null)
        {
            return true;
        }
        else if (mFiltersPanel != null)
        {
            // The panel's wrapper is detached when the slide ends, and the same end action clears
            // mBusy.
            mFiltersPanel.animate().setDuration(200).translationY(mFiltersPanel.getHeight())
                    .withEndAction(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            removeView((View) mFiltersPanel.getParent());
                            mMetadataBtn.setVisibility(VISIBLE);
                            mFiltersPanel = null;
                            mBusy = false;
                        }
                    });

            return true;
        }
        else if (hideSpecialEffectSpeedDial()) {
            return true;
        }
        else if (mScannedPhotoView.getParent() != null)
        {
            if (mScannedPhotoView.onBack())
                return true;

            mNeedToRemoveScannedPhotoView = true;
            postInvalidate();
            return true;
        }
        else if (mBusy)
        {
            return true;
        }

        return false;
    }

    public int getPhotoIndex()
    {
        return mPhotoIndex;
    }

    /**
     * Supplies the list and starts display. It must come before the first draw, because
     * dispatchDraw draws nothing until loadPhoto has produced mPhoto. A non-null blowFrom is the
     * screen rect the photo grows from. The toolbar rises 60 dp and fades in, and the back button
     * fades in, both over 200 ms.
     */
    public void setPhotos(List<AnnotatedQuad> photos, int index, RectF blowFrom, String albumDate)
    {
        // The synchronized wrapper serialises single calls from the worker threads. A null list is
        // stored as null.
        if (photos != null)
            mAllPhotos = Collections.synchronizedList(photos);
        else
            mAllPhotos = photos;
        mPhotoIndex = index;
        mBlowFrom = blowFrom;
        mAlbumDate = albumDate;
        float density = getResources().getDisplayMetrics().density;
        mToolbar.setTranslationY((int)(density * 60));
        mToolbar.setAlpha(0);
        mToolbar.animate().translationY(0).alpha(1).setDuration(200).start();

        mBackBtn.setAlpha(0);
        mBackBtn.animate().alpha(1).setDuration(200).start();

        loadPhoto();

        invalidate();
    }

    public boolean needToReloadAlbum()
    {
        return mNeedToReloadAlbum;
    }

    public void recropAllPhotos()
    {
        if (mScannedPhotoView != null)
            mScannedPhotoView.recropAllPhotos();
    }

    /**
     * Only sets the flag that ends the loader thread's loop and makes any pending hand-off recycle
     * its bitmap.
     */
    public void recycleAll()
    {
        mIsZombie = true;
    }

    /**
     * Deletes the current photo. Its entry is removed from the shot's quads file, its extracted
     * files are deleted, and it leaves mAllPhotos; a swipe animation then shows the photo that
     * took its place. A failure is logged and leaves the list as it was at that point.
     */
    void actualDelete()
    {
        try
        {
            String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
            String shotFilenameName = shotFilename;
            int innerPhotoIndex = mAllPhotos.get(mPhotoIndex).getInnerPhotoIndex();

            // The quads file sits next to the shot, with _quads.txt in place of .jpg.
            shotFilename = shotFilename.replaceAll(".jpg", "_quads.txt");
            List<AnnotatedQuad> quads = new ArrayList<>();
            AnnotatedQuad.quadsFromFile(new File(shotFilename), quads, null);
            quads.remove(innerPhotoIndex);
            AnnotatedQuad.saveQuadsToFile(new File(shotFilename), quads);

            String photoFilename = mAllPhotos.get(mPhotoIndex).getExtractedFile();
            deleteOldQuad(photoFilename);

            boolean isLast = (mPhotoIndex == (mAllPhotos.size() - 1));

            mAllPhotos.remove(mPhotoIndex);
            // Entries from the same shot that came after the removed one move down one inner
            // index, matching the shortened file. Removing inner index 1 from entries 0, 1, 2
            // turns the former 2 into 1.
            for (int i = 0; i < mAllPhotos.size(); i++)
            {
                String sf = mAllPhotos.get(i).getShotFile().getAbsolutePath();
                int ii = mAllPhotos.get(i).getInnerPhotoIndex();
                if (!sf.equalsIgnoreCase(shotFilenameName))
                    continue;
                if (ii > innerPhotoIndex)
                {
                    mAllPhotos.get(i).setInnerPhotoIndex(ii - 1);
                }
            }

            // The index is set so the end of the swipe lands correctly. Deleting B at 1 from [A,
            // B, C] leaves [A, C] with index 0, and the +1 swipe moves to 1, showing C. Deleting
            // C, the last, leaves index 2, and the −1 swipe moves to 1, showing B.
            if (!isLast)
                mPhotoIndex--;

            mAnimStartTime = System.currentTimeMillis();
            mAnimEndTime = mAnimStartTime + mStdAnimTime;
            mAnimStartNextPhotoVal = !isLast ? 0.01f : -0.01f;
            mAnimEndNextPhotoVal = !isLast ? +1 : -1;
            mNextPhotoAnimStage = 0;

            PopupMessageController.showAutoDisappearingMessage((BaseMainActivity) getContext(), "main/done", "Deleted");
            EventLogger.logEvent("DELETE_EXTRACTED");
            postInvalidate();

            // With no photos left, this viewer and the controller below it are popped.
            if (mAllPhotos.size() == 0)
            {
                ControllerStack stack = mParentController.getControllerStack();
                stack.popN(2, mParentController.getControllerStack().fadeSlideBottomTransition());
            }
        }
        catch (Exception e)
        {
            Log.d("jordan", e.toString());
        }
    }

    /**
     * Settles the photo after a finger lifts. A close swipe past 80 dp closes the viewer; a
     * shorter one refits. A sideways swipe animates on: above 0.3 to the next photo, below −0.3 to
     * the previous, otherwise back to 0. Finally, a photo smaller than the frame in both
     * directions is refitted; otherwise it is snapped back within bounds.
     */
    protected void afterPanPinch()
    {
        if (mBusy || mPostProcessingTimer != null)
            return;

        if (mDoingCloseSwipe)
        {
            if (mCloseSwipePos > 80)
            {
                // All swipe animation state is cleared before popping, so dispatchDraw does not
                // change the index during the close.
                mNextPhotoAnimStage = 0;
                mAnimEndTime = 0;
                mAnimEndNextPhotoVal = 0;
                mAnimStartNextPhotoVal = 0;
                mParentController.getControllerStack().pop();
            }
            else
            {
                zoomToImage(200, 0, false);
            }

            return;
        }

        if (mNextPhotoAnimStage != 0)
        {
            mAnimStartTime = System.currentTimeMillis();
            mAnimEndTime = mAnimStartTime + mStdAnimTime;
            mAnimStartNextPhotoVal = mNextPhotoAnimStage;

            if (mNextPhotoAnimStage > 0.3f)
                mAnimEndNextPhotoVal = +1;
            else if (mNextPhotoAnimStage < -0.3f)
                mAnimEndNextPhotoVal = -1;
            else
                mAnimEndNextPhotoVal = 0;

            postInvalidate();
        }

        if (needToZoomOut())
            zoomToImage(200, 0, false);
        else
            snapToBounds();
    }

    /**
     * Shows a tooltip on view unless the view is null, the controls are hidden or another tooltip
     * is already showing. The completion runnable clears mShowingToolTip. Returns whether a
     * tooltip was shown.
     */
    protected boolean animateToolTip(View view, ArrowOrientation orientation, String text)
    {
        if (view == null || mGuiIsHidden || mShowingToolTip != null)
            return false;

        mShowingToolTip = UIUtils.animateToolTip(view, orientation, text, new Runnable()
        {
            @Override
            public void run()
            {
                mShowingToolTip = null;
            }
        });
        return mShowingToolTip != null;
    }

    /**
     * isBW comes from AutoDetectBW, with 1 meaning black-and-white; read-only mode passes 0, so
     * only share is considered. A flag is cleared only when its tooltip actually shows. Because
     * only one tooltip shows at a time, when colorize's appears, share's is refused and tried
     * again on a later call.
     */
    protected void animateTooltip(int isBW)
    {
        if (isBW == 1 && mShowColorizeTooltip)
        {
            View v = mColorizeBtn;
            if (animateToolTip(v, ArrowOrientation.TOP, StringsLocalizer.localize("Colorize this photo")))
            {
                mShowColorizeTooltip = false;
            }
        }

        if (mShowShareTooltip)
        {
            // The arrow points up when share is in the top container (negative or slide mode) and
            // down when it is in the bottom toolbar.
            if (animateToolTip(mShareBtn, (mIsNegative || mIsSlide ? ArrowOrientation.TOP : ArrowOrientation.BOTTOM), StringsLocalizer.localize("Share this photo")))
            {
                mShowShareTooltip = false;
            }
        }
    }

    /**
     * Maps p through m in place.
     */
    protected void applyTransformToPoint(Matrix m, PointF p)
    {
        float pp[] = { p.x, p.y };
        m.mapPoints(pp);
        p.x = pp[0];
        p.y = pp[1];
    }

    /**
     * Decides colorize visibility and the tooltips for photo. In read-only mode there is no
     * colorize button, so only the tooltip step runs, after 200 ms. Otherwise detection runs on a
     * new thread and its result is applied on the main thread; an exception leaves the button
     * unchanged.
     */
    protected void checkBW(final Bitmap photo)
    {
        if (Application.get().isReadOnly())
        {
            mMainThreadHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    animateTooltip(0);
                }
            }, 200);
            return;
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    final int isBW = AutoDetectBW.detectIsBW(photo);

                    mMainThreadHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            mColorizeBtn.setVisibility(isBW == 1 ? Button.VISIBLE : Button.INVISIBLE);
                            if (isBW == 1)
                                EventLogger.logEvent("COLORIZE_SHOW_ICON");

                            animateTooltip(isBW);
                        }
                    });
                }
                catch (Exception e)
                {

                }
            }
        }).start();
    }

    /**
     * Dismisses any tooltip without re-evaluating.
     */
    protected void clearToolTip()
    {
        clearToolTip(false);
    }

    /**
     * Dismissal is posted to the main thread and checked again there, since another post may
     * already have cleared the tooltip. With reAnimate, checkBW runs for the current photo after
     * the dismissal, or at once if no tooltip is showing. loadPhoto uses this to re-evaluate the
     * tooltips for each photo.
     */
    protected void clearToolTip(final boolean reAnimate)
    {
        if (mShowingToolTip != null)
        {
            mMainThreadHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (mShowingToolTip != null)
                        {
                            mShowingToolTip.dismiss();
                            mShowingToolTip = null;
                            if (reAnimate)
                            {
                                checkBW(mPhoto);
                            }
                        }
                    }
                    catch (Exception e) {}
                }
            });
        }
        else if (reAnimate)
        {
            checkBW(mPhoto);
        }

    }

    /**
     * Subclass hook for one extra view in the top-right container; null adds nothing.
     */
    @Nullable
    protected View createExtraButton() {
        return null;
    }

    protected void createFilterBtn() {
        View filterBtn = mToolbar.addButtonToToolbar("menu/filter");
        filterBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onFilters();
            }
        });
    }

    /**
     * Starts, at most once per view, the background thread that provides a full-resolution bitmap
     * for the current photo. The thread idles while mFullResPhoto is set; loadPhoto clears it on
     * every photo change. Then it downloads the extracted file if needed, decodes it, scales it
     * under mMaxSizeForFullRes and hands it to the main thread. The loop ends when mIsZombie is
     * set or the current entry cannot be read.
     */
    void createReloadingThread()
    {
        if (mLoadFullResThread != null)
            return;

        mLoadFullResThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                while (!mIsZombie)
                {
                    // Polls every 100 ms rather than waiting on a signal.
                    try
                    {
                        while (mFullResPhoto != null && !mIsZombie)
                            Thread.sleep(100);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    if (mIsZombie)
                        break;

                    String f;
                    try
                    {
                        // Any exception while reading the entry, such as a null list or an
                        // out-of-range index, ends the thread for good.
                        f = mAllPhotos.get(mPhotoIndex).getExtractedFile();
                    }
                    catch (Exception e)
                    {
                        Log.d("jordan", e.toString());
                        break;
                    }

                    // While the file is missing, a download is requested on each pass, 100 ms
                    // apart, until it appears; button visibility is refreshed each time.
                    if (!new File(f).exists()) {
                        post(new Runnable()
                        {
                            public void run()
                            {
                                updateButtonsVisibility();
                            }
                        });
                        mCloudUploader.downloadFile(f, null, false, null);
                        try
                        {
                            Thread.sleep(100);
                        }
                        catch (Exception e)
                        {
                        }

                        continue;
                    }

                    Log.d("jordan", "before decode");
                    // The index is captured before decoding so the hand-off can tell whether the
                    // user has moved on.
                    final int loadedIndex = mPhotoIndex;
                    Bitmap loadedBitmap = null;
                    try
                    {
                        loadedBitmap = Algo.loadBitmap(new File(f));
                    }
                    catch (Exception | OutOfMemoryError e)
                    {
                        EventLogger.logEvent("FAIL_LOAD_PHOTO");
                    }

                    // Decode failures, including running out of memory, are retried every 250 ms.
                    if (loadedBitmap == null)
                    {
                        try
                        {
                            Thread.sleep(250);
                        }
                        catch (Exception e)
                        {
                        }

                        continue;
                    }

                    float factor = 1;
                    // Shrinks the size in 1% steps until width × height fits the cap. A 6000×4000
                    // photo (24,000,000 px) against the 5 × 2^20 cap takes about 76 steps,
                    // reaching factor ≈ 0.466 and roughly 2797×1865; under the 24 × 2^20 cap it
                    // already fits.
                    while ((int)(loadedBitmap.getWidth() * factor) * (int)(loadedBitmap.getHeight() * factor) > mMaxSizeForFullRes)
                    {
                        factor *= 0.99f;
                    }
                    if (factor < 0.99f)
                    {
                        // A filtered, scaled copy replaces the decoded bitmap.
                        loadedBitmap = Bitmap.createScaledBitmap(loadedBitmap, (int)(loadedBitmap.getWidth() * factor), (int)(loadedBitmap.getHeight() * factor), true);
                        Log.d("jordan", String.format("resize: %.2f %dx%d", factor, loadedBitmap.getWidth(), loadedBitmap.getHeight()));
                    }

                    mDone = false;
                    Log.d("jordan", "after decode");

                    // During the blow-up, the hand-off is delayed by 200 ms, the standard
                    // animation length. dispatchDraw also waits for animations to end before
                    // swapping.
                    if (mDoingBlowAnim)
                    {
                        try
                        {
                            Thread.sleep(200);
                        }
                        catch (Exception e)
                        {
                        }
                    }

                    final Bitmap theBitmap = loadedBitmap;
                    mMainThreadHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Handoff on the main thread. The bitmap is dropped if the view is
                            // shutting down, the index has changed, a shrink is running or an
                            // edited bitmap has already been put in place.
                            if (mIsZombie || mPhotoIndex != loadedIndex ||
                                                mDoingShrinkAnim || mFullResPhoto != null)
                            {
                                // Nothing else holds a dropped bitmap, so it is recycled here.
                                theBitmap.recycle();
                            }
                            else
                            {
                                Log.d("jordan", "before recycle");
                                // This is actually not a good idea. Someone might be drawing this photo
                                if (mFullResPhoto != null)
                                    mFullResPhoto.recycle();
                                mFullResPhoto = theBitmap;

                                updateButtonsVisibility();
                                postInvalidate();
                            }

                            // Set on both paths so the loader always resumes.
                            mDone = true;
                        }
                    });

                    try
                    {
                        // Waits for the main thread to take or drop the bitmap before looping
                        // back.
                        while (!mDone)
                        {
                            Thread.sleep(100);
                        }
                    }
                    catch (InterruptedException e)
                    {
                    }
                }

                Log.d("jordan", "loader thread finished");
            }
        });
        mLoadFullResThread.setName("FullResThread");
        mLoadFullResThread.start();
    }

    /**
     * Deletes every file the application lists for this extracted file name. A failure is logged,
     * and the caller carries on.
     */
    void deleteOldQuad(String theQuadFile)
    {
        try
        {
            for (String qf : Application.get().getQuadFileList(theQuadFile))
            {
                FileUtils.deleteFile(new File(qf), true);
            }
        }
        catch (Exception e)
        {
            Log.d("jordan", String.format("error deleting file: %s", e.toString()));
        }
    }

    /**
     * Draws the photo and drives every animation. It places the photo on first draw, swaps in the
     * full-resolution bitmap, advances the matrix or swipe animation by elapsed time, and changes
     * the index when a swipe ends. Then it draws the backdrop, the photo, the sliding neighbour
     * and the bottom gradient before the child views. While an animation runs, it posts another
     * invalidate so frames continue until t reaches 1.
     */
    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (mPhoto == null)
            return;

        if (mPhoto.isRecycled())
            return;

        // While the crop editor is attached, only the child views are drawn, so the editor covers
        // the screen. Its removal happens here, on the first draw after
        // mNeedToRemoveScannedPhotoView is set.
        if (mScannedPhotoView.getParent() != null)
        {
            if (!mNeedToRemoveScannedPhotoView)
            {
                super.dispatchDraw(canvas);
                return;
            }
            else
            {
                removeView(mScannedPhotoView);
                mNeedToRemoveScannedPhotoView = false;
                super.dispatchDraw(canvas);
            }
        }

        if (mPhotoMatrix == null)
        {
            // First placement. With a source rect, the photo starts over it and animates to the
            // fitted position while the backdrop fades in; without one, it is fitted at once.
            if (mBlowFrom != null)
            {
                mPhotoMatrixInvert = new Matrix();
                mPhotoMatrix = findMatrixForRect(mBlowFrom);
                mPhotoMatrix.invert(mPhotoMatrixInvert);
                mBlowFrom = null;
                mDoingBlowAnim = true;
                mDoingShrinkAnim = false;
                mShowingFullImage = true;
                zoomToImage(mStdAnimTime, 0, false);
            }
            else
            {
                zoomToImage(0, 0, false);
            }
        }

        // The swap happens only between animations, because the matrix is in mPhoto's pixel units.
        // When zoomed in, the photo first animates back to fit and the swap follows on a later
        // frame. When fitted, the larger bitmap is refitted at once, so it appears at the same
        // place and size.
        if (mAnimEndTime == 0 && (mFullResPhoto != mPhoto && mFullResPhoto != null))
        {
            if (!mShowingFullImage)
            {
                zoomToImage(mStdAnimTime, 0, false);
            }
            else
            {
                mPhoto = mFullResPhoto;
                mPhotoWidth = mPhoto.getWidth();
                mPhotoHeight = mPhoto.getHeight();
                zoomToImage(0, 0, false);
            }
        }

        float t = 0;
        long currentTime = System.currentTimeMillis();
        if (mAnimEndTime > 0)
        {
            // Progress from 0 to 1 by wall clock: start 1000, end 1200 and now 1150 give t = 0.75.
            t = (float)(currentTime-mAnimStartTime) / (float)(mAnimEndTime - mAnimStartTime);
            if (t > 1)
                t = 1;

            // A non-zero start value marks a swipe animation, which moves the stage. Otherwise the
            // nine matrix values are interpolated linearly and the inverse is rebuilt for touch
            // mapping.
            if (mAnimStartNextPhotoVal != 0)
            {
                mNextPhotoAnimStage = (mAnimStartNextPhotoVal + t * (mAnimEndNextPhotoVal - mAnimStartNextPhotoVal));
            }
            else
            {
                for (int i = 0; i < 9; i++)
                {
                    mAnimMidVals[i] = (mAnimStartVals[i] + t * (mAnimEndVals[i] - mAnimStartVals[i]));
                }

                if (mPhotoMatrix == null)
                    mPhotoMatrix = new Matrix();
                if (mPhotoMatrixInvert == null)
                    mPhotoMatrixInvert = new Matrix();
                mPhotoMatrix.setValues(mAnimMidVals);
                mPhotoMatrix.invert(mPhotoMatrixInvert);
            }

            // Animation state is cleared before the listener runs, so the listener can start a new
            // animation.
            if (t == 1)
            {
                boolean wasLeft = (mAnimEndNextPhotoVal == 1);
                boolean wasRight = (mAnimEndNextPhotoVal == -1);
                mAnimEndTime = 0;
                mNextPhotoAnimStage = 0;
                mAnimStartNextPhotoVal = 0;
                mAnimEndNextPhotoVal = 0;

                if (mAfterAnimListener != null)
                {
                    mAfterAnimListener.run();
                    mAfterAnimListener = null;
                }

                mDoingBlowAnim = false;
                // After a shrink, the backdrop keeps the alpha its last frame set.
                if (!mDoingShrinkAnim)
                    mBgPaint.setARGB(255, 0, 0, 0);

                // A swipe that ended at +1 moves to the next photo and one at −1 to the previous,
                // unless it is at the end of the list or shrinking. The new photo is loaded and
                // fitted at once.
                if (wasLeft && mPhotoIndex < mAllPhotos.size() - 1 &&
                        !mDoingShrinkAnim)
                {
                    mPhotoIndex++;
                    loadPhoto();
                    zoomToImage(0, 0, false);
                }
                if (wasRight && mPhotoIndex > 0 &&
                        !mDoingShrinkAnim)
                {
                    mPhotoIndex--;
                    loadPhoto();
                    zoomToImage(0, 0, false);
                }
            }
            else
            {
                if (mDoingBlowAnim)
                {
                    // The blow-up fades the backdrop in with alpha 255·t, and the shrink fades it
                    // out with alpha 255·(1 − t).
                    mBgPaint.setARGB((int)(255 * t), 0, 0, 0);
                }
                if (mDoingShrinkAnim)
                {
                    mBgPaint.setARGB((int)(255 * (1 - t)), 0, 0, 0);
                }

                postInvalidate();
            }
        }

        canvas.drawRect(0, 0, getWidth(), getHeight(), mBgPaint);

        canvas.save();
        canvas.concat(mPhotoMatrix);
        if (mNextPhotoAnimStage != 0)
        {
            // During a swipe, the current photo fades and shrinks with |stage|: scale 1 −
            // 0.2·|stage| and paint alpha 255·(1 − |stage|), so at 0.5 it is drawn at 90% size and
            // alpha 127. When an animation heads toward a missing neighbour, the value is
            // mirrored, so at ±1 the photo is back at full size and opacity.
            float alpha = Math.abs(mNextPhotoAnimStage);
            if (mNextPhotoAnimStage < 0 && mAnimEndNextPhotoVal != 0 && mPrevPhoto == null)
                alpha = 1 - alpha;
            if (mNextPhotoAnimStage > 0 && mAnimEndNextPhotoVal != 0 && mNextPhoto == null)
                alpha = 1 - alpha;
            float scale = 1 - 0.2f * alpha;
            // Scaling is about the photo's centre, in photo pixels under mPhotoMatrix.
            canvas.translate(mPhotoWidth / 2, mPhotoHeight / 2);
            canvas.scale(scale, scale);
            canvas.translate(-mPhotoWidth / 2, -mPhotoHeight / 2);
            mAlphaPaint.setAlpha((int)(255 - alpha * 255));
            canvas.drawBitmap(mPhoto, 0, 0, mAlphaPaint);
        }
        else
        {
            if (mDoingShrinkAnim)
            {
                // The shrink clips the longer side symmetrically, reaching a centred square at t =
                // 1 to match findMatrixForRect. A 1000×2000 photo at t = 0.5 loses 250 rows at top
                // and bottom; a negative value clips the columns of a landscape photo instead.
                int clip = (int)((mPhoto.getHeight() - mPhoto.getWidth()) / 2 * t);
                if (clip >= 0)
                    canvas.clipRect(0, clip, mPhoto.getWidth(), mPhoto.getHeight() - clip);
                else
                    canvas.clipRect(-clip, 0, mPhoto.getWidth() + clip, mPhoto.getHeight());
            }
            canvas.drawBitmap(mPhoto, 0, 0, null);
        }

        // Keeps redrawing until the full-resolution swap above can take place.
        if (mAnimEndTime == 0 && (mFullResPhoto != mPhoto && mFullResPhoto != null))
        {
            postInvalidate();
        }

        canvas.restore();

        // During a swipe, the neighbour thumbnail is fitted to the client frame and slides in
        // horizontally, from the right for next and from the left for previous, reaching its
        // centred place as |stage| nears 1. With a frame width of 1080 and a neighbour fitted to
        // 1080 px, stage 0.5 puts its left edge at 1080 + (0 − 1080)·0.5 = 540.
        if (mNextPhotoAnimStage != 0 && !mDoingShrinkAnim)
        {
            Bitmap b = mNextPhotoAnimStage > 0 ?
                    mNextPhoto : mPrevPhoto;

            if (b != null)
            {
                float textureCoordinates[] =
                        {
                                0, 0,
                                b.getWidth(), 0,
                                b.getWidth(), b.getHeight(),
                                0, b.getHeight(),
                        };

                RectF clientFrame = getClientFrame();
                float w = Math.max(distance2D(textureCoordinates[0], textureCoordinates[1], textureCoordinates[2], textureCoordinates[3]),
                        distance2D(textureCoordinates[4], textureCoordinates[5], textureCoordinates[6], textureCoordinates[7]));
                float h = Math.max(distance2D(textureCoordinates[2], textureCoordinates[3], textureCoordinates[4], textureCoordinates[5]),
                        distance2D(textureCoordinates[0], textureCoordinates[1], textureCoordinates[6], textureCoordinates[7]));

                float ratio = Math.min(clientFrame.width() / w, clientFrame.height() / h);

                float initialX = clientFrame.centerX() - ratio * w / 2.0f;
                float finalX = clientFrame.right;
                if (mNextPhotoAnimStage < 0)
                    finalX = -ratio * w;

                float scaleX = finalX + (initialX - finalX) * Math.abs(mNextPhotoAnimStage);
                float newPoints[] =
                        {
                                scaleX, clientFrame.centerY() - ratio * h / 2.0f,
                                scaleX + ratio * w, clientFrame.centerY() - ratio * h / 2.0f,
                                scaleX + ratio * w, clientFrame.centerY() + ratio * h / 2.0f,
                                scaleX, clientFrame.centerY() + ratio * h / 2.0f,
                        };

                mNextPhotoMatrix.setPolyToPoly(textureCoordinates, 0, newPoints, 0, 4);
                canvas.save();
                canvas.concat(mNextPhotoMatrix);
                canvas.drawBitmap(b, 0, 0, null);
                canvas.restore();
            }
        }

        // The gradient band runs from 70% of the height, raised by the bottom padding and the
        // metadata text height, down to the bottom.
        mToolbarBg.setBounds(0, (int) (getHeight() * 0.7f) - getPaddingBottom() - mMetadataBtn.getHeight(), getWidth(), getHeight()-getPaddingBottom());

        if (!mDoingShrinkAnim && !mGuiIsHidden)
            mToolbarBg.draw(canvas);

        super.dispatchDraw(canvas);
    }

    float distance2D(float x1, float y1, float x2, float y2)
    {
        float x = x2-x1, y = y2-y1;

        return (float) Math.sqrt(x*x+y*y);
    }

    /**
     * Rotates by degreesToRotate, or mirrors when flip is set, and stores the result in the quads
     * file. Any pending post-processing is cancelled first. The fit animation previews the change
     * while a worker rewrites the quad, regenerates the extracted bitmap, waits for the animation
     * and posts the result. Post-processing is then scheduled one second later with the pre-edit
     * quad.
     */
    void doRotate(final int degreesToRotate, final boolean flip)
    {
        if(mPostProcessingTimer != null)
        {
            mPostProcessingTimer.cancel();
            mPostProcessingTimer = null;
        }
        // Captured before the guards, so post-processing receives the quad as it was before this
        // rotation.
        final AnnotatedQuad originalQuad = mAllPhotos.get(mPhotoIndex);
        clearToolTip();

        if (mScannedPhotoView.getParent() != null || mBusy || mAnimEndTime != 0)
            return;

        // Needs the full-resolution bitmap; before it has loaded, the call is ignored.
        if (mFullResPhoto == null)
            return;

        if (!loadShotIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                doRotate(degreesToRotate, flip);
            }
        }))
            return;

        // Only -90 and flip change the animation target; any other angle gives a plain refit.
        zoomToImage(mStdAnimTime, -degreesToRotate, flip);
        mBusy = true;

        Thread rotateThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
                int innerPhotoIndex = mAllPhotos.get(mPhotoIndex).getInnerPhotoIndex();
                try
                {
                    String quadsFilename = shotFilename.replaceAll(".jpg", "_quads.txt");
                    List<AnnotatedQuad> quads = new ArrayList<>();
                    AnnotatedQuad.quadsFromFile(new File(quadsFilename), quads, null);

                    // The new rotation is reduced below 360, so 270 + 90 = 360 becomes 0.
                    int finalDegree = quads.get(innerPhotoIndex).getIntRotation() + degreesToRotate;
                    while (finalDegree >= 360) finalDegree -= 360;
                    quads.get(innerPhotoIndex).setRotation(finalDegree);

                    if (flip)
                    {
                        int x1 = quads.get(innerPhotoIndex).x1;
                        int y1 = quads.get(innerPhotoIndex).y1;
                        int x2 = quads.get(innerPhotoIndex).x2;
                        int y2 = quads.get(innerPhotoIndex).y2;
                        int x3 = quads.get(innerPhotoIndex).x3;
                        int y3 = quads.get(innerPhotoIndex).y3;
                        int x4 = quads.get(innerPhotoIndex).x4;
                        int y4 = quads.get(innerPhotoIndex).y4;

                        // Mirroring swaps corner pairs. For rotations of 90 and 270, corners 1↔4
                        // and 2↔3 swap; otherwise 1↔2 and 3↔4.
                        if (finalDegree == 90 || finalDegree == 270)
                        {
                            quads.get(innerPhotoIndex).x2 = x3; quads.get(innerPhotoIndex).y2 = y3;
                            quads.get(innerPhotoIndex).x1 = x4; quads.get(innerPhotoIndex).y1 = y4;
                            quads.get(innerPhotoIndex).x4 = x1; quads.get(innerPhotoIndex).y4 = y1;
                            quads.get(innerPhotoIndex).x3 = x2; quads.get(innerPhotoIndex).y3 = y2;
                        }
                        else
                        {
                            quads.get(innerPhotoIndex).x1 = x2; quads.get(innerPhotoIndex).y1 = y2;
                            quads.get(innerPhotoIndex).x2 = x1; quads.get(innerPhotoIndex).y2 = y1;
                            quads.get(innerPhotoIndex).x3 = x4; quads.get(innerPhotoIndex).y3 = y4;
                            quads.get(innerPhotoIndex).x4 = x3; quads.get(innerPhotoIndex).y4 = y3;
                        }
                    }

                    // The edited entry replaces the current one in memory, and the file is
                    // rewritten. On failure the error is logged, and the regeneration below uses
                    // whatever the file holds.
                    mAllPhotos.set(mPhotoIndex, quads.get(innerPhotoIndex));
                    AnnotatedQuad.saveQuadsToFile(new File(quadsFilename), quads);
                }
                catch (Exception e)
                {
                    Log.d("jordan", e.toString());
                }

                // Regenerates the extracted bitmap from the shot and its stored quad on this
                // worker thread.
                mScannedPhotoView.setShot(shotFilename, innerPhotoIndex, innerPhotoIndex, getHeight() - mToolbar.getHeight() - mWindowLayout.getNavigationHeight(), null, null);
                final Bitmap newPhoto = mScannedPhotoView.resaveExtractedPhoto();

                // Waits in 10 ms steps for the preview animation to end, so the new bitmap is not
                // installed while mPhotoMatrix is still animating.
                while (mAnimEndTime != 0)
                {
                    try
                    {
                        Thread.currentThread().sleep(10);
                    }
                    catch (Exception e)
                    {

                    }
                }

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // A null matrix makes the next draw fit the new bitmap, whose width and
                        // height are swapped after a quarter turn.
                        mPhotoMatrix = null;
                        replacePhoto(newPhoto);
                        postInvalidate();
                        mBusy = false;

                        if (mQuadPostProcessor != null) {
                            try {
                                // A rotation within that second cancels this run at the top of
                                // doRotate. When the timer fires, it cancels itself and sends the
                                // processing call to the main thread. mPostProcessingTimer stays
                                // set until onPostProcessingCompleted.
                                final Timer timer = new Timer();
                                mPostProcessingTimer = timer;
                                mPostProcessingTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        timer.cancel();
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mQuadPostProcessor.processQuad(mAllPhotos.get(mPhotoIndex), originalQuad, false);
                                            }
                                        });
                                    }
                                }, 1000);
                            } catch (IllegalStateException e) {
                                // schedule throws IllegalStateException on a cancelled timer; in
                                // that case no processing runs.
                                mPostProcessingTimer = null;
                                Log.w(ExtractedPhotoView.class.getSimpleName(),
                                        "Error running post processing timer: " + e.getMessage());
                            }
                        }
                    }
                });
            }
        }, "RotateThread");

        rotateThread.start();
    }

    /**
     * Opens the details dialog on the current photo's metadata dictionary. When the dialog closes,
     * the copy in the quads file is compared with that dictionary. If they differ, the dialog's
     * dictionary is written to the file entry and to mAllPhotos, and the text is shown expanded;
     * if they are equal, nothing is written.
     */
    void editMetadata()
    {
        final BaseActivity mainActivity = (BaseActivity) getContext();
        final NSDictionary originalMetadata = mAllPhotos.get(mPhotoIndex).getMetadata();

        PhotoDetailsController photoDetails = new PhotoDetailsController();
        photoDetails.show(mainActivity.getSupportFragmentManager(), "DETAILS");
        photoDetails.setModel(originalMetadata, false);
        photoDetails.setPhoto(mainActivity, mPhoto);
        photoDetails.setAfterPopupListener(new BaseController.AfterPopListener()
        {
            @Override
            public void onAfterPop()
            {
                String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
                int innerPhotoIndex = mAllPhotos.get(mPhotoIndex).getInnerPhotoIndex();
                try
                {
                    shotFilename = shotFilename.replaceAll(".jpg", "_quads.txt");
                    List<AnnotatedQuad> quads = new ArrayList<>();
                    AnnotatedQuad.quadsFromFile(new File(shotFilename), quads, null);

                    NSDictionary newMetadata = quads.get(innerPhotoIndex).getMetadata();
                    if (MetadataUtils.isEqual(originalMetadata, newMetadata)) {
                        return;
                    }

                    quads.get(innerPhotoIndex).setMetadata(originalMetadata);
                    mAllPhotos.set(mPhotoIndex, quads.get(innerPhotoIndex));
                    AnnotatedQuad.saveQuadsToFile(new File(shotFilename), quads);
                    refreshMetadata(true);

                    PopupMessageController.showAutoDisappearingMessage(mainActivity, "main/done", "Details saved");
                }
                catch (Exception e)
                {
                    Log.d("jordan", e.toString());
                }

            }
        });
    }

    /**
     * Area available to the photo: full width, below the status bar and above the toolbar and
     * navigation bar. A 1080×2340 view with an 80 px status bar, a 150 px toolbar and a 130 px
     * navigation bar gives x 0..1080 and y 80..2060.
     */
    RectF getClientFrame()
    {
        RectF clientFrame = new RectF();
        clientFrame.set(0, mWindowLayout.getStatusBarHeight(), getWidth(), getHeight() - mToolbar.getHeight() - mWindowLayout.getNavigationHeight());
        return clientFrame;
    }

    /**
     * Returns true when the original shot and its thumbnail are both on disk. Otherwise it shows a
     * full-screen loading controller, starts both downloads and returns false. Callers then
     * return, and callback re-runs them once both files exist. A failed download only closes the
     * loading controller.
     */
    boolean loadShotIfNeeded(final Runnable callback)
    {
        final String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
        final String miniShotFilename = mAllPhotos.get(mPhotoIndex).getShotThumbFile();
        final Handler mainThread;

        mainThread = new Handler();

        if ((new File(shotFilename)).exists() && (new File(miniShotFilename)).exists())
            return true;

        final LoadingController lc = new LoadingController(mParentController.getActivity());

        lc.setFullScreen(true);
        lc.setBackDisabled(true);
        mLoadingController = lc;
        mParentController.getControllerStack().push(lc, ControllerStack.fadeTransition());
        CloudUploader.FileDownloadCallback downloadCallback = new CloudUploader.FileDownloadCallback()
        {
            @Override
            public void afterDownload(String remoteFileName, boolean success)
            {
                if (!success)
                {
                    mainThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Nulling mLoadingController keeps a second report on the shared
                            // callback from popping the stack again.
                            if (mLoadingController != null)
                            {
                                mParentController.getControllerStack().pop();
                            }

                            mLoadingController = null;
                        }
                    });

                }

                // Checked after each download, so the callback fires once both files exist,
                // whichever finishes last.
                if ((new File(shotFilename)).exists() && (new File(miniShotFilename)).exists())
                {
                    mainThread.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            if (mLoadingController != null)
                            {
                                mParentController.getControllerStack().pop();
                            }
                            mLoadingController = null;
                            callback.run();
                        }
                    });
                }
            }
        };

        mCloudUploader.downloadFile(shotFilename, null, false, downloadCallback);
        mCloudUploader.downloadFile(miniShotFilename, null, false, downloadCallback);

        return false;
    }

    void loadPhoto()
    {
        loadPhoto(true);
    }

    /**
     * Loads the thumbnail of the current entry as mPhoto and refreshes the text. If it cannot be
     * loaded, a 10×10 placeholder keeps drawing working and the controller is popped. Otherwise it
     * drops the full-resolution bitmap so the loader thread fetches the new one, starts that
     * thread on first use and reloads the neighbour thumbnails.
     */
    void loadPhoto(boolean logEvent)
    {
        if (logEvent) {
            EventLogger.logEvent("VIEW_PHOTO");
        }

        mPhoto = Algo.loadBitmap(mAllPhotos.get(mPhotoIndex).getExtractedThumbFile());
        refreshMetadata(false);

        if (mPhoto == null)
        {
            mPhoto = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
            ControllerStack cs = mParentController != null ? mParentController.getControllerStack() : null;
            if (cs != null)
                cs.pop();
            return;
        }

        // Re-evaluates colorize visibility and the tooltips for the new photo.
        clearToolTip(true);
        mFullResPhoto = null;
        createReloadingThread();
        mPhotoWidth = mPhoto.getWidth();
        mPhotoHeight = mPhoto.getHeight();

        // Neighbour thumbnails are recycled before reloading, as only this view holds them.
        if (mPrevPhoto != null)
        {
            mPrevPhoto.recycle();
            mPrevPhoto = null;
        }

        if (mNextPhoto != null)
        {
            mNextPhoto.recycle();
            mNextPhoto = null;
        }

        if (mPhotoIndex > 0)
        {
            mPrevPhoto = Algo.loadBitmap(mAllPhotos.get(mPhotoIndex - 1).getExtractedThumbFile());
        }
        if (mPhotoIndex < mAllPhotos.size() - 1)
        {
            mNextPhoto = Algo.loadBitmap(mAllPhotos.get(mPhotoIndex + 1).getExtractedThumbFile());
        }
    }

    /**
     * The listener runs once, from dispatchDraw on the main thread, when the next animation ends.
     */
    public void setBlowAnimListener(Runnable listener)
    {
        mAfterAnimListener = listener;
    }

    /**
     * Keeps at most one overlay child; null removes it. While an overlay is set, onBack consumes
     * back.
     */
    @Override
    public void setOverlayView(View overlayView) {
        if (mOverlayView != null) {
            removeView(mOverlayView);
        }

        mOverlayView = overlayView;
        if (mOverlayView != null) {
            addView(mOverlayView);
        }

        invalidate();
        requestLayout();
    }

    /**
     * Sets the text under the photo from the entry's metadata and album date. Collapsed, it shows
     * two lines; expanded or in read-only mode, up to 200. In edit mode a missing title becomes a
     * secondary-coloured prompt, an edit icon follows the text, and a tap opens the editor. The
     * whole method is skipped in the mini app, and an error leaves empty text.
     */
    void refreshMetadata(boolean expand)
    {
        if (Application.get().isMiniApp()) {
            return;
        }

        try
        {
            NSDictionary metadata = mAllPhotos.get(mPhotoIndex).getMetadata();

            mMetadataBtn.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            mMetadataBtn.setTextColor(Color.WHITE);
            mMetadataBtn.setAllCaps(false);
            mMetadataBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            mMetadataBtn.setSingleLine(false);
            mMetadataBtn.setMaxLines(expand || Application.get().isReadOnly() ? 200 : 2);
            mMetadataBtn.setEllipsize(null);

            String t = Formatter.formatMetadataForPhoto(metadata, mAlbumDate);
            int color = Color.WHITE;
            if (t == null && !Application.get().isReadOnly())
            {
                t = StringsLocalizer.Localize("Give your photo a title");
                color = StyleGuide.COLOR.TEXT_SECONDARY;
            }
            Spannable span = StyleGuide.formatString(getContext(), t, color);
            if (!Application.get().isReadOnly())
            {
                Drawable d = IconFactory.getIconDrawable("action/edit_album", Color.WHITE);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                // Two spaces followed by a placeholder character; the range 2–3 puts the icon in
                // its place.
                SpannableString edit = new SpannableString("  a");
                edit.setSpan(new ImageSpan(d, ImageSpan.ALIGN_BASELINE), 2, 3, Spanned.SPAN_MARK_MARK);
                mMetadataBtn.setText(TextUtils.concat(span, edit));
                mMetadataBtn.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        editMetadata();
                    }
                });
            }
            else
            {
                mMetadataBtn.setText(span);
            }

            // The delay lets the button lay out the new text, so getLayout reflects it when
            // refreshReadMoreIcon runs.
            mMainThreadHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    refreshReadMoreIcon();
                }
            }, 50);
        }
        catch (Exception e)
        {
            mMetadataBtn.setText(StyleGuide.formatString(getContext(), "", Color.WHITE));
        }
    }

    /**
     * When the laid-out text has more lines than allowed, the text is replaced with an ellipsized
     * version and a read-more icon on the right, and a tap re-runs refreshMetadata expanded. The
     * edit icon and the editor tap are gone in this state until the text is expanded.
     */
    void refreshReadMoreIcon()
    {
        Layout layout = mMetadataBtn.getLayout();
        boolean needReadMore = (layout != null && layout.getLineCount() > mMetadataBtn.getMaxLines());
        if (!needReadMore)
            return;

        NSDictionary metadata = mAllPhotos.get(mPhotoIndex).getMetadata();
        String t = Formatter.formatMetadataForPhoto(metadata, mAlbumDate);
        Spannable span = StyleGuide.formatString(getContext(), t, Color.WHITE);

        mMetadataBtn.setEllipsize(TextUtils.TruncateAt.END);
        mMetadataBtn.setText(span);

        final float density = getResources().getDisplayMetrics().density;

        Drawable d = IconFactory.getIconDrawable("action/read_more", Color.WHITE);
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMetadataBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
        mMetadataBtn.setCompoundDrawablePadding((int) (density * 10));

        mMetadataBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                refreshMetadata(true);
            }
        });
    }

    /**
     * Installs an edited bitmap as both the drawn and the full-resolution bitmap, recycling the
     * previous full-resolution one. Since both fields then match, dispatchDraw does not attempt a
     * swap. Callers clear mPhotoMatrix so the next draw refits.
     */
    void replacePhoto(Bitmap bmp)
    {
        if (mFullResPhoto != null)
        {
            mFullResPhoto.recycle();
        }
        mPhoto = bmp;
        mFullResPhoto = bmp;
        mPhotoWidth = mPhoto.getWidth();
        mPhotoHeight = mPhoto.getHeight();
    }

    /**
     * Compares the bounding box of the photo's mapped corners with the client frame. Returns true
     * only when the box is smaller in both width and height, such as 900×1200 inside 1080×1800. A
     * null matrix is first created as the identity.
     */
    boolean needToZoomOut()
    {
        RectF clientFrame = getClientFrame();
        float textureCoordinates[] =
        {
            0, 0,
            mPhotoWidth, 0,
            mPhotoWidth, mPhotoHeight,
            0, mPhotoHeight,
        };

        if (mPhotoMatrix == null)
            mPhotoMatrix = new Matrix();
        mPhotoMatrix.mapPoints(textureCoordinates);
        RectF mappedCoordinates = new RectF(
        Math.min(Math.min(textureCoordinates[0], textureCoordinates[2]), Math.min(textureCoordinates[4], textureCoordinates[6])),
        Math.min(Math.min(textureCoordinates[1], textureCoordinates[3]), Math.min(textureCoordinates[5], textureCoordinates[7])),
        Math.max(Math.max(textureCoordinates[0], textureCoordinates[2]), Math.max(textureCoordinates[4], textureCoordinates[6])),
        Math.max(Math.max(textureCoordinates[1], textureCoordinates[3]), Math.max(textureCoordinates[5], textureCoordinates[7])));

        boolean needZoomOut = (mappedCoordinates.width() < clientFrame.width() &&
                mappedCoordinates.height() < clientFrame.height());

        return needZoomOut;
    }

    /**
     * Same flow as rotation, but without animation or post-processing. A worker stores the
     * adjuster on the quad, rewrites the file, regenerates the bitmap, waits for any running
     * animation and posts the swap. It needs the original shot on disk, downloading it and
     * retrying otherwise.
     */
    void onApplyFilter(final ColorAdjuster adjuster)
    {
        if (mBusy)
        {
            return;
        }

        if (!loadShotIfNeeded(new Runnable()
        {
            @Override
            public void run()
            {
                onApplyFilter(adjuster);
            }
        }))
        {
            return;
        }

        mBusy = true;
        EventLogger.logEvent("PHOTO_EDIT_COLORS");
        // View height minus toolbar height, read on the main thread before the worker starts and
        // passed as the editor height.
        final int toolbarHeight = getHeight() - mToolbar.getHeight();

        Thread filtersThread = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                String shotFilename = mAllPhotos.get(mPhotoIndex).getShotFile().getAbsolutePath();
                int innerPhotoIndex = mAllPhotos.get(mPhotoIndex).getInnerPhotoIndex();

                try
                {
                    String quadsFilename = shotFilename.replaceAll(".jpg", "_quads.txt");
                    List<AnnotatedQuad> quads = new ArrayList<>();
                    AnnotatedQuad.quadsFromFile(new File(quadsFilename), quads, null);

                    quads.get(innerPhotoIndex).setColorAdjuster(adjuster);

                    mAllPhotos.set(mPhotoIndex, quads.get(innerPhotoIndex));
                    AnnotatedQuad.saveQuadsToFile(new File(quadsFilename), quads);
                }
                catch (Exception e)
                {
                    Log.d("jordan", e.toString());
                }

                mScannedPhotoView.setShot(shotFilename, innerPhotoIndex, innerPhotoIndex, toolbarHeight, null, null);
                final Bitmap newPhoto = mScannedPhotoView.resaveExtractedPhoto();

                while (mAnimEndTime != 0)
                {
                    try
                    {
                        Thread.currentThread().sleep(10);
                    }
                    catch (Exception e)
                    {

                    }
                }

                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mPhotoMatrix = null;
                        replacePhoto(newPhoto);
                        mBusy = false;
                        postInvalidate();
                    }
                });
            }
        }, "FiltersThread");

        filtersThread.start();
    }

    /**
     * Toggles all the controls together; the special-effects button also needs the full-resolution
     * bitmap. Tooltips are cleared first.
     */
    void showHideGUI()
    {
        clearToolTip();

        mGuiIsHidden = !mGuiIsHidden;
        mToolbar.setVisibility(mGuiIsHidden ? INVISIBLE : VISIBLE);
        mMetadataBtn.setVisibility(mGuiIsHidden ? INVISIBLE : VISIBLE);
        mBackBtn.setVisibility(mGuiIsHidden ? INVISIBLE : VISIBLE);
        actionContainer.setVisibility(mGuiIsHidden ? INVISIBLE : VISIBLE);
        if (mSpecialEffectBtn != null)
            mSpecialEffectBtn.setVisibility(mGuiIsHidden || mFullResPhoto == null ? INVISIBLE : VISIBLE);

        postInvalidate();
    }

    /**
     * The touch listener ignores the detector's return value, so this result has no effect there.
     */
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    /**
     * A horizontal fling faster than 1500 dp/s commits a swipe: moving right goes to the previous
     * photo and moving left to the next. An in-progress drag stage is continued; otherwise the
     * animation starts at ±0.01 so it counts as a swipe. The stage is zeroed so afterPanPinch,
     * called on the same lift, does not start a second swipe.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY)
    {
        if (mBusy || mDoingShrinkAnim || mPostProcessingTimer != null)
            return false;

        float density = getResources().getDisplayMetrics().density;
        if (Math.abs(velocityX) > 1500 * density)
        {
            mAnimStartTime = System.currentTimeMillis();
            mAnimEndTime = mAnimStartTime + mStdAnimTime;
            mAnimStartNextPhotoVal = mNextPhotoAnimStage != 0 ? mNextPhotoAnimStage : (velocityX > 0 ? -0.01f : 0.01f);
            mAnimEndNextPhotoVal = (velocityX > 0 ? -1 : +1);
            mPinchInitialRect = null;
            mNumberOfTouches = 0;
            mNextPhotoAnimStage = 0;
            postInvalidate();
            return true;
        }

        return false;
    }

    /**
     * A long press goes straight to sharing.
     */
    @Override
    public void onLongPress(MotionEvent e)
    {
        onShare();
    }

    /**
     * Pulls a panned or zoomed photo back into place. Along an axis where the photo is larger than
     * the frame, it must not leave a gap at the frame edge; where it is smaller, it must still
     * reach the frame centre. Example: a photo mapped to x 100..2000 in a 1080-wide frame is
     * shifted by −100. The correction is animated over the standard time.
     */
    void snapToBounds()
    {
        RectF clientFrame = getClientFrame();
        float textureCoordinates[] =
        {
            0, 0,
            mPhotoWidth, 0,
            mPhotoWidth, mPhotoHeight,
            0, mPhotoHeight,
        };

        mPhotoMatrix.mapPoints(textureCoordinates);
        RectF mappedCoordinates = new RectF(
                Math.min(Math.min(textureCoordinates[0], textureCoordinates[2]), Math.min(textureCoordinates[4], textureCoordinates[6])),
                Math.min(Math.min(textureCoordinates[1], textureCoordinates[3]), Math.min(textureCoordinates[5], textureCoordinates[7])),
                Math.max(Math.max(textureCoordinates[0], textureCoordinates[2]), Math.max(textureCoordinates[4], textureCoordinates[6])),
                Math.max(Math.max(textureCoordinates[1], textureCoordinates[3]), Math.max(textureCoordinates[5], textureCoordinates[7])));

        int offsetX, offsetY;

        if (mappedCoordinates.width() > clientFrame.width())
        {
            offsetX = 0;
            if (mappedCoordinates.left > 0)
                offsetX = (int)(-mappedCoordinates.left);
            if (mappedCoordinates.right < clientFrame.right)
                offsetX = (int)(clientFrame.right - mappedCoordinates.right);
        }
        else
        {
            offsetX = 0;
            if (mappedCoordinates.left > clientFrame.centerX())
                offsetX = (int)(clientFrame.centerX() - mappedCoordinates.left);
            if (mappedCoordinates.right < clientFrame.centerX())
                offsetX = (int)(clientFrame.centerX() - mappedCoordinates.right);
        }

        if (mappedCoordinates.height() > clientFrame.height())
        {
            offsetY = 0;
            if (mappedCoordinates.top > 0)
                offsetY = (int)(-mappedCoordinates.top);
            if (mappedCoordinates.bottom < clientFrame.bottom)
                offsetY = (int)(clientFrame.bottom - mappedCoordinates.bottom);
        }
        else
        {
            offsetY = 0;
            if (mappedCoordinates.top > clientFrame.centerY())
                offsetY = (int)(clientFrame.centerY() - mappedCoordinates.top);
            if (mappedCoordinates.bottom < clientFrame.centerY())
                offsetY = (int)(clientFrame.centerY() - mappedCoordinates.bottom);
        }

        if (offsetX != 0 || offsetY != 0)
        {
            Matrix translateMatrix = new Matrix();
            float untranslatedCoordinates[] =
            {
                0, 0,
                mPhotoWidth, 0,
                mPhotoWidth, mPhotoHeight,
                0, mPhotoHeight,
            };

            for (int i = 0; i < 4; i++)
            {
                textureCoordinates[2*i] += offsetX;
                textureCoordinates[2*i + 1] += offsetY;
            }

            // Maps the photo's own corners to the shifted screen corners, which equals the current
            // matrix plus the offset.
            translateMatrix.setPolyToPoly(untranslatedCoordinates, 0, textureCoordinates, 0, 4);
            mPhotoMatrix.getValues(mAnimStartVals);
            translateMatrix.getValues(mAnimEndVals);

            mAnimStartTime = System.currentTimeMillis();
            mAnimEndTime = mAnimStartTime + mStdAnimTime;
            postInvalidate();
        }
    }

    /**
     * Scrolling is handled by the touch listener's pan tracking instead.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    /**
     * A tap on a zoomed photo refits it, and a tap on a fitted photo shows or hides the controls.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        if (mBusy || mPostProcessingTimer != null)
            return true;

        if (!mShowingFullImage)
            zoomToImage(mStdAnimTime, 0, false);
        else
            showHideGUI();

        mNumberOfTouches = 0;

        return true;
    }

    protected void performMenuAction(String action)
    {
        ((BaseActivity) getContext()).getControllerStack().pop();
        // The menu is popped first, then the action runs. Actions are compared without regard to
        // case. Delete asks for confirmation and mentions the backup copy when the account is
        // upgraded, or logged in and not expired.
        if (action.equalsIgnoreCase("DELETE_PHOTO"))
        {
            CloudUploader cu = CloudUploader.getInstance();
            String text = (cu.isUpgraded() || (cu.isLoggedIn() && !cu.isExpired()) ? "The backup copy of this photo will also be deleted." : null);
            PopupMessageController.show((BaseActivity) getContext(), "main/delete", "Delete this photo?", text, "Delete", "Cancel", new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    actualDelete();
                }
            });
        }
        if (action.equalsIgnoreCase("DETAILS"))
        {
            editMetadata();
        }
        if (action.equalsIgnoreCase("VIEW_ORIGINAL"))
        {
            onEditOrOriginalShot();
        }
        if (action.equalsIgnoreCase("SAVE"))
        {
            onSave();
        }
        if (action.equalsIgnoreCase("SHARE"))
        {
            onShare();
        }
        if (action.equalsIgnoreCase("COLORIZE"))
        {
            onColorize();
        }
        // Stores the photo's reorder id as the album's cover photo and confirms only if resaving
        // the metadata succeeded.
        if (action.equalsIgnoreCase("COVER"))
        {
            Album theAlbum = mParentController.getAlbum();
            theAlbum.metadata().put("CoverPhoto", mAllPhotos.get(mPhotoIndex).getReorderId());
            boolean success = theAlbum.resaveMetadata();
            EventLogger.logEvent("ALBUM_NEW_COVER", "AlbumId", theAlbum.getId(), "Success", success);
            if (success)
                PopupMessageController.showAutoDisappearingMessage((BaseActivity) getContext(), "main/done", "Saved");
        }
    }

    /**
     * Moves the photo so the points first touched follow the fingers. The first call maps the two
     * screen points into photo pixels and records an anchor rect around their midpoint, with the
     * photo's aspect taken from the larger span. Later calls map that rect onto a rect with the
     * same aspect around the fingers' current midpoint and span. Example: on a 1000×1500 photo,
     * fingers at (200,300) and (600,500) give a 400×600 anchor at (400,400), which fingers 800 px
     * apart stretch to 800×1200.
     */
    protected void performPanPinch(PointF p1, PointF p2)
    {
        Matrix newAspMatrix = new Matrix();
        if (mPinchInitialRect == null)
        {
            // The inputs are modified in place.
            applyTransformToPoint(mPhotoMatrixInvert, p1);
            applyTransformToPoint(mPhotoMatrixInvert, p2);

            float w = mPhotoWidth, h = mPhotoHeight;
            applyTransformToPoint(newAspMatrix, p1);
            applyTransformToPoint(newAspMatrix, p2);

            PointF m = new PointF((p1.x + p2.x) / 2, (p1.y + p2.y) / 2);
            float newW = Math.abs(p2.x - p1.x);
            float newH = Math.abs(p2.y - p1.y);

            // The larger span decides the size, and the other side follows the photo's aspect: a
            // 400×200 span becomes 400×600 here.
            if (newW > newH)
                newH = h * newW / w;
            else
                newW = w * newH / h;

            mPinchInitialRect = new RectF(m.x - newW/2, m.y - newH/2, m.x + newW/2, m.y + newH/2);

            return;
        }

        float textureCoordinates[] =
        {
            mPinchInitialRect.left, mPinchInitialRect.top,
            mPinchInitialRect.right, mPinchInitialRect.top,
            mPinchInitialRect.right, mPinchInitialRect.bottom,
            mPinchInitialRect.left, mPinchInitialRect.bottom,
        };

        float m = (p1.x + p2.x) / 2, n = (p1.y + p2.y) / 2;
        float newW = Math.abs(p2.x - p1.x);
        float newH = Math.abs(p2.y - p1.y);

        newAspMatrix.invert(newAspMatrix);
        newAspMatrix.mapPoints(textureCoordinates);

        if (newW > newH)
            newH = mPhotoHeight * newW / mPhotoWidth;
        else
            newW = mPhotoWidth * newH / mPhotoHeight;

        float newPoints[] =
        {
            m - newW / 2, n - newH / 2,
            m + newW / 2, n - newH / 2,
            m + newW / 2, n + newH / 2,
            m - newW / 2, n + newH / 2,
        };

        if (mPhotoMatrix == null)
            mPhotoMatrix = new Matrix();
        mPhotoMatrix.setPolyToPoly(textureCoordinates, 0, newPoints, 0, 4);
        // The inverse is kept current for the next anchor.
        mPhotoMatrix.invert(mPhotoMatrixInvert);
        invalidate();
    }

    /**
     * Animates the photo into the rect to for closing. The controls fade, the loader thread is
     * told to stop, and the photo moves to findMatrixForRect(to) while dispatchDraw clips it
     * toward a square and fades the backdrop. If the photo has not been placed yet, the call is
     * retried after the next frame.
     */
    public void performShrinkAnim(final RectF to)
    {
        clearToolTip();

        if (mPhotoMatrix == null)
        {
            postInvalidate();
            post(new Runnable() { @Override  public void run() { performShrinkAnim(to); }});
            return;
        }

        mIsZombie = true;
        mToolbar.animate().translationY(mToolbar.getHeight() - mWindowLayout.getNavigationHeight()).alpha(0).setDuration(mStdAnimTime).start();
        mBackBtn.animate().alpha(0).setDuration(mStdAnimTime).start();
        mMetadataBtn.animate().alpha(0).setDuration(mStdAnimTime).start();
        mPhotoMatrix.getValues(mAnimStartVals);
        Matrix toMatrix = findMatrixForRect(to);
        toMatrix.getValues(mAnimEndVals);
        mAnimStartTime = System.currentTimeMillis();
        mAnimEndTime = mAnimStartTime + mStdAnimTime;
        mDoingShrinkAnim = true;
        postInvalidate();
    }

    /**
     * Forwards only when called on the main thread; calls from other threads are logged and have
     * no effect. Worker threads therefore reach the screen through posted runnables.
     */
    @Override
    public void postInvalidate()
    {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            super.postInvalidate();
        }
        else
            Log.d("jordan", "bhhhhh");
    }

    /**
     * Computes the matrix that fits the photo, then applies it at once when time is 0 or animates
     * to it over time ms. It does nothing while any animation is running. A rotateAtEnd of -90 and
     * flip change which photo corner goes where, so the fit previews a quarter turn or a mirror.
     * Example: a 1000×2000 photo in a 1080×1600 frame gets scale min(1.08, 0.8) = 0.8, giving
     * 800×1600 centred.
     */
    void zoomToImage(int time, int rotateAtEnd, boolean flip)
    {
        if (mAnimEndTime > 0)
        {
            return;
        }

        // Fit the photo inside the client frame, keeping its aspect ratio
        mShowingFullImage = true;
        Matrix rotateMatrix = new Matrix();
        rotateMatrix.invert(rotateMatrix);

        RectF clientFrame = getClientFrame();
        float textureCoordinates[] =
        {
            0, 0,
            mPhotoWidth, 0,
            mPhotoWidth, mPhotoHeight,
            0, mPhotoHeight,
        };

        if (flip)
        {
            // Mirror: the left and right corners trade places, so the fitted result shows the
            // photo reversed horizontally.
            float texPoints[] =
                    {
                            mPhotoWidth, 0,
                            0, 0,
                            0, mPhotoHeight,
                            mPhotoWidth, mPhotoHeight,
                    };
            textureCoordinates = texPoints;
        }
        if (rotateAtEnd == -90)
        {
            // Quarter turn: the corners start from the photo's top right and go round, so w and h
            // below become the photo's height and width and the fit uses the turned aspect.
            float texPoints[] =
                    {
                            mPhotoWidth, 0,
                            mPhotoWidth, mPhotoHeight,
                            0, mPhotoHeight,
                            0, 0,
                    };
            textureCoordinates = texPoints;
        }

        rotateMatrix.mapPoints(textureCoordinates);

        float w = (float) Math.max(distance2D(textureCoordinates[0], textureCoordinates[1], textureCoordinates[2], textureCoordinates[3]),
                distance2D(textureCoordinates[4], textureCoordinates[5], textureCoordinates[6], textureCoordinates[7]));
        float h = (float) Math.max(distance2D(textureCoordinates[2], textureCoordinates[3], textureCoordinates[4], textureCoordinates[5]),
                distance2D(textureCoordinates[0], textureCoordinates[1], textureCoordinates[6], textureCoordinates[7]));

        float ratio = (float) Math.min(clientFrame.width() / w, clientFrame.height() / h);

        float newPoints[] =
        {
            clientFrame.centerX() - ratio * w / 2.0f, clientFrame.centerY() - ratio * h / 2.0f,
            clientFrame.centerX() + ratio * w / 2.0f, clientFrame.centerY() - ratio * h / 2.0f,
            clientFrame.centerX() + ratio * w / 2.0f, clientFrame.centerY() + ratio * h / 2.0f,
            clientFrame.centerX() - ratio * w / 2.0f, clientFrame.centerY() + ratio * h / 2.0f,
        };

        Matrix newMatrix = new Matrix();
        newMatrix.setPolyToPoly(textureCoordinates, 0, newPoints, 0, 4);

        if (mPhotoMatrixInvert == null)
            mPhotoMatrixInvert = new Matrix();
        if (time == 0)
        {
            mPhotoMatrix = newMatrix;
            mPhotoMatrix.invert(mPhotoMatrixInvert);
        }
        else
        {
            if (mPhotoMatrix == null)
                mPhotoMatrix = new Matrix();
            // Animates from the current matrix values, which dispatchDraw interpolates toward the
            // new ones.
            mPhotoMatrix.getValues(mAnimStartVals);
            newMatrix.getValues(mAnimEndVals);
            mAnimStartTime = System.currentTimeMillis();
            mAnimEndTime = mAnimStartTime + time;
        }

        postInvalidate();
    }
}
