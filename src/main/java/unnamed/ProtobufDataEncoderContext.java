/*
 * Writes objects to an OutputStream in protobuf wire format, each field as a tag (the field number
 * shifted left 3, ORed with a wire type) followed by its payload. encodeObject chooses the
 * encoding from the value's runtime type and routes it to the typed writers, the nested-message
 * writer, or registered encoders looked up by exact class. The add methods are the public entry
 * points, and all of them skip zero or empty values. Nested messages are encoded twice, once into
 * a byte counter to learn their length and once for real, by swapping the shared output field.
 */
package unnamed;

import com.google.firebase.encoders.EncodingException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ProtobufDataEncoderContext implements EncodingContext {
    public static final Charset UTF_8;
    /**
     * Map entries are written as nested messages, with the key as field 1 and the value as field
     * 2.
     */
    public static final FieldDescriptor KEY_DESCRIPTOR;
    public static final FieldDescriptor VALUE_DESCRIPTOR;
    public static final MapEncoder MAP_ENTRY_ENCODER;
    public final Encoder fallbackEncoder;
    /**
     * One shared context reused for every value-encoder call; encodeObject overwrites its settings
     * each time, so it only carries the latest field.
     */
    public final IterableEncoder iterableEncoder = new IterableEncoder(this, 2);
    public final HashMap objectEncoders;
    /**
     * Not final, because encodeNested points it at a byte counter while measuring and restores it
     * afterwards.
     */
    public OutputStream output;
    public final HashMap valueEncoders;

    static {
        UTF_8 = Charset.forName("UTF-8");
        ProtobufConfig valueOf = new ProtobufConfig(1, NumericSignMode.DEFAULT);
        HashMap hashMap = new HashMap();
        hashMap.put(Protobuf.class, valueOf);
        KEY_DESCRIPTOR = new FieldDescriptor("key", JsonBuilder.wrap(hashMap));
        ProtobufConfig valueOf2 = new ProtobufConfig(2, NumericSignMode.DEFAULT);
        HashMap hashMap2 = new HashMap();
        hashMap2.put(Protobuf.class, valueOf2);
        VALUE_DESCRIPTOR = new FieldDescriptor("value", JsonBuilder.wrap(hashMap2));
        MAP_ENTRY_ENCODER = MapEncoder.pairEncoder;
    }

    public ProtobufDataEncoderContext(ByteArrayOutputStream output, HashMap objectEncoders, HashMap valueEncoders, Encoder fallbackEncoder) {
        this.output = output;
        this.objectEncoders = objectEncoders;
        this.valueEncoders = valueEncoders;
        this.fallbackEncoder = fallbackEncoder;
    }

    public static int getTag(FieldDescriptor descriptor) {
        Protobuf protobuf = (Protobuf) descriptor.getAnnotation(Protobuf.class);
        if (protobuf != null) {
            return protobuf.getNumber();
        } else {
            throw new EncodingException("Field has no @Protobuf config");
        }
    }

    @Override
    public final EncodingContext add(FieldDescriptor descriptor, Object value) throws IOException {
        this.encodeObject(descriptor, value, true);
        return this;
    }

    @Override
    public final EncodingContext addBoolean(FieldDescriptor descriptor, boolean value) throws IOException {
        this.encodeInt32(descriptor, value ? 1 : 0, true);
        return this;
    }

    @Override
    public final EncodingContext addDouble(FieldDescriptor descriptor, double value) throws IOException {
        this.encodeDouble(descriptor, value, true);
        return this;
    }

    @Override
    public final EncodingContext addInt32(FieldDescriptor descriptor, int value) throws IOException {
        this.encodeInt32(descriptor, value, true);
        return this;
    }

    @Override
    public final EncodingContext addInt64(FieldDescriptor descriptor, long value) throws IOException {
        this.encodeInt64(descriptor, value, true);
        return this;
    }

    public final void encodeDouble(FieldDescriptor descriptor, double value, boolean skipDefault) throws IOException {
        if (!skipDefault || value != 0.0) {
            // Wire type 1 is a fixed 64-bit value, written as 8 little-endian bytes.
            this.writeVarint32(getTag(descriptor) << 3 | 1);
            this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble(value).array());
        }
    }

    // Sign mode ordinals: 0 plain varint, 1 zigzag varint, 2 fixed width.
    public final void encodeInt32(FieldDescriptor descriptor, int value, boolean skipDefault) throws IOException {
        // With skipDefault set, a zero is left out entirely, because protobuf reads an absent
        // field as zero.
        if (!skipDefault || value != 0) {
            Protobuf protobuf = (Protobuf) descriptor.getAnnotation(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            int ordinal = protobuf.getSignMode().ordinal();
            if (ordinal == 0) {
                this.writeVarint32(protobuf.getNumber() << 3);
                // A plain varint of a negative int takes five bytes here, because writeVarint32
                // shifts zeros in; e.g. -1 gives FF FF FF FF 0F.
                this.writeVarint32(value);
                return;
            }
            if (ordinal == 1) {
                this.writeVarint32(protobuf.getNumber() << 3);
                // Zigzag: + binds before ^, so this is (value << 1) ^ (value >> 31); -1 becomes 1,
                // 1 becomes 2, and -2 becomes 3.
                this.writeVarint32(value + value ^ value >> 31);
                return;
            }
            if (ordinal == 2) {
                // Wire type 5 is a fixed 32-bit value, written as 4 little-endian bytes.
                this.writeVarint32(protobuf.getNumber() << 3 | 5);
                this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array());
            }
        }
    }

    public final void encodeInt64(FieldDescriptor descriptor, long value, boolean skipDefault) throws IOException {
        if (!skipDefault || value != 0L) {
            Protobuf protobuf = (Protobuf) descriptor.getAnnotation(Protobuf.class);
            if (protobuf == null) {
                throw new EncodingException("Field has no @Protobuf config");
            }
            int ordinal = protobuf.getSignMode().ordinal();
            if (ordinal == 0) {
                this.writeVarint32(protobuf.getNumber() << 3);
                this.writeVarint64(value);
                return;
            }
            if (ordinal == 1) {
                this.writeVarint32(protobuf.getNumber() << 3);
                // The 64-bit zigzag works like the int form; -3 becomes 5.
                this.writeVarint64(value >> 63 ^ value + value);
                return;
            }
            if (ordinal == 2) {
                // Fixed-width longs use wire type 1 and 8 bytes.
                this.writeVarint32(protobuf.getNumber() << 3 | 1);
                this.output.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(value).array());
            }
        }
    }

    // Measures the nested message first, then writes its length prefix and contents.
    public final void encodeNested(Encoder encoder, FieldDescriptor descriptor, Object value, boolean skipDefault) throws IOException {
        // The counter's count is zeroed before measuring starts.
        ByteCountingStream counter = new ByteCountingStream(2);
        counter.count = 0L;
        long length;
        try {
            OutputStream previous = this.output;
            this.output = counter;
            try {
                // The encoder writes through this context, so its bytes land in the counter; the
                // finally restores output even if the encoder throws.
                encoder.encode(value, this);
            } finally {
                this.output = previous;
            }
            length = counter.count;
        } catch (Throwable e) {
            // On failure the counter is closed and any close error is attached to the original as
            // suppressed, through a reflective lookup; the original error is then rethrown.
            try {
                counter.close();
            } catch (Throwable closeError) {
                try {
                    Object[] suppressedArgs = {closeError};
                    Class[] parameterTypes = {Throwable.class};
                    Throwable.class.getDeclaredMethod("addSuppressed", parameterTypes).invoke(e, suppressedArgs);
                } catch (Exception ignored) {
                }
            }
            throw e;
        }
        counter.close();
        // An empty nested message is dropped only when skipDefault is set, so map entries, which
        // pass false, still write a zero length.
        if (skipDefault && length == 0L) {
            return;
        }
        this.writeVarint32(getTag(descriptor) << 3 | 2);
        this.writeVarint64(length);
        // The encoder runs a second time to produce the real bytes, so it must write the same
        // output as in the measuring pass for the length prefix to match.
        encoder.encode(value, this);
    }

    public final void encodeObject(FieldDescriptor descriptor, Object value, boolean skipDefault) throws IOException {
        // null writes nothing, whatever skipDefault says.
        if (value != null) {
            if (value instanceof CharSequence) {
                CharSequence sequence = (CharSequence) value;
                if (!skipDefault || sequence.length() != 0) {
                    this.writeVarint32(getTag(descriptor) << 3 | 2);
                    // The length prefix counts UTF-8 bytes, not chars; e.g. "é" has length 1 but
                    // writes 2 bytes.
                    byte[] bytes = sequence.toString().getBytes(UTF_8);
                    this.writeVarint32(bytes.length);
                    this.output.write(bytes);
                    return;
                }
            } else if (value instanceof Collection) {
                // Each element becomes a repeated field under the same tag, with skipDefault off
                // so that zero or empty elements are kept.
                for (Object element : (Collection) value) {
                    this.encodeObject(descriptor, element, false);
                }
            } else if (value instanceof Map) {
                for (Map.Entry entry : (Set<Map.Entry>) ((Map) value).entrySet()) {
                    this.encodeNested(MAP_ENTRY_ENCODER, descriptor, entry, false);
                }
            } else {
                if (value instanceof Double) {
                    this.encodeDouble(descriptor, (Double) value, skipDefault);
                    return;
                }
                if (value instanceof Float) {
                    float floatValue = (Float) value;
                    if (!skipDefault || floatValue != 0.0F) {
                        this.writeVarint32(getTag(descriptor) << 3 | 5);
                        this.output.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putFloat(floatValue).array());
                        return;
                    }
                } else {
                    if (value instanceof Number) {
                        // Any other Number, including Integer, Short and Byte, goes through
                        // longValue to the 64-bit writer.
                        this.encodeInt64(descriptor, ((Number) value).longValue(), skipDefault);
                        return;
                    }
                    if (value instanceof Boolean) {
                        this.encodeInt32(descriptor, ((Boolean) value).booleanValue() ? 1 : 0, skipDefault);
                        return;
                    }
                    if (!(value instanceof byte[])) {
                        // Encoders are looked up by the exact runtime class, so a subclass of a
                        // registered type is not matched.
                        Encoder encoder = (Encoder) this.objectEncoders.get(value.getClass());
                        if (encoder != null) {
                            this.encodeNested(encoder, descriptor, value, skipDefault);
                            return;
                        }
                        // Value encoders write a single field through the shared iterableEncoder
                        // instead of a nested message.
                        ValueEncoder valueEncoder = (ObjectEncoder) this.valueEncoders.get(value.getClass());
                        if (valueEncoder != null) {
                            IterableEncoder context = this.iterableEncoder;
                            context.inline = false;
                            context.field = descriptor;
                            context.skipDefault = skipDefault;
                            valueEncoder.encode(value, context);
                            return;
                        }
                        // IntValued and enum values always skip zero and ignore the caller's
                        // skipDefault; an enum is written by its ordinal.
                        if (value instanceof IntValued) {
                            this.encodeInt32(descriptor, ((IntValued) value).getNumber(), true);
                            return;
                        }
                        if (value instanceof Enum) {
                            this.encodeInt32(descriptor, ((Enum) value).ordinal(), true);
                            return;
                        }
                        // Anything left unmatched is written as a nested message by the fallback
                        // encoder.
                        this.encodeNested(this.fallbackEncoder, descriptor, value, skipDefault);
                        return;
                    }
                    byte[] bytes = (byte[]) value;
                    // byte[] is written length-delimited like a string, as its raw bytes.
                    if (!skipDefault || bytes.length != 0) {
                        this.writeVarint32(getTag(descriptor) << 3 | 2);
                        this.writeVarint32(bytes.length);
                        this.output.write(bytes);
                        return;
                    }
                }
            }
        }
    }

    public final void writeVarint32(int value) throws IOException {
        // Emits 7 bits per byte, lowest group first, setting the high bit while more bytes follow;
        // e.g. 300 becomes AC 02.
        while (((long) value & -128L) != 0L) {
            this.output.write(value & 127 | 128);
            value >>>= 7;
        }

        this.output.write(value & 127);
    }

    public final void writeVarint64(long value) throws IOException {
        // The 64-bit form keeps shifting until at most 7 bits remain, so a negative long takes ten
        // bytes.
        while ((value & -128L) != 0L) {
            this.output.write((int) value & 127 | 128);
            value >>>= 7;
        }

        this.output.write((int) value & 127);
    }
}
