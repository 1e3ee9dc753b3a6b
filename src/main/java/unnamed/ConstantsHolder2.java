/*
 * A singleton Encoder whose static block builds three ProtoTag configuration entries for tags 1, 2
 * and 3, each with the default numeric sign mode. Its encode method throws on every input: a null
 * value leads to a NullPointerException and any other value to a ClassCastException.
 */
package unnamed;

public final class ConstantsHolder2 implements Encoder {
    public static final ConstantsHolder2 INSTANCE = new ConstantsHolder2();

    // Field descriptors for tags 1 to 3
    static {

        NumericSignMode mode = NumericSignMode.DEFAULT;
        ProtoTagValue tag = new ProtoTagValue(1, mode);
        ConfigRegistry.build(ConfigRegistry.withProperty(ProtoTag.class, tag));

        mode = NumericSignMode.DEFAULT;
        tag = new ProtoTagValue(2, mode);
        ConfigRegistry.build(ConfigRegistry.withProperty(ProtoTag.class, tag));

        mode = NumericSignMode.DEFAULT;
        tag = new ProtoTagValue(3, mode);
        ConfigRegistry.build(ConfigRegistry.withProperty(ProtoTag.class, tag));
    }

    @Override
    public final void encode(Object value, Object context) {
        if (value == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
