/*
 * When the class initializes, it freezes three encoder configs for EventPayload, numbered 1 to 3,
 * all with the default encoding policy. INSTANCE is created before this static block runs, because
 * static initializers run in textual order.
 */
package unnamed;

public final class ValidatorRegistrar implements Encoder {
    public static final ValidatorRegistrar INSTANCE = new ValidatorRegistrar();

    static {
        ConfigRegistry.freeze(ConfigRegistry.payloadPropertyOf(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
        ConfigRegistry.freeze(ConfigRegistry.payloadPropertyOf(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
        ConfigRegistry.freeze(ConfigRegistry.payloadPropertyOf(EventPayload.class, new EncoderConfig(3, EncodingPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object target) {
        if (value == null) {
            EncodingContext context = (EncodingContext) target;
            throw null;
        }
        throw new ClassCastException();
    }
}
