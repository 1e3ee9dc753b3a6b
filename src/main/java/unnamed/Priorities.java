/*
 * Exposes a DEFAULT n11 built with Dimension2.PRIMARY and false.
 */
package unnamed;

public abstract class Priorities {
    public static final n11 DEFAULT = new n11(-1524796689, Dimension2.PRIMARY, false);

    static {
        new n11(2066864887, Dimension2.SECONDARY, false);
    }
}
