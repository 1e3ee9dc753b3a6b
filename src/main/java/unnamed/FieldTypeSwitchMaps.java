/*
 * Builds two lookup tables once, when the class is loaded, that turn an enum constant's ordinal
 * into a fixed case number: FieldType constants map to 1 through 18 and ProtoJavaType constants to
 * 1 through 9. Code can index a table with ordinal() and switch on the small number, so the case
 * numbers stay the same even if the enums' constant order changes. Ordinals with no entry read 0.
 */
package unnamed;

public abstract class FieldTypeSwitchMaps {

    public static final int[] $SwitchMap$unnamed$FieldType;
    public static final int[] $SwitchMap$unnamed$ProtoJavaType;

    static {
        FieldType[] values = FieldType.values();
        int len = values.length;
        // Sized from values(), so every ordinal of the loaded enum is a valid index, including
        // constants this table does not list.
        int[] array = new int[len];
        // Each store is guarded on its own: if a constant is absent from FieldType at run time,
        // NoSuchFieldError skips only that entry and the rest are still filled. Example: with
        // FLOAT at ordinal 1, array[1] becomes 2.
        try { array[FieldType.DOUBLE.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { array[FieldType.FLOAT.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { array[FieldType.INT64.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { array[FieldType.UINT64.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { array[FieldType.INT32.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { array[FieldType.FIXED64.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { array[FieldType.FIXED32.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { array[FieldType.BOOL.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { array[FieldType.GROUP.ordinal()] = 9; } catch (NoSuchFieldError e) {}
        try { array[FieldType.MESSAGE.ordinal()] = 10; } catch (NoSuchFieldError e) {}
        try { array[FieldType.STRING.ordinal()] = 11; } catch (NoSuchFieldError e) {}
        try { array[FieldType.BYTES.ordinal()] = 12; } catch (NoSuchFieldError e) {}
        try { array[FieldType.UINT32.ordinal()] = 13; } catch (NoSuchFieldError e) {}
        try { array[FieldType.SFIXED32.ordinal()] = 14; } catch (NoSuchFieldError e) {}
        try { array[FieldType.SFIXED64.ordinal()] = 15; } catch (NoSuchFieldError e) {}
        try { array[FieldType.SINT32.ordinal()] = 16; } catch (NoSuchFieldError e) {}
        try { array[FieldType.SINT64.ordinal()] = 17; } catch (NoSuchFieldError e) {}
        try { array[FieldType.ENUM.ordinal()] = 18; } catch (NoSuchFieldError e) {}
        $SwitchMap$unnamed$FieldType = array;

        ProtoJavaType[] values2 = ProtoJavaType.values();
        int len2 = values2.length;
        int[] array2 = new int[len2];
        try { array2[ProtoJavaType.INT.ordinal()] = 1; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.LONG.ordinal()] = 2; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.FLOAT.ordinal()] = 3; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.DOUBLE.ordinal()] = 4; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.BOOLEAN.ordinal()] = 5; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.STRING.ordinal()] = 6; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.BYTE_STRING.ordinal()] = 7; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.ENUM.ordinal()] = 8; } catch (NoSuchFieldError e) {}
        try { array2[ProtoJavaType.MESSAGE.ordinal()] = 9; } catch (NoSuchFieldError e) {}

        // Case numbers here follow the listed order, INT=1 through MESSAGE=9, independent of the
        // FieldType numbering above.
        $SwitchMap$unnamed$ProtoJavaType = array2;
    }
}
