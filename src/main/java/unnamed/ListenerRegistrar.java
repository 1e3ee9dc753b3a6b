/*
 * A BaseListener that also accepts an added Listener.
 */
package unnamed;

public interface ListenerRegistrar extends BaseListener
{
    void addListener(final Listener p0);
}
