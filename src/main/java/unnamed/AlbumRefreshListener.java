/*
 * Animation update listener that asks an album view to lay itself out again on every animated
 * frame, so size or position changes driven by the animator show up while the value moves,
 * whatever action it was built with.
 */
package unnamed;

import android.animation.ValueAnimator;

import com.dordanor.Album.AlbumView;

public final class AlbumRefreshListener implements ValueAnimator.AnimatorUpdateListener {
    public final int action;
    public final AlbumView view;

    public AlbumRefreshListener(AlbumView albumView, int action) {
        this.action = action;
        this.view = albumView;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator valueAnimator) {
        switch (this.action) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            default:
                this.view.requestLayout();
                return;
        }
    }
}
