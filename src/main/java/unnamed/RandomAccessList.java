/*
 * Abstract list base that adds the RandomAccess marker and ListTrait to ListBase and declares no
 * members.
 */
package unnamed;

import java.util.RandomAccess;

public abstract class RandomAccessList extends ListBase implements RandomAccess, ListTrait {
}
