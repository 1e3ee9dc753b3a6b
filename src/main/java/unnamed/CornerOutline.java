/*
 * Gives a view a rounded-rectangle outline over its full bounds, with the corner radius chosen by
 * kind.
 */
package unnamed;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.dordanor.colorize.R;

/**
 * Rounded outlines: kind 4 a pill (the side menu's profile header), 5 a top card's icon, 6 an
 * album, 7 any view rounded by UiUtils.applyRoundedClip.
 */
public final class CornerOutline extends ViewOutlineProvider {
    public final int kind;

    public CornerOutline(int kind) {
        this.kind = kind;
    }

    @Override
    public final void getOutline(View view, Outline outline) {
        float radius;
        switch (this.kind) {
            case 4:
                // Half the height rounds the short ends fully; for example, a view 48 px tall gets
                // a 24 px radius.
                radius = view.getHeight() / 2f;
                break;
            case 5:
                radius = view.getResources().getDimension(R.dimen.topcard_corner_radius);
                break;
            case 6:
                radius = view.getResources().getDimension(R.dimen.album_corner_radius);
                break;
            // Any kind other than 4, 5 or 6, not only 7, gets the small corner radius.
            default:
                radius = view.getResources().getDimension(R.dimen.corner_radius_small);
                break;
        }
        // Width and height are read on each call, so the outline follows the view's size at that
        // time.
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
