/*
 * Immutable pair of an int index and an sl2 value.
 */
package unnamed;

public final class IndexedValue {
    public final int index;
    public final sl2 value;

    public IndexedValue(int index, sl2 value) {
        this.index = index;
        this.value = value;
    }
}
