/*
 * Maps a navigation argument value to the ArgumentType that can carry it by testing its runtime
 * class in a fixed order, where the first match wins. Boxed primitives, their arrays and strings
 * come first. Arrays of Parcelable or Serializable elements come next, then single Parcelable,
 * Enum and Serializable objects. Null is typed as a string, and anything left over ends in a
 * failure call.
 */
package unnamed;

import android.os.Parcelable;

import java.io.Serializable;
import java.util.Objects;

public final class NavTypeResolver {

    public static ArgumentType inferType(Object value) {
        if (value instanceof Integer) {
            return ArgumentType.IntType;
        }
        if (value instanceof int[]) {
            return ArgumentType.IntArrayType;
        }
        if (value instanceof Long) {
            return ArgumentType.LongType;
        }
        if (value instanceof long[]) {
            return ArgumentType.LongArrayType;
        }
        if (value instanceof Float) {
            return ArgumentType.FloatType;
        }
        if (value instanceof float[]) {
            return ArgumentType.FloatArrayType;
        }
        if (value instanceof Boolean) {
            return ArgumentType.BoolType;
        }
        if (value instanceof boolean[]) {
            return ArgumentType.BoolArrayType;
        }
        if (value instanceof String) {
            return ArgumentType.StringType;
        }
        // This must come before the getClass calls below, and it can sit after the instanceof
        // tests because they are all false for null.
        if (value == null) {
            return ArgumentType.StringType;
        }

        // Object[]: only String[] supported
        if (value instanceof Object[]) {
            // Any other Object array falls through to the element-type checks below, for example a
            // Parcelable[] or a Date[].
            boolean isStringArray = value instanceof String[];
            if (isStringArray) {
                return ArgumentType.StringArrayType;
            }
        }

        if (value.getClass().isArray()) {
            Class componentType = value.getClass().getComponentType();
            componentType.getClass();
            // Parcelable is tested before Serializable, so an array whose element class implements
            // both becomes a ParcelableArrayArgType.
            boolean isParcelable = Parcelable.class.isAssignableFrom(componentType);
            if (isParcelable) {
                Class clazz = value.getClass().getComponentType();
                Objects.requireNonNull(clazz);
                return new ParcelableArrayArgType(clazz);
            }
        }

        if (value.getClass().isArray()) {
            Class componentType = value.getClass().getComponentType();
            componentType.getClass();
            boolean isSerializable = Serializable.class.isAssignableFrom(componentType);
            if (isSerializable) {
                Class clazz = value.getClass().getComponentType();
                Objects.requireNonNull(clazz);
                return new SerializableArrayArgType(clazz);
            }
        }

        if (value instanceof Parcelable) {
            Class clazz = value.getClass();
            return new ParcelableArgType(clazz);
        }

        // Enum must precede Serializable because every Enum is Serializable, and swapping the two
        // would turn enums into SerializableArgType.
        if (value instanceof Enum) {
            Class clazz = value.getClass();
            return new EnumArgType(clazz);
        }

        // Arrays not matched above also land here, since Java arrays are Serializable; for example
        // a double[] becomes a SerializableArgType for double[].class.
        if (value instanceof Serializable) {
            Class clazz = value.getClass();
            return new SerializableArgType(clazz);
        }

        // unsupported argument type
        String className = value.getClass().getName();
        ErrorUtils.fail(className, " is not supported for navigation arguments.", "Object of type ");
        // This null return is reached only if ErrorUtils.fail returns normally.
        return null;
    }

}
