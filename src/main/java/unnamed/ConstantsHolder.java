/*
 * Sets NONE to zero and builds an IntValue(0) during class initialization.
 */
package unnamed;

public abstract class ConstantsHolder {
    public static final int NONE;

    static {
        NONE = 0;
        new IntValue(0);
    }
}
