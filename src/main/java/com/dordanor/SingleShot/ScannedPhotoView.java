/*
 * Displays one scanned shot with its quads (sub-photo outlines) and lets the user pan, pinch,
 * swipe to a neighbouring shot, tap to open or create a quad, and drag its corners or edges under
 * a magnifier before saving, cancelling or deleting it. setShot loads the thumbnail and the quads
 * file. dispatchDraw then builds mPhotoMatrix (thumbnail pixels to screen) on its first pass,
 * steps any running animation, and draws the dimmed photo, the quads shown at full brightness, the
 * outlines, the glass and the sliding neighbour thumbnail. The touch listener, the gesture
 * detector callbacks and the toolbar buttons change the shared matrix and quad state. A nonzero
 * mAnimEndTime marks a running animation, and while it runs most input is ignored. Listeners are
 * told when an edit or animation ends, and the caller writes results to disk through
 * resaveQuadsFile or the recrop methods.
 */
package com.dordanor.SingleShot;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.GestureDetectorCompat;

import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.Core.Quad;
import com.dordanor.Core.TurboJpeg;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.ButtonsBar;
import com.dordanor.base.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

public class ScannedPhotoView extends LinearLayout implements GestureDetector.OnGestureListener {
    private static final String TAG = "avery";
    Context context;
    Paint mQuadsOutlinePaint;
    Paint mSelectedQuadPaint;
    Paint mAnchorPaint;

    Paint mBgPaint;
    Paint mAlphaPaint;
    Path mQuadsOutlinePath;
    Paint mGlassOutlinePaint;
    Paint mCrosshairPaint;
    Paint mHandlesPaint;
    Path mMaskClip;
    /**
     * Set to true when an existing quad is saved or deleted. setShot clears it. onBack and the
     * shrink-animation end report it to the listener.
     */
    boolean mDidSomething;

    public interface OnEditDoneListener {
        void afterQuadEditDone(boolean saved, boolean didSomething);
    }
    public interface OnJumpToPrevNextListener {
        void afterJumpToPrevNext(int dir, RectF startRect);
    }

    /**
     * Read from the R.bool.shootingNegative resource. Passed to the cropping calls to control
     * inversion of negatives.
     */
    boolean mIsNegative;
    OnEditDoneListener mEditDoneListener;
    OnJumpToPrevNextListener mJumpToPrevNextListener;
    /**
     * Thumbnail dimensions, in the same pixel space as the quad coordinates and the mask path.
     */
    int mPhotoWidth;
    int mPhotoHeight;
    /**
     * Display rotation in degrees. Only 90, 180 and 270 change the corner cycling in
     * calcImageMatrix, getQuadPoints and zoomToImage; any other value is treated as no rotation.
     */
    int mAddedRotation;
    /**
     * Bottom edge of the usable drawing area. getClientFrame uses it as the frame height, so
     * fitted photos stay above the toolbar region.
     */
    int mBottom;
    String mShotPath;
    String mNextShotPath;
    String mPrevShotPath;
    Drawable mToolbarBg;
    ButtonsBar mToolbar;

    /**
     * Decoded thumbnail of the next or previous shot, shown sliding in during a horizontal swipe.
     * It is recycled when the swipe is cancelled or a new shot is set.
     */
    Bitmap mNextPrevPhoto;
    Matrix mNextPhotoMatrix;
    boolean mLoadingNextPrevPhoto;
    /**
     * Horizontal swipe offset as a fraction of the view width, computed as (start x minus current
     * x) / width. It is negative when the finger moves right and positive when it moves left.
     */
    float mNextPhotoAnimStage;
    boolean mDoingNextPhotoAnim;
    boolean mAnimToPrevPhoto;
    boolean mNextPhotoCancelMode;
    /**
     * Gesture mode for the current touch sequence: 0 for none, 1 for one finger, 2 for pinch. A
     * pinch is only entered once a one-finger event has set this to at least 1.
     */
    int mNumberOfTouches;
    float mPanInitialX;
    float mPanInitialY;

    Bitmap mFullResPhoto;
    int mFullResJpegOrientation;
    Bitmap mThumbPhoto;

    /**
     * Tells dispatchDraw to open the single edited quad, or animate to the full image, on the
     * first frame after the matrix exists.
     */
    boolean mNeedToZoomNow;
    /**
     * Index of the one quad being edited in single-edit mode. A negative value means whole-photo
     * mode with every quad editable.
     */
    int mEditJustOne;
    /**
     * Index of the quad the first frame is fitted to. A negative value fits the whole photo.
     */
    int mStartZoomedTo;


    /**
     * True while the whole photo is fitted. Only in this state does a one-finger drag become a
     * next/previous swipe instead of a pan.
     */
    boolean mShowingFullImage;
    RectF mRectToZoomFrom;

    /**
     * Maps thumbnail pixel coordinates to view coordinates. mPhotoMatrixInvert must be kept as its
     * inverse, because hit tests and anchor drags map screen points back through it.
     */
    Matrix mPhotoMatrix;
    Matrix mPhotoMatrixInvert;

    List<AnnotatedQuad> mQuads;
    /**
     * Index in mQuads of the quad currently open with anchors, or -1. Save writes mAnchorsQuad
     * back at this index.
     */
    int mEditedQuadIndex;
    /**
     * Working copy of the quad being edited. It is cloned from mQuads, so edits stay here until
     * onSaveQuad copies it back.
     */
    AnnotatedQuad mAnchorsQuad;
    float mScreenDensity;
    RectF mPinchInitialRect;
    boolean mEditingNewQuad;
    /**
     * Grabbed handle: -1 for none, 0 to 3 for a corner, 100 to 103 for the edge that runs from
     * corner (n-100) to the next corner.
     */
    int mActiveAnchor;
    /**
     * Time the current anchor grab started. The magnifier's 300 ms slide to the top of the view is
     * timed from this value.
     */
    long mAnchorTapTime;
    boolean mDidGlassAnim;
    PointF mAnchorOriginalTouchPos;
    /**
     * Screen positions of the grabbed corner, or of the two ends of the grabbed edge, taken at
     * touch-down. moveAnchor offsets from these values and never from the current quad, so
     * rounding does not pile up.
     */
    PointF mActiveAnchorOriginalCenter;
    PointF mActiveAnchorOriginalCenter2;
    /**
     * Nine-value matrix snapshots: the start and end of a matrix animation, and the linear mix
     * between them for the current frame.
     */
    float[] mAnimEndVals;
    float[] mAnimStartVals;
    float[] mAnimMidVals;
    long mAnimStartTime;
    /**
     * Zero when no animation runs. While nonzero, touches, taps, zoomToImage, doZoomFromRect and
     * the save, cancel and delete actions do nothing.
     */
    long mAnimEndTime;
    boolean mBackToCenterAnim;
    float[] mDensityPoints;
    boolean mDoingBlowAnim;
    boolean mDoingShrinkAnim;
    /**
     * Result to report once the current animation ends: dispatchDraw posts afterQuadEditDone with
     * saved = (QUAD_SAVED) and then resets this to NONE.
     */
    AfterAnimEvent mAfterAnimEvent;
    /**
     * When true, the blow-in animation keeps the black backdrop fully opaque instead of fading it
     * in.
     */
    boolean mKeepBgInBlowAnim;
    /**
     * Colour deviation read from the quads file. It is attached to each quad created by tapping.
     */
    ColorAdjuster.RGBAColor mColorDeviation;

    enum AfterAnimEvent {NONE, QUAD_SAVED, QUAD_CANCELLED};

    GestureDetectorCompat mDetector;

    public ScannedPhotoView(Context aContext)
    {
        super(aContext);
        sharedConstructing(aContext);
        // Starts with no pending end-of-animation event, so the first finished animation does not
        // notify the listener.
        mAfterAnimEvent = AfterAnimEvent.NONE;
    }

    protected void afterPanPinch() {
        // Runs when the fingers lift. A partial swipe is finished or cancelled by animation.
        // Otherwise the view snaps back to a fit, or keeps the open quad on screen.
        mDoingNextPhotoAnim = false;
        if (mNextPhotoAnimStage != 0) {
            mDoingNextPhotoAnim = true;
            // The swipe is cancelled when it moved less than 30% of the width, or when the
            // neighbour thumbnail has not loaded yet.
            mNextPhotoCancelMode = (mNextPhotoAnimStage > -0.3f && mNextPhotoAnimStage < 0.3f) || mNextPrevPhoto == null;
            mAnimToPrevPhoto = mNextPhotoAnimStage < 0;
            if (mNextPhotoCancelMode) {
                // Calculate the animation starting point from the current stage
                int timeSoFar = (int)(200 * (1.0f - Math.abs(mNextPhotoAnimStage)));
                // In cancel mode dispatchDraw uses xAnim = 1 - progress, so the start time is
                // moved back to continue from the current offset. For example, a stage of 0.2
                // backdates by 160 ms, progress starts at 0.8, and xAnim starts at 0.2.
                mAnimStartTime = System.currentTimeMillis() - timeSoFar;
            } else {
                // Calculate the animation starting point from the current stage
                int timeSoFar = (int)(200 * Math.abs(mNextPhotoAnimStage));
                // In completion mode xAnim = progress, so a stage of 0.6 backdates by 120 ms and
                // the slide resumes at 0.6 of its 200 ms.
                mAnimStartTime = System.currentTimeMillis() - timeSoFar;
            }
            mAnimEndTime = mAnimStartTime + 200;
            // Cleared so that dispatchDraw takes the offset from animProgress instead of the
            // finger position.
            mNextPhotoAnimStage = 0.0f;
            postInvalidate();
        }
        else {
            // isPhotoFullyVisible is true when the photo's bounds cover the whole client frame. It
            // always answers true while a quad is open, so quad editing skips the full-image snap.
            if (!isPhotoFullyVisible()) {
                mBackToCenterAnim = true;

                // Time to snap back to the nearest position.
                zoomToImage(null, 150, null);
            } else {
                // After each quad edit end, we may need to snap back
                if (mAnchorsQuad != null) {
                    // Zooms to the open quad if its screen bounds left the inset frame or became
                    // too small to edit.
                    makeSureQuadIsVisible(mAnchorsQuad);
                }
            }
        }
    }

    private void doZoomFromRect(int totalAnimMsTime, RectF startRect, boolean doInverseAnim)
    {
        // We always zoom to the screen
        if (mAnimEndTime > 0) {
            return;
        }

        Matrix newMatrix = calcImageMatrix();

        // To calculate the final destination, calculate the untransformed corners
        newMatrix.invert( newMatrix );
        float [] corners = new float[8];
        corners[0] = -1;
        corners[1] = -1;
        corners[2] = mPhotoWidth + 2;
        corners[3] = -1;
        corners[4] = mPhotoWidth + 2;
        corners[5] = mPhotoHeight + 2;
        corners[6] = -1;
        corners[7] = mPhotoHeight + 2;
        newMatrix.mapPoints(corners);

        // and now translate the first quad to be centered to the new screen
        RectF clientFrame = getClientFrame();
        // The widths and heights use the longer of each pair of opposite sides, so a rotated
        // layout swaps them. For example, a 4000x3000 thumbnail at 90 degrees gives w1 of about
        // 3003 and h1 of about 4003.
        float w1 = Math.max( distance2D( corners[0], corners[1], corners[2], corners[3]),
                distance2D( corners[4], corners[5], corners[6], corners[7]));
        float h1 = Math.max( distance2D( corners[2], corners[3], corners[4], corners[5]),
                distance2D( corners[0], corners[1], corners[6], corners[7]));
        // r is a uniform fit scale. For example, w1=1000 and h1=500 in a 1080x1920 frame give
        // r=min(1.08, 3.84)=1.08, so the display rectangle is 1080x540, centred.
        float r = Math.min( clientFrame.width()/w1, clientFrame.height()/h1 );
        float[] corners_display = new float[8];
        corners_display[0] = clientFrame.centerX() - ((r*w1)/2);
        corners_display[1] = clientFrame.centerY() - ((r*h1)/2);
        corners_display[2] = clientFrame.centerX() + ((r*w1)/2);
        corners_display[3] = clientFrame.centerY() - ((r*h1)/2);
        corners_display[4] = clientFrame.centerX() + ((r*w1)/2);
        corners_display[5] = clientFrame.centerY() + ((r*h1)/2);
        corners_display[6] = clientFrame.centerX() - ((r*w1)/2);
        corners_display[7] = clientFrame.centerY() + ((r*h1)/2);
        Matrix displayMatrix = new Matrix();
        displayMatrix.setPolyToPoly(corners, 0, corners_display, 0, 4);

        // Map the second quad
        float r2 = startRect.width() / w1;
        // The start rectangle takes startRect's width and centre, but its height follows the
        // photo's aspect: r2 * h1, not startRect's own height.
        float [] corners_start_rect = new float[8];
        corners_start_rect[0] = startRect.centerX() - ((r2*w1)/2);
        corners_start_rect[1] = startRect.centerY() - ((r2*h1)/2);
        corners_start_rect[2] = startRect.centerX() + ((r2*w1)/2);
        corners_start_rect[3] = startRect.centerY() - ((r2*h1)/2);
        corners_start_rect[4] = startRect.centerX() + ((r2*w1)/2);
        corners_start_rect[5] = startRect.centerY() + ((r2*h1)/2);
        corners_start_rect[6] = startRect.centerX() - ((r2*w1)/2);
        corners_start_rect[7] = startRect.centerY() + ((r2*h1)/2);

        if (mPhotoMatrix == null) {
            mPhotoMatrix = new Matrix();
        }
        // The starting matrix places the photo over startRect. It is also the current matrix, so
        // the first animated frame begins exactly there.
        mPhotoMatrix.setPolyToPoly(corners, 0, corners_start_rect, 0, 4);

        if (mPhotoMatrixInvert == null) {
            mPhotoMatrixInvert = new Matrix();
        }

        // The matrix values are captured for linear interpolation in dispatchDraw.
        mPhotoMatrix.getValues(mAnimStartVals);
        displayMatrix.getValues(mAnimEndVals);

        // With the reverse flag, the animation runs from the full-frame fit to startRect (a
        // shrink), and the current matrix jumps to the fit first.
        if (doInverseAnim) {
            mPhotoMatrix.getValues(mAnimEndVals);
            displayMatrix.getValues(mAnimStartVals);
            mPhotoMatrix = displayMatrix;
        }

        // The animation starts now. From here on, mAnimEndTime blocks input until dispatchDraw
        // reaches progress 1.
        mAnimStartTime = System.currentTimeMillis();
        mAnimEndTime = mAnimStartTime + totalAnimMsTime;
        postInvalidate();
    }

