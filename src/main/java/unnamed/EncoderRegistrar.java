/*
 * Registers four FieldSpec entries against EventType through ConfigRegistry when the class is
 * loaded, numbered 1 to 4 and all using EncodingMode.DEFAULT, and exposes the single shared
 * Encoder as INSTANCE.
 */
package unnamed;

public final class EncoderRegistrar implements Encoder {
    public static final EncoderRegistrar INSTANCE = new EncoderRegistrar();

   static {
       ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
       ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
       ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
       ConfigRegistry.build(ConfigRegistry.withProperty(EventType.class, new FieldSpec(4, EncodingMode.DEFAULT)));
   }

    @Override
    public final void encode(Object obj, Object obj2) {
        if (obj == null) {
            EncodingContext encodingContext = (EncodingContext) obj2;
            throw null;
        }
        throw new ClassCastException();
    }
}
