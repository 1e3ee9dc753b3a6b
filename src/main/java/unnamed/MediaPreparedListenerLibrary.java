package unnamed;

// The media-player kind of MediaPreparedListener whose caller and class are lost (0: PlaybackFragment
// resuming a playback); MediaPreparedListener keeps the onboarding video (1). Left out of the build.

import android.media.MediaPlayer;
import android.view.View;

final class MediaPreparedListenerLibrary {
    public final void run() {
        switch (this.kind) {
            case 0: {
                final PlaybackFragment playbackFragment = (PlaybackFragment) this.owner;
                // Resumes from the saved position. The delayed task is posted 100 ms later only
                // when starting from 0.
                mediaPlayer.seekTo(playbackFragment.resumePosition);
                mediaPlayer.start();
                if (playbackFragment.resumePosition == 0) {
                    playbackFragment.scheduler.postDelayed(new DelayedTask(1, mediaPlayer), 100L);
                }
                return;
            }
        }
    }
}
