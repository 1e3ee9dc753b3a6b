/*
 * Answers whether a descriptor is an inline type and also one of the four unsigned serializer
 * descriptors in INLINE_TYPES. Both conditions must hold, and a null descriptor throws before
 * either is checked.
 */
package unnamed;

import java.util.Set;

public abstract class InlineClassUtils {
    public static final Set INLINE_TYPES;

    static
    {
        INLINE_TYPES = CollectionUtils.setOf(new SchemaType[]{UnsignedIntSerializer.descriptor,UnsignedLongSerializer.descriptor,UnsignedByteSerializer.descriptor,UnsignedShortSerializer.descriptor});
    }
    public static final boolean isInlineSupported(SchemaType descriptor)
    {
        descriptor.getClass();
        if(descriptor.isInline() && INLINE_TYPES.contains(descriptor))
        {
          return true;
        }
        return false;
    }
}
