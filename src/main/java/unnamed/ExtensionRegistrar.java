/*
 * Provides one shared encoder instance. Loading the class also builds a ConfigRegistry entry for
 * EventType with each of five default-mode tags. encode accepts no input and throws for null and
 * non-null objects alike.
 */
package unnamed;

// Builds the descriptors for tags 1 to 5 when the class loads.
public final class ExtensionRegistrar implements Encoder {
    public static final ExtensionRegistrar INSTANCE;

    static {
        ExtensionRegistrar r = new ExtensionRegistrar();
        INSTANCE = r;
        // The results of build are discarded, so these calls matter only for their side effects.
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new ProtoTag(1, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new ProtoTag(2, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new ProtoTag(3, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new ProtoTag(4, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new ProtoTag(5, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object pc) {
        // A null object casts the context and then throws NullPointerException. Any other object
        // throws ClassCastException.
        if (obj == null) {
            EncodingContext pcCast = (EncodingContext) pc;
            throw null;
        }
        throw new ClassCastException();
    }
}
