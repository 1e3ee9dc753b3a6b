package unnamed;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing between list items, by kind: 0 a grid, space on every side; otherwise a horizontal
 * list, space after each item.
 */
public final class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    public final int space;
    public final int kind;

    public SpaceItemDecoration(int space, int kind) {
        this.space = space;
        this.kind = kind;
    }

    @Override
    public final void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (kind == 0) {
            outRect.set(space, space, space, space);
        } else {
            outRect.set(0, 0, space, 0);
        }
    }
}
