/*
 * Adapts int-array values to a column format: reading appends one int per index to a growable
 * builder, and writing emits the first count ints through the writer's columns. size reports the
 * array length, and copy wraps an existing array in a builder.
 */
package unnamed;

public final class IntArrayAdapter extends ColumnAdapter {
    public static final IntArrayAdapter INSTANCE = new IntArrayAdapter(IntElementSchema.INSTANCE);

    public IntArrayAdapter(SchemaRegistry2 schemaRegistry2) {
        super(schemaRegistry2);
    }

    @Override
    public final int size(Object obj) {
        return ((IntArrayValue) obj).values.length;
    }

    @Override
    public final void read(ValueAccessor accessor, int i, Object obj) {
        IntArrayBuilder intArrayBuilder = (IntArrayBuilder) obj;
        intArrayBuilder.getClass();
        // The bytes at index i are read through this adapter's schema and decoded as one int.
        int value = accessor.readBytes(this.schema, i).asInt();
        // make room for one more element before appending
        ArrayBuilders.growForAppend(intArrayBuilder);
        // count is post-incremented, so values land in the order read calls arrive.
        intArrayBuilder.values[intArrayBuilder.count++] = value;
    }

    @Override
    public final Object copy(Object obj) {
        // The builder's values field is set to the same array object, with count at its full
        // length, before ensureCapacity(10) runs.
        int[] values = ((IntArrayValue) obj).values;
        IntArrayBuilder intArrayBuilder = new IntArrayBuilder();
        intArrayBuilder.values = values;
        intArrayBuilder.count = values.length;
        intArrayBuilder.ensureCapacity(10);
        return intArrayBuilder;
    }

    @Override
    public final Object newInstance() {
        // A fresh value holds an empty array, so size reports 0.
        return new IntArrayValue(new int[0]);
    }

    @Override
    public final void write(ColumnWriter writer, Object obj, int count) {
        int[] values = ((IntArrayValue) obj).values;
        writer.getClass();
        // Writes only indices 0 to count - 1; a count larger than the array raises
        // ArrayIndexOutOfBoundsException.
        for (int index = 0; index < count; index++) {
            ((ColumnWriterImpl) writer).getColumn(this.schema, index).writeInt(values[index]);
        }
    }
}
