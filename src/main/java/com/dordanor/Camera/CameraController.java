/*
 * Runs a camera screen that captures or imports photos into one album folder and then hands that
 * album to an album screen. createView builds a CameraLiveView whose callback drives a
 * SnapshotTaker, and startCamera starts that taker once camera permission is granted and the
 * preview surface exists. Each new photo file comes from mSnapshotTakerCallbacks.newPictureFile. A
 * taken or single imported photo starts the AlbumProcessor fix and clears mCanCancel, so back and
 * done then go through done(). done() terminates the processor, and
 * mProcessorCallbacks.onTerminated then shows the album. init builds the processor from
 * mAlbumFile, so setAlbumFile belongs before willAppear.
 */
package com.dordanor.Camera;

import android.Manifest;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.dordanor.Album.BaseAlbumController;
import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.BaseMainActivity;
import com.dordanor.Cloud.EventLogger;
import com.dordanor.Content.AnnotatedQuad;
import com.dordanor.Content.Library;
import com.dordanor.Controller;
import com.dordanor.ControllerStack;
import com.dordanor.Core.FileUtils;
import com.dordanor.LoadingScreen.LoadingFragment;
import com.dordanor.Utilities.Promise;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Utilities.Utils;
import com.dordanor.Views.BaseLayout;
import com.dordanor.Views.PopupMessageDialogFragment;
import com.dordanor.Views.UIUtils;
import com.dordanor.Views.VideoView;
import com.dordanor.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.Locale;

public class CameraController extends Controller implements QuadPostProcessor.QuadProcessingListener {
	/**
	 * Request code passed to startActivityForResult in importPhotos and matched in
	 * onActivityResult, where any other code returns false.
	 */
	private static final int INTENT_RESULT_IMPORT_PHOTOS = 475;
	private SoundPool mSoundPool;
	private int mShutterSoundId;
	private LoadingFragment mLoadingFragment;

	/**
	 * Reads the negative, just-one and slides shooting flags from boolean resources and loads the
	 * shutter sound. If the asset fails to load, the failure is only logged and mShutterSoundId
	 * keeps its default 0.
	 */
	public CameraController(BaseActivity activity, boolean demoMode) {
		super(activity);
		mDemoMode = demoMode;

		mSoundPool = new SoundPool.Builder()
				.setAudioAttributes(new AudioAttributes.Builder()
						.setUsage(AudioAttributes.USAGE_ASSISTANCE_SONIFICATION)
						.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
						.build()).build();

		mLoadingFragment = new LoadingFragment();

		mNegativeMode = getActivity().getResources().getBoolean(R.bool.shootingNegative);
		mJustOneMode = getActivity().getResources().getBoolean(R.bool.shootingJustOne);
		mSlidesMode = getActivity().getResources().getBoolean(R.bool.shootingSlides);

		setKeepScreenOn(true);
        setNavigationBarColor(Color.BLACK);
        setStatusBarColor(Color.WHITE);
		// The loading dialog ignores back so it cannot be dismissed while importing or album
		// fixing runs; onTerminated dismisses it.
		mLoadingFragment.setBackDisabled(true);

		// The no-argument Handler binds to the constructing thread's looper. It is used to bring a
		// background import back to that thread and to delay the shutter hint.
		mMainThreadHandler = new Handler();

		try (AssetFileDescriptor fd = activity.getAssets().openFd("shutter.wav")) {
			mShutterSoundId = mSoundPool.load(fd, 1);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Failed loading shutter sound: " + e.getLocalizedMessage());
		}
	}

