/*
 * Encoder whose behaviour depends on kind. Entry kinds 0, 2 and 4 write a Map.Entry's key and
 * value into an EncodingContext under one context class's key and value descriptors. Kinds 1 and 3
 * and every other kind throw EncodingException naming the value's class. The four shared constants
 * use kinds 0 to 3.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;

import java.io.IOException;
import java.util.Map;

public final class MapEncoder implements Encoder {
   public static final MapEncoder WRITER_ENTRY_ENCODER = new MapEncoder(0);
   public static final MapEncoder WRITER_FALLBACK_ENCODER = new MapEncoder(1);
   public static final MapEncoder DATA_ENTRY_ENCODER = new MapEncoder(2);
   public static final MapEncoder DATA_FALLBACK_ENCODER = new MapEncoder(3);
   public final int kind;

   public MapEncoder(int kind) {
      this.kind = kind;
   }

   @Override
   public final void encode(Object value, Object context) throws IOException {
      switch(this.kind) {
      case 0: {
         // A value that is not a Map.Entry or a context that is not an EncodingContext throws
         // ClassCastException.
         Map.Entry entry = (Map.Entry)value;
         EncodingContext encodingContext = (EncodingContext)context;
         // The key is added before the value under separate descriptors, so each entry is written
         // as a key field followed by a value field.
         encodingContext.add(ProtoWriterContext.KEY_DESCRIPTOR, entry.getKey());
         encodingContext.add(ProtoWriterContext.VALUE_DESCRIPTOR, entry.getValue());
         return;
      }
      case 1:
         // getCanonicalName is null for anonymous and local classes, and String.valueOf turns that
         // into the text "null". A null value throws NullPointerException before the message is
         // built.
         throw new EncodingException("Couldn't find encoder for type " + String.valueOf(value.getClass().getCanonicalName()));
      case 2: {
         Map.Entry entry = (Map.Entry)value;
         EncodingContext encodingContext = (EncodingContext)context;
         encodingContext.add(ProtobufDataEncoderContext.KEY_DESCRIPTOR, entry.getKey());
         encodingContext.add(ProtobufDataEncoderContext.VALUE_DESCRIPTOR, entry.getValue());
         return;
      }
      case 3:
         throw new EncodingException("Couldn't find encoder for type " + String.valueOf(value.getClass().getCanonicalName()));
      case 4: {
         Map.Entry entry = (Map.Entry)value;
         EncodingContext encodingContext = (EncodingContext)context;
         encodingContext.add(ProtoOutputContext.KEY_DESCRIPTOR, entry.getKey());
         encodingContext.add(ProtoOutputContext.VALUE_DESCRIPTOR, entry.getValue());
         return;
      }
      // Reached for every kind other than 0 to 4.
      default:
         throw new EncodingException("Couldn't find encoder for type " + String.valueOf(value.getClass().getCanonicalName()));
      }
   }
}
