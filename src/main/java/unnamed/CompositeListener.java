/*
 * Marker interface that adds no methods of its own to ListenerBase.
 */
package unnamed;

public interface CompositeListener extends ListenerBase {
}
