/*
 * Shows a post-capture animation for one photo. It polls for a downscaled copy of the shot and
 * then for a quads text file, and shows a spinner until both exist. It then steps through each
 * quad by index: the quad is cropped and zoomed from its on-screen spot to fill the view, then
 * either handed to a post-processor or swapped for an enhanced image that is revealed by a
 * sweeping line and shrunk into the thumbnail area. Background threads fill the shared bitmaps,
 * matrices and start/end times, and dispatchDraw reads them every frame to interpolate. close()
 * ends the sequence, frees the bitmaps and restores the camera preview.
 */
package com.dordanor.Camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Application;
import unnamed.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Core.Algo;
import com.dordanor.Core.ColorAdjuster;
import com.dordanor.UIUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.StyleGuide;
import com.dordanor.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.QuadRecord;

/**
 * CameraFancyAnimationView - visuals shown after photo capture
 */
@SuppressLint("ViewConstructor")
public class CameraFancyAnimationView extends LinearLayout {
	public final static long MIN_MEM = 3758096384L;
	/**
	 * The "don't show this animation again" option is drawn only once the stored ShotsCount
	 * preference reaches this value.
	 */
	public final static int MIN_ANIMATED_SHOTS = 4;
	/**
	 * Local broadcast sent by close() and by zoomToThumbAnim when it reaches the last quad.
	 */
	public final static String BROADCAST_CAMERA_RESUME = "CameraFancyAnimationView.CameraResume";

	/**
	 * Animation durations in milliseconds; ZOOM_ANIM_TIME is also the delay before a quad is
	 * handed to the post-processor.
	 */
	final int BG_ANIM_TIME = 200;
	final int ZOOM_ANIM_TIME = 600;
	final int ENHANCE_ANIM_TIME = 600;
	final int ZOOM_TO_THUMB_ANIM_TIME = 600;

	/**
	 * Generated once per process, so every instance of this view gets the same id.
	 */
	@SuppressLint("NewApi")
	private static final int VIEW_ID = View.generateViewId() ;

	Context mContext;
	Handler mMainHandler;
	Paint mBgPaint;
	Paint mTextPaint;
	Paint mQuadsOutlinePaint;
	Paint mEnhanceLinePaint;
	Paint mImagePaint;
	FancyProgressDrawable mProgressDrawable;

	float mScreenDensity;

	/**
	 * Whole shot (thumbnail), crop of the current quad, and enhanced image of that quad; each
	 * replaced bitmap is recycled.
	 */
	Bitmap mScannedPhoto;
	Bitmap mExtractedPhoto;
	Bitmap mEnhancedPhoto;

	/**
	 * mScannedPhotoMatrix maps thumbnail pixels onto the preview area, so quad corners read from
	 * file are in thumbnail pixel space; mExtracedPhotoMatrix is rewritten each frame while an
	 * animation runs.
	 */
	Matrix mScannedPhotoMatrix;
	Matrix mScannedPhotoMatrixInvert;
	Matrix mExtracedPhotoMatrix;
	Matrix mEnhancedPhotoMatrix;
	Matrix mTextMatrix;

	Rect mLiveRect;
	Rect mPreviewArea;
	Rect mTextRect;
	/**
	 * Tap target in view coordinates; cleared every frame and set only when the option is actually
	 * drawn.
	 */
	RectF mDontShowAgainRect;
	Rect mThumbArea;
	/**
	 * mQuadPoints holds four x,y corners as scratch space; the three 9-value arrays hold 3x3
	 * matrix entries, and mid = start + (end - start) * scale per entry.
	 */
	float[] mQuadPoints;
	float[] mAnimEndVals;
	float[] mAnimStartVals;
	float[] mAnimMidVals;
	Runnable mEndRunnable;

	boolean mDemoMode;
	int mDemoStage;
	int mNavigationHeight;

	/**
	 * All times come from System.currentTimeMillis; an end time of 0 means that animation has not
	 * started, and dispatchDraw uses mZoomToThumbAnimEndTime == 0 to choose between the crop and
	 * thumbnail branches.
	 */
	long mAnimStartTime;
	long mAnimEndTime;
	long mAppearedTime;
	long mEnhanceAnimStartTime;
	long mEnhanceAnimEndTime;
	long mZoomToThumbAnimStartTime;
	long mZoomToThumbAnimEndTime;
	/**
	 * mAddedRotation is the rotation in degrees used for layout; mPendingRotation is the latest
	 * requested one, applied at close.
	 */
	int mAddedRotation;
	int mPendingRotation;

	/**
	 * Non-null while the animation is running; close() makes it visible again and clears it.
	 */
	View mTextureView;

	List<AnnotatedQuad> mQuads;
	ColorAdjuster.RGBAColor mColorDeviation;

	QuadPostProcessor mQuadPostProcessor;

