/*
 * Holds a volatile shared instance slot and a static ObjectPool constructed with 6.
 */
package unnamed;

public final class InstanceHolder {
    public static volatile InstanceHolder instance;

    public static final ObjectPool pool = new ObjectPool(6);
}
