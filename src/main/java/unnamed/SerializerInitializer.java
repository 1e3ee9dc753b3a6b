/*
 * Encoder singleton whose static initializer registers two EncoderConfig entries for EventPayload,
 * numbered 1 and 2 with the default policy. encode never returns normally: a null value throws,
 * and any other value throws ClassCastException.
 */
package unnamed;

public final class SerializerInitializer implements Encoder {
    public static final SerializerInitializer INSTANCE = new SerializerInitializer();

    static {
        ConfigRegistry.register(ConfigRegistry.pair(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.pair(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodingContext encodingContext = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
