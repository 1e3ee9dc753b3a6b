/*
 * Acts as a value encoder whose static setup registers two encoder configs for EventPayload,
 * tagged 1 and 2, with the default policy. accept never completes normally. A null value leads to
 * throw null, and any other value to a ClassCastException.
 */
package unnamed;

public final class SecondaryRegistry implements ValueEncoder {
    public static final SecondaryRegistry INSTANCE = new SecondaryRegistry();

    static {
        // Runs once when the class loads, registering tag 1 and then tag 2.
        Class<EventPayload> eventClass1 = EventPayload.class;
        EncodingPolicy policy1 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass1, new EncoderConfig(1, policy1)));
        Class<EventPayload> eventClass2 = EventPayload.class;
        EncodingPolicy policy2 = EncodingPolicy.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.entry(eventClass2, new EncoderConfig(2, policy2)));
    }

    @Override
    public final void accept(Object value, Object context) {
        // The context cast runs first, so a context of another type fails with a
        // ClassCastException before throw null.
        if (value == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
