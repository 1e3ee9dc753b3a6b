/*
 * Holds one shared INSTANCE. When the class is initialized, it builds four encoder configurations
 * for EventPayload, numbered 1 to 4, each with EncodingPolicy.DEFAULT.
 */
package unnamed;

public final class ServiceRegistrar implements Encoder {
    public static final ServiceRegistrar INSTANCE = new ServiceRegistrar();

    @Override
    public final void encode(Object value, Object encodingCtx) {
        if (value == null) {
            EncodingContext encodingContext2 = (EncodingContext) encodingCtx;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // Each annotate call pairs EventPayload with one numbered config, and build is called on
        // each result separately.
        ConfigRegistry.build(ConfigRegistry.annotate(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventPayload.class, new EncoderConfig(3, EncodingPolicy.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventPayload.class, new EncoderConfig(4, EncodingPolicy.DEFAULT)));
    }
}