	public CameraFancyAnimationView(Context context, boolean demoMode) {
		super(context);
		setId(VIEW_ID);
		mDemoMode = demoMode;
		mContext = context;
		mMainHandler = new Handler();
		mScreenDensity = getResources().getDisplayMetrics().density;
		mProgressDrawable = new FancyProgressDrawable(context);

		mTextRect = new Rect();
		mDontShowAgainRect = new RectF();
		mBgPaint = new Paint();
		mBgPaint.setStyle(Paint.Style.FILL);

		mTextPaint = new Paint();
		mTextPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_COLOR);
		mTextPaint.setTextSize(mScreenDensity * 14);
		mTextPaint.setTypeface(StyleGuide.TYPEFACE.DEFAULT_BOLD);

		mQuadsOutlinePaint = new Paint();
		mQuadsOutlinePaint.setColor(Color.WHITE);
		mQuadsOutlinePaint.setStyle(Paint.Style.STROKE);
		mQuadsOutlinePaint.setStrokeWidth(mScreenDensity * 3);
		// Dashes and gaps are each 10 dp long.
		mQuadsOutlinePaint.setPathEffect(new DashPathEffect(new float[]{10* mScreenDensity, 10* mScreenDensity}, 0));
		mQuadsOutlinePaint.setStrokeCap(Paint.Cap.ROUND);

		mEnhanceLinePaint = new Paint();
		mEnhanceLinePaint.setColor(Color.WHITE);
		mEnhanceLinePaint.setStyle(Paint.Style.STROKE);
		mEnhanceLinePaint .setStrokeWidth(4*mScreenDensity);


		mImagePaint = new Paint();

		mAnimEndVals = new float[9];
		mAnimStartVals = new float[9];
		mAnimMidVals = new float[9];
		mQuadPoints = new float[8];

