/*
 * Holds one shared encoder instance; class initialization builds five EventPayload descriptors,
 * one for each config number 1 through 5, all with the default policy. The encode method never
 * returns normally.
 */
package unnamed;

public final class ConfigRegistrar2 implements Encoder {

    public static final ConfigRegistrar2 INSTANCE = new ConfigRegistrar2();

    static {
        Descriptors.build(Descriptors.withConfig(EventPayload.class, new EncoderConfig(1, EncodingPolicy.DEFAULT)));
        Descriptors.build(Descriptors.withConfig(EventPayload.class, new EncoderConfig(2, EncodingPolicy.DEFAULT)));
        Descriptors.build(Descriptors.withConfig(EventPayload.class, new EncoderConfig(3, EncodingPolicy.DEFAULT)));
        Descriptors.build(Descriptors.withConfig(EventPayload.class, new EncoderConfig(4, EncodingPolicy.DEFAULT)));
        Descriptors.build(Descriptors.withConfig(EventPayload.class, new EncoderConfig(5, EncodingPolicy.DEFAULT)));
    }

    @Override
    public final void encode(Object encoded, Object context) {
        if (encoded == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            // A null input ends in a NullPointerException from throwing null; any other input
            // throws ClassCastException.
            throw null;
        }
        throw new ClassCastException();
    }
}
