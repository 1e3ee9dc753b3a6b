/*
 * A single shared instance whose encode accepts no value: a null value ends in a
 * NullPointerException from throw null, and any other value ends in a ClassCastException. When the
 * class loads, it builds and freezes four ProtoField configuration entries with tags 1 to 4, each
 * using the default numeric sign mode.
 */
package unnamed;

public final class ProtoConfigurator implements FieldEncoder {
   public static final ProtoConfigurator INSTANCE = new ProtoConfigurator();

   @Override
   public final void encode(Object value, Object context) {
      if (value == null) {
         EncoderContext encoderContext = (EncoderContext)context;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }

   static {
      Class fieldType = ProtoField.class;
      ConfigRegistry.freeze(ConfigRegistry.entryOf(fieldType, new FieldTag(1, NumericSignMode.DEFAULT)));
      fieldType = ProtoField.class;
      ConfigRegistry.freeze(ConfigRegistry.entryOf(fieldType, new FieldTag(2, NumericSignMode.DEFAULT)));
      fieldType = ProtoField.class;
      ConfigRegistry.freeze(ConfigRegistry.entryOf(fieldType, new FieldTag(3, NumericSignMode.DEFAULT)));
      fieldType = ProtoField.class;
      ConfigRegistry.freeze(ConfigRegistry.entryOf(fieldType, new FieldTag(4, NumericSignMode.DEFAULT)));
   }
}
