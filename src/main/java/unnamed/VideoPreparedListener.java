package unnamed;

import android.media.MediaPlayer;

/**
 * Plays a FormLayout video in a loop once it is prepared (kind 0, the one kind its caller uses).
 */
public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;

    public VideoPreparedListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        player.setLooping(true);
        player.start();
    }
}
