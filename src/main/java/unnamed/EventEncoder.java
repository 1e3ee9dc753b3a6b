/*
 * Singleton Encoder whose static initializer registers three field specs, numbered 1 to 3 and each
 * using the default encoding mode, for EventType through ConfigRegistry.
 */
package unnamed;

public final class EventEncoder implements Encoder {

    public static final EventEncoder INSTANCE = new EventEncoder();

    // Encoding always fails: a null value ends in a NullPointerException, anything else in a ClassCastException.
    @Override
    public final void encode(Object obj, Object ctxObj) {
        if (obj == null) {
            EncodingContext ctx = (EncodingContext) ctxObj;
            // The cast above runs first, so a ctxObj that is not an EncodingContext fails with
            // ClassCastException before this throw.
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.annotate(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
    }
}
