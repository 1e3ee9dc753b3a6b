/*
 * Holds a view plus mutable top and left layout positions, offsets and temporary offsets, with no
 * behavior of its own.
 */
package unnamed;

import android.view.View;

public final class ViewOffsetState {
    public int tempTopBottomOffset;
    public int offsetTop;
    public int tempLeftRightOffset;
    public int offsetLeft;
    public int layoutTop;
    public int layoutLeft;
    public final View view;

    public ViewOffsetState(View view) {
        this.view = view;
    }
}
