/*
 * Abstract callback whose subclasses handle one EventPayload per onEvent call.
 */
package unnamed;

public abstract class EventHandler {
    public abstract void onEvent(EventPayload event);
}
