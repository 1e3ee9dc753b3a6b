/*
 * When the class loads, registers two tagged field descriptors for EventType, with tags 1 and 2,
 * both using the default mode. The encoder throws NullPointerException for a null value and
 * ClassCastException for any other value.
 */
package unnamed;

public final class ProtoEventRegistrar implements Encoder {
    public static final ProtoEventRegistrar INSTANCE = new ProtoEventRegistrar();

    static {
        FieldSpec fieldSpec = new FieldSpec(1, EncodingMode.DEFAULT);
        ConfigRegistry.register(ConfigRegistry.taggedFieldOf(EventType.class, fieldSpec));
        ConfigRegistry.register(ConfigRegistry.taggedFieldOf(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
