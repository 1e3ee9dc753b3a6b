package unnamed;

import android.media.MediaPlayer;

/**
 * Starts a prepared video; kind 1 (a popup's video) plays it in a loop without sound.
 */
public final class PreparedListener implements MediaPlayer.OnPreparedListener {
    public final int kind;

    public PreparedListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onPrepared(MediaPlayer player) {
        if (this.kind == 1) {
            player.setLooping(true);
            player.setVolume(0f, 0f);
        }
        player.start();
    }
}
