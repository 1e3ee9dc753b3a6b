/*
 * Enumerates Java value kinds, each constructed with a zero, false, empty or null default.
 */
package unnamed;

public enum JavaType {
    INT((Object) 0),
    LONG(0L),
    FLOAT(Float.valueOf(0.0f)),
    DOUBLE(Double.valueOf(0.0d)),
    BOOLEAN(Boolean.FALSE),
    STRING(""),
    BYTE_STRING(ByteSequence.EMPTY),
    ENUM(null),
    MESSAGE((Object) null);

    JavaType(Object defaultValue) {}
}
