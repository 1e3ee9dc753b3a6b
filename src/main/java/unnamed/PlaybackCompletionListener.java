package unnamed;

import android.media.MediaPlayer;

import com.dordanor.Album.VoiceRecordingView;

/**
 * Ends a voice caption's playback when the file has played to its end.
 */
public final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {
    public final VoiceRecordingView view;

    public PlaybackCompletionListener(VoiceRecordingView view) {
        this.view = view;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        view.stopRecording();
    }
}
