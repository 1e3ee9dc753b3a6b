/*
 * Shared encoder that registers three numbered field descriptors for EventType when the class
 * loads; its encode method never returns normally, throwing on null input and a ClassCastException
 * otherwise.
 */
package unnamed;

public final class EventEncoderConfig implements ValueEncoder {
    public static final EventEncoderConfig INSTANCE = new EventEncoderConfig();

    static {
        ConfigRegistry.register(ConfigRegistry.describe(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.describe(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.describe(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
    }

    @Override
    public void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodingContext encoder = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
