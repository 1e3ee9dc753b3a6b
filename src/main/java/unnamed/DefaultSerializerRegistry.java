/*
 * Acts as a value encoder whose static setup registers six encoder configs for EventPayload,
 * tagged 1 to 6, each using the default encoding policy. accept never completes normally. A null
 * value leads to throw null, and any other value leads to a ClassCastException.
 */
package unnamed;

public final class DefaultSerializerRegistry implements ValueEncoder {
    /**
     * The single shared instance. It is created before the static block below runs its
     * registrations.
     */
    public static final DefaultSerializerRegistry INSTANCE = new DefaultSerializerRegistry();

    static {
        // Registration happens once, when the class loads, in tag order 1 through 6, each entry
        // pairing the same payload class with a new config.
        Class<EventPayload> eventClass1 = EventPayload.class;
        EncodingPolicy policy1 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass1, new EncoderConfig(1, policy1)));
        Class<EventPayload> eventClass2 = EventPayload.class;
        EncodingPolicy policy2 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass2, new EncoderConfig(2, policy2)));
        Class<EventPayload> eventClass3 = EventPayload.class;
        EncodingPolicy policy3 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass3, new EncoderConfig(3, policy3)));
        Class<EventPayload> eventClass4 = EventPayload.class;
        EncodingPolicy policy4 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass4, new EncoderConfig(4, policy4)));
        Class<EventPayload> eventClass5 = EventPayload.class;
        EncodingPolicy policy5 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass5, new EncoderConfig(5, policy5)));
        Class<EventPayload> eventClass6 = EventPayload.class;
        EncodingPolicy policy6 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass6, new EncoderConfig(6, policy6)));
    }

    @Override
    public final void accept(Object value, Object context) {
        // The context is cast before throw null. A non-null context of another type therefore
        // fails with a ClassCastException. Otherwise throw null raises a NullPointerException.
        if (value == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        // Every non-null value ends here, whatever its type.
        throw new ClassCastException();
    }
}
