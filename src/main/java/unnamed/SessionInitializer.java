/*
 * Keeps a delegate and, on construction, initializes it and then registers it.
 */
package unnamed;

public final class SessionInitializer {
    public final SessionDelegate delegate;

    public SessionInitializer(SessionDelegate sessionDelegate) {
        this.delegate = sessionDelegate;
        sessionDelegate.initialize();
        sessionDelegate.register();
    }
}
