/*
 * Encoder for EventType. Its static block registers FieldSpec entries with the default mode for
 * fields 1 and 2. encode writes nothing: a non-null value raises ClassCastException, and a null
 * value reaches throw null, which raises NullPointerException.
 */
package unnamed;

public final class EventTypeEncoder implements Encoder {

    public static final EventTypeEncoder INSTANCE = new EventTypeEncoder();

    static {
        EncodingMode mode = EncodingMode.DEFAULT;
        // Runs once at class initialisation, so both specs are in place before INSTANCE is used.
        ConfigRegistry.register(ConfigRegistry.fieldSpecEntry(EventType.class, new FieldSpec(1, mode)));
        EncodingMode mode2 = EncodingMode.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.fieldSpecEntry(EventType.class, new FieldSpec(2, mode2)));
    }

    @Override
    public final void encode(Object encodable, Object context) {
        if (encodable == null) {
            EncoderContext encoderContext = (EncoderContext) context;
            throw null;
        } else {
            throw new ClassCastException();
        }
    }
}
