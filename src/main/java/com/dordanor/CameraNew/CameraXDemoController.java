/*
 * Runs a scripted camera demo. An asset video plays in a VideoView that CameraXFragment uses as
 * its preview, and a "capture" copies a matching JPEG asset into a cache album instead of taking a
 * real photo. Call prepareVideo before playVideo or capture, because the photo's asset name comes
 * from mVideoPath. A capture is delayed and can be aborted. Once the photo is saved, the fragment
 * is notified, a local broadcast signals completion, and shot detection runs on a background
 * thread.
 */
package com.dordanor.CameraNew;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Application;
import com.dordanor.BaseActivity;
import com.dordanor.Camera.QuadPostProcessor;
import unnamed.EventLogger;
import com.dordanor.Content.Album;
import com.dordanor.Content.Library;
import com.dordanor.Controller;
import com.dordanor.Core.FileUtils;
import com.dordanor.Utilities.StringsLocalizer;
import com.dordanor.Views.Label;
import com.dordanor.Views.StyleGuide;
import com.dordanor.Views.Toolbar;
import com.dordanor.UIUtils;
import com.dordanor.base.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;

public class CameraXDemoController extends Controller implements CameraXFragment.CameraXFragmentContainer {
    private final int mDemoStageCount;
    private final File demoAlbumFile;
    /**
     * Stays -1 until setDemoStage is called, so a capture logged before that reports stage suffix
     * 0.
     */
    private int mDemoStage = -1;
    /**
     * Time of the latest capture request; 0 means the pending capture was aborted.
     */
    private long mCaptureStart;
    /**
     * Blocks further captures for the current video until prepareVideo resets it or saving the
     * photo fails.
     */
    private boolean mTookPhoto;
    /**
     * Playback position that the prepared listener seeks to; onPause sets it, and a fresh video or
     * a taken photo resets it to 0.
     */
    private int mSeekTo;
    private Label mDemoStageLabel;
    private VideoView mVideoView;
    private final CameraXFragment mFragment;
    private String mVideoPath;

    public CameraXDemoController(BaseActivity activity) {
        super(activity);
        mFragment = new CameraXFragment(this);
        demoAlbumFile = new File(activity.getCacheDir().getAbsolutePath() + "/album_demo/");
        // A failure here is only logged and construction carries on.
        if (!demoAlbumFile.exists() && !demoAlbumFile.mkdirs()) {
            Log.w(getClass().getSimpleName(), "Unable to create demo album directory");
        }

        mDemoStageCount = Application.get().getResources().getInteger(R.integer.demoStageCount);
    }

