package unnamed;

/**
 * One action of an ActionGridLayout: its title on a sheet (gridTitle), its titles in a list (one
 * photo, several photos), its icon name and the callback that gets the selected items. An item is
 * enabled while its level (the number of selected items) suits it.
 */
public class ActionItem {
    public final String gridTitle;
    public final String[] titles;
    public final String iconName;
    public final ItemsCallback callback;
    public final boolean requiresSelection = true;
    // Shows the item's badge ("new").
    public final boolean marked;
    public boolean active = true;
    public boolean enabled = true;

    public ActionItem(String gridTitle, String title, String iconName, ItemsCallback callback, int flags) {
        this.gridTitle = gridTitle;
        this.titles = new String[]{title};
        this.iconName = iconName;
        this.callback = callback;
        this.marked = flags != 0;
    }

    public ActionItem(String gridTitle, String[] titles, String iconName, ItemsCallback callback) {
        this.gridTitle = gridTitle;
        this.titles = titles;
        this.iconName = iconName;
        this.callback = callback;
        this.marked = false;
    }

    /**
     * level is the number of selected items; an item needs at least one.
     */
    public void setLevel(int level) {
        this.active = level > 0;
    }

    public final void onSelectionChanged(int selectionSize) {
        setLevel(selectionSize);
        this.enabled = this.active;
    }
}
