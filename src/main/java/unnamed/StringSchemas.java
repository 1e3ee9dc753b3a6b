/*
 * Holds one map entry type description whose key and value kinds are both STRING.
 */
package unnamed;

public abstract class StringSchemas {
    public static final MapEntryTypes STRING_SCHEMA;

    static {
        FieldKind stringKind = FieldKind.STRING;
        STRING_SCHEMA = new MapEntryTypes(stringKind, stringKind);
    }
}