	@Override
	public void afterPop() {
		super.afterPop();
		if (mDeniedPermission) {
			new AlertDialog.Builder(getActivity())
					.setMessage(StringsLocalizer.Localize("Please grant the app permissions in order to continue"))
					.setPositiveButton(StringsLocalizer.Localize("OK"), null).show();
		} else if (mBlockedPermission) {
			new AlertDialog.Builder(getActivity())
					.setMessage(StringsLocalizer.Localize("Please grant the app permissions in order to continue"))
					.setPositiveButton(StringsLocalizer.Localize("OK"), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().openSystemSettings();
						}
					})
					.setNegativeButton(StringsLocalizer.Localize("Close"), null)
					.show();
		}
	}

	private AlbumProcessor mAlbumProcessor;
	private SnapshotTaker mSnapshotTaker;
	private CameraLiveView mPreviewView;
	private boolean mTakingPicture;
	private boolean mBlockedPermission;
	private boolean mDeniedPermission;
	private CameraFancyAnimationView mCameraFancyAnimationView;
	private int mCapturedPreviewSize;
	private File mAlbumFile;
	private Handler mMainThreadHandler;
	/**
	 * When true, the next willDisappear leaves the camera running and clears the flag, so it
	 * applies once.
	 */
	private boolean mDontStopCamera;
	/**
	 * Makes onGrantedPermissions schedule the shutter hint at most once per controller.
	 */
	private boolean mAlreadyShowedTip;
	/**
	 * Stays true until album fixing starts. While true, back pops this screen; while false, back
	 * and the done controls finish the album through done().
	 */
	private boolean mCanCancel = true;
	private BaseAlbumController mAlbumController;
	private boolean mDemoMode;
	private int mDemoStage;
	private boolean mNegativeMode;
	private boolean mJustOneMode;
	private boolean mSlidesMode;

	/**
	 * Adds the loading dialog only when fixes are pending and the fragment is not already added,
	 * since adding the same fragment twice is not allowed. It then pauses capture and terminates
	 * the processor, whose result arrives in mProcessorCallbacks.onTerminated.
	 */
	private void done() {
		if (mAlbumProcessor.hasPendingFixes() && !mLoadingFragment.isAdded()) {
			mLoadingFragment.show(getActivity().getSupportFragmentManager(), "CAMERA_FIXING");
		}
		if (mSnapshotTaker != null) {
			mSnapshotTaker.pause();
		}
		mAlbumProcessor.terminate();
	}

	/**
	 * Copies every picked item on a background thread, and a failing item is skipped so the rest
	 * still import. This path never calls onSnapshotTaken: it fixes the album and calls done()
	 * directly, so a multi-import ends the camera session.
	 */
	private void importMany(ClipData clip) throws Exception {
		mLoadingFragment.show(getActivity().getSupportFragmentManager(), "CAMERA_IMPORT");
		if (mSnapshotTaker != null) {
			mSnapshotTaker.pause();
		}

		// import in background
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < clip.getItemCount(); ++i) {
					try {
						importOneFile(clip.getItemAt(i).getUri());
					} catch (Exception e) {
						// ignore.
					}
				}

				// The album processor and the fragments are used only on the main thread, so the
				// finish is posted back through the handler.
				mMainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						mAlbumProcessor.fixAlbum();
						done();
					}
				});
			}
		}).start();
	}

	/**
	 * Copies the content into a temp file beside the target and then renames it, so the target
	 * name appears only after the copy completes. newPictureFile also bumps ShotsCount outside
	 * demo mode, so imports count as shots.
	 */
	private File importOneFile(Uri uri) throws Exception {
		InputStream is = getActivity().getContentResolver().openInputStream(uri);
		File outFile = mSnapshotTakerCallbacks.newPictureFile();
		File tempFile = FileUtils.tempForFile(outFile);
		try (InputStream in = is; OutputStream os = new FileOutputStream(tempFile)) {
			byte []data = new byte[1024];
			// Copies in 1024-byte chunks until read returns -1 at end of stream, or 0.
			while (true) {     
				int readsize = is.read(data);
				if (readsize <= 0) {
					break;
				}
				os.write(data, 0, readsize);
			}
		}
		tempFile.renameTo(outFile);
		EventLogger.logEvent("IMPORT_PHOTO");
		return outFile;
	}

	/**
	 * Opens the system document picker restricted to JPEG. The allowImportMultiple resource
	 * decides whether several files may be chosen, which decides whether the result arrives as
	 * ClipData or as a single URI.
	 */
	private void importPhotos() {
		Intent i = new Intent();
		i.setType("image/jpeg");
		i.setAction(Intent.ACTION_OPEN_DOCUMENT);
		i.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/jpeg"});
		i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, Application.get().getResources().getBoolean(R.bool.allowImportMultiple));
		getActivity().startActivityForResult(Intent.createChooser(i, "Select Picture"), INTENT_RESULT_IMPORT_PHOTOS);
	}

	/**
	 * Re-enables the import button, which its click listener disabled, for any import result
	 * including a cancel. A single URI is imported synchronously and treated like a fresh shot
	 * through onSnapshotTaken. Returns true only when an import ran; an exception shows an error
	 * popup and returns false.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
			case INTENT_RESULT_IMPORT_PHOTOS:
				mPreviewView.getBottomStrip().getImportButton().setEnabled(true);
				if (data == null) {
					return false;
				}
				try {
					if (data.getClipData() != null) {
						importMany(data.getClipData());
					} else if (data.getData() != null) {
						File file = importOneFile(data.getData());
						mSnapshotTakerCallbacks.onSnapshotTaken(file);
					} else {
						return false;
					}
				} catch (Exception e) {
					PopupMessageDialogFragment.showErrorMessage(getActivity(), e.getLocalizedMessage());
					return false;
				}
				return true;

			default:
				return false;
		}
	}

	private void showCameraTutorial() {
		mPreviewView.showShutterHint();
	}

	private SnapshotTaker.Callbacks mSnapshotTakerCallbacks = new SnapshotTaker.Callbacks() {
		@Override
		public File newPictureFile() {
			int shotsCount = Library.getDefaultUserPrefs().getInt("ShotsCount", 0);
			if (!mDemoMode) {
				Library.getDefaultUserPrefs().put("ShotsCount", shotsCount + 1);
				Library.getDefaultUserPrefs().flush();
			}

			Log.d("dana", String.format("shots count: %d", Library.getDefaultUserPrefs().getInt("ShotsCount", 0)));

			return Library.newPhotoFile(mAlbumFile);
		}

		@Override
		public void onCaptureStarted() {
			// Fades the bottom strip and toolbar in and the hint out when a capture begins.
			mPreviewView.alphaAnimation(mPreviewView.getBottomStrip(), 1).start();
			mPreviewView.alphaAnimation(mPreviewView.getToolbar(), 1).start();
			mPreviewView.alphaAnimation(mPreviewView.getHint(), 0).start();
		}

		@Override
		public void onCaptureEnded() {
		}

		@Override
		public void onPreviewSizeChanged(int width, int height, int rotation) {
			((PortraitTextureView)mPreviewView.getTextureView()).setTextureSize(width, height);
		}

		@Override
		public void onSnapshotTaken(final File file) {
			final SavedPictureView bottomStripView = mPreviewView.getBottomStrip().getSavedPictureView();
			new Promise<Bitmap>() {
				@Override
				protected Bitmap execute() {
					return UIUtils.createScaledBitmapFromPath(file.getAbsolutePath(), Math.max(bottomStripView.getMeasuredHeight(), bottomStripView.getMeasuredWidth()));
				}
			}
			.runAsync()
			.onSuccess(new Promise.SuccessCallback<Bitmap>() {
				@Override
				public void onSuccess(Bitmap value) {
					bottomStripView.setBitmap(value);

					boolean fancyAnim = Library.getDefaultUserPrefs().getBoolean("FancyAnim", false) || mDemoMode;

                    if (mPreviewView != null) mPreviewView.onBacklightDetected(true);

					if (mCameraFancyAnimationView != null && fancyAnim) {
						View bottomView = mPreviewView.findViewById(BottomStripView.THUMB_VIEW_ID);
						int loc[] = new int[2];
						// loc receives the thumbnail's screen x and y, and the end rect adds its
						// size. For example, (10, 900) with an 80×80 view gives Rect(10, 900, 90,
						// 980).
						bottomView.getLocationOnScreen(loc);
						mCameraFancyAnimationView.setPhoto(file.getAbsolutePath(), mPreviewView.getPreviewRect(), mPreviewView.getLiveRect(), new Rect(loc[0], loc[1], loc[0] + bottomView.getWidth(), loc[1] + bottomView.getHeight()), mPreviewView.getTextureView());
					} 
				}})
			.onError(new Promise.Callback<Bitmap>() {
						@Override
						public void run() {
							getPromise().getError().printStackTrace();
						}});

			startAlbumFix();

			String desc = file.getParentFile().getName() + "/" + file.getName();
			if (mDemoMode) {
				EventLogger.logEvent("ONBOARD_TAKE_PHOTO_STAGE_" + (mDemoStage + 1));
			} else {
				EventLogger.logEvent("TAKE_PHOTO", "Shot", desc);
			}

			int shotsCount = Library.getDefaultUserPrefs().getInt("ShotsCount", 0);
			// ShotsCount was already incremented in newPictureFile, so these milestones fire on
			// the 20th, 50th and 100th saved shot.
			if (shotsCount == 20 || shotsCount == 50 || shotsCount == 100) {
				EventLogger.logEvent(String.format(Locale.ENGLISH, "TAKE_PHTO_%d", shotsCount));
			}

			// Clearing the flag lets prepareCapture accept the next shot and reschedules the
			// shutter hint.
			setTakingPicture(false);
		}

		@Override
		public void onShutterClick() {
			mSoundPool.play(mShutterSoundId, 1.0f, 1.0f, 1, 0, 1);
			mPreviewView.performShutterAnimation();
			mPreviewView.onSnapshotTaken();
		}

		@Override
		public void onBacklightDetected() {
            if (mPreviewView != null) mPreviewView.onBacklightDetected(false);
		}

		@Override
		public void onError(SnapshotTaker.CameraError error) {
			setTakingPicture(false);
			EventLogger.debugLog("Capture error: " + error.toString());
		}

	};

	/**
	 * Acts only on a change, so repeated false calls, such as abortCapture followed by onError,
	 * schedule the hint once.
	 */
	private void setTakingPicture(boolean isTaking) {
		if (mTakingPicture != isTaking) {
			mTakingPicture = isTaking;
			if (!mTakingPicture) {
				mPreviewView.scheduleShutterHint();
			}
		}
	}

	private final AlbumProcessor.Callbacks mProcessorCallbacks = new AlbumProcessor.Callbacks() {
		@Override
		public void onProgress(String progress) {
			mLoadingFragment.setText(progress);
		}
		@Override
		public void onTerminated(File album) {
			ControllerStack stack = getControllerStack();
			if (mLoadingFragment.isVisible()) {
				mLoadingFragment.dismissAllowingStateLoss();
			}
			if (stack == null) {
				return;
			}
			if (mAlbumController != null) {
				mAlbumController.reloadAlbum(null);
				stack.popTo(mAlbumController).onSuccess(new Promise.SuccessCallback() {
					@Override
					public void onSuccess(Object value) {
						mAlbumController.showAlbumSavedPopup(false);
					}
				});
			} else {
				if (mLoadingFragment.isVisible()) {
					mLoadingFragment.dismissAllowingStateLoss();
				}
				BaseAlbumController controller = ((BaseMainActivity)getActivity()).createAlbumController(album);
				if (isTopController()) {
					stack.replace(controller, ControllerStack.fadeTransition());
				} else {
					stack.replaceN(2, controller, ControllerStack.fadeTransition());
				}
				controller.showAlbumSavedPopup(true);
			}
		}
	};

	@Override
	protected void requestPermissionsIfNeeded() {
        getActivity().requestPermissionsIfNeeded(this, new Runnable() {
            @Override
            public void run() {
                mBlockedPermission = true;
                performBack();
            }
        });
	}

	@Override
	protected boolean showPermissionDeniedDialog() {
		return false;
	}

	@Override
	public void onDeniedPermissions(boolean gotoSettings) {
		super.onDeniedPermissions(gotoSettings);
		if (gotoSettings) {
			mBlockedPermission = true;
			performBack();
		}
	}

	@Override
	public void onGrantedPermissions(boolean allGranted) {
		super.onGrantedPermissions(allGranted);
		mPreviewView.requestLayout();
		mPreviewView.postInvalidateOnAnimation();
		startCamera();
		if (!mAlreadyShowedTip && !mDemoMode) {
			mAlreadyShowedTip = true;
			mMainThreadHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCameraTutorial();
                }
            }, 500);
		}
	}

	/**
	 * Does nothing while a taker exists and is not paused, so a paused taker is replaced by a new
	 * one rather than resumed. Demo mode uses a video-driven taker and does not wait for a
	 * surface. The real taker is resumed with the preview view's size and the back camera.
	 */
	private void startCamera() {
		if (mSnapshotTaker != null && !mSnapshotTaker.isPaused()) {
			return;
		}

		if (mDemoMode) {
			mSnapshotTaker = new SnapshotTakerDemo((VideoView)(VideoView)mPreviewView.getTextureView(), mSnapshotTakerCallbacks);
			return;
		}

		Runnable startupSequence = new Runnable() {
			@Override
			public void run() {
				mSnapshotTaker = SnapshotTaker.newSnapshotTaker((PortraitTextureView)(PortraitTextureView)mPreviewView.getTextureView(), mNegativeMode, mSlidesMode, mSnapshotTakerCallbacks);
				mSnapshotTaker.resume(mPreviewView.getWidth(), mPreviewView.getHeight(), SnapshotTaker.CameraPosition.BACK);
			}
		};

		PortraitTextureView textureView = (PortraitTextureView)mPreviewView.getTextureView();
		if (textureView.getSurfaceTexture() != null) {
			startupSequence.run();
		} else {
			// When the surface is not ready yet, startup waits for onSurfaceTextureAvailable and
			// runs in a later message. Returning true from onSurfaceTextureDestroyed lets the
			// TextureView release the SurfaceTexture itself.
			textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
				@Override
				public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
				}
				@Override
				public void onSurfaceTextureUpdated(SurfaceTexture surface) {
				}
				@Override
				public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
					return true;
				}
				@Override
				public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
					new Handler().post(startupSequence);
				}
			});
		}
	}

	@Override
	public void onPause() {
		if (mSnapshotTaker != null) {
			mSnapshotTaker.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		startCamera();
	}

	@Override
	public void onPostProcessingCompleted(boolean success) {
		mCanCancel = !success;
		if (!success) {
			mPreviewView.hideDoneButton();
		}
		if (mCameraFancyAnimationView != null) {
			mCameraFancyAnimationView.close();
		}
		setOverlayView(null);
		if (success) {
			performBack();
		}
	}

	@Override
	public void showError(AnnotatedQuad quad) {
		if (mCameraFancyAnimationView != null) {
			mCameraFancyAnimationView.close();
		}
		mPreviewView.hideDoneButton();
		Library.deletePhotos(Collections.singletonList(quad));
		QuadPostProcessor.showGenericError(getActivity());
	}

	/**
	 * With no taker there is nothing to abort, so this reports true.
	 */
	private boolean abortCapture() {
		if (mSnapshotTaker == null) {
			return true;
		}
		setTakingPicture(false);
		return mSnapshotTaker.abortCapture();
	}

	@Override
	protected View createView() {
		mPreviewView = new CameraLiveView(getActivity(), mDemoMode, mNegativeMode);
		mCapturedPreviewSize =  mPreviewView.getBottomStrip().getPreviewSize();
		boolean fancyAnim = Library.getDefaultUserPrefs().getBoolean("FancyAnim", false) || mDemoMode;

		mPreviewView.setPadding(0, UIUtils.getWindowTopMargin(getActivity()), 0, 0);

		if (fancyAnim) {
			mCameraFancyAnimationView = new CameraFancyAnimationView(getActivity(), mDemoMode);
			mPreviewView.setFancyAnimView(mCameraFancyAnimationView);
			mPreviewView.addView(mCameraFancyAnimationView);
			QuadPostProcessor qpp = Application.get().getQuadPostProcessor(this, true);
			if (qpp != null) {
				mCameraFancyAnimationView.setQuadPostProcessor(qpp);
			}
		}

		final CameraController controller = this;
		CameraLiveView.Callback callback = new CameraLiveView.Callback() {
			@Override
			public boolean prepareCapture() {
				// Refuses a shot while one is in progress, before a taker exists, or when the
				// taker cannot prepare. Otherwise it marks a shot in progress until
				// onSnapshotTaken or onError clears it.
				if (mTakingPicture || mSnapshotTaker == null || !mSnapshotTaker.prepareCapture()) {
					return false;
				}
				setTakingPicture(true);
				return true;
			}

			@Override
			public boolean abortCapture() {
				return controller.abortCapture();
			}

			@Override
			public void takePicture() {
				mSnapshotTaker.takePicture();
			}

			@Override
			public void changedFullScreen() {
			}

			@Override
			public void onSnapshotTaken() {
			}
		};
		mPreviewView.setCallback(callback);

		mPreviewView.getBottomStrip().getImportButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button stays disabled until onActivityResult returns, so the picker cannot
				// be launched twice.
				v.setEnabled(false);
				importPhotos();
			}
		});

		mPreviewView.getDoneButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only after album fixing has started; before that, done has nothing to
				// finish.
				if (!mCanCancel) {
					done();
				}
			}
		});

		mPreviewView.getCloseButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				performBack();
			}
		});

		mPreviewView.getBottomStrip().getSavedPictureView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the thumbnail finishes the album like done, except in demo mode.
				if (!mCanCancel && !mDemoMode) {
					done();
				}
			}
		});
		mPreviewView.addOnSizeChangedListener(new BaseLayout.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(BaseLayout view, int width, int height, int oldw, int oldh) {
			}
		});

		if (!mDemoMode) {
			View surprise = Application.get().getCameraSurpriseButton(getActivity());
			mPreviewView.getBottomStrip().setSurpriseView(surprise);
		}
		return mPreviewView;
	}

	/**
	 * Called from willAppear. The AlbumProcessor is created only on the first appearance, and the
	 * exception makes one controller instance serve exactly one album session.
	 */
	public void init() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				getActivity().getWindow().setSustainedPerformanceMode(true);
			} 
		} catch (Exception e) {
			// best effort
		}
		mPreviewView.setRotation(0, false);
		if (mSnapshotTaker != null) {
			mSnapshotTaker.setScreenRotation(0);
		}
		if (!isReappearing()) {
			mPreviewView.hideDoneButton();
			getView().setBackgroundColor(Color.WHITE);
			mPreviewView.getHint().setAlpha(0);
			if (mAlbumProcessor != null) {
				throw new RuntimeException("Reusing an existing camera controller");
			}
			mAlbumProcessor = new AlbumProcessor(mAlbumFile, mProcessorCallbacks);
		}
	}

	@Override
	public void performBack() {
		if (mCanCancel) {
			getControllerStack().pop();
		} else {
			done();
		}
	}

	public void setAlbumController(BaseAlbumController controller) {
		mAlbumController = controller;
	}

	public void setDemoStage(int stage) {
		mDemoStage = stage;
		mPreviewView.setDemoStage(stage);
		if (mCameraFancyAnimationView != null) {
			mCameraFancyAnimationView.setDemoStage(stage);
		}
	}

	@Override
	public void setOverlayView(View view) {
		mPreviewView.setOverlayView(view);
		// Screenshots are disabled whenever an overlay view is shown and re-enabled when it is
		// cleared with null.
		Utils.disableScreenshots(getActivity(), view != null);
	}

	public boolean isTakingPicture() {
		return mTakingPicture;
	}

	public boolean isFancyAnimRunning() {
		// Requires the fancy animation view, which createView builds only when FancyAnim is set or
		// in demo mode.
		return mCameraFancyAnimationView.isAnimRunning();
	}

	@Override
	public void willAppear() {
		super.willAppear();
		EventLogger.logEvent("OPEN_CAMERA");
		init();
	}

	@Override
	public boolean onBack() {
		if (mPreviewView.getOverlayView() != null) {
			return true;
		}
		performBack();
		return true;
	}

	@Override
	public void willDisappear() {
		if (mDontStopCamera) {
			mDontStopCamera = false;
			super.willDisappear();
			return;
		}

		if (mSnapshotTaker != null) {
			mSnapshotTaker.pause();
		}
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				getActivity().getWindow().setSustainedPerformanceMode(false);
			} 
		} catch (Exception e) {
			// best effort
		}
		super.willDisappear();
	}

	@Override
	public String[] requiredPermissions() {
		return new String[] {Manifest.permission.CAMERA};
	}

	public void preapreDemoVideo(String movie, Runnable runnable) {
		((SnapshotTakerDemo)mSnapshotTaker).setupVideo(movie);
		mCameraFancyAnimationView.setEndRunnable(runnable);
	}

	public void playDemoVideo() {
		((SnapshotTakerDemo)mSnapshotTaker).playVideo();
		// Marks the tip as shown and shows the shutter hint 3000 ms after the demo video starts.
		mAlreadyShowedTip = true;
		mMainThreadHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showCameraTutorial();
			}
		}, 3000);
	}

	public void stopDemoVideo() {
		((SnapshotTakerDemo)mSnapshotTaker).stopDemoVideo();
	}

	/**
	 * From here on, back and done finish the album through done() instead of popping the screen.
	 */
	private void startAlbumFix() {
		mAlbumProcessor.fixAlbum();
		mPreviewView.showDoneButton();
		mCanCancel = false;
	}

	/**
	 * Sets the folder for new photo files and for the AlbumProcessor that init builds.
	 */
	public void setAlbumFile(File albumFile) {
		mAlbumFile = albumFile;
	}
}
