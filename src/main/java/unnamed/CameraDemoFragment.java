package unnamed;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordanor.Core.AlgoUtils;
import com.dordanor.colorize.ColorizeMainActivity;
import com.dordanor.colorize.R;

/**
 * The camera in demo mode: instead of a preview it plays the mode's demo video. Once the video is
 * prepared the shutter is live; a tap "takes" the photo, tells the controller's listener and
 * broadcasts "CameraUtils.CameraDone".
 */
public final class CameraDemoFragment extends Fragment {
    public final ColorizeMainActivity activity;
    public final AlgoUtils.PROCESS_MODE processMode;
    public final Controller controller = new Controller();
    public VideoView videoView;
    /**
     * 0 before the video plays, 1 while it plays.
     */
    public int playbackState;
    /**
     * Where playback resumes; -1 starts over.
     */
    public int position = -1;
    public boolean videoPrepared;
    public long lastTimestamp;

    /**
     * The shutter of the demo camera: live only while active; a tap runs the listener.
     */
    public static final class Controller {
        public Runnable listener;
        public boolean active;
        public ImageView shutter;

        public void setActive(boolean active) {
            this.active = active;
            if (shutter != null) {
                shutter.setAlpha(active ? 1f : 0.5f);
            }
        }
    }

    public CameraDemoFragment(ColorizeMainActivity activity, AlgoUtils.PROCESS_MODE processMode) {
        this.activity = activity;
        this.processMode = processMode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(inflater.getContext());
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer player) {
                videoPrepared = true;
                playbackState = 1;
                lastTimestamp = System.currentTimeMillis();
                if (position > 0) {
                    player.seekTo(position);
                }
                player.start();
                controller.setActive(true);
            }
        });
        ImageView shutter = new ImageView(inflater.getContext());
        shutter.setImageResource(R.drawable.sharpy_circle);
        int size = Math.round(UiUtils.dipToPx(72f, inflater.getContext()));
        FrameLayout.LayoutParams shutterParams = new FrameLayout.LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shutterParams.bottomMargin = size / 2;
        root.addView(shutter, shutterParams);
        controller.shutter = shutter;
        controller.setActive(false);
        shutter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                capture();
            }
        });
        return root;
    }

    /**
     * A tap on a live shutter: the video stops where it is and the demo shot counts as taken.
     */
    public final void capture() {
        if (!controller.active) {
            return;
        }
        controller.setActive(false);
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
        if (controller.listener != null) {
            controller.listener.run();
        }
        LocalBroadcastManager.getInstance(BaseApplication.instance).sendBroadcast(new Intent("CameraUtils.CameraDone"));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && videoView.isPlaying()) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null && videoPrepared) {
            videoView.start();
        }
    }

    /**
     * Stops the video for good.
     */
    public final void release() {
        controller.setActive(false);
        if (videoView != null) {
            videoView.stopPlayback();
        }
    }
}
