/*
 * When the class initializes, it freezes one field spec (number 1, default encoding mode) for
 * EventType. INSTANCE is the shared encoder.
 */
package unnamed;

public final class ConfigRegistrar implements Encoder {
    public static final ConfigRegistrar INSTANCE = new ConfigRegistrar();

    static {
        ConfigRegistry.freeze(ConfigRegistry.propertyOf(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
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
