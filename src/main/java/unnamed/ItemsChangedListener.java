package unnamed;

import androidx.activity.result.ActivityResultLauncher;

import java.util.List;

/**
 * The selection behind an action grid: the selected items, the items an action hands back, and the
 * launcher used by actions that need an activity result.
 */
public interface ItemsChangedListener {
    List getSelectedItems();

    void onItemsChanged(List items);

    void updateSelectionCount();

    ActivityResultLauncher getResultLauncher();

    /**
     * The same as getSelectedItems (the name some callers use).
     */
    default List getItems() {
        return getSelectedItems();
    }
}
