/*
 * Static helpers for reading serial descriptors. unwrapInline peels inline types down through
 * element 0 until it reaches a primitive or non-inline type. classifyKind applies it to a map's
 * key type when deciding between polymorphic object, list, map or plain object. extractDescriptor
 * digs a stored descriptor out through any number of InlineWrapper layers.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public abstract class SchemaUtils {
    public static final SchemaType unwrapInline(SchemaType schemaType, LazyUninitialized lazy) {
        // The getClass calls act as null checks, throwing NullPointerException on null.
        schemaType.getClass();
        lazy.getClass();
        if (Intrinsics.areEqual(schemaType.getKind(), PrimitiveKinds.INSTANCE)) {
            extractDescriptor(schemaType);
            return schemaType;
        }
        if (schemaType.isInline()) {
            // Recursion means an inline over another inline resolves to the innermost non-inline
            // type.
            return unwrapInline(schemaType.getElement(0), lazy);
        }
        return schemaType;
    }

    public static final SchemaDescriptor extractDescriptor(SchemaType schema) {
        schema.getClass();
        if (schema instanceof DescriptorWrapper) {
            return ((DescriptorWrapper) schema).descriptor;
        }
        if (schema instanceof InlineWrapper) {
            return extractDescriptor(((InlineWrapper) schema).original);
        }
        return null;
    }

    public static final ContainerKind classifyKind(SerializerContext serializerContext, SchemaType schema) {
        schema.getClass();
        SchemaKind schemaKind = schema.getKind();
        if (schemaKind instanceof PolymorphicKind) {
            return ContainerKind.POLY_OBJ;
        }
        if (Intrinsics.areEqual(schemaKind, StandardKinds.LIST)) {
            return ContainerKind.LIST;
        }
        if (Intrinsics.areEqual(schemaKind, StandardKinds.MAP)) {
            SchemaType keyType = unwrapInline(schema.getElement(0), serializerContext.lazy);
            SchemaKind keyKind = keyType.getKind();
            // A map key must unwrap to a MapKind or StructKind.INSTANCE; any other kind raises the
            // invalid-key error.
            if (keyKind instanceof MapKind || Intrinsics.areEqual(keyKind, StructKind.INSTANCE)) {
                return ContainerKind.MAP;
            }
            throw ErrorFactory.invalidKeyKind(keyType);
        }
        return ContainerKind.OBJ;
    }
}
