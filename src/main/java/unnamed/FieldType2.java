/*
 * Lists three field kinds, with a shared companion object kept in Companion.
 */
package unnamed;

public enum FieldType2 {
    ARRAY,
    BOOL,
    INT;

    public static final FieldTypeCompanion Companion = new FieldTypeCompanion();
}
