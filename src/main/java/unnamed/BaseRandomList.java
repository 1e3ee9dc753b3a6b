/*
 * Abstract list base that adds the RandomAccess marker, signalling fast indexed access.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class BaseRandomList extends BaseList implements ListLike, RandomAccess
{
}
