/*
 * Singleton encoder whose class initializer registers two field descriptions for EventType,
 * numbered 1 and 2, both using the default encoding mode.
 */
package unnamed;

public final class EncoderStub implements ValueEncoder {
    public static final EncoderStub INSTANCE = new EncoderStub();

    static {
        ConfigRegistry.register(ConfigRegistry.describe(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.describe(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
    }

    // Encoding is not supported here: every call ends in an exception.
    @Override
    public final void encode(Object obj, Object obj2) {
        // A null first argument reaches throw null, which raises NullPointerException. Any other
        // first argument raises ClassCastException.
        if (obj == null) {
            EncodingContext ctx = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
