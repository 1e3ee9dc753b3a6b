/*
 * Abstract list type that joins BaseList and ListLike and adds the RandomAccess marker.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class AbstractRandomList
extends BaseList
implements ListLike,
RandomAccess {

}
