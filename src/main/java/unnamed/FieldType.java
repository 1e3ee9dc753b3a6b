/*
 * Gives each field kind its default value: zero of the matching numeric type, false, an empty
 * string or ByteSequence.EMPTY, while ENUM and MESSAGE return null from getDefaultDefault.
 */
package unnamed;

public enum FieldType {
  INT(0),
  LONG(0L),
  FLOAT(0F),
  DOUBLE(0D),
  BOOLEAN(false),
  STRING(""),
  BYTE_STRING(ByteSequence.EMPTY),
  ENUM(null),
  MESSAGE(null),
  ;

  private final Object defaultDefault;

  FieldType(Object defaultDefault) {
    this.defaultDefault = defaultDefault;
  }

  public Object getDefaultDefault() {
    return defaultDefault;
  }
}
