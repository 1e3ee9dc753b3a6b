package unnamed;

import android.view.ViewGroup;

import com.dordanor.Views.GridView;

/**
 * Supplies the cells of a GridView.
 */
public abstract class ItemAdapter {
    public abstract int getCount(GridView grid);

    public abstract int getItemViewType(int index);

    /**
     * The cell for index, reusing convertView (null or a recycled cell of the same view type).
     */
    public abstract BaseImageView getView(GridView grid, int index, BaseImageView convertView, ViewGroup parent);

    /**
     * Items loaded ahead of the visible range.
     */
    public int getPreloadCount() {
        return 0;
    }
}
