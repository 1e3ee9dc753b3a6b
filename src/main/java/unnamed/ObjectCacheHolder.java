/*
 * Shares one WeakHashMap, whose entries go once their key is otherwise unreachable.
 */
package unnamed;

import java.util.WeakHashMap;

public final class ObjectCacheHolder {
  public static final ObjectCacheHolder INSTANCE = new ObjectCacheHolder();

  public static final WeakHashMap cache = new WeakHashMap();
}
