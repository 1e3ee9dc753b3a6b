/*
 * An ItemSequence whose iterator applies transform to source: kind 0 yields a FilteredIterator,
 * any other kind a MappedIterator, each built over this instance.
 */
package unnamed;

import java.util.Iterator;

public final class MappedIterable implements ItemSequence {
    public final int kind;
    public final ItemSequence source;
    public final Transform transform;

    public MappedIterable(ItemSequence source, Transform transform, int kind) {
        this.kind = kind;
        this.source = source;
        this.transform = transform;
    }

    @Override
    public final Iterator iterator() {
        if (kind == 0) {
            return new FilteredIterator(this);
        }
        return new MappedIterator(this);
    }
}
