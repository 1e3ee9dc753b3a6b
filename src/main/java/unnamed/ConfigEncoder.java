/*
 * Class initialization creates the shared instance and registers, for EventType, a field spec
 * numbered 1 with the default mode in ConfigRegistry.
 */
package unnamed;

public final class ConfigEncoder implements Encoder
{
    public static final ConfigEncoder INSTANCE;
    
    static {
        INSTANCE = new ConfigEncoder();
        final Class<EventType> type = EventType.class;
        final EncodingMode defaultMode = EncodingMode.DEFAULT;
        ConfigRegistry.register(ConfigRegistry.bind(type, new FieldSpec(1, defaultMode)));
    }
    
    @Override
    public final void encode(final Object value, final Object contextObject) {
        // encode never returns normally: a null value reaches throw null, which raises
        // NullPointerException, and any other value raises ClassCastException.
        if (value == null) {
            final EncodingContext context = (EncodingContext)contextObject;
            throw null;
        }
        throw new ClassCastException();
    }
}
