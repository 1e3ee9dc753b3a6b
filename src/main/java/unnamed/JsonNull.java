/*
 * Singleton JSON null element whose a() yields the literal text null and whose serializer is
 * JsonNullSerializer.
 */
package unnamed;

@SerializableWith(with = JsonNullSerializer.class)
public final class JsonNull extends d83 {
    public static final JsonNull INSTANCE = new JsonNull();

    @Override
    public final String a() {
        return "null";
    }

    public final SchemaRegistry2 serializer() {
        return JsonNullSerializer.INSTANCE;
    }
}
