/*
 * When the class initializes, it freezes three field specs for EventType, numbered 1 to 3, all
 * using the default encoding mode. INSTANCE is created before this static block runs, because
 * static initializers run in textual order.
 */
package unnamed;

public final class SerializerRegistrar implements Encoder {
    public static final SerializerRegistrar INSTANCE = new SerializerRegistrar();

    static {
        ConfigRegistry.freeze(ConfigRegistry.propertyOf(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.freeze(ConfigRegistry.propertyOf(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
        ConfigRegistry.freeze(ConfigRegistry.propertyOf(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object target) {
        if (value == null) {
            EncodingContext context = (EncodingContext) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
