/*
 * Singleton Encoder whose static initializer registers fifteen field entries for EventType with
 * ConfigRegistry. The entries are numbered 1 through 15 in ascending order, each with
 * EncodingMode.DEFAULT. This runs once, when the class is initialized. encode finishes only by
 * throwing. A null value gives a NullPointerException and any other value a ClassCastException.
 */
package unnamed;

public final class ConfigRegistrar3 implements Encoder {
    /**
     * Static initializers run in textual order, so INSTANCE exists before any of the registrations
     * below.
     */
    public static final ConfigRegistrar3 INSTANCE = new ConfigRegistrar3();

    static {
        // Each call registers a separate entry built by entryOf. Field numbers must stay distinct
        // and in this order if registration order matters to ConfigRegistry.
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(4, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(5, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(6, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(7, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(8, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(9, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(10, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(11, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(12, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(13, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(14, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.entryOf(EventType.class, new FieldSpec(15, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object encodingContext) {
        // throw null raises a NullPointerException, so neither branch returns normally.
        if (value == null) {
            EncodingContext encodingContext2 = (EncodingContext) encodingContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
