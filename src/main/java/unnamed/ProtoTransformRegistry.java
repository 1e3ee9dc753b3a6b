/*
 * Encoder singleton whose encode always throws: NullPointerException for a null first argument and
 * ClassCastException otherwise. Loading the class builds two descriptors, for field numbers 1 and
 * 2, and discards them.
 */
package unnamed;

public final class ProtoTransformRegistry implements Encoder
{
    public static final ProtoTransformRegistry INSTANCE = new ProtoTransformRegistry();
    
    @Override
    public final void encode(final Object o, final Object o2) {
        if (o == null) {
            final EncodingContext encodingContext = (EncodingContext)o2;
            throw null;
        }
        throw new ClassCastException();
    }
    
    static {
        ConfigRegistry.toDescriptor(ConfigRegistry.annotationMap(ProtoField.class, new FieldSpec(1, NumericSignMode.DEFAULT)));
        ConfigRegistry.toDescriptor(ConfigRegistry.annotationMap(ProtoField.class, new FieldSpec(2, NumericSignMode.DEFAULT)));
    }
}
