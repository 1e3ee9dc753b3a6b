/*
 * Registers three encoder configurations for EventPayload, with indices 1 to 3 and the default
 * policy, when the class is first initialized. It also exposes one shared encoder whose encode
 * call never completes normally.
 */
package unnamed;

public final class ProtoConfigurator2 implements Encoder {
   public static final ProtoConfigurator2 INSTANCE = new ProtoConfigurator2();

   // Encoding always fails: a null value throws after the context type is checked.
   @Override
   public final void encode(Object value, Object ctx) {
      if (value == null) {
         EncoderContext context = (EncoderContext)ctx;
         // throw null raises a NullPointerException.
         throw null;
      }

      throw new ClassCastException();
   }

   static {
      ConfigRegistry.register(ConfigRegistry.configure(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
      ConfigRegistry.register(ConfigRegistry.configure(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
      ConfigRegistry.register(ConfigRegistry.configure(EventPayload.class, new EncoderConfig(3, EncodingPolicy.DEFAULT)));
   }
}
