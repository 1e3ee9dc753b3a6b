/*
 * Loops playback: when a player finishes, it seeks to the frame closest to 3000 ms and starts
 * again.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlaybackRestartListener implements MediaPlayer.OnCompletionListener {
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        mediaPlayer.seekTo(3000, MediaPlayer.SEEK_CLOSEST);
        mediaPlayer.start();
    }
}
