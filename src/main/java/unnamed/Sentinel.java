/*
 * An IntHolder subtype with one shared UNSET instance holding -1.
 */
package unnamed;

public final class Sentinel extends IntHolder {
    public static final Sentinel UNSET = new Sentinel(-1);

    public Sentinel(int i) {
        super(i);
    }
}
