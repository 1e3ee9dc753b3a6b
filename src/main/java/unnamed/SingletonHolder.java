/*
 * Exposes one shared instance that builds its CacheHolder, passing itself, on the first
 * getCacheHolder call and returns that same holder afterwards.
 */
package unnamed;

/**
 * Singleton with a lazily created {@link CacheHolder}.
 */
public final class SingletonHolder {
    public static final SingletonHolder INSTANCE = new SingletonHolder();

    static {
        ArrayHelper.listOf(0, 1, 2, 3, 4);
    }

    public final CacheHolder getCacheHolder() {
        CacheHolder holder = cacheHolder;
        if (holder == null) {
            holder = new CacheHolder(this);
            cacheHolder = holder;
        }
        return holder;
    }

    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null) {
            Class otherClass = o.getClass();
            // Equality is by exact runtime class, so all instances are equal, consistent with the
            // constant hashCode.
            if (SingletonHolder.class == otherClass) {
                return true;
            }
        }
        return false;
    }

    public final int hashCode() {
        return 486696559;
    }

    public CacheHolder cacheHolder;
}
