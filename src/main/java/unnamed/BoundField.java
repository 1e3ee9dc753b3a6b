/*
 * Binds one reflected Java field to its JSON name and its Gson read and write adapters, and writes
 * that field during serialization. writeField may first check accessibility, then reads the value
 * through the accessor method if one is set or from the field itself otherwise, and finally emits
 * the JSON name and passes the value to the write adapter.
 */
package unnamed;

import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import com.google.gson.internal.bind.ReflectiveTypeAdapterFactory;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BoundField {
    public final String fieldName;
    public final boolean serialized;
    public final boolean deserialized;

    public BoundField(String jsonName,
               Field field,
               boolean serialized,
               Method accessor,
               TypeAdapter writeAdapter,
               TypeAdapter readAdapter,
               boolean serializeNulls,
               boolean complexMapKeySerialization) {
        this.serialized = serialized;
        this.accessor = accessor;
        this.writeAdapter = writeAdapter;
        this.readAdapter = readAdapter;
        this.deserialized = serializeNulls;
        this.ignored = complexMapKeySerialization;
        this.jsonName = jsonName;
        this.field = field;
        // The Java field's own name, which can differ from jsonName, the name used on output.
        this.fieldName = field.getName();
    }

    public final TypeAdapter readAdapter;
    public final TypeAdapter writeAdapter;
    public final boolean ignored;
    public final Method accessor;
    public final Field field;
    public final String jsonName;

    public final void writeField(JsonOutput context,
                                 Object value) throws IllegalAccessException {
        boolean serialized = this.serialized;
        Field field = this.field;
        Method accessor = this.accessor;
        // The accessibility check runs only when serialized is true, and it checks the accessor
        // method when one is set, otherwise the field.
        if (serialized) {
            if (accessor == null) {
                ReflectiveTypeAdapterFactory.checkAccessible(value, field);
            } else {
                ReflectiveTypeAdapterFactory.checkAccessible(value, accessor);
            }
        }

        Object fieldValue;
        if (accessor != null) {
            try {
                // Calls the no-argument getter. An exception thrown inside the getter is unwrapped
                // and rethrown as JsonIOException naming the getter, while an
                // IllegalAccessException propagates unchanged.
                fieldValue = accessor.invoke(value, null);
            } catch (InvocationTargetException e) {
                String typeOfField = AccessorDescriber.describe(accessor, false);
                throw new JsonIOException(StringUtils.concat("Accessor ", typeOfField, " threw exception"), e.getCause());
            }
        } else {
            fieldValue = field.get(value);
        }

        // When the value read is the very instance being written, nothing is emitted, not even the
        // name.
        if (fieldValue == value) {
            return;
        } else {
            context.writeName(this.jsonName);
            // The name goes out first, so the adapter's output becomes that name's value.
            this.writeAdapter.write(context, fieldValue);
        }
    }
}
