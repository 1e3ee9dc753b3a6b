/*
 * Serializer for kotlin.UShort that encodes the value as an inline wrapper around the short
 * serializer. It writes and reads the raw short bits through the shared descriptor.
 */
package unnamed;

public final class UShortSerializer implements SchemaRegistry2 {
   public static final UShortSerializer INSTANCE = new UShortSerializer();
   public static final InlineDescriptor descriptor;

   static {
      ShortValueSerializer shortSerializer = ShortValueSerializer.INSTANCE;
      descriptor = DescriptorFactory.inlinePrimitive(shortSerializer, "kotlin.UShort");
   }

   public final Object deserialize(ValueDecoder decoder) {
      // The decoded short keeps its bits as stored; wrapping it in UnsignedShort gives them their
      // unsigned reading.
      return new UnsignedShort(decoder.decodeInline(descriptor).decodeShort());
   }

   public final SchemaType getDescriptor() {
      return descriptor;
   }

   public final void serialize(ValueEncoder encoder, Object value) {
      short data = ((UnsignedShort)value).data;
      encoder.encodeInline(descriptor).encodeShort(data);
   }
}
