/*
 * Wraps a serializer so values may be null. serialize writes either a null or a not-null mark
 * followed by the value, and deserialize reads the same mark to choose between the two. The
 * descriptor wraps the inner one, and equality and hashing follow the inner serializer.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class NullableSerializer implements SchemaRegistry2 {
   public final SchemaRegistry2 serializer;
   public final InlineWrapper descriptor;

   public NullableSerializer(SchemaRegistry2 serializer) {
      this.serializer = serializer;
      // The inner descriptor is wrapped once here and reused by every getDescriptor call.
      this.descriptor = new InlineWrapper(serializer.getDescriptor());
   }

   @Override
   public final Object deserialize(ValueDecoder decoder) {
      // a not-null mark comes before every present value
      return decoder.readNotNullMark() ? decoder.readSerializable(this.serializer) : null;
   }

   @Override
   public final boolean equals(Object other) {
      if (this == other) {
         return true;
      } else if (other != null && NullableSerializer.class == other.getClass()) {
         NullableSerializer that = (NullableSerializer)other;
         return Intrinsics.areEqual(this.serializer, that.serializer);
      } else {
         return false;
      }
   }

   @Override
   public final SchemaType getDescriptor() {
      return this.descriptor;
   }

   @Override
   public final int hashCode() {
      // Uses the inner serializer's hash, which keeps it consistent with equals, since equals
      // compares only that serializer.
      return this.serializer.hashCode();
   }

   @Override
   public final void serialize(ValueEncoder encoder, Object value) {
      if (value != null) {
         encoder.writeNotNullMark();
         encoder.writeSerializable(this.serializer, value);
      } else {
         encoder.writeNull();
      }
   }
}
