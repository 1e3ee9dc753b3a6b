/*
 * Holds one ReferenceTarget in a final delegate field and nothing else.
 */
package unnamed;

public final class ReferenceHolder {
    public final ReferenceTarget delegate;

    public ReferenceHolder(ReferenceTarget delegate) {
        this.delegate = delegate;
    }
}