		mTextMatrix = new Matrix();
	}

	/**
	 * Starts the whole chain: it stores the geometry, records the fade-in start and starts the
	 * spinner. If textureView is null, tryLoadShot returns at once and nothing loads.
	 */
	public void setPhoto(String path, Rect previewArea, Rect liveRect, Rect thumbArea, View textureView) {
		mPreviewArea = previewArea;
		mThumbArea = thumbArea;
		mLiveRect = liveRect;
		mNavigationHeight = UIUtils.getNavBarHeight();
		mTextureView = textureView;
		mAppearedTime = System.currentTimeMillis();
		mProgressDrawable.setAnimating(true);
		postInvalidateOnAnimation();
		tryLoadShot(path);
	}

	public void setDemoStage(int n) {
		mDemoStage = n;
	}

	public static boolean isDeviceSupported(Context context) {
		return true;
	}

	public void setQuadPostProcessor(QuadPostProcessor processor) {
		mQuadPostProcessor = processor;
	}

	/**
	 * Polls every 100 ms until the thumbnail beside the shot exists and decodes, e.g.
	 * "/x/shot.jpg" becomes "/x/shot_thumb.jpg". The polling stops once close() has cleared
	 * mTextureView.
	 */
	void tryLoadShot(final String shotPath) {
		if (mTextureView == null)
			return;
		String scaledFile = shotPath.replaceAll(".jpg", "_thumb" + (".jpg"));
		File f = new File(scaledFile);
		if (!f.exists()) {
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryLoadShot(shotPath);
				}
			}, 100);
			return;
		}
		mScannedPhoto = Algo.loadBitmap(scaledFile);
		if (mScannedPhoto == null) {
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryLoadShot(shotPath);
				}
			}, 100);
			return;
		}
		float[] textureViewPoints = new float[] {
				0, 0,
				mScannedPhoto.getWidth(), 0,
				mScannedPhoto.getWidth(), mScannedPhoto.getHeight(),
				0, mScannedPhoto.getHeight(),
		};
		RectF previewRect = new RectF(mPreviewArea.left, mPreviewArea.top, mPreviewArea.right, mPreviewArea.bottom);
		float[] quad = findPhotoDestPoints(previewRect, mScannedPhoto.getWidth(), mScannedPhoto.getHeight(), mAddedRotation);
		mScannedPhotoMatrix = new Matrix();
		mScannedPhotoMatrixInvert = new Matrix();
		// Four point pairs map the thumbnail's corners onto the rotated rectangle fitted in the
		// preview area; the inverse is kept alongside.
		mScannedPhotoMatrix.setPolyToPoly(textureViewPoints, 0, quad, 0, 4);
		mScannedPhotoMatrix.invert(mScannedPhotoMatrixInvert);
		postInvalidateOnAnimation();
		tryLoadQuads(shotPath);
	}

	/**
	 * Polls every 100 ms for the "_quads.txt" file beside the shot. A parse failure is retried
	 * only while mTextureView is still set.
	 */
	void tryLoadQuads(final String shotPath) {
		String quadsPath = shotPath.replaceAll(".jpg", "_quads.txt");
		File f = new File(quadsPath);
		if (!f.exists()) {
			mMainHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					tryLoadQuads(shotPath);
				}
			}, 100);
			return;
		}
		try {
			ArrayList<AnnotatedQuad> quads = new ArrayList<>();
			mColorDeviation = new ColorAdjuster.RGBAColor();
			// mQuads is assigned only after a complete parse, so the draw code never sees a partly
			// filled list; the sequence then starts at index 0.
			AnnotatedQuad.quadsFromFile(new File(quadsPath), quads, mColorDeviation);
			mQuads = quads;
			postInvalidateOnAnimation();
			zoomToPhoto(0);
		} catch (Exception ex) {
			Log.d("anim_dev", ex.toString());
			if (mTextureView != null) {
				mMainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						tryLoadQuads(shotPath);
					}
				}, 100);
			}
		}
	}

	/**
	 * Elapsed time over BG_ANIM_TIME, clamped to [0,1] and cubed: at 100 ms this gives 0.5^3 =
	 * 0.125, and it reaches 1 at 200 ms.
	 */
	private float getBgAlpha() {
		float realValue = (float)Math.max(0.0, Math.min(1.0, (double)(System.currentTimeMillis() -
				this.mAppearedTime) / BG_ANIM_TIME));
		float scale = (float)Math.pow(realValue, 3);
		return scale;
	}

	/**
	 * Needs mScannedPhotoMatrix, so it can only run after tryLoadShot has finished.
	 */
	void getQuadPointsOnScreen(AnnotatedQuad q, float[] quad) {
		quad[0] = (float)q.x1;
		quad[1] = (float)q.y1;
		quad[2] = (float)q.x2;
		quad[3] = (float)q.y2;
		quad[4] = (float)q.x3;
		quad[5] = (float)q.y3;
		quad[6] = (float)q.x4;
		quad[7] = (float)q.y4;
		mScannedPhotoMatrix.mapPoints(quad);
	}

	/**
	 * Resets the thumbnail animation and drops the previous enhanced photo. It closes the view
	 * when there are no quads or index is past the end, which is how the sequence ends. On a
	 * background thread it builds a start matrix (crop to the quad's on-screen corners) and an end
	 * matrix (crop fitted in the client frame inset by 20 dp). Exceptions on that thread are
	 * swallowed, so a failed step stops the chain without closing the view.
	 */
	public void zoomToPhoto(final int index) {
		mZoomToThumbAnimEndTime = 0;
		if (this.mEnhancedPhoto != null) {
			this.mEnhancedPhoto.recycle();
			this.mEnhancedPhoto = null;
		}
		if (mQuads == null) {
			close();
			return;
		}
		if (index >= mQuads.size()) {
			close();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// fade + expand
					final AnnotatedQuad q = mQuads.get(index);
					float points[] = new float[8];
					getQuadPointsOnScreen(q, points);
					if (mScannedPhoto == null)
						return;
					Bitmap croppedPhoto = q.cropFromBitmap(mScannedPhoto, 0, null, 0, 750, 0, false);
					if (croppedPhoto == null)
						return;
					mExtracedPhotoMatrix = new Matrix();
					int rotation = q.getIntRotation();
					// In demo stage 1, the first quad is forced to rotation 270 when the
					// shootingNegative resource flag is set.
					if (CameraFancyAnimationView.this.mDemoMode && mDemoStage == 1 && index == 0 &&
							mContext.getResources().getBoolean(R.bool.shootingNegative)) {
						rotation = 270;
					}
					float[] destPoints = findPhotoDestPoints(getClientFrame((int)(20* mScreenDensity)), croppedPhoto.getWidth(),
							croppedPhoto.getHeight(), rotation + mAddedRotation);
					float[] croppedQuad = new float[] {
							0, 0,
							croppedPhoto.getWidth(), 0,
							croppedPhoto.getWidth(), croppedPhoto.getHeight(),
							0, croppedPhoto.getHeight(),
					};
					mExtracedPhotoMatrix.setPolyToPoly(croppedQuad, 0, points, 0, 4);
					mExtracedPhotoMatrix.getValues(mAnimStartVals);
					Matrix endMatrix = new Matrix();
					endMatrix.setPolyToPoly(croppedQuad, 0, destPoints, 0, 4);
					endMatrix.getValues(mAnimEndVals);
					mAnimStartTime = System.currentTimeMillis();
					mAnimEndTime = mAnimStartTime + ZOOM_ANIM_TIME;
					// The field is pointed at the new crop before the old bitmap is recycled.
					Bitmap pendingToRecycle = mExtractedPhoto;
					mExtractedPhoto = croppedPhoto;
					if (pendingToRecycle != null) {
						pendingToRecycle.recycle();
					}
					// Without the demo and with a processor, it waits ZOOM_ANIM_TIME, then passes
					// the crop's distances from the view edges as padding. Otherwise it runs the
					// enhancement animation.
					mMainHandler.post(new Runnable() {
						@Override
						public void run() {
							postInvalidateOnAnimation();
							if (!CameraFancyAnimationView.this.mDemoMode && mQuadPostProcessor != null) {
								CameraFancyAnimationView.this.postDelayed(new Runnable() {
									@Override
									public void run() {
										float[] padding = findPhotoDestPoints(getClientFrame((int)(20 * mScreenDensity)),
												mExtractedPhoto.getWidth(), mExtractedPhoto.getHeight(),
												mAddedRotation + q.getIntRotation());
										int[] finalPadding;
										// findPhotoDestPoints reorders corners by rotation, so the
										// quad's rotation picks which entries are the top-left and
										// bottom-right. For example, at 90 these are indices 2–3
										// and 6–7, giving left, top, width − x and height − y.
										switch (q.getIntRotation()) {
											case 0:
												finalPadding = new int[] { (int)padding[0], (int)padding[1],
														(int)(getWidth() - padding[4]), (int)(getHeight() - padding[5]) };
												break;
											case 90:
												finalPadding = new int[] { (int)padding[2], (int)padding[3],
														(int)(getWidth() - padding[6]), (int)(getHeight() - padding[7]) };
												break;
											case 180:
												finalPadding = new int[] { (int)padding[4], (int)padding[5],
														(int)(getWidth() - padding[0]), (int)(getHeight() - padding[1]) };
												break;
											case 270:
												finalPadding = new int[] { (int)padding[6], (int)padding[7],
														(int)(getWidth() - padding[2]), (int)(getHeight() - padding[3]) };
												break;
											default:
												finalPadding = new int[] { (int)padding[0], (int)padding[1],
														(int)(getWidth() - padding[4]), (int)(getHeight() - padding[5]) };
										}
										View parent = (View) getParent();
										// The parent's top and bottom padding is added so the
										// values are relative to the parent.
										finalPadding[1] += parent.getPaddingTop();
										finalPadding[3] += parent.getPaddingBottom();
										QuadRecord record = q.toQuadRecord();
										mQuadPostProcessor.processQuad(record, finalPadding, record, true);
									}
								}, ZOOM_ANIM_TIME);
							} else {
								imageEnhanceAnim(q, index);
							}
						}
					});
				} catch (Exception ex) {
				}
			}
		}).start();
	}

	/**
	 * Time of the first attempt, 0 when no wait is in progress; used only for the wait-duration
	 * log.
	 */
	private long waitingForEnhanceAnim = 0;
	/**
	 * Polls every 50 ms until the extracted file or its "_thumb2.jpg" copy exists. In demo mode
	 * both files are deleted and the full file is overwritten with the demo asset. A background
	 * thread then loads the image, preferring the thumb2 copy.
	 */
	public void imageEnhanceAnim(final AnnotatedQuad q, final int index) {
		final File extractedFile = new File(q.getExtractedPath());
		final File extractedFileThumb = new File(q.getExtractedPath().replace(".jpg", "_thumb2.jpg"));
		if (waitingForEnhanceAnim == 0)
				waitingForEnhanceAnim = System.currentTimeMillis();
		if (extractedFile.exists() || extractedFileThumb.exists()) {
			if (mDemoMode) {
				String photo = Application.get().getAssetsProvider().getDemoEnhancedPhotoFileName(mDemoStage);
				if (photo != null) {
					byte[] buf;
					try {
						extractedFileThumb.delete();
						extractedFile.delete();
						InputStream input = mContext.getAssets().open(photo);
						FileOutputStream fout = new FileOutputStream(extractedFile);
						buf = new byte[1024];
						int readCount = -1;
						// Copies in 1 KB blocks until read returns 0 or -1.
						while((readCount = input.read(buf)) > 0) {
							fout.write(buf, 0, readCount);
						}
						fout.close();
						input.close();
					} catch (Exception e) {
						Log.e("anim_dev", e.toString());
					}
				}
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Bitmap enhancedPhoto;
						if (extractedFileThumb.exists())
							enhancedPhoto = Algo.loadBitmap(extractedFileThumb);
						else
							enhancedPhoto = Algo.loadBitmap(extractedFile);
						Log.i("anim_dev", String.format("waiting for enhanced anim: %d",
								(int)(System.currentTimeMillis() - waitingForEnhanceAnim)));
						waitingForEnhanceAnim = 0;
						// A file that exists but doesn't decode yet is retried after 50 ms.
						if (enhancedPhoto == null) {
							mMainHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									imageEnhanceAnim(q, index);
								}
							}, 50);
							return;
						}
						// Sleeps in 50 ms steps until the crop zoom has finished, so the reveal
						// never starts mid-zoom.
						while (mAnimEndTime > System.currentTimeMillis()) {
							Thread.sleep(50);
						}
						float[] croppedQuad = new float[] {
								0, 0,
								enhancedPhoto.getWidth(), 0,
								enhancedPhoto.getWidth(), enhancedPhoto.getHeight(),
								0, enhancedPhoto.getHeight(),
						};
						// The end fit uses only mAddedRotation, not the quad's rotation, because
						// the enhanced file is drawn as stored.
						float[] destPoints = findPhotoDestPoints(getClientFrame((int) (20 * mScreenDensity)),
								enhancedPhoto.getWidth(), enhancedPhoto.getHeight(), mAddedRotation);
						mEnhancedPhotoMatrix = new Matrix();
						mEnhancedPhotoMatrix.setPolyToPoly(croppedQuad, 0, destPoints, 0, 4);
						// Clearing the thumbnail end time makes dispatchDraw take the reveal
						// branch.
						mZoomToThumbAnimEndTime = 0;
						mEnhanceAnimStartTime = System.currentTimeMillis();
						mEnhanceAnimEndTime = mEnhanceAnimStartTime + ENHANCE_ANIM_TIME;
						Bitmap pendingToRecycle = mEnhancedPhoto;
						mEnhancedPhoto = enhancedPhoto;
						if (pendingToRecycle != null)
							pendingToRecycle.recycle();
						postInvalidateOnAnimation();
						if (mDemoMode && !CameraFancyAnimationView.this.isShown())
							return;
						// Waits 2 × 600 + 400 = 1600 ms before shrinking to the thumbnail; if that
						// throws, the view closes.
						mMainHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								try {
									zoomToThumbAnim(index);
								} catch (Exception ex) {
									close();
								}
							}
						}, ENHANCE_ANIM_TIME * 2 + 400);
					} catch (Exception ex) {
					}
				}
			}).start();
		} else {
				mMainHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						imageEnhanceAnim(q, index);
					}
				}, 50);
		}

	}

	/**
	 * Animates from the enhanced photo's full-screen matrix to a box centred on mThumbArea. The
	 * scale makes the shorter side equal the thumbnail width: a 600x800 image with a 60 px
	 * thumbnail gives scale 0.1 and a 60x80 box. The width and height are swapped at 90/270.
	 */
	private void zoomToThumbAnim(final int index) {
		mZoomToThumbAnimStartTime = System.currentTimeMillis();
		mZoomToThumbAnimEndTime = mZoomToThumbAnimStartTime + ZOOM_TO_THUMB_ANIM_TIME;
		mEnhancedPhotoMatrix.getValues(mAnimStartVals);

		float[] croppedQuad = new float[] {
				0, 0,
				mEnhancedPhoto.getWidth(), 0,
				mEnhancedPhoto.getWidth(), mEnhancedPhoto.getHeight(),
				0, mEnhancedPhoto.getHeight(),
		};
		float scale = (float)this.mThumbArea.width() / Math.min(this.mEnhancedPhoto.getWidth(), this.mEnhancedPhoto.getHeight());
		float w2 = this.mEnhancedPhoto.getWidth() * scale / 2, h2 = this.mEnhancedPhoto.getHeight() * scale / 2;
		if (mAddedRotation == 90 || mAddedRotation == 270) {
			w2 = this.mEnhancedPhoto.getHeight() * scale / 2;
			h2 = this.mEnhancedPhoto.getWidth() * scale / 2;
		}
		RectF area = new RectF(this.mThumbArea.centerX() - w2, this.mThumbArea.centerY() - h2, this.mThumbArea.centerX() + w2, this.mThumbArea.centerY() + h2);
		float[] thumbQuad = findPhotoDestPoints(area, this.mEnhancedPhoto.getWidth(),
				this.mEnhancedPhoto.getHeight(), mAddedRotation);
		Matrix mLastMatrix = new Matrix();
		mLastMatrix.setPolyToPoly(croppedQuad, 0, thumbQuad, 0, 4);
		mLastMatrix.getValues(mAnimEndVals);

		postInvalidateOnAnimation();

		if (mDemoMode && !this.isShown()) {
			return;
		}

		// At the last quad the camera-resume broadcast goes out now, 1600 ms before
		// zoomToPhoto(index + 1) reaches the end and calls close().
		if (index >= mQuads.size() - 1) {
			LocalBroadcastManager msgIntent = LocalBroadcastManager.getInstance(Application.get().getContext());
			msgIntent.sendBroadcast(new Intent(BROADCAST_CAMERA_RESUME));
		}
		mMainHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				zoomToPhoto(index + 1);
			}
		}, 1600);
	}

	/**
	 * Returns the four corners of an image fitted inside client, keeping its aspect ratio and
	 * centring it. Rotation is first normalised to [0,360), e.g. -90 becomes 270; any value other
	 * than 90, 180 or 270 is treated as 0. Example: a 1000x500 client and a 400x800 image at 0
	 * give scale min(2.5, 0.625) = 0.625 and a centred 250x500 box.
	 */
	static float[] findPhotoDestPoints(RectF client, float imageWidth, float imageHeight, int rotation) {
		while (rotation >= 360)
			rotation -= 360;
		while (rotation < 0)
			rotation += 360;
		if (rotation == 90 || rotation == 270) {
			float tmp = imageWidth;
			imageWidth = imageHeight;
			imageHeight = tmp;
		}
		float scale = Math.min(client.width()  / imageWidth, client.height() / imageHeight);
		float[] destPoints = new float[] {
				client.centerX() - imageWidth * scale / 2, client.centerY() - imageHeight * scale / 2,
				client.centerX() + imageWidth * scale / 2, client.centerY() - imageHeight * scale / 2,
				client.centerX() + imageWidth * scale / 2, client.centerY() + imageHeight * scale / 2,
				client.centerX() - imageWidth * scale / 2, client.centerY() + imageHeight * scale / 2,
		};
		// Corners are built clockwise from top-left; the rotation shifts which screen corner
		// receives the image's (0,0). At 90, for instance, the image's top-left lands on the box's
		// bottom-left.
		if (rotation == 270) {
			destPoints = new float[] { destPoints[2], destPoints[3], destPoints[4], destPoints[5],
					destPoints[6], destPoints[7], destPoints[0], destPoints[1] };
		} else if (rotation == 180) {
			destPoints = new float[] { destPoints[4], destPoints[5], destPoints[6], destPoints[7],
					destPoints[0], destPoints[1], destPoints[2], destPoints[3] };
		} else if (rotation == 90) {
			destPoints = new float[] { destPoints[6], destPoints[7], destPoints[0], destPoints[1],
					destPoints[2], destPoints[3], destPoints[4], destPoints[5] };
		}
		return destPoints;
	}

	RectF getClientFrame(int padding) {
		RectF clientFrame = new RectF();
		// Insets every side by padding and also lifts the bottom by the navigation bar height.
		clientFrame.set(padding, padding, getWidth() - padding, getHeight() - padding - mNavigationHeight);
		return clientFrame;
	}

	/**
	 * Overwrites the shared mQuadPoints scratch array on each call.
	 */
	Path quadToPath(AnnotatedQuad quad) {
		Path p = new Path();
		getQuadPointsOnScreen(quad, mQuadPoints);
		p.moveTo(mQuadPoints[0], mQuadPoints[1]);
		p.lineTo(mQuadPoints[2], mQuadPoints[3]);
		p.lineTo(mQuadPoints[4], mQuadPoints[5]);
		p.lineTo(mQuadPoints[6], mQuadPoints[7]);
		p.close();
		return p;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The whole view's alpha follows the cubic fade-in every frame.
		setAlpha(getBgAlpha());
		try {
			// Cleared first, so a tap only counts against the option drawn in this frame.
			mDontShowAgainRect.set(0, 0, 0, 0);
			long now = System.currentTimeMillis();
			if (mScannedPhoto != null || mTextureView != null) {
				canvas.save();
				if (mEnhancedPhoto != null && mZoomToThumbAnimEndTime > 0) {
					canvas.clipRect(mLiveRect);
				}
				// Once quads are loaded, the scanned photo is drawn over the animation background
				// inside mLiveRect.
				if (mScannedPhoto != null && mQuads != null) {
					canvas.clipRect(mLiveRect);
					Paint mBgPaint = new Paint();
					mBgPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
					mBgPaint.setAlpha(255);
					canvas.drawRect(mLiveRect, mBgPaint);
					canvas.drawBitmap(mScannedPhoto, mScannedPhotoMatrix, mImagePaint);
				}
				canvas.restore();
				// Waiting state: full background, a centred spinner and a label rotated by
				// mTextMatrix to match mAddedRotation. It keeps invalidating so the spinner moves.
				if (mQuads == null) {
					mBgPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBgPaint);
					FancyProgressDrawable prg = mProgressDrawable;
					UIUtils.scaleInRect(0, 0, canvas.getWidth(), canvas.getHeight(), prg, UIUtils.ScaleType.Center);
					prg.setRotation(-mAddedRotation);
					canvas.save();
					mTextMatrix.reset();
					if (mAddedRotation == 0) {
						mTextMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
						// At rotation 0 the spinner is moved up by half its height so the label
						// sits below it.
						prg.getBounds().bottom -= prg.getIntrinsicHeight() / 2;
						prg.getBounds().top -= prg.getIntrinsicHeight() / 2;
					} else if (mAddedRotation == 270) {
						mTextMatrix.postRotate(-mAddedRotation);
						mTextMatrix.preTranslate(canvas.getHeight() / 2, -canvas.getWidth() / 2);
					} else if (mAddedRotation == 90) {
						mTextMatrix.postRotate(-mAddedRotation);
						mTextMatrix.preTranslate(-canvas.getHeight() / 2, canvas.getWidth() / 2);
					} else if (mAddedRotation == 180) {
						mTextMatrix.postRotate(-mAddedRotation);
						mTextMatrix.postTranslate(canvas.getWidth() / 2, canvas.getHeight() / 2);
					}
					canvas.setMatrix(mTextMatrix);
					float TEXT_Y_OFFSET = -20 * mScreenDensity;
					String label = StringsLocalizer.localize("Cropping magic in progress...");
					mTextPaint.getTextBounds(label, 0, label.length(), mTextRect);
					// Shrinks the label once by 0.8 when it is wider than the canvas; the smaller
					// size stays on the paint.
					if (mTextRect.width() > canvas.getWidth()) {
						mTextPaint.setTextSize(mTextPaint.getTextSize() * 0.8f);
						mTextPaint.getTextBounds(label, 0, label.length(), mTextRect);
					}
					canvas.drawText(label,
							-mTextRect.width() / 2.0f,
							(mAddedRotation == 0 ? 0 : prg.getIntrinsicHeight() / 2) + 40 * mScreenDensity + TEXT_Y_OFFSET,
							mTextPaint);
					int shotCount = Library.getDefaultUserPrefs().getInt("ShotsCount", 0);
					if (!mDemoMode && Application.get().getContext().getResources().getBoolean(R.bool.allowFancyAnimCancel) && shotCount >= CameraFancyAnimationView.MIN_ANIMATED_SHOTS) {
						String label2 = StringsLocalizer.localize("Don't show this animation again");
						mTextPaint.getTextBounds(label2, 0, label2.length(), mTextRect);
						float x = -mTextRect.width() / 2.0f;
						float y = canvas.getHeight() / 2 - 80 * mScreenDensity;
						if (mAddedRotation == 270 || mAddedRotation == 90) {
							y = canvas.getWidth() / 2 - 40 * mScreenDensity;
						}
						canvas.drawText(label2, x,
								y,
								mTextPaint);
						// The text rectangle is mapped from text-matrix space into view
						// coordinates and grown by 20 dp on every side for an easier tap.
						mDontShowAgainRect.set(x, y, x + mTextRect.width(), y + mTextRect.height());
						mTextMatrix.mapRect(mDontShowAgainRect);
						mDontShowAgainRect.inset(-20 * mScreenDensity, -20 * mScreenDensity);
					}
					canvas.restore();
					prg.draw(canvas);
					postInvalidateOnAnimation();
				}
				// Outlines every quad with the dashed paint.
				if (mQuads != null) {
					Path quadsPath = new Path();
					for (AnnotatedQuad q : mQuads) {
						quadsPath.addPath(quadToPath(q));
					}
					quadsPath.close();
					canvas.save();
					quadsPath.setFillType(Path.FillType.INVERSE_WINDING);
					canvas.clipPath(quadsPath, Region.Op.INTERSECT);
					canvas.restore();
					canvas.drawPath(quadsPath, mQuadsOutlinePaint);
				}
			}
			if (mExtracedPhotoMatrix == null) {
				mExtracedPhotoMatrix = new Matrix();
			}
			if (mExtractedPhoto != null) {
				// Crop zoom with ease-out scale t(2 − t), e.g. t = 0.5 gives 0.75. The background
				// alpha rises from 55 to 255, and clamping at 1 holds the end matrix and stops
				// redraws.
				if (mAnimEndTime > 0) { // extract anim
					float realVal = (float) (now - mAnimStartTime) / (mAnimEndTime - mAnimStartTime);
					if (realVal > 1) {
						realVal = 1;
					} else {
						postInvalidateOnAnimation();
					}
					float scale = realVal * (2 - realVal);
					mBgPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
					mBgPaint.setAlpha((int)(200 * scale + 55));
					for (int a = 0; a < 9; a++)
						mAnimMidVals[a] = mAnimStartVals[a] + (mAnimEndVals[a] - mAnimStartVals[a]) * scale;
					mExtracedPhotoMatrix.setValues(mAnimMidVals);
				}
				// The crop is drawn full screen only while the thumbnail shrink has not started.
				if (mZoomToThumbAnimEndTime == 0) {
					canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBgPaint);
					canvas.drawBitmap(mExtractedPhoto, mExtracedPhotoMatrix, mImagePaint);
				}
				if (mEnhancedPhoto != null) { // enhance anim
					if (mZoomToThumbAnimEndTime > 0) {
						float realVal = (float) (now - mZoomToThumbAnimStartTime) / (mZoomToThumbAnimEndTime - mZoomToThumbAnimStartTime);
						if (realVal > 1) {
							realVal = 1;
						} else {
							postInvalidateOnAnimation();
						}
						// Ease-out cubic (t − 1)^3 + 1, e.g. t = 0.5 gives 0.875; the background
						// fades from 255 to 0.
						float scale = (float)Math.pow(realVal - 1, 3) + 1;
						mBgPaint.setColor(StyleGuide.COLOR.FANCY_ANIM_BG);
						mBgPaint.setAlpha((int)((1 - scale) * 255));
						canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), mBgPaint);
						for (int a = 0; a < 9; a++)
							mAnimMidVals[a] = mAnimStartVals[a] + (mAnimEndVals[a] - mAnimStartVals[a]) * scale;
						mExtracedPhotoMatrix.setValues(mAnimMidVals);
						canvas.save();
						canvas.setMatrix(mExtracedPhotoMatrix);
						// Trims the long side toward a square as scale grows: for 600x800 at scale
						// 1, yOffset = 100, which keeps rows 100–700 (600x600) to match the
						// thumbnail box.
						int yOffset = (int)((mEnhancedPhoto.getHeight() - mEnhancedPhoto.getWidth()) / 2 * scale);
						if (yOffset >= 0) {
							canvas.clipRect(0, yOffset, mEnhancedPhoto.getWidth(), mEnhancedPhoto.getHeight() - yOffset);
						} else {
							canvas.clipRect(-yOffset, 0, mEnhancedPhoto.getWidth() + yOffset, mEnhancedPhoto.getHeight());
						}
						canvas.drawBitmap(mEnhancedPhoto, 0, 0, mImagePaint);
						canvas.restore();
					} else {
						canvas.save();
						canvas.setMatrix(mEnhancedPhotoMatrix);
						// Reveal: scale = t^3 moves a line down the image, and the clip above the
						// line shows the enhanced photo over the crop until scale reaches 1.
						if (mEnhanceAnimEndTime > 0) {
							float realVal = (float) (now - mEnhanceAnimStartTime) / (mEnhanceAnimEndTime - mEnhanceAnimStartTime);
							float scale = (float) Math.pow(realVal, 3);
							if (scale < 1) {
								postInvalidateOnAnimation();
								float y = scale * mEnhancedPhoto.getHeight();
								canvas.drawLine(0, y, mEnhancedPhoto.getWidth(), y, mEnhanceLinePaint);
								canvas.clipRect(0, 0, mEnhancedPhoto.getWidth(), y);
							}
						}
						canvas.drawBitmap(mEnhancedPhoto, 0, 0, mImagePaint);
						canvas.restore();
						postInvalidateOnAnimation();
					}
				}
			}
		} catch (Exception e) {
			Log.d("anim_dev", e.toString());
		}
	}

	/**
	 * While running it consumes every touch. A tap inside the option's area logs the event, stores
	 * FancyAnim = false and closes the view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTextureView != null) {
			if (mDontShowAgainRect.contains((int)event.getX(), (int)event.getY())) {
				EventLogger.logEvent("FANCY_ANIMATION_DONT_SHOW_AGAIN");
				Library.getDefaultUserPrefs().put("FancyAnim", false);
				close();
			}
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}

	/**
	 * The value is treated as a rotation in degrees. It applies immediately only when no animation
	 * runs; otherwise close() applies it.
	 */
	@Override
	public void setOrientation(int orientation) {
		this.mPendingRotation = orientation;
		if (!isAnimRunning()) {
			this.mAddedRotation = orientation;
		}
	}

	public boolean isAnimRunning() {
		return mTextureView != null;
	}

	/**
	 * Sends camera-resume unless in demo mode while hidden. It then recycles all three bitmaps and
	 * shows the preview view again. Clearing mTextureView stops the tryLoadShot retries, and
	 * clearing mQuads returns drawing to the waiting state.
	 */
	public void close() {
		if (this.isShown() || !this.mDemoMode) {
			LocalBroadcastManager msgIntent = LocalBroadcastManager.getInstance(Application.get().getContext());
			msgIntent.sendBroadcast(new Intent(BROADCAST_CAMERA_RESUME));
		}
		if (this.mEnhancedPhoto != null) {
			this.mEnhancedPhoto.recycle();
			this.mEnhancedPhoto = null;
		}
		if (this.mScannedPhoto != null) {
			this.mScannedPhoto.recycle();
			this.mScannedPhoto = null;
		}
		if (this.mExtractedPhoto != null) {
			this.mExtractedPhoto.recycle();
			this.mExtractedPhoto = null;
		}
		if (this.mTextureView != null) {
			this.mTextureView.setVisibility(View.VISIBLE);
			this.mTextureView = null;
		}
		this.mQuads = null;
		this.mProgressDrawable.setAnimating(false);
		postInvalidateOnAnimation();
		if (mEndRunnable != null)
			mEndRunnable.run();
		this.mAddedRotation = this.mPendingRotation;
	}

	public void setEndRunnable(Runnable mEndRunnable) {
		this.mEndRunnable = mEndRunnable;
	}
}
