/*
 * Error subclass whose only state is the detail message passed to Error.
 */
package unnamed;

public final class FatalStateError extends Error {
    public FatalStateError(final String detailMessage) {
        super(detailMessage);
    }
}
