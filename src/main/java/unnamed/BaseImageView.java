package unnamed;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A cell of a GridView. The grid keeps the cell's index and view type on it so it can recycle it.
 */
public abstract class BaseImageView extends ViewGroup {
    public int index = -1;
    public int viewType;

    public BaseImageView(Context context) {
        super(context);
    }

    public static void setIndex(BaseImageView view, int index) {
        view.index = index;
    }

    public static int getViewType(BaseImageView view) {
        return view.viewType;
    }

    public static void setViewType(BaseImageView view, int viewType) {
        view.viewType = viewType;
    }

    /**
     * The grid index this cell shows; -1 while recycled.
     */
    public int getPosition() {
        return index;
    }

    /**
     * Shows the cell's place in a drag selection; cells without a badge ignore it.
     */
    public void setPosition(int position) {
    }

    /**
     * Clears the cell before it is reused for another item.
     */
    public void reset() {
    }
}
