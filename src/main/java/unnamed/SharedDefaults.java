package unnamed;

/**
 * Singleton ParamKey with no members of its own, reached through INSTANCE.
 */
public final class SharedDefaults extends ParamKey {
    public static final SharedDefaults INSTANCE = new SharedDefaults();
}
