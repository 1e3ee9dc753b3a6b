/*
 * Wraps another iterator and changes what next and remove do depending on kind. Kinds 1 and 2
 * expect Map.Entry elements, return their values and pass remove through to the delegate. Every
 * other kind casts each element to String and throws UnsupportedOperationException on remove, with
 * a message only for kind 0. The map-wrapper constructor walks its map's keys as kind 0, and the
 * list-wrapper constructor walks its list as kind 4.
 */
package unnamed;

import java.util.Iterator;
import java.util.Map;

public final class MultiIterator implements Iterator {
    public final int kind;
    public Iterator delegate;

    /**
     * Both branches do the same thing: a null delegate is rejected with NullPointerException
     * through getClass, and otherwise it is stored.
     */
    public MultiIterator(Iterator delegate, int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                delegate.getClass();
                this.delegate = delegate;
                return;
            case 3:
            case 4:
            default:
                delegate.getClass();
                this.delegate = delegate;
                return;
        }
    }

    @Override
    public final boolean hasNext() {
        int i = this.kind;
        Iterator iterator = this.delegate;
        switch (i) {
            case 0:
                return iterator.hasNext();
            case 1:
                return iterator.hasNext();
            case 2:
                return iterator.hasNext();
            case 3:
                return iterator.hasNext();
            case 4:
                return iterator.hasNext();
            default:
                return iterator.hasNext();
        }
    }

    @Override
    public final Object next() {
        int i = this.kind;
        Iterator iterator = this.delegate;
        switch (i) {
            case 0:
                return (String) iterator.next();
            case 1:
                // Entry values are returned without a cast, so they may be of any type.
                return ((Map.Entry) iterator.next()).getValue();
            case 2:
                return ((Map.Entry) iterator.next()).getValue();
            case 3:
                return (String) iterator.next();
            case 4:
                return (String) iterator.next();
            default:
                return (String) iterator.next();
        }
    }

    @Override
    public final void remove() {
        switch (this.kind) {
            case 0:
                throw new UnsupportedOperationException("Remove not supported");
            case 1:
            case 2:
                this.delegate.remove();
                return;
            case 3:
            case 4:
            default:
                throw new UnsupportedOperationException();
        }
    }

    /**
     * This constructor leaves delegate null, so it must be assigned before hasNext or next runs,
     * or those calls throw NullPointerException.
     */
    public MultiIterator(int kind) {
        this.kind = kind;
    }

    public MultiIterator(MapWrapper wrapper) {
        kind = 0;
        // Walks the wrapped map's keys, which must be Strings because next casts each one.
        delegate = wrapper.map.keySet().iterator();
    }

    public MultiIterator(ListWrapper wrapper) {
        kind = 4;
        delegate = wrapper.list.iterator();
    }

}
