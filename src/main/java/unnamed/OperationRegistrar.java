/*
 * Encoder singleton whose static initializer registers two FieldTag bindings for EncodedMessage,
 * with tag numbers 1 and 2 and both using NumericSignMode.DEFAULT, through ConfigRegistry.
 */
package unnamed;

public final class OperationRegistrar implements Encoder {
    public static final OperationRegistrar INSTANCE;
    
    @Override
    public final void encode(final Object o, final Object o2) {
        if (o == null) {
            final EncodingContext encodingContext = (EncodingContext)o2;
            throw null;
        }
        throw new ClassCastException();
    }
    
    static {
        // These registrations run once, when the class is first initialized, for example on first
        // access to INSTANCE.
        INSTANCE = new OperationRegistrar();
        final Class<EncodedMessage> type = EncodedMessage.class;
        final NumericSignMode default1 = NumericSignMode.DEFAULT;
        final FieldTag value = new FieldTag(1, default1);
        ConfigRegistry.register(ConfigRegistry.bind(type, value));
        final Class<EncodedMessage> type2 = EncodedMessage.class;
        final NumericSignMode default2 = NumericSignMode.DEFAULT;
        final FieldTag value2 = new FieldTag(2, default2);
        ConfigRegistry.register(ConfigRegistry.bind(type2, value2));
    }
}
