/*
 * A singleton encoder whose static initializer registers EventType properties with ConfigRegistry,
 * one FieldSpec per tag, each using EncodingMode.DEFAULT.
 */
package unnamed;

public final class ProtoSchemaRegistrar
implements Encoder {
    /**
     * Class initialization creates this shared instance just before it runs the registrations
     * below.
     */
    public static final ProtoSchemaRegistrar INSTANCE = new ProtoSchemaRegistrar();

    // Field descriptors for tags 1 to 4
    static {
        Class<EventType> type = EventType.class;
        EncodingMode mode = EncodingMode.DEFAULT;
        // Each tag is registered in its own call, in ascending order; the four blocks differ only
        // in the tag number.
        ConfigRegistry.register(ConfigRegistry.property(type, new FieldSpec(1, mode)));
        Class<EventType> type1 = EventType.class;
        EncodingMode mode1 = EncodingMode.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.property(type1, new FieldSpec(2, mode1)));
        Class<EventType> type2 = EventType.class;
        EncodingMode mode2 = EncodingMode.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.property(type2, new FieldSpec(3, mode2)));
        Class<EventType> type3 = EventType.class;
        EncodingMode mode3 = EncodingMode.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.property(type3, new FieldSpec(4, mode3)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncoderContext context = (EncoderContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
