/*
 * Subclass of BaseLayoutAdapter that only forwards its map and holders.
 */
package unnamed;

public final class KeyedLayoutAdapter extends BaseLayoutAdapter {
    public KeyedLayoutAdapter(ValueMap map, Holder[] holders) {
        super(map, holders);
    }
}
