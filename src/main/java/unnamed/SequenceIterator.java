/*
 * One iterator class serves four sources, picked by the constructor and recorded in source. Source
 * 0 lazily produces values from a seed and a next function until one returns null. Sources 1 and 2
 * forward to a sequence-builder iterator created over a backed list or collection. Source 3 walks
 * a map whose entries link each key to the next. Because state and current mean different things
 * per source, every method switches on source first.
 */
package unnamed;

import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.Map;

public final class SequenceIterator implements Iterator, MappedMarker {
	/**
	 * Source 0: -2 before the seed, -1 when the next value must be computed, 0 when finished, 1
	 * when a value is ready. Sources 1 and 2: position passed to remove, -1 when none. Source 3:
	 * count of elements returned, starting at 0.
	 */
	public int state;
	public Object current;
	public final Object kind;
	public final int source;

	public SequenceIterator(BackedCollection sharedFow) {
		this.kind = sharedFow;
		this.source = 2;
		this.state = -1;
		this.current = SequenceBuilders.iterator(new BackedCollectionIteration(sharedFow, this, null));
	}

	public SequenceIterator(GeneratedSequence rangeEdges) {
		this.source = 0;
		this.kind = rangeEdges;
		this.state = -2;
	}

	public SequenceIterator(BackedList newValue) {
		this.source = 1;
		this.kind = newValue;
		this.state = -1;
		this.current = SequenceBuilders.iterator(new BackedListIteration(newValue, this, null));
	}

	public SequenceIterator(Object elementAt, Map constraints) {
		this.source = 3;
		this.current = elementAt;
		this.kind = constraints;
	}

	public void computeNext() {
		int state = this.state;
		GeneratedSequence sequence = (GeneratedSequence) this.kind;
		Object cmp;
		// The seed is consulted only on the first computation; later ones feed the previous value
		// to the next function, and a null result ends the sequence with state 0.
		if (state == -2) {
			cmp = ((ValueSupplier) sequence.seed).invoke();
		} else {
			cmp = sequence.nextFunction.invoke(this.current);
		}
		this.current = cmp;
		this.state = cmp == null ? 0 : 1;
	}

	@Override
	public boolean hasNext() {
		switch (this.source) {
			case 0:
				if (this.state < 0) {
					computeNext();
				}
				return this.state == 1;
			case 1:
				return ((SequenceBuilderIterator) this.current).hasNext();
			case 2:
				return ((SequenceBuilderIterator) this.current).hasNext();
			default:
				return this.state < ((Map) this.kind).size();
		}
	}

	@Override
	public Object next() {
		Object value = null;
		switch (this.source) {
			case 0:
				if (this.state < 0) {
					computeNext();
				}
				// Handing out the value sets state to -1, so the following hasNext or next
				// computes a fresh value from it.
				if (this.state != 0) {
					value = this.current;
					this.state = -1;
				} else {
					Failures.noSuchElement();
				}
				return value;
			case 1:
				return ((SequenceBuilderIterator) this.current).next();
			case 2:
				return ((SequenceBuilderIterator) this.current).next();
			default:
				// The returned key's entry supplies the following key, so keys come out in link
				// order; a missing entry means the key can no longer be found in the map.
				if (this.hasNext()) {
					value = this.current;
					this.state++;
					Object entry = ((Map) this.kind).get(value);
					if (entry == null) {
						throw new ConcurrentModificationException("Hash code of an element (" + value
								+ ") has changed after it was added to the persistent set.");
					}
					this.current = ((LinkedEntry) entry).next;
				} else {
					Failures.noSuchElement();
				}
				return value;
		}
	}

	@Override
	public void remove() {
		switch (this.source) {
			case 0:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
			case 1:
				// Resetting to -1 makes a second remove, without a new element in between, do
				// nothing.
				if (this.state != -1) {
					((BackedList) this.kind).backing.removeAt(this.state);
					this.state = -1;
				}
				return;
			case 2:
				if (this.state != -1) {
					((BackedCollection) this.kind).backing.removeSlot(this.state);
					this.state = -1;
				}
				return;
			default:
				throw new UnsupportedOperationException("Operation is not supported for read-only collection");
		}
	}
}
