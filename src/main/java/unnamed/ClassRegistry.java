/*
 * Singleton encoder whose class initialization registers three EventType field specs, numbered 1
 * to 3 in DEFAULT mode, with ConfigRegistry. Its encode method throws on every input.
 */
package unnamed;

public final class ClassRegistry implements Encoder {
   public static final ClassRegistry INSTANCE = new ClassRegistry();

   @Override
   public final void encode(Object value, Object context) {
      if (value == null) {
         EncodingContext encodingContext = (EncodingContext)context;
         // throw null raises a NullPointerException, so a null value fails here.
         throw null;
      }

      throw new ClassCastException();
   }

   static {
      Class<EventType> type = EventType.class;
      EncodingMode mode = EncodingMode.DEFAULT;
      FieldSpec spec = new FieldSpec(1, mode);
      ConfigRegistry.register(ConfigRegistry.bind(type, spec));
      type = EventType.class;
      mode = EncodingMode.DEFAULT;
      spec = new FieldSpec(2, mode);
      ConfigRegistry.register(ConfigRegistry.bind(type, spec));
      type = EventType.class;
      mode = EncodingMode.DEFAULT;
      spec = new FieldSpec(3, mode);
      ConfigRegistry.register(ConfigRegistry.bind(type, spec));
   }
}
