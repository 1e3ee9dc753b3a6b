package unnamed;

import java.util.Collection;
import java.util.Set;

/**
 * A collection that can also present its elements as a Set.
 */
public interface SetCollection extends Collection {
    Set asSet();
}
