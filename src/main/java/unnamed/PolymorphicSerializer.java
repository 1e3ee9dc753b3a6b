/*
 * Serializer for a polymorphic base class. It keeps the base class reference and builds its
 * descriptor lazily through a MultiTaskRunner bound to this instance, so the descriptor is first
 * computed when getDescriptor is called.
 */
package unnamed;

public final class PolymorphicSerializer extends BasePolymorphicSerializer {
    public final JvmClassReference baseClassSerializer;
    public final LazyContract descriptorLazy;

    @Override
    public final JvmClassReference getBaseClass() {
        return this.baseClassSerializer;
    }

    @Override
    public final SchemaType getDescriptor() {
        return (SchemaType) this.descriptorLazy.getValue();
    }

    public PolymorphicSerializer(final JvmClassReference baseClassSerializer) {
        super();
        this.baseClassSerializer = baseClassSerializer;
        this.descriptorLazy = Lazies.lazyOf(LazyMode.PUBLICATION, new MultiTaskRunner(15, this));
    }

    @Override
    public String toString() {
        // For example, a base class that prints as Foo gives
        // "kotlinx.serialization.PolymorphicSerializer(baseClass: Foo)".
        StringBuilder sb = new StringBuilder();
        sb.append("kotlinx.serialization.PolymorphicSerializer");
        sb.append("(");
        sb.append("baseClass: ");
        sb.append(this.baseClassSerializer);
        sb.append(")");
        return sb.toString();
    }
}
