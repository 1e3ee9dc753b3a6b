/*
 * Encoder singleton whose class initialization also binds five EncoderConfig entries to
 * EventPayload, numbered 1 to 5, all with EncodingPolicy.DEFAULT.
 */
package unnamed;

public final class EncodingRegistrar implements Encoder {

    public static final EncodingRegistrar instance;

    static {
        // The singleton is created first; the five bindings then follow in number order, each
        // passed through bind and then register.
        instance = new EncodingRegistrar();
        ConfigRegistry.register(ConfigRegistry.bind(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.bind(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.bind(EventPayload.class, new EncoderConfig(3, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.bind(EventPayload.class, new EncoderConfig(4, EncodingPolicy.DEFAULT)));
        ConfigRegistry.register(ConfigRegistry.bind(EventPayload.class, new EncoderConfig(5, EncodingPolicy.DEFAULT)));
    }

    // Never completes normally: non-null values fail the cast, null values throw
    @Override
    public final void encode(Object obj, Object obj2) {
        if (!(obj == null)) {
            throw new ClassCastException();
        }
        EncodingContext context = (EncodingContext) obj2;
        throw null;
    }
}
