/*
 * Encoder for EventPayload. Its static block registers two config entries with the default policy,
 * for fields 1 and 2. encode writes nothing: a non-null value raises ClassCastException, and a
 * null value reaches throw null, which raises NullPointerException.
 */
package unnamed;

public final class EventPayloadEncoder implements Encoder {

    public static final EventPayloadEncoder INSTANCE = new EventPayloadEncoder();

    static {
        EncodingPolicy policy = EncodingPolicy.DEFAULT;
        // Registered once, when the class is first initialised, before INSTANCE is used.
        ConfigRegistry.register(ConfigRegistry.configEntry(EventPayload.class, new EncoderConfig(1, policy)));
        EncodingPolicy policy2 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.configEntry(EventPayload.class, new EncoderConfig(2, policy2)));
    }

    @Override
    public final void encode(Object encodable, Object context) {
        if (encodable == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
