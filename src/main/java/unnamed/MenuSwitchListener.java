package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.dordanor.Album.AlbumView;

/**
 * Ends the slide-out of an album's menus (SwitchingAnimatorListener's kinds 0 and 1, moved here):
 * 0 removes the action grid from its container, 1 the bottom bar from the album view; the view
 * forgets each only if it is still the current one.
 */
public final class MenuSwitchListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object payload;
    public final Object target;

    public MenuSwitchListener(int kind, Object target, Object payload) {
        this.kind = kind;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (kind) {
            case 0:
                ((AlbumView) target).bottomMenuContainer.removeView((ActionGridLayout) payload);
                // Clear the field only if the removed grid is still the current one, so a newer
                // grid stays referenced.
                if (((ActionGridLayout) payload).equals(((AlbumView) target).actionMenu)) {
                    ((AlbumView) target).actionMenu = null;
                }
                break;
            default:
                ((AlbumView) target).removeView((BottomBarView) payload);
                // Same check for the bottom bar.
                if (((BottomBarView) payload).equals(((AlbumView) target).secondaryMenu)) {
                    ((AlbumView) target).secondaryMenu = null;
                }
        }
    }
}
