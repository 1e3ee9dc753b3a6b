/*
 * Serializer built with a type; subclasses decide whether they accept a connection and list its
 * subresources.
 */
package unnamed;

public abstract class TypedSerializer extends AbstractSerializer {
    public TypedSerializer(int type) {
        super(type);
    }

    public abstract boolean accepts(ApiConnection connection);

    public abstract ModuleVersion[] getSubresources(ApiConnection connection);
}
