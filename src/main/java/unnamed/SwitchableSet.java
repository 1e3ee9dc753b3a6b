/*
 * An abstract set whose bulk removal is picked by the integer kind fixed at construction. Kind 0
 * removes elements itself, while kind 1 and others hand off to CollectionOps or SetOps; retainAll
 * null-checks its argument and defers to AbstractSet in every case.
 */
package unnamed;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class SwitchableSet extends AbstractSet {
    public final int kind;

    public SwitchableSet(int i) {
        this.kind = i;
    }

    @Override
    public boolean removeAll(Collection collection) {
        switch (this.kind) {
            case 0:
                // The getClass call throws NullPointerException on a null argument before any
                // work.
                collection.getClass();
                if (collection instanceof ElementView) {
                    collection = ((ElementView) collection).elements();
                }
                // Iterates the argument when it is not a Set or is no larger than this set; for
                // example, removing 3 items from a 100-element set costs 3 remove calls instead of
                // 100 contains checks.
                if (!(collection instanceof Set) || collection.size() <= size()) {
                    boolean modified = false;
                    Iterator it = collection.iterator();
                    while (it.hasNext()) {
                        modified |= remove(it.next());
                    }
                    return modified;
                }
                boolean modified2 = false;
                // Otherwise scans this set and removes through its iterator, which avoids
                // concurrent modification while leaning on the argument's contains.
                Iterator<?> it2 = iterator();
                while (it2.hasNext()) {
                    if (collection.contains(it2.next())) {
                        it2.remove();
                        modified2 = true;
                    }
                }
                return modified2;
            case 1:
                return CollectionOps.removeAll(this, collection);
            default:
                return SetOps.removeAll(this, collection);
        }
    }

    @Override
    public boolean retainAll(Collection collection) {
        switch (this.kind) {
            case 0:
                collection.getClass();
                return super.retainAll((Collection<?>) collection);
            case 1:
                collection.getClass();
                return super.retainAll(collection);
            default:
                collection.getClass();
                return super.retainAll((Collection<?>) collection);
        }
    }
}
