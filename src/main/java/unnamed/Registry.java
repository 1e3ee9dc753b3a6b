/*
 * A singleton Encoder whose class initialization builds five ProtoField descriptors numbered 1 to
 * 5 with default integer encoding and keeps none of them. Its encode method never returns
 * normally.
 */
package unnamed;

public final class Registry implements Encoder {
    public static final Registry INSTANCE = new Registry();

    static {
        DescriptorUtils.build(DescriptorUtils.annotate(ProtoField.class, new ProtoFieldSpec(1, IntEncoding.DEFAULT)));
        DescriptorUtils.build(DescriptorUtils.annotate(ProtoField.class, new ProtoFieldSpec(2, IntEncoding.DEFAULT)));
        DescriptorUtils.build(DescriptorUtils.annotate(ProtoField.class, new ProtoFieldSpec(3, IntEncoding.DEFAULT)));
        DescriptorUtils.build(DescriptorUtils.annotate(ProtoField.class, new ProtoFieldSpec(4, IntEncoding.DEFAULT)));
        DescriptorUtils.build(DescriptorUtils.annotate(ProtoField.class, new ProtoFieldSpec(5, IntEncoding.DEFAULT)));
    }

    @Override
    public final void encode(Object obj, Object context) {
        // A null object ends in a NullPointerException from throw null; any non-null object throws
        // ClassCastException.
        if (obj == null) {
            EncodingContext encodingContext = (EncodingContext) context;
            throw null;
        }
        throw new ClassCastException();
    }
}
