/*
 * Registers three encoder configurations for EventPayload when the class loads, numbered 1 to 3
 * and each using the default policy, and exposes a shared INSTANCE.
 */
package unnamed;

public final class EncoderRegistrar2 implements Encoder {

    public static final EncoderRegistrar2 INSTANCE = new EncoderRegistrar2();

    static {
        ConfigRegistry.register(ConfigRegistry.configure(EventPayload.class, (new EncoderConfig(1, EncodingPolicy.DEFAULT))));
        ConfigRegistry.register(ConfigRegistry.configure(EventPayload.class, (new EncoderConfig(2, EncodingPolicy.DEFAULT))));
        ConfigRegistry.register(ConfigRegistry.configure(EventPayload.class, (new EncoderConfig(3, EncodingPolicy.DEFAULT))));
    }

    @Override
    public final void encode(Object obj, Object enc) {
        // encode never returns normally: a null object throws NullPointerException through throw
        // null, and anything else throws ClassCastException.
        if (obj == null) {
            EncodingContext ctx = (EncodingContext) enc;

            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
