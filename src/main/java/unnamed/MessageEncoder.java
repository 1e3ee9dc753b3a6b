/*
 * Provides one shared encoder instance and, on class load, registers six FieldTag entries numbered
 * 1 through 6 with the config registry, each using the default numeric sign mode.
 */
package unnamed;

public final class MessageEncoder implements MessageFieldEncoder {
   public static final MessageEncoder INSTANCE = new MessageEncoder();

   static {
      // Entries are registered in tag order 1 to 6; the locals are reset to the same annotation
      // type and sign mode before each one.
      Class annotationType = FieldTag.class;
      NumericSignMode signMode = NumericSignMode.DEFAULT;
      ConfigRegistry.register(ConfigRegistry.entry(annotationType, new FieldTagValue(1, signMode)));
      annotationType = FieldTag.class;
      signMode = NumericSignMode.DEFAULT;
      ConfigRegistry.register(ConfigRegistry.entry(annotationType, new FieldTagValue(2, signMode)));
      annotationType = FieldTag.class;
      signMode = NumericSignMode.DEFAULT;
      ConfigRegistry.register(ConfigRegistry.entry(annotationType, new FieldTagValue(3, signMode)));
      annotationType = FieldTag.class;
      signMode = NumericSignMode.DEFAULT;
      ConfigRegistry.register(ConfigRegistry.entry(annotationType, new FieldTagValue(4, signMode)));
      annotationType = FieldTag.class;
      signMode = NumericSignMode.DEFAULT;
      ConfigRegistry.register(ConfigRegistry.entry(annotationType, new FieldTagValue(5, signMode)));
      annotationType = FieldTag.class;
      signMode = NumericSignMode.DEFAULT;
      ConfigRegistry.register(ConfigRegistry.entry(annotationType, new FieldTagValue(6, signMode)));
   }

   @Override
   public final void encode(Object value, Object context) {
      // Both branches end in an exception: throw null raises NullPointerException for a null
      // value, and any other value gets ClassCastException.
      if (value == null) {
         EncodingContext encodingContext = (EncodingContext)context;
         throw null;
      } else {
         throw new ClassCastException();
      }
   }
}
