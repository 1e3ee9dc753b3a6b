/*
 * Holds one shared ValueEncoder whose class initializer seals field properties for tags 1 and 2,
 * both with DEFAULT number encoding, and discards the sealed results.
 */
package unnamed;

public final class ConfigEncoderBridge implements ValueEncoder {
  public static final ConfigEncoderBridge INSTANCE = new ConfigEncoderBridge();

  // Builds the field properties for tags 1 and 2.
  static {
    Class<ProtoField> fieldType = ProtoField.class;
    NumberEncoding encoding = NumberEncoding.DEFAULT;
    FieldProperties.seal(FieldProperties.of(fieldType, new ProtoTag(1, encoding)));
    Class<ProtoField> fieldType2 = ProtoField.class;
    NumberEncoding encoding2 = NumberEncoding.DEFAULT;
    FieldProperties.seal(FieldProperties.of(fieldType2, new ProtoTag(2, encoding2)));
  }

  /**
   * encode never completes normally: a null object raises NullPointerException through throw null,
   * and any other object raises ClassCastException.
   */
  @Override
  public final void encode(Object object, Object encodingContext) {
    if (object == null) {
      EncodingContext context = (EncodingContext) encodingContext;
      throw null;
    }
    throw new ClassCastException();
  }
}
