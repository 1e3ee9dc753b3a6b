/*
 * Implements the List contract on top of iteration and size(): equality, hashing and index
 * searches walk iterators, while iteration and subList hand out ReadOnlyIterator,
 * ReadOnlyListIterator and ReadOnlySublist objects built over this list.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for read-only lists; the index-based mutators throw UnsupportedOperationException.
 */
public abstract class ReadOnlyList extends AbstractCollectionBase implements List {
    public ReadOnlyList() {}

    @Override
    public final void add(int index, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final boolean addAll(int index, Collection c) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    /**
     * Compares against any List implementation, not only read-only ones: sizes must match, then
     * elements are compared in order with null-aware equality, so [1, null] equals an ArrayList
     * holding [1, null].
     */
    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof List)) {
            return false;
        }
        List rhs = (List) o;
        if (size() != rhs.size()) {
            return false;
        }
        Iterator lhsIter = iterator();
        Iterator rhsIter = rhs.iterator();
        // Since the sizes already match, the right-hand iterator cannot run out before the left
        // one; the loop returns true once every pair has matched.
        do {
            if (!lhsIter.hasNext()) {
                return true;
            }
        } while (Intrinsics.areEqual(lhsIter.next(), rhsIter.next()));
        return false;
    }

    /**
     * Uses the standard List hash formula, so equal lists of any implementation hash alike; for
     * example, [1, 2] gives (31·1+1)·31+2 = 994.
     */
    @Override
    public final int hashCode() {
        Iterator iter = iterator();
        int hashCode = 1;
        while (iter.hasNext()) {
            Object obj = iter.next();
            hashCode = (hashCode * 31) + (obj != null ? obj.hashCode() : 0);
        }
        return hashCode;
    }

    @Override
    public int indexOf(Object obj) {
        Iterator iter = iterator();
        int index = 0;
        while (iter.hasNext()) {
            if (Intrinsics.areEqual(iter.next(), obj)) {
                return index;
            }
            index++;
        }
        return -1;
    }

    @Override
    public Iterator iterator() {
        return new ReadOnlyIterator(0, this);
    }

    /**
     * Walks backwards from the end; for [a, b, a], searching for a returns the element at 2, and
     * nextIndex then reports 2.
     */
    @Override
    public int lastIndexOf(Object obj) {
        ListIterator iter = listIterator(size());
        while (iter.hasPrevious()) {
            if (Intrinsics.areEqual(iter.previous(), obj)) {
                return iter.nextIndex();
            }
        }
        return -1;
    }

    @Override
    public ListIterator listIterator() {
        return new ReadOnlyListIterator(this, 0);
    }

    @Override
    public final Object remove(int index) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public final Object set(int index, Object obj) {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }

    @Override
    public List subList(int start, int end) {
        return new ReadOnlySublist(this, start, end);
    }

    @Override
    public ListIterator listIterator(int index) {
        return new ReadOnlyListIterator(this, index);
    }

    public ReadOnlyList(int i) {}
}