    private void sharedConstructing( Context aContext){
        super.setClickable( true );
        context = aContext;

        // The resource flag decides whether cropped output is treated as a negative.
        mIsNegative = context.getResources().getBoolean( R.bool.shootingNegative );
        mScreenDensity = getResources().getDisplayMetrics().density;

        // The view is its own GestureDetector listener. Only onSingleTapUp does real work among
        // the callbacks.
        mDetector = new GestureDetectorCompat(aContext, this);

        // No quad is open at start.
        mEditedQuadIndex = -1;

        // A vertical gradient from a translucent dark colour at the bottom to transparent. It is
        // drawn over the lower 30% of the view behind the toolbar.
        int[] colors = {
                0xB0000000,
                0x00000000,
        };
        GradientDrawable ucOrigDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        ucOrigDrawable.setShape(GradientDrawable.RECTANGLE);
        mToolbarBg = ucOrigDrawable;

        // The toolbar's bottom inset comes from the hosting SinglePhotoActivity when there is one,
        // and from the navigation bar height otherwise.
        int bottomBarHeight = aContext instanceof SinglePhotoActivity
                ? (int)((SinglePhotoActivity)aContext).mSystemBottomHeight
                : UIUtils.getNavBarHeight();
        mToolbar = new ButtonsBar(getContext(), bottomBarHeight);
        addView(mToolbar);

        mAnchorOriginalTouchPos = new PointF();
        mActiveAnchorOriginalCenter = new PointF();
        mActiveAnchorOriginalCenter2 = new PointF();
        mActiveAnchor = -1;
        mAnimEndVals = new float[9];
        mAnimStartVals = new float[9];
        mAnimMidVals = new float[9];
        mNextPhotoMatrix = new Matrix();

        mQuadsOutlinePaint = new Paint();
        mQuadsOutlinePaint.setColor(0xFFFFFFFF);
        mQuadsOutlinePaint.setStyle(Paint.Style.STROKE);
        // Dash and gap lengths are 10 dp each, set once. The stroke widths are set on every draw
        // in drawQuad.
        mQuadsOutlinePaint.setPathEffect(new DashPathEffect(new float[]{10 * mScreenDensity,10 * mScreenDensity}, 0));
        mQuadsOutlinePaint.setStrokeCap(Paint.Cap.ROUND);

        mSelectedQuadPaint = new Paint();
        mSelectedQuadPaint.setColor(0xFFFFFFFF);
        mSelectedQuadPaint.setStyle(Paint.Style.STROKE);
        mSelectedQuadPaint.setStrokeCap(Paint.Cap.ROUND);

        mHandlesPaint = new Paint();
        mHandlesPaint.setColor(0xFFFFFFFF);
        mHandlesPaint.setStyle(Paint.Style.STROKE);

        mGlassOutlinePaint = new Paint();
        mGlassOutlinePaint.setColor(0xFFFFFFFF);
        mGlassOutlinePaint.setStyle(Paint.Style.STROKE);
        mGlassOutlinePaint.setStrokeWidth(5 * mScreenDensity);

        mAnchorPaint = new Paint();
        mAnchorPaint.setColor(0xFFFFFFFF);
        mAnchorPaint.setStyle(Paint.Style.FILL);

        mCrosshairPaint = new Paint();
        mCrosshairPaint.setColor(0xFFFFFFFF);
        mCrosshairPaint.setStyle(Paint.Style.FILL);
        mCrosshairPaint.setStrokeWidth(1 * mScreenDensity);

        mAlphaPaint = new Paint();
        mQuadsOutlinePath = new Path();

        // Every touch is routed to anchor dragging, two-finger pinch, one-finger pan, or a
        // horizontal swipe between shots. Lifting a finger ends the gesture.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                PointF pos = new PointF();
                MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();

                pos.set( motionEvent.getX(), motionEvent.getY() );

                // The detector gets every event before the early returns, so taps are still
                // recognised, and onSingleTapUp applies its own animation guard.
                mDetector.onTouchEvent(motionEvent);

                if (mAnimEndTime != 0) {
                    return true;
                }
                // In single-edit mode, gestures are ignored until the edited quad has been opened.
                if (mEditJustOne >= 0 && mEditedQuadIndex == -1) {
                    return true;
                }

                // On touch-down with a quad open, the hit test sets mActiveAnchor, which decides
                // the branch taken below.
                if( motionEvent.getAction() == motionEvent.ACTION_DOWN && mAnchorsQuad != null ) {
                    checkMoveAnchors(pos.x, pos.y);
                }

                switch (motionEvent.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        // A grabbed corner or edge takes priority over pan and pinch for the rest
                        // of the gesture.
                        if( mActiveAnchor >= 0 ) {
                            moveAnchor(pos.x, pos.y);
                        }
                        else if( motionEvent.getPointerCount()==2 && mNumberOfTouches >= 1 )
                        {
                            // On the change from one finger to two, the pinch rectangle is
                            // cleared, so the next performPanPinch call only records the start
                            // state and returns.
                            if (mNumberOfTouches == 1) {
                                // Started pinch
                                mPinchInitialRect = null;
                            }
                            // A pinch cancels any swipe offset.
                            mNextPhotoAnimStage = 0;

                            // 2 fingers down. Set pinch startpoint if needed or compare end point to startpoint to calculate changein scale
                            PointF pos1 = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                            PointF pos2 = new PointF(motionEvent.getX(1), motionEvent.getY(1));

                            performPanPinch(pos1, pos2);

                            mNumberOfTouches = 2;
                        } else if( motionEvent.getPointerCount()==1 && mNumberOfTouches < 2 ) {

                            PointF pos1 = new PointF(motionEvent.getX(0), motionEvent.getY(0));
                            // The second point is a fixed photo-sized offset from the finger, so
                            // the pan reuses the pinch code with a constant span. The scale stays
                            // the same and only the translation follows the finger.
                            PointF pos2 = new PointF(pos1.x + mPhotoWidth, pos1.y + mPhotoHeight);

                            // The pan origin is recorded at the first one-finger event. An origin
                            // x of exactly 0 also counts as unset and is re-recorded.
                            if (mPanInitialX == 0 || mNumberOfTouches == 0) {
                                mPanInitialX = pos1.x;
                                mPanInitialY = pos1.y;
                                mNextPhotoAnimStage = 0;
                            }

                            // The vertical position is pinned to the start, so only horizontal
                            // motion counts toward the swipe.
                            if (mShowingFullImage && mPanInitialX != 0 && mPanInitialY != 0) {

                                // handle next/prev
                                pos1.y = mPanInitialY;
                                // The swipe engages after 10 dp of travel in either direction, and
                                // keeps tracking once the stage is nonzero. For example, a 270 px
                                // drag to the right on a 1080 px view gives a stage of -0.25.
                                if (pos1.x - mPanInitialX < -10*mScreenDensity || mNextPhotoAnimStage != 0)
                                {
                                    mNextPhotoAnimStage = (mPanInitialX - pos1.x) / getWidth();
                                    tryLoadNextPrevPhoto();
                                    postInvalidate();
                                }
                                if (pos1.x - mPanInitialX > 10*mScreenDensity || mNextPhotoAnimStage != 0)
                                {
                                    mNextPhotoAnimStage = (mPanInitialX - pos1.x) / getWidth();
                                    tryLoadNextPrevPhoto();
                                    postInvalidate();
                                }
                            } else {
                                // While the view is zoomed, a one-finger drag pans instead of
                                // swiping.
                                mNextPhotoAnimStage = 0;
                                // handle pan
                                if (!mShowingFullImage) {
                                    performPanPinch(pos1, pos2); // Use this for looking inside zoomed image
                                }
                            }

                            mNumberOfTouches = 1;
                        }
                        break;

                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    // The value 6 is ACTION_POINTER_UP, so lifting either of two fingers also ends
                    // the gesture.
                    case 6: // MotionEvent.ACTION_POINTER_UP:
                        // afterPanPinch must run before the stage is cleared, because it reads the
                        // stage to choose between finishing and cancelling the swipe.
                        afterPanPinch();
                        mPinchInitialRect = null;
                        mNumberOfTouches = 0;
                        mActiveAnchor = -1;
                        mPanInitialX = 0;
                        mPanInitialY = 0;
                        mNextPhotoAnimStage = 0;
                        postInvalidate();
                        break;
                }
                return true;
            }
        });
    }

    // ======================================   Protected Methods   ======================================
    protected Matrix calcImageMatrix() {
        // Builds a matrix that maps the thumbnail's four corners onto the same rectangle with the
        // corners cycled by mAddedRotation. For example, at 90 degrees the top-left maps to the
        // bottom-left. It needs mThumbPhoto loaded, and any other rotation gives the identity.
        Matrix transformMatrix = new Matrix();
        float[] origin3Points = new float[] { 0, 0,
                mThumbPhoto.getWidth(), 0,
                mThumbPhoto.getWidth(), mThumbPhoto.getHeight(),
                0, mThumbPhoto.getHeight() };
        float[] rotated3Points = new float[] { 0, 0,
                mThumbPhoto.getWidth(), 0,
                mThumbPhoto.getWidth(), mThumbPhoto.getHeight(),
                0, mThumbPhoto.getHeight() };
        if (mAddedRotation == 90) {
            rotated3Points[0] = origin3Points[6];
            rotated3Points[1] = origin3Points[7];
            rotated3Points[2] = origin3Points[0];
            rotated3Points[3] = origin3Points[1];
            rotated3Points[4] = origin3Points[2];
            rotated3Points[5] = origin3Points[3];
            rotated3Points[6] = origin3Points[4];
            rotated3Points[7] = origin3Points[5];
        }
        else if (mAddedRotation == 180) {
            rotated3Points[0] = origin3Points[4];
            rotated3Points[1] = origin3Points[5];
            rotated3Points[2] = origin3Points[6];
            rotated3Points[3] = origin3Points[7];
            rotated3Points[4] = origin3Points[0];
            rotated3Points[5] = origin3Points[1];
            rotated3Points[6] = origin3Points[2];
            rotated3Points[7] = origin3Points[3];
        }
        else if (mAddedRotation == 270) {
            rotated3Points[0] = origin3Points[2];
            rotated3Points[1] = origin3Points[3];
            rotated3Points[2] = origin3Points[4];
            rotated3Points[3] = origin3Points[5];
            rotated3Points[4] = origin3Points[6];
            rotated3Points[5] = origin3Points[7];
            rotated3Points[6] = origin3Points[0];
            rotated3Points[7] = origin3Points[1];
        }
        transformMatrix.setPolyToPoly(origin3Points, 0, rotated3Points, 0, 4);
        return transformMatrix;
    }

    /**
     * Maps aPoint through aMatrix in place. The caller's PointF is overwritten.
     */
    protected void applyTransformToPoint(Matrix aMatrix, PointF aPoint) {
        float[] pos = new float[2];

        pos[0] = aPoint.x;
        pos[1] = aPoint.y;

        aMatrix.mapPoints(pos);

        aPoint.x = pos[0];
        aPoint.y = pos[1];
    }

    /**
     * Works in two phases. The first call after mPinchInitialRect is cleared records which image
     * area lies between the fingers. Later calls build mPhotoMatrix so that this area follows the
     * fingers' current midpoint and span.
     */
    protected void performPanPinch(PointF pos1, PointF pos2) {
        int newWidth=0, newHeight=0;

        // Calc how the original photo rectangle size in its proportions after all rotations
        Matrix origToGround = calcImageMatrix();

        // Check if pinch just started, and setup necessary information
        if (mPinchInitialRect == null)
        {
            // The start points are taken back to image space and then into the rotated frame, so
            // the recorded rectangle survives later matrix changes.
            applyTransformToPoint( mPhotoMatrixInvert, pos1 );
            applyTransformToPoint( mPhotoMatrixInvert, pos2 );

            float w1 = mPhotoWidth;
            float h1 = mPhotoHeight;

            applyTransformToPoint( origToGround, pos1 );
            applyTransformToPoint( origToGround, pos2 );
            PointF centerRect = new PointF( (pos1.x+pos2.x)/2, (pos1.y+pos2.y)/2 );

            float width = Math.abs(pos2.x - pos1.x);
            float height = Math.abs(pos2.y - pos1.y);

            // The longer finger span sets the rectangle size. The other side is forced to the
            // photo's W:H aspect, so a pinch never distorts the image.
            if (width > height) {
                height = (width * h1) / w1;
            } else {
                width = (height * w1) / h1;
            }
            // The rectangle is stored, and the matrix stays unchanged on this first event.
            mPinchInitialRect = new RectF(centerRect.x - width / 2, centerRect.y - height / 2, centerRect.x + width / 2, centerRect.y + height / 2);

            return;
        }

        // Any pan or pinch leaves full-image mode, which turns off swiping until zoomToImage fits
        // the whole photo again.
        mShowingFullImage = false;

        // Calc how the destination photo rectangle looks like. it should have the same size, so if screen rotated, swap the numbers
        float [] poly = new float[8];
        poly[0] = mPinchInitialRect.left; poly[1] = mPinchInitialRect.top;
        poly[2] = mPinchInitialRect.right; poly[3] = mPinchInitialRect.top;
        poly[4] = mPinchInitialRect.right; poly[5] = mPinchInitialRect.bottom;
        poly[6] = mPinchInitialRect.left; poly[7] = mPinchInitialRect.bottom;

        // Despite their names, w1 and h1 hold the current finger midpoint, and w2 and h2 hold the
        // finger span.
        float w1 = (pos1.x + pos2.x)/2;
        float h1 = (pos1.y + pos2.y)/2;

        float w2 = Math.abs(pos2.x - pos1.x);
        float h2 = Math.abs(pos2.y - pos1.y);

        // Map the source photo rect to screen
        origToGround.invert( origToGround );
        // The recorded rectangle is rotated back into image space to give the source polygon.
        origToGround.mapPoints( poly );



        newWidth = mPhotoWidth;
        newHeight = mPhotoHeight;

        // For quarter turns, the target rectangle uses the swapped dimensions to match the rotated
        // display.
        if (mAddedRotation == 90 || mAddedRotation == 270) {
            newWidth = mPhotoHeight;
            newHeight = mPhotoWidth;
        }


        // The same aspect rule as at the start. For example, fingers 400 px apart on a 4000x3000
        // photo give a 400x300 target. If the start rectangle was 200 image pixels wide, the photo
        // is now scaled 2x.
        if (w2 > h2) {
            h2 = (w2 * newHeight) / newWidth;
        } else {
            w2 = (h2 * newWidth) / newHeight;
        }

        // Convert the center/width/height into 4 corners
        float [] newPoly = new float[8];
        newPoly[0] = w1 - w2 / 2; newPoly[1] = h1 - h2 / 2;
        newPoly[2] = w1 + w2 / 2; newPoly[3] = h1 - h2 / 2;
        newPoly[4] = w1 + w2 / 2; newPoly[5] = h1 + h2 / 2;
        newPoly[6] = w1 - w2 / 2; newPoly[7] = h1 + h2 / 2;

        // Make the matrix from the two rests
        mPhotoMatrix.setPolyToPoly(poly, 0, newPoly, 0, 4);

        // Calculate matrix to be able to transform back to image coordinates later
        mPhotoMatrix.invert( mPhotoMatrixInvert );

        // Redraws on the next frame; the inverse matrix was kept in step with the new
        // mPhotoMatrix.
        invalidate();
    }

    /**
     * Hit-tests a touch against the open quad, in screen space, and records the grabbed handle and
     * its original screen position.
     */
    void checkMoveAnchors(float posx, float posy) {
        if( mAnchorsQuad == null ) {
            return;
        }
        float[] anchors = new float[8];
        anchors[0] = mAnchorsQuad.x1;
        anchors[1] = mAnchorsQuad.y1;
        anchors[2] = mAnchorsQuad.x2;
        anchors[3] = mAnchorsQuad.y2;
        anchors[4] = mAnchorsQuad.x3;
        anchors[5] = mAnchorsQuad.y3;
        anchors[6] = mAnchorsQuad.x4;
        anchors[7] = mAnchorsQuad.y4;

        mPhotoMatrix.mapPoints( anchors );

        // Detect points
        float minDist = 25*mScreenDensity;
        // Corners are checked first, within a 25 dp radius. The nearest one wins, so an
        // overlapping edge is never chosen over a corner.
        int closestPoint = -1;
        for (int i=0; i<4; i++) {
            float anchorx = anchors[i*2];
            float anchory = anchors[(i*2)+1];
            double thisDist = distance2D( posx, posy, anchorx, anchory);

            if (thisDist < minDist) {
                closestPoint = i;
                minDist = (float)thisDist;
                mAnchorOriginalTouchPos.set(posx, posy);
            }
        }

        mActiveAnchor = closestPoint;

        // detect sides
        if (mActiveAnchor < 0) {
            // If no corner was hit, the edges are checked with segment distance. Edge i runs from
            // corner i to corner (i+1)%4, so edge 3 closes corner 3 to corner 0.
            closestPoint = -1;
            minDist = 25*mScreenDensity;

            for (int i=0; i<4; i++) {
                float anchor1x = anchors[i*2];
                float anchor1y = anchors[(i*2)+1];
                float anchor2x = anchors[((i+1) % 4)*2];
                float anchor2y = anchors[(((i+1) % 4)*2)+1];
                double thisDist = getDistanceFromLine(anchor1x, anchor1y, anchor2x, anchor2y, posx, posy, true, null);

                if (thisDist < minDist) {
                    closestPoint = i;
                    minDist = (float)thisDist;
                    mAnchorOriginalTouchPos.set(posx, posy);
                }
            }

            // Edges are encoded as 100+i, which keeps them apart from corner indices 0 to 3.
            if (closestPoint >= 0) {
                closestPoint += 100;
            }

            mActiveAnchor = closestPoint;
        }

        if (mActiveAnchor >= 0) {
            // The glass slide is timed only until it has finished once. Later grabs show the glass
            // already at the top.
            if (!mDidGlassAnim) {
                mAnchorTapTime = System.currentTimeMillis();
            }
            // An edge grab stores both endpoints, so moveAnchor can shift them together.
            if (mActiveAnchor < 100) {
                mActiveAnchorOriginalCenter.set(anchors[mActiveAnchor * 2], anchors[mActiveAnchor * 2 + 1]);
            } else {
                mActiveAnchorOriginalCenter.set(anchors[(mActiveAnchor - 100) * 2], anchors[(mActiveAnchor - 100) * 2 + 1]);
                mActiveAnchorOriginalCenter2.set(anchors[((mActiveAnchor - 100 + 1) % 4) * 2], anchors[((mActiveAnchor - 100 + 1) % 4) * 2 + 1]);
            }
        }
    }

    /**
     * Loads the neighbour thumbnail on a worker thread. A negative stage picks mNextShotPath,
     * otherwise mPrevShotPath is used.
     */
    private void tryLoadNextPrevPhoto() {
        // Try to load the right/left thumbnails
        String fileToLoad = null;
        if (mNextPhotoAnimStage < 0) {
            fileToLoad = mNextShotPath;
        }
        else {
            fileToLoad = mPrevShotPath;
        }

        if (fileToLoad == null)
            return;

        // Returns if the neighbour thumbnail is already loaded or a load is in flight, so repeated
        // move events start at most one decode.
        if (mNextPrevPhoto != null)
            return;

        if (mLoadingNextPrevPhoto) {
            return;
        }

        mLoadingNextPrevPhoto = true;

        // The Handler is bound to the thread that calls this, which is the touch thread, so the
        // result is handed back there.
        final Handler mainThreadHandler = new Handler();
        final String fFileToLoad = fileToLoad;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Neighbour shots are shown from their _thumb.jpg companion file. If that file
                // does not exist, null is delivered and the flag is cleared, so a later move tries
                // again.
                String smallFileName = fFileToLoad.replaceAll(".jpg", "_thumb.jpg");
                Bitmap thumb = null;
                File f = new File(smallFileName);
                if (f.exists()) {
                    thumb = TurboJpeg.decodeFile(smallFileName);
                }
                final Bitmap fthumb = thumb;
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run()
                    {
                        // not synched
                        mNextPrevPhoto = fthumb;
                        mLoadingNextPrevPhoto = false;
                        postInvalidate();
                    }
                });
            }
        }).start();
    }

    // ======================================   Public Methods   =========================================

    public void setShot(String aShotPath, int aSingleEditedQuadIdx, int aZoomToQuadIdx, int aBottom, String aNextShot, String aPrevShot) {
        // Same as the full overload, with no added rotation.
        setShot(aShotPath, aSingleEditedQuadIdx, aZoomToQuadIdx, aBottom, aNextShot, aPrevShot, 0);
    }

    /**
     * Switches the view to a shot. The new thumbnail is decoded and the quads file read on the
     * calling thread, while bitmap swaps and toolbar changes run on the main thread. Callers off
     * the main thread block until that part finishes.
     */
    public void setShot(String aShotPath, int aSingleEditedQuadIdx, int aZoomToQuadIdx, int aBottom, String aNextShot, String aPrevShot, final int rotate) {

        // The swipe state is reset. A null matrix makes the next dispatchDraw fit the photo again.
        mDidSomething = false;
        if (mNextPrevPhoto != null) {
            mNextPrevPhoto.recycle();
            mNextPrevPhoto = null;
        }
        mPhotoMatrix = null;
        mDoingNextPhotoAnim = false;
        mAnimToPrevPhoto = false;
        mNextPhotoCancelMode = false;
        mNextPhotoAnimStage = 0;
        mBottom = aBottom;
        mNextShotPath = aNextShot;
        mPrevShotPath = aPrevShot;

        // Release the original FullRes and thumb files
        final boolean photoChanged = (mShotPath == null || !mShotPath.equalsIgnoreCase(aShotPath) );
        // The thumbnail is decoded only when the path differs, ignoring case, so reopening the
        // same shot keeps the current bitmaps.
        final Bitmap newThumb = photoChanged ? TurboJpeg.decodeFile( aShotPath.replaceAll(".jpg", "_thumb.jpg")) : null;

        // Store the params as instance members
        mShotPath = aShotPath;
        mMaskClip = null;

        // Load the quads from disk
        try {
            // Quads are read from the shot's _quads.txt companion. Any read error leaves an empty
            // list, and the colour deviation is whatever the reader filled in.
            String quadsPath = aShotPath.replaceAll(".jpg", "_quads.txt");
            ArrayList<AnnotatedQuad> readQuads = new ArrayList<AnnotatedQuad>();
            mColorDeviation = new ColorAdjuster.RGBAColor();
            AnnotatedQuad.quadsFromFile(new File(quadsPath), readQuads, mColorDeviation);
            mQuads = readQuads;
        }
        catch (Exception e) {
            Log.d("robin", e.toString());
            mQuads = new ArrayList<AnnotatedQuad>();
        }
        // The semaphore starts at zero, so acquire waits for the main-thread block to release it.
        final Semaphore sem = new Semaphore( 0 );
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {
                // The old full-resolution bitmap is dropped because it belongs to the previous
                // shot. loadFullResIfNeeded decodes the new one on demand.
                if( photoChanged )
                {
                    if (mFullResPhoto != null) {
                        mFullResPhoto.recycle();
                        mFullResPhoto = null;
                    }
                    if (mThumbPhoto != null) {
                        mThumbPhoto.recycle();
                    }
                    mThumbPhoto = newThumb;
                }
                // A thumbnail must be present here. Its size becomes the coordinate space for
                // quads, the mask and createCandidateQuad.
                mPhotoWidth = mThumbPhoto.getWidth();
                mPhotoHeight = mThumbPhoto.getHeight();
                mEditJustOne = aSingleEditedQuadIdx;
                mStartZoomedTo = aZoomToQuadIdx;

                mAddedRotation = 0;

                // An edit or start-zoom index makes dispatchDraw open the quad or animate on the
                // frame after the initial fit.
                if (aSingleEditedQuadIdx >= 0 || aZoomToQuadIdx >= 0) {
                    mNeedToZoomNow = true;
                }

                mToolbar.removeAllToolbarButtons();
                // Whole-photo mode gets Done and Delete buttons for the quad being edited, hidden
                // until a quad opens. Single-edit mode gets Cancel and Done instead.
                if (mEditJustOne < 0) {
                    View doneButton = mToolbar.addButtonToToolbar("action/done_photo");
                    View deleteButton = mToolbar.addButtonToToolbar("action/delete_photo");

                    doneButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick: 1");
                            onSaveQuad();
                        }
                    });
                    deleteButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Log.d(TAG, "onClick: 2");
                            onDeleteQuad();
                        }
                    });
                    mToolbar.setVisibility(View.INVISIBLE);
                }
                else {

                    View cancelButton = mToolbar.addButtonToToolbar("action/cancel_photo");
                    View doneButton = mToolbar.addButtonToToolbar("action/done_photo");

                    cancelButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBack();
                        }
                    });

                    doneButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSaveQuad();
                        }
                    });

                    // In single-edit mode, the requested rotation is stored on the quad and also
                    // becomes the display rotation, so the quad is edited upright.
                    AnnotatedQuad q = mQuads.get(mEditJustOne);
                    q.setRotation( rotate );
                    mAddedRotation = rotate;
                }

                // Cleared again because this block may run after a later redraw built a matrix
                // from the old shot.
                mPhotoMatrixInvert = null;
                mPhotoMatrix = null;

                sem.release();
            }
        };

        Looper mainLooper = Looper.getMainLooper();
        // Runs directly on the main thread. Posting there and waiting would deadlock.
        if( Looper.myLooper() == mainLooper ) {
            runnableCode.run();
        }
        else {
            Handler mainHandler = new Handler(mainLooper);
            mainHandler.post(runnableCode);
            try {
                sem.acquire();
            } catch(Exception e) {};
        }

        return;
    }

    /**
     * Handles the back action and returns true when it consumed it. It is swallowed during
     * animations, and with a quad open it deletes a new quad or cancels an existing one.
     */
    public boolean onBack() {
        if (mAnimEndTime != 0) {
            return true;
        }
        if (mAnchorsQuad != null) {
            if (mEditingNewQuad) {
                // If we were in edit new quad, then Back is cancel, which is Delete
                onDeleteQuad();
            }
            else {
                onCancelQuad();
            }
            return true;
        }
        else if (mEditJustOne >= 0 || mDidSomething) {

            // In whole-photo mode with changes, back reports a save right away. In single-edit
            // mode this branch returns false so the caller handles back.
            if (mEditJustOne < 0 && mDidSomething) {
                if (mEditDoneListener != null) {
                    mEditDoneListener.afterQuadEditDone(true, true);
                }
                return true;
            }
        }
        else {
            // Animate out

            // Prepare the quad image and the shrink animation:
            // When triggering shrink animation, it's enough to call invalidate
            postInvalidate();

            // With nothing changed in whole-photo mode, the view animates to the start quad, in
            // that quad's rotation, and then reports a cancel once the animation ends.
            mToolbar.setVisibility(View.INVISIBLE);
            mAfterAnimEvent = AfterAnimEvent.QUAD_CANCELLED;
            mAddedRotation = mQuads.get(mStartZoomedTo).getIntRotation();
            zoomToImage(null, 150, mQuads.get(mStartZoomedTo));
            return true;
        }
        return false;
    }

    /**
     * Runs the reverse zoom from the full fit into destRect over 200 ms. The black backdrop fades
     * out, and the listener is told when it finishes.
     */
    public void shrinkToRect(RectF destRect) {
        doZoomFromRect(200, destRect, true);

        // Set the shrinking background (when postInvalidate gets called, background will appear)
        mBgPaint = new Paint();
        mBgPaint.setStyle(Paint.Style.FILL);

        // The toolbar gradient is hidden for the shrink. zoomFromRect restores it.
        mToolbarBg.setAlpha( 0 );

        mDoingShrinkAnim = true;
    }

    /**
     * Queues a blow-in animation from startRect. It starts on the first dispatchDraw that finds
     * mPhotoMatrix null, so call it after setShot and before that frame.
     */
    public void zoomFromRect(RectF startRect, boolean alterBgInBlowAnim) {
        mRectToZoomFrom = startRect;
        mKeepBgInBlowAnim = alterBgInBlowAnim;
        mToolbarBg.setAlpha( 255 );
        mDoingShrinkAnim = false;
    }

    public void setEditDoneListener(OnEditDoneListener mListener) {
        mEditDoneListener = mListener;
    }

    public void setJumpToPrevNextListener(OnJumpToPrevNextListener mListener) {
        mJumpToPrevNextListener = mListener;
    }

    public boolean isDoingShrinkOrBlowAnim() {
        return mDoingShrinkAnim || mDoingBlowAnim;
    }

    public boolean isEditingQuad() {
        return mAnchorsQuad != null;
    }

    public boolean didSomething() {
        return mDidSomething;
    }

    /**
     * True only when the list holds exactly one quad whose corners equal the thumbnail's bounds,
     * in the order top-left, top-right, bottom-right, bottom-left.
     */
    boolean fullPhotoQuad(){
        if( mQuads.size() != 1 ) {
            return false;
        }
        AnnotatedQuad q = mQuads.get(0);
        return ( (q.x1 == 0) && (q.y1 == 0) &&
                (q.x2 == mThumbPhoto.getWidth()) && (q.y2 == 0) &&
                (q.x3 == mThumbPhoto.getWidth()) && (q.y3 == mThumbPhoto.getHeight()) &&
                (q.x4 == 0) && (q.y4 == mThumbPhoto.getHeight()) );
    }

    float distance2D( float x1, float y1, float x2, float y2 ) {
        // |p2 - p1|
        float dx = x2 - x1;
        float dy = y2 - y1;
        return (float)Math.sqrt((dx*dx) + (dy*dy));
    }
    /**
     * Cross-product sign telling which side of the line through (x1,y1) and (x2,y2) the point lies
     * on.
     */
    float sign (float px, float py, float x1, float y1, float x2, float y2)
    {
        return (px - x2) * (y1 - y2) - (x1 - x2) * (py - y2);
    }

    /**
     * A point is inside when it lies on the same side of all three edges, whichever way the
     * triangle winds. A point exactly on an edge gives 0, which counts as not negative.
     */
    boolean pointInTriangle(float px, float py, float x1, float y1, float x2, float y2, float x3, float y3)
    {
        boolean b1, b2, b3;

        b1 = sign(px, py, x1, y1, x2, y2) < 0.0f;
        b2 = sign(px, py, x2, y2, x3, y3) < 0.0f;
        b3 = sign(px, py, x3, y3, x1, y1) < 0.0f;

        return ((b1 == b2) && (b2 == b3));
    }

    /**
     * Visible working area: the full width, from the top down to mBottom. Fitting and visibility
     * checks use this instead of the view height.
     */
    RectF getClientFrame() {
        RectF rect = new RectF();
        rect.set( 0, 0, getWidth(), mBottom );
        return rect;
    }

    /**
     * Answers whether the transformed photo's bounding box covers the whole client frame. It is
     * always true while a quad is open.
     */
    boolean isPhotoFullyVisible() {
        if (mAnchorsQuad != null) {
            return true;
        }
        float [] poly = {
                0, 0,
                mThumbPhoto.getWidth(), 0,
                mThumbPhoto.getWidth(), mThumbPhoto.getHeight(),
                0, mThumbPhoto.getHeight() };
        mPhotoMatrix.mapPoints(poly);

        float minX = Math.min(Math.min(poly[0], poly[2]), Math.min(poly[4], poly[6]));
        float minY = Math.min(Math.min(poly[1], poly[3]), Math.min(poly[5], poly[7]));
        float maxX = Math.max(Math.max(poly[0], poly[2]), Math.max(poly[4], poly[6]));
        float maxY = Math.max(Math.max(poly[1], poly[3]), Math.max(poly[5], poly[7]));

        RectF clientFrame = getClientFrame();
        return ((clientFrame.left >= minX) &&
                (clientFrame.right <= maxX) &&
                (clientFrame.top >= minY) &&
                (clientFrame.bottom <= maxY) );
    }

    /**
     * Adds one closed quad outline to a clip path in image coordinates. getQuadPoints only changes
     * the starting corner, not the shape.
     */
    void addQuadToMask( Quad quad, Path path ) {
        float [] corners_xform = getQuadPoints(quad);

        path.moveTo( corners_xform[0], corners_xform[1] );
        path.lineTo( corners_xform[2], corners_xform[3] );
        path.lineTo( corners_xform[4], corners_xform[5] );
        path.lineTo( corners_xform[6], corners_xform[7] );
        path.close();
    }

    /**
     * Returns a copy, so the caller cannot change the stored quad.
     */
    public AnnotatedQuad getEditedQuad() {
        return mQuads.get(mEditJustOne).clone();
    }

    /**
     * Gives the quad's corners in view coordinates, in rotation-adjusted order.
     */
    public float[] getInnerQuadPointsOnScreen(AnnotatedQuad quad) {
        float[] results = getQuadPoints(quad);
        mPhotoMatrix.mapPoints(results);
        return results;
    }

    /**
     * Returns the quad's corners with the start cycled by mAddedRotation: corner 2, 3 or 4 comes
     * first for 90, 180 or 270. When paired with an upright display rectangle in setPolyToPoly,
     * this rotates the displayed result.
     */
    float[] getQuadPoints(Quad quad) {
        float [] points = new float[8];
        points[0] = quad.x1;
        points[1] = quad.y1;
        points[2] = quad.x2;
        points[3] = quad.y2;
        points[4] = quad.x3;
        points[5] = quad.y3;
        points[6] = quad.x4;
        points[7] = quad.y4;

        // If there's rotation, apply it, no need for inverse
        if (mAddedRotation == 90) {
            points = new float[] { points[2], points[3], points[4], points[5], points[6], points[7], points[0], points[1] };
        } else if (mAddedRotation == 180) {
            points = new float[] { points[4], points[5], points[6], points[7], points[0], points[1], points[2], points[3] };
        } else if (mAddedRotation == 270) {
            points = new float[] { points[6], points[7], points[0], points[1], points[2], points[3], points[4], points[5] };
        }

        return points;
    }

    /**
     * Draws two short strokes on either side of the edge, spanning 45% to 55% of its length and
     * offset 7*scale perpendicular to it, marking the edge as draggable.
     */
    void drawGripLines( Canvas aCanvas, float x1, float y1, float x2, float y2, float scale ) {
        // Draw a short grip line on each side of the edge, around its middle
        float dist = distance2D(x1, y1, x2, y2);

        // unit vector along the edge
        float xa = (x2 - x1) / dist;
        // Unit vector along the edge. Its perpendicular, (ya, -xa), gives the offset direction.
        float ya = (y2 - y1) / dist;

        // offset perpendicular to the edge
        float offx = ya*(7*scale);
        float offy = xa*(7*scale);

        aCanvas.drawLine(x1+offx+(xa*dist*0.45f), y1-offy+(ya*dist*0.45f), x1+offx+(xa*dist*0.55f), y1-offy+(ya*dist*0.55f), mHandlesPaint);
        aCanvas.drawLine(x1-offx+(xa*dist*0.45f), y1+offy+(ya*dist*0.45f), x1-offx+(xa*dist*0.55f), y1+offy+(ya*dist*0.55f), mHandlesPaint);
    }

    /**
     * Draws a quad in image space under the current canvas matrix. Stroke widths and anchor size
     * are divided by the on-screen length of one image pixel, so they keep a constant screen size
     * at any zoom.
     */
    void drawQuad(Canvas canvas, AnnotatedQuad aQuad, boolean selected) {
        if( mDensityPoints == null ) {
            mDensityPoints = new float[4];
        }
        mDensityPoints[0] = 0;
        mDensityPoints[1] = 0;
        mDensityPoints[2] = 1;
        mDensityPoints[3] = 0;
        // One image-space unit is mapped to find its screen length, which is the current zoom.
        mPhotoMatrix.mapPoints( mDensityPoints );
        // For example, density 3 at 2x zoom gives a scaleDensity of 1.5. A 3*1.5 = 4.5 image-unit
        // stroke then shows as 9 px, which is 3 dp.
        float scaleDensity = mScreenDensity / distance2D( mDensityPoints[0], mDensityPoints[1], mDensityPoints[2], mDensityPoints[3] );
        int anchorSize = (int)(8*scaleDensity);
        mHandlesPaint.setStrokeWidth( 1*scaleDensity );
        mQuadsOutlinePaint.setStrokeWidth( 3 * scaleDensity);
        mQuadsOutlinePaint.setShadowLayer(2 * scaleDensity, 3, 3, 0x80000000);

        mSelectedQuadPaint.setStrokeWidth( 3 * scaleDensity );

        //-- dashed outline of the quad --
        float x1 = aQuad.x1;
        float y1 = aQuad.y1;
        float x2 = aQuad.x2;
        float y2 = aQuad.y2;
        float x3 = aQuad.x3;
        float y3 = aQuad.y3;
        float x4 = aQuad.x4;
        float y4 = aQuad.y4;

        Paint outline;
        if (selected) {
            outline = mSelectedQuadPaint;
        }
        else {
            outline = mQuadsOutlinePaint;
        }

        // The fourth edge is drawn from corner 1 to corner 4, which closes the outline.
        canvas.drawLine( x1, y1, x2, y2, outline);
        canvas.drawLine( x2, y2, x3, y3, outline);
        canvas.drawLine( x3, y3, x4, y4, outline);
        canvas.drawLine( x1, y1, x4, y4, outline);

        // Only the selected quad gets grip marks and 8 dp corner dots. Others keep the dashed
        // outline.
        if (selected) {
            drawGripLines(canvas, x1, y1, x2, y2, scaleDensity);
            drawGripLines(canvas, x2, y2, x3, y3, scaleDensity);
            drawGripLines(canvas, x3, y3, x4, y4, scaleDensity);
            drawGripLines(canvas, x1, y1, x4, y4, scaleDensity);

            if (selected) {
                //-- draw the 4 anchor points --
                canvas.drawCircle(x1, y1, anchorSize, mAnchorPaint);
                canvas.drawCircle(x2, y2, anchorSize, mAnchorPaint);
                canvas.drawCircle(x3, y3, anchorSize, mAnchorPaint);
                canvas.drawCircle(x4, y4, anchorSize, mAnchorPaint);
            }
        }
    }

    /**
     * Finds the distance from a point to the line or segment through two points, by projection.
     * When intersectionPoint is given, the nearest point is written into it.
     */
    float getDistanceFromLine(float x1, float y1, float x2, float y2, float posx, float posy, boolean isSegment, PointF intersectionPoint) {
        // This is a standard way of projecting 2d vectors.

        float ax = x2 - x1;
        float ay = y2 - y1;
        // u is the projection of the point onto the direction, as a fraction of the segment
        // length. u = 0 is the first endpoint and u = 1 the second.
        float u = (posx - x1) * ax + (posy - y1) * ay;
        u /= (ax*ax) + (ay*ay);

        // For a segment, u is clamped to [0,1]. For example, segment (0,0)-(10,0) and point (15,3)
        // give u = 1.5, clamped to 1, so the nearest point is (10,0) at a distance of about 5.83.
        if (isSegment) {
            if (u < 0) {
                u = 0;
            }
            else if (u > 1)
                u = 1;
        }

        float x = x1 + u * ax;
        float y = y1 + u * ay;

        if (intersectionPoint!= null) {
            intersectionPoint.set(x, y);
        }

        return distance2D(x, y, posx, posy);
    }

    /**
     * Decodes the full-resolution shot once and reads its EXIF orientation. Both stay cached until
     * setShot switches to another photo.
     */
    public void loadFullResIfNeeded() {
        if (mFullResPhoto == null) {
            Utils.gc();

            mFullResPhoto = TurboJpeg.decodeFile( mShotPath );
            mFullResJpegOrientation = 0;
            try {
                ExifInterface exif = new ExifInterface(mShotPath);
                String orientationEXIF = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                // A missing orientation tag makes parseInt throw, which falls back to 0.
                mFullResJpegOrientation = Integer.parseInt( orientationEXIF );
            }
            catch (Exception e) {
                mFullResJpegOrientation = 0;
            }
        }
    }

    // ======================================   Private Methods   ========================================

    List<Integer> findTappedInnerPhoto(float posx, float posy) {
        // If there's just one entire photo, always show it
        List<Integer> insideQuadIdx = new ArrayList<Integer>();
        // When the only quad is the whole photo, no quad counts as tapped, so a tap creates a new
        // candidate instead.
        if (fullPhotoQuad()) {
            return insideQuadIdx;
        }

        // Detect we are inside, which requires checking two triangles
        for (int i=0; i< mQuads.size(); i++) {
            // Positions are in image coordinates. Each quad is split into triangles 1-2-3 and
            // 3-4-1, and every containing index is collected in list order.
            AnnotatedQuad thisQuad = mQuads.get(i);
            float[] corners1 = new float[8];
            corners1[0] = thisQuad.x1;
            corners1[1] = thisQuad.y1;
            corners1[2] = thisQuad.x2;
            corners1[3] = thisQuad.y2;
            corners1[4] = thisQuad.x3;
            corners1[5] = thisQuad.y3;
            corners1[6] = thisQuad.x4;
            corners1[7] = thisQuad.y4;

            if (pointInTriangle(posx, posy, corners1[0], corners1[1], corners1[2], corners1[3], corners1[4], corners1[5]) ||
                    pointInTriangle(posx, posy, corners1[4], corners1[5], corners1[6], corners1[7], corners1[0], corners1[1])) {
                insideQuadIdx.add(i);
            }
        }

        return insideQuadIdx;
    }

    /**
     * Returns false; the detector still reports single taps, which is all this listener handles.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    /**
     * A tap with no quad open and no animation running opens the quad under the finger, or creates
     * a new square quad there.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // While a quad is open, taps are consumed and ignored.
        if (mAnchorsQuad != null) {
            // DO NOTHING IN THIS MODE. just one 'big guy" for editing
            return true;
        }
        else if (!mDoingBlowAnim && !mDoingShrinkAnim) {
            if (mAnimEndTime > 0) {
                return true;
            }
            else {
                float posx = motionEvent.getX();
                float posy = motionEvent.getY();

                mNextPhotoAnimStage = 0;

                mPinchInitialRect = null;

                // Map the point back from display to "on-image"
                float [] pos = new float[2];
                pos[0] = posx;
                pos[1] = posy;
                // The tap is mapped from screen to thumbnail pixels, the space the quads use.
                mPhotoMatrixInvert.mapPoints(pos);

                // With overlapping quads, the first match in list order is opened.
                List<Integer> allInnerPhotos = findTappedInnerPhoto(pos[0], pos[1]);

                // If we tapped an existing quad, do the same as from the gallery, expand it
                if (allInnerPhotos.size() > 0) {
                    // mQuads may contain more than one...
                    showAlterQuad(allInnerPhotos.get(0));
                }
                else {
                    // Returns null when the tap falls outside the photo, and then nothing is
                    // added.
                    AnnotatedQuad createdQuad = createCandidateQuad(pos[0], pos[1]);

                    // no quad when the tap was outside the photo
                    if (createdQuad != null) {
                        // The new quad is appended, and the flag makes back or cancel delete it
                        // instead of keeping it.
                        mQuads.add(createdQuad);
                        mEditingNewQuad = true; // When saved, this means it's an ADD, and MANUAL CROP otherwise
                        showAlterQuad(mQuads.size() - 1);
                    }
                }
            }

        }
        return true;
    }

    /**
     * Applies the finger's screen-space offset from touch-down to the grabbed corner or edge, then
     * maps the quad back into image pixels.
     */
    void moveAnchor(float posx, float posy) {
        // Cache
        PointF dragPoint = new PointF();

        dragPoint.set( posx, posy );

        // The offset is taken from the original touch, not the previous event, so a drag never
        // drifts.
        float diffx = dragPoint.x - mAnchorOriginalTouchPos.x;
        float diffy = dragPoint.y - mAnchorOriginalTouchPos.y;


        float updatedx = mActiveAnchorOriginalCenter.x + diffx;
        float updatedy = mActiveAnchorOriginalCenter.y + diffy;

        // Update display from the anchors
        float [] anchors = new float[8];
        anchors[0] = mAnchorsQuad.x1;
        anchors[1] = mAnchorsQuad.y1;
        anchors[2] = mAnchorsQuad.x2;
        anchors[3] = mAnchorsQuad.y2;
        anchors[4] = mAnchorsQuad.x3;
        anchors[5] = mAnchorsQuad.y3;
        anchors[6] = mAnchorsQuad.x4;
        anchors[7] = mAnchorsQuad.y4;

        // Work is done in screen space so the finger offset applies directly, then mapped back at
        // the end.
        mPhotoMatrix.mapPoints(anchors);

        if (mActiveAnchor < 100) {
            // make the dragged anchor follow the finger
            anchors[mActiveAnchor * 2] = updatedx;
            anchors[mActiveAnchor * 2 + 1] = updatedy;
        }
        else {
            // When moving a line between two anchors, we move the two points to the perpendicular of the line from the side of the initial selected line
            float midPointFromX = (mActiveAnchorOriginalCenter.x + mActiveAnchorOriginalCenter2.x)/2;
            // The edge moves only along the line from its own midpoint to the opposite edge's
            // midpoint. For edge 0 (corners 0 and 1), the opposite midpoint is between corners 2
            // and 3.
            float midPointFromY = (mActiveAnchorOriginalCenter.y + mActiveAnchorOriginalCenter2.y)/2;
            float midPointToX = (anchors[((mActiveAnchor-100+2)%4)*2] + anchors[((mActiveAnchor-100+3)%4)*2])/2;
            float midPointToY = (anchors[(((mActiveAnchor-100+2)%4)*2)+1] + anchors[(((mActiveAnchor-100+3)%4)*2)+1])/2;
            PointF nearestPoint = new PointF();

            // make the dragged anchor follow the finger
            float newDist = getDistanceFromLine(midPointFromX, midPointFromY, midPointToX, midPointToY, midPointFromX+diffx, midPointFromY+diffy, false, nearestPoint);
            // The finger-shifted midpoint is projected onto that unbounded line, and the same
            // displacement is then added to both original endpoints. This keeps the edge's
            // direction fixed while it slides toward or away from the opposite edge.
            float diffVectorX = nearestPoint.x - midPointFromX;
            float diffVectorY = nearestPoint.y - midPointFromY;

            anchors[(mActiveAnchor-100)*2] = mActiveAnchorOriginalCenter.x + diffVectorX;
            anchors[(mActiveAnchor-100)*2 + 1] = mActiveAnchorOriginalCenter.y + diffVectorY;
            anchors[((mActiveAnchor-100+1)%4)*2] = mActiveAnchorOriginalCenter2.x + diffVectorX;
            anchors[((mActiveAnchor-100+1)%4)*2 + 1] = mActiveAnchorOriginalCenter2.y + diffVectorY;
        }

        // The result is mapped back to image space and rounded to whole pixels.
        mPhotoMatrixInvert.mapPoints(anchors);
        mAnchorsQuad.x1 = Math.round(anchors[0]);
        mAnchorsQuad.y1 = Math.round(anchors[1]);
        mAnchorsQuad.x2 = Math.round(anchors[2]);
        mAnchorsQuad.y2 = Math.round(anchors[3]);
        mAnchorsQuad.x3 = Math.round(anchors[4]);
        mAnchorsQuad.y3 = Math.round(anchors[5]);
        mAnchorsQuad.x4 = Math.round(anchors[6]);
        mAnchorsQuad.y4 = Math.round(anchors[7]);


        // The mask path is rebuilt on the next draw to follow the moved quad.
        mMaskClip = null;

        postInvalidate();
    }

    AnnotatedQuad createCandidateQuad(float posx, float posy) {
        // Don't let the candidate quad outside of the photo.
        if (posx < 0 || posx > mPhotoWidth || posy < 0 || posy > mPhotoHeight) {
            // Taps outside the thumbnail bounds, in image coordinates, give no quad.
            return null;
        }

        AnnotatedQuad quad = new AnnotatedQuad();

        // Half the side of the new square. Integer division happens first: a 3000x2000 thumbnail
        // gives min(1000, 666) / 2 = 333, so the square side is 666.
        float requiredBoxSize = Math.min(mPhotoWidth / 3, mPhotoHeight / 3) / 2.0f;


        // The centre is clamped so the whole square stays inside the photo. For example, a tap at
        // x = 100 on that photo moves to x = 333.
        if (posx < requiredBoxSize) {
            posx = requiredBoxSize;
        }
        if (posy < requiredBoxSize) {
            posy = requiredBoxSize;
        }
        if (posx > mPhotoWidth - requiredBoxSize) {
            posx = mPhotoWidth - requiredBoxSize;
        }
        if (posy > mPhotoHeight - requiredBoxSize) {
            posy = mPhotoHeight - requiredBoxSize;
        }

        // Form the new Quad as a square of width=1/3 of the smaller of w or h
        quad.x1 = (int) (posx - requiredBoxSize);
        quad.y1 = (int) (posy - requiredBoxSize);
        quad.x2 = (int) (posx + requiredBoxSize);
        quad.y2 = (int) (posy - requiredBoxSize);
        quad.x3 = (int) (posx + requiredBoxSize);
        quad.y3 = (int) (posy + requiredBoxSize);
        quad.x4 = (int) (posx - requiredBoxSize);
        quad.y4 = (int) (posy + requiredBoxSize);

        // from what shot
        quad.setShotFile(new File(mShotPath));
        // The new quad records its source shot and the shot's colour deviation, for later
        // cropping.
        quad.setColorDeviation(mColorDeviation);

        return quad;
    }

    /**
     * Zooms to the quad if its screen bounding box leaves the client frame inset by 50 dp, or
     * covers less than 40000 square pixels (a 200x200 area, not scaled by density).
     */
    void makeSureQuadIsVisible(AnnotatedQuad thisQuad) {
        float [] corners_display = new float[8];
        corners_display[0] = thisQuad.x1;
        corners_display[1] = thisQuad.y1;
        corners_display[2] = thisQuad.x2;
        corners_display[3] = thisQuad.y2;
        corners_display[4] = thisQuad.x3;
        corners_display[5] = thisQuad.y3;
        corners_display[6] = thisQuad.x4;
        corners_display[7] = thisQuad.y4;

        mPhotoMatrix.mapPoints(corners_display);

        RectF curCropBounds = new RectF();
        curCropBounds.top = Math.min(Math.min(corners_display[1], corners_display[3]), Math.min(corners_display[5], corners_display[7]));
        curCropBounds.bottom = Math.max(Math.max(corners_display[1], corners_display[3]), Math.max(corners_display[5], corners_display[7]));
        curCropBounds.left = Math.min(Math.min(corners_display[0], corners_display[2]), Math.min(corners_display[4], corners_display[6]));
        curCropBounds.right = Math.max(Math.max(corners_display[0], corners_display[2]), Math.max(corners_display[4], corners_display[6]));

        RectF clientFrame = getClientFrame();

        // This creates a margin to make sure the quad on screen is at least this big for editing ease
        clientFrame.inset(50*mScreenDensity, 50*mScreenDensity);

        boolean areaTooSmall = (curCropBounds.width() * curCropBounds.height() < (200*200));

        if (clientFrame.contains(curCropBounds) == false || areaTooSmall) {
            // Marks this as a snap-back, so dispatchDraw keeps the dim level steady during it.
            mBackToCenterAnim = true;

            // Time to snap back to the nearest position.
            zoomToImage(thisQuad, 150, null);
        }
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * Animates mPhotoMatrix toward one of three targets: a quad's padded screen bounds, a quad
     * shown upright in its own perspective (rotateThis), or the whole photo. A zero duration sets
     * the matrix at once. Otherwise mPhotoMatrix must already exist as the start value.
     */
    public void zoomToImage(AnnotatedQuad thisQuad, int animDurationMs, AnnotatedQuad rotateThis) {
        if (mAnimEndTime > 0) {
            return;
        }

        // The swipe and pan state is reset, so a gesture in progress does not continue after the
        // zoom.
        mNextPhotoAnimStage = 0;
        mNumberOfTouches = 0;
        mPanInitialX = 0;
        mPanInitialY = 0;

        // Swiping is allowed after this unless the target is a padded quad.
        mShowingFullImage = ( thisQuad == null );

        // Durations are stretched by 1.5, so 150 becomes 225 ms and 250 becomes 375 ms.
        animDurationMs *= 1.5;

        Matrix newMatrix = calcImageMatrix();

        // To calculate the final destination, calculate the untransformed corners
        newMatrix.invert( newMatrix );
        float [] corners = new float[8];
        corners[0] = -1;
        corners[1] = -1;
        corners[2] = mPhotoWidth + 2;
        corners[3] = -1;
        corners[4] = mPhotoWidth + 2;
        corners[5] = mPhotoHeight + 2;
        corners[6] = -1;
        corners[7] = mPhotoHeight + 2;

        if (thisQuad != null) {
            // If there's a matrix transformation, use it to find the quad
            Matrix quadMatrix = mPhotoMatrix;
            Matrix quadMatrixInvert = mPhotoMatrixInvert;
            // A matrix with perspective, left by an upright quad view, is replaced here by a plain
            // whole-photo fit for measuring the quad's bounds.
            if (mPhotoMatrix.isAffine() == false) {
                // Fit the full image to the screen and use that transformation instead
                RectF clientFrame = getClientFrame();
                newMatrix.mapPoints(corners);

                float w1 = Math.max(distance2D(corners[0], corners[1], corners[2], corners[3]),
                        distance2D(corners[4], corners[5], corners[6], corners[7]));
                float h1 = Math.max(distance2D(corners[2], corners[3], corners[4], corners[5]),
                        distance2D(corners[0], corners[1], corners[6], corners[7]));
                float r = Math.min(clientFrame.width() / w1, clientFrame.height() / h1);
                float[] corners_display = new float[8];
                corners_display[0] = clientFrame.centerX() - ((r * w1) / 2);
                corners_display[1] = clientFrame.centerY() - ((r * h1) / 2);
                corners_display[2] = clientFrame.centerX() + ((r * w1) / 2);
                corners_display[3] = clientFrame.centerY() - ((r * h1) / 2);
                corners_display[4] = clientFrame.centerX() + ((r * w1) / 2);
                corners_display[5] = clientFrame.centerY() + ((r * h1) / 2);
                corners_display[6] = clientFrame.centerX() - ((r * w1) / 2);
                corners_display[7] = clientFrame.centerY() + ((r * h1) / 2);
                quadMatrix = new Matrix();
                quadMatrix.setPolyToPoly(corners, 0, corners_display, 0, 4);
                quadMatrixInvert = new Matrix();
                quadMatrix.invert(quadMatrixInvert);
            }

            float [] cornersFromThisQuad = {
                    thisQuad.x1, thisQuad.y1,
                    thisQuad.x2, thisQuad.y2,
                    thisQuad.x3, thisQuad.y3,
                    thisQuad.x4, thisQuad.y4 };

            // If there's rotation, apply it, no need for inverse
            if (mAddedRotation == 90) {
                // Same corner cycling as getQuadPoints, so the bounds line up with the rotated
                // display.
                cornersFromThisQuad = new float[] { cornersFromThisQuad[2], cornersFromThisQuad[3], cornersFromThisQuad[4], cornersFromThisQuad[5], cornersFromThisQuad[6], cornersFromThisQuad[7], cornersFromThisQuad[0], cornersFromThisQuad[1] };
            } else if (mAddedRotation == 180) {
                cornersFromThisQuad = new float[] { cornersFromThisQuad[4], cornersFromThisQuad[5], cornersFromThisQuad[6], cornersFromThisQuad[7], cornersFromThisQuad[0], cornersFromThisQuad[1], cornersFromThisQuad[2], cornersFromThisQuad[3] };
            } else if (mAddedRotation == 270) {
                cornersFromThisQuad = new float[] { cornersFromThisQuad[6], cornersFromThisQuad[7], cornersFromThisQuad[0], cornersFromThisQuad[1], cornersFromThisQuad[2], cornersFromThisQuad[3], cornersFromThisQuad[4], cornersFromThisQuad[5] };
            }

            quadMatrix.mapPoints(cornersFromThisQuad);

            // Add padding so it's visible too
            int padding = (int) (50 * mScreenDensity);
            // The padding is 50 dp on the sides and bottom and 100 dp on top, measured in screen
            // space.
            float xPadding = (int) (50 * mScreenDensity);

            // The padded rectangle is written back in top-left, top-right, bottom-right,
            // bottom-left order.
            cornersFromThisQuad[0] = Math.min(Math.min(cornersFromThisQuad[0], cornersFromThisQuad[2]), Math.min(cornersFromThisQuad[4], cornersFromThisQuad[6]))-xPadding;
            cornersFromThisQuad[1] = Math.min(Math.min(cornersFromThisQuad[1], cornersFromThisQuad[3]), Math.min(cornersFromThisQuad[5], cornersFromThisQuad[7]))-padding*2;
            cornersFromThisQuad[2] = Math.max(Math.max(cornersFromThisQuad[0], cornersFromThisQuad[2]), Math.max(cornersFromThisQuad[4], cornersFromThisQuad[6]))+xPadding;
            cornersFromThisQuad[5] = Math.max(Math.max(cornersFromThisQuad[1], cornersFromThisQuad[3]), Math.max(cornersFromThisQuad[5], cornersFromThisQuad[7]))+padding;
            cornersFromThisQuad[3] = cornersFromThisQuad[1];
            cornersFromThisQuad[4] = cornersFromThisQuad[2];
            cornersFromThisQuad[6] = cornersFromThisQuad[0];
            cornersFromThisQuad[7] = cornersFromThisQuad[5];

            // Map the padded bounds back to image coordinates
            quadMatrixInvert.mapPoints(cornersFromThisQuad);
            // The padded screen rectangle, mapped back to image coordinates, becomes the area
            // fitted to the frame.
            corners = cornersFromThisQuad;
        }
        else if (rotateThis != null) {
            // The quad's own corners are fitted, so setPolyToPoly makes a perspective matrix that
            // shows the quad as an upright rectangle.
            corners = getQuadPoints(rotateThis);
        }
        else {
            // Use the corners calculated above to transform the full image.
            newMatrix.mapPoints(corners);
        }

        // and now translate the first quad to be centered to the new screen
        RectF clientFrame = getClientFrame();
        float w1 = Math.max( distance2D( corners[0], corners[1], corners[2], corners[3]),
                distance2D( corners[4], corners[5], corners[6], corners[7]));
        float h1 = Math.max( distance2D( corners[2], corners[3], corners[4], corners[5]),
                distance2D( corners[0], corners[1], corners[6], corners[7]));

        // For an upright quad, the fitted aspect comes from the quad's perspective-corrected size
        // instead of its raw side lengths.
        if (rotateThis != null) {
            Quad.Size s = rotateThis.perspectiveCorrectedSize(mPhotoWidth, mPhotoHeight, mAddedRotation);
            w1 = s.width;
            h1 = s.height;
        }

        // The fit is centred and keeps the aspect. For example, w1=2000 and h1=1000 in a 1080x1600
        // frame give r = 0.54, so the target is 1080x540, centred.
        float r = Math.min( clientFrame.width()/w1, clientFrame.height()/h1 );
        float[] corners_display = new float[8];
        corners_display[0] = clientFrame.centerX() - ((r*w1)/2);
        corners_display[1] = clientFrame.centerY() - ((r*h1)/2);
        corners_display[2] = clientFrame.centerX() + ((r*w1)/2);
        corners_display[3] = clientFrame.centerY() - ((r*h1)/2);
        corners_display[4] = clientFrame.centerX() + ((r*w1)/2);
        corners_display[5] = clientFrame.centerY() + ((r*h1)/2);
        corners_display[6] = clientFrame.centerX() - ((r*w1)/2);
        corners_display[7] = clientFrame.centerY() + ((r*h1)/2);
        Matrix displayMatrix = new Matrix();
        displayMatrix.setPolyToPoly(corners, 0, corners_display, 0, 4);

        if (mPhotoMatrixInvert == null) {
            mPhotoMatrixInvert = new Matrix();
        }

        // With no animation the matrix and its inverse are set at once. dispatchDraw's first frame
        // relies on this.
        if (animDurationMs == 0) {
            mPhotoMatrix = displayMatrix;
            mPhotoMatrix.invert(mPhotoMatrixInvert);
        }
        else {
            // Start and end values for linear interpolation. Setting mAnimEndTime blocks further
            // input until the animation ends.
            mPhotoMatrix.getValues(mAnimStartVals);
            displayMatrix.getValues(mAnimEndVals);

            mAnimStartTime = System.currentTimeMillis();
            mAnimEndTime = mAnimStartTime + animDurationMs;
        }

        postInvalidate();
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    /**
     * Closes the open quad without saving mAnchorsQuad back, then zooms back to the whole photo,
     * or to the upright quad in single-edit mode.
     */
    void onCancelQuad() {
        if (mAnimEndTime != 0) {
            return;
        }

        mEditingNewQuad = false;
        mAnchorsQuad = null;
        mEditedQuadIndex = -1;

        postInvalidate();

        if (mEditJustOne < 0) {
            mToolbar.setVisibility(View.INVISIBLE);
        }

        // In single-edit mode a cancel is queued, unless onSaveQuad already queued QUAD_SAVED,
        // which is then kept.
        if (mAfterAnimEvent == AfterAnimEvent.NONE) {
            if (mEditJustOne >= 0) {
                mAfterAnimEvent = AfterAnimEvent.QUAD_CANCELLED;
            }
        }

        // The mask is rebuilt because the shown set of quads changes from the one open quad to all
        // of them.
        mMaskClip = null;
        if (mEditJustOne >= 0) {
            zoomToImage(null, 150, mQuads.get(mEditJustOne));
        } else {
            zoomToImage(null, 150, null);
        }
    }

    void onDeleteQuad() {
        if (mAnimEndTime != 0) {
            return;
        }

        // Deleting a quad that was never saved undoes the tap that made it, so it does not count
        // as a change.
        if (!mEditingNewQuad) {
            mDidSomething = true;
        }

        EventLogger.logEvent("DELETE_QUAD");
        // When no quad is open the index is -1, and the failed removal is ignored.
        try {
            mQuads.remove(mEditedQuadIndex);
        } catch(Exception e) {};
        onCancelQuad();
    }

    void onSaveQuad() {
        if (mAnimEndTime != 0) {
            return;
        }

        // Only runs with a quad open; without one there is nothing to write back.
        if( mEditedQuadIndex < 0 ) {
            return;
        }

        if (mEditingNewQuad) {
            EventLogger.logEvent("MANUAL_ADD");
        }
        else {
            EventLogger.logEvent("MANUAL_CROP");
        }

        // The edit is stored only in memory. resaveQuadsFile or the recrop methods write it to
        // disk.
        mDidSomething = true;

        // Update the edited quad
        mQuads.set(mEditedQuadIndex, mAnchorsQuad);

        // Animate out
        if (mEditJustOne >= 0) {
            // In single-edit mode the save is reported once the zoom-out ends, and the toolbar
            // fades out over 140 ms.
            mAfterAnimEvent = AfterAnimEvent.QUAD_SAVED;

            mToolbar.animate().setDuration(140).alpha(0).start();
        }

        // Shared close-and-zoom path. It runs after the event is set, so that event is kept.
        onCancelQuad();
    }


    void showAlterQuad( int editIndex ) {
        // A clone is edited, so cancelling throws the changes away without touching mQuads.
        mAnchorsQuad = mQuads.get(editIndex).clone();
        mMaskClip = null;
        // Zooms to the quad with padding around it, over 375 ms after the 1.5x stretch.
        zoomToImage(mAnchorsQuad, 250, null);

        mEditedQuadIndex = editIndex;
        mToolbar.setVisibility(View.VISIBLE);
        mToolbar.setAlpha(1.0f);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    public void resaveQuadsFile() {
        // The quads file name is derived from the shot path, matching what setShot reads.
        String quadsPath = mShotPath.replaceAll(".jpg", "_quads.txt");

        AnnotatedQuad.saveQuadsToFile(new File(quadsPath), mQuads );
    }

    /**
     * Writes the quads file, then re-crops every quad from the full-resolution shot, using each
     * quad's own rotation and colour adjustment.
     */
    public void recropAllPhotos() {
        resaveQuadsFile();

        loadFullResIfNeeded();

        for (int i = 0; i < mQuads.size(); i++) {
            AnnotatedQuad quad = mQuads.get(i);
            String outputFile = quad.getExtractedThumbPath();

            quad.cropAndSaveAllSizes(mFullResPhoto, mFullResJpegOrientation, quad.getColorAdjuster(), quad.getIntRotation(), outputFile, false, mIsNegative);
        }
    }

    /**
     * Writes the quads file and re-crops only the single edited quad, using the current display
     * rotation, then returns the cropped bitmap.
     */
    public Bitmap resaveExtractedPhoto() {
        resaveQuadsFile();

        AnnotatedQuad quad = getEditedQuad();

        String extractedPath = quad.getExtractedThumbPath();

        int rotation = mAddedRotation;

        loadFullResIfNeeded();

        // Starts from the negative flag. For shots whose name ends in .1.jpg to .9.jpg (for
        // example, name.3.jpg), false is passed instead.
        boolean ignoreNegativeInvert = mIsNegative;

        if (mIsNegative && mShotPath != null) {
            for (int i = 1; i < 10; i++) {
                // Check if it ends with ".#.jpg"
                String jpgStr = String.format(".%d.jpg", i);
                if (mShotPath.toLowerCase().endsWith(jpgStr)) {
                    ignoreNegativeInvert = false;
                }
            }
        }


        Bitmap croppedBitmap = quad.cropAndSaveAllSizes(mFullResPhoto, mFullResJpegOrientation, quad.getColorAdjuster(), rotation, extractedPath, true, ignoreNegativeInvert);
        // Frees memory after the full-resolution crop.
        Utils.gc();

        return croppedBitmap;
    }

    @Override
    protected void dispatchDraw(Canvas aCanvas) {

        // No thumbnail means setShot has not run yet, so nothing is drawn.
        if (mThumbPhoto == null) {
            // Nothing to draw until the photo is loaded
            return;
        }

        // If the photo matrix transform is not set, initially do the zoom to fit transformations
        if (mPhotoMatrix == null) {
            // A queued zoomFromRect starts the blow-in animation here. The running animation then
            // makes the zoomToImage calls below return early, so the blow-in target wins.
            if (mRectToZoomFrom != null) {
                doZoomFromRect(200, mRectToZoomFrom, false);
                mBgPaint = new Paint();
                mBgPaint.setStyle(Paint.Style.FILL);
                mDoingBlowAnim = true;
                mRectToZoomFrom = null;
                mShowingFullImage = true;
            }
            // In whole-photo mode the rotation is set only long enough to fit the start quad
            // upright, then put back to 0.
            if (mStartZoomedTo >= 0) {
                // Align the photo with the quad's rotation while zooming to it
                if (mEditJustOne < 0)
                    mAddedRotation = mQuads.get(mStartZoomedTo).getIntRotation();
                zoomToImage(null, 0, mQuads.get(mStartZoomedTo));
                if (mEditJustOne < 0)
                    mAddedRotation = 0;

            } else {
                zoomToImage(null, 0, null);
            }
        }
        else if (mNeedToZoomNow) {
            // On the frame after the initial fit, single-edit mode opens its quad. A start-zoom
            // instead animates over 200 ms (300 ms after the stretch) to the whole photo.
            if (mEditJustOne >= 0 || mStartZoomedTo >= 0) {
                mNeedToZoomNow = false;

                if (mEditJustOne >= 0) {
                    showAlterQuad(mEditJustOne);
                } else {
                    zoomToImage(null, 200, null);
                }
            }
        }

        // Setup animation if any
        long curTime = System.currentTimeMillis();
        boolean didJustEndAnim = false;
        float animProgress = -1.0f;
        if (mAnimEndTime > 0) {
            // Progress is elapsed time divided by duration. It goes past 1 on the first frame
            // after the end time.
            animProgress = (curTime - mAnimStartTime) / (float) (mAnimEndTime - mAnimStartTime);
            if (animProgress > 1.0f) {
                mAnimEndTime = 0;
                didJustEndAnim = true;
                // The neighbour thumbnail is kept only when a swipe is completing, because its
                // final position is reported below.
                if (mNextPrevPhoto != null && (mDoingNextPhotoAnim == false || mNextPhotoCancelMode == true)) {
                    mNextPrevPhoto.recycle();
                    mNextPrevPhoto = null;
                }
                mBackToCenterAnim = false;
                mDoingBlowAnim = false;
                if (mDoingNextPhotoAnim && mNextPrevPhoto == null) {
                    // Case the next/prev photo wasn't yet loaded
                    mDoingNextPhotoAnim = false;
                }
                mNextPhotoAnimStage = 0;
                animProgress = 1.0f;
                // A finished shrink is reported with saved=false and the current change flag.
                if (mDoingShrinkAnim && mEditDoneListener != null) {
                    // Report the end of the shrink animation
                    mEditDoneListener.afterQuadEditDone(false, mDidSomething);
                }
                // A completed swipe reports the direction and the neighbour's final screen
                // rectangle, so the caller can continue from there.
                if (mDoingNextPhotoAnim && mJumpToPrevNextListener != null) {
                    // Report where the next/prev photo ends up on screen
                    updateNextPrevPhotoMatrix(mNextPrevPhoto, 1.0f);
                    float [] dstPts = new float[4];
                    dstPts[0] = 0;
                    dstPts[1] = 0;
                    dstPts[2] = mNextPrevPhoto.getWidth();
                    dstPts[3] = mNextPrevPhoto.getHeight();
                    mNextPhotoMatrix.mapPoints( dstPts );

                    mJumpToPrevNextListener.afterJumpToPrevNext(mAnimToPrevPhoto ? -1 : 1, new RectF(dstPts[0], dstPts[1], dstPts[2], dstPts[3]) );
                }
            } else {
                // Redraws until the animation reaches its end time.
                postInvalidate();
            }

            // Swipe animations leave the photo matrix alone. Other animations interpolate all nine
            // values linearly and keep the inverse in step.
            if( mDoingNextPhotoAnim == false ) {
                for (int i = 0; i < 9; i++) {
                    mAnimMidVals[i] = mAnimStartVals[i];
                    mAnimMidVals[i] += (mAnimEndVals[i] - mAnimStartVals[i]) * animProgress;
                }
                if (mPhotoMatrix == null) {
                    mPhotoMatrix = new Matrix();
                }
                if (mPhotoMatrixInvert == null) {
                    mPhotoMatrixInvert = new Matrix();
                }

                mPhotoMatrix.setValues(mAnimMidVals);
                mPhotoMatrix.invert(mPhotoMatrixInvert);
            }
        }

        if (mBgPaint != null) {
            int bgAlpha = 255;

            // During the blow-in the black backdrop fades in with progress, unless it was asked to
            // stay opaque.
            if (animProgress >= 0 && mDoingBlowAnim && mKeepBgInBlowAnim == false) {
                // BLOW: the background is when the animation starts is lighter, and is constant after
                bgAlpha = (int) (animProgress * 255);
            }
            mBgPaint.setARGB(bgAlpha, 0, 0, 0);

            // Fade the background out while shrinking
            if( mDoingShrinkAnim ){
                // During the shrink the backdrop fades from opaque to clear.
                mBgPaint.setARGB( 255-(int)(animProgress * 255.0f), 0, 0, 0);
            }

            aCanvas.drawRect( 0, 0, getWidth(), getHeight(), mBgPaint);
        }

        int i;
        aCanvas.save();
        // Everything until the matching restore is drawn in thumbnail pixel space.
        aCanvas.concat(mPhotoMatrix);

        float scale = 1;

        float xAnim = 0;
        if (mNextPhotoAnimStage != 0 || mDoingNextPhotoAnim) {
            xAnim = mNextPhotoAnimStage;
            if (mDoingNextPhotoAnim) {
                if (mNextPhotoCancelMode) {
                    xAnim = 1.0f - animProgress;
                }
                else {
                    xAnim = animProgress;
                }
            }

            // During a swipe the current photo shrinks by up to 20% about its centre and fades.
            // For example, xAnim 0.5 gives scale 0.9 and alpha 127.
            scale -= (Math.abs(xAnim) * 0.20f);

            aCanvas.translate(mPhotoWidth/2, mPhotoHeight/2);
            aCanvas.scale(scale, scale);
            aCanvas.translate(-mPhotoWidth/2, -mPhotoHeight/2);

            mAlphaPaint.setAlpha((int)(255-(Math.abs(xAnim) * 255.0f)));

            // For the previous-photo direction the sign is flipped, which only decides the side
            // the neighbour thumbnail slides from.
            if (mDoingNextPhotoAnim && mAnimToPrevPhoto) {
                if (mNextPhotoCancelMode) {
                    xAnim = -(1.0f - animProgress);
                }
                else {
                    xAnim = -animProgress;
                }
            }
        }

        aCanvas.save();

        // The clip path is cached and rebuilt only after code sets it to null. It holds the open
        // quad, the single edited quad, or every quad.
        if (mMaskClip == null) {
            // One or more quads clip path
            mMaskClip = new Path();
            if (mAnchorsQuad != null) {
                addQuadToMask( mAnchorsQuad, mMaskClip);
            }
            else if (mEditJustOne >= 0) {
                addQuadToMask( mQuads.get(mEditJustOne), mMaskClip);
            }
            else {
                for (i = 0; i < mQuads.size(); i++) {
                    addQuadToMask( mQuads.get(i), mMaskClip );
                }
            }
        }

        // In single-edit mode, the dim over the rest of the photo fades out (128 to 0) while the
        // quad closes, and fades in while it opens. Snap-backs keep the usual 128.
        if (mEditJustOne >= 0 && mEditedQuadIndex < 0 && mBackToCenterAnim == false) {
            if (animProgress == -1)
                animProgress = 1.0f;

            // Fade the dimmed part of the photo out
            mAlphaPaint.setAlpha( (int)(128 - animProgress * 128) );
        }
        else if (mEditJustOne >= 0 && mEditedQuadIndex >= 0 && animProgress >= 0 && mBackToCenterAnim == false) {
            // Fade the dimmed part of the photo in
            mAlphaPaint.setAlpha( (int)(animProgress * 128) );
        }
        else {
            mAlphaPaint.setAlpha( 128 );
        }

        // The black rectangle behind the photo is drawn only when a backdrop paint exists. During
        // the blow-in the dim starts near opaque and eases to 128, and the shrink reverses this.
        if (mBgPaint != null) {
            mBgPaint.setARGB(255, 0, 0, 0);

            // Fade the dimmed part of the photo during the blow/shrink animation
            if( mDoingBlowAnim ){
                mAlphaPaint.setAlpha( 128+((int)(127*(1.0f-animProgress))) );
            }
            if( mDoingShrinkAnim ){
                mAlphaPaint.setAlpha( 128+((int)(127* animProgress)) );
            }

            aCanvas.drawRect( 0, 0, mPhotoWidth, mPhotoHeight, mBgPaint);
        }

        // The whole photo is drawn dimmed, then redrawn at full strength only inside the quad
        // mask, so the quads stand out.
        aCanvas.drawBitmap( mThumbPhoto, 0, 0, mAlphaPaint );

        aCanvas.clipPath( mMaskClip );
        aCanvas.drawBitmap( mThumbPhoto, 0, 0, null );
        aCanvas.restore();


        //-- display quads, gets transformed by the matrix: --
        if( mAnchorsQuad != null ) {
            // Only the open quad gets outlines and handles. In single-edit mode with nothing open,
            // and during the blow or shrink, no outlines are drawn.
            drawQuad(aCanvas, mAnchorsQuad, true);
        }
        else if (mEditJustOne < 0)
        {
            if (mDoingShrinkAnim == false && mDoingBlowAnim == false)
            {
                for( i=0; i<mQuads.size(); i++) {
                    AnnotatedQuad thisQuad = mQuads.get( i );
                    drawQuad(aCanvas, thisQuad, false);
                }
            }
        }

        aCanvas.restore();

        //-- draw the magnifying glass around the dragged anchor --
        if (mActiveAnchor >= 0) {
            // The glass radius is one seventh of the view width. For example, a 1080 px view gives
            // about 154 px.
            float GLASS_SCALE = 7;
            float glassSize = getWidth() / GLASS_SCALE;

            aCanvas.save();
            float startx = mAnchorOriginalTouchPos.x;
            float starty = mAnchorOriginalTouchPos.y;
            float endx = getWidth()/2;
            float endy = 25*mScreenDensity;

            // The glass slides from the touch point to the top centre over 300 ms.
            float progress = ((float) (curTime - mAnchorTapTime) / (float) (300));
            if (progress > 1) {
                mDidGlassAnim = true;
                progress = 1;
            }
            else {
                postInvalidate();
            }

            float centerx = startx + ((endx - startx) * progress);
            float centery = (starty - (glassSize/2)) + ((endy - (starty - (glassSize/2))) * progress);

            // The crisscross area
            mQuadsOutlinePath.reset();
            // The circle is centred one radius below centery. The clip keeps the magnified image
            // inside it.
            mQuadsOutlinePath.addCircle(centerx, centery + glassSize, glassSize, Path.Direction.CCW);
            mQuadsOutlinePath.close();
            aCanvas.clipPath(mQuadsOutlinePath);

            // The backgroud photo that's being moved toward where your finger was pressed
            float [] anchors = new float[8];
            anchors[0] = mAnchorsQuad.x1;
            anchors[1] = mAnchorsQuad.y1;
            anchors[2] = mAnchorsQuad.x2;
            anchors[3] = mAnchorsQuad.y2;
            anchors[4] = mAnchorsQuad.x3;
            anchors[5] = mAnchorsQuad.y3;
            anchors[6] = mAnchorsQuad.x4;
            anchors[7] = mAnchorsQuad.y4;

            float centerPicx = 0;
            float centerPicy = 0;
            // The point shown in the glass is the grabbed corner, or the midpoint of the grabbed
            // edge, in image coordinates.
            if( mActiveAnchor < 100 ) {
                centerPicx = anchors[mActiveAnchor * 2];
                centerPicy = anchors[mActiveAnchor * 2 + 1];
            } else {
                centerPicx = (anchors[(mActiveAnchor - 100) * 2] +
                        anchors[((mActiveAnchor - 100 + 1) % 4) * 2]) / 2;
                centerPicy = (anchors[(mActiveAnchor - 100) * 2 + 1] +
                        anchors[((mActiveAnchor - 100 + 1) % 4) * 2 + 1]) / 2;
            }

            float[] cornerPic = new float[]{
                    centerPicx, centerPicy,
            };

            mPhotoMatrix.mapPoints( cornerPic );

            float cornerx = cornerPic[0];
            float cornery = cornerPic[1];

            // A 100 dp screen square around that point is mapped back to image space, then
            // stretched onto the glass's bounding square of side 2*glassSize.
            float insetSize = 50 * mScreenDensity;

            float[] bounds = new float[8];
            bounds[0] = (cornerx - insetSize);
            bounds[1] = (cornery - insetSize);
            bounds[2] = (cornerx + insetSize);
            bounds[3] = (cornery - insetSize);
            bounds[4] = (cornerx + insetSize);
            bounds[5] = (cornery + insetSize);
            bounds[6] = (cornerx - insetSize);
            bounds[7] = (cornery + insetSize);

            mPhotoMatrixInvert.mapPoints(bounds);

            float[] glassBounds = new float[8];
            glassBounds[0] = centerx - glassSize;
            glassBounds[1] = centery;
            glassBounds[2] = centerx + glassSize;
            glassBounds[3] = centery;
            glassBounds[4] = centerx + glassSize;
            glassBounds[5] = centery + 2*glassSize;
            glassBounds[6] = centerx - glassSize;
            glassBounds[7] = centery + 2*glassSize;

            Matrix bgxFormMatrix = new Matrix();

            bgxFormMatrix.setPolyToPoly(bounds, 0, glassBounds, 0, 4);

            // The canvas now maps image pixels straight into the glass, so drawing the thumbnail
            // fills it with the area around the handle.
            aCanvas.concat(bgxFormMatrix);

            aCanvas.drawBitmap( mThumbPhoto, 0, 0, null );
            aCanvas.restore();

            // The ring and the crosshair are drawn after restore, so they are not clipped.
            aCanvas.drawPath( mQuadsOutlinePath, mGlassOutlinePaint);
            aCanvas.drawLine( centerx, centery + glassSize - (glassSize/2), centerx, centery + glassSize + (glassSize/2) , mCrosshairPaint);
            aCanvas.drawLine( centerx - (glassSize/2), centery + glassSize, centerx + (glassSize/2), centery + glassSize, mCrosshairPaint);
        }

        // Draw the toolbar background gradient
        mToolbarBg.setBounds( 0, (int)(getHeight() * 0.7f), getWidth(), getHeight());
        // The gradient covers the bottom 30% of the view, under the toolbar.
        mToolbarBg.draw( aCanvas );

        // Possibly draw the next/prev thumbnail that's acting as next photo
        if (xAnim != 0 && mNextPrevPhoto != null) {

            // The neighbour thumbnail is drawn in screen space after the restore, so the current
            // photo's swipe scaling does not affect it.
            updateNextPrevPhotoMatrix(mNextPrevPhoto, xAnim);

            aCanvas.save();
            aCanvas.concat(mNextPhotoMatrix);

            aCanvas.drawBitmap( mNextPrevPhoto, 0, 0, null );

            aCanvas.restore();
        }

        // Child views, the toolbar, are drawn last, on top of the photo.
        super.dispatchDraw(aCanvas);

        // after animation:
        if( didJustEndAnim && mAfterAnimEvent != AfterAnimEvent.NONE ) {
            // The end-of-animation result is posted, so the listener runs after this draw pass and
            // not in the middle of it.
            final boolean savedResult = mAfterAnimEvent == AfterAnimEvent.QUAD_SAVED;
            mAfterAnimEvent = AfterAnimEvent.NONE;
            post(new Runnable() {
                @Override
                public void run() {
                    if( mEditDoneListener != null ) {
                        mEditDoneListener.afterQuadEditDone( savedResult, false );
                    }
                }
            });
        }
    }

    /**
     * Fits the neighbour thumbnail into the client frame and slides it in horizontally. |xAnim|
     * runs from 0 (off-screen) to 1 (centred). A positive value enters from the right edge and a
     * negative one from the left.
     */
    private void updateNextPrevPhotoMatrix(Bitmap nextPrevPhoto, float xAnim) {
        float [] fpoints = new float[8];
        fpoints[0] = 0;
        fpoints[1] = 0;
        fpoints[2] = nextPrevPhoto.getWidth();
        fpoints[3] = 0;
        fpoints[4] = nextPrevPhoto.getWidth();
        fpoints[5] = nextPrevPhoto.getHeight();
        fpoints[6] = 0;
        fpoints[7] = nextPrevPhoto.getHeight();

        RectF clientFrame = getClientFrame();
        float w1 = Math.max( distance2D( fpoints[0], fpoints[1], fpoints[2], fpoints[3]),
                distance2D( fpoints[4], fpoints[5], fpoints[6], fpoints[7]));
        float h1 = Math.max( distance2D( fpoints[2], fpoints[3], fpoints[4], fpoints[5]),
                distance2D( fpoints[0], fpoints[1], fpoints[6], fpoints[7]));
        float r = Math.min( clientFrame.width()/w1, clientFrame.height()/h1 );
        float slideFactor = clientFrame.right;
        if( xAnim < 0 ) {
            // next photo, start off-screen to the left
            slideFactor = -(r*w1);
        }
        // For example, a 1080 px frame with a fitted width of 1080 and xAnim 0.5 moves the left
        // edge from 1080 halfway to 0, which is 540.
        slideFactor += ((clientFrame.centerX() - ((r*w1)/2)) - slideFactor) * Math.abs(xAnim);

        float[] fpoints_display = new float[8];
        fpoints_display[0] = slideFactor;
        fpoints_display[1] = clientFrame.centerY() - ((r*h1)/2);
        fpoints_display[2] = slideFactor + ((r*w1));
        fpoints_display[3] = clientFrame.centerY() - ((r*h1)/2);
        fpoints_display[4] = slideFactor + ((r*w1));
        fpoints_display[5] = clientFrame.centerY() + ((r*h1)/2);
        fpoints_display[6] = slideFactor;
        fpoints_display[7] = clientFrame.centerY() + ((r*h1)/2);

        mNextPhotoMatrix.setPolyToPoly( fpoints, 0, fpoints_display, 0, 4);
    }
}
