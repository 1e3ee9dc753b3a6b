/*
 * Adds nothing to DelegatingBase; the constructor only hands the delegate on.
 */
package unnamed;

public final class DelegateWrapper extends DelegatingBase {
    public DelegateWrapper(Delegate delegate) {
        super(delegate);
    }
}
