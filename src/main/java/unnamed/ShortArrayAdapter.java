/*
 * A column adapter for ShortArrayValue. readFrom appends one short per call to a growable
 * ShortArrayBuilder, and toBuilder turns an existing value into a builder positioned after its
 * last element so further reads append. writeTo sends the first size elements through the element
 * writers of this adapter's schema. newEmptyValue gives a zero-length array.
 */
package unnamed;

public final class ShortArrayAdapter extends ColumnAdapter {
    public static final ShortArrayAdapter INSTANCE = new ShortArrayAdapter(UShortSerializer.INSTANCE);

    @Override
    public final int getSize(Object value) {
        return ((ShortArrayValue) value).values.length;
    }

    @Override
    public final void readFrom(ValueAccessor accessor, int index, Object builderObject) {
        ShortArrayBuilder builder = (ShortArrayBuilder) builderObject;
        builder.getClass();
        // The short for this index is read from the accessor using the schema. The builder is then
        // grown if needed and the short stored at its current position, which advances by one.
        short element = accessor.readBytes(this.schema, index).readShort();
        ArrayBuilder.growIfNeeded(builder);
        short[] buffer = builder.buffer;
        int position = builder.position++;
        buffer[position] = element;
    }

    @Override
    public final Object toBuilder(Object value) {
        short[] values = ((ShortArrayValue) value).values;
        ShortArrayBuilder builder = new ShortArrayBuilder();
        // The builder takes the value's array as its buffer, with position at its end, so the next
        // readFrom appends after the existing elements.
        builder.buffer = values;
        builder.position = values.length;
        builder.ensureCapacity(10);
        return builder;
    }

    @Override
    public final Object newEmptyValue() {
        short[] empty = new short[0];
        return new ShortArrayValue(empty);
    }

    @Override
    public final void writeTo(ColumnWriter writer, Object value, int size) {
        short[] values = ((ShortArrayValue) value).values;
        writer.getClass();

        // Writes indices 0 to size-1. A size larger than the array length throws
        // ArrayIndexOutOfBoundsException.
        for (int index = 0; index < size; ++index) {
            ColumnSchema schema = this.schema;
            ((ColumnWriterImpl) writer).elementWriter(schema, index).writeShort(values[index]);
        }

    }

    public ShortArrayAdapter(SchemaRegistry2 registry) {
        super(registry);
    }
}
