package unnamed;

import java.util.ArrayList;

/**
 * Holder for item list data.
 */
public final class ItemListHolder {
    /** Dynamic list of items */
    public final ArrayList items = new ArrayList();
}
