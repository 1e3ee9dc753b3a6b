/*
 * Singleton Encoder that registers one field entry for EventPayload, number 1 with
 * EncodingPolicy.DEFAULT, at class initialization. encode always throws: a NullPointerException
 * for null and a ClassCastException otherwise.
 */
package unnamed;

public final class ErrorRegistrar implements Encoder {
    public static final ErrorRegistrar INSTANCE = new ErrorRegistrar();

    static {
        ConfigRegistry.register(ConfigRegistry.fieldEntryOf(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object encodingContext) {
        if (value == null) {
            EncodingContext encodingContext2 = (EncodingContext) encodingContext;
            throw null;
        }
        throw new ClassCastException();
    }
}
