/*
 * Enum of seven constants whose entries list is built once, in the static initializer, from
 * values() in declaration order.
 */
package unnamed;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SemanticsElementType {
    Paragraph,
    Span,
    VerbatimTts,
    Url,
    Link,
    Clickable,
    String;

    private static final EnumEntries entries;

    public static EnumEntries getEntries() {
        return entries;
    }

    static {
        SemanticsElementType[] values = SemanticsElementType.values();
        entries = EnumEntriesKt.enumEntries(values);
    }
}
