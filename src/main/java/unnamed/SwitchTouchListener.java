/*
 * Serves several unrelated touch behaviours from one listener, chosen by kind, with target cast to
 * the type that kind expects. Kind 0 dismisses a popup on outside touches, and 1 runs tap-to-focus
 * on a camera preview. Kind 2 schedules a delayed resize of a list popup, 3 drives corner, edge,
 * pinch and swipe gestures of a crop view, and 4 handles close, details and page swipes in a photo
 * viewer. Any other kind forwards events to a GestureDetector while the view is checked. Each case
 * reads and writes its target's public state directly.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Rational;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.PopupWindow;

import com.dordanor.CameraNew.CameraXActivity;
import com.dordanor.Core.Quad;
import com.dordanor.SingleShot.SinglePhotoActivity;

public final class SwitchTouchListener implements View.OnTouchListener {
    /**
     * Selects the case in onTouch; any value other than 0 to 4 takes the default branch.
     */
    public final int kind;
    /**
     * Cast according to kind: a PopupHost, the camera activity, a ListPopup, a CropView, the photo
     * activity, or a GestureDetector for any other kind.
     */
    public final Object target;

    public SwitchTouchListener(int n, Object object) {
        this.kind = n;
        this.target = object;
    }

    /**
     * Case 0 has no body, so it falls out of the switch into the outside-touch code at the end;
     * every other case returns from inside the switch.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        boolean bl = false;
        // The result of case 4; it stays true unless an event other than ACTION_UP takes the
        // detector's answer.
        boolean bl2 = true;
        switch (this.kind) {
            // Requires a Checkable view; events on an unchecked view are not consumed.
            default: {
                boolean bl3 = bl;
                if (!((Checkable)view).isChecked()) return bl3;
                return ((GestureDetector)this.target).onTouchEvent(motionEvent);
            }
            case 4: {
                SinglePhotoActivity activity = (SinglePhotoActivity) this.target;
                // When swiping is inactive or an overlay or popup is showing, the event is still
                // reported as consumed but nothing else happens.
                if (activity.swipeActive) {
                    View overlay = activity.overlayView;
                    if (overlay == null || overlay.getVisibility() != View.VISIBLE) {
                        View popup = activity.popupView;
                        if (popup == null || popup.getVisibility() != View.VISIBLE) {
                            // For example, a container 1080 px wide and an image 720 px wide shift
                            // x by (1080 - 720) / 2 = 180; the integer division drops an odd half
                            // pixel.
                            if (view.getId() == activity.imageView.getId()) {
                                // align the touch with the wider container
                                motionEvent.offsetLocation(
                                        (activity.containerView.getWidth() - activity.imageView.getWidth()) / 2, 0.0F);
                            }
                            // Every event reaches the detector first; its result is returned only
                            // for events other than ACTION_UP, and a release always returns true.
                            boolean handled = activity.gestureDetector.detector.onTouchEvent(motionEvent);
                            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                                PointF touchEnd = activity.touchEnd;
                                PointF touchStart = activity.touchStart;
                                // The swipe is decided only on release and only when a gesture was
                                // started; the drag state is cleared before deciding.
                                if (activity.gestureInProgress) {
                                    activity.dragState = null;
                                    activity.dragCount = 0;
                                    SinglePhotoActivity.SwipeDirection direction = activity.swipeDirection;
                                    finish: {
                                        // CLOSE closes the viewer when the finger ended more than
                                        // 100 px below its start, for example start y 300 and end
                                        // y 450 give -150. The direction is not reset on this
                                        // path.
                                        if (direction == SinglePhotoActivity.SwipeDirection.CLOSE
                                                && touchStart.y - touchEnd.y < -100.0F) {
                                            activity.closeViewer();
                                        } else {
                                            SinglePhotoActivity.SwipeDirection details =
                                                    SinglePhotoActivity.SwipeDirection.DETAILS;
                                            if (direction == details) {
                                                SinglePhotoActivity.PanelState state = activity.panelState;
                                                SinglePhotoActivity.PanelState detailsState =
                                                        SinglePhotoActivity.PanelState.DETAILS;
                                                // DETAILS with the panel already open: a downward
                                                // drag over 10 px goes back to NORMAL, anything
                                                // shorter keeps DETAILS, and the remaining branches
                                                // are skipped.
                                                if (state == detailsState) {
                                                    if (touchEnd.y - touchStart.y > 10.0F) {
                                                        activity.setPanelState(SinglePhotoActivity.PanelState.NORMAL);
                                                    } else {
                                                        activity.setPanelState(detailsState);
                                                    }
                                                    activity.swipeDirection =
                                                            SinglePhotoActivity.SwipeDirection.UNDETERMINED;
                                                    break finish;
                                                }
                                            }
                                            // DETAILS with the panel not open: an upward drag over
                                            // 10 px opens it; otherwise the panel is hidden and
                                            // the layout restored.
                                            if (direction == details) {
                                                if (touchStart.y - touchEnd.y > 10.0F) {
                                                    activity.setPanelState(SinglePhotoActivity.PanelState.DETAILS);
                                                } else {
                                                    activity.detailsPanel.setVisibility(View.INVISIBLE);
                                                    activity.restoreLayout();
                                                }
                                                activity.swipeDirection =
                                                        SinglePhotoActivity.SwipeDirection.UNDETERMINED;
                                            } else if (direction == SinglePhotoActivity.SwipeDirection.LEFTRIGHT
                                                    && Math.abs(touchStart.x - touchEnd.x) > 100.0F
                                                    && activity.photoPager != null) {
                                                // LEFTRIGHT needs more than 100 px of horizontal
                                                // travel in either direction, plus a pager, before
                                                // it shows the pending photo.
                                                activity.swipeDirection =
                                                        SinglePhotoActivity.SwipeDirection.UNDETERMINED;
                                                activity.showPhoto(activity.pendingPhoto);
                                            } else {
                                                // Any other outcome ends the swipe, reapplies the
                                                // current panel state without the second flag, and
                                                // restores the layout.
                                                activity.swipeActive = false;
                                                activity.swipeDirection =
                                                        SinglePhotoActivity.SwipeDirection.UNDETERMINED;
                                                activity.applyPanelState(activity.panelState, false, true);
                                                activity.restoreLayout();
                                            }
                                        }
                                    }
                                    // Cleared on every release that reached this block, so a later
                                    // ACTION_UP without a new gesture skips the decision.
                                    activity.gestureInProgress = false;
                                }
                            } else {
                                bl2 = handled;
                            }
                        }
                    }
                }
                return bl2;
            }
            // Crop editing: a touch near a corner or edge drags it; otherwise one finger pans or
            // swipes and two fingers pinch. The gesture detector sees every event first.
            case 3: {
                new MotionEvent.PointerCoords();
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                PointF touch = new PointF(x, y);
                CropView cropView = (CropView) this.target;
                cropView.gestureDetector.detector.onTouchEvent(motionEvent);
                // While an animation end time is set, or when lockedIndex is non-negative and
                // pendingIndex is -1, events are consumed with no further effect.
                if (cropView.animationEnd == 0L && (cropView.lockedIndex < 0 || cropView.pendingIndex != -1)) {
                    // On touch-down the quad's corners are mapped from image into view coordinates
                    // to find what the finger grabbed.
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        Quad quad = cropView.quad;
                        if (quad != null) {
                            float touchX = touch.x;
                            float touchY = touch.y;
                            float[] corners = {quad.x1, quad.y1, quad.x2, quad.y2, quad.x3, quad.y3, quad.x4, quad.y4};
                            cropView.imageToView.mapPoints(corners);
                            // nearest corner within the touch radius
                            float best = cropView.density * 25.0F;
                            int handle = -1;
                            // For example, with density 2 the radius is 50 px; corners 30 px and
                            // 45 px away both qualify, and the one at 30 px wins because best
                            // shrinks with each hit.
                            for (int corner = 0; corner < 4; corner++) {
                                int index = corner * 2;
                                float distance = CropView.distance(touchX, touchY, corners[index], corners[index + 1]);
                                // touchStart is rewritten on every closer hit, but it is always
                                // the same touch point.
                                if (distance < best) {
                                    cropView.touchStart.set(touchX, touchY);
                                    handle = corner;
                                    best = distance;
                                }
                            }
                            cropView.dragHandle = handle;
                            if (handle < 0) {
                                // no corner hit: try the edges, stored as 100 + edge index
                                float bestEdge = cropView.density * 25.0F;
                                int next;
                                // Edge i runs from corner i to corner (i + 1) % 4, so edge 3
                                // closes the shape back to corner 0.
                                for (int edge = 0; edge < 4; edge = next) {
                                    int index = edge * 2;
                                    float startX = corners[index];
                                    float startY = corners[index + 1];
                                    next = edge + 1;
                                    int endIndex = next % 4 * 2;
                                    float distance = CropView.distanceToLine(startX, startY, corners[endIndex],
                                            corners[endIndex + 1], touchX, touchY, true, null);
                                    if (distance < bestEdge) {
                                        cropView.touchStart.set(touchX, touchY);
                                        handle = edge;
                                        bestEdge = distance;
                                    }
                                }
                                if (handle >= 0) {
                                    handle += 100;
                                    cropView.dragHandle = handle;
                                }
                            }
                            // dragStartTime is stamped only when no drag is already in progress.
                            if (cropView.dragHandle >= 0) {
                                if (!cropView.dragging) {
                                    cropView.dragStartTime = System.currentTimeMillis();
                                }
                                int dragHandle = cropView.dragHandle;
                                PointF handleStart = cropView.handleStart;
                                // handleStart keeps the grabbed corner's view position at
                                // touch-down. For an edge, handleEndStart also keeps the second
                                // end: handle 103 gives (103 - 99) % 4 = 0, which is corner 0.
                                if (dragHandle < 100) {
                                    int index = dragHandle * 2;
                                    handleStart.set(corners[index], corners[index + 1]);
                                } else {
                                    int index = (dragHandle - 100) * 2;
                                    handleStart.set(corners[index], corners[index + 1]);
                                    PointF handleEnd = cropView.handleEndStart;
                                    int endIndex = (cropView.dragHandle - 99) % 4 * 2;
                                    handleEnd.set(corners[endIndex], corners[endIndex + 1]);
                                }
                            }
                        }
                    }
                    // DOWN and MOVE continue to the drag and pan code below; UP, CANCEL and
                    // POINTER_UP end the gesture; any other action is consumed unchanged.
                    int action = motionEvent.getAction();
                    release: {
                        if (action != MotionEvent.ACTION_DOWN) {
                            if (action != MotionEvent.ACTION_UP) {
                                if (action == MotionEvent.ACTION_MOVE) {
                                    break release;
                                }
                                if (action != MotionEvent.ACTION_CANCEL && action != MotionEvent.ACTION_POINTER_UP) {
                                    return true;
                                }
                            }
                            cropView.swipeFinishing = false;
                            float offset = cropView.swipeOffset;
                            snap: {
                                // A partial swipe is settled by an animation. A swipe under 0.3 of
                                // the width in either direction, or one with no swipeTarget, is
                                // cancelled.
                                if (offset != 0.0F) {
                                    cropView.swipeFinishing = true;
                                    boolean cancelled;
                                    if (offset > -0.3F && offset < 0.3F || cropView.swipeTarget == null) {
                                        cancelled = true;
                                    } else {
                                        cancelled = false;
                                    }
                                    cropView.swipeCancelled = cancelled;
                                    // Negative offsets come from rightward drags, because the
                                    // single-finger code divides downX minus the current x by the
                                    // width.
                                    cropView.swipeBackward = offset < 0.0F;
                                    if (cancelled) {
                                        // The start is backdated so the 200 ms animation has only
                                        // the remaining share left. Cancelling at 0.2 backdates by
                                        // 160 ms and leaves 40; completing at 0.6 backdates by 120
                                        // ms and leaves 80.
                                        cropView.animationStart = System.currentTimeMillis()
                                                - (int) ((1.0F - Math.abs(cropView.swipeOffset)) * 200.0F);
                                    } else {
                                        cropView.animationStart = System.currentTimeMillis()
                                                - (int) (Math.abs(cropView.swipeOffset) * 200.0F);
                                    }
                                    cropView.animationEnd = cropView.animationStart + 200L;
                                    cropView.swipeOffset = 0.0F;
                                    cropView.postInvalidate();
                                } else {
                                    // Without a quad, the image's mapped bounds must still cover
                                    // the client frame; otherwise the view animates back with null
                                    // and the quad check is skipped.
                                    if (cropView.quad == null) {
                                        float[] bounds = {0.0F, 0.0F, cropView.image.getWidth(), 0.0F,
                                                cropView.image.getWidth(), cropView.image.getHeight(), 0.0F,
                                                cropView.image.getHeight()};
                                        cropView.imageToView.mapPoints(bounds);
                                        float minX = Math.min(Math.min(bounds[0], bounds[2]), Math.min(bounds[4], bounds[6]));
                                        float minY = Math.min(Math.min(bounds[1], bounds[3]), Math.min(bounds[5], bounds[7]));
                                        float maxX = Math.max(Math.max(bounds[0], bounds[2]), Math.max(bounds[4], bounds[6]));
                                        float maxY = Math.max(Math.max(bounds[1], bounds[3]), Math.max(bounds[5], bounds[7]));
                                        RectF clientFrame = cropView.getClientFrame();
                                        // the image no longer covers the frame: animate back
                                        if (!(clientFrame.left >= minX) || !(clientFrame.right <= maxX)
                                                || !(clientFrame.top >= minY) || !(clientFrame.bottom <= maxY)) {
                                            cropView.restoring = true;
                                            cropView.animateTo(null, 150, null);
                                            break snap;
                                        }
                                    }
                                    // With a quad, its view-space bounding box must lie inside the
                                    // client frame shrunk by 50 * density on every side and must
                                    // cover at least 40000 square px, such as 200 by 200.
                                    // Otherwise the view animates to the current quad.
                                    QuadPoints current = cropView.quad;
                                    if (current != null) {
                                        float[] points = {current.x1, current.y1, current.x2, current.y2, current.x3,
                                                current.y3, current.x4, current.y4};
                                        cropView.imageToView.mapPoints(points);
                                        RectF quadBounds = new RectF();
                                        quadBounds.top = Math.min(Math.min(points[1], points[3]), Math.min(points[5], points[7]));
                                        quadBounds.bottom = Math.max(Math.max(points[1], points[3]), Math.max(points[5], points[7]));
                                        quadBounds.left = Math.min(Math.min(points[0], points[2]), Math.min(points[4], points[6]));
                                        quadBounds.right = Math.max(Math.max(points[0], points[2]), Math.max(points[4], points[6]));
                                        RectF clientFrame = cropView.getClientFrame();
                                        float inset = cropView.density * 50.0F;
                                        clientFrame.inset(inset, inset);
                                        float width = quadBounds.width();
                                        boolean tooSmall = quadBounds.height() * width < 40000.0F;
                                        if (!clientFrame.contains(quadBounds) || tooSmall) {
                                            cropView.restoring = true;
                                            cropView.animateTo(current, 150, null);
                                        }
                                    }
                                }
                            }
                            // Every gesture end clears the drag handle, touch mode, touch-down
                            // point and swipe offset, then requests a redraw.
                            cropView.previousPoints = null;
                            cropView.touchMode = 0;
                            cropView.dragHandle = -1;
                            cropView.touchDownX = 0.0F;
                            cropView.touchDownY = 0.0F;
                            cropView.swipeOffset = 0.0F;
                            cropView.postInvalidate();
                            return true;
                        }
                    }
                    // With a handle grabbed, each DOWN or MOVE rebuilds the quad from the
                    // touch-down positions plus the finger's travel since touchStart.
                    if (cropView.dragHandle >= 0) {
                        float touchX = touch.x;
                        float touchY = touch.y;
                        PointF touchStart = cropView.touchStart;
                        float dx = touchX - touchStart.x;
                        float dy = touchY - touchStart.y;
                        PointF handleStart = cropView.handleStart;
                        float newX = handleStart.x + dx;
                        float newY = handleStart.y + dy;
                        float[] points = new float[8];
                        Quad quad = cropView.quad;
                        points[0] = quad.x1;
                        points[1] = quad.y1;
                        points[2] = quad.x2;
                        points[3] = quad.y2;
                        points[4] = quad.x3;
                        points[5] = quad.y3;
                        points[6] = quad.x4;
                        points[7] = quad.y4;
                        cropView.imageToView.mapPoints(points);
                        int handle = cropView.dragHandle;
                        // A corner moves to its touch-down position plus the travel.
                        if (handle < 100) {
                            int index = handle * 2;
                            points[index] = newX;
                            points[index + 1] = newY;
                        } else {
                            // move the edge along the line through its midpoint and the opposite edge's midpoint
                            PointF edgeStart = cropView.handleStart;
                            float startX = edgeStart.x;
                            PointF edgeEnd = cropView.handleEndStart;
                            float midX = (startX + edgeEnd.x) / 2.0F;
                            float midY = (edgeStart.y + edgeEnd.y) / 2.0F;
                            // For edge handle h, (h - 98) % 4 and (h - 97) % 4 are the corners of
                            // the opposite edge: handle 100, the edge from corner 0 to corner 1,
                            // pairs with corners 2 and 3.
                            int prevIndex = (handle - 98) % 4 * 2;
                            float prevX = points[prevIndex];
                            handle -= 97;
                            int nextIndex = handle % 4 * 2;
                            float sideX = (prevX + points[nextIndex]) / 2.0F;
                            float sideY = (points[prevIndex + 1] + points[nextIndex + 1]) / 2.0F;
                            PointF projected = new PointF();
                            // The projection drops the sideways part of the travel; adding the
                            // same shift to both touch-down ends translates the edge without
                            // turning it.
                            CropView.distanceToLine(midX, midY, sideX, sideY, midX + dx, midY + dy, false, projected);
                            float shiftX = projected.x - midX;
                            float shiftY = projected.y - midY;
                            int dragHandle = cropView.dragHandle;
                            int startIndex = (dragHandle - 100) * 2;
                            PointF anchorStart = cropView.handleStart;
                            points[startIndex] = anchorStart.x + shiftX;
                            points[startIndex + 1] = anchorStart.y + shiftY;
                            int endIndex = (dragHandle - 99) % 4 * 2;
                            PointF anchorEnd = cropView.handleEndStart;
                            points[endIndex] = anchorEnd.x + shiftX;
                            points[endIndex + 1] = anchorEnd.y + shiftY;
                        }
                        // The points go back to image coordinates and are rounded into the quad;
                        // cachedShape is dropped so the outline is rebuilt.
                        cropView.viewToImage.mapPoints(points);
                        cropView.quad.x1 = Math.round(points[0]);
                        cropView.quad.y1 = Math.round(points[1]);
                        cropView.quad.x2 = Math.round(points[2]);
                        cropView.quad.y2 = Math.round(points[3]);
                        cropView.quad.x3 = Math.round(points[4]);
                        cropView.quad.y3 = Math.round(points[5]);
                        cropView.quad.x4 = Math.round(points[6]);
                        cropView.quad.y4 = Math.round(points[7]);
                        cropView.cachedShape = null;
                        cropView.postInvalidate();
                    } else {
                        // A second finger switches to pinching only after a single-finger event
                        // has set touchMode to 1; the first pinch event drops previousPoints.
                        if (motionEvent.getPointerCount() == 2) {
                            int touchMode = cropView.touchMode;
                            if (touchMode >= 1) {
                                if (touchMode == 1) {
                                    cropView.previousPoints = null;
                                }
                                cropView.swipeOffset = 0.0F;
                                float firstX = motionEvent.getX(0);
                                float firstY = motionEvent.getY(0);
                                PointF first = new PointF(firstX, firstY);
                                float secondX = motionEvent.getX(1);
                                float secondY = motionEvent.getY(1);
                                cropView.applyTouch(first, new PointF(secondX, secondY));
                                cropView.touchMode = 2;
                                return true;
                            }
                        }
                        // Once a pinch has run, touchMode stays 2 and single-finger events are
                        // ignored until the gesture end resets it.
                        if (motionEvent.getPointerCount() == 1 && cropView.touchMode < 2) {
                            float firstX = motionEvent.getX(0);
                            float firstY = motionEvent.getY(0);
                            PointF first = new PointF(firstX, firstY);
                            // The shifted copy offsets the point by touchOffsetX and touchOffsetY;
                            // it is only used when swiping is disabled.
                            float shiftedX = first.x + cropView.touchOffsetX;
                            float shiftedY = first.y + cropView.touchOffsetY;
                            PointF shifted = new PointF(shiftedX, shiftedY);
                            // The down point is captured on the first single-finger event of a
                            // gesture, and the swipe offset restarts from zero.
                            if (cropView.touchDownX == 0.0F || cropView.touchMode == 0) {
                                cropView.touchDownX = first.x;
                                cropView.touchDownY = first.y;
                                cropView.swipeOffset = 0.0F;
                            }
                            boolean swipeEnabled = cropView.swipeEnabled;
                            float downX;
                            float downY;
                            // Swiping needs both down coordinates to be non-zero, so a touch that
                            // starts exactly at x 0 or y 0 never swipes.
                            if (swipeEnabled && (downX = cropView.touchDownX) != 0.0F
                                    && (downY = cropView.touchDownY) != 0.0F) {
                                first.y = downY;
                                float currentX = first.x;
                                // Leftward travel beyond 10 * density starts a swipe, with the
                                // offset given as a share of the width: width 1000, down at 800
                                // and now at 500 give 0.3.
                                if (currentX - downX < cropView.density * -10.0F || cropView.swipeOffset != 0.0F) {
                                    cropView.swipeOffset = (downX - currentX) / cropView.getWidth();
                                    int sharedState = CropView.sharedState;
                                    cropView.postInvalidate();
                                }
                                float latestX = first.x;
                                float startX = cropView.touchDownX;
                                // Rightward travel beyond 10 * density gives a negative offset;
                                // once a swipe has started, both checks keep updating it with the
                                // same formula.
                                if (latestX - startX > cropView.density * 10.0F || cropView.swipeOffset != 0.0F) {
                                    cropView.swipeOffset = (startX - latestX) / cropView.getWidth();
                                    int sharedState = CropView.sharedState;
                                    cropView.postInvalidate();
                                }
                            } else {
                                // When swiping is disabled, the finger and its shifted copy go to
                                // applyTouch. When swiping is enabled but no down point is set,
                                // the event only clears the offset.
                                cropView.swipeOffset = 0.0F;
                                if (!swipeEnabled) {
                                    cropView.applyTouch(first, shifted);
                                }
                            }
                            cropView.touchMode = 1;
                        }
                    }
                }
                // Crop events are always consumed, so this view keeps receiving the rest of the
                // gesture.
                return true;
            }
            // A touch-down inside a showing popup schedules its resize runnable after 250 ms, and
            // lifting within that time cancels it. Events in this case are never consumed.
            case 2: {
                ListPopup listPopup = (ListPopup) this.target;
                ResizePopupRunnable resizeRunnable = listPopup.resizePopupRunnable;
                Handler handler = listPopup.handler;
                PopupWindow popup = listPopup.popup;
                int action = motionEvent.getAction();
                int x = (int) motionEvent.getX();
                int y = (int) motionEvent.getY();
                if (action == MotionEvent.ACTION_DOWN && popup != null && popup.isShowing() && x >= 0
                        && x < popup.getWidth() && y >= 0 && y < popup.getHeight()) {
                    handler.postDelayed(resizeRunnable, 250L);
                } else if (action == MotionEvent.ACTION_UP) {
                    handler.removeCallbacks(resizeRunnable);
                }
                return false;
            }
            // Tap-to-focus acts on ACTION_UP. ACTION_DOWN returns true only so the view keeps
            // receiving the gesture and sees the release; other actions are not consumed.
            case 1: {
                int action = motionEvent.getAction();
                if (action != MotionEvent.ACTION_DOWN) {
                    if (action != MotionEvent.ACTION_UP) {
                        return false;
                    }
                    CameraXActivity activity = (CameraXActivity) this.target;
                    // The view point is mapped through the preview factory's matrix, read under
                    // the factory's lock; without a matrix, INVALID_POINT is used instead.
                    FocusPointFactory pointFactory = activity.previewView.getMeteringPointFactory();
                    float x = motionEvent.getX();
                    float y = motionEvent.getY();
                    PreviewFocusPointFactory previewFactory = (PreviewFocusPointFactory) pointFactory;
                    float[] point = {x, y};
                    PointF mapped;
                    mapping: {
                        synchronized (previewFactory) {
                            Matrix matrix = previewFactory.matrix;
                            if (matrix == null) {
                                mapped = PreviewFocusPointFactory.INVALID_POINT;
                                break mapping;
                            }
                            matrix.mapPoints(point);
                        }
                        mapped = new PointF(point[0], point[1]);
                    }
                    float mappedX = mapped.x;
                    float mappedY = mapped.y;
                    // The focus point carries the factory's surface aspect ratio alongside the
                    // mapped coordinates.
                    Rational aspectRatio = pointFactory.surfaceAspectRatio;
                    FocusPoint focusPoint = new FocusPoint();
                    focusPoint.x = mappedX;
                    focusPoint.y = mappedY;
                    focusPoint.aspectRatio = aspectRatio;
                    // The point is wrapped in one FocusAction, which is handed to a second
                    // FocusAction that goes to the camera control.
                    FocusAction builder = new FocusAction(focusPoint);
                    FocusAction focusAction = new FocusAction(builder);
                    FutureResult future = activity.cameraControl.startFocus(focusAction);
                    // The result listener is built from the returned future and runs on the
                    // activity's main executor.
                    future.addListener(new TapToFocusResultTask(29, future), ExecutorUtils.mainExecutor(activity));
                }
                return true;
            }
            // Falls through to the code after the switch.
            case 0: 
        }
        // An outside touch counts as consumed whether or not the popup's options allow dismissing
        // it; any other action is not consumed.
        if (motionEvent.getAction() == MotionEvent.ACTION_OUTSIDE) {
            PopupHost popupHost = (PopupHost) this.target;
            if (popupHost.options.dismissOnOutsideTouch) {
                popupHost.dismiss();
            }
            bl = true;
        } else {
            bl = false;
        }
        return bl;
    }
}
