/*
 * Offers one eagerly created shared instance whose class initializer builds seven ConfigRegistry
 * entries for EventType. Each entry has a FieldSpec numbered 1 through 7, all in DEFAULT encoding
 * mode.
 */
package unnamed;

public final class ConverterRegistry implements oc4 {
    public static final ConverterRegistry INSTANCE = new ConverterRegistry();

    @Override // unnamed.oc4
    public void a(Object obj, Object obj2) {
        if (obj == null) {
            EncodingContext encodingContext = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }

    static {
        // The values returned by build are discarded, so these seven calls have an effect only
        // through whatever ConfigRegistry.build does when it is called. They run once, when the
        // class is first initialized.
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(4, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(5, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(6, EncodingMode.DEFAULT)));
        ConfigRegistry.build(ConfigRegistry.entryOf(EventType.class, new FieldSpec(7, EncodingMode.DEFAULT)));
    }
}
