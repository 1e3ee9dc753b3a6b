/*
 * Bidirectional iterator over a list stored as a trie root plus a tail array. Positions below
 * rootSize come from the ij6 trie iterator and higher ones from tail, while the inherited cursor a
 * moves forward or back with them.
 */
package unnamed;

public final class gp4 extends x1 {
    public final Object[] tail;
    public final ij6 trieIterator;

    public gp4(int buffer, int n, int rootOffset, Object[] root, Object[] tailArray) {
        super(buffer, n);
        this.tail = tailArray;
        // Rounds n - 1 down to a multiple of 32, the count held in the trie: n = 70 gives 69 & -32
        // = 64, leaving positions 64 to 69 in tail.
        int rootSize = n - 1 & -32;
        // Clamps the start position so the trie iterator never starts past its own end.
        buffer = buffer > rootSize ? rootSize : buffer;
        this.trieIterator = new ij6(root, buffer, rootSize, rootOffset);
    }

    @Override
    public Object next() {
        if (this.hasNext()) {
            ij6 iter = this.trieIterator;
            if (iter.hasNext()) {
                a++;
                return iter.next();
            } else {
                int i = a++;
                // Tail positions are offset by the trie iterator's b; when b is 64, position 66
                // reads tail[2].
                int tailIndex = i - trieIterator.b;
                return this.tail[tailIndex];
            }
        } else {
            ho5.m();
            return null;
        }
    }

    public Object previous() {
        if (hasPrevious()) {
            int i = this.a;
            ij6 trie = this.trieIterator;
            int internalIndex = trie.b;
            // Positions past b step back within tail; otherwise the trie steps back and the cursor
            // follows.
            if (i > internalIndex) {
                int idx = i - 1;
                this.a = idx;
                int tailIndex = idx - internalIndex;
                return this.tail[tailIndex];
            } else {
                i--;
                this.a = i;
                return trie.previous();
            }
        }

        ho5.m();
        return null;
    }
}
