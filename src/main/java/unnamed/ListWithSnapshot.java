package unnamed;

import java.util.List;

/**
 * A List with two additional accessors.
 */
public interface ListWithSnapshot extends List {
    /**
     * Returns an element held by this list.
     *
     * @return The element.
     */
    Object getElement();

    /**
     * Returns a list view of the contents.
     *
     * @return A list with this list's elements.
     */
    List toImmutableList();
}
