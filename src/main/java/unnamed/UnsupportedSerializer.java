/*
 * Serializer that exposes one child serializer and no type parameters, but throws
 * IllegalStateException with the message unsupported from deserialize, serialize and
 * getDescriptor.
 */
package unnamed;

public final class UnsupportedSerializer implements ObjectSerializer
{
    public final SchemaRegistry2 serializer;
    
    public UnsupportedSerializer(final SchemaRegistry2 serializer) {
        this.serializer = serializer;
    }
    
    @Override
    public final SchemaRegistry2[] childSerializers() {
        // Returns a fresh one-element array on each call, holding the serializer given to the
        // constructor.
        return new SchemaRegistry2[] { this.serializer };
    }
    
    @Override
    public final Object deserialize(final Decoder decoder) {
        throw new IllegalStateException("unsupported");
    }
    
    @Override
    public final SchemaType getDescriptor() {
        throw new IllegalStateException("unsupported");
    }
    
    @Override
    public final void serialize(final EncodingOutput encodingOutput, final Object o) {
        throw new IllegalStateException("unsupported");
    }
    
    @Override
    public final SchemaRegistry2[] typeParametersSerializers() {
        return SerializerArrays.EMPTY;
    }
}
