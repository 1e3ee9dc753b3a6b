/*
 * Serializer singleton for JSON primitive nodes, which works through the JSON-specific decoder and
 * encoder. Decoding reads a whole JSON element and accepts it only if it is a primitive. Encoding
 * sends the null node and other primitives to different serializers. The descriptor is built once
 * in the static block as STRING kind with no element descriptors.
 */
package unnamed;

public final class JsonPrimitiveSerializer implements SchemaRegistry2 {

    public static final JsonPrimitiveSerializer INSTANCE;
    public static final BuiltDescriptor descriptor;

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        JsonNode element = JsonCodecs.asJsonDecoder(decoder).decodeJsonElement();
        if (element instanceof JsonPrimitiveNode) {
            return (JsonPrimitiveNode) element;
        } else {
            // An object or array element is rejected here with a decoding error that carries the
            // element's text and class name.
            String reason = "Unexpected JSON element, expected JsonPrimitive, had " + KotlinClasses.classOf(element.getClass());
            String input = element.toString();
            throw ErrorFactory.createDecodingError(-1, input, reason);
        }
    }

    @Override
    public final SchemaType getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        JsonPrimitiveNode element = (JsonPrimitiveNode) value;
        element.getClass();
        JsonCodecs.verifyEncoder(encoder);
        // The null node goes through its own serializer. Every other primitive is cast to
        // MarkupText for the literal serializer, so a primitive of any other type would fail that
        // cast.
        if (element instanceof JsonNullNode) {
            encoder.encodeValue(NullNodeSerializer.INSTANCE, JsonNullNode.INSTANCE);
        } else {
            encoder.encodeValue(LiteralNodeSerializer.INSTANCE, (MarkupText) element);
        }
    }

    static {
        JsonPrimitiveSerializer instance = new JsonPrimitiveSerializer();
        INSTANCE = instance;
        descriptor = DescriptorBuilders.buildDescriptor("kotlinx.serialization.json.JsonPrimitive", MapKind.STRING, new SchemaType[0]);
    }

    public JsonPrimitiveSerializer() {
        super();
    }

}
