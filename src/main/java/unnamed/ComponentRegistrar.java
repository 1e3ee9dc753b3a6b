/*
 * Registers four EventType components with ConfigRegistry, numbered 1 to 4 and all in DEFAULT
 * mode, and exposes one shared INSTANCE as an Encoder.
 */
package unnamed;

public final class ComponentRegistrar implements Encoder {

    public static final ComponentRegistrar INSTANCE = new ComponentRegistrar();

    static {
        ConfigRegistry.register(ConfigRegistry.component(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));

        ConfigRegistry.register(ConfigRegistry.component(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));

        ConfigRegistry.register(ConfigRegistry.component(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));

        ConfigRegistry.register(ConfigRegistry.component(EventType.class, new FieldSpec(4, EncodingMode.DEFAULT)));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }

}
