package unnamed;

import java.util.Iterator;
import java.util.Set;

/**
 * Abstract base class for sets, implementing equals and hashCode
 * from the elements of the collection, as the Set contract requires.
 */
public abstract class AbstractValueSet extends BaseCollection implements Set {
    /**
     * Transient, so Java serialization skips this field.
     */
    public transient ValueCollection values;

    /**
     * Passes the given value on to the base collection.
     */
    public AbstractValueSet(int i) {
        super(i);
    }

    /**
     * Compares this set to another object based on size and element containment.
     * @param obj The object to compare with.
     * @return true if the object is a Set with the same size and containing all elements of this set.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj == this) {
            return true;
        }
        if (obj instanceof Set) {
            Set set = (Set) obj;
            try {
                // With equal sizes, this set containing every element of the other means both hold
                // the same elements, so one containsAll call suffices.
                if (size() == set.size()) {
                    return containsAll(set);
                }
                return false;
            } catch (NullPointerException e) {
                // containsAll may throw for elements this set cannot hold; treat as unequal.
                return false;
            } catch (ClassCastException e) {
                // containsAll may throw for elements of an incompatible type; treat as unequal.
                return false;
            }
        }
        return false;
    }

    /**
     * Returns the hash code for this set, calculated as the sum of the hash codes of its elements.
     * @return The hash code.
     */
    @Override
    public final int hashCode() {
        Iterator it = iterator();
        int i = 0;
        while (it.hasNext()) {
            Object next = it.next();
            // Nulls count as 0, and the sum ignores order and wraps on overflow, so equal sets
            // hash equally whatever their iteration order.
            i += next != null ? next.hashCode() : 0;
        }
        return i;
    }
}
