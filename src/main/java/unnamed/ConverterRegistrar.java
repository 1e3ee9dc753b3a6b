/*
 * Singleton Encoder whose class initializer registers six EncoderConfig entries, numbered 1
 * through 6 and all using EncodingPolicy.DEFAULT, against EventPayload in ConfigRegistry. encode
 * never returns normally: a null value reaches throw null, which raises NullPointerException, and
 * any other value raises ClassCastException.
 */
package unnamed;

public final class ConverterRegistrar implements Encoder {
    public static final ConverterRegistrar INSTANCE = new ConverterRegistrar();

    @Override
    public final void encode(Object value, Object encodingContext) {
        if (value == null) {
            EncodingContext context = (EncodingContext) encodingContext;
            throw null;
        }

        throw new ClassCastException();
    }

    static {
        // Runs once, when the class is first initialized, for example on first access to INSTANCE;
        // each register call receives a fresh config built by ConfigRegistry.create.
        Class<EventPayload> payloadType = EventPayload.class;
        EncodingPolicy policy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.create(payloadType, new EncoderConfig(1, policy)));
        payloadType = EventPayload.class;
        policy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.create(payloadType, new EncoderConfig(2, policy)));
        payloadType = EventPayload.class;
        policy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.create(payloadType, new EncoderConfig(3, policy)));
        payloadType = EventPayload.class;
        policy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.create(payloadType, new EncoderConfig(4, policy)));
        payloadType = EventPayload.class;
        policy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.create(payloadType, new EncoderConfig(5, policy)));
        payloadType = EventPayload.class;
        policy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.create(payloadType, new EncoderConfig(6, policy)));
    }

}
