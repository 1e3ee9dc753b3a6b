/*
 * Thin wrapper passing its int straight to the jo3 constructor.
 */
package unnamed;

public final class IntArgument extends jo3 {
    public IntArgument(int i) {
        super(i);
    }
}
