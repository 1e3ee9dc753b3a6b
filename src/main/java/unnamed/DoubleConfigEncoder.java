/*
 * Singleton encoder whose class initializer registers two default-mode field specs for EventType,
 * tagged 1 and 2; encode throws for every input.
 */
package unnamed;

public final class DoubleConfigEncoder implements Encoder {

    public static final DoubleConfigEncoder INSTANCE;

    static {
        DoubleConfigEncoder encoder = new DoubleConfigEncoder();
        INSTANCE = encoder;

        ConfigRegistry.register(ConfigRegistry.create(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));

        ConfigRegistry.register(ConfigRegistry.create(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object event, Object payload) {
        // A null event throws NullPointerException through throw null; any other event throws
        // ClassCastException.
        if (event == null) {
            EncodingContext context = (EncodingContext) payload;
            throw null;
        }
        throw new ClassCastException();
    }
}