    @Override
    public View createPreviewView() {
        mVideoView = new VideoView(getActivity());
        // When the video ends, playback restarts at 3000 ms rather than 0, so the opening part
        // plays only once. On API 26+ SEEK_CLOSEST lands on the exact frame; older versions fall
        // back to VideoView.seekTo.
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mediaPlayer.seekTo(3000, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mVideoView.seekTo(3000);
                }
                mediaPlayer.start();
            }
        });
        mVideoView.setOnPreparedListener(mVideoPreparedListener);
        return mVideoView;
    }

    @Override
    protected View createView() {
        CameraXFragment fragment = mFragment;
        View fragmentView = fragment.onCreateView(LayoutInflater.from(getActivity()), null, null);
        // Padding keeps the camera UI clear of the status bar and the navigation bar.
        fragmentView.setPadding(0, UIUtils.getStatusBarHeight(), 0, UIUtils.getNavBarHeight(getActivity()));
        return fragmentView;
    }

    @Override
    public void setupToolbar(Toolbar toolbar) {
        mDemoStageLabel = new Label(getActivity());
        mDemoStageLabel.setStyle(StyleGuide.Style.H5);
        mDemoStageLabel.setColor(StyleGuide.COLOR.PRIMARY);
        toolbar.setCenterView(mDemoStageLabel);
    }

    @Override
    public void setupBottomBarLeftBtn(ViewGroup bottomBar) {
    }

    public void setDemoStage(int stage) {
        mDemoStage = stage;
        // mDemoStage is stored whatever the range. The label shows only with more than one stage
        // and an in-range stage, e.g. count 3 and stage 1 gives "Demo - part 2/3", while stage 3
        // hides the label.
        if (mDemoStageCount > 1 && stage < mDemoStageCount) {
            mDemoStage = stage;

            if (mDemoStageLabel != null) {
                mDemoStageLabel.setVisibility(View.VISIBLE);
                mDemoStageLabel.setText(StringsLocalizer.localize("Demo - part %d/%d", mDemoStage + 1, mDemoStageCount));
            }
        } else {
            if (mDemoStageLabel != null) {
                mDemoStageLabel.setVisibility(View.INVISIBLE);
            }
        }

        // The animation view gets the raw stage even when the label is hidden.
        if (mFragment.mCameraFancyAnimationView != null) {
            mFragment.mCameraFancyAnimationView.setDemoStage(stage);
        }
    }

    @Override
    public boolean isDemoMode() {
        return true;
    }

    public boolean isFancyAnimRunning() {
        return mFragment.mCameraFancyAnimationView != null && mFragment.mCameraFancyAnimationView.isAnimRunning();
    }

    @Override
    public boolean prepareCapture() {
        // A capture is allowed only while the video plays, before a photo exists for this video,
        // and after 3000 ms. That is the same mark where playVideo shows the shutter hint and
        // where looping restarts.
        if (!mVideoView.isPlaying()) {
            return false;
        }
        if (mTookPhoto) {
            return false;
        }
        return mVideoView.getCurrentPosition() > 3000;
    }

    @Override
    public void capture() {
        // After 650 ms the runnable goes on only if the capture was not aborted (0), at least 600
        // ms have passed, and no newer capture replaced the timestamp. For example, a capture at
        // t=0 checked at about 650 passes, since 650 >= 600.
        mCaptureStart = System.currentTimeMillis();
        final long captureStart = mCaptureStart;
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCaptureStart == 0) {
                    return;
                }

                if (System.currentTimeMillis() - mCaptureStart < 600) {
                    return;
                }

                // A newer capture was started in the meantime
                if (captureStart != mCaptureStart) {
                    return;
                }

                // Set before the copy so prepareCapture rejects repeated taps; it is reset if the
                // copy throws.
                mTookPhoto = true;
                // The photo asset sits next to the video, e.g. "demo/stage1.mp4" becomes
                // "demo/stage1.jpg".
                String pathStr = mVideoPath.replace(".mp4", ".jpg");
                final File picFile = Library.newPhotoFile(demoAlbumFile);
                try {
                    // The asset is streamed into a temp file in 1 KB chunks, then moved into the
                    // album with atomicCopyFile.
                    File tmpFile = File.createTempFile(new File(pathStr).getName() + "_", ".tmp");
                    try {
                        try (InputStream is = getActivity().getAssets().open(pathStr);
                             OutputStream os = new FileOutputStream(tmpFile)) {
                            byte[] buf = new byte[1024];
                            int length;
                            while ((length = is.read(buf)) > 0) {
                                os.write(buf, 0, length);
                            }
                        }
                        // A failed copy is only logged; the flow still goes on to notify the
                        // fragment with picFile.
                        if (!FileUtils.atomicCopyFile(tmpFile, picFile)) {
                            Log.e("CameraXDemoController", "Unable to save picture to : " + picFile);
                        }
                    } finally {
                        // The temp file is removed once the copy is done.
                        tmpFile.delete();
                    }
                } catch (Exception e) {
                    Log.e("CameraXDemoController", "Unable to take demo photo.", e);
                    mTookPhoto = false;
                    return;
                }
                // Pauses on the captured moment and clears mSeekTo, so the next re-prepare starts
                // from the beginning.
                mVideoView.pause();
                mSeekTo = 0;
                // After 400 ms the fragment shows the picture, and its completion callback
                // broadcasts "CameraXActivity.CameraDone". Detection then runs off the main thread
                // using the negative and justOne resource flags.
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        CameraXDemoController.this.mFragment.onPictureTaken(picFile, new Runnable() {
                            @Override
                            public void run() {
                                LocalBroadcastManager.getInstance(Application.get()).sendBroadcast(new Intent("CameraXActivity.CameraDone"));
                            }
                        }, true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                boolean negative = Application.get().getResources().getBoolean(R.bool.shootingNegative);
                                boolean justOne = Application.get().getResources().getBoolean(R.bool.shootingJustOne);
                                Album.runDetectionForShots(Application.get(), Collections.singletonList(picFile.getAbsolutePath()), negative, justOne, null);
                            }
                        }).start();
                    }
                }, 400);
            }
        }, 650);

        // Logged right away on every capture call, even if the delayed runnable later returns
        // early.
        EventLogger.logEvent("ONBOARD_TAKE_PHOTO_STAGE_" + (mDemoStage + 1));
    }

    @Override
    public void abortCapture() {
        // Zeroing the timestamp makes the pending capture runnable return without saving.
        mCaptureStart = 0;
    }

    public void prepareVideo(String assetName) {
        // Resets per-video state and hides the shutter hint. If the asset path cannot be resolved,
        // it returns with mVideoPath already updated but the old video left in the view.
        mSeekTo = 0;
        mVideoPath = assetName;
        String path = FileUtils.pathForAsset(assetName, getActivity());
        mFragment.animateShutterHint(false);
        mTookPhoto = false;

        if (path == null) {
            return;
        }

        // Setting the URI starts preparation, which mVideoPreparedListener handles.
        mVideoView.setVideoURI(Uri.parse("file://" + path));
    }

    public void playVideo() {
        mVideoView.start();
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Shows the shutter hint at the same 3000 ms mark that prepareCapture requires.
                mFragment.animateShutterHint(true);
            }
        }, 3000);

    }

    @Override
    public QuadPostProcessor getPostProcessor() {
        return null;
    }

    public void stopVideo() {
        mVideoView.stopPlayback();
    }

    @Override
    public void willAppear() {
        super.willAppear();
        // The fragment's start and stop follow this controller's visibility.
        mFragment.onStart();
    }

    @Override
    public void willDisappear() {
        super.willDisappear();
        mFragment.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Remembers the position so the next onPrepared resumes from it.
        mSeekTo = mVideoView.getCurrentPosition();
    }

    /**
     * Seeks to mSeekTo and starts playback. When starting from 0, it pauses after 100 ms so the
     * first frame is shown and held until playVideo starts it. The IllegalStateException is caught
     * in case the player is no longer usable when the pause runs.
     */
    private final MediaPlayer.OnPreparedListener mVideoPreparedListener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(final MediaPlayer mp) {
            mp.seekTo(mSeekTo);
            mp.start();
            // Starting from the beginning: show the first frame, then hold
            if (mSeekTo == 0) {
                mVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mp.pause();
                        }
                        catch (IllegalStateException e) {
                            Log.w("CameraXDemoController", "Can't pause media player " + e.getMessage());
                        }
                    }
                }, 100);
            }
        }
    };
}
