package unnamed;

import android.media.MediaPlayer;
import android.view.View;

/**
 * A top card's video that can't play: the card shows its icon again instead, on the card's
 * background colour.
 */
public final class VideoErrorListener implements MediaPlayer.OnErrorListener {
    public final TopCardView card;
    public final String path;
    public final int color;

    public VideoErrorListener(TopCardView card, String path, int color) {
        this.card = card;
        this.path = path;
        this.color = color;
    }

    @Override
    public final boolean onError(MediaPlayer player, int what, int extra) {
        card.videoView.setVisibility(View.INVISIBLE);
        card.icon.setBackgroundColor(color);
        card.icon.setVisibility(View.VISIBLE);
        return true;
    }
}
