package unnamed;

import java.util.Iterator;

/**
 * Builds the exception for a collection that should have been empty at that point.
 */
public final class ErrorHelper {

    public static IllegalStateException unexpectedItem(Iterator iterator) {
        return new IllegalStateException("Unexpected element left: " + iterator.next());
    }
}
