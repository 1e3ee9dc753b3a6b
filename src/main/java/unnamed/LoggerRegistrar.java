/*
 * Singleton FieldEncoder whose class initialisation registers four property descriptors for
 * EventPayload through ConfigRegistry. They use EncodingSpec numbers 1 to 4, all with the DEFAULT
 * policy.
 */
package unnamed;

public final class LoggerRegistrar implements FieldEncoder {
    public static final LoggerRegistrar INSTANCE = new LoggerRegistrar();

    static {
        // Runs once, when the class is first initialised, for example on first access to INSTANCE.
        // The built results are not kept.
        ConfigRegistry.build(ConfigRegistry.propertyDescriptor(EventPayload.class, new EncodingSpec(1, EncodingPolicy.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.propertyDescriptor(EventPayload.class, new EncodingSpec(2, EncodingPolicy.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.propertyDescriptor(EventPayload.class, new EncodingSpec(3, EncodingPolicy.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.propertyDescriptor(EventPayload.class, new EncodingSpec(4, EncodingPolicy.DEFAULT)));
    }

    // Encoding is not supported: a null value fails with a NullPointerException, anything else with a ClassCastException.
    @Override
    public final void encode(Object value, Object target) {
        if(value == null) {
            // The cast runs before throw null, so a null value with a target that is not an
            // EncodingContext throws ClassCastException instead.
            EncodingContext context = (EncodingContext)target;
            throw null;
        }
        throw new ClassCastException();
    }
}
