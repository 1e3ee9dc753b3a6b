/*
 * When the class loads, registers a field descriptor for EventPayload with tag 1 and the default
 * policy. The encoder itself throws: a null value gives NullPointerException via throw null, and
 * any other value gives ClassCastException.
 */
package unnamed;

public final class ProtoCodecRegistrar implements Encoder {
    public static final ProtoCodecRegistrar INSTANCE = new ProtoCodecRegistrar();

    static {
        EncoderConfig encoderConfig = new EncoderConfig(1, EncodingPolicy.DEFAULT);
        ConfigRegistry.register(ConfigRegistry.fieldOf(EventPayload.class, encoderConfig));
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
