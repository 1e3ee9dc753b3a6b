/*
 * Callback implementation that keeps one CallbackTarget in its final delegate field.
 */
package unnamed;

public final class ProxyCallback implements Callback {
    public final CallbackTarget delegate;

    public ProxyCallback(CallbackTarget delegate) {
        this.delegate = delegate;
    }
}
