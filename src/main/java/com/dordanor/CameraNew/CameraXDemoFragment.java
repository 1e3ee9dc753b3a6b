/*
 * Plays a bundled demo video in place of a live camera preview and hosts a CameraXFragment as a
 * child, acting as its container. prepareVideo selects an asset video, onStart plays it, and the
 * shutter hint appears after three seconds. prepareCapture allows a shot only while the video
 * plays past that point and before a photo is taken. capture then copies the matching JPEG asset
 * into the demo album after a delay, hands it to the child fragment and runs detection on a
 * background thread. mCaptureStart, mTookPhoto and mSeekTo are shared between lifecycle callbacks
 * and the delayed runnables.
 */
package com.dordanor.CameraNew;

import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Application;
import com.dordanor.BaseMainActivity;
import com.dordanor.Camera.QuadPostProcessor;
import unnamed.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.Library;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class CameraXDemoFragment extends Fragment implements CameraXFragment.CameraXFragmentContainer {
	private static final String TAG = "CameraXDemoController";

	private final BaseMainActivity mActivity;       // not null, but in a re-created one, which removes itself
	private final CameraXFragment mFragment;        // not null

	private final File demoAlbumFile; // the demo album dir in the cache dir

	public CameraXDemoFragment(BaseMainActivity a) {
		mActivity = a;
		mFragment = new CameraXFragment(this);
		demoAlbumFile = new File(a.getCacheDir().getAbsolutePath() + "/" + "album_demo/");

		// Failing to create the directory is only logged; capture still writes its photo into this
		// directory.
		if (!demoAlbumFile.exists()) {
			if (!demoAlbumFile.mkdirs()) {
				Log.w(getClass().getSimpleName(), "Unable to create demo album directory");
			}
		}
	}

	/**
	 * Used by the system when the fragment is re-created. The activity is not kept, and the
	 * onboarding builds a new demo fragment when it shows its demo page, so onCreate removes the
	 * re-created one.
	 */
	public CameraXDemoFragment() {
		mActivity = null;
		mFragment = new CameraXFragment(this);
		demoAlbumFile = null;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// A non-null bundle means the system re-created this instance, which has no activity,
			// so it removes itself. commitAllowingStateLoss avoids the exception commit throws
			// once state is saved.
			getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	//
	// CameraXFragmentContainer
	//

	@Override
	public void abortCapture() {
		// Zeroing the start time makes a pending capture runnable return without taking the photo.
		mCaptureStart = 0;
	}

	private int mDemoStage = -1; // current demo stage, -1 when not started
	private final int mDemoStageCount = Application.get().getResources().getInteger(R.integer.demoStageCount);
	@Override
	public void capture() {
		// l keeps this call's start time, so a delayed runnable can tell whether a later capture
		// call replaced it.
		final long l = mCaptureStart = System.currentTimeMillis();

		mVideoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (mCaptureStart == 0) {
					// abort
					return;
				}

				long dt = System.currentTimeMillis() - mCaptureStart;
				// Example: capture at t=0 and again at t=100; the first runnable runs at 650 with
				// dt=550 and does nothing, and the second runs at 750 with dt=650. If the second
				// call was at t=40, the first sees dt=610 but l differs, so it returns.
				if (dt >= 600) {
					if (l != mCaptureStart) {
						return; // different capture
					}

					mTookPhoto = true;

					// The photo asset shares the video's path with the extension swapped, so every
					// demo video needs a JPEG beside it in the assets.
					final String jpgPath = mVideoPath.replace(".mp4", ".jpg");

					// Copy the matching photo from the assets
					final File photoFile = Library.newPhotoFile(demoAlbumFile);
					try (InputStream input = mActivity.getAssets().open(jpgPath)) {
						// Bytes go to a temp file first, and atomicCopyFile then moves them into
						// the album. A failed copy is only logged and the flow goes on.
						final File tempFile = File.createTempFile(new File(jpgPath).getName() + "_", ".tmp");

						try (OutputStream output = new FileOutputStream(tempFile)) {
							// Transfer bytes from in to out
							final byte[] buf = new byte[1024];
							int len;
							while ((len = input.read(buf)) > 0) {
								output.write(buf, 0, len);
							}
						}

						if (!FileUtils.atomicCopyFile(tempFile, photoFile)) {
							Log.e(TAG, "Unable to save picture to : " + photoFile);
						}

						// The temp file is removed once the copy is done.
						tempFile.delete();
					} catch (Exception e) {
						Log.e(TAG, "Unable to take demo photo.", e);
						// Clearing the flag lets prepareCapture accept another try while the video
						// keeps playing.
						mTookPhoto = false;
						return;
					}

					mVideoView.pause();
					// With the position reset, the next prepared video starts from the beginning
					// and briefly pauses on its first frame.
					mSeekTo = 0;

					mVideoView.postDelayed(new Runnable() {
						@Override
						public void run() {

							// The completion runnable sends a local broadcast, seen only by
							// receivers in this process.
							mFragment.onPictureTaken(photoFile, new Runnable() {
								@Override
								public void run() {
									LocalBroadcastManager.getInstance(Application.get()).
											sendBroadcast(new Intent("CameraXActivity.CameraDone"));
								}
							}, /*useTempFile*/ true);

							// Detection runs on its own thread for this single shot, with the
							// negative and single-shot flags read from resources.
							new Thread(new Runnable() {
								@Override
								public void run() {
									boolean isNegative = Application.get().getResources().getBoolean(R.bool.shootingNegative);
									boolean justOne = Application.get().getResources().getBoolean(R.bool.shootingJustOne);
									Album.runDetectionForShots(Application.get(),
											Collections.singletonList(photoFile.getAbsolutePath()),
											isNegative, justOne, null);
								}
							}).start();
						}
					}, 400);
				}
			}
		}, 650);

		// Logged on every call, even when the delayed capture later aborts; the stage number is
		// 1-based.
		EventLogger.logEvent("ONBOARD_TAKE_PHOTO_STAGE_" + (mDemoStage + 1));
	}

	private VideoView mVideoView;

	@Override
	public View createPreviewView() {
		mVideoView = new VideoView(getActivity());

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				if (Build.VERSION.SDK_INT >= 26) {
					// Playback loops from 3000 ms, the point after which prepareCapture allows a
					// shot. Seek-mode flags exist only from API 26.
					mp.seekTo(3000, MediaPlayer.SEEK_NEXT_SYNC | MediaPlayer.SEEK_CLOSEST_SYNC);
				} else {
					mVideoView.seekTo(3000);
				}
				mp.start();
			}
		});

		// The prepared listener resumes from mSeekTo, which onPause saves.
		mVideoView.setOnPreparedListener(mVideoPreparedListener);

		return mVideoView;
	}

	@Override
	public QuadPostProcessor getPostProcessor() {
		return null;
	}

	@Override
	public boolean isDemoMode() {
		return true;
	}

	public boolean isFancyAnimRunning() {
		return mFragment.mCameraFancyAnimationView != null && mFragment.mCameraFancyAnimationView.isAnimRunning();
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Empty container for the camera fragment
		final FrameLayout r = new FrameLayout(mActivity);
		// The generated id lets onViewCreated add the child fragment into this container.
		r.setId(View.generateViewId());
		return r;
	}

	private int mSeekTo;

	@Override
	public void onPause() {
		super.onPause();

		// Saves the playback position so onPrepared can resume from it.
		mSeekTo = mVideoView.getCurrentPosition();
	}

	@Override
	public void onStart() {
		super.onStart();

		mFragment.onStart();
		playVideo();
	}

	@Override
	public void onStop() {
		super.onStop();

		mFragment.closeFancyAnim();
		mFragment.onStop();
		// Clearing the flag lets a user who comes back take the demo photo again.
		mTookPhoto = false;
	}

	@Override
	public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
		// commitNow attaches the child right away, before onStart calls into it.
		getChildFragmentManager().beginTransaction().add(view.getId(), mFragment).commitNow();
	}

	final private MediaPlayer.OnPreparedListener mVideoPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(final MediaPlayer player) {
			player.seekTo(mSeekTo);
			player.start();

			// For a fresh video the player runs 100 ms and then pauses, leaving the first frame
			// shown. pause throws IllegalStateException if the player is no longer in a playable
			// state.
			if (mSeekTo == 0) {
				mVideoView.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							player.pause();
						} catch (IllegalStateException e) {
							Log.w(TAG, "Can't pause media player " + e.getMessage());
						}
					}
				}, 100);
			}
		}
	};

	public void	playVideo() {
		mVideoView.start();
		// The 3000 ms delay matches the position prepareCapture requires, so the hint appears when
		// a shot becomes possible.
		mVideoView.postDelayed(new Runnable() {
			@Override
			public void run() {
				mFragment.animateShutterHint(true);
			}
		}, 3000);
	}

	@Override
	public boolean prepareCapture() {
		if (!mVideoView.isPlaying()) {
			return false;
		}

		if (mTookPhoto) {
			return false;
		}

		// Example: at 2500 ms this returns false, and at 3200 ms, still playing with no photo
		// taken, it returns true.
		return mVideoView.getCurrentPosition() > 3000;
	}

	private String mVideoPath;
	private boolean mTookPhoto = false;

	public void prepareVideo(@NonNull String rawAssetPath) {
		mSeekTo = 0;
		mVideoPath = rawAssetPath;
		final String videoPath = FileUtils.pathForAsset(rawAssetPath, mActivity);
		mFragment.animateShutterHint(false);
		mTookPhoto = false;

		// When the asset can't be resolved, the state is still reset but the video view keeps its
		// old source.
		if (videoPath == null)
			return;

		mVideoView.setVideoURI(Uri.parse("file://" + videoPath));
	}

	/**
	 * Resets only the demo state; the video view and its playback are left as they are.
	 */
	public void reset() {
		mDemoStage = -1;
		mTookPhoto = false;
		mCaptureStart = 0;
		mSeekTo = 0;
	}

	@Override
	public void setupBottomBarLeftBtn(ViewGroup leftBar) {

	}

	private Label mDemoStageLabel;
	@Override
	public void setupToolbar(Toolbar toolbar) {
		// setDemoStage updates this label only after this method has created it.
		mDemoStageLabel = new Label(getActivity());
		mDemoStageLabel.setStyle(StyleGuide.Style.H5);
		mDemoStageLabel.setColor(StyleGuide.COLOR.PRIMARY);
		mDemoStageLabel.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
			}
		});
		toolbar.setCenterView(mDemoStageLabel);
	}

	public void setDemoStage(int demoStage) {
		mDemoStage = demoStage;

		// Example: stage 0 of 3 shows "Demo - part 1/3", while stage 3 of 3, or a count of 1,
		// hides the label.
		if (mDemoStageCount > 1 && mDemoStage < mDemoStageCount && mDemoStageLabel != null) {
			mDemoStageLabel.setVisibility(View.VISIBLE);
			mDemoStageLabel.setText(StringsLocalizer.localize("Demo - part %d/%d", mDemoStage + 1, mDemoStageCount));
		} else if (mDemoStageLabel != null) {
			mDemoStageLabel.setVisibility(View.INVISIBLE);
		}

		// The animation view belongs to the child fragment and may not exist yet.
		if (mFragment.mCameraFancyAnimationView != null) {
			mFragment.mCameraFancyAnimationView.setDemoStage(demoStage);
		}
	}

	public void stopVideo() {
		mVideoView.stopPlayback();
	}

	/**
	 * Zero means no capture is pending; otherwise it holds the capture's start time in
	 * milliseconds.
	 */
	private long mCaptureStart;
}
