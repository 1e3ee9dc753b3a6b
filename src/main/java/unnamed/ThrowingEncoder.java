/*
 * Singleton Encoder whose encode never returns: a null object raises NullPointerException through
 * throw null, and any other object raises ClassCastException.
 */
package unnamed;

public final class ThrowingEncoder implements Encoder {
    public static final ThrowingEncoder INSTANCE = new ThrowingEncoder();

    static {
        // Runs once, when the class is first initialised, registering configs 1 and 2 for
        // EventPayload under the default policy.
        Class payloadClass = EventPayload.class;
        EncodingPolicy encodingPolicy = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.bind(payloadClass, new EncoderConfig(1, encodingPolicy)));
        Class payloadClass2 = EventPayload.class;
        EncodingPolicy encodingPolicy2 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.bind(payloadClass2, new EncoderConfig(2, encodingPolicy2)));
    }

    @Override
    public final void encode(Object object, Object object2) {
        if (object == null) {
            EncodingContext encodingContext = (EncodingContext) object2;
            throw null;
        }
        throw new ClassCastException();
    }
}
