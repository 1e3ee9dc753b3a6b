package unnamed;

import java.util.List;

/** Callback receiving a list of items. */
public interface ItemsCallback {
    /**
     * The raw List leaves the element type unchecked.
     */
    void onItemsReady(List items);
}
