/*
 * Singleton encoder whose class initializer registers three default-mode field specs for
 * EventType, tagged 1, 2 and 3; encode throws for every input.
 */
package unnamed;

public final class TripleConfigEncoder implements Encoder {

    public static final TripleConfigEncoder INSTANCE;

    static {
        TripleConfigEncoder encoder = new TripleConfigEncoder();
        INSTANCE = encoder;

        ConfigRegistry.register(ConfigRegistry.create(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));

        ConfigRegistry.register(ConfigRegistry.create(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));

        ConfigRegistry.register(ConfigRegistry.create(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object event, Object payload) {
        // A null event throws NullPointerException through throw null, and any non-null event
        // throws ClassCastException.
        if (event == null) {
            EncodingContext context = (EncodingContext) payload;
            throw null;
        }
        throw new ClassCastException();
    }
}
