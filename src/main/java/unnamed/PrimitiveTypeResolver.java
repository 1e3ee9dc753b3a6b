/*
 * Tag decoder for one lone primitive value. It holds a single schema, reports zero fields for any
 * type, and serves schema lookups for the "primitive" tag, which the constructor pushes onto the
 * inherited tag stack.
 */
package unnamed;

public final class PrimitiveTypeResolver extends BaseTagDecoder
{
    public final TreeElement primitiveSchema;
    
    @Override
    public final TreeElement getSchemaForTag(final String s) {
        // getClass serves as a null check, so a null tag throws NullPointerException.
        s.getClass();
        if (s == "primitive") {
            return this.primitiveSchema;
        }
        ArgChecker.fail("This input can only handle primitives with 'primitive' tag");
        return null;
    }
    
    @Override
    public final int countFields(final SchemaType schemaType) {
        schemaType.getClass();
        return 0;
    }
    
    @Override
    public final TreeElement getPrimitiveSchema() {
        return this.primitiveSchema;
    }
    
    public PrimitiveTypeResolver(final SerializerContext serializerContext, final TreeElement primitiveSchema, final String key) {
        super(serializerContext, key);
        // These getClass calls reject a null context or schema with NullPointerException before
        // the field is set.
        serializerContext.getClass();
        primitiveSchema.getClass();
        this.primitiveSchema = primitiveSchema;
        this.tagStack.add("primitive");
    }
}
