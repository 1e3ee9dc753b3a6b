/*
 * Singleton encoder whose static block builds four EventType property configs with field numbers 1
 * to 4 in default encoding mode.
 */
package unnamed;

public final class ProtoRegistrar implements oc4 {
    public static final ProtoRegistrar INSTANCE = new ProtoRegistrar();
    static {
        ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(4, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object object, Object context) {
        // encode never returns normally: null input throws NullPointerException and any other
        // input throws ClassCastException.
        if (object == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
