package unnamed;

import java.util.Collection;
import java.util.function.Predicate;

/**
 * Kind 2: the item is in the collection (the selected photos of the share selection screen).
 */
public final class IndexedPredicate implements Predicate<Object> {
    public final int kind;
    public final Collection collection;

    public IndexedPredicate(int kind, Collection collection) {
        this.kind = kind;
        this.collection = collection;
    }

    @Override
    public final boolean test(Object item) {
        return collection.contains(item);
    }
}
