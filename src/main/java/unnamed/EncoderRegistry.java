/*
 * Holds one shared encoder, INSTANCE, whose class initializer builds six field-tag property maps
 * for tags 1 through 6 with the default mode. Its encode method never returns normally.
 */
package unnamed;

public final class EncoderRegistry implements Encoder {
  public static final EncoderRegistry INSTANCE = new EncoderRegistry();

  // Builds the tag properties for fields 1 to 6; the results are not kept.
  static {
    PropertyMaps.unmodifiable(PropertyMaps.singleton(FieldTag.class, new FieldTagImpl(1, EncodingMode.DEFAULT)));
    PropertyMaps.unmodifiable(PropertyMaps.singleton(FieldTag.class, new FieldTagImpl(2, EncodingMode.DEFAULT)));
    PropertyMaps.unmodifiable(PropertyMaps.singleton(FieldTag.class, new FieldTagImpl(3, EncodingMode.DEFAULT)));
    PropertyMaps.unmodifiable(PropertyMaps.singleton(FieldTag.class, new FieldTagImpl(4, EncodingMode.DEFAULT)));
    PropertyMaps.unmodifiable(PropertyMaps.singleton(FieldTag.class, new FieldTagImpl(5, EncodingMode.DEFAULT)));
    PropertyMaps.unmodifiable(PropertyMaps.singleton(FieldTag.class, new FieldTagImpl(6, EncodingMode.DEFAULT)));
  }

  /**
   * A null value leads to casting ctx and then a NullPointerException; any other value throws
   * ClassCastException.
   */
  @Override public final void encode(Object value, Object ctx) {
    if (value == null) {
      EncodingContext context = (EncodingContext) ctx;
      throw null;
    }
    throw new ClassCastException();
  }
}
