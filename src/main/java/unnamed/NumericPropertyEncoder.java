/*
 * Encoder for NumericProperty. Its static block registers SignModeConfig entries with the default
 * sign mode for fields 1 and 2. encode writes nothing: a non-null value raises ClassCastException,
 * and a null value reaches throw null, which raises NullPointerException.
 */
package unnamed;

public final class NumericPropertyEncoder implements Encoder {

    public static final NumericPropertyEncoder INSTANCE = new NumericPropertyEncoder();

    static {
        NumericSignMode mode = NumericSignMode.DEFAULT;
        // Runs once at class initialisation, so both entries exist before INSTANCE is used.
        ConfigRegistry.register(ConfigRegistry.signModeEntry(NumericProperty.class, new SignModeConfig(1, mode)));
        NumericSignMode mode2 = NumericSignMode.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.signModeEntry(NumericProperty.class, new SignModeConfig(2, mode2)));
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
