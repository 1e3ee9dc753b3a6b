/*
 * Routes GestureDetector callbacks to one of three behaviors chosen by the mode given at
 * construction, casting target to the type that mode needs. In mode 0 a long press on a GridView
 * finds the item under the finger. It gives that item and every earlier selected index a view,
 * then replays the event as a move so the grid starts dragging. In mode 1, down events reset the
 * SinglePhotoActivity's gesture anchor, taps and long presses call onImageSettled, and scrolls go
 * to handleScrollForSinglePhoto, which classifies the gesture and rebuilds the photo matrix. Mode
 * 2 reports double taps as handled, and every other case falls back to the superclass.
 */
package unnamed;

import androidx.constraintlayout.widget.ConstraintLayout;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Views.GridView;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Gesture listener shared by several screens.
 *
 * mode 0: a long press starts dragging items of a GridView
 * mode 1: taps, long presses and scrolls on a SinglePhotoActivity
 * mode 2: consumes double taps
 */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {

    /**
     * Values other than 0, 1 and 2 get only superclass behavior in every callback.
     */
    public final int mode;
    /**
     * Must be a GridView in mode 0 and a SinglePhotoActivity in mode 1, or the casts throw
     * ClassCastException; mode 2 never reads it.
     */
    public final Object target;

    public GestureHandler(int mode, Object target) {
        super();
        this.mode = mode;
        this.target = target;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        if (mode == 1) {
            SinglePhotoActivity activity = (SinglePhotoActivity) target;
            // Clearing lastRect makes the next scroll take the first-event branch of
            // handleScrollForSinglePhoto, which re-anchors the mapping at the new touch. A
            // pointerCount of 0 never equals a real pointer count, so the first scroll records the
            // count afresh.
            activity.lastRect = null;
            activity.pointerCount = 0;
            return true;
        }
        return super.onDown(e);
    }

    @Override
    public void onLongPress(MotionEvent e) {
        switch (mode) {
            case 0: {
                Log.d("Reorder", "Drag started " + e);
                GridView gv = (GridView) target;
                int x = (int) e.getX();
                int y = (int) e.getY();
                HashMap itemViewMap = gv.selectedItems;
                HashSet selectedIndexes = gv.selectedIndexes;
                int scrollY = gv.getScrollY();
                // Touch y moved into content space. Example: y 50 with scrollY 200 gives 250.
                int contentY = (int) ((float) y + (float) scrollY);
                int columnCount = gv.columnCount;
                int itemSize = gv.getItemSize();
                float paddingTop = (float) (contentY - gv.getPaddingTop());
                // Row under the finger, using a row pitch of itemSize plus itemPadding. Example:
                // contentY 250, paddingTop 0, itemSize 100, itemPadding 10 gives floor(250 / 110)
                // = 2.
                int firstVisibleRow = (int) Math.floor(paddingTop / (float) (gv.itemPadding + itemSize));
                // Column is found by dividing by itemSize alone, and negative rows are clamped to
                // 0. Example: 3 columns, row 2, x 150, paddingStart 0 gives 3 * 2 + floor(150 /
                // 100) = 7.
                double rowBase = (double) (columnCount * Math.max(firstVisibleRow, 0)) + Math.floor(((float) x - (float) gv.getPaddingStart()) / itemSize);
                int itemIndex = (int) rowBase;
                // Only the upper bound is checked; an index at or past the adapter count skips the
                // selection setup but the move below is still dispatched.
                if (itemIndex < gv.adapter.getCount(gv)) {
                    gv.autoScrolling = true;
                    gv.touchPoint = new Point(x, y);
                    // Every index selected so far gets a view in selectedItems before the index
                    // set is cleared, so the earlier selection joins the drag together with the
                    // pressed item.
                    Iterator it = selectedIndexes.iterator();
                    while (it.hasNext()) {
                        Integer pos = (Integer) it.next();
                        itemViewMap.put(pos, gv.obtainItemView(pos.intValue()));
                    }
                    selectedIndexes.clear();
                    itemViewMap.put(Integer.valueOf(itemIndex), gv.obtainItemView(itemIndex));
                    gv.layoutSelectedItems(true);
                    gv.animateSelectionView();
                    gv.layoutItems(true);
                    gv.animationDuration = 100;
                }
                // Replays the event as a move so the grid picks up the drag at once
                int originalAction = e.getAction();
                // The original action is restored because the caller still uses this event.
                e.setAction(MotionEvent.ACTION_MOVE);
                gv.dispatchTouchEvent(e);
                e.setAction(originalAction);
                break;
            }
            case 1:
                // Same call as a single tap in this mode.
                SinglePhotoActivity.onImageSettled((SinglePhotoActivity) target);
                break;
            default:
                super.onLongPress(e);
                break;
        }
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        switch (mode) {
            case 2: {
                e.getX();
                e.getY();
                return true;
            }
            default:
                return super.onDoubleTap(e);
        }
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (mode == 1) {
            SinglePhotoActivity.onImageSettled((SinglePhotoActivity) target);
            return true;
        }
        return super.onSingleTapUp(e);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (mode == 1) {
            return handleScrollForSinglePhoto(e1, e2, distanceX, distanceY);
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Runs for each scroll event of a mode 1 gesture and always returns true. The first event
     * after onDown only anchors lastRect in image coordinates; later events pick or keep a
     * touchMode and rebuild the photo matrix from that anchor.
     */
    private boolean handleScrollForSinglePhoto(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        SinglePhotoActivity activity = (SinglePhotoActivity) target;
        activity.scrolled = true;
        int defaultBackgroundColor = SinglePhotoActivity.backgroundLightColor;
        PointF secondFingerPoint = activity.secondTouchPoint;
        PointF downPoint = activity.touchStartPoint;
        PointF currentPoint1 = activity.firstTouchPoint;

        // A set gestureLock consumes the event without moving anything, as does a photo that
        // still loads (currentBitmap is null until the loader shows it).
        if (activity.gestureLock != null || activity.currentBitmap == null) {
            return true;
        }

        // Both touch points are reset here in screen coordinates on every event, so the
        // image-space values written into them on the first event do not carry over.
        currentPoint1.set(e2.getX(0), e2.getY(0));
        // One-finger gestures get a second point 100 px right of and below the finger, so the span
        // is a fixed 100 and a drag moves the photo without scaling; a real second finger replaces
        // it below.
        secondFingerPoint.set(currentPoint1.x + 100.0f, currentPoint1.y + 100.0f);

        // A finger added or lifted mid-gesture clears lastRect, so the mapping re-anchors on the
        // new points instead of jumping; in the DETAILS touch mode the anchor is kept.
        if (e2.getPointerCount() != activity.pointerCount && activity.touchMode != SinglePhotoActivity.TouchMode.DETAILS) {
            activity.lastRect = null;
            activity.pointerCount = e2.getPointerCount();
        }

        // MatrixScratch.values is a shared scratch array, reused later for the next photo's
        // matrix; scale is copied out of it here.
        float[] matrixValues = MatrixScratch.values;
        activity.photoView.getImageMatrix().getValues(matrixValues);
        // Index 0 is the X scale (Matrix.MSCALE_X), and abs keeps a mirrored image's scale
        // positive.
        float scale = Math.abs(matrixValues[0]);

        // Two fingers turn an undetermined or pinching gesture into PANPINCH outside the DETAILS
        // view mode, and the prepared next photo is dropped.
        if (e2.getPointerCount() >= 2 && activity.viewMode != SinglePhotoActivity.ViewMode.DETAILS &&
                (activity.touchMode == SinglePhotoActivity.TouchMode.UNDETERMINED || activity.touchMode == SinglePhotoActivity.TouchMode.PANPINCH)) {
            secondFingerPoint.set(e2.getX(1), e2.getY(1));
            activity.nextPhotoView.setImageBitmap(null);
            activity.nextBitmap = null;
            activity.touchMode = SinglePhotoActivity.TouchMode.PANPINCH;

            if (scale != activity.baseScale) {
                activity.foldIcon.setVisibility(View.INVISIBLE);
            }

            // With baseScale 1.0, a scale of 1.02 hides controls through NOCONTROLS. A scale of
            // 0.85 in portrait restores NORMAL with its controls and fades the background back
            // over 200 ms. EDIT is left alone in both cases.
            if ((double) scale > activity.baseScale * 1.01 &&
                    activity.viewMode != SinglePhotoActivity.ViewMode.EDIT &&
                    activity.viewMode != SinglePhotoActivity.ViewMode.NOCONTROLS) {
                activity.transitionTo(SinglePhotoActivity.ViewMode.NOCONTROLS, false, false);
            } else if ((double) scale < activity.baseScale * 0.9 &&
                    activity.viewMode != SinglePhotoActivity.ViewMode.EDIT &&
                    !activity.isLandscape) {
                activity.viewMode = SinglePhotoActivity.ViewMode.NORMAL;
                if (activity.currentBackgroundColor != defaultBackgroundColor) {
                    ObjectAnimator.ofObject(activity.rootLayout, "backgroundColor", new ArgbEvaluator(),
                            activity.currentBackgroundColor, defaultBackgroundColor).setDuration(200).start();
                    activity.currentBackgroundColor = defaultBackgroundColor;
                }
                activity.toolbar.setVisibility(View.VISIBLE);
                activity.editLabel.setVisibility(View.VISIBLE);
                activity.descriptionInput.setVisibility(View.GONE);
                activity.bottomDescription.setVisibility(View.GONE);
                if (activity.playRecordingIcon != null) {
                    activity.playRecordingIcon.setVisibility(View.GONE);
                }
                activity.foldIcon.setVisibility(View.INVISIBLE);
                activity.editGroup.setVisibility(View.GONE);
                activity.hintRoot.setVisibility(View.GONE);
            }
        }

        // A one-finger drag on an image already zoomed off baseScale by more than 0.01 pans,
        // instead of being read as swipe, close or details.
        if (activity.touchMode == SinglePhotoActivity.TouchMode.UNDETERMINED &&
                Math.abs(scale - activity.baseScale) > 0.01 &&
                activity.viewMode != SinglePhotoActivity.ViewMode.DETAILS) {
            activity.touchMode = SinglePhotoActivity.TouchMode.PANPINCH;
        }
        // The DETAILS view mode always forces the DETAILS touch mode, overriding any mode picked
        // above.
        if (activity.viewMode == SinglePhotoActivity.ViewMode.DETAILS) {
            activity.touchMode = SinglePhotoActivity.TouchMode.DETAILS;
            activity.updateBackgroundColor();
        }

        // Runs only from the second scroll event on, because the first one sets lastRect and
        // returns. Each threshold is 10 px, and the downward test comes first, so a drag that is
        // both down and sideways closes.
        if (activity.touchMode == SinglePhotoActivity.TouchMode.UNDETERMINED && activity.lastRect != null) {
            // downPoint.y minus the current y below -10 means the finger moved down. This picks
            // CLOSE only in portrait, not for a back photo, and not when isColorizeApp and
            // hasUnsavedFaces are both set.
            if (downPoint.y - currentPoint1.y < -10.0f && !activity.isLandscape &&
                    !activity.isBackPhoto && (!activity.isColorizeApp || !activity.hasUnsavedFaces)) {
                activity.touchMode = SinglePhotoActivity.TouchMode.CLOSE;
                activity.updateBackgroundColor();
                activity.updateFocusRect(activity.focusTarget);
                activity.descriptionInput.setVisibility(View.GONE);
                activity.editGroup.setVisibility(View.GONE);
                activity.bottomDescription.setVisibility(View.GONE);
                if (activity.playRecordingIcon != null) {
                    activity.playRecordingIcon.setVisibility(View.GONE);
                }
                activity.foldIcon.setVisibility(View.INVISIBLE);
                activity.hintRoot.setVisibility(View.GONE);
                activity.broadcastReloadGrid();
            } else if (Math.abs(downPoint.x - currentPoint1.x) > 10.0f && activity.editOverlay == null) {
                activity.touchMode = SinglePhotoActivity.TouchMode.LEFTRIGHT;
                activity.updateBackgroundColor();
                // Pinning downPoint.y to the current y lets the LEFTRIGHT branch below hold the
                // photo at this height.
                downPoint.y = currentPoint1.y;
                // Resetting to 0 guarantees the first LEFTRIGHT event differs from the direction
                // it computes and so preloads a neighbor.
                activity.swipeDirection = 0;
                activity.descriptionInput.setVisibility(View.GONE);
                activity.editGroup.setVisibility(View.GONE);
                activity.bottomDescription.setVisibility(View.GONE);
                if (activity.playRecordingIcon != null) {
                    activity.playRecordingIcon.setVisibility(View.GONE);
                }
                activity.foldIcon.setVisibility(View.INVISIBLE);
                activity.hintRoot.setVisibility(View.GONE);
            } else if (downPoint.y - currentPoint1.y > 10.0f &&
                    activity.viewMode != SinglePhotoActivity.ViewMode.NOCONTROLS &&
                    activity.viewMode != SinglePhotoActivity.ViewMode.EDIT &&
                    !activity.isBackPhoto && !activity.isMiniApp) {
                // An upward move of more than 10 px enters details, except with controls hidden,
                // while editing, for a back photo or in the mini app.
                activity.frameRecycler.setVisibility(View.VISIBLE);
                // frameRecycler's bitmap is replaced only when its dimensions differ from
                // currentBitmap.
                if (activity.frameRecycler.getImageBitmap().getWidth() != activity.currentBitmap.getWidth() ||
                        activity.frameRecycler.getImageBitmap().getHeight() != activity.currentBitmap.getHeight()) {
                    activity.frameRecycler.setImageBitmap(activity.currentBitmap);
                }
                activity.frameRecycler.bind(activity.currentQuad);
                activity.enterDetails();
                activity.touchMode = SinglePhotoActivity.TouchMode.DETAILS;
                activity.foldIcon.setVisibility(View.INVISIBLE);
                activity.hintRoot.setVisibility(View.GONE);
            }
        }

        float[] offsetEdge = activity.touchPoints;
        PointF midPoint = activity.gestureCenter;
        Matrix m1 = activity.workMatrix;
        float imgWidth = activity.currentBitmap.getWidth();
        float imgHeight = activity.currentBitmap.getHeight();
        // Saved in screen coordinates, before the first-event branch maps the points into the
        // bitmap.
        activity.lastTouchPoint.set(currentPoint1);

        if (activity.lastRect == null) {
            // First scroll event of the gesture: map the touch points into image coordinates
            downPoint.set(currentPoint1);
            // The inverted image matrix maps screen points into bitmap coordinates.
            activity.photoView.getImageMatrix().invert(m1);
            offsetEdge[0] = currentPoint1.x;
            offsetEdge[1] = currentPoint1.y;
            offsetEdge[2] = secondFingerPoint.x;
            offsetEdge[3] = secondFingerPoint.y;
            m1.mapPoints(offsetEdge);
            currentPoint1.set(offsetEdge[0], offsetEdge[1]);
            secondFingerPoint.set(offsetEdge[2], offsetEdge[3]);
            midPoint.set((currentPoint1.x + secondFingerPoint.x) / 2.0f, (currentPoint1.y + secondFingerPoint.y) / 2.0f);
            // Width is the larger of the horizontal and vertical spans, and height follows the
            // bitmap's aspect. Example: a 4000 by 3000 bitmap with a span of 200 gives a 200 by
            // 150 rect around the midpoint.
            float gestureWidth = Math.max(Math.abs(secondFingerPoint.x - currentPoint1.x), Math.abs(secondFingerPoint.y - currentPoint1.y));
            activity.lastRect = new RectF(midPoint.x - (gestureWidth / 2.0f), midPoint.y - (((imgHeight * gestureWidth) / imgWidth) / 2.0f),
                    midPoint.x + (gestureWidth / 2.0f), midPoint.y + (((imgHeight * gestureWidth) / imgWidth) / 2.0f));
            activity.startImageMatrix.set(activity.photoView.getImageMatrix());
            // Returns before any matrix change, so the first scroll event never moves the photo.
            return true;
        }

        // Span between the two screen points, kept by the mode branches below when they move the
        // first point.
        float dx = secondFingerPoint.x - currentPoint1.x;
        float dy = secondFingerPoint.y - currentPoint1.y;
        if (activity.touchMode == SinglePhotoActivity.TouchMode.LEFTRIGHT) {
            // Locking y and keeping the span makes the photo slide only horizontally, at constant
            // scale.
            currentPoint1.y = downPoint.y;
            secondFingerPoint.x = dx + currentPoint1.x;
            secondFingerPoint.y = currentPoint1.y + dy;
            // A finger right of its start (downPoint.x below the current x) gives -1, otherwise 1;
            // a neighbor is preloaded only when this flips.
            int currentDirection = downPoint.x < currentPoint1.x ? -1 : 1;
            if (currentDirection != activity.swipeDirection) {
                activity.preloadAdjacentPhoto(currentDirection);
            }
            activity.swipeDirection = currentDirection;
            float translateX = currentPoint1.x - downPoint.x;
            // Copying nextPhotoMatrix leaves the stored base unchanged, so each event offsets it
            // by the total finger travel instead of adding up offsets; index 2 is the X
            // translation (Matrix.MTRANS_X).
            Matrix nextMatrix = new Matrix(activity.nextPhotoMatrix);
            nextMatrix.getValues(matrixValues);
            matrixValues[2] = matrixValues[2] + translateX;
            nextMatrix.setValues(matrixValues);
            activity.nextPhotoView.setImageMatrix(nextMatrix);
        } else if (activity.touchMode == SinglePhotoActivity.TouchMode.CLOSE) {
            // The +10 cancels the 10 px threshold, so fading starts at 1.0 when CLOSE is chosen.
            // Example: root height 2000, dragged 210 px down: |-210 + 10| * 3 / 2000 = 0.3, fade
            // 0.7. The floor is 0.3.
            float fadeAmount = 1.0f - ((Math.abs((downPoint.y - currentPoint1.y) + 10.0f) * 3.0f) / ((float) activity.rootLayout.getHeight()));
            if (fadeAmount < 0.3f) {
                fadeAmount = 0.3f;
            }
            // Scaling the span by fadeAmount shrinks the photo as it is dragged down.
            secondFingerPoint.x = (fadeAmount * dx) + currentPoint1.x;
            secondFingerPoint.y = (fadeAmount * dy) + currentPoint1.y;
            // Background alpha follows the fade, for example 0.7 * 255 = 178, with the light
            // color's RGB kept.
            activity.currentBackgroundColor = Color.argb((int) (fadeAmount * 255.0f), Color.red(defaultBackgroundColor), Color.green(defaultBackgroundColor), Color.blue(defaultBackgroundColor));
            activity.rootLayout.setBackgroundColor(activity.currentBackgroundColor);
            activity.toolbar.setVisibility(View.INVISIBLE);
            activity.editLabel.setVisibility(View.INVISIBLE);
            activity.frameGroup.setVisibility(View.INVISIBLE);
            if (activity.doneLabel != null) {
                activity.doneLabel.setVisibility(View.INVISIBLE);
            }
        } else if (activity.touchMode == SinglePhotoActivity.TouchMode.DETAILS) {
            float descriptionOffsetY = currentPoint1.y - downPoint.y;
            ConstraintLayout.LayoutParams constraintParams = (ConstraintLayout.LayoutParams) activity.descriptionInput.getLayoutParams();
            // A titleOffset of 0 counts as not yet captured. Example: a captured margin of 40 and
            // a 30 px drag down give a top margin of 70.
            if (activity.titleOffset == 0) {
                activity.titleOffset = constraintParams.topMargin;
            }
            constraintParams.topMargin = (int) (((float) activity.titleOffset) + descriptionOffsetY);
            activity.descriptionInput.setLayoutParams(constraintParams);
            // Locking x to the start makes the photo follow only vertical movement in details.
            currentPoint1.x = downPoint.x;
            secondFingerPoint.x = dx + currentPoint1.x;
            secondFingerPoint.y = currentPoint1.y + dy;
            activity.frameRecycler.setVisibility(View.VISIBLE);
        }

        // Each later event rebuilds the matrix from lastRect, the image-space anchor, rather than
        // composing with the previous matrix.
        SinglePhotoActivity.rectToPoints(activity.sourcePoints, activity.lastRect);
        midPoint.set((currentPoint1.x + secondFingerPoint.x) / 2.0f, (currentPoint1.y + secondFingerPoint.y) / 2.0f);
        // Same width and aspect rule as on the first event, now in screen coordinates, so the
        // target keeps the bitmap's proportions.
        float gestureWidth = Math.max(Math.abs(secondFingerPoint.x - currentPoint1.x), Math.abs(secondFingerPoint.y - currentPoint1.y));
        float halfWidth = gestureWidth / 2.0f;
        float halfHeight = imgHeight * gestureWidth / imgWidth / 2.0f;
        float top = midPoint.y - halfHeight;
        float right = midPoint.x + halfWidth;
        float[] targetPoints = activity.targetPoints;
        targetPoints[0] = midPoint.x - halfWidth;
        targetPoints[1] = top;
        targetPoints[2] = right;
        targetPoints[3] = top;
        targetPoints[4] = right;
        targetPoints[5] = midPoint.y + halfHeight;
        // With three point pairs, setPolyToPoly builds an affine map that takes the sourcePoints
        // from lastRect onto the target's top-left, top-right and bottom-right corners. Example: a
        // 200 px span at scale 0.5 gave a 400-unit lastRect, and a 300 px span now gives scale
        // 0.75. m1 held the inverse earlier and is overwritten here.
        m1.setPolyToPoly(activity.sourcePoints, 0, targetPoints, 0, 3);
        activity.photoView.setImageMatrix(m1);
        activity.positionTitleLabel();
        return true;
    }
}
