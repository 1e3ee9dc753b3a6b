/*
 * Holds a name, a root descriptor looked up at construction in the given Registry2 for
 * GraphNavigator's Kotlin class, a count fixed at -1, and four collections that start empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public final class SerializerRegistry2 {
    public final String name;
    public final int count = -1;
    public final RouteNavigator rootDescriptor;

    public final LinkedHashMap byName = new LinkedHashMap();
    public final ArrayList ordered = new ArrayList();
    public final LinkedHashMap aliases = new LinkedHashMap();
    public final ArrayList pending = new ArrayList();
    public final Registry2 owner;

    /**
     * clientId is stored as name, and registry is kept as owner after the lookup.
     */
    public SerializerRegistry2(Registry2 registry, String clientId) {
        super();
        this.name = clientId;
        RouteNavigator rootDescriptor = registry.lookup(ClassUtils.getKotlinClass(GraphNavigator.class));
        this.rootDescriptor = rootDescriptor;
        this.owner = registry;
    }
}
