/*
 * Singleton Encoder whose class initialization builds three EventType descriptions with field
 * numbers 1, 2 and 3 and default encoding; encode always throws, for null and non-null values
 * alike.
 */
package unnamed;

public final class ModuleRegistrar implements Encoder {
   public static final ModuleRegistrar INSTANCE = new ModuleRegistrar();

   static {
      ConfigRegistry.build(ConfigRegistry.describe(EventType.class, new FieldSpec(1, EncodingMode.DEFAULT)));
      ConfigRegistry.build(ConfigRegistry.describe(EventType.class, new FieldSpec(2, EncodingMode.DEFAULT)));
      ConfigRegistry.build(ConfigRegistry.describe(EventType.class, new FieldSpec(3, EncodingMode.DEFAULT)));
   }

   @Override
   public final void encode(Object value, Object contextObject) {
      if (value == null) {
         EncodingContext context = (EncodingContext)contextObject;
         throw null;
      }
      throw new ClassCastException();
   }
}
