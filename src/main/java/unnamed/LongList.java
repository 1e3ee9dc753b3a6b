/*
 * Growable array of primitive longs with a mode fixed at construction. In mode 0 every added value
 * is appended; any other mode stores a value only when a linear scan finds it absent, which gives
 * set-like behaviour. Lookups and removal scan only the first size slots, and removal shifts later
 * values down so they stay contiguous.
 */
package unnamed;

import java.util.Arrays;

public final class LongList {
	public long[] values;
	public int size;
	public final int mode;

	public LongList(int mode) {
		this.mode = mode;
		switch (mode) {
			case 1:
				this.values = new long[32];
				return;
			default:
				this.values = new long[32];
				return;
		}
	}

	public final void add(long value) {
		if (this.mode != 0) {
			// Set mode: only values not yet present are stored
			if (!this.contains(value)) {
				int index = this.size;
				long[] current = this.values;
				if (index >= current.length) {
					// Capacity at least doubles, so the 33rd distinct value grows the initial 32
					// slots to 64.
					current = Arrays.copyOf(current, Math.max(index + 1, current.length * 2));
					this.values = current;
				}
				current[index] = value;
				if (index >= this.size) {
					index++;
					this.size = index;
				}
			}
		} else {
			int count = this.size;
			long[] current = this.values;
			if (count == current.length) {
				// The array grows only when it is completely full; with 32 slots, the 33rd append
				// copies into 64.
				this.values = Arrays.copyOf(current, count * 2);
			}
			this.values[this.size++] = value;
		}
	}

	public boolean contains(long value) {
		int count = this.size;
		for (int i = 0; i < count; i++) {
			if (this.values[i] == value) {
				return true;
			}
		}
		return false;
	}

	public long get(int index) {
		if (index >= 0 && index < this.size) {
			return this.values[index];
		}
		// Negative and too-large indexes both go to the error helper, and 0 is returned only if
		// that call comes back.
		com.adjust.sdk.sig.r3.b("Invalid index " + index + ", size is ", this.size);
		return 0L;
	}

	/**
	 * Only the first match is removed: with duplicates in mode 0, [5, 7, 5] minus 5 gives [7, 5].
	 * An absent value leaves the list unchanged.
	 */
	public void remove(long value) {
		int count = this.size;
		for (int i = 0; i < count; i++) {
			if (value == this.values[i]) {
				int last = this.size - 1;
				while (i < last) {
					int next = i + 1;
					this.values[i] = this.values[next];
					i = next;
				}
				this.size--;
				return;
			}
		}
	}
}
