/*
 * Exposes one shared encoder through INSTANCE. Loading the class registers an EncoderConfig, built
 * from 1 and the default policy, for EventPayload through ConfigRegistry.
 */
package unnamed;

public final class ConfigEncoder2 implements Encoder {

    public static final ConfigEncoder2 INSTANCE = new ConfigEncoder2();

    static {
        EncoderConfig config = new EncoderConfig(1, EncodingPolicy.DEFAULT);
        ConfigRegistry.build(ConfigRegistry.of(EventPayload.class, config));
    }

    @Override
    public final void encode(Object value, Object writer) {
        if (value == null) {
            EncodingContext context = (EncodingContext) writer;
            throw null;
        }
        throw new ClassCastException();
    }
}
