/*
 * Contract for reading indexed values through a schema context. Each read takes a column or field
 * schema plus an index and returns one typed value, a nested reader, a group or a message.
 */
package unnamed;

public interface ValueAccessor {
    public SchemaContext getContext();

    public int getCount(ColumnSchema col);

    public void reset(ColumnSchema col);

    // Primitive accessors.

    public String readString(ColumnSchema col, int index);

    public boolean readBoolean(FieldSchema field, int index);

    public int readInteger(ColumnSchema col, int index);

    public long readLong(ColumnSchema col, int index);

    public float readFloat(FieldSchema field, int index);

    public double readDouble(FieldSchema field, int index);

    public char readChar(FieldSchema field, int index);

    public byte readByte(FieldSchema field, int index);

    public short readShort(FieldSchema field, int index);

    public ValueReader readNested(FieldSchema field, int index);

    /**
     * Group and message reads also take a schema registry and an existing instance alongside the
     * column.
     */
    public Object readGroup(ColumnSchema col, int index, SchemaRegistry2 schemaReg, Object instance);

    public Object readMessage(ColumnSchema col, int index, SchemaRegistry2 schemaReg, Object instance);
}
