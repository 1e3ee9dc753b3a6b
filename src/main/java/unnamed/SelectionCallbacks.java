package unnamed;

/**
 * What the album adapter tells its fragment: the selection changed.
 */
public interface SelectionCallbacks {
    void onSelectionChanged();
}
