package unnamed;

import android.graphics.BitmapFactory;
import android.view.ViewGroup;

import com.dordanor.Views.GridView;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of a SavePhotosDialog's grid: one a photo (QuadRecord) with its small thumbnail; tapping
 * one selects it.
 */
public final class PhotoGridAdapter extends ItemAdapter {
    public final SavePhotosDialog dialog;
    public final ArrayList items;

    public PhotoGridAdapter(SavePhotosDialog dialog, ArrayList items) {
        this.dialog = dialog;
        this.items = items;
    }

    @Override
    public final int getCount(GridView grid) {
        return items.size();
    }

    @Override
    public final int getItemViewType(int index) {
        return 0;
    }

    @Override
    public final BaseImageView getView(GridView grid, int index, BaseImageView convertView, ViewGroup parent) {
        SelectableItemView cell = convertView instanceof SelectableItemView ? (SelectableItemView) convertView : new SelectableItemView(parent.getContext());
        cell.reset();
        QuadRecord photo = (QuadRecord) items.get(index);
        String thumb = photo.getThumbPath();
        cell.setImage(new ImageHolder(BitmapFactory.decodeFile(thumb), thumb), false);
        cell.setSelectionMode(true);
        cell.setSelected(grid.selectedIndexes.contains(Integer.valueOf(index)));
        cell.setOnClickListener(dialog.clickListener);
        return cell;
    }

    /**
     * Moves the items at indexes (ascending) together to toIndex, counted in the list without them.
     * For example [2, 5] to 0 puts the third and sixth photo first.
     */
    public final void moveItems(int toIndex, List indexes) {
        List moved = new ArrayList(indexes.size());
        int removed = 0;
        for (Object index : indexes) {
            moved.add(items.remove(((Integer) index).intValue() - removed));
            removed++;
        }
        items.addAll(toIndex, moved);
    }
}
