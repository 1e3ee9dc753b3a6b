package unnamed;

public final class TypeRegistrar implements FieldEncoder {
    public static final TypeRegistrar INSTANCE = new TypeRegistrar();

    static {
        // Runs once on class load, after INSTANCE is created, and registers EventType's descriptor
        // with field number 1.
        ConfigRegistry.build(ConfigRegistry.fieldDescriptor(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
    }

    // Encoding is not supported: a null value fails with a NullPointerException, anything else with a ClassCastException.
    @Override
    public final void encode(Object value, Object target) {
        if(value == null) {
            // The cast runs first, so a target that is not an EncodingContext fails with
            // ClassCastException.
            EncodingContext context = (EncodingContext)target;
            throw null;
        }
        throw new ClassCastException();
    }
}
