/*
 * Loading the class registers six EventPayload encoder configs, numbered 1 through 6 with the
 * default policy, into ConfigRegistry. encode throws in every case: NullPointerException for a
 * null value, ClassCastException otherwise.
 */
package unnamed;

public final class EventPayloadProtoRegistrar implements Encoder {
    public static final EventPayloadProtoRegistrar INSTANCE = new EventPayloadProtoRegistrar();

    static {
        // Runs once, at class initialization, which happens on first use of the class, such as
        // reading INSTANCE.
        ConfigRegistry.register(ConfigRegistry.configFor(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.configFor(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.configFor(EventPayload.class, new EncoderConfig(3, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.configFor(EventPayload.class, new EncoderConfig(4, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.configFor(EventPayload.class, new EncoderConfig(5, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.configFor(EventPayload.class, new EncoderConfig(6, EncodingPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object output) {
        if (value == null) {
            EncoderContext context = (EncoderContext) output;
            // throw null raises a NullPointerException.
            throw null;
        }
        throw new ClassCastException();
    }
}
