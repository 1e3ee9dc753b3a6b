package unnamed;

/** Something which can provide an item per integer index. */
public interface IndexedSource {
    /**
     * Returns the item at the given index; which indexes are valid is up to the implementation.
     */
    IndexedItem getItem(int index);
}
