/*
 * Applies the outcome of a face enhancement run to the single photo activity, chosen by taskId,
 * with target holding the activity and argument the payload. For id 28 each face rectangle is
 * mapped from bitmap pixels into root layout coordinates. The mapping uses the image's on-screen
 * rectangle and matrix scale. One circle view per face goes into the enhancement overlay and is
 * keyed in cacheMap. Any other id drops the result, overlay and label, then reports the error.
 */
package unnamed;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import com.dordanor.SingleShot.SinglePhotoActivity;
import com.dordanor.Utilities.MetadataUtils;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.StyleGuide.COLOR;
import com.dordanor.colorize.R;
import com.dordanor.ui.LocalizedTextView;
import java.util.ArrayList;

/**
 * The UI steps of a face enhancement run of the single photo screen, by id: 28 puts a circle over
 * each face of the photo (SharpyUtils posts it with the faces), any other id (29) ends a failed
 * run with an error. Moved unchanged from the merged dispatcher TaskRunnable3, whose other ids are
 * other screens' and libraries'.
 */
public final class SharpyStepTask
	implements Runnable
{
	public final int taskId;
	public final Object target;
	/**
	 * The list of FaceItem for id 28, the Exception for any other id; run() casts it without a
	 * check.
	 */
	public final Object argument;

	public SharpyStepTask(final int taskId, final Object target, final Object argument) {
		this.taskId = taskId;
		this.target = target;
		this.argument = argument;
	}

	@Override
	public final void run() {
		switch (this.taskId) {
				case 28: {
					final SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)this.target;
					final ArrayList<FaceItem> faces = (ArrayList<FaceItem>)this.argument;
					// Cleared first so the map holds only the circles of this run's faces.
					singlePhotoActivity.cacheMap.clear();
					// The image's rectangle, moved from photoView into rootLayout coordinates, is
					// the origin that each circle's margins are offset from.
					final Rect rect = AppUtils.translateRectBetweenViews(singlePhotoActivity.mapImageRound(singlePhotoActivity.photoView.getImageMatrix()), singlePhotoActivity.photoView, singlePhotoActivity.rootLayout);
					SharpyUtils.showStars(singlePhotoActivity, singlePhotoActivity.overlayContainer, rect);
					float scale = MatrixScratch.getMatrixScale(singlePhotoActivity.targetMatrix);
					final Bitmap sharpyResult = singlePhotoActivity.sharpyResult;
					if (sharpyResult != null) {
						final Bitmap currentBitmap = singlePhotoActivity.currentBitmap;
						if (sharpyResult != currentBitmap) {
							// Face bounds count in the enhanced bitmap's pixels, so a size
							// difference is folded in. With a shown width of 2000, a result width
							// of 1000 and a matrix scale of 0.5, the scale becomes 0.5 * 2 = 1.0.
							scale *= (float)currentBitmap.getWidth() / singlePhotoActivity.sharpyResult.getWidth();
						}
					}
					for (final FaceItem faceItem : faces) {
						final Rect faceRect = MetadataUtils.getRectFromStr(faceItem.bounds);
						final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int)(faceRect.width() * scale), (int)(faceRect.height() * scale));
						// A face at left 100 with scale 0.5 and image left 40 gets a margin of 100
						// * 0.5 + 40 = 90.
						layoutParams.leftMargin = (int)(faceRect.left * scale + (float)rect.left);
						layoutParams.topMargin = (int)(faceRect.top * scale + (float)rect.top);
						final ImageView imageView = new ImageView(singlePhotoActivity);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						UiUtils.applyRoundedClip(imageView);
						imageView.setBackgroundResource(R.drawable.sharpy_circle);
						// Keyed by the raw bounds string. Two faces with equal bounds both get a
						// view, but the map keeps only the later one.
						singlePhotoActivity.cacheMap.put(faceItem.bounds, imageView);
						singlePhotoActivity.sharpyOverlay.addView(imageView, layoutParams);
					}
					if (singlePhotoActivity.isFirstLoad) {
						(singlePhotoActivity.titleLabel = new LocalizedTextView(singlePhotoActivity, null, 6, 0)).setUnderline(true);
						singlePhotoActivity.titleLabel.setFormattedText("Don't show this animation again");
						singlePhotoActivity.titleLabel.setTextColor(StyleGuide.COLOR.SHARPY);
						singlePhotoActivity.titleLabel.setOnClickListener(new ClickAction(2, singlePhotoActivity));
						final FrameLayout.LayoutParams labelParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
						labelParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
						// Four double default margins up from the overlay's bottom edge.
						labelParams.bottomMargin = (int)singlePhotoActivity.getResources().getDimension(R.dimen.double_default_margin) * 4;
						singlePhotoActivity.sharpyOverlay.addView(singlePhotoActivity.titleLabel, labelParams);
						// Only the end value 1 is given, so the fade starts from whatever alpha
						// the overlay has now. The animator is kept in runningAnimators with the
						// screen's others.
						final ObjectAnimator animator = ObjectAnimator.ofFloat(singlePhotoActivity.sharpyOverlay, "alpha", new float[] { 1.0f }).setDuration(300L);
						singlePhotoActivity.runningAnimators.add(animator);
						animator.start();
					}
					return;
				} 
				default: {
					final SinglePhotoActivity singlePhotoActivity = (SinglePhotoActivity)this.target;
					final Exception error = (Exception)this.argument;
					Log.w("SinglePhotoActivity", "Sharpy failed ", error);
					singlePhotoActivity.sharpyResult = null;
					singlePhotoActivity.sharpyOverlay.removeAllViews();
					singlePhotoActivity.titleLabel = null;
					// The result, overlay and label are cleared and interaction restored before
					// the error dialog.
					singlePhotoActivity.sharpyOverlay.setVisibility(View.GONE);
					singlePhotoActivity.setViewMode(SinglePhotoActivity.ViewMode.NORMAL);
					singlePhotoActivity.isInteractive = true;
					PopupFragment.showErrorDialog(singlePhotoActivity, "Oops! Sharpy could not improve this photo");
					return;
				}
		}
	}
}
