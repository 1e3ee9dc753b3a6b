/*
 * Immutable label tied to a start–end range and an int flags value.
 */
package unnamed;

public final class LabeledValue {
    public final int end;
    public final int flags;
    public final String label;
    public final int start;

    /**
     * flags is set to -1 when no flags are supplied.
     */
    public LabeledValue(String label, int start, int end) {
        this.label = label;
        this.start = start;
        this.end = end;
        this.flags = -1;
    }

    public LabeledValue(int start, int end, int flags, String label) {
        this.label = label;
        this.start = start;
        this.end = end;
        this.flags = flags;
    }
}
