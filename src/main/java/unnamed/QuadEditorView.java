/*
 * Shows a bitmap through a view matrix and lets the user frame, add, re-shape and delete
 * four-corner regions (quads) stored in a shared list. setup supplies the bitmap and list. The
 * first dispatchDraw builds the view matrix with a zero-length animateTo. Later animateTo calls
 * store start and end matrix values, and each draw interpolates them until the end time passes. A
 * tap either opens a hit quad or appends a new square one; edits go to a clone until saveEdit
 * writes it back. Most actions are ignored while animEndTime is nonzero, and a finished animation
 * with a pending editState posts an ActionRunnable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.graphics.Color;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.dordanor.Utilities.StringsLocalizer;
import com.google.android.material.math.MathUtils;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.Core.Quad;
import com.dordanor.colorize.ColorizeApplication;

import java.io.File;
import java.util.ArrayList;

public final class QuadEditorView extends LinearLayout implements GestureDetector.OnGestureListener {
   /**
    * Vertical dark-to-clear gradient drawn over the bottom 30% of the view on every frame.
    */
   public GradientDrawable shadowDrawable;
   public String imagePath;
   public Bitmap sourceBitmap;
   public int imageWidth;
   public int imageHeight;
   public float density;
   public int clientHeight;
   /**
    * Only 90, 180 and 270 change corner order anywhere in this class; any other value behaves like
    * 0.
    */
   public int rotation;
   public EditDoneListener editDoneListener;
   public CollapsibleFrame actionButton;
   public ArrayList<QuadRecord> quads;
   public Paint bitmapPaint;
   public Paint outlinePaint;
   public Paint guidePaint;
   public Paint selectedPaint;
   public Paint cornerPaint;
   public Paint circlePaint;
   public Paint crosshairPaint;
   /**
    * Set to QUAD_SAVED or QUAD_CANCELLED before a closing animation; when that animation ends,
    * dispatchDraw resets it to NONE and posts an ActionRunnable carrying whether it was a save.
    */
   public QuadEditState editState;
   /**
    * Nine-value matrix snapshots: start and end of the running animation, and the per-frame blend
    * of the two.
    */
   public float[] startMatrixValues;
   public float[] endMatrixValues;
   public float[] interpMatrixValues;
   /**
    * Start time of the magnifier's 300 ms slide from centerPoint to the top of the view.
    */
   public long animStartTime;
   public boolean animateFromNew;
   /**
    * Quad framed when nothing is selected; -1 when the list is empty.
    */
   public int defaultIndex;
   /**
    * Screen point the magnifier slides out from.
    */
   public PointF centerPoint;
   public boolean overlayHidden;
   /**
    * While set, taps are ignored and the quad outlines are not drawn; the end of any animation
    * clears it.
    */
   public boolean quadsHidden;
   public Matrix previewMatrix;
   /**
    * During a flip, reverse runs the fade from 1 back to 0 and mirror negates the swipe so the
    * preview slides in from the other side.
    */
   public boolean flipReverse;
   public boolean flipMirror;
   public float flingOffset;
   public float scrollOffset;
   /**
    * Signed swipe amount in the range -1 to 1; its magnitude shrinks and fades the image and
    * positions previewBitmap.
    */
   public float swipeProgress;
   public PointF dragStart;
   public PointF dragCurrent;
   public int dragMode;
   /**
    * When 0 or more, only that quad is clipped and shown; -1 means none.
    */
   public int selectedIndex;
   public long animStartMillis;
   /**
    * Maps bitmap pixel coordinates to view coordinates; it may be a perspective matrix when a
    * skewed quad is framed straight. It is null until the first draw.
    */
   public Matrix viewMatrix;
   /**
    * 0 when idle; any other value means an animation is running, and most actions return early.
    */
   public long animEndTime;
   /**
    * Asks the draw that follows the first framing to open a quad for editing exactly once.
    */
   public boolean pendingSelect;
   public float[] tmpPoints;
   public static final int DEFAULT_INDEX = 0;
   public boolean isFlipping;
   /**
    * Slides in with the swipe; recycled when an animation ends, unless a forward flip is still in
    * progress.
    */
   public Bitmap previewBitmap;
   /**
    * Null until the first updateQuadFromDrag, which stores the drag rectangle in image space; a
    * tap clears it.
    */
   public RectF selectionRect;
   /**
    * Marks editingQuad as a placeholder appended by a tap, so Cancel removes it instead of
    * restoring it.
    */
   public boolean addingQuad;
   /**
    * 0 to 3 picks a corner of editingQuad, 100 to 103 an edge midpoint, -1 no handle and no
    * magnifier.
    */
   public int handleIndex;
   /**
    * Working copy of the quad being edited; the list entry stays unchanged until saveEdit.
    */
   public QuadRecord editingQuad;
   public int editingIndex;
   public Matrix inverseViewMatrix;
   /**
    * Cached clip path of the visible quads; set to null whenever the shown set changes so the next
    * draw rebuilds it.
    */
   public Path quadPath;
   public Path circlePath;
   public boolean animFinished;
   public boolean hasChanges;
   /**
    * Detector with this view as listener; of its callbacks, only onSingleTapUp acts.
    */
   public GestureDetectorCompat gestureHelper;
   // Touch state of PhotoTouchListener 3 (the editor's touch handler).
   public boolean dragging;
   public boolean swipeEnabled;
   // One finger pans like a fixed-size pinch: a second point this far from the finger.
   public float touchOffsetX = 100.0F;
   public float touchOffsetY = 100.0F;

   /**
    * Builds the paints and then the view tree: a top bar, a weighted spacer that takes all free
    * height, and a hidden action bar at the bottom.
    */
   public QuadEditorView(Context context) {
      super(context);
      this.setOrientation(VERTICAL);
      // Clears the will-not-draw flag so the layout draws itself and not only its children.
      this.setWillNotDraw(false);
      this.density = context.getResources().getDisplayMetrics().density;
      this.editState = QuadEditState.NONE;
      // -1 in these indices means none.
      this.selectedIndex = -1;
      this.editingIndex = -1;
      this.handleIndex = -1;
      this.defaultIndex = DEFAULT_INDEX;
      this.startMatrixValues = new float[9];
      this.endMatrixValues = new float[9];
      this.interpMatrixValues = new float[9];
      this.centerPoint = new PointF();
      this.dragStart = new PointF();
      this.dragCurrent = new PointF();
      this.previewMatrix = new Matrix();
      this.circlePath = new Path();
      this.bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
      this.outlinePaint = strokePaint(Color.WHITE);
      this.guidePaint = strokePaint(Color.WHITE);
      this.selectedPaint = strokePaint(com.dordanor.Views.StyleGuide.COLOR.PRIMARY);
      this.cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.cornerPaint.setColor(Color.WHITE);
      this.circlePaint = strokePaint(Color.WHITE);
      // Widths are in dp scaled by density; for example, density 3 gives a 6 px circle outline and
      // a 3 px crosshair.
      this.circlePaint.setStrokeWidth(2.0F * this.density);
      this.crosshairPaint = strokePaint(com.dordanor.Views.StyleGuide.COLOR.PRIMARY);
      this.crosshairPaint.setStrokeWidth(this.density);
      // Half-transparent black at the bottom, fading to clear at the top.
      this.shadowDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x80000000, 0});
      this.gestureHelper = new GestureDetectorCompat(context, this);
      this.setOnTouchListener(new PhotoTouchListener(3, this));

      // Top bar: leave without saving, or finish (the host saves the quads).
      LinearLayout topBar = new LinearLayout(context);
      topBar.setGravity(Gravity.CENTER_VERTICAL);
      // 56 dp bar height; at density 2.5 this is 140 px.
      int barHeight = (int)(56.0F * this.density);
      topBar.addView(this.textButton(context, "Cancel", new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Closes without saving, but only when the listener is an EditDoneHandler; otherwise
            // the tap does nothing.
            if (QuadEditorView.this.editDoneListener instanceof EditDoneHandler) {
               ((EditDoneHandler)QuadEditorView.this.editDoneListener).dismissEditor(false);
            }
         }
      }), new LinearLayout.LayoutParams(0, barHeight, 1.0F));
      TextView done = this.textButton(context, "Done", new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // While a quad is open, Done commits that quad and leaves the editor open.
            if (QuadEditorView.this.editingQuad != null) {
               QuadEditorView.this.saveEdit();
            } else if (QuadEditorView.this.editDoneListener instanceof EditDoneHandler) {
               ((EditDoneHandler)QuadEditorView.this.editDoneListener).dismissEditor(true);
            }
         }
      });
      done.setId(com.dordanor.colorize.R.id.done);
      done.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
      topBar.addView(done, new LinearLayout.LayoutParams(0, barHeight, 1.0F));
      this.addView(topBar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
      // Weight 1 with zero height makes the spacer take the remaining height, which pushes the
      // action bar to the bottom.
      this.addView(new View(context), new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0F));

      // Shown while a photo is edited: delete it, or end the edit (cancel / save).
      this.actionButton = new CollapsibleFrame(context);
      LinearLayout actions = new LinearLayout(context);
      actions.setGravity(Gravity.CENTER);
      TextView delete = this.textButton(context, "Delete", new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QuadEditorView.this.deleteQuad();
         }
      });
      delete.setId(com.dordanor.colorize.R.id.delete);
      actions.addView(delete, new LinearLayout.LayoutParams(0, barHeight, 1.0F));
      TextView cancel = this.textButton(context, "Cancel", new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QuadEditorView.this.onActionTap();
         }
      });
      cancel.setId(com.dordanor.colorize.R.id.close);
      actions.addView(cancel, new LinearLayout.LayoutParams(0, barHeight, 1.0F));
      TextView save = this.textButton(context, "Save", new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            QuadEditorView.this.saveEdit();
         }
      });
      save.setId(com.dordanor.colorize.R.id.save);
      actions.addView(save, new LinearLayout.LayoutParams(0, barHeight, 1.0F));
      this.actionButton.addView(actions);
      // INVISIBLE keeps the bar's height in the layout, so showing it later does not shift the
      // other views.
      this.actionButton.setVisibility(View.INVISIBLE);
      this.addView(this.actionButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, barHeight));
   }

   /**
    * Anti-aliased stroke paint; callers or drawQuad set its width.
    */
   private static Paint strokePaint(int color) {
      Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(color);
      return paint;
   }

   /**
    * White, centred, localized label with 16 dp side padding.
    */
   private TextView textButton(Context context, String text, View.OnClickListener listener) {
      TextView button = new TextView(context);
      button.setText(StringsLocalizer.localize(text));
      button.setTextColor(Color.WHITE);
      button.setGravity(Gravity.CENTER);
      int padding = (int)(16.0F * this.density);
      button.setPadding(padding, 0, padding, 0);
      button.setOnClickListener(listener);
      return button;
   }

   /**
    * The shot to edit: its file (new quads point at it), the bitmap the quads' corners are in,
    * the quads and the one to open for editing (-1: none, all are framed).
    */
   public final void setup(String imagePath, Bitmap bitmap, ArrayList<QuadRecord> quads, int selectedIndex) {
      this.imagePath = imagePath;
      this.sourceBitmap = bitmap;
      // Cached size, used for tap bounds, new quad sizing and the fit calculations.
      this.imageWidth = bitmap.getWidth();
      this.imageHeight = bitmap.getHeight();
      this.quads = quads;
      // Clamps the request into the list; with 3 quads, 5 becomes 2 and -1 becomes 0.
      this.defaultIndex = quads.isEmpty() ? -1 : Math.max(0, Math.min(selectedIndex, quads.size() - 1));
      this.selectedIndex = -1;
      // The selection is not applied here; the draw after the first framing opens defaultIndex for
      // editing.
      this.pendingSelect = selectedIndex >= 0;
      // Dropping the matrix makes the next dispatchDraw frame the image again without animation.
      this.viewMatrix = null;
      this.quadPath = null;
      this.hasChanges = false;
      this.invalidate();
   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // The quads are framed above the action bar.
      this.clientHeight = h - (int)(56.0F * this.density);
   }

   /**
    * The listener is ignored.
    */
   public void setJumpToPrevNextListener(JumpToPrevNextListener listener) {
   }

   public void setEditDoneListener(EditDoneListener listener) {
      this.editDoneListener = listener;
   }

   /**
    * Drops the working copy without writing it back, then animates (150 becomes 225 ms) to frame
    * either the selected quad or the whole image. It does nothing while an animation runs.
    */
   public final void cancelEdit() {
      if (this.animEndTime == 0L) {
         this.addingQuad = false;
         this.editingQuad = null;
         this.editingIndex = -1;
         this.postInvalidate();
         if (this.selectedIndex < 0) {
            this.actionButton.setVisibility(View.INVISIBLE);
         }

         // Only overwrites NONE, so a QUAD_SAVED set by saveEdit survives; the finished animation
         // then reports a cancel or a save.
         if (this.editState == QuadEditState.NONE && this.selectedIndex >= 0) {
            this.editState = QuadEditState.QUAD_CANCELLED;
         }

         this.quadPath = null;
         if (this.selectedIndex >= 0) {
            this.animateTo((QuadRecord)null, 150, (QuadRecord)this.quads.get(this.selectedIndex));
         } else {
            this.animateTo((QuadRecord)null, 150, (QuadRecord)null);
         }
      }

   }

   /**
    * Needs an idle view and an open edit. It replaces the list entry at editingIndex with the
    * working copy; for a tap-added quad that entry is the placeholder appended by onSingleTapUp.
    * It ends through cancelEdit, which animates back.
    */
   public final void saveEdit() {
      if (this.animEndTime == 0L && this.editingIndex >= 0) {
         if (this.addingQuad) {
            EventLogger.logEvent("MANUAL_ADD");
         } else {
            EventLogger.logEvent("MANUAL_CROP");
         }

         this.hasChanges = true;
         this.quads.set(this.editingIndex, (QuadRecord)this.editingQuad);
         if (this.selectedIndex >= 0) {
            this.editState = QuadEditState.QUAD_SAVED;
            // Fades the bar out over 140 ms; startEditing restores alpha to 1 when the bar is
            // needed again.
            this.actionButton.animate().setDuration(140L).alpha(0.0F).start();
         }

         this.cancelEdit();
      }
   }

   public final void deleteQuad() {
      if (this.animEndTime == 0L) {
         // Removing a quad that was just added only undoes the tap, so it is not counted as a
         // change.
         if (!this.addingQuad) {
            this.hasChanges = true;
         }

         EventLogger.logEvent("DELETE_QUAD");

         // When editingIndex is -1 the removal throws and is ignored, and the list stays as it
         // was.
         try {
            this.quads.remove(this.editingIndex);
         } catch (Exception e) {
         }

         this.cancelEdit();
      }
   }

   /**
    * The first call maps the two view points in place through the inverse view and rotation
    * matrices and stores an image-aspect rectangle around their midpoint. Later calls re-fit the
    * view so that stored rectangle lands on the new drag box.
    */
   public final void updateQuadFromDrag(PointF start, PointF end) {
      Matrix imageMatrix = this.buildImageMatrix();
      float cx;
      float cy;
      if (this.selectionRect == null) {
         mapPointInPlace(this.inverseViewMatrix, start);
         mapPointInPlace(this.inverseViewMatrix, end);
         float imgW = (float)this.imageWidth;
         float imgH = (float)this.imageHeight;
         mapPointInPlace(imageMatrix, start);
         mapPointInPlace(imageMatrix, end);
         // The larger span sets the size and the other is derived from the image aspect; for a
         // 4000x3000 image, dx 800 with dy 200 gives an 800x600 rectangle.
         PointF centerPt = new PointF((start.x + end.x) / 2.0F, (start.y + end.y) / 2.0F);
         float dx = Math.abs(end.x - start.x);
         float dy = Math.abs(end.y - start.y);
         if (dx > dy) {
            dy = dx * imgH / imgW;
         } else {
            dx = dy * imgW / imgH;
         }

         cx = centerPt.x;
         cy = centerPt.y;
         this.selectionRect = new RectF(cx - dx / 2.0F, cy - dy / 2.0F, cx + dx / 2.0F, cy + dy / 2.0F);
      } else {
         this.animateFromNew = false;
         float[] pts = new float[]{this.selectionRect.left, this.selectionRect.top, this.selectionRect.right, this.selectionRect.top, this.selectionRect.right, this.selectionRect.bottom, this.selectionRect.left, this.selectionRect.bottom};
         cx = (start.x + end.x) / 2.0F;
         cy = (start.y + end.y) / 2.0F;
         float dx = Math.abs(end.x - start.x);
         float dy = Math.abs(end.y - start.y);
         // Inverted in place, so the stored rectangle's corners go back through the rotation
         // before being matched to screen.
         imageMatrix.invert(imageMatrix);
         imageMatrix.mapPoints(pts);
         float imgW = (float)this.imageWidth;
         float imgH = (float)this.imageHeight;
         // A quarter turn swaps width and height, so the screen box keeps the rotated aspect
         // ratio.
         if (this.rotation == 90 || this.rotation == 270) {
            float swap = imgW;
            imgW = imgH;
            imgH = swap;
         }

         if (dx > dy) {
            dy = dx * imgH / imgW;
         } else {
            dx = dy * imgW / imgH;
         }

         RectF newBounds = new RectF(cx - dx / 2.0F, cy - dy / 2.0F, cx + dx / 2.0F, cy + dy / 2.0F);
         float[] screenPts = new float[]{newBounds.left, newBounds.top, newBounds.right, newBounds.top, newBounds.right, newBounds.bottom, newBounds.left, newBounds.bottom};
         // Makes the stored rectangle's four corners land on the new box; the inverse is refreshed
         // for tap mapping.
         this.viewMatrix.setPolyToPoly(pts, 0, screenPts, 0, 4);
         this.viewMatrix.invert(this.inverseViewMatrix);
         this.invalidate();
      }

   }

   /**
    * Action bar Cancel. While editing, it discards an added placeholder or restores an existing
    * quad. With no selection and no changes, it takes the default quad's rotation and animates to
    * frame it. With no selection and changes made, it closes the editor with save.
    */
   public final void onActionTap() {
      if (this.animEndTime == 0L) {
         if (this.editingQuad != null) {
            if (this.addingQuad) {
               this.deleteQuad();
            } else {
               this.cancelEdit();
            }
         } else if (this.selectedIndex < 0 && !this.hasChanges) {
            this.postInvalidate();
            this.actionButton.setVisibility(View.INVISIBLE);
            this.editState = QuadEditState.QUAD_CANCELLED;
            this.rotation = ((QuadRecord)this.quads.get(this.defaultIndex)).getRotation();
            this.animateTo((QuadRecord)null, 150, (QuadRecord)this.quads.get(this.defaultIndex));
         } else if (this.selectedIndex < 0 && this.hasChanges && this.editDoneListener != null) {
            ((EditDoneHandler)this.editDoneListener).dismissEditor(true);
         }

      }
   }

   /**
    * Maps the bitmap's corners onto the same width-by-height box with the corner order cycled. For
    * 400x300 at rotation 90, (0,0) goes to (0,300) and (400,0) to (0,0). When the image is not
    * square, the axes are also stretched. Rotation 0 gives identity.
    */
   public final Matrix buildImageMatrix() {
      float[] imgCorners = new float[]{0.0F, 0.0F, (float)this.sourceBitmap.getWidth(), 0.0F, (float)this.sourceBitmap.getWidth(), (float)this.sourceBitmap.getHeight(), 0.0F, (float)this.sourceBitmap.getHeight()};
      float[] screenCorners = new float[]{0.0F, 0.0F, (float)this.sourceBitmap.getWidth(), 0.0F, (float)this.sourceBitmap.getWidth(), (float)this.sourceBitmap.getHeight(), 0.0F, (float)this.sourceBitmap.getHeight()};
      Matrix result = new Matrix();
      if (this.rotation == 270) {
         screenCorners = new float[]{screenCorners[2], screenCorners[3], screenCorners[4], screenCorners[5], screenCorners[6], screenCorners[7], screenCorners[0], screenCorners[1]};
      } else if (this.rotation == 180) {
         screenCorners = new float[]{screenCorners[4], screenCorners[5], screenCorners[6], screenCorners[7], screenCorners[0], screenCorners[1], screenCorners[2], screenCorners[3]};
      } else if (this.rotation == 90) {
         screenCorners = new float[]{screenCorners[6], screenCorners[7], screenCorners[0], screenCorners[1], screenCorners[2], screenCorners[3], screenCorners[4], screenCorners[5]};
      }

      result.setPolyToPoly(imgCorners, 0, screenCorners, 0, 4);
      return result;
   }

   /**
    * Returns a clone, so callers cannot alter the list; selectedIndex must be 0 or more.
    */
   public QuadRecord getEditedQuad() {
      return ((QuadRecord)this.quads.get(this.selectedIndex)).clone();
   }

   /**
    * Area above the action bar that the framing code fits content into.
    */
   public RectF getClientFrame() {
      RectF bounds = new RectF();
      bounds.set(0.0F, 0.0F, (float)this.getWidth(), (float)this.clientHeight);
      return bounds;
   }

   /**
    * Only onSingleTapUp acts; the other callbacks ignore their gestures.
    */
   @Override
   public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distX, float distY) {
      return false;
   }

   @Override
   public final void onShowPress(MotionEvent e) {
   }

   @Override
   public final boolean onDown(MotionEvent e) {
      return false;
   }

   @Override
   public final boolean onFling(MotionEvent e1, MotionEvent e2, float velX, float velY) {
      return false;
   }

   @Override
   public final void onLongPress(MotionEvent e) {
   }

   /**
    * Edits a clone so the list stays untouched until saveEdit. The zoom uses 250, which becomes
    * 375 ms. Alpha is reset because saveEdit may have faded the bar to 0.
    */
   public final void startEditing(int index) {
      QuadRecord clone = ((QuadRecord)this.quads.get(index)).clone();
      this.editingQuad = clone;
      this.quadPath = null;
      this.animateTo(clone, 250, (QuadRecord)null);
      this.editingIndex = index;
      this.actionButton.setVisibility(View.VISIBLE);
      this.actionButton.setAlpha(1.0F);
   }

   @Override
   public final boolean onSingleTapUp(MotionEvent e) {
      // Consumed but ignored while a quad is open, quads are hidden or an animation runs.
      if (this.editingQuad != null || this.quadsHidden || this.animEndTime > 0L) {
         return true;
      }

      this.swipeProgress = 0.0F;
      this.selectionRect = null;
      float[] touchPt = new float[]{e.getX(), e.getY()};
      // Turns the view tap into bitmap pixel coordinates.
      this.inverseViewMatrix.mapPoints(touchPt);
      float px = touchPt[0];
      float py = touchPt[1];
      ArrayList hits = new ArrayList();
      // A single quad covering the whole image is not hit-tested
      if (this.quads.size() != 1 || ((QuadRecord)this.quads.get(0)).x1 != 0 || ((QuadRecord)this.quads.get(0)).y1 != 0 || ((QuadRecord)this.quads.get(0)).x2 != this.sourceBitmap.getWidth() || ((QuadRecord)this.quads.get(0)).y2 != 0 || ((QuadRecord)this.quads.get(0)).x3 != this.sourceBitmap.getWidth() || ((QuadRecord)this.quads.get(0)).y3 != this.sourceBitmap.getHeight() || ((QuadRecord)this.quads.get(0)).x4 != 0 || ((QuadRecord)this.quads.get(0)).y4 != this.sourceBitmap.getHeight()) {
         for(int i = 0; i < this.quads.size(); ++i) {
            QuadRecord q = (QuadRecord)this.quads.get(i);
            float[] corners = new float[]{q.x1, q.y1, q.x2, q.y2, q.x3, q.y3, q.x4, q.y4};
            // Each quad is split along its 1-3 diagonal into two triangles; a hit in either
            // counts, and the first quad in list order wins.
            if (isSameSideOfEdge(px, py, corners[0], corners[1], corners[2], corners[3], corners[4], corners[5]) || isSameSideOfEdge(px, py, corners[4], corners[5], corners[6], corners[7], corners[0], corners[1])) {
               hits.add(i);
            }
         }
      }

      if (hits.size() > 0) {
         this.startEditing((Integer)hits.get(0));
         return true;
      } else {
         px = touchPt[0];
         py = touchPt[1];
         QuadRecord newQuad = null;
         // Taps outside the bitmap add nothing but are still consumed.
         if (!(px < 0.0F) && !(px > (float)this.imageWidth) && !(py < 0.0F) && !(py > (float)this.imageHeight)) {
            newQuad = new QuadRecord();
            // Half the side of a new square; integer thirds are taken first, so 4000x3000 gives
            // min(1333, 1000) / 2 = 500, and the square is 1000 px.
            float hw = Math.min(this.imageWidth / 3, this.imageHeight / 3) / 2.0F;
            // Moves the centre inward so the square stays inside the bitmap; a tap at x = 200
            // becomes 500.
            if (px < hw) {
               px = hw;
            }

            if (px > (float)this.imageWidth - hw) {
               px = (float)this.imageWidth - hw;
            }

            if (py < hw) {
               py = hw;
            }

            if (py > (float)this.imageHeight - hw) {
               py = (float)this.imageHeight - hw;
            }

            int x = (int)(px - hw);
            int y = (int)(py - hw);
            newQuad.x1 = x;
            newQuad.y1 = y;
            newQuad.x2 = (int)(px + hw);
            newQuad.y2 = y;
            newQuad.x3 = (int)(px + hw);
            newQuad.y3 = (int)(py + hw);
            newQuad.x4 = x;
            newQuad.y4 = (int)(py + hw);
            newQuad.imageFile = new File(this.imagePath);
            newQuad.basePath = null;
            newQuad.cacheKey = null;
            newQuad.shotPath = null;
            ((ColorizeApplication)BaseApplication.instance).getClass();
            // Processing mode read from the image file's EXIF data, with COLORIZE passed as the
            // second argument.
            newQuad.processMode = AlgoUtils.parseExifForProcessing(newQuad.imageFile, AlgoUtils.PROCESS_MODE.COLORIZE).getProcessingMode();
         }

         if (newQuad != null) {
            // Appended first so startEditing can clone it by index; addingQuad makes Cancel delete
            // it again.
            this.quads.add(newQuad);
            this.addingQuad = true;
            this.startEditing(this.quads.size() - 1);
            return true;
         } else {
            return true;
         }
      }
   }

   /**
    * Aims the view at one of three targets. With targetQuad it uses the quad's padded bounding
    * box, with fallbackQuad it straightens that quad to fill the frame, and with neither it uses
    * the whole bitmap. Duration 0 applies at once. Any other value records start and end matrices
    * for dispatchDraw, so an existing viewMatrix is needed; the first framing in dispatchDraw
    * supplies one with 0.
    */
   public final void animateTo(QuadRecord targetQuad, int animDuration, QuadRecord fallbackQuad) {
      if (this.animEndTime <= 0L) {
         this.swipeProgress = 0.0F;
         this.dragMode = 0;
         this.scrollOffset = 0.0F;
         this.flingOffset = 0.0F;
         this.animateFromNew = targetQuad == null;
         // 150 becomes 225 ms; 0 stays 0.
         int duration = (int)((double)animDuration * 1.5);
         Matrix imageMatrix = this.buildImageMatrix();
         imageMatrix.invert(imageMatrix);
         // Bitmap bounds widened by 1 px on the left and top and 2 px on the right and bottom.
         float[] imgCorners = new float[]{-1.0F, -1.0F, (float)(this.imageWidth + 2), -1.0F, (float)(this.imageWidth + 2), (float)(this.imageHeight + 2), -1.0F, (float)(this.imageHeight + 2)};
         Matrix viewMat = null;
         if (targetQuad != null) {
            Matrix originalViewMat = this.viewMatrix;
            Matrix originalInvViewMat = this.inverseViewMatrix;
            viewMat = originalViewMat;
            Matrix invViewMat = originalInvViewMat;
            // With a perspective view, the padding is worked out in a temporary affine view that
            // fits the whole rotated bitmap, so the box stays rectangular.
            if (!originalViewMat.isAffine()) {
               RectF imgRect = this.getClientFrame();
               imageMatrix.mapPoints(imgCorners);
               float scaledW = Math.max(distance(imgCorners[0], imgCorners[1], imgCorners[2], imgCorners[3]), distance(imgCorners[4], imgCorners[5], imgCorners[6], imgCorners[7]));
               float scaledH = Math.max(distance(imgCorners[2], imgCorners[3], imgCorners[4], imgCorners[5]), distance(imgCorners[0], imgCorners[1], imgCorners[6], imgCorners[7]));
               float scale = Math.min(imgRect.width() / scaledW, imgRect.height() / scaledH);
               RectF targetRect = new RectF(imgRect.centerX() - scale * scaledW / 2.0F, imgRect.centerY() - scale * scaledH / 2.0F, imgRect.centerX() + scale * scaledW / 2.0F, imgRect.centerY() + scale * scaledH / 2.0F);
               float[] dstPts = new float[]{targetRect.left, targetRect.top, targetRect.right, targetRect.top, targetRect.right, targetRect.bottom, targetRect.left, targetRect.bottom};
               viewMat = new Matrix();
               viewMat.setPolyToPoly(imgCorners, 0, dstPts, 0, 4);
               invViewMat = new Matrix();
               viewMat.invert(invViewMat);
            }

            imgCorners = new float[]{targetQuad.x1, targetQuad.y1, targetQuad.x2, targetQuad.y2, targetQuad.x3, targetQuad.y3, targetQuad.x4, targetQuad.y4};
            // Cycles the corners so the one shown at top-left after rotation comes first.
            if (this.rotation == 90) {
               imgCorners = new float[]{imgCorners[2], imgCorners[3], imgCorners[4], imgCorners[5], imgCorners[6], imgCorners[7], imgCorners[0], imgCorners[1]};
            } else if (this.rotation == 180) {
               imgCorners = new float[]{imgCorners[4], imgCorners[5], imgCorners[6], imgCorners[7], imgCorners[0], imgCorners[1], imgCorners[2], imgCorners[3]};
            } else if (this.rotation == 270) {
               imgCorners = new float[]{imgCorners[6], imgCorners[7], imgCorners[0], imgCorners[1], imgCorners[2], imgCorners[3], imgCorners[4], imgCorners[5]};
            }

            viewMat.mapPoints(imgCorners);
            int hPad = (int)(50.0F * this.density);
            // Bounding box in view space, padded 50 dp on the sides and bottom and 100 dp on top.
            // At density 2, a box (100,200)-(500,600) becomes (0,0)-(600,700). Overwriting index 0
            // and 1 first does not change the max values, since both only got smaller.
            imgCorners[0] = Math.min(Math.min(imgCorners[0], imgCorners[2]), Math.min(imgCorners[4], imgCorners[6])) - (float)hPad;
            imgCorners[1] = Math.min(Math.min(imgCorners[1], imgCorners[3]), Math.min(imgCorners[5], imgCorners[7])) - (float)(hPad * 2);
            imgCorners[2] = Math.max(Math.max(imgCorners[0], imgCorners[2]), Math.max(imgCorners[4], imgCorners[6])) + (float)hPad;
            imgCorners[5] = Math.max(Math.max(imgCorners[1], imgCorners[3]), Math.max(imgCorners[5], imgCorners[7])) + (float)hPad;
            imgCorners[3] = imgCorners[1];
            imgCorners[4] = imgCorners[2];
            imgCorners[6] = imgCorners[0];
            imgCorners[7] = imgCorners[5];
            // The padded box goes back to image space as the region to fit.
            invViewMat.mapPoints(imgCorners);
         } else if (fallbackQuad != null) {
            imgCorners = this.getRotatedPoints(fallbackQuad);
         } else {
            imageMatrix.mapPoints(imgCorners);
         }

         RectF targetRect = this.getClientFrame();
         // The longer top or bottom edge gives the width and the longer side gives the height.
         float scaledW = Math.max(distance(imgCorners[0], imgCorners[1], imgCorners[2], imgCorners[3]), distance(imgCorners[4], imgCorners[5], imgCorners[6], imgCorners[7]));
         float scaledH = Math.max(distance(imgCorners[2], imgCorners[3], imgCorners[4], imgCorners[5]), distance(imgCorners[0], imgCorners[1], imgCorners[6], imgCorners[7]));
         if (fallbackQuad != null) {
            // A framed quad uses its straightened size instead of its skewed edge lengths.
            Quad.Size sz = fallbackQuad.perspectiveCorrectedSize(this.imageWidth, this.imageHeight, this.rotation);
            scaledW = sz.width;
            scaledH = sz.height;
         }

         // Fits inside the client frame; for 1080x1752 and 4000x3000, the scale is min(0.27,
         // 0.584) = 0.27, giving a 1080x810 box centred vertically.
         float scale = Math.min(targetRect.width() / scaledW, targetRect.height() / scaledH);
         targetRect = new RectF(targetRect.centerX() - scale * scaledW / 2.0F, targetRect.centerY() - scale * scaledH / 2.0F, targetRect.centerX() + scale * scaledW / 2.0F, targetRect.centerY() + scale * scaledH / 2.0F);
         float[] dstPts = new float[]{targetRect.left, targetRect.top, targetRect.right, targetRect.top, targetRect.right, targetRect.bottom, targetRect.left, targetRect.bottom};
         viewMat = new Matrix();
         // Four-point mapping; for a skewed quad this is a perspective matrix that draws it
         // straight.
         viewMat.setPolyToPoly(imgCorners, 0, dstPts, 0, 4);
         if (this.inverseViewMatrix == null) {
            this.inverseViewMatrix = new Matrix();
         }

         if (duration == 0) {
            this.viewMatrix = viewMat;
            viewMat.invert(this.inverseViewMatrix);
         } else {
            this.viewMatrix.getValues(this.startMatrixValues);
            viewMat.getValues(this.endMatrixValues);
            this.animStartMillis = System.currentTimeMillis();
            this.animEndTime = this.animStartMillis + (long)duration;
         }

         this.postInvalidate();
      }
   }

   /**
    * Quad corners reordered so index 0 is the corner shown at top-left; rotation 90 starts from
    * corner 2.
    */
   public final float[] getRotatedPoints(Quad q) {
      float[] pts = new float[]{q.x1, q.y1, q.x2, q.y2, q.x3, q.y3, q.x4, q.y4};
      if (this.rotation == 90) {
         pts = new float[]{pts[2], pts[3], pts[4], pts[5], pts[6], pts[7], pts[0], pts[1]};
      } else if (this.rotation == 180) {
         pts = new float[]{pts[4], pts[5], pts[6], pts[7], pts[0], pts[1], pts[2], pts[3]};
      } else if (this.rotation == 270) {
         pts = new float[]{pts[6], pts[7], pts[0], pts[1], pts[2], pts[3], pts[4], pts[5]};
      }

      return pts;
   }

   /**
    * Adds one closed subpath, so several calls build a multi-quad clip path.
    */
   public final void appendQuadPath(Quad q, Path out) {
      float[] pts = this.getRotatedPoints(q);
      out.moveTo(pts[0], pts[1]);
      out.lineTo(pts[2], pts[3]);
      out.lineTo(pts[4], pts[5]);
      out.lineTo(pts[6], pts[7]);
      out.close();
   }

   @Override
   public final void dispatchDraw(Canvas canvas) {
      // Nothing, not even the child bars, is drawn until setup has given a bitmap.
      if (this.sourceBitmap != null) {
         float dx;
         float dy;
         if (this.viewMatrix == null) {
            if (this.defaultIndex >= 0) {
               if (this.selectedIndex < 0) {
                  // Framing uses the default quad's rotation; when nothing is selected, rotation
                  // goes back to 0 once the matrix is built.
                  this.rotation = ((QuadRecord)this.quads.get(this.defaultIndex)).getRotation();
               }

               this.animateTo((QuadRecord)null, 0, (QuadRecord)this.quads.get(this.defaultIndex));
               if (this.selectedIndex < 0) {
                  this.rotation = 0;
               }
            } else {
               this.animateTo((QuadRecord)null, 0, (QuadRecord)null);
            }
         } else if (this.pendingSelect && (this.selectedIndex >= 0 || this.defaultIndex >= 0)) {
            this.pendingSelect = false;
            if (this.selectedIndex >= 0) {
               this.startEditing(this.selectedIndex);
            } else {
               this.startEditing(this.defaultIndex);
            }
         }

         long now = System.currentTimeMillis();
         boolean finished = false;
         float progress = -1.0F;
         if (this.animEndTime > 0L) {
            dx = (float)(this.animEndTime - this.animStartMillis);
            // For a start of 1000, an end of 1225 and now 1112, progress is 112 / 225 ≈ 0.5.
            progress = (float)(now - this.animStartMillis) / dx;
            if (progress > 1.0F) {
               this.animEndTime = 0L;
               // The preview is kept only while a forward flip still needs it.
               if (this.previewBitmap != null && (!this.isFlipping || this.flipReverse)) {
                  this.previewBitmap.recycle();
                  this.previewBitmap = null;
               }

               this.overlayHidden = false;
               this.quadsHidden = false;
               if (this.isFlipping && this.previewBitmap == null) {
                  this.isFlipping = false;
               }

               this.swipeProgress = 0.0F;
               progress = 1.0F;
               finished = true;
            } else {
               this.postInvalidate();
            }

            if (!this.isFlipping) {
               for(int i = 0; i < 9; ++i) {
                  // Blends each of the nine values linearly, which also works for perspective
                  // matrices.
                  this.interpMatrixValues[i] = MathUtils.lerp(this.startMatrixValues[i], this.endMatrixValues[i], progress);
               }

               if (this.viewMatrix == null) {
                  this.viewMatrix = new Matrix();
               }

               if (this.inverseViewMatrix == null) {
                  this.inverseViewMatrix = new Matrix();
               }

               this.viewMatrix.setValues(this.interpMatrixValues);
               this.viewMatrix.invert(this.inverseViewMatrix);
            }
         }

         canvas.save();
         canvas.concat(this.viewMatrix);
         float swipeVal = this.swipeProgress;
         // A swipe or flip shrinks the image around its centre by up to 20% and fades it; a swipe
         // of 0.5 gives scale 0.9 and alpha 127.
         if (this.swipeProgress != 0.0F || this.isFlipping) {
            float swipeAnim = this.isFlipping ? (this.flipReverse ? 1.0F - progress : progress) : this.swipeProgress;
            float scale = 1.0F - Math.abs(swipeAnim) * 0.2F;
            canvas.translate((float)(this.imageWidth / 2), (float)(this.imageHeight / 2));
            canvas.scale(scale, scale);
            canvas.translate((float)(-this.imageWidth / 2), (float)(-this.imageHeight / 2));
            float alpha = 255.0F - Math.abs(swipeAnim) * 255.0F;
            this.bitmapPaint.setAlpha((int)alpha);
            swipeVal = swipeAnim;
            if (this.isFlipping) {
               if (this.flipMirror) {
                  swipeVal = this.flipReverse ? -(1.0F - progress) : -progress;
               } else {
                  swipeVal = swipeAnim;
               }
            }
         }

         canvas.save();
         if (this.quadPath == null) {
            this.quadPath = new Path();
            if (this.editingQuad != null) {
               this.appendQuadPath(this.editingQuad, this.quadPath);
            } else if (this.selectedIndex >= 0) {
               this.appendQuadPath((Quad)this.quads.get(this.selectedIndex), this.quadPath);
            } else {
               for(int j = 0; j < this.quads.size(); ++j) {
                  this.appendQuadPath((Quad)this.quads.get(j), this.quadPath);
               }
            }
         }

         float overlayAlpha;
         // Alpha of the dimmed full bitmap drawn under the clipped one. When a quad is selected
         // but not being edited, it fades from 128 to 0 (idle counts as done). When editing, it
         // fades in to 128. Otherwise it stays at 128.
         if (this.selectedIndex >= 0 && this.editingIndex < 0 && !this.overlayHidden) {
            dy = progress == -1.0F ? 1.0F : progress;
            overlayAlpha = 128.0F - dy * 128.0F;
            this.bitmapPaint.setAlpha((int)overlayAlpha);
         } else if (this.selectedIndex >= 0 && this.editingIndex >= 0 && progress >= 0.0F && !this.overlayHidden) {
            overlayAlpha = 128.0F * progress;
            this.bitmapPaint.setAlpha((int)overlayAlpha);
         } else {
            this.bitmapPaint.setAlpha(128);
         }

         // Dimmed whole bitmap first, then the clipped area at full opacity, so the quads stand
         // out.
         canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, this.bitmapPaint);
         canvas.clipPath(this.quadPath);
         canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, (Paint)null);
         canvas.restore();
         if (this.editingQuad != null) {
            this.drawQuad(canvas, this.editingQuad, true);
         } else if (this.selectedIndex < 0 && !this.quadsHidden) {
            for(int k = 0; k < this.quads.size(); ++k) {
               this.drawQuad(canvas, (QuadRecord)this.quads.get(k), false);
            }
         }

         // Back in view coordinates for the magnifier, shadow and preview.
         canvas.restore();
         float size;
         float cx;
         float cy;
         float steps;
         float startX;
         float endX;
         float endY;
         float dw;
         float mx;
         float my;
         // Magnifier showing the image around the dragged handle
         if (this.handleIndex >= 0) {
            // Circle radius is one seventh of the width; the crosshair half-length is half of
            // that.
            size = (float)this.getWidth() / 7.0F;
            canvas.save();
            cx = size / 2.0F;
            cy = this.centerPoint.x;
            startX = this.centerPoint.y - cx;
            endX = (float)(this.getWidth() / 2);
            endY = 25.0F * this.density;
            // Over 300 ms the circle centre moves from half a radius below centerPoint to the top
            // middle, one radius under 25 dp.
            steps = (float)(now - this.animStartTime) / 300.0F;
            if (steps > 1.0F) {
               this.animFinished = true;
               steps = 1.0F;
            } else {
               this.postInvalidate();
            }

            dx = MathUtils.lerp(cy, endX, steps);
            dy = MathUtils.lerp(startX, endY, steps);
            this.circlePath.reset();
            this.circlePath.addCircle(dx, dy + size, size, Path.Direction.CCW);
            this.circlePath.close();
            canvas.clipPath(this.circlePath);
            float[] pts = new float[]{this.editingQuad.x1, this.editingQuad.y1, this.editingQuad.x2, this.editingQuad.y2, this.editingQuad.x3, this.editingQuad.y3, this.editingQuad.x4, this.editingQuad.y4};
            // Indices from 100 on address edge midpoints
            if (this.handleIndex < 100) {
               mx = pts[this.handleIndex * 2];
               my = pts[this.handleIndex * 2 + 1];
            } else {
               // Midpoint of corner n and the next corner, wrapping around; 103 joins corners 3
               // and 0.
               mx = (pts[(this.handleIndex - 100) * 2] + pts[(this.handleIndex - 99) % 4 * 2]) / 2.0F;
               my = (pts[(this.handleIndex - 100) * 2 + 1] + pts[(this.handleIndex - 99) % 4 * 2 + 1]) / 2.0F;
            }

            float[] centerPointArr = new float[]{mx, my};
            this.viewMatrix.mapPoints(centerPointArr);
            mx = centerPointArr[0];
            my = centerPointArr[1];
            // A 100 dp view square around the handle is mapped back to the bitmap and stretched
            // onto the circle's square. At width 1440 and density 2, that is 411 px over 200 px,
            // about 2x.
            dw = this.density * 50.0F;
            float[] mag1 = new float[]{mx - dw, my - dw, mx + dw, my - dw, mx + dw, my + dw, mx - dw, my + dw};
            this.inverseViewMatrix.mapPoints(mag1);
            float[] mag2 = new float[]{dx - size, dy, dx + size, dy, dx + size, size * 2.0F + dy, dx - size, size * 2.0F + dy};
            Matrix magnifierMatrix = new Matrix();
            magnifierMatrix.setPolyToPoly(mag1, 0, mag2, 0, 4);
            canvas.concat(magnifierMatrix);
            canvas.drawBitmap(this.sourceBitmap, 0.0F, 0.0F, (Paint)null);
            canvas.restore();
            canvas.drawPath(this.circlePath, this.circlePaint);
            canvas.drawLine(dx, dy + size - cx, dx, dy + size + cx, this.crosshairPaint);
            canvas.drawLine(dx - cx, dy + size, dx + cx, dy + size, this.crosshairPaint);
         }

         // The shadow sits behind the bars because the children are drawn after it.
         this.shadowDrawable.setBounds(0, (int)((float)this.getHeight() * 0.7F), this.getWidth(), this.getHeight());
         this.shadowDrawable.draw(canvas);
         if (swipeVal != 0.0F && this.previewBitmap != null) {
            RectF rect = this.getClientFrame();
            float[] pts = new float[]{0.0F, 0.0F, (float)this.previewBitmap.getWidth(), 0.0F, (float)this.previewBitmap.getWidth(), (float)this.previewBitmap.getHeight(), 0.0F, (float)this.previewBitmap.getHeight()};
            mx = Math.max(distance(pts[0], pts[1], pts[2], pts[3]), distance(pts[4], pts[5], pts[6], pts[7]));
            my = Math.max(distance(pts[2], pts[3], pts[4], pts[5]), distance(pts[0], pts[1], pts[6], pts[7]));
            float scale = Math.min(rect.width() / mx, rect.height() / my);
            float startCx = rect.centerX() - scale * mx / 2.0F;
            dw = rect.right;
            if (swipeVal < 0.0F) {
               dw = -(scale * mx);
            }

            // The preview starts just off the right edge for a positive swipe, or one fitted width
            // off the left for a negative one. It moves linearly to the centred spot as the swipe
            // magnitude reaches 1. With a 1080 px frame and a full-width preview, a swipe of 0.5
            // puts its left edge at 540.
            float startCx2 = startCx - dw;
            float startCx3 = dw + Math.abs(swipeVal) * startCx2;
            float[] pts2 = new float[]{startCx3, rect.centerY() - scale * my / 2.0F, startCx3 + scale * mx, rect.centerY() - scale * my / 2.0F, startCx3 + scale * mx, rect.centerY() + scale * my / 2.0F, startCx3, rect.centerY() + scale * my / 2.0F};
            this.previewMatrix.setPolyToPoly(pts, 0, pts2, 0, 4);
            canvas.save();
            canvas.concat(this.previewMatrix);
            canvas.drawBitmap(this.previewBitmap, 0.0F, 0.0F, (Paint)null);
            canvas.restore();
         }

         super.dispatchDraw(canvas);
         // Reset before posting, so each closing animation reports only once.
         if (finished && this.editState != QuadEditState.NONE) {
            boolean isSave = this.editState == QuadEditState.QUAD_SAVED;
            this.editState = QuadEditState.NONE;
            this.post(new ActionRunnable(1, this, isSave));
         }

      }
   }

   /**
    * Draws in bitmap coordinates, since the canvas already has the view matrix applied.
    */
   public final void drawQuad(Canvas canvas, QuadRecord q, boolean isSelected) {
      if (this.tmpPoints == null) {
         this.tmpPoints = new float[4];
      }

      this.tmpPoints[0] = 0.0F;
      this.tmpPoints[1] = 0.0F;
      this.tmpPoints[2] = 1.0F;
      this.tmpPoints[3] = 0.0F;
      this.viewMatrix.mapPoints(this.tmpPoints);
      // Image pixels per dp on screen, so strokes keep a fixed on-screen width. At density 3,
      // where one image pixel spans 0.5 view px, scale is 6.
      float scale = this.density / distance(this.tmpPoints[0], this.tmpPoints[1], this.tmpPoints[2], this.tmpPoints[3]);
      int cornerRadius = (int)(8.0F * scale);
      this.guidePaint.setStrokeWidth(scale * 1.0F);
      this.outlinePaint.setStrokeWidth(scale * 3.0F);
      this.outlinePaint.setShadowLayer(scale * 2.0F, 3.0F, 3.0F, Integer.MIN_VALUE);
      this.selectedPaint.setStrokeWidth(scale * 3.0F);
      float x1 = (float)q.x1;
      float y1 = (float)q.y1;
      float x2 = (float)q.x2;
      float y2 = (float)q.y2;
      float x3 = (float)q.x3;
      float y3 = (float)q.y3;
      float x4 = (float)q.x4;
      float y4 = (float)q.y4;
      Paint linePaint = isSelected ? this.selectedPaint : this.outlinePaint;
      canvas.drawLine(x1, y1, x2, y2, linePaint);
      canvas.drawLine(x2, y2, x3, y3, linePaint);
      canvas.drawLine(x3, y3, x4, y4, linePaint);
      canvas.drawLine(x1, y1, x4, y4, linePaint);
      if (isSelected) {
         // The edges get guide marks and the corners get filled dots only on the quad being
         // edited.
         this.drawCornerArrows(canvas, x1, y1, x2, y2, scale);
         this.drawCornerArrows(canvas, x2, y2, x3, y3, scale);
         this.drawCornerArrows(canvas, x3, y3, x4, y4, scale);
         this.drawCornerArrows(canvas, x1, y1, x4, y4, scale);
         canvas.drawCircle(x1, y1, (float)cornerRadius, this.cornerPaint);
         canvas.drawCircle(x2, y2, (float)cornerRadius, this.cornerPaint);
         canvas.drawCircle(x3, y3, (float)cornerRadius, this.cornerPaint);
         canvas.drawCircle(x4, y4, (float)cornerRadius, this.cornerPaint);
      }

   }

   // Draws two short guide lines parallel to the edge, one on each side, around its middle
   public final void drawCornerArrows(Canvas canvas, float sx, float sy, float ex, float ey, float scale) {
      // Offsets are perpendicular to the edge by 7 dp, and each mark spans 45% to 55% of the edge
      // length.
      float len = distance(sx, sy, ex, ey);
      float nx = (ex - sx) / len;
      float ny = (ey - sy) / len;
      float startDist = 7.0F * scale;
      float offsetX = ny * startDist;
      float offsetY = nx * startDist;
      float fromX = nx * len * 0.45F;
      float fromY = ny * len * 0.45F;
      float toX = nx * len * 0.55F;
      float toY = ny * len * 0.55F;
      float lineX = sx + offsetX;
      float lineY = sy - offsetY;
      canvas.drawLine(lineX + fromX, lineY + fromY, lineX + toX, lineY + toY, this.guidePaint);
      lineX = sx - offsetX;
      lineY = sy + offsetY;
      canvas.drawLine(lineX + fromX, lineY + fromY, lineX + toX, lineY + toY, this.guidePaint);
   }

   /**
    * Overwrites the given point with its mapped position.
    */
   public static void mapPointInPlace(Matrix m, PointF p) {
      float[] pt = new float[]{p.x, p.y};
      m.mapPoints(pt);
      p.x = pt[0];
      p.y = pt[1];
   }

   /**
    * Projects p onto the line through a and b. With contain set, the projection is clamped to the
    * segment, and nearest receives the closest point when given. For a (0,0), b (10,0) and p
    * (15,5), contain gives (10,0) and √50 ≈ 7.07; without it, the result is (15,0) and 5.
    */
   public static float pointToSegmentDistance(float ax, float ay, float bx, float by, float px, float py, boolean contain, PointF nearest) {
      float abx = bx - ax;
      float aby = by - ay;
      float t = ((px - ax) * abx + (py - ay) * aby) / (abx * abx + aby * aby);
      if (contain) {
         if (t < 0.0F) {
            t = 0.0F;
         } else if (t > 1.0F) {
            t = 1.0F;
         }
      }

      float nx = ax + abx * t;
      float ny = ay + aby * t;
      if (nearest != null) {
         nearest.set(nx, ny);
      }

      return distance(nx, ny, px, py);
   }

   /**
    * Euclidean distance; (0,0) to (3,4) gives 5.
    */
   public static float distance(float x1, float y1, float x2, float y2) {
      return (float)Math.sqrt((double)((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1)));
   }

   // True when the point lies inside the triangle (a, b, c)
   public static boolean isSameSideOfEdge(float px, float py, float ax, float ay, float bx, float by, float cx, float cy) {
      // Three cross-product signs, one per edge; if all match, the point is inside for either
      // winding. A zero product counts as positive.
      int side1 = (ay - by) * (px - bx) - (py - by) * (ax - bx) < 0.0F ? -1 : 1;
      int side2 = (by - cy) * (px - cx) - (py - cy) * (bx - cx) < 0.0F ? -1 : 1;
      int side3 = (cy - ay) * (px - ax) - (py - ay) * (cx - ax) < 0.0F ? -1 : 1;
      return side1 == side2 && side2 == side3;
   }
}
