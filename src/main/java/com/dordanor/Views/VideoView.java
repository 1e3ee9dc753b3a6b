/*
 * Stacks a preview image under an ExoPlayer PlayerView, both filling the view. The player view is
 * added after the preview, so it draws on top. setup builds and prepares a player for a URI,
 * looping if asked, while the player view stays at alpha 0. On the first ready-and-playing state
 * the player view fades in after mStartDelay, then the preview is hidden and the start runnable
 * runs. pause and resume toggle playWhenReady, and the end runnable fires on STATE_ENDED. teardown
 * releases the player and restores the hidden player and visible preview, and seekTo and teardown
 * both assume setup has already created a player.
 */
package com.dordanor.Views;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import unnamed.BaseApplication;
import com.dordanor.base.R;

public class VideoView extends ViewGroup {
    private Runnable mEndRunnable;
    /**
     * Set by the listener once playback is ready and wanted, and cleared by pause and teardown.
     * setStartRunnable reads it to decide whether to run a new runnable right away.
     */
    private boolean mIsPlaying;
    private DrawableView mPreviewView;
    private PlayerView mPlayerView;
    private SimpleExoPlayer mPlayer;
    /**
     * Milliseconds to wait before both the fade-in and the preview hiding.
     */
    private long mStartDelay = 0;
    private Runnable mStartRunnable;

    public VideoView(Context context) {
        this(context, null);
    }

    public VideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mPreviewView = new DrawableView(context);
        addView(mPreviewView);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflates the layout straight into this view, after the preview, so the player view draws
        // above it.
        inflater.inflate(R.layout.video_view, this);

        mPlayerView = (PlayerView) findViewById(R.id.video_view);
        mPlayerView.setUseController(false);
        mPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIXED_WIDTH);
        // Alpha 0 marks the player as not yet shown. The listener and teardown both depend on
        // this.
        mPlayerView.setAlpha(0);
    }

    public DrawableView getPreviewView() {
        return mPreviewView;
    }

    public long getStartDelay() {
        return mStartDelay;
    }

    public Runnable getStartRunnable() {
        return mStartRunnable;
    }

    public boolean isPlaying() {
        if(mPlayer == null) {
            return false;
        }

        // Reports the requested state, not mIsPlaying, so it is true right after resume even while
        // the player is still buffering.
        return mPlayer.getPlayWhenReady();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = getWidth();
        int height = getHeight();

        mPlayerView.layout(0, 0, width, height);
        mPreviewView.layout(0, 0, width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default ViewGroup measuring sets this view's size, and both children are then forced
        // to exactly that size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);

        mPlayerView.measure(width, height);
        mPreviewView.measure(width, height);
    }

    public void pause() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(false);
        }

        // resume does not set this back. The listener sets it once playback is ready again.
        mIsPlaying = false;
    }

    public void resume() {
        if (mPlayer != null) {
            mPlayer.setPlayWhenReady(true);
            // If the player is already ready, the fade happens here. Otherwise the listener
            // handles it once the player becomes ready.
            if (mPlayer.getPlaybackState() == Player.STATE_READY) {
                mPlayerView.animate().alpha(1);
            }
        }
    }

    public void seekTo(long ms) {
        mPlayer.seekTo(ms);
    }

    public void setEndRunnable(Runnable endRunnable) {
        mEndRunnable = endRunnable;
    }

    public void setResizeMode(int resizeMode) {
        mPlayerView.setResizeMode(resizeMode);
    }

    public void setStartDelay(long startDelay) {
        mStartDelay = startDelay;
    }

    public void setStartRunnable(Runnable startRunnable) {
        Runnable oldRunnable = mStartRunnable;
        // A new runnable set while playback is already on runs at once, so registering it late
        // does not miss the start.
        if (oldRunnable != startRunnable) {
            mStartRunnable = startRunnable;
            if (mIsPlaying && mStartRunnable != null) {
                mStartRunnable.run();
            }
        }
    }

    public void setup(Uri uri, boolean looping) {
        DefaultDataSourceFactory mDataSourceFactory;
        DefaultExtractorsFactory mExtractorsFactory;
        DefaultTrackSelector mTrackSelector;
        DefaultLoadControl mLoadControl;
        BaseMediaSource mMediaSource;

        AdaptiveTrackSelection.Factory mTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
        mTrackSelector = new DefaultTrackSelector(mTrackSelectionFactory);
        mLoadControl = new DefaultLoadControl();

        // A second setup releases the previous player first, which also resets the alpha and shows
        // the preview again.
        if(mPlayer != null) {
            teardown();
        }

        mPlayer = new SimpleExoPlayer.Builder(getContext())
                .setTrackSelector(mTrackSelector)
                .setLoadControl(mLoadControl)
                .build();

        mPlayer.addListener(new Player.EventListener() {
            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Alpha 0 marks "not yet shown". Teardown sets alpha back to 0, so the fade, the
                // preview hiding and the start runnable happen on the first ready-and-playing
                // state of each setup only.
                if(playbackState == Player.STATE_READY && mPlayer.getPlayWhenReady() && mPlayerView.getAlpha() == 0) {
                    mIsPlaying = true;
                    // Captured so the delayed task can tell if teardown or another setup replaced
                    // the player in the meantime, and then do nothing.
                    final SimpleExoPlayer player = mPlayer;
                    mPlayerView.animate().alpha(1).setStartDelay(mStartDelay);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (player != mPlayer) {
                                return;
                            }
                            mPreviewView.setVisibility(GONE);
                            if (mStartRunnable != null) {
                                mStartRunnable.run();
                            }
                        }
                    }, mStartDelay);
                } else if (playbackState == Player.STATE_READY && mPlayer.getPlayWhenReady()) {
                    mIsPlaying = true;
                }

                // Runs on every notification that reports the ended state, not just once.
                if (playbackState == Player.STATE_ENDED && mEndRunnable != null) {
                    mEndRunnable.run();
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }
        });
        mPlayerView.setPlayer(mPlayer);

        // The HTTP user agent is built from the application's label.
        mDataSourceFactory = new DefaultDataSourceFactory(getContext(), Util.getUserAgent(getContext(), BaseApplication.instance.getAppLabel()));
        mExtractorsFactory = new DefaultExtractorsFactory();

        mMediaSource = new ProgressiveMediaSource.Factory(mDataSourceFactory, mExtractorsFactory).createMediaSource(MediaItem.fromUri(uri));
		// Wrapping the source makes it repeat when it reaches its end.
		if(looping == true) {
			mMediaSource = new LoopingMediaSource(mMediaSource);
		}
        // playWhenReady is not set here, so with ExoPlayer's default of false playback waits for
        // resume().
        mPlayer.prepare(mMediaSource);
    }

    public void teardown() {
        // Needs a player from setup, because mPlayer is not checked for null.
        mPlayer.stop();
        mPlayer.release();
        mPlayerView.setPlayer(null);
        mPlayer = null;
        mIsPlaying = false;
        // Cancels any fade in progress, so it cannot raise the alpha again after the reset below.
        mPlayerView.animate().cancel();
        mPlayerView.setAlpha(0);
        mPreviewView.setVisibility(VISIBLE);
    }
}
