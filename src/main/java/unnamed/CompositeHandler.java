/*
 * Passes one input to several handlers by calling each in array order; an exception from one
 * handler stops the ones after it.
 */
package unnamed;

public final class CompositeHandler implements ItemHandler {
    public final ItemHandler[] handlers;

    public CompositeHandler(ItemHandler[] handlers) {
        this.handlers = handlers;
    }

    @Override // unnamed.ItemHandler
    public void handle(HandlerInput input) {
        for (ItemHandler handler : this.handlers) {
            handler.handle(input);
        }
    }
}
